/*
 * Robolectric tests of the app's local media: snapshot and recording files on disk as AcMain's
 * file, video and photo sections show them. Before each test, makeFiles grants permissions,
 * empties both folders and writes four files: two photos on the 15th, and a photo and an MP4 on
 * the 16th, each with its modification time set by file. It then clears the static FgFile.file_all
 * and calls FgFileManage.doRefresh so the sections read the new files. Tests open a section with
 * openSection, reach each day's grid with dayGrid, and use idle to advance the main looper between
 * taps. They check grouping by day, selection, deletion, gallery export, the viewer, video
 * duration and the photo preview index.
 */
package com.teldarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.widget.mediapicker.data.DataTransfer;
import com.dallalix.widget.mediapreview.MediaItem;
import com.dallalix.widget.mediapreview.MediaPreviewActivity;
import com.dallalix.widget.mediapreview.MediaPreviewOptions;
import com.dallalix.widget.mediapreview.PlayVideoActivity;
import com.teldarix.activities.AcImageViewer;
import com.teldarix.activities.AcMain;
import com.teldarix.fragment.FgFile;
import com.teldarix.fragment.FgFileManage;
import com.utils.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** The local files: snapshots and recordings of two days, as AcMain's sections show them. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    private Application app;
    /**
     * The a and b photos are on the 15th at 10 and 11 o'clock, the c photo on the 16th at 9, and
     * the video on the 16th at 10.
     */
    private File day1a, day1b, day2Photo, day2Video;

    @Before
    public void makeFiles() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // File names are appended straight to these constants, so they are used as directory
        // prefixes.
        for (String dir : new String[]{Path.SNAPSHOT, Path.VIDEORECORD}) {
            new File(dir).mkdirs();
            // Only the folders' direct entries are deleted, so every test starts from the same
            // four files.
            for (File f : new File(dir).listFiles()) {
                f.delete();
            }
        }
        day1a = file(Path.SNAPSHOT + "a.jpg", new byte[]{1}, 15, 10);
        day1b = file(Path.SNAPSHOT + "b.jpg", new byte[]{2}, 15, 11);
        day2Photo = file(Path.SNAPSHOT + "c.jpg", new byte[]{3}, 16, 9);
        day2Video = file(Path.VIDEORECORD + "d.mp4", mp4(75), 16, 10);
        // The static list is cleared before the refresh, so the refresh does not start from a list
        // already held there.
        FgFile.file_all = null;
        FgFileManage.doRefresh();
    }

    /** A file written on that December day at that hour. */
    private static File file(String path, byte[] data, int day, int hour) throws IOException {
        File f = new File(path);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        Calendar c = Calendar.getInstance();
        // set leaves the current milliseconds and the default time zone in place, so only the day
        // and hour are fixed.
        c.set(2026, Calendar.DECEMBER, day, hour, 0, 0);
        f.setLastModified(c.getTimeInMillis());
        return f;
    }

    /** The head of an MP4 file of that many seconds: ftyp, then moov with its mvhd. */
    private static byte[] mp4(int seconds) {
        ByteBuffer b = ByteBuffer.allocate(16 + 116);
        b.putInt(16).put("ftypisom".getBytes()).putInt(0x200);
        b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
        // After version/flags and two time fields, the timescale is 1000 per second and the
        // duration is seconds*1000. For 75 that is 75000 units, which the video list shows as
        // 01:15.
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        return b.array();
    }

    private void idle() {
        // Advances the main looper's clock by 100 ms, running tasks posted within that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Builds and resumes AcMain, clicks the given menu entry and idles so the section's fragment
     * has shown its data.
     */
    private AcMain openSection(int menuItem) {
        AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
        main.findViewById(menuItem).performClick();
        idle();
        return main;
    }

    private static RecyclerView dayGrid(ListView list, int row) {
        // getChildAt counts laid-out children, so the row must be on screen; each row holds one
        // day's grid.
        return (RecyclerView) list.getChildAt(row).findViewById(R.id.recycler);
    }

    @Test
    public void filesSectionListsTheDaysWithTheirFilesAndRefreshes() throws IOException {
        AcMain main = openSection(R.id.menu_file);
        ListView list = main.findViewById(R.id.listview_file);
        assertEquals(2, list.getCount());
        assertEquals("2026-12-15", ((TextView) list.getChildAt(0).findViewById(R.id.tv_file)).getText());
        assertEquals("2026-12-16", ((TextView) list.getChildAt(1).findViewById(R.id.tv_file)).getText());
        assertEquals(2, dayGrid(list, 0).getAdapter().getItemCount());
        // The 16th's grid holds the photo and the video, so this section mixes both kinds.
        assertEquals(2, dayGrid(list, 1).getAdapter().getItemCount());
        file(Path.SNAPSHOT + "e.jpg", new byte[]{4}, 17, 8);
        ((FgFile) main.getFragmentManager().findFragmentById(R.id.main_content)).onRefresh();
        idle();
        assertEquals(3, list.getCount());
    }

    @Test
    public void refreshShowsTheFirstDaysWhenFilesSpanMoreThanFifteenDays() throws IOException {
        // with 2026-12-15 and 2026-12-16, 32 days from 2026-11-15 on
        for (int day = -15; day < 15; day++) {
            // Thirty files on days -15 to 14, named p5 to p34 so no name repeats.
            file(Path.SNAPSHOT + "p" + (day + 20) + ".jpg", new byte[]{6}, day, 12);
        }
        // These files were written after the refresh in makeFiles, so the cache is cleared again
        // before the section opens.
        FgFile.file_all = null;
        AcMain main = openSection(R.id.menu_file);
        ((FgFile) main.getFragmentManager().findFragmentById(R.id.main_content)).onRefresh();
        idle();
        ListView list = main.findViewById(R.id.listview_file);
        assertEquals(15, list.getCount());
        // The earliest day comes first, so the rows kept are the first fifteen days in date order.
        assertEquals("2026-11-15", ((TextView) list.getChildAt(0).findViewById(R.id.tv_file)).getText());
    }

    @Test
    public void selectedFilesAreSavedToTheGallery() throws Exception {
        AcMain main = openSection(R.id.menu_file);
        ListView list = main.findViewById(R.id.listview_file);
        main.findViewById(R.id.btn_select).performClick();
        idle();
        // In select mode, tapping an item selects it; positions 0 and 1 of the 16th are the photo
        // and the video.
        dayGrid(list, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        dayGrid(list, 1).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performClick();
        main.findViewById(R.id.ibtn_share).performClick();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File[] saved = new File[0];
        // Polls for up to 40 rounds of 50 ms, stopping once two files exist and the first is as
        // long as the video, meaning its copy has finished.
        for (int i = 0; i < 40 && (saved.length < 2 || saved[0].length() < day2Video.length()); i++) {
            Thread.sleep(50);
            // If the folder does not exist yet, the previous array is kept.
            saved = camera.exists() ? camera.listFiles() : saved;
            // Sorted by name, the video's new name comes before c.jpg.
            Arrays.sort(saved);
        }
        // the video under a new name, the photo under its own
        assertEquals(2, saved.length);
        assertEquals(day2Video.length(), saved[0].length());
        assertEquals("c.jpg", saved[1].getName());
    }

    @Test
    public void deletingTwoSelectedFilesRemovesThemFromDiskAndList() {
        AcMain main = openSection(R.id.menu_file);
        ListView list = main.findViewById(R.id.listview_file);
        main.findViewById(R.id.btn_select).performClick();
        idle();
        // Select mode shows the bottom bar holding the share and delete buttons.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottom).getVisibility());
        // a selection made before leaving select mode is dropped
        dayGrid(list, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        main.findViewById(R.id.btn_select).performClick();
        main.findViewById(R.id.btn_select).performClick();
        idle();
        // Within a day, items run in time order: position 1 of the 15th is b.jpg and position 0 of
        // the 16th is c.jpg.
        dayGrid(list, 0).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performClick();
        dayGrid(list, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        main.findViewById(R.id.ibtn_delete).performClick();
        idle();
        assertFalse(day1b.exists());
        assertFalse(day2Photo.exists());
        assertTrue(day1a.exists());
        assertTrue(day2Video.exists());
        // Each day keeps one item: a.jpg on the 15th and the video on the 16th.
        assertEquals(1, dayGrid(list, 0).getAdapter().getItemCount());
        assertEquals(1, dayGrid(list, 1).getAdapter().getItemCount());
    }

    @Test
    public void viewerOpensOnTheTappedFilePagesAndDeletes() {
        AcMain main = openSection(R.id.menu_file);
        ListView list = main.findViewById(R.id.listview_file);
        // Outside select mode, tapping an item opens the viewer instead of selecting it.
        dayGrid(list, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AcImageViewer.class.getName(), open.getComponent().getClassName());
        AcImageViewer viewer = Robolectric.buildActivity(AcImageViewer.class, open).setup().get();
        idle();
        ViewPager pager = viewer.findViewById(R.id.pager);
        // The viewer pages through the tapped day's two photos and starts on the one tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        viewer.findViewById(R.id.ibtn_delete).performClick();
        // The delete button only opens a confirmation; the file is removed by the second button.
        viewer.findViewById(R.id.btn_delete_file).performClick();
        idle();
        assertFalse(day1b.exists());
        assertTrue(day1a.exists());
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void viewerDeleteAfterTheLastFileIsGoneDoesNothing() {
        AcMain main = openSection(R.id.menu_file);
        ListView list = main.findViewById(R.id.listview_file);
        dayGrid(list, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        AcImageViewer viewer = Robolectric.buildActivity(AcImageViewer.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        // Deletes the page at the current position twice, which removes both photos of the 15th.
        for (int i = 0; i < 2; i++) {
            viewer.findViewById(R.id.ibtn_delete).performClick();
            viewer.findViewById(R.id.btn_delete_file).performClick();
            idle();
        }
        viewer.findViewById(R.id.ibtn_delete).performClick();
        // With no file left, the delete button no longer opens its confirmation panel.
        assertEquals(View.GONE, viewer.findViewById(R.id.rlt_delect).getVisibility());
    }

    @Test
    public void videoListShowsTheDurationAndPlaysTheVideo() {
        AcMain main = openSection(R.id.menu_video);
        RecyclerView videos = main.findViewById(R.id.recyclerView);
        assertEquals(2, videos.getAdapter().getItemCount());
        View video = videos.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("01:15", ((TextView) video.findViewById(R.id.tv_totaltime)).getText());
        video.findViewById(R.id.img).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("file://" + day2Video.getPath(), play.getStringExtra(PlayVideoActivity.Companion.getEXTRA_URI()));
    }

    @Test
    public void aVideoWithoutThumbnailIsNotLoadedOverAndOver() throws InterruptedException {
        AcMain main = openSection(R.id.menu_video);
        RecyclerView videos = main.findViewById(R.id.recyclerView);
        // A one-element array lets the anonymous observer change the count from inside the
        // listener.
        final int[] changes = {0};
        videos.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changes[0]++;
            }
        });
        // Sleeping gives background threads real time to run, while idle runs what they posted to
        // the main thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(changes[0] <= 1);
    }

    @Test
    public void photoListOpensThePreviewOnTheTappedPhoto() {
        AcMain main = openSection(R.id.menu_photo);
        RecyclerView photos = main.findViewById(R.id.recyclerView);
        assertEquals(5, photos.getAdapter().getItemCount());
        // Position 4 is the last adapter item.
        photos.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.img).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void photoPreviewOpensOnTheTappedPhotoWhenDaysAreNotInNameOrder() throws IOException {
        file(Path.SNAPSHOT + "0.jpg", new byte[]{5}, 16, 8);
        // The extra file is written after makeFiles, so the lists are refreshed again.
        FgFileManage.doRefresh();
        AcMain main = openSection(R.id.menu_photo);
        RecyclerView photos = main.findViewById(R.id.recyclerView);
        // 2026-12-16: 0.jpg, c.jpg, then 2026-12-15: a.jpg, b.jpg
        photos.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.img).performClick();
        MediaPreviewOptions options = shadowOf(app).getNextStartedActivity().getParcelableExtra(MediaPreviewActivity.EXTRA_MEDIA_PREVIEW);
        // The preview index in the options must point into DataTransfer's list at a.jpg, the photo
        // at position 4 in the display order noted above.
        assertEquals(day1a.getPath(), ((MediaItem) DataTransfer.getPreviewMediaList().get(options.getCurrentPreviewIndex())).getPath());
    }
}
