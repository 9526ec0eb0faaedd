/*
 * Holds the crop window rectangle and its size limits, and turns a touch point into a
 * CropWindowMoveHandler for the corner, edge or interior it hits. Rect access copies in both
 * directions, so callers never share the stored RectF. Minimum sizes come from
 * OverlaySettingOptions and maximums from setCropWindowLimits; each handler reads both when it is
 * created, so limits set later do not affect a drag already under way.
 */
package com.dallalix.widget.crop.util;

import android.graphics.RectF;

import com.dallalix.widget.crop.model.OverlaySettingOptions;

/**
 * 保存裁剪框的位置与尺寸限制，并按触摸点找出移动方式
 */
public class CropWindowHandler {

    private final RectF mEdges = new RectF();
    private float mMinCropWindowWidth;
    private float mMinCropWindowHeight;
    /**
     * Unbounded until setCropWindowLimits is called.
     */
    private float mMaxCropWindowWidth = Float.MAX_VALUE;
    private float mMaxCropWindowHeight = Float.MAX_VALUE;

    /**
     * 返回副本，调用方可以随意修改
     */
    public RectF getRect() {
        return new RectF(mEdges);
    }

    public void setRect(RectF rect) {
        mEdges.set(rect);
    }

    public float getMinCropWidth() {
        // Clamped to the maximum so a handler never gets a minimum above it; e.g. minimum 100 with
        // maximum 80 yields 80.
        return Math.min(mMinCropWindowWidth, mMaxCropWindowWidth);
    }

    public float getMinCropHeight() {
        return Math.min(mMinCropWindowHeight, mMaxCropWindowHeight);
    }

    public float getMaxCropWidth() {
        return mMaxCropWindowWidth;
    }

    public float getMaxCropHeight() {
        return mMaxCropWindowHeight;
    }

    public void setInitialAttributeValues(OverlaySettingOptions options) {
        mMinCropWindowWidth = options.minCropWindowWidth;
        mMinCropWindowHeight = options.minCropWindowHeight;
    }

    public void setCropWindowLimits(float maxWidth, float maxHeight) {
        mMaxCropWindowWidth = maxWidth;
        mMaxCropWindowHeight = maxHeight;
    }

    /**
     * 触摸点在角、边（touchRadius 以内）或框内时返回对应的移动方式，否则返回 null
     */
    public CropWindowMoveHandler getMoveHandler(float x, float y, float touchRadius) {
        // Left takes priority over right, and top over bottom, when a narrow window puts the touch
        // near both; e.g. left 100, right 110, radius 24 and x 108 selects the left edge.
        boolean left = Math.abs(x - mEdges.left) <= touchRadius;
        boolean right = !left && Math.abs(x - mEdges.right) <= touchRadius;
        boolean top = Math.abs(y - mEdges.top) <= touchRadius;
        boolean bottom = !top && Math.abs(y - mEdges.bottom) <= touchRadius;
        // The hit area is the window grown by touchRadius on every side, with strict comparisons;
        // a touch outside it gets null, and one inside but near no edge gets CENTER.
        boolean inX = x > mEdges.left - touchRadius && x < mEdges.right + touchRadius;
        boolean inY = y > mEdges.top - touchRadius && y < mEdges.bottom + touchRadius;
        if (!inX || !inY) {
            return null;
        }
        CropWindowMoveHandler.Type type;
        if (left && top) {
            type = CropWindowMoveHandler.Type.TOP_LEFT;
        } else if (right && top) {
            type = CropWindowMoveHandler.Type.TOP_RIGHT;
        } else if (left && bottom) {
            type = CropWindowMoveHandler.Type.BOTTOM_LEFT;
        } else if (right && bottom) {
            type = CropWindowMoveHandler.Type.BOTTOM_RIGHT;
        } else if (left) {
            type = CropWindowMoveHandler.Type.LEFT;
        } else if (right) {
            type = CropWindowMoveHandler.Type.RIGHT;
        } else if (top) {
            type = CropWindowMoveHandler.Type.TOP;
        } else if (bottom) {
            type = CropWindowMoveHandler.Type.BOTTOM;
        } else {
            type = CropWindowMoveHandler.Type.CENTER;
        }
        // The handler keeps its offset from this touch point and the current limits, so it is
        // created on touch down and reused for the rest of the drag.
        return new CropWindowMoveHandler(type, this, x, y);
    }
}
