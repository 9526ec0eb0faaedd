package com.dallalix.widget.camera.state;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.dallalix.widget.camera.CameraManager;

/**
 * 定义相机状态的处理方法
 */
public interface State {

    /**
     * 预览相机帧
     */
    void start(SurfaceHolder holder, float ratio);

    /**
     * 停止相机预览
     */
    void stop();

    /**
     * 拍照
     */
    void capture();

    /**
     * 开始录制
     */
    void record(Surface holder,float ratio, CameraManager.RecordErrorCallback callback);

    /**
     * 停止录制
     * @param shot 是否拍摄
     */
    void stopRecord(boolean shot, long time);

    /**
     * 切换摄像头
     */
    void swtich(SurfaceHolder holder,float ratio);

    /**
     * 聚焦
     */
    void foucs(float x, float y, CameraManager.FocusCallback callback);

    /**
     * 缩放
     */
    void zoom(float zoom, int zoomLevel);

    /**
     * 切换闪光灯
     */
    void flash(String flashMode);

    /**
     * 取消
     */
    void cancle(SurfaceHolder holder,float ratio);

    /**
     * 确认
     */
    void confirm();

    /**
     * 重新预览
     */
    void restart();

}
