package com.teldarix.entity;

/**
 * 一台设备的升级状态：升级包校验（0 未校验，1 通过，2 不通过）、通知升级结果、升级进度（-1 失败）
 */
public class UpdateStateInfo {
    public String deviceNo;
    public String deviceName;
    public int IPCCheckState;
    public int NotifyState;
    public int updateProgress;
}
