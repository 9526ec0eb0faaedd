/*
 * Robolectric tests of start-up: the loading screen forwarding to login, a typed login against the
 * demo account and what it leaves behind, local input checks, the server's refusals, auto-login
 * from stored credentials, the permission screen, the main screen's sliding menu under slow drags,
 * and the notification receiver's three cases. Robolectric records started activities without
 * launching them, so each test takes the recorded intent and builds the next screen from it by
 * hand. The menu tests draw real frames, so they run in NATIVE graphics mode and move
 * Robolectric's clock on with SystemClock.sleep and idleMainLooper.
 */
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.teldarix.activities.AcLoading;
import com.teldarix.activities.AcLogin;
import com.teldarix.activities.AcMain;
import com.teldarix.activities.AcPermissionActivity;
import com.teldarix.base.APP;
import com.teldarix.fragment.FgFile;
import com.teldarix.receiver.ClickGoogleNotificationReceiver;
import com.utils.AESUtil;
import com.utils.Utils;
import com.widget.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The start path: AcLoading, login against the cloud stand-in's seed account, AcMain; the notification click's relaunch. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void allowPermissions() {
        app = RuntimeEnvironment.getApplication();
        // As missingPermissionOpensThePermissionScreen shows, a missing RECORD_AUDIO sends the
        // login screen to the permission screen, so every test starts with all three permissions
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Builds a fresh login screen for each attempt, so a test can make several attempts and read
     * each one's error on its own screen.
     */
    private AcLogin tryLogin(String user, String password) {
        AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // A single idle runs the login's posted result, which either starts AcMain or sets
        // tv_error.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private String error(AcLogin login) {
        return ((TextView) login.findViewById(R.id.tv_error)).getText().toString();
    }

    @Test
    public void loadingOpensLogin() {
        AcLoading loading = Robolectric.buildActivity(AcLoading.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The loading screen must both start the login screen and finish itself.
        assertEquals(AcLogin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void seedAccountLogsInToMainWithItsDevices() {
        AcLogin login = tryLogin("demo", "demo1234");
        assertEquals(AcMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The credentials are stored encrypted under these keys, so they are decrypted before the
        // comparison.
        assertEquals("demo", AESUtil.decrypt(Utils.ReadString(app, "username_new")));
        assertEquals("demo1234", AESUtil.decrypt(Utils.ReadString(app, "password_new")));
        APP application = (APP) app;
        assertEquals("demo", application.currentUser.getsUserName());
        // The demo account is expected to give two parent devices, two cameras under the key
        // "100", and a device named Garage under its id.
        assertEquals(2, application.parentList.size());
        assertEquals(2, application.cameraMap.get("100").size());
        assertEquals("Garage", application.parentMap.get("001122334455").getName());
        // Only the last broadcast is checked: it must be refresh_data with success true, whatever
        // else was sent earlier during login.
        Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("refresh_data", refresh.getAction());
        assertTrue(refresh.getBooleanExtra("success", false));
    }

    /** The AcMain that a login starts; its first frame comes a while after onCreate, as on a device. */
    private AcMain loginToMain() {
        tryLogin("demo", "demo1234");
        // The lifecycle is run step by step up to resume, leaving the window out of view until the
        // clock has moved on.
        ActivityController<AcMain> main = Robolectric.buildActivity(AcMain.class,
                shadowOf(app).getNextStartedActivity()).create().start().postCreate(null).resume();
        // Under Robolectric, SystemClock.sleep moves the simulated clock forward rather than
        // blocking, so the first frame comes 300 ms after resume.
        SystemClock.sleep(300);
        frame(main.visible().get());
        return main.get();
    }

    /** Lets time pass, then draws a frame, which moves a smooth scroll on. */
    private static void frame(AcMain main) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drawing the decor view needs a real canvas and bitmap, which is why the tests that draw
        // use NATIVE graphics mode; 320 by 470 is the size of the frame drawn.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mainOpensOnTheFileSectionWithTheMenuClosed() {
        AcMain main = loginToMain();
        // The main screen uses framework fragments, so the fragment is looked up through
        // getFragmentManager.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof FgFile);
        SlidingMenu menu = main.findViewById(R.id.sliding_menu);
        assertFalse(menu.isOpen);
        // Closed means the view is scrolled right by the full menu width, so the menu on its left
        // is off screen; open is a scrollX of 0.
        assertEquals(menu.mMenuWidth, menu.getScrollX());
    }

    /** A slow drag from the left edge to x, 5 px each 16 ms, and its release. */
    private static void drag(AcMain main, int x) {
        // Every event of the gesture shares this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 200, 0));
        // For x = 60, moves are sent at 15, 20, and so on up to 60: ten moves, 16 ms apart, about
        // 310 px per second.
        for (int at = 15; at <= x; at += 5) {
            SystemClock.sleep(16);
            main.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at, 200, 0));
        }
        SystemClock.sleep(16);
        // The release is at the last move's x, so only the distance dragged, not a fling, should
        // decide whether the menu opens.
        main.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 200, 0));
        frame(main);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void slowDragOpensTheMenuPastHalfItsWidth() {
        AcMain main = loginToMain();
        SlidingMenu menu = main.findViewById(R.id.sliding_menu);
        // A 50 px drag from x = 10 is expected to fall short of half the menu width, so the menu
        // springs back closed.
        drag(main, 60);
        assertFalse(menu.isOpen);
        assertEquals(menu.mMenuWidth, menu.getScrollX());
        // The multiplication comes before the division, so for a width of 250 the drag ends at 10
        // + 750 / 4 = 197, that is 187 px dragged, three quarters of the menu, so the menu must
        // open.
        drag(main, 10 + menu.mMenuWidth * 3 / 4);
        assertTrue(menu.isOpen);
        assertEquals(0, menu.getScrollX());
    }

    @Test
    public void refusedLoginStaysWithTheServersError() {
        AcLogin login = tryLogin("demo", "wrong1234");
        // Both the null start and the unfinished screen show that a refused login stays on the
        // login screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("Wrong password", error(login));
        // The second attempt uses a fresh screen, so its error text cannot be the first one's.
        assertEquals("No such user", error(tryLogin("nobody", "demo1234")));
    }

    @Test
    public void inputIsCheckedBeforeTheServerIsAsked() {
        AcLogin login = tryLogin("", "demo1234");
        // These errors are the app's own string resources, not texts from the server, showing the
        // input was rejected before any request.
        assertEquals(app.getString(R.string.username_lenth_error), error(login));
        assertEquals(app.getString(R.string.username_space_error), error(tryLogin(" demo", "demo1234")));
        assertEquals(app.getString(R.string.password_input_error), error(tryLogin("demo", "12345678")));
        // None of the three attempts took a start, so this null shows that none of them reached
        // AcMain.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void autoLoginUsesTheStoredCredentialsUnlessLoggedOut() {
        Utils.saveString(app, "username_new", AESUtil.encrypt("demo"));
        Utils.saveString(app, "password_new", AESUtil.encrypt("demo1234"));
        // Stored as a login would store them, encrypted under the same keys, so no typing is
        // needed.
        Utils.saveBoolean(app, "autologin", true);
        Robolectric.buildActivity(AcLogin.class, new Intent(app, AcLogin.class).putExtra("logout", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The logout extra keeps the screen from logging in, though auto-login is on and
        // credentials are stored.
        assertNull(shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(AcLogin.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The same stored state without the extra logs in straight away.
        assertEquals(AcMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingPermissionOpensThePermissionScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(AcLogin.class).setup();
        // No idle is needed: the permission screen is started during setup.
        assertEquals(AcPermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void setProcess(int importance) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The list is replaced by a single entry for this package, whose importance tells the
        // receiver whether the app is in front or in the background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = importance;
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** No screen alive: relaunch through mdssview://; in the background: to the front; in front: nothing. */
    @Test
    public void notificationClickRelaunchesOrBringsTheAppToTheFront() {
        app.sendBroadcast(new Intent(app, ClickGoogleNotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        // The relaunch intent names no class, so the package manager resolves it; it must resolve
        // to the loading screen.
        assertEquals(AcLoading.class.getName(), app.getPackageManager().resolveActivity(relaunch, 0).activityInfo.name);

        Robolectric.buildActivity(AcLogin.class).setup();
        // Clears any start the login screen made itself, so the next start taken is the
        // receiver's.
        shadowOf(app).clearNextStartedActivities();
        setProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        app.sendBroadcast(new Intent(app, ClickGoogleNotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // In the background, the receiver is expected to start the loading screen directly by its
        // class name.
        assertEquals(AcLoading.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        setProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        app.sendBroadcast(new Intent(app, ClickGoogleNotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // In front, the receiver starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
