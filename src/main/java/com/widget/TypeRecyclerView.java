/*
 * Extends RecyclerView so that one registered listener is told each time a layout manager is set,
 * after the parent class has installed it.
 */
package com.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class TypeRecyclerView extends RecyclerView {
    public LayoutManagerChangeListener listener;

    public TypeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TypeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeRecyclerView(Context context) {
        super(context);
    }

    public void setOnLayoutManagerChangeListener(LayoutManagerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Only one listener is kept, and a new one replaces it; with none set, the change goes
        // unreported.
        if (listener != null) {
            listener.onChange();
        }
    }

    public interface LayoutManagerChangeListener {
        void onChange();
    }
}
