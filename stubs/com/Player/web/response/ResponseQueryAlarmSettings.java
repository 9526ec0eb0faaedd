package com.Player.web.response;

/**
 * Stand-in for the camera SDK's reply to an alarm settings query (not served by any registry):
 * each device's alarm events and notify entries.
 */
public class ResponseQueryAlarmSettings extends ResponseCommon {
    public Body b = new Body();

    public static class Body {
        public DevAlarmSetting[] devs = new DevAlarmSetting[0];
    }

    public static class DevAlarmSetting {
        public String dev_id;
        public int[] alarm_events = new int[0];
        public NotifyStateInfo[] notifies = new NotifyStateInfo[0];
    }

    public ResponseQueryAlarmSettings(int e, String msg) {
        super(e, msg);
    }
}
