package com.Player.web.response;

/** Stand-in for the camera SDK's alarm notify entry (not served by any registry): how and where. */
public class NotifyStateInfo {
    public int notify_type;
    public String notify_param;

    public NotifyStateInfo(int notify_type, String notify_param) {
        this.notify_type = notify_type;
        this.notify_param = notify_param;
    }
}
