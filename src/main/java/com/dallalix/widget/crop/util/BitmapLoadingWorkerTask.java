/*
 * Loads a size-limited bitmap off the UI thread and hands the result back to a CropView. The
 * constructor holds the view weakly and captures the application context, a maximum bitmap size
 * from CropLoader, and an empty Rect. doInBackground passes these with the first Uri to
 * CropLoader.getConstrainedBitmap. onPostExecute then gives the LoadImageResult to doneLoadBitmap
 * on the UI thread, but only if the view is still reachable.
 */
package com.dallalix.widget.crop.util;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;

import com.dallalix.widget.crop.model.LoadImageResult;
import com.dallalix.widget.crop.view.CropView;

import java.lang.ref.WeakReference;

/**
 * 异步加载Bitmap
 */
public class BitmapLoadingWorkerTask extends AsyncTask<Uri, Void, LoadImageResult> {
    /**
     * Use a WeakReference to ensure the ImageView can be garbage collected
     */
    private final WeakReference<CropView> mCropImageViewReference;

    Context mContext;

    int mBitmapSize;

    /**
     * A fresh Rect, handed to getConstrainedBitmap along with the Uri.
     */
    Rect mOriginalBounds;

    public BitmapLoadingWorkerTask(CropView cropImageView) {
        mCropImageViewReference = new WeakReference<>(cropImageView);
        mBitmapSize = CropLoader.calculateMaxBitmapSize(cropImageView.getContext());
        // The application context lets the background work proceed without holding the view's
        // context.
        mContext = cropImageView.getContext().getApplicationContext();
        mOriginalBounds = new Rect();
    }

    @Override
    protected LoadImageResult doInBackground(Uri... params) {
        // Only the first Uri is used; any extra arguments are ignored.
        LoadImageResult loadImageResult = CropLoader.getConstrainedBitmap(params[0], mContext, mBitmapSize,mOriginalBounds);

        return loadImageResult;
    }

    @Override
    protected void onPostExecute(LoadImageResult result) {
        CropView cropImageView = mCropImageViewReference.get();
        // If the view has been collected by the time loading ends, the result is dropped.
        if (cropImageView != null) {
            cropImageView.doneLoadBitmap(result);
        }
    }
}
