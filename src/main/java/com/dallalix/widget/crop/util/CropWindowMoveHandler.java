/*
 * Applies one drag of the crop window for a fixed grip: a corner, an edge or the whole window. The
 * constructor stores the limits and the offset between the touch and the gripped edge or centre.
 * Each move call then derives the new edge position from the touch, snaps and clamps it to the
 * allowed area, resolves the new size against minimum, maximum and an optional aspect ratio, and
 * writes it into the caller's rect, keeping the opposite edge or the centre in place.
 */
package com.dallalix.widget.crop.util;

import android.graphics.RectF;

/**
 * 拖动裁剪框的一个角、一条边或整个框
 */
public class CropWindowMoveHandler {

    public enum Type {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER
    }

    private final Type mType;
    private final float mMinCropWidth;
    private final float mMinCropHeight;
    private final float mMaxCropWidth;
    private final float mMaxCropHeight;
    /**
     * 按下点与被拖动的边（或框中心）的距离，拖动时保持不变
     */
    private final float mOffsetX;
    private final float mOffsetY;

    public CropWindowMoveHandler(Type type, CropWindowHandler cropWindowHandler, float touchX, float touchY) {
        mType = type;
        mMinCropWidth = cropWindowHandler.getMinCropWidth();
        mMinCropHeight = cropWindowHandler.getMinCropHeight();
        mMaxCropWidth = cropWindowHandler.getMaxCropWidth();
        mMaxCropHeight = cropWindowHandler.getMaxCropHeight();
        RectF rect = cropWindowHandler.getRect();
        // Offsets keep the grip where it was relative to the finger; e.g. a TOP_LEFT grip with
        // left 100 touched at 110 stores -10, so a later touch at 60 puts the left edge at 50
        // instead of jumping to the finger.
        mOffsetX = anchorX(rect) - touchX;
        mOffsetY = anchorY(rect) - touchY;
    }

    private float anchorX(RectF rect) {
        switch (mType) {
            case TOP_LEFT:
            case BOTTOM_LEFT:
            case LEFT:
                return rect.left;
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
            case RIGHT:
                return rect.right;
            default:
                return rect.centerX();
        }
    }

    private float anchorY(RectF rect) {
        switch (mType) {
            case TOP_LEFT:
            case TOP_RIGHT:
            case TOP:
                return rect.top;
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
            case BOTTOM:
                return rect.bottom;
            default:
                return rect.centerY();
        }
    }

