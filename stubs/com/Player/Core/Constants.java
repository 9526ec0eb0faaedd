package com.Player.Core;

/** Stand-in for the camera SDK's constants (not served by any registry): the ones the app reads. */
public class Constants {
    /** An alarm notify entry that pushes to a phone; its notify_param is the phone's push token. */
    public static final int NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH = 1;
}
