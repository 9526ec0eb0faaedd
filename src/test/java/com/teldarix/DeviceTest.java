/*
 * Robolectric tests of the device list and of adding or modifying a device, using the app, idle
 * and await helpers inherited from LoggedInTest. addFromSearch chains several screens: alarm
 * management's add button opens AcAddDevice2, its search button opens AcSearchLocalDevice, and the
 * chosen row's result is handed back by hand before the credentials are filled in and saved. The
 * tests then check what the save did to app.parentList, cameraMap and the stored password, or the
 * toast it raised. The modify test reuses a device added this way and forwards the add screen's
 * result to AcDeviceSetting.
 */
package com.teldarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldarix.activities.AcAddDevice2;
import com.teldarix.activities.AcAlarmManage;
import com.teldarix.activities.AcDeviceSetting;
import com.teldarix.activities.AcMain;
import com.teldarix.activities.AcSearchLocalDevice;
import com.teldarix.entity.PlayNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The device list, adding a device from the LAN search, the add screen's checks, modifying a device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends LoggedInTest {

    /**
     * Works for EditText too, since it extends TextView; an id missing from the layout throws
     * NullPointerException.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void mainListsTheDevicesAndOpensTheirSettings() {
        AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
        ListView list = main.findViewById(R.id.lv_devicelist);
        // Two devices are expected before anything is added; added devices then appear at index 2.
        assertEquals(2, list.getAdapter().getCount());
        // A new row is built for position 1, and clicking it starts the settings screen with that
        // row's node as the "node" extra.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Garage", ((TextView) row.findViewById(R.id.tv_devicename)).getText().toString());
        assertEquals("Garage CH1", ((TextView) row.findViewById(R.id.tv_channels)).getText().toString());
        row.performClick();
        Intent setting = shadowOf(app).getNextStartedActivity();
        assertEquals(AcDeviceSetting.class.getName(), setting.getComponent().getClassName());
        assertEquals("Garage", ((PlayNode) setting.getSerializableExtra("node")).getName());
    }

    /** Opens the add screen from the alarm settings' add button, picks the n-th device of the LAN search and fills user and password. */
    private AcAddDevice2 addFromSearch(int index, String pwd) throws Exception {
        Robolectric.buildActivity(AcAlarmManage.class).setup().get().findViewById(R.id.btn_add).performClick();
        // Builds the add screen from the intent the add button started, so it sees the same
        // extras.
        final AcAddDevice2 add = Robolectric.buildActivity(AcAddDevice2.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        add.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        final AcSearchLocalDevice searching = Robolectric.buildActivity(AcSearchLocalDevice.class, search).setup().get();
        final ListView found = searching.findViewById(R.id.lv_localdevices);
        // The search list gets its adapter only some time after setup.
        await(() -> found.getAdapter() != null);
        found.getAdapter().getView(index, null, found).performClick();
        // Robolectric does not pass results between separately built activities, so the search
        // screen's result is delivered to the add screen by hand, with the original request
        // intent.
        shadowOf(add).receiveResult(search, Activity.RESULT_OK, shadowOf(searching).getResultIntent());
        type(add, R.id.et_username, "admin");
        type(add, R.id.et_pwd, pwd);
        add.findViewById(R.id.btn_save).performClick();
        return add;
    }

    @Test
    public void aDeviceFoundOnTheLanIsAddedWithItsChannels() throws Exception {
        final AcAddDevice2 add = addFromSearch(0, "lobby123");
        // The serial field holds the value carried back from the search result.
        assertEquals("ZAXE5F6G7H8I9J004A", ((TextView) add.findViewById(R.id.et_seria)).getText().toString());
        // Finishing is the sign the save succeeded.
        await(add::isFinishing);
        PlayNode lobby = app.parentList.get(2);
        assertEquals("Lobby camera", lobby.getName());
        assertEquals("A1B2C3D4E5F6", lobby.getDeviceId());
        // Channels are stored in cameraMap under the new node's dwNodeId; four are expected for
        // this device.
        assertEquals(4, app.cameraMap.get(lobby.node.dwNodeId).size());
        // The password is saved under the device id, so it can be read back with that key.
        assertEquals("lobby123", com.utils.Utils.ReadString(app, "A1B2C3D4E5F6"));
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingIsAdded() throws Exception {
        final AcAddDevice2 add = addFromSearch(0, "wrong");
        await(() -> app.getString(R.string.account_error).equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the screen open and the list at its two devices.
        assertFalse(add.isFinishing());
        assertEquals(2, app.parentList.size());
    }

    @Test
    public void aSerialOfTheWrongLengthIsRefusedByTheScreen() {
        // Built without extras, so the screen is in its plain add mode.
        AcAddDevice2 add = Robolectric.buildActivity(AcAddDevice2.class).setup().get();
        idle();
        type(add, R.id.et_deviceName, "Porch");
        // Ten characters, while the accepted device id above has twelve.
        type(add, R.id.et_seria, "A1B2C3D4E5");
        type(add, R.id.et_username, "admin");
        type(add, R.id.et_pwd, "lobby123");
        add.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(app.getString(R.string.msg_serial_error), ShadowToast.getTextOfLatestToast());
        // The refusal happens on the screen itself: no other activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void modifyModeChecksTheDeviceAndRenames() throws Exception {
        // Adds the LAN device first and waits until it is saved, so parentList.get(2) exists.
        await(addFromSearch(0, "lobby123")::isFinishing);
        AcDeviceSetting setting = Robolectric.buildActivity(AcDeviceSetting.class,
                new Intent(app, AcDeviceSetting.class).putExtra("node", app.parentList.get(2))).setup().get();
        setting.findViewById(R.id.tv_modify_device).performClick();
        Intent modify = shadowOf(app).getNextStartedActivity();
        // The modify intent names its mode with the "model" extra.
        assertEquals("p2p", modify.getSerializableExtra("model"));
        final AcAddDevice2 add = Robolectric.buildActivity(AcAddDevice2.class, modify).setup().get();
        // The name field only shows once the screen has loaded the device in modify mode.
        await(() -> add.findViewById(R.id.et_deviceName_parent).isShown());
        type(add, R.id.et_deviceName, "Lobby");
        type(add, R.id.et_pwd, "bad");
        add.findViewById(R.id.btn_save).performClick();
        // A wrong password in modify mode gives a different toast than when adding.
        await(() -> app.getString(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR).equals(ShadowToast.getTextOfLatestToast()));
        type(add, R.id.et_pwd, "lobby123");
        add.findViewById(R.id.btn_save).performClick();
        await(add::isFinishing);
        // The add screen's result code and intent are forwarded to the settings screen by hand,
        // which must then update both the list entry and its own title.
        shadowOf(setting).receiveResult(modify, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("Lobby", app.parentList.get(2).getName());
        assertEquals("Lobby", ((TextView) setting.findViewById(R.id.tv_title)).getText().toString());
    }
}
