/*
 * Receives decode outcomes and dark-environment readings; DecodeHandler calls it on the decode
 * thread.
 */
package com.dallalix.widget.scan.qrcode.decode;

/**
 * description : 解码回调
 */

public interface InnerDecodeCallback {

    void decodeSuccess(Result result);

    void decodeFailed(boolean isFromImage);

    void onCameraAmbientBrightnessChanged(boolean isDark);

}