    /**
     * 按触摸点 (x, y) 改变 rect，保持在 bounds 内，宽高在限制之间；固定比例时保持 aspectRatio（宽/高）
     */
    public void move(RectF rect, float x, float y, RectF bounds, float viewWidth, float viewHeight,
                     float snapRadius, boolean fixedAspectRatio, float aspectRatio) {
        // The allowed area is the overlap of bounds with the view, 0 to viewWidth and 0 to
        // viewHeight.
        float left = Math.max(bounds.left, 0);
        float top = Math.max(bounds.top, 0);
        float right = Math.min(bounds.right, viewWidth);
        float bottom = Math.min(bounds.bottom, viewHeight);
        float newX = x + mOffsetX;
        float newY = y + mOffsetY;

        if (mType == Type.CENTER) {
            float dx = newX - rect.centerX();
            float dy = newY - rect.centerY();
            // Whole-window moves keep the size and clamp the shift to the room on each side; e.g.
            // with left at 10 and an area starting at 0, a shift of -30 becomes -10.
            dx = Math.max(left - rect.left, Math.min(right - rect.right, dx));
            dy = Math.max(top - rect.top, Math.min(bottom - rect.bottom, dy));
            rect.offset(dx, dy);
            return;
        }
        // Within snapRadius of a boundary the edge jumps onto it, and a point outside the area
        // also lands on the boundary because its distance is negative; the right and bottom checks
        // run last and win if both match.
        if (newX - left < snapRadius) newX = left;
        if (right - newX < snapRadius) newX = right;
        if (newY - top < snapRadius) newY = top;
        if (bottom - newY < snapRadius) newY = bottom;

        boolean movesLeft = mType == Type.TOP_LEFT || mType == Type.BOTTOM_LEFT || mType == Type.LEFT;
        boolean movesRight = mType == Type.TOP_RIGHT || mType == Type.BOTTOM_RIGHT || mType == Type.RIGHT;
        boolean movesTop = mType == Type.TOP_LEFT || mType == Type.TOP_RIGHT || mType == Type.TOP;
        boolean movesBottom = mType == Type.BOTTOM_LEFT || mType == Type.BOTTOM_RIGHT || mType == Type.BOTTOM;

        // 新的宽高（未动的边保持原位）
        float width = movesLeft ? rect.right - newX : movesRight ? newX - rect.left : rect.width();
        float height = movesTop ? rect.bottom - newY : movesBottom ? newY - rect.top : rect.height();
        // The maximum is the room between the fixed edge and the area boundary, capped by the
        // handler's maximum; an axis with no moving edge is capped at its current size.
        float maxWidth = Math.min(mMaxCropWidth, movesLeft ? rect.right - left : movesRight ? right - rect.left : rect.width());
        float maxHeight = Math.min(mMaxCropHeight, movesTop ? rect.bottom - top : movesBottom ? bottom - rect.top : rect.height());
        if (fixedAspectRatio) {
            // 只拖动一条边时，另一方向以中心为准伸缩
            if (!movesTop && !movesBottom) {
                maxHeight = Math.min(mMaxCropHeight, 2 * Math.min(rect.centerY() - top, bottom - rect.centerY()));
                height = width / aspectRatio;
            } else if (!movesLeft && !movesRight) {
                maxWidth = Math.min(mMaxCropWidth, 2 * Math.min(rect.centerX() - left, right - rect.centerX()));
                width = height * aspectRatio;
            } else if (width / aspectRatio > height) {
                height = width / aspectRatio;
            } else {
                width = height * aspectRatio;
            }
            // Dragging past the opposite edge gives a non-positive size, which falls back to the
            // smallest window at the ratio that meets both minimums.
            if (width <= 0 || height <= 0) {
                width = Math.max(mMinCropWidth, mMinCropHeight * aspectRatio);
                height = width / aspectRatio;
            }
            // First shrink to fit the maximums, never enlarging; then grow to reach the minimums
            // only if the result still fits, so the maximum wins when both cannot hold; e.g. ratio
            // 1, 50 by 50, minimum 80, maximum 300 ends at 80 by 80.
            float scale = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
            width *= scale;
            height *= scale;
            float minScale = Math.max(1f, Math.max(mMinCropWidth / width, mMinCropHeight / height));
            if (width * minScale <= maxWidth && height * minScale <= maxHeight) {
                width *= minScale;
                height *= minScale;
            }
        } else {
            // Free resizing clamps each axis separately, with the minimum itself capped by the
            // maximum; e.g. width 500 with maximum 300 gives 300, and width 20 with minimum 80
            // gives 80.
            width = Math.max(Math.min(width, maxWidth), Math.min(mMinCropWidth, maxWidth));
            height = Math.max(Math.min(height, maxHeight), Math.min(mMinCropHeight, maxHeight));
        }

        // Centres are read before any edge changes, because setting left first would shift the
        // centerX used for right.
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        if (movesLeft) {
            rect.left = rect.right - width;
        } else if (movesRight) {
            rect.right = rect.left + width;
        } else {
            rect.left = centerX - width / 2;
            rect.right = centerX + width / 2;
        }
        if (movesTop) {
            rect.top = rect.bottom - height;
        } else if (movesBottom) {
            rect.bottom = rect.top + height;
        } else {
            rect.top = centerY - height / 2;
            rect.bottom = centerY + height / 2;
        }
    }
}
