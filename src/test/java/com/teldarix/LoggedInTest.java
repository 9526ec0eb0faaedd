package com.teldarix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;

import com.Player.web.websocket.ClientCore;
import com.teldarix.activities.AcLogin;
import com.teldarix.base.APP;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Tests that start logged in to the seed account; the stand-in starts again from the seed for each. */
public abstract class LoggedInTest {
    protected APP app;

    @Before
    public void login() {
        app = (APP) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("demo");
        ((EditText) login.findViewById(R.id.et_password)).setText("demo1234");
        login.findViewById(R.id.btn_login).performClick();
        idle();
        shadowOf(app).clearNextStartedActivities();
    }

    /** The stand-in keeps its state in a static: the next test starts again from the seed. */
    @After
    public void reseed() throws Exception {
        Field instance = ClientCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (device calls run on worker threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }
}
