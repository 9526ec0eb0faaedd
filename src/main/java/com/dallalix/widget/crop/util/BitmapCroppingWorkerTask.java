/*
 * Runs a crop off the UI thread. It decodes the source image again at full size, rescales the four
 * corner points it was given if that size differs from the recorded one, maps those corners onto
 * an output bitmap whose size keeps the crop's aspect ratio, and compresses the bitmap to the save
 * uri. Success or failure comes back in a Result, which onPostExecute hands to the CropView on the
 * UI thread if the view still exists and the task was not cancelled. The view is held weakly and
 * only the application context is kept.
 */
package com.dallalix.widget.crop.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;

import com.dallalix.widget.crop.view.CropView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * 异步裁剪：从原图取出裁剪框（points，原图坐标的四个角）内的图像，缩放到输出大小后写入 outputUri
 */
public class BitmapCroppingWorkerTask extends AsyncTask<Void, Void, BitmapCroppingWorkerTask.Result> {

    /**
     * Weak so a pending task does not keep the view alive; onPostExecute checks it for null before
     * delivering.
     */
    private final WeakReference<CropView> mCropViewReference;
    private final Context mContext;
    private final Uri mImageUri;
    private final float[] mPoints;
    /**
     * 图片已转过的角度，已体现在 points 的顺序里
     */
    private final int mDegreesRotated;
    private final boolean mFixAspectRatio;
    private final int mAspectRatioX;
    private final int mAspectRatioY;
    private final int mOutputWidth;
    private final int mOutputHeight;
    private final int mOrgWidth;
    private final int mOrgHeight;
    private final Uri mSaveUri;
    private final Bitmap.CompressFormat mSaveCompressFormat;
    private final int mSaveCompressQuality;

    public BitmapCroppingWorkerTask(CropView cropView, Uri imageUri, float[] points, int degreesRotated,
                                    boolean fixAspectRatio, int aspectRatioX, int aspectRatioY,
                                    int outputWidth, int outputHeight, int orgWidth, int orgHeight,
                                    Uri saveUri, Bitmap.CompressFormat saveCompressFormat, int saveCompressQuality) {
        mCropViewReference = new WeakReference<>(cropView);
        // The application context serves background decoding and stream opening without holding on
        // to the view.
        mContext = cropView.getContext().getApplicationContext();
        mImageUri = imageUri;
        mPoints = points;
        mDegreesRotated = degreesRotated;
        mFixAspectRatio = fixAspectRatio;
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        mOrgWidth = orgWidth;
        mOrgHeight = orgHeight;
        mSaveUri = saveUri;
        // A null format falls back to JPEG; the quality goes to compress unchanged.
        mSaveCompressFormat = saveCompressFormat == null ? Bitmap.CompressFormat.JPEG : saveCompressFormat;
        mSaveCompressQuality = saveCompressQuality;
    }

    @Override
    protected Result doInBackground(Void... params) {
        try {
            // A task cancelled before it starts returns null without decoding anything.
            if (isCancelled()) {
                return null;
            }
            // Default options mean no sampling, so the crop uses all source pixels rather than the
            // reduced preview bitmap.
            Bitmap source = CropLoader.decode(mContext, mImageUri, new BitmapFactory.Options());
            if (source == null) {
                throw new IllegalStateException("无法解析图片: " + mImageUri);
            }
            // 原图与加载时大小不同（如被替换）时，按比例换算坐标
            float[] points = mPoints.clone();
            if (mOrgWidth > 0 && mOrgHeight > 0) {
                for (int i = 0; i < points.length; i += 2) {
                    points[i] = points[i] * source.getWidth() / mOrgWidth;
                    points[i + 1] = points[i + 1] * source.getHeight() / mOrgHeight;
                }
            }
            // The points run top-left, top-right, bottom-right, bottom-left, so the first pair of
            // corners gives the crop width and the second pair its height, whatever the rotation.
            float cropWidth = distance(points, 0, 2);
            float cropHeight = distance(points, 2, 4);
            // A fixed ratio with both parts positive wins; otherwise the measured crop shape is
            // kept, e.g. 400 by 200 gives 2.
            float ratio = mFixAspectRatio && mAspectRatioX > 0 && mAspectRatioY > 0
                    ? (float) mAspectRatioX / mAspectRatioY : cropWidth / cropHeight;
            // 保持裁剪框的宽高比，放进 outputWidth x outputHeight
            int width = mOutputWidth > 0 ? mOutputWidth : Math.round(cropWidth);
            int height = mOutputHeight > 0 ? mOutputHeight : Math.round(width / ratio);
            if (width / ratio > height) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }

            // Each side is at least 1 pixel because createBitmap throws for a zero size.
            Bitmap cropped = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            // setPolyToPoly maps the four source corners onto the output corners in the same
            // order, so one draw undoes rotation, translation and scale together; the filter flag
            // smooths the resampling.
            matrix.setPolyToPoly(points, 0, new float[]{0, 0, width, 0, width, height, 0, height}, 0, 4);
            new Canvas(cropped).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            // The full-size source is freed right after drawing, before compression starts.
            source.recycle();

            // file uris are written directly through their path, other schemes through the
            // ContentResolver; the stream is closed even if compress throws.
            OutputStream stream = ContentResolver.SCHEME_FILE.equals(mSaveUri.getScheme())
                    ? new FileOutputStream(mSaveUri.getPath())
                    : mContext.getContentResolver().openOutputStream(mSaveUri);
            try {
                cropped.compress(mSaveCompressFormat, mSaveCompressQuality, stream);
            } finally {
                stream.close();
            }
            Result result = new Result();
            result.bitmap = cropped;
            result.uri = mSaveUri;
            return result;
        } catch (Exception e) {
            // Any Exception, whether from decoding, opening the stream or writing, comes back as a
            // Result carrying the save uri and the error instead of propagating.
            Result result = new Result();
            result.uri = mSaveUri;
            result.error = e;
            return result;
        }
    }

    /**
     * Euclidean length between the points stored at indexes from and to, each stored as x then y.
     */
    private static float distance(float[] points, int from, int to) {
        return (float) Math.hypot(points[to] - points[from], points[to + 1] - points[from + 1]);
    }

    @Override
    protected void onPostExecute(Result result) {
        // Delivery happens only while the view exists and the task is not cancelled.
        CropView cropView = mCropViewReference.get();
        if (cropView != null && !isCancelled()) {
            cropView.onImageCroppingAsyncComplete(result);
        } else if (result != null && result.bitmap != null) {
            // With no receiver, the cropped bitmap is recycled here.
            result.bitmap.recycle();
        }
    }

    /**
     * 裁剪结果：成功时 bitmap 与 uri，失败时 error
     */
    public static final class Result {
        public Bitmap bitmap;
        public Uri uri;
        public Exception error;
    }
}
