/*
 * Drives FilePickerActivity under Robolectric through its storage tab, its document tab and a
 * recreation, then checks the rows, toasts, dialogs and result intent the picker produces. The
 * test creates files on the emulated external storage. The picker reaches them either through a
 * StorageManager volume the test registers or through DocsProvider, which is registered under the
 * MediaStore authority. The tap helper waits until a row is bound and then clicks it. find serves
 * as a text search over a view and its descendants.
 */
package com.dallalix.widget.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.widget.R;
import com.dallalix.widget.WidgetLibSetting;
import com.dallalix.widget.filepicker.bean.FilePickerItem;
import com.dallalix.widget.filepicker.bean.FilePickerOptions;
import com.dallalix.widget.filepicker.bean.TabTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** FilePickerActivity's storage tab over a folder made here. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    /** The device's MediaStore over files the test made: rows whose MIME type the query asks for. */
    public static class DocsProvider extends ContentProvider {
        /**
         * Maps each file to the MIME type it reports. The map is static so the provider instance
         * Robolectric builds sees what the test put there, and the test clears it before filling
         * it.
         */
        static final Map<File, String> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Builds an in-memory cursor with exactly the requested columns, so any projection the
            // picker asks for can be filled.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The counter advances before the MIME filter, so a file's _ID is its position in the
            // map's iteration order whether or not earlier files matched.
            int id = 0;
            for (Map.Entry<File, String> file : files.entrySet()) {
                id++;
                // Only the selection arguments decide which files are included, and the selection
                // string is ignored. args must be non-null, since Arrays.asList rejects a null
                // array. For example, args of {"text/plain"} yields only the notes.txt row out of
                // the three files.
                if (!Arrays.asList(args).contains(file.getValue())) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case MediaStore.Files.FileColumns._ID: row[c] = id; break;
                        case MediaStore.Files.FileColumns.DATA: row[c] = file.getKey().getPath(); break;
                        case MediaStore.Files.FileColumns.DISPLAY_NAME: row[c] = file.getKey().getName(); break;
                        case MediaStore.Files.FileColumns.SIZE: row[c] = file.getKey().length(); break;
                        case MediaStore.Files.FileColumns.MIME_TYPE: row[c] = file.getValue(); break;
                        // Any other column gets 0 so the row width always matches the projection.
                        default: row[c] = 0; break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Searches depth first for a TextView whose text equals the string exactly. On a hit anywhere
     * below, it returns the view it was called with, not the TextView, so callers only test the
     * result against null. Called on a list, it checks every row currently bound.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text) != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Taps the row of the list that shows the text, once it is there. */
    private static void tap(RecyclerView list, String text) throws InterruptedException {
        // Polls for up to ten seconds of wall time, because rows arrive from the picker's loading
        // work after setup.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs queued main-thread work, such as adapter updates posted by background loads,
            // before looking for rows.
            shadowOf(Looper.getMainLooper()).idle();
            // A RecyclerView that is not attached to a window has no size. Measuring it and laying
            // it out at a fixed 1080 by 1920 makes it create and bind the rows that fit.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), text) != null) {
                    // Clicks the whole row, not the matching TextView. It then idles so the
                    // click's effects, such as entering a folder or showing a toast, are applied
                    // before the next tap.
                    list.getChildAt(i).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            // The short sleep gives background threads time to work before the next poll.
            Thread.sleep(10);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void picksTwoFilesOfAFolderAndRefusesAThird() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's clock starts over in each test while ToastUtil keeps the last text it showed:
        // show another text so an earlier test's toast doesn't filter this one's
        com.dallalix.widget.ToastUtil.showFilteredDefaultToast(getClass().getName());
        // The docs folder gets three .txt files and one .png. mkdirs and createNewFile are
        // asserted so the test stops here if any of them cannot be created.
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "docs");
        assertTrue(docs.mkdirs());
        for (String name : new String[]{"a.txt", "b.txt", "c.txt", "photo.png"}) {
            assertTrue(new File(docs, name).createNewFile());
        }
        // Registers the external storage root as a mounted primary volume for the current user, so
        // the storage tab can list the root, whose docs folder the first tap opens.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", root, "internal", UserHandle.getUserHandleForUid(Process.myUid()), "mounted").build());

        // the host's provider, as a plug-in host names it (the JVM's class loader is no PathClassLoader)
        WidgetLibSetting.setFileProviderAuthority(app.getPackageName() + ".library.widgets.fileprovider");
        // Allows two picks at most, shows only the storage tab and accepts only .txt files. So
        // photo.png must not appear, and the third .txt pick must be refused.
        FilePickerOptions options = new FilePickerOptions().setMaxPickerCount(2)
                .setVisibleTabs(TabTypeEnum.STORAGE).setStorageFilesTypes(new ArrayList<>(Arrays.asList(".txt")));
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class,
                new Intent(app, FilePickerActivity.class).putExtra(FilePickerActivity.EXTRA_NAME_FILEPICKER, options))
                .setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_filelist);
        // The order matters. b.txt is picked after the limit of two is reached, so it is the pick
        // that must produce the amount-limit toast.
        tap(list, "docs");
        tap(list, "a.txt");
        tap(list, "c.txt");
        tap(list, "b.txt");
        assertEquals(app.getString(R.string.lib_mediapicker_msg_amount_limit), ShadowToast.getTextOfLatestToast());
        // The .txt filter excludes the .png, so no bound row may show its name.
        assertEquals(null, find(list, "photo.png"));

        // Sending returns the picks. Each pick is reduced to name@parent folder, so the assertion
        // checks that a.txt and c.txt came back in pick order and that both sit in the docs
        // folder.
        picker.findViewById(R.id.tv_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> picked = new ArrayList<>();
        for (FilePickerItem item : shadowOf(picker).getResultIntent().<FilePickerItem>getParcelableArrayListExtra(
                FilePickerActivity.EXTRA_NAME_FILEPICKER_RESULT)) {
            picked.add(item.getName() + "@" + new File(item.getPath()).getParent());
        }
        assertEquals(Arrays.asList("a.txt@" + docs, "c.txt@" + docs), picked);
    }

    @Test
    public void storageTabOpensWithNoStorageVolumeListed() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the storage tab is shown, and this test adds no storage volume. The test only
        // asserts that the activity sets up and that its list exists after the main looper drains.
        FilePickerOptions options = new FilePickerOptions().setVisibleTabs(TabTypeEnum.STORAGE);
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class,
                new Intent(app, FilePickerActivity.class).putExtra(FilePickerActivity.EXTRA_NAME_FILEPICKER, options))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.findViewById(R.id.rv_filelist) != null);
    }

    @Test
    public void aRecreatedPickerHoldsOnlyItsOwnPages() {
        Application app = RuntimeEnvironment.getApplication();
        // Two tabs give the picker two pages. The fragment count taken before recreate is the
        // baseline.
        FilePickerOptions options = new FilePickerOptions().setVisibleTabs(TabTypeEnum.STORAGE, TabTypeEnum.AUDIO);
        ActivityController<FilePickerActivity> controller = Robolectric.buildActivity(FilePickerActivity.class,
                new Intent(app, FilePickerActivity.class).putExtra(FilePickerActivity.EXTRA_NAME_FILEPICKER, options)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        int pages = controller.get().getSupportFragmentManager().getFragments().size();
        // Recreate restores the saved fragments. Equal counts before and after show that the
        // restored pages are not joined by newly created duplicates.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void documentsTabListsTheMediaStoreByTypeAndOffersToOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getExternalFilesDir(null);
        // Cleared because the map is static and would otherwise carry rows from another test into
        // this provider.
        DocsProvider.files.clear();
        for (String name : new String[]{"report.pdf", "notes.txt", "song.mp3"}) {
            File file = new File(dir, name);
            assertTrue(file.createNewFile());
            // Assigns the MIME type by extension: .pdf as application/pdf, .txt as text/plain, and
            // anything else (here song.mp3) as audio/mpeg.
            DocsProvider.files.put(file, name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".txt") ? "text/plain" : "audio/mpeg");
        }
        // Registering the provider under the "media" authority routes the picker's MediaStore
        // queries to DocsProvider.
        Robolectric.buildContentProvider(DocsProvider.class).create("media");

        // Shows only the document tab, with up to two picks.
        FilePickerOptions options = new FilePickerOptions().setMaxPickerCount(2).setVisibleTabs(TabTypeEnum.DOCUMENT);
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class,
                new Intent(app, FilePickerActivity.class).putExtra(FilePickerActivity.EXTRA_NAME_FILEPICKER, options))
                .setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_doc);
        tap(list, "report.pdf");          // the PDF group, the first with files, opens by itself
        // The TXT group header shows its file count. Tapping it expands the group so that
        // notes.txt gets bound.
        tap(list, "TXT(1)");
        assertTrue(find(list, "notes.txt") != null);
        // song.mp3 must be absent: the test expects audio/mpeg files to stay out of the document
        // groups.
        assertEquals(null, find(list, "song.mp3"));

        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), "notes.txt") != null) {
                // Long-presses instead of tapping. The test expects a dialog offering to open the
                // file in another app, and expects notes.txt not to be picked.
                list.getChildAt(i).performLongClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.lib_filepicker_open_other_app),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Confirming must start an ACTION_VIEW intent whose type is the MIME type the provider
        // reported for the file.
        dialog.findViewById(R.id.btn_positive).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/plain", opened.getType());

        picker.findViewById(R.id.tv_send).performClick();
        ArrayList<FilePickerItem> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(
                FilePickerActivity.EXTRA_NAME_FILEPICKER_RESULT);
        // Only report.pdf, tapped earlier, is in the result. The long-pressed notes.txt was not
        // added.
        assertEquals(1, picked.size());
        assertEquals("report.pdf", picked.get(0).getName());
    }
}
