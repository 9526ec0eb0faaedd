/*
 * Outcome callbacks of the crop screen: cancellation, a failed image load with its uri and cause,
 * or a finished CropResult.
 */
package com.dallalix.widget.crop.callback;

import android.net.Uri;

import com.dallalix.widget.crop.model.CropResult;

/**
 * 裁剪页面的结果回调
 */
public interface CropListener {
    void onCancle();

    void onLoadImageFail(Uri uri, Exception exception);

    void onFinishCrop(CropResult cropResult);
}
