/*
 * Tests AcAlarmManage against the seed account of LoggedInTest, using its app and idle. The
 * settings screen shows a waiting dialog while it talks to the server, and waitForReply runs the
 * main looper until that dialog closes. Changes are checked twice: by reopening the screen to see
 * what it reloads, and by querying ClientCore directly to see what was stored for a device, namely
 * its event list, notify type and push token. The adapter lists two devices, each with a first
 * channel whose checkbox is clicked.
 */
package com.teldarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Player.Core.Constants;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.teldarix.activities.AcAlarmManage;
import com.teldarix.activities.AcMain;
import com.utils.AlarmUtils;
import com.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Alarm push settings (AcAlarmManage) and the push token, from the alarm section of a logged-in AcMain. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest extends LoggedInTest {
    /** Runs the main looper until the waiting dialog of the settings screen is closed. */
    private void waitForReply() throws InterruptedException {
        // Up to 200 passes of a 10 ms sleep plus idle, about 2 s; the assertion afterwards fails
        // the test if the reply never comes. Only the latest dialog is checked.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private AcAlarmManage openAlarmSettings() throws InterruptedException {
        AcAlarmManage manage = Robolectric.buildActivity(AcAlarmManage.class).setup().get();
        // The screen shows its waiting dialog on opening, so its first load is awaited before the
        // screen is used.
        waitForReply();
        return manage;
    }

    private ExpandableListAdapter devices(AcAlarmManage manage) {
        return ((ExpandableListView) manage.findViewById(R.id.elv_devicelist)).getExpandableListAdapter();
    }

    private CheckBox channelBox(ExpandableListAdapter adapter, int device) {
        // No convertView or parent is passed, so the adapter builds the child view afresh on each
        // call.
        return (CheckBox) adapter.getChildView(device, 0, true, null, null).findViewById(R.id.checkbox);
    }

    private ResponseQueryAlarmSettings query(String devId) {
        // A one-element array lets the anonymous callback hand the reply back.
        final ResponseQueryAlarmSettings[] reply = new ResponseQueryAlarmSettings[1];
        ClientCore.getInstance().queryAlarmSettings(devId, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                reply[0] = (ResponseQueryAlarmSettings) msg.obj;
                return true;
            }
        }));
        // The reply arrives as a Message on the main looper, so it is delivered only by this idle;
        // if it has not come by then, null is returned.
        idle();
        return reply[0];
    }

    @Test
    public void faceRecognitionIsKeptPerDevice() throws Exception {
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
        // Both devices are ticked, then face recognition is switched on and saved, then Garage is
        // unticked and saved, each step waiting for its reply.
        channelBox(adapter, 0).performClick();
        channelBox(adapter, 1).performClick();
        manage.findViewById(R.id.tg_face_recognition).performClick();
        waitForReply();
        channelBox(adapter, 1).performClick();
        waitForReply();

        // Reopening reloads from the server, so these checks show what was actually saved.
        manage = openAlarmSettings();
        adapter = devices(manage);
        assertTrue(((ToggleButton) manage.findViewById(R.id.tg_face_recognition)).toggleOn);
        assertTrue(channelBox(adapter, 0).isChecked());
        assertFalse(channelBox(adapter, 1).isChecked());

        ResponseQueryAlarmSettings.DevAlarmSetting frontDoor = query("ABCDEF012345").b.devs[0];
        assertEquals(17, frontDoor.alarm_events[0]);
        assertEquals(Constants.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH, frontDoor.notifies[0].notify_type);
        // A non-empty token keeps the next equality from passing on two empty strings.
        assertFalse(AlarmUtils.getPushToken().isEmpty());
        assertEquals(AlarmUtils.getPushToken(), frontDoor.notifies[0].notify_param);
        // The unticked device keeps no alarm events.
        assertEquals(0, query("001122334455").b.devs[0].alarm_events.length);
    }

    @Test
    public void untickingATwoChannelDeviceKeepsItsPushOff() throws Exception {
        // The first device is ticked and face recognition switched on; after a reopen it is
        // unticked, and then person detection is switched on. Its event list must stay empty, so
        // the later toggle does not bring its push back.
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
}
