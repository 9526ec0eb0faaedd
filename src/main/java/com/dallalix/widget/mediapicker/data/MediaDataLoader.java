/*
 * Queries MediaStore's external files table for images and videos, newest first, and groups them
 * by parent directory. onCreateLoader builds a CursorLoader from MEDIA_PROJECTION and
 * getSelection, which subclasses override to narrow the media type. LoaderM then passes the
 * finished cursor to readCursor. readCursor puts each accepted row into a leading all-media folder
 * and into its directory's folder. It then calls the callback once, with the folder list and
 * whether any video was accepted.
 */
package com.dallalix.widget.mediapicker.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dallalix.widget.R;
import com.dallalix.widget.mediapicker.Util;
import com.dallalix.widget.mediapicker.bean.Folder;
import com.dallalix.widget.mediapicker.bean.Media;

import java.util.ArrayList;

/**
 * 读取设备上的图片和视频，按所在目录分组；第一个目录为全部媒体
 */
public class MediaDataLoader extends LoaderM {

    /**
     * readCursor looks up each of these columns by name with getColumnIndexOrThrow, so dropping
     * one here makes readCursor throw.
     */
    protected static final String[] MEDIA_PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED};

    public MediaDataLoader(Context context, DataCallback<ArrayList<Folder>> loader) {
        super(context, loader);
    }

    /**
     * 查询的媒体类型条件
     */
    protected String getSelection() {
        return MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection has no arguments. DATE_ADDED DESC orders rows newest first, and readCursor
        // hands rows to folders in that order.
        return new CursorLoader(mContext, MediaStore.Files.getContentUri("external"), MEDIA_PROJECTION,
                getSelection(), null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readCursor(Cursor cursor) {
        ArrayList<Folder> folders = new ArrayList<>();
        Folder allFolder = new Folder(mContext.getString(R.string.lib_mediapicker_all_media));
        // The all-media folder is always at index 0. Directory folders follow in the order their
        // first accepted media appears.
        folders.add(allFolder);
        boolean hasVideo = false;
        if (cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                // Rows with no path, or with a size of zero or less, are skipped. In a do-while,
                // continue jumps to moveToNext, so the cursor still advances.
                if (path == null || size <= 0) {
                    continue;
                }
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                int mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                // The content Uri is the image or video collection Uri with the row id appended,
                // chosen by media type.
                Uri baseUri = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Media media = new Media();
                media.setName(name);
                media.setPath(path);
                int dot = path.lastIndexOf('.');
                // The extension keeps the dot. A path ending in a.jpg gives .jpg; a path without a
                // dot gives an empty string.
                media.setExtension(dot >= 0 ? path.substring(dot) : "");
                media.setSize(size);
                media.setMediaType(mediaType);
                media.setUri(ContentUris.withAppendedId(baseUri, id));
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    hasVideo = true;
                }
                allFolder.addMedias(media);
                String dirName = Util.getParent(path);
                int index = Util.hasDir(folders, dirName);
                // An index of -1 or 0 creates a new directory folder, so this branch never adds a
                // media to the all-media folder a second time.
                if (index == -1 || index == 0) {
                    Folder folder = new Folder(dirName);
                    folder.addMedias(media);
                    folders.add(folder);
                } else {
                    folders.get(index).addMedias(media);
                }
            } while (cursor.moveToNext());
        }
        mLoader.onData(folders, hasVideo);
    }
}
