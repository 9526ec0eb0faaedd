/*
 * Plain pixel settings; CropWindowHandler.setInitialAttributeValues copies just the two minimum
 * sizes from it.
 */
package com.dallalix.widget.crop.model;

/**
 * 裁剪框的尺寸与触摸参数（px）
 */
public class OverlaySettingOptions {
    public int minCropWindowWidth;
    public int minCropWindowHeight;
    public float touchRadius;
    public float snapRadius;
}
