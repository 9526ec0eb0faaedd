/*
 * Contract for a screen that can switch its preview to full screen.
 */
package com.dallalix.widget.mediapicker.commonpreview;

/**
 * 可切换全屏预览的页面
 */
public interface FullScreenableInterface {
    void fullScreenPreview();
}
