/*
 * Mutable holder that CropLoader.getConstrainedBitmap fills; orgWidth and orgHeight keep the full
 * image size before loadSampleSize reduced it.
 */
package com.dallalix.widget.crop.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 加载待裁剪图片的结果，bitmap 为空时 exception 说明原因
 */
public class LoadImageResult {
    public Uri uri;
    public Bitmap bitmap;
    /**
     * 加载时的缩小倍数，裁剪坐标乘以它回到原图
     */
    public int loadSampleSize = 1;
    public int orgWidth;
    public int orgHeight;
    public Exception exception;
}
