/*
 * Wraps one RecyclerView item view and caches its child views by id, so repeated binds of a
 * recycled holder search the item's view tree for an id only once. Each setter fetches the child
 * through that cache, casts it to the view type it needs, applies the value and returns the
 * holder, so calls can be chained.
 */
package com.dallalix.widget.adapter.groupadapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用的ViewHolder, 缓存item中按id查找的子View
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps view id to the child found under itemView; it lives as long as the holder, so it stays
     * valid across rebinds of the same item view.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(@IdRes int viewId) {
        // An id that is not found stores null, and SparseArray returns null again for it, so that
        // id is searched afresh on every call. The cast is unchecked, so asking for the wrong view
        // type fails with ClassCastException where the caller assigns the result.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView textView = get(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * visible为false时GONE
     */
    public BaseViewHolder setVisible(@IdRes int viewId, boolean visible) {
        return setVisible(viewId, visible ? View.VISIBLE : View.GONE);
    }

    public BaseViewHolder setVisible(@IdRes int viewId, int visibility) {
        get(viewId).setVisibility(visibility);
        return this;
    }

    public BaseViewHolder setImageResource(@IdRes int viewId, @DrawableRes int resId) {
        ImageView imageView = get(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setImageDrawable(@IdRes int viewId, Drawable drawable) {
        ImageView imageView = get(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }
}
