package com.teldarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Player.Core.Constants;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.teldarix.activities.AcAlarmManage;
import com.teldarix.activities.AcLoading;
import com.teldarix.activities.AcLogin;
import com.teldarix.activities.AcMain;
import com.teldarix.receiver.ClickGoogleNotificationReceiver;
import com.utils.AlarmUtils;
import com.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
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

    /** The stand-in keeps its state in a static: the next test starts again from the seed. */
    @After
    public void reseed() throws Exception {
        Field instance = ClientCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the waiting dialog of the settings screen is closed. */
    private void waitForReply() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private AcAlarmManage openAlarmSettings() throws InterruptedException {
        AcAlarmManage manage = Robolectric.buildActivity(AcAlarmManage.class).setup().get();
        waitForReply();
        return manage;
    }

    private ExpandableListAdapter devices(AcAlarmManage manage) {
        return ((ExpandableListView) manage.findViewById(R.id.elv_devicelist)).getExpandableListAdapter();
    }

    private CheckBox channelBox(ExpandableListAdapter adapter, int device) {
        return (CheckBox) adapter.getChildView(device, 0, true, null, null).findViewById(R.id.checkbox);
    }

    private ResponseQueryAlarmSettings query(String devId) {
        final ResponseQueryAlarmSettings[] reply = new ResponseQueryAlarmSettings[1];
        ClientCore.getInstance().queryAlarmSettings(devId, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                reply[0] = (ResponseQueryAlarmSettings) msg.obj;
                return true;
            }
        }));
        idle();
        return reply[0];
    }

    private void login() {
        AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
        ((TextView) login.findViewById(R.id.et_user)).setText("demo");
        ((TextView) login.findViewById(R.id.et_password)).setText("demo1234");
        login.findViewById(R.id.btn_login).performClick();
        idle();
    }

    @Test
    public void faceRecognitionIsKeptPerDevice() throws Exception {
        login();
        assertEquals(AcMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
        main.findViewById(R.id.menu_alarm).performClick();
        idle();
        main.findViewById(R.id.btn_setting).performClick();
        assertEquals(AcAlarmManage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        AcAlarmManage manage = openAlarmSettings();
        ExpandableListAdapter adapter = devices(manage);
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Front door CH1", ((TextView) adapter.getChildView(0, 0, true, null, null).findViewById(R.id.tv_devicename)).getText());
        assertEquals("Garage CH1", ((TextView) adapter.getChildView(1, 0, true, null, null).findViewById(R.id.tv_devicename)).getText());
        channelBox(adapter, 0).performClick();
        channelBox(adapter, 1).performClick();
        manage.findViewById(R.id.tg_face_recognition).performClick();
        waitForReply();
        channelBox(adapter, 1).performClick();
        waitForReply();

        manage = openAlarmSettings();
        adapter = devices(manage);
        assertTrue(((ToggleButton) manage.findViewById(R.id.tg_face_recognition)).toggleOn);
        assertTrue(channelBox(adapter, 0).isChecked());
        assertFalse(channelBox(adapter, 1).isChecked());

        ResponseQueryAlarmSettings.DevAlarmSetting frontDoor = query("ABCDEF012345").b.devs[0];
        assertEquals(17, frontDoor.alarm_events[0]);
        assertEquals(Constants.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH, frontDoor.notifies[0].notify_type);
        assertFalse(AlarmUtils.getPushToken().isEmpty());
        assertEquals(AlarmUtils.getPushToken(), frontDoor.notifies[0].notify_param);
        assertEquals(0, query("001122334455").b.devs[0].alarm_events.length);
    }

    @Test
    public void untickingATwoChannelDeviceKeepsItsPushOff() throws Exception {
        login();
        AcAlarmManage manage = openAlarmSettings();
        channelBox(devices(manage), 0).performClick();
        manage.findViewById(R.id.tg_face_recognition).performClick();
        waitForReply();
        manage = openAlarmSettings();
        channelBox(devices(manage), 0).performClick();
        waitForReply();
        manage.findViewById(R.id.tg_person_detect).performClick();
        waitForReply();
        assertEquals(0, query("ABCDEF012345").b.devs[0].alarm_events.length);
    }

    private void setProcess(int importance) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = importance;
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** No screen alive: relaunch through mdssview://; in the background: to the front; in front: nothing. */
    @Test
    public void notificationClickRelaunchesOrBringsTheAppToTheFront() {
        app.sendBroadcast(new Intent(app, ClickGoogleNotificationReceiver.class));
        idle();
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(AcLoading.class.getName(), app.getPackageManager().resolveActivity(relaunch, 0).activityInfo.name);

        Robolectric.buildActivity(AcLogin.class).setup();
        shadowOf(app).clearNextStartedActivities();
        setProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        app.sendBroadcast(new Intent(app, ClickGoogleNotificationReceiver.class));
        idle();
        assertEquals(AcLoading.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        setProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        app.sendBroadcast(new Intent(app, ClickGoogleNotificationReceiver.class));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
