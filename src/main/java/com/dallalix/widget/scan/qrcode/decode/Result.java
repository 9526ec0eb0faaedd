/*
 * Holds one decode outcome: the decoded text and the located points, both null until they are set,
 * plus whether it came from an image scan. That flag is chosen by the constructor and defaults to
 * false.
 */
package com.dallalix.widget.scan.qrcode.decode;

import android.graphics.PointF;

/**
 * description : 封装解码结果
 */

public class Result {

    /**
     * 解码结果
     */
    String text;

    /**
     * 绘制在二维码上的点
     */
    PointF[] resultPoints;

    /**
     * 是否来源于图片扫描
     */
    boolean isFromImage = false;

    public Result() {
    }

    public Result(boolean isFromImage) {
        this.isFromImage = isFromImage;
    }

    public PointF[] getResultPoints() {
        return resultPoints;
    }

    public void setResultPoints(PointF[] resultPoints) {
        this.resultPoints = resultPoints;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isFromImage() {
        return isFromImage;
    }
}
