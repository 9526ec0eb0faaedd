/*
 * Message codes and a Bundle key shared by both handlers: DECODE, QUIT and DECODE_IMAGE go to
 * DecodeHandler, while the failure, success, restart and brightness codes go to CaptureHandler, so
 * the values must stay distinct.
 */
package com.dallalix.widget.scan.qrcode.decode;

/**
 * description : 常量
 */
public class Constance {

    public static final int DECODE = 1;
    public static final int DECODE_FAILED = 2;
    public static final int DECODE_SUCCEEDED = 3;
    public static final int QUIT = 4;
    public static final int RESTART_PREVIEW = 5;//开启预览和解码
    public static final int RETURN_SCAN_RESULT = 6;
    public static final int CameraAmbientBrightnessChanged = 7;

    public static final int DECODE_IMAGE = 8;
    public static final String DECODE_IMAGE_DATA_KEY="imageUri";
    public static final int DECODE_IMAGE_FAILED = 9;
}
