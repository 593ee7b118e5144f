/*
 * A row is inflated once, tagged with its own holder, and handed back through that tag when the
 * list view recycles it. getView fills a per-row SparseArray the first time each id is looked up.
 * The setters chain on top of getView to set text and to start Glide image loads.
 */
package com.lorvelix.bigbang.ui.addinteraction.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Holds one CommonAdapter row and the views found in it, so each id is looked up once.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private final Context mContext;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        // attachToRoot is false, so the parent's layout params apply but the list view itself adds
        // the row.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get reads this tag back when the row is recycled.
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder of a recycled row, or inflates a new row.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Assumes convertView came from get, so its tag is a ViewHolder; a view carrying any other
        // tag fails this cast.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // An id that is absent from the row is stored as null, and the next call finds null
            // and searches the row again.
            mViews.put(viewId, view);
        }
        // The cast is unchecked; a mismatched view type throws ClassCastException where the caller
        // assigns the result, e.g. setText needs a TextView under viewId.
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        // Glide replaces any earlier request on the same ImageView, so a recycled row shows the
        // new URL and not its previous one.
        Glide.with(mContext).load(url).into(view);
        return this;
    }
}
