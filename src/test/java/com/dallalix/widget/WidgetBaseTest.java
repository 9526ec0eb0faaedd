/*
 * Robolectric tests that put the library's dialogs, toasts and a validating form field on a plain
 * AppCompatActivity and check what a user would see or set off. Listener calls are appended to the
 * shared clicks list and compared through its toString form, so the order in which listeners fire
 * is part of each check. After every show or click the helpers drain the main looper with idle, so
 * that posted work such as fragment transactions and dismissals has run before anything is
 * asserted. Dialog fragments go through show, which returns the window's content root that the
 * text helper reads views from.
 */
package com.dallalix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.lego.fast.validation.IValidation;
import com.dallalix.widget.dialog.AlertDialog;
import com.dallalix.widget.dialog.BaseDialogFragment;
import com.dallalix.widget.dialog.ConfirmCustomDialog;
import com.dallalix.widget.dialog.ConfirmDialog;
import com.dallalix.widget.dialog.CustomContentDialog;
import com.dallalix.widget.dialog.LoadingDialog;
import com.dallalix.widget.dialog.TipsDialog;
import com.dallalix.widget.dialog.WaitingCircleDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The library's base: dialogs, toasts and preferences, each used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class WidgetBaseTest {
    /**
     * Rebuilt by setUp before each test; the recreation test replaces it with the activity of its
     * own controller.
     */
    private AppCompatActivity activity;
    /**
     * JUnit creates a new test instance for each test method, so the list always starts empty.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // setup drives the activity through create, start and resume to visible, so dialogs can be
        // shown on it at once.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Shows the dialog fragment, then idles so the pending show has run and getDialog returns a
     * dialog whose window can be searched.
     */
    private View show(BaseDialogFragment dialog) {
        dialog.show(activity);
        idle();
        return dialog.getDialog().findViewById(android.R.id.content);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the root has no such view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void alertShowsTitleAndMessageAndOkRunsListener() {
        AlertDialog dialog = new AlertDialog.Builder().title("Title").msg("Message")
                .onOkBtnClickListener(v -> clicks.add("ok")).build();
        View root = show(dialog);
        assertEquals("Title", text(root, R.id.tv_title));
        assertEquals("Message", text(root, R.id.tv_msg));
        // The listener list and isShowing are read only after idling, so a dismissal posted by the
        // OK click has already taken effect.
        root.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("[ok]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmButtonsRunTheirListeners() {
        TextView content = new TextView(activity);
        ConfirmCustomDialog dialog = new ConfirmCustomDialog.Builder().contentView(content)
                .onNegativeClick((d, v) -> clicks.add("negative"))
                .onPositiveClick((d, v) -> clicks.add("positive")).build();
        View root = show(dialog);
        root.findViewById(R.id.btn_positive).performClick();
        // Checked straight after the positive click, which leaves the dialog on screen.
        assertTrue(dialog.isShowing());
        root.findViewById(R.id.btn_negative).performClick();
        // The recorded order shows each button ran only its own listener, positive first.
        assertEquals("[positive, negative]", clicks.toString());
    }

    @Test
    public void confirmDialogsShownWhenTheActivityIsRecreatedCloseInsteadOfCrashing() {
        // Its own controller is kept because recreate needs it; the activity from setUp is not
        // used here.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        show(new ConfirmCustomDialog.Builder().contentView(new TextView(activity)).build());
        show(new ConfirmDialog.Builder().title("Title").msg("Message").build());
        // After recreation the new activity's fragment manager is checked: an empty list means
        // neither confirm dialog was restored.
        controller.recreate();
        idle();
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void waitingCircleShowsItsMessage() {
        // This dialog is built with a context and shown directly rather than as a fragment, so its
        // views are read from the dialog itself without idling.
        WaitingCircleDialog dialog = new WaitingCircleDialog.Builder().setContext(activity).setMessage("Saving").build();
        dialog.show();
        assertEquals("Saving", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // Calling setMessage while shown updates the visible text at once.
        dialog.setMessage("Almost done");
        assertEquals("Almost done", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
    }

    /** A form field that must not be empty. */
    static class RequiredField extends AppCompatEditText implements IValidation {
        /**
         * Only the context constructor is given, so the field can be built in code but not
         * inflated from XML.
         */
        RequiredField(Context context) {
            super(context);
        }

        @Override
        public String validate() {
            // Returns the error text for an empty field and null otherwise; the form below stays
            // open on the first and closes on the second.
            return getText().length() == 0 ? "required" : null;
        }
    }

    @Test
    public void formWithEmptyRequiredFieldStaysOpen() {
        RequiredField field = new RequiredField(activity);
        CustomContentDialog dialog = new CustomContentDialog.Builder().title("Form").contentView(field)
                .onDismissListener(form -> clicks.add("closed")).build();
        View root = show(dialog);
        // With the field empty, OK leaves the form showing and puts validate's message on the
        // field as its error.
        root.findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals("required", field.getError().toString());
        field.setText("filled");
        // Once the field has text, OK closes the form and the dismiss listener is its only
        // recorded call.
        root.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("[closed]", clicks.toString());
    }

    @Test
    public void loadingAndTipsDialogsShowTheirText() {
        // The message is set before the fragment is shown.
        LoadingDialog loading = new LoadingDialog();
        loading.setMsg("Loading...");
        assertEquals("Loading...", text(show(loading), R.id.tv_msg));

        View tips = show(new TipsDialog.WarningBuilder(activity).build());
        // Expected texts come from the library's string resources, so the check follows whatever
        // those resources hold.
        assertEquals(activity.getString(R.string.lib_widget_dialog_tips_fail), text(tips, R.id.tv_tip));
        assertEquals(activity.getString(R.string.lib_widget_dialog_tips_okbtn_fail), text(tips, R.id.tv_ok));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadingSpinnerIsDrawnInTheLoadingColour() {
        // Native graphics mode is needed for draw to produce real pixels in the bitmap.
        View spinner = show(new LoadingDialog()).findViewById(R.id.loadingView);
        Bitmap shot = Bitmap.createBitmap(spinner.getWidth(), spinner.getHeight(), Bitmap.Config.ARGB_8888);
        spinner.draw(new Canvas(shot));
        // the arc runs through the middle of its stroke at the bottom centre
        int stroke = Math.min(spinner.getWidth(), spinner.getHeight()) / 10;
        assertEquals(activity.getResources().getColor(R.color.lib_dialog_loadingView_primaryColor),
                shot.getPixel(spinner.getWidth() / 2, spinner.getHeight() - stroke));
    }

    @Test
    public void toastOfEachKindShowsItsText() {
        String[] kinds = {"success", "error", "warning", "info"};
        // Indexing kinds by type assumes the constants run consecutively from 0 to 3 in the
        // array's order.
        for (int type = ToastUtil.TOAST_SUCCESS; type <= ToastUtil.TOAST_INFO; type++) {
            ToastUtil.showToast(activity, kinds[type], type);
            idle();
            Toast toast = ShadowToast.getLatestToast();
            // Each kind's toast view is a TextView carrying the given text.
            assertEquals(kinds[type], ((TextView) toast.getView()).getText().toString());
        }
        // No context is passed, so this call relies on one the library holds itself.
        ToastUtil.showCommonToast("common");
        idle();
        assertEquals("common", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
