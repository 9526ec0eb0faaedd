package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pictures and videos of the local files: thumbnails, durations, copies into the gallery.
 */
public class BmpUtil {

    /** A video's first frame, small, or null when it can't be read. */
    public static Bitmap getThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** Copies the photo into the gallery's camera folder and has the media scanner add it. */
    public static void saveBmpToGallery(Context context, File file) {
        File dest = new File(galleryDir(), file.getName());
        Utils.pathCompletion(dest.getParent());
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            L.e("saveBmpToGallery " + file + ": " + e);
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{dest.getPath()}, null, null);
    }

    /** A new file name in the gallery's camera folder, for a video copied there. */
    public static String getSystemVideoPath(Context context) {
        return new File(galleryDir(), "VID_" + System.currentTimeMillis() + ".mp4").getPath();
    }

    private static File galleryDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    /** The video's length in seconds, 0 when it can't be read. */
    public static int getVideoTime(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration) / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing held
            }
        }
    }
}
