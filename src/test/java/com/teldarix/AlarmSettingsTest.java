package com.teldarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.teldarix.activities.AcLoading;
import com.teldarix.activities.AcLogin;
import com.teldarix.receiver.ClickGoogleNotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Alarm push settings (AcAlarmManage), the push token and the notification click receiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {
    private Application app;

    @Before
    public void allowPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setProcess(int importance) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = importance;
        shadowOf(am).setProcesses(importance == 0 ? Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : Collections.singletonList(info));
    }

    @Test
    public void notificationClickBringsTheAppToTheFront() {
        Robolectric.buildActivity(AcLogin.class).setup();
        shadowOf(app).clearNextStartedActivities();
        setProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        app.sendBroadcast(new Intent(app, ClickGoogleNotificationReceiver.class));
        idle();
        assertEquals(AcLoading.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        setProcess(0);
        app.sendBroadcast(new Intent(app, ClickGoogleNotificationReceiver.class));
        idle();
        assertEquals("mdssview://", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
