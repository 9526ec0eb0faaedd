package com.Player.web.response;

/**
 * Stand-in for the camera SDK's alarm record as the cloud lists it: the device, the time
 * ("yyyy-MM-dd HH:mm:ss"), the event code and the device's text about the alarm.
 */
public class AlarmInfo {
    public String alarm_id;
    public String dev_id;
    public String dev_alarm_id = "";
    public String alarm_time;
    public int alarm_event;
    public String alarm_info = "";
}
