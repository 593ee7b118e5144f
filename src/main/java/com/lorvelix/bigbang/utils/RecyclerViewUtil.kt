package com.lorvelix.bigbang.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Gives a list its layout manager and adapter. A null list (or context, where one is needed) is
 * left alone.
 */
object RecyclerViewUtil {

    /**
     * Vertical list.
     */
    @JvmStatic
    fun init(context: Context?, recyclerView: RecyclerView?, adapter: RecyclerView.Adapter<*>?) {
        if (context == null || recyclerView == null) return
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    /**
     * Horizontal list.
     */
    @JvmStatic
    fun initHorizontal(context: Context?, recyclerView: RecyclerView?, adapter: RecyclerView.Adapter<*>?) {
        if (context == null || recyclerView == null) return
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    /**
     * Vertical grid of spanCount columns.
     */
    @JvmStatic
    fun initGrid(context: Context?, recyclerView: RecyclerView?, adapter: RecyclerView.Adapter<*>?, spanCount: Int) {
        if (context == null || recyclerView == null) return
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        recyclerView.adapter = adapter
    }

    /**
     * Vertical staggered grid of spanCount columns.
     */
    @JvmStatic
    fun initStaggeredGrid(recyclerView: RecyclerView?, adapter: RecyclerView.Adapter<*>?, spanCount: Int) {
        if (recyclerView == null) return
        recyclerView.layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.adapter = adapter
    }
}
