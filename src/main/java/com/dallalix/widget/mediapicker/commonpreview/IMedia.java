/*
 * Media shown on a preview screen: type code, Uri, name, focus flag.
 */
package com.dallalix.widget.mediapicker.commonpreview;

import android.net.Uri;

/**
 * 预览页可显示的媒体
 */
public interface IMedia {

    /**
     * @return 1 图片，3 视频
     */
    int getMediaType();

    Uri getUri();

    String getName();

    boolean isFocused();
}
