/*
 * Decodes an image uri in two passes: one reads only its size, the other decodes with a
 * power-of-two sample size chosen so neither side exceeds a maximum. The original size goes into
 * both the result and the caller's Rect, and the sample size is kept so coordinates on the reduced
 * bitmap can be scaled back. decode opens and closes the stream for both passes and is also used
 * by BitmapCroppingWorkerTask.
 */
package com.dallalix.widget.crop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.dallalix.widget.crop.model.LoadImageResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取待裁剪的图片，按屏幕大小缩小后返回
 */
public class CropLoader {

    /**
     * 显示用位图的最大边长：屏幕长边的两倍
     */
    public static int calculateMaxBitmapSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // E.g. a 1080 by 2340 screen gives 4680.
        return Math.max(dm.widthPixels, dm.heightPixels) * 2;
    }

    /**
     * 解码 uri 的图片，宽高都不超过 maxSize；outOriginalBounds 得到原图大小
     */
    public static LoadImageResult getConstrainedBitmap(Uri uri, Context context, int maxSize, Rect outOriginalBounds) {
        LoadImageResult result = new LoadImageResult();
        result.uri = uri;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills
            // outWidth and outHeight; non-positive values mean the stream held no decodable image.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("无法解析图片: " + uri);
            }
            result.orgWidth = options.outWidth;
            result.orgHeight = options.outHeight;
            outOriginalBounds.set(0, 0, options.outWidth, options.outHeight);

            int sampleSize = 1;
            // Doubling keeps the value a power of two, which BitmapFactory applies as given; e.g.
            // 4000 by 3000 with maxSize 2000 stops at 2 (2000 by 1500), since a side equal to
            // maxSize is allowed.
            while (options.outWidth / sampleSize > maxSize || options.outHeight / sampleSize > maxSize) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // Recorded so that coordinates on the decoded bitmap can be multiplied by it to reach
            // original pixels.
            result.loadSampleSize = sampleSize;
            result.bitmap = decode(context, uri, options);
            if (result.bitmap == null) {
                throw new IOException("无法解析图片: " + uri);
            }
        } catch (Exception e) {
            result.bitmap = null;
            result.exception = e;
        }
        return result;
    }

    /**
     * Opens the uri through the ContentResolver, which covers content and file schemes; a null
     * stream becomes FileNotFoundException, and the stream is closed after decoding even on
     * failure.
     */
    static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }
}
