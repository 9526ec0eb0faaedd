package com.Player.Source;

import com.Player.web.response.NotifyStateInfo;
import com.Player.web.response.ResponseQueryAlarmSettings;

/** Stand-in for the camera SDK's alarm settings structure (not served by any registry). */
public class TAlarmSetInfor {
    public NotifyStateInfo[] notifies;

    public static TAlarmSetInfor toTAlarmSetInfor(ResponseQueryAlarmSettings.DevAlarmSetting dev) {
        TAlarmSetInfor info = new TAlarmSetInfor();
        info.notifies = dev.notifies;
        return info;
    }
}
