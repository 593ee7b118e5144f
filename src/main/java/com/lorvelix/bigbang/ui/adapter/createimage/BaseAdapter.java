/*
 * Base for RecyclerView adapters: it builds one LayoutInflater from the context at construction,
 * hands it to subclasses through getInflater, and makes each subclass implement a
 * notifyDataSetChanged overload that takes a new item list.
 */
package com.lorvelix.bigbang.ui.adapter.createimage;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 *
 * @param <T> 类型
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    private LayoutInflater mInflater;
    protected Context context;

    public BaseAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public abstract void notifyDataSetChanged(List<T> queues);
}
