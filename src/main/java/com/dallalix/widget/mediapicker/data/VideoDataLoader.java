/*
 * Loads only videos. It reuses MediaDataLoader's query, grouping and callback and overrides only
 * the selection. As a result, hasVideo is true whenever any row is accepted.
 */
package com.dallalix.widget.mediapicker.data;

import android.content.Context;
import android.provider.MediaStore;

import com.dallalix.widget.mediapicker.bean.Folder;

import java.util.ArrayList;

/**
 * 只读取视频
 */
public class VideoDataLoader extends MediaDataLoader {

    public VideoDataLoader(Context context, DataCallback<ArrayList<Folder>> loader) {
        super(context, loader);
    }

    @Override
    protected String getSelection() {
        return MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }
}
