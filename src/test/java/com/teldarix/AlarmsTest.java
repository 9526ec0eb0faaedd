/*
 * Tests the alarm message screens over the seed data of LoggedInTest. openCategory opens
 * AcMsgManage for one menu item. rows lays the list out at a fixed size and reads each row as
 * "event|device|time". tapAlarm clicks a laid-out row and builds whichever activity the click
 * started. openAlarm builds a detail screen directly from an AlarmMessage made of given fields,
 * for cases the seed data lacks. The inherited await is used wherever a screen fills in its views
 * later.
 */
package com.teldarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldarix.activities.ACTemperatureDetail;
import com.teldarix.activities.AcAlarmManage;
import com.teldarix.activities.AcMain;
import com.teldarix.activities.AcMsgFaceRecognizeDetail;
import com.teldarix.activities.AcMsgManage;
import com.teldarix.activities.RadarDetailActivity;
import com.Player.web.response.AlarmInfo;
import com.teldarix.adapter.AlarmAdapter;
import com.teldarix.entity.AlarmMessage;
import com.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Alarm messages of the seed account: the lists by category, delete, and the detail screens. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest extends LoggedInTest {

    private AcMsgManage openCategory(int item) {
        // The "id" extra is the menu item id of the category, the same value the alarm section of
        // AcMain sends.
        AcMsgManage manage = Robolectric.buildActivity(AcMsgManage.class,
                new Intent(app, AcMsgManage.class).putExtra("id", item)).setup().get();
        // Lets the list finish loading before callers read it.
        idle();
        return manage;
    }

    /** Each listed alarm as "event|device|time", laid out in the list. */
    private static List<String> rows(Activity manage) {
        RecyclerView list = manage.findViewById(R.id.rv_alarmList);
        // RecyclerView creates row views only during layout and no window lays it out here, so it
        // is measured and laid out by hand; the 2000 px height leaves room for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_event) + "|" + text(row, R.id.tv_devname) + "|" + text(row, R.id.tv_time));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the detail screen that tapping the alarm's row starts. */
    private Activity tapAlarm(int category, int row) {
        AcMsgManage manage = openCategory(category);
        // Called only for its layout, so that getChildAt(row) has a view to click.
        rows(manage);
        ((RecyclerView) manage.findViewById(R.id.rv_alarmList)).getChildAt(row).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        // The class named in the intent is built with that intent, so the detail screen receives
        // the extras the row click put in.
        return Robolectric.buildActivity(getActivityClass(detail), detail).setup().get();
    }

    @SuppressWarnings("unchecked")
    /** Opens an alarm's detail screen on an AlarmMessage built from these fields. */
    private <T extends Activity> T openAlarm(Class<T> screen, String id, String devId, String time, int event, String text) {
        AlarmInfo info = new AlarmInfo();
        info.alarm_id = id;
        info.dev_id = devId;
        info.alarm_time = time;
        info.alarm_event = event;
        info.alarm_info = text;
        // The message travels as the "msg" extra, built with the app context from the AlarmInfo
        // fields above.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("msg", new AlarmMessage(app, info))).setup().get();
    }

    private static Class<? extends Activity> getActivityClass(Intent intent) {
        try {
            // An unknown class name becomes an AssertionError, failing the test instead of
            // throwing a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void mainsAlarmSectionOpensEachCategoryAndTheSettings() {
        AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
        main.findViewById(R.id.menu_alarm).performClick();
        idle();
        main.findViewById(R.id.item4_msg).performClick();
        Intent category = shadowOf(app).getNextStartedActivity();
        assertEquals(AcMsgManage.class.getName(), category.getComponent().getClassName());
        // The category screen receives the id of the clicked menu item.
        assertEquals(R.id.item4_msg, category.getIntExtra("id", 0));
        main.findViewById(R.id.btn_setting).performClick();
        assertEquals(AcAlarmManage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryListsJustItsAlarmsOfTheAccountsDevicesNewestFirst() {
        AcMsgManage manage = openCategory(R.id.item1_msg);
        assertEquals("Basic intelligence", ((TextView) manage.findViewById(R.id.tv_title)).getText().toString());
        // the video-cover alarm of a device no longer in the account is left out
        assertEquals(List.of("Vehicle detected|Garage|2026-12-17 09:30:00",
                "Device alarm|Front door|2026-12-17 08:00:05"), rows(manage));
        // The temperature category holds only the body temperature alarm of Front door.
        assertEquals(List.of("Body temperature|Front door|2026-12-17 08:45:30"), rows(openCategory(R.id.item4_msg)));
        manage.findViewById(R.id.fab).performClick();
        // The list still holds its two rows after the fab click.
        assertEquals(2, rows(manage).size());
    }

    @Test
    public void anExpiredLoginLogsInAgainWithTheStoredCredentials() {
        // Logging out of the server and clearing the app data leaves no session, so opening a
        // category must log in again; IsLogin is checked afterwards.
        app.client.logoutServer(null);
        app.clearData();
        assertEquals(List.of("Radar alarm|Garage|2026-12-17 09:05:00"), rows(openCategory(R.id.item5_msg)));
        assertTrue(app.client.IsLogin());
    }

    @Test
    public void deleteAllEmptiesTheListAndTheCloud() {
        AcMsgManage manage = openCategory(R.id.item2_msg);
        assertEquals(1, rows(manage).size());
        manage.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows(manage).size());
        // Reopening the category also shows zero rows, so the deletion reached the cloud and not
        // only the list on screen.
        assertEquals(0, rows(openCategory(R.id.item2_msg)).size());
    }

    @Test
    public void faceAlarmShowsThePersonSimilarityAndBothPictures() throws Exception {
        final Activity face = tapAlarm(R.id.item3_msg, 0);
        assertTrue(face instanceof AcMsgFaceRecognizeDetail);
        // The person name is filled in last, so the test waits for it before reading the other
        // fields.
        await(() -> text(face.getWindow().getDecorView(), R.id.tx_person_name).length() > 0);
        View screen = face.getWindow().getDecorView();
        assertEquals("[Face recognised]Front door", text(screen, R.id.tv_title));
        assertEquals("Alice Chen", text(screen, R.id.tx_person_name));
        assertEquals("Staff", text(screen, R.id.tx_library_name));
        assertEquals("87%", text(screen, R.id.tx_similarity));
        assertEquals("Front door CH1", text(screen, R.id.tx_snap_location));
        // Both the snapshot and the sample must hold a decoded bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) face.findViewById(R.id.img_snap)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) face.findViewById(R.id.img_sample)).getDrawable()).getBitmap());
    }

    @Test
    public void aDeviceWithoutFaceDatabaseIsReportedAndTheScreenCloses() throws Exception {
        // A face alarm on a device without a face database, built with empty alarm text.
        final Activity face = openAlarm(AcMsgFaceRecognizeDetail.class, "x1", "001122334455", "2026-12-17 10:00:00", 17, "");
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The device has no face database",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the message closes the detail screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(face.isFinishing());
    }

    @Test
    public void aRadarAlarmWhoseTimeLineIsEmptyOpens() {
        // The "Time:" line has nothing after it; the screen still opens and shows an empty date.
        Activity radar = openAlarm(RadarDetailActivity.class, "x2", "001122334455", "2026-12-17 10:00:00", 44,
                "Radar: a target at 3.5 m\nTime:");
        assertEquals("", text(radar.getWindow().getDecorView(), R.id.tx_snap_date));
    }

    @Test
    public void aReviewOfATemperatureAlarmWithoutItsTaskLineSendsNothing() throws Exception {
        // The alarm text carries a channel line but no task line, so after the review is committed
        // the status row must stay hidden.
        final ACTemperatureDetail detail = openAlarm(ACTemperatureDetail.class, "a4", "ABCDEF012345", "2026-12-17 08:45:30", 26,
                "Body temperature over the threshold\nChannel:1");
        await(() -> text(detail.getWindow().getDecorView(), R.id.txt_alarm_tempture).length() > 0);
        ((EditText) detail.findViewById(R.id.edt_temp)).setText("37.1");
        detail.findViewById(R.id.txt_commit).performClick();
        idle();
        assertEquals(View.GONE, detail.findViewById(R.id.lin_status).getVisibility());
    }

    @Test
    public void temperatureAlarmShowsItsColourAndAReviewIsSaved() throws Exception {
        final ACTemperatureDetail detail = (ACTemperatureDetail) tapAlarm(R.id.item4_msg, 0);
        await(() -> text(detail.getWindow().getDecorView(), R.id.txt_alarm_tempture).length() > 0);
        TextView temperature = detail.findViewById(R.id.txt_alarm_tempture);
        assertEquals("38.2℃", temperature.getText().toString());
        assertEquals("（threshold 37.3℃）", text(detail.getWindow().getDecorView(), R.id.txt_stand_tempture));
        // 38.2 is 2 % or more over 37.3: red
        assertEquals(app.getColor(R.color.red), temperature.getCurrentTextColor());
        assertEquals("Unknown person", text(detail.getWindow().getDecorView(), R.id.txt_name));

        EditText review = detail.findViewById(R.id.edt_temp);
        // 120 is refused and the field is left empty, while 37.1 below is accepted.
        review.setText("120");
        assertEquals("", review.getText().toString());
        review.setText("37.1");
        ((EditText) detail.findViewById(R.id.edt_remarks)).setText("rechecked");
        detail.findViewById(R.id.txt_commit).performClick();
        await(() -> detail.findViewById(R.id.lin_status).getVisibility() == View.VISIBLE);
        assertEquals("Checked", text(detail.getWindow().getDecorView(), R.id.txt_status));
        assertEquals("37.1℃", text(detail.getWindow().getDecorView(), R.id.txt_review_temp));
        // The review is kept by alarm id "a4", both in memory in AlarmAdapter.checkedMap and in
        // stored data under "demoalarmTemCheckedSet".
        assertEquals(37.1, AlarmAdapter.checkedMap.get("a4"), 0.001);
        assertEquals(37.1, Utils.getHashMapData(app, "demoalarmTemCheckedSet").get("a4"), 0.001);

        // the device keeps the review
        final ACTemperatureDetail again = (ACTemperatureDetail) tapAlarm(R.id.item4_msg, 0);
        // The status row appears only once the stored review has been read back.
        await(() -> again.findViewById(R.id.lin_status).getVisibility() == View.VISIBLE);
        assertEquals("rechecked", text(again.getWindow().getDecorView(), R.id.txt_remarks));
    }

    @Test
    public void radarAlarmShowsItsPictureAndText() throws Exception {
        final Activity radar = tapAlarm(R.id.item6_msg, 0);
        assertTrue(radar instanceof RadarDetailActivity);
        final ImageView picture = radar.findViewById(R.id.img_snap);
        await(() -> picture.getDrawable() != null);
        assertEquals("2026-12-17 09:14:57", text(radar.getWindow().getDecorView(), R.id.tx_snap_date));
        assertEquals("Radar picture alarm", text(radar.getWindow().getDecorView(), R.id.tx_snap_location));
        // The info view shows the alarm text with a trailing newline added.
        assertEquals("Radar: a target at 2.1 m\nTime:2026-12-17 09:14:57\n",
                text(radar.getWindow().getDecorView(), R.id.radar_info));

        Activity noPicture = tapAlarm(R.id.item5_msg, 0);
        // A radar alarm without a picture hides the picture view instead of leaving it empty.
        assertEquals(View.GONE, noPicture.findViewById(R.id.img_snap).getVisibility());
    }
}
