package com.teldarix.entity;

import com.utils.Path;
import com.utils.Utils;

/** The local alarm options, kept as JSON in Path.optionInfo; one shared instance. */
public class OptionInfo {
    private static OptionInfo instance;

    private boolean openAlarmSound;
    private boolean disturbMode;

    /** Read from Path.optionInfo on first use, or new when that file is missing. */
    public static synchronized OptionInfo getInstance() {
        if (instance == null) {
            instance = Utils.readJsonObject(Path.optionInfo, OptionInfo.class);
            if (instance == null) {
                instance = new OptionInfo();
            }
        }
        return instance;
    }

    public boolean isOpenAlarmSound() {
        return openAlarmSound;
    }

    public void setOpenAlarmSound(boolean openAlarmSound) {
        this.openAlarmSound = openAlarmSound;
    }

    public boolean isDisturbMode() {
        return disturbMode;
    }

    public void setDisturbMode(boolean disturbMode) {
        this.disturbMode = disturbMode;
    }
}
