/*
 * Robolectric tests of a device's settings screens, using the app, idle and await helpers
 * inherited from LoggedInTest. One test renames a channel, reloads the list from the server and
 * reopens the screen to check the name. Another taps an alarm output and waits until both
 * ClientCore's output state and the row icon change. The version test checks the shown version and
 * that the update link starts FileSelectActivity. The upgrade test runs an embedded Apache FTP
 * server configured from system properties, picks a package on the file selector and checks the
 * uploaded file and the resulting toasts.
 */
package com.teldarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.hz.android.fileselector.FileSelectorView;
import com.teldarix.activities.AcAlarmControllers;
import com.teldarix.activities.AcModifyCameraName;
import com.teldarix.activities.FileSelectActivity;
import com.teldarix.activities.VersionInfoActivity;
import com.teldarix.entity.PlayNode;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;

/** The device's settings: channel names, alarm outputs, firmware version and upgrade over FTP. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest extends LoggedInTest {
    /**
     * Gives each test a fresh directory, deleted afterwards; startFtp uses it as the FTP user's
     * home, so uploads can be checked there.
     */
    @Rule
    public TemporaryFolder ftpHome = new TemporaryFolder();

    /**
     * The first parent node of the app's list is the device used by the output, version and
     * upgrade tests.
     */
    private PlayNode frontDoor() {
        return app.parentList.get(0);
    }

    @Test
    public void aRenamedChannelKeepsItsNameAfterReopening() throws Exception {
        // First channel listed under key "100" in cameraMap.
        PlayNode channel = app.cameraMap.get("100").get(0);
        AcModifyCameraName screen = Robolectric.buildActivity(AcModifyCameraName.class,
                new Intent(app, AcModifyCameraName.class).putExtra("node", channel)).setup().get();
        RecyclerView channels = screen.findViewById(R.id.rvChannels);
        // Row 0 must already be laid out by setup(), or findViewHolderForAdapterPosition returns
        // null.
        channels.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ibtn_edit).performClick();
        // The edit button's dialog is taken as the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_channelname)).setText("Porch");
        dialog.findViewById(R.id.btn_sure).performClick();
        // The list is reloaded only after the dialog has closed.
        await(() -> !dialog.isShowing());
        // Fetches the device list again and idles so the reply is applied before the screen is
        // rebuilt.
        app.getListFromServer();
        idle();
        screen = Robolectric.buildActivity(AcModifyCameraName.class,
                new Intent(app, AcModifyCameraName.class).putExtra("node", app.cameraMap.get("100").get(0))).setup().get();
        channels = screen.findViewById(R.id.rvChannels);
        assertEquals("Porch", ((TextView) channels.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_channelname)).getText().toString());
    }

    @Test
    public void aClosedOutputOpensOnATap() throws Exception {
        AcAlarmControllers screen = Robolectric.buildActivity(AcAlarmControllers.class,
                new Intent(app, AcAlarmControllers.class).putExtra("node", frontDoor())).setup().get();
        final ListView outputs = screen.findViewById(R.id.lv_alarm_controllers);
        // getView builds a new row for position 1 from the adapter; the click and the icon check
        // act on that row.
        await(() -> outputs.getAdapter().getCount() == 3);
        View siren = outputs.getAdapter().getView(1, null, outputs);
        ImageView icon = siren.findViewById(R.id.iv_alarm_controller);
        // The Robolectric drawable shadow records the resource id it was created from, which lets
        // the test compare icons.
        assertEquals(R.drawable.closed, shadowOf(icon.getDrawable()).getCreatedFromResId());
        siren.performClick();
        final ClientCore.Output output = ClientCore.getInstance().getDevice("ABCDEF012345").outputs.get(1);
        // The output at index 1 of ClientCore's device matches row 1; both its status and the icon
        // of the same ImageView must change.
        await(() -> output.status == 1 && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.open);
    }

    @Test
    public void theVersionScreenShowsTheDevicesVersionAndOpensTheUpgrade() throws Exception {
        final VersionInfoActivity screen = Robolectric.buildActivity(VersionInfoActivity.class,
                new Intent(app, VersionInfoActivity.class).putExtra("node", frontDoor())).setup().get();
        final TextView version = screen.findViewById(R.id.tv_version_num);
        // Waits for the exact version text, which arrives after the screen has been set up.
        await(() -> "V5.2.1 build 20201105".equals(version.getText().toString()));
        screen.findViewById(R.id.tv_version_update).performClick();
        // Only the target class of the started intent is checked; the started screen itself is not
        // built.
        assertEquals(FileSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Writes a package with the header given, opens the upgrade screen and picks the package. */
    private byte[] upgrade(String header) throws Exception {
        // Appending System.nanoTime makes the content, and therefore the MD5, differ between
        // calls, so two upgrades in one test never share a file name.
        byte[] data = (header + " firmware image " + System.nanoTime()).getBytes();
        // Always the same file name, so each call overwrites the previous package.
        File file = new File(Environment.getExternalStorageDirectory(), "fw.pkg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        FileSelectActivity screen = Robolectric.buildActivity(FileSelectActivity.class,
                new Intent(app, FileSelectActivity.class).putExtra("node", frontDoor())).setup().get();
        FileSelectorView files = screen.findViewById(R.id.file_selector);
        ListAdapter adapter = files.getAdapter();
        // Clicks every entry equal to the written file; if the selector does not list it, nothing
        // is clicked and only the caller's later waits can tell.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(file)) {
                files.performItemClick(null, i, i);
            }
        }
        return data;
    }

    /**
     * Starts an FTP server whose host, port, user and password come from the camera.ftp.* system
     * properties. An unset port leaves Integer.getInteger returning null, which throws
     * NullPointerException when unboxed for setPort.
     */
    private FtpServer startFtp() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(System.getProperty("camera.ftp.host"));
        listener.setPort(Integer.getInteger("camera.ftp.port"));
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(System.getProperty("camera.ftp.user"));
        user.setPassword(System.getProperty("camera.ftp.password"));
        user.setHomeDirectory(ftpHome.getRoot().getAbsolutePath());
        // WritePermission, as the user's only authority, is what lets the upload store a file.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    @Test
    public void anUpgradeUploadsThePackageUnderItsMd5AndRunsToTheEnd() throws Exception {
        FtpServer server = startFtp();
        try {
            byte[] data = upgrade("NVR-V5");
            await(() -> app.getString(R.string.restarting).equals(ShadowToast.getTextOfLatestToast()));
            // BigInteger.toString(16) drops leading zero digits, so a digest starting with byte
            // 0x0a gives a 31-digit name; the expected file name is built the same way.
            String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
            assertTrue(new File(ftpHome.getRoot(), md5 + ".pkg").isFile());
            // Read after the restarting toast, so the upload has already been reported complete.
            assertEquals(100, ClientCore.getInstance().getDevice("ABCDEF012345").upgradeProgress);

            // The same flow with a different header must end in the version-check failure toast
            // instead of a restart.
            upgrade("IPC-V7");
            await(() -> app.getString(R.string.version_check_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Runs even when an assertion fails, so the listener's port is released for later
            // tests.
            server.stop();
        }
    }
}
