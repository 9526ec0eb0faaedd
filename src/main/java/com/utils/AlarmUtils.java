package com.utils;

import android.content.Context;

import com.teldarix.service.FirebaseManager;

/**
 * The push registration: starts Firebase once and keeps the token it hands out.
 */
public class AlarmUtils {
    private static String pushToken = "";

    public static void initPush(Context context) {
        if (!FirebaseManager.isFCMStarted) {
            FirebaseManager.getInstance().init(context);
        }
    }

    public static String getPushToken() {
        return pushToken;
    }

    public static void setFCMToken(String token) {
        pushToken = token;
    }
}
