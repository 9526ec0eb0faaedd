/*
 * Fixed locations for the app's data under one folder at the external storage root: the snapshot,
 * video record and thumbnail folders, each ending in a slash, plus a JSON options file.
 */
package com.utils;

import android.os.Environment;

/** The app's folders and files on the external storage. */
public class Path {
    public static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/VSee/";
    public static final String SNAPSHOT = ROOT + "snapshot/";
    public static final String VIDEORECORD = ROOT + "videorecord/";
    public static final String THUMBNAILS = ROOT + "thumbnails/";
    public static final String optionInfo = ROOT + "optionInfo.json";
}
