package com.Player.web.response;

import com.google.gson.Gson;

/** Stand-in for the camera SDK's reply to an alarm query: the header and the page of alarms. */
public class ResponseQueryAlarm extends ResponseCommon {
    public Body b = new Body();

    public static class Body {
        public AlarmInfo[] alarms = new AlarmInfo[0];
    }

    public ResponseQueryAlarm(int e, String msg) {
        super(e, msg);
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
