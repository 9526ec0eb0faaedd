/*
 * Receives loaded data, plus whether any video was found in it.
 */
package com.dallalix.widget.mediapicker.data;

/**
 * 数据加载完成回调
 */
public interface DataCallback<T> {
    void onData(T list, boolean hasVideo);
}
