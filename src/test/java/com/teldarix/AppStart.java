/*
 * Drives the app under Robolectric from its loading screen through each activity it starts, and
 * replays optional user steps from the start.steps property. The start loop idles the main looper
 * first. If an activity was started, it builds and resumes it; only when none is pending does it
 * play the next step through act. The loop ends once no activity is pending and no step is left.
 * Each screen reaches show, which prints the class and the visible text gathered by collect, then
 * asks draw to save a numbered PNG. The shot counter is the only state shared between these calls.
 */
package com.teldarix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teldarix.activities.AcLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would, under Robolectric: the launcher activity, then each activity
 * that is started. For each screen it prints the class and the visible text and writes a PNG to
 * target/screens. The property start.steps plays a user's input, steps split by ';':
 * {@code type:<view id>=<text>}, {@code click:<view id>}, {@code back}.
 * Run: mvn -q test -Dtest=AppStart -Dstart.steps="type:et_user=demo;type:et_password=demo1234;click:btn_login"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Relative to the working directory of the test run, so under Maven it lands in the module's
     * target folder.
     */
    private final File screens = new File("target/screens");
    /**
     * Incremented before each PNG is written, so the first file gets 01 and the files sort in the
     * order the screens were seen.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user allows what the permission screen asks for.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Creates the folder and any missing parents; if it already exists nothing changes, and
        // files of an earlier run with the same numbers are overwritten.
        screens.mkdirs();
        String property = System.getProperty("start.steps", "");
        // An empty or unset property yields no steps; otherwise "a;b" gives two steps, each
        // trimmed before use.
        String[] steps = property.isEmpty() ? new String[0] : property.split(";");
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the first show.
        Activity current = Robolectric.buildActivity(AcLoading.class).setup().get();
        show(current, "start");
        int step = 0;
        // Started activities win over steps: after a click that launches a screen, that screen is
        // built and shown before the next step is played.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                current = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                show(current, "started");
            } else if (step < steps.length) {
                // act returns the activity it was given, so a step never switches current; only a
                // started activity does.
                current = act(current, steps[step++].trim());
            } else {
                break;
            }
        }
    }

    /**
     * Plays one step on the given activity, then idles and shows the result. "type:et_user=demo"
     * splits into id "et_user" and text "demo"; "click:btn_login" gives just "btn_login". A step
     * other than "back" without ':' throws ArrayIndexOutOfBoundsException, as does a type step
     * without '='.
     */
    private Activity act(Activity activity, String step) throws Exception {
        if (step.equals("back")) {
            activity.onBackPressed();
        } else {
            // The limit of 2 keeps later separators in the text: "type:et_x=a=b" types "a=b".
            String[] parts = step.split(":", 2)[1].split("=", 2);
            // getIdentifier returns 0 for a name that is not an id resource of the app's package.
            int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
            // A dialog that is still showing is searched first, so ids inside it are found;
            // otherwise the activity's window is used.
            View root = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
            View view = root.findViewById(id);
            if (view == null) {
                view = activity.findViewById(id);
            }
            if (view == null) {
                throw new IllegalStateException("no view " + parts[0] + " on " + activity.getClass().getName());
            }
            // A type step on a view that is not an EditText fails with ClassCastException.
            if (step.startsWith("type:")) {
                ((EditText) view).setText(parts[1]);
            } else {
                // Any prefix other than "type:" is played as a click.
                view.performClick();
            }
        }
        // Runs whatever the step posted to the main thread before the screen is captured.
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, step);
        return activity;
    }

    /**
     * Prints one block per screen: the reason, the activity class (marked when finishing), its
     * visible text, and the text of a showing dialog. The dialog's PNG is written before the
     * activity's PNG, so it takes the lower number.
     */
    private void show(Activity activity, String why) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("== " + why + " -> " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("   text: " + text.toString().trim());
        // The latest dialog stays reported on every later show for as long as it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogText = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogText);
            System.out.println("   dialog: " + dialogText.toString().trim());
            draw(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
        }
        draw(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private void draw(View view, String name) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // produces no file.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For example, the third shot of AcMain is written as 03-AcMain.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   png: " + file.getPath());
    }

    /**
     * Appends the text of each shown TextView in depth-first order, each piece prefixed with " |
     * ". isShown also checks the ancestors, so a hidden parent cuts off its whole subtree. An
     * empty EditText contributes its hint in brackets, which reads "[null]" when it has no hint.
     * Any other empty TextView contributes nothing.
     */
    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            if (value.length() == 0 && view instanceof EditText) {
                value = "[" + ((EditText) view).getHint() + "]";
            }
            if (value != null && value.length() > 0) {
                text.append(" | ").append(value);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
