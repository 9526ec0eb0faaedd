package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Pictures and videos of the local files: thumbnails, durations, copies into the gallery.
 */
public class BmpUtil {

    /** A video's first frame, small, or null when it can't be read. */
    public static Bitmap getThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** Adds the photo to the system gallery. */
    public static void saveBmpToGallery(Context context, File file) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getPath(), file.getName(), null);
        } catch (Exception e) {
            L.e("saveBmpToGallery " + file + ": " + e);
        }
    }

    /** A new file name in the gallery's camera folder, for a video copied there. */
    public static String getSystemVideoPath(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getPath();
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
