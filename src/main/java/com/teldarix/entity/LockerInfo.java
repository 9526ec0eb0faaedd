/*
 * Plain holder of one alarm output's settings in public fields; no behaviour.
 */
package com.teldarix.entity;

/**
 * 报警输出（门锁）：编号、别名、恢复时间、状态（1/2）、常开常闭，是否扩展卡输出
 */
public class LockerInfo {
    public int OutId;
    public String IOAlias;
    public int RecoverTime;
    public int status;
    public int NcOrNo;
    public boolean IsExtcard;
}
