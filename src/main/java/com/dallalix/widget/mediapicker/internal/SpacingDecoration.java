/*
 * Sets grid item offsets so each column loses the same width and each inner gap equals spacing,
 * with no outer margin. Items past the first row get spacing on top. Positions not bound to the
 * adapter are left untouched.
 */
package com.dallalix.widget.mediapicker.internal;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格 item 间距：列间与行间均为 spacing，四周不留
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int mSpanCount;
    private final int mSpacing;

    public SpacingDecoration(int spanCount, int spacing) {
        mSpanCount = spanCount;
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % mSpanCount;
        // Example with 3 columns and spacing 30: left and right are 0/20, 10/10 and 20/0. Each
        // column loses 20 px, and each gap is 20+10 = 30.
        outRect.left = column * mSpacing / mSpanCount;
        outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
        if (position >= mSpanCount) {
            outRect.top = mSpacing;
        }
    }
}
