package com.teldarix.fragment;

import com.utils.Path;
import com.utils.Utils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;

/**
 * The local recordings and snapshots that the video and photo lists show: the files of
 * Path.VIDEORECORD and Path.SNAPSHOT, scanned again by doRefresh().
 */
public class FgFileManage {
    public static LinkedList<File> file_videos;
    public static LinkedList<File> file_photos;

    static {
        doRefresh();
    }

    public static void doRefresh() {
        file_videos = listFiles(Path.VIDEORECORD);
        file_photos = listFiles(Path.SNAPSHOT);
    }

    private static LinkedList<File> listFiles(String path) {
        Utils.pathCompletion(path);
        LinkedList<File> files = new LinkedList<File>();
        File[] fs = new File(path).listFiles();
        if (fs != null) {
            Collections.addAll(files, fs);
        }
        return files;
    }
}
