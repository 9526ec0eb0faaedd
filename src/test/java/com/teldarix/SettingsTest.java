/*
 * Robolectric tests of the settings section. Each test reaches it the way a user would: the
 * loading screen, a typed login as demo, then the menu's settings entry. The tests then click
 * entries and check which activity starts, what the options file and preferences hold, and how the
 * about screen answers a version file served by a MockWebServer. Robolectric records started
 * activities without launching them, so each next screen is built by hand, and started() takes one
 * recorded start per call, in order. The server's address reaches the app through the update.url
 * system property, which @After clears.
 */
package com.teldarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.teldarix.activities.AcAbout;
import com.teldarix.activities.AcFlow;
import com.teldarix.activities.AcLoading;
import com.teldarix.activities.AcLocalSetting;
import com.teldarix.activities.AcLogin;
import com.teldarix.activities.AcMain;
import com.teldarix.entity.OptionInfo;
import com.utils.AESUtil;
import com.utils.Path;
import com.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The settings section: FgMore2 in AcMain, local settings, flow, about and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * JUnit makes a new instance for each test, so each test gets its own server; only the update
     * test starts it.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void allowPermissions() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front because, as StartTest shows, a missing RECORD_AUDIO makes the login
        // screen open the permission screen instead of logging in.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // Without this, a later test in the same JVM would still read the address of a server that
        // has been shut down.
        System.clearProperty("update.url");
    }

    private void idle() {
        // Runs the tasks posted to the main looper that are due, such as a screen's delayed start
        // of the next activity or the login's result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        // getNextStartedActivity removes the start it returns, so two calls check two starts in
        // order; when nothing was started it returns null and this line throws, failing the test.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Login as demo from the app's start, then the settings entry of the menu. */
    private AcMain openSettings() {
        // This controller is dropped; it only has to record its start of the login screen.
        Robolectric.buildActivity(AcLoading.class).setup();
        idle();
        assertEquals(AcLogin.class.getName(), started());
        // A new login screen is built by hand because Robolectric does not act on the intent that
        // was just checked.
        AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
        ((TextView) login.findViewById(R.id.et_user)).setText("demo");
        ((TextView) login.findViewById(R.id.et_password)).setText("demo1234");
        login.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals(AcMain.class.getName(), started());
        AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
        // menu_more switches AcMain to the settings section, whose entries the tests click next.
        main.findViewById(R.id.menu_more).performClick();
        idle();
        return main;
    }

    @Test
    public void settingsSectionOpensItsScreens() {
        AcMain main = openSettings();
        // Each click records one start, and the assertion takes it straight away, so the three
        // checks stay in step.
        main.findViewById(R.id.config_more).performClick();
        assertEquals(AcLocalSetting.class.getName(), started());
        main.findViewById(R.id.flow_more).performClick();
        assertEquals(AcFlow.class.getName(), started());
        main.findViewById(R.id.about_more).performClick();
        assertEquals(AcAbout.class.getName(), started());
    }

    @Test
    public void togglesAreKeptAcrossARestart() {
        AcMain main = openSettings();
        main.findViewById(R.id.tg_autologin).performClick();
        main.findViewById(R.id.tg_disturb).performClick();
        // The options file is read again for each check, so this tests what was written to
        // storage, not state held in memory; the disturb click is expected to turn disturb mode on
        // and leave the alarm sound off.
        assertTrue(Utils.readJsonObject(Path.optionInfo, OptionInfo.class).isDisturbMode());
        assertFalse(Utils.readJsonObject(Path.optionInfo, OptionInfo.class).isOpenAlarmSound());

        // restart: the login screen logs in with the stored account without typing
        Robolectric.buildActivity(AcLoading.class).setup();
        idle();
        assertEquals(AcLogin.class.getName(), started());
        // Nothing is typed this time, so the start of AcMain can only come from the account stored
        // at the first login plus the auto-login switched on by the earlier click.
        Robolectric.buildActivity(AcLogin.class).setup();
        idle();
        assertEquals(AcMain.class.getName(), started());
    }

    @Test
    public void logoutReturnsToLoginWithoutAutoLogin() {
        AcMain main = openSettings();
        // Auto-login is switched on first, so the test shows that the logout path skips it.
        main.findViewById(R.id.tg_autologin).performClick();
        main.findViewById(R.id.logout_more).performClick();
        idle();
        assertTrue(main.isFinishing());
        Intent logout = shadowOf(app).getNextStartedActivity();
        assertEquals(AcLogin.class.getName(), logout.getComponent().getClassName());
        // The login screen is built from the logout intent itself so that its extras reach the
        // screen.
        AcLogin login = Robolectric.buildActivity(AcLogin.class, logout).setup().get();
        idle();
        assertEquals("demo", ((TextView) login.findViewById(R.id.et_user)).getText().toString());
        // A null here means the screen did not log in by itself, although auto-login is on.
        assertNull(shadowOf(app).getNextStartedActivity());
        ((TextView) login.findViewById(R.id.et_password)).setText("demo1234");
        login.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals(AcMain.class.getName(), started());
    }

    @Test
    public void flowSeedsItsCountersOnce() {
        // A total saved beforehand must survive the flow screen's first start, while the day and
        // month counters are set to "0" and a date is stored.
        Utils.saveString(app, "totalFlow", "42");
        Robolectric.buildActivity(AcFlow.class).setup();
        assertEquals("0", Utils.ReadString(app, "todayFlow"));
        assertEquals("0", Utils.ReadString(app, "monthFlow"));
        assertEquals("42", Utils.ReadString(app, "totalFlow"));
        assertFalse(Utils.ReadString(app, "date").isEmpty());
    }

    private AlertDialog checkUpdate(String versionCode) throws Exception {
        // The version file names this VERSIONCODE and a download URL; the dialog's message is
        // expected to carry that URL.
        server.enqueue(new MockResponse().setBody("<VERSION><APPNAME>VSee</APPNAME><VERLEVEL>1</VERLEVEL>"
                + "<VERSIONCODE>" + versionCode + "</VERSIONCODE><UPDATEURL>http://localhost/vsee.apk</UPDATEURL></VERSION>"));
        AcAbout about = Robolectric.buildActivity(AcAbout.class).setup().get();
        about.findViewById(R.id.updateBtn).performClick();
        // takeRequest has no timeout, so it blocks until the click has made the app fetch the
        // version file.
        server.takeRequest();
        // The answer is handled off the main thread, so this polls up to 50 times, 10 ms apart,
        // idling the looper each time until a dialog shows; it returns null when none shows.
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aboutShowsServerVersionAndOffersANewerVersion() throws Exception {
        server.start();
        // The URL is set after start(), because only then does the server have a port.
        System.setProperty("update.url", server.url("/version.xml").toString());
        AcAbout about = Robolectric.buildActivity(AcAbout.class).setup().get();
        assertEquals("Server: [v0.api.example]", ((TextView) about.findViewById(R.id.tv_server)).getText().toString());
        assertEquals("VSee:7.2.2", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // A VERSIONCODE of 1 must bring no dialog, while 2 must bring one; null from the first
        // call also means the second dialog is not an older one left over.
        assertNull(checkUpdate("1"));
        AlertDialog dialog = checkUpdate("2");
        assertTrue(shadowOf(dialog).getMessage().toString().contains("http://localhost/vsee.apk"));
    }
}
