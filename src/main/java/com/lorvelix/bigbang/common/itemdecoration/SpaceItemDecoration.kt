/*
 * Finds each child's offsets from the list's layout manager: grid and staggered children go to
 * setColumn with their span index and size, linear lists get edge at both ends and space between,
 * and any other manager is treated as spanCount columns filled in adapter order.
 */
package com.lorvelix.bigbang.common.itemdecoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Even spacing for the list decorations of this package, in dp: edge before the first and after
 * the last column (or item, in a plain list), space between columns and below each row. Grid and
 * staggered columns all get the same width; a full-span item gets the edges only.
 */
open class SpaceItemDecoration(private val edge: Float, private val space: Float, private val spanCount: Int = 1) :
        RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // dp to px: with density 3, an edge of 12 becomes 36 px.
        val density = parent.resources.displayMetrics.density
        val edgePx = edge * density
        val spacePx = space * density
        val position = parent.getChildAdapterPosition(view)
        // Without an adapter last is -1, so no linear item gets the trailing edge.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        when (val manager = parent.layoutManager) {
            is GridLayoutManager -> {
                val lp = view.layoutParams as GridLayoutManager.LayoutParams
                // The grid's own span count is used; the constructor's spanCount applies only to
                // other managers.
                setColumn(outRect, lp.spanIndex, lp.spanSize, manager.spanCount, edgePx, spacePx)
            }
            is StaggeredGridLayoutManager -> {
                val lp = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                setColumn(outRect, lp.spanIndex, if (lp.isFullSpan) manager.spanCount else 1, manager.spanCount, edgePx, spacePx)
            }
            is LinearLayoutManager -> {
                // Space goes before every item but the first, which gets the edge; only the last
                // item gets a trailing edge.
                val start = (if (position == 0) edgePx else spacePx).toInt()
                val end = (if (position == last) edgePx else 0f).toInt()
                if (manager.orientation == RecyclerView.HORIZONTAL) outRect.set(start, 0, end, 0) else outRect.set(0, start, 0, end)
            }
            else -> setColumn(outRect, position % spanCount, 1, spanCount, edgePx, spacePx)
        }
    }

    /**
     * Each of n columns gets p = (2 * edge + (n - 1) * space) / n of padding in all, so the
     * columns keep one width: column i has left = edge + i * (space - p) and right = p - left.
     */
    private fun setColumn(outRect: Rect, index: Int, size: Int, count: Int, edge: Float, space: Float) {
        // An item as wide as the grid gets the edge on both sides and space below, whatever its
        // index.
        if (size >= count) {
            outRect.set(edge.toInt(), 0, edge.toInt(), space.toInt())
            return
        }
        // Example: 2 columns, edge 36 px, space 24 px: each = (72 + 24) / 2 = 48; column 0 gets
        // left 36, right 12, column 1 left 12, right 36, and the gap between them is 12 + 12 = 24.
        val each = (2 * edge + (count - 1) * space) / count
        val left = edge + index * (space - each)
        // The right side is taken from the last column the item covers, index + size - 1, so a
        // wider item still ends on that column's boundary.
        val right = each - (edge + (index + size - 1) * (space - each))
        // toInt truncates, so fractional pixels can leave columns a pixel apart.
        outRect.set(left.toInt(), 0, right.toInt(), space.toInt())
    }
}
