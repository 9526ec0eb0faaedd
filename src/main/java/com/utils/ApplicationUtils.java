/*
 * Reports whether the app has live screens or holds the foreground, and can relaunch it.
 * isAppRunning reads the activity count kept on APP. isAPPForeground finds this package's process
 * among the running ones and checks its importance. bringAppToFront starts the package's launch
 * intent.
 */
package com.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.teldarix.base.APP;

import java.util.List;

/** Whether the app's screens are alive or in front, and bringing it to the front. */
public class ApplicationUtils {

    public static boolean isAppRunning(Context context) {
        // True while at least one activity is counted; this relies on APP keeping activityCount up
        // to date.
        return APP.getInstance(context).activityCount > 0;
    }

    public static boolean isAPPForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = runningProcess(context);
        // A process missing from the list gives null here, so the answer is false.
        return info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static void bringAppToFront(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK lets a context that is not an activity start the launch intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }
    }

    private static ActivityManager.RunningAppProcessInfo runningProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null, hence the check before looping.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only a process named exactly as the package matches, so processes whose names
                // add a suffix are skipped.
                if (info.processName.equals(context.getPackageName())) {
                    return info;
                }
            }
        }
        return null;
    }
}
