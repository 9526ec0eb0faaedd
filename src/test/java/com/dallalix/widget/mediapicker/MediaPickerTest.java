/*
 * Exercises the media picker, its preview, the standalone preview, the video player and the file
 * opener under Robolectric. setUp writes three noisy JPEGs and a placeholder MP4 into DCIM/Camera
 * and serves them through MediaProvider under the MediaStore authority. It also registers content
 * streams for the images and playback info for the video, each keyed by the _ID the provider hands
 * out: 1 to 3 for the images and 4 for the video. The tests drive the grid, the preview pager and
 * the buttons, advance the main looper with await or idle, and read the activities' result
 * intents.
 */
package com.dallalix.widget.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dallalix.widget.R;
import com.dallalix.widget.mediapicker.adapter.MediaFolderAdapter;
import com.dallalix.widget.mediapicker.adapter.MediaGridAdapter;
import com.dallalix.widget.mediapicker.bean.MediaPickerOptions;
import com.dallalix.widget.mediapicker.bean.MediaPickerResult;
import com.dallalix.widget.mediapreview.MediaItem;
import com.dallalix.widget.mediapreview.MediaPreviewActivity;
import com.dallalix.widget.mediapreview.MediaPreviewOptions;
import com.dallalix.widget.mediapreview.PlayVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Picking from the device's media, previewing and playing it. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /** The device's MediaStore over the files the test made: three JPEGs and one MP4 in DCIM/Camera (their streams registered below). */
    public static class MediaProvider extends ContentProvider {
        /**
         * setUp fills this list in order, three images and then the video. Each file's _ID is its
         * index plus one, so the order must not change.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every file is returned for any query. The selection, its arguments and the sort
            // order are ignored, so grouping and filtering are left to the code under test.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        // IDs start at 1, so IMG_0 is 1 and VID_0 is 4, matching the content URIs
                        // used in setUp and in the tests.
                        case MediaStore.Files.FileColumns._ID: row[c] = i + 1; break;
                        case MediaStore.Files.FileColumns.DATA: row[c] = file.getPath(); break;
                        case MediaStore.Files.FileColumns.DISPLAY_NAME: row[c] = file.getName(); break;
                        case MediaStore.Files.FileColumns.SIZE: row[c] = file.length(); break;
                        // Uses MediaStore's media type values: 3 for video and 1 for image, chosen
                        // by the .mp4 extension.
                        case MediaStore.Files.FileColumns.MEDIA_TYPE: row[c] = file.getName().endsWith(".mp4") ? 3 : 1; break;
                        // Unknown columns get 0 so every row has the projection's width.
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

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Robolectric's clock starts over in each test while ToastUtil keeps the last text it showed:
        // show another text so an earlier test's toast doesn't filter this one's
        com.dallalix.widget.ToastUtil.showFilteredDefaultToast(getClass().getName());
        // Granted so the picker can query the media store without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The folder's last path segment, Camera, is the folder name the first test expects the
        // picker to list.
        File dir = new File(context.getExternalFilesDir(null), "DCIM/Camera");
        dir.mkdirs();
        // The list is static, so it is cleared before setUp refills it.
        MediaProvider.files.clear();
        // A fixed seed gives the same pixels, and so the same JPEG sizes, on every run.
        Random random = new Random(1);
        for (int i = 0; i < 3; i++) {
            // noise keeps the JPEGs well above Luban's 50 KB floor
            Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            // 800 by 600 gives 480,000 pixels, each fully opaque with a random RGB value.
            int[] pixels = new int[800 * 600];
            for (int p = 0; p < pixels.length; p++) {
                pixels[p] = 0xFF000000 | random.nextInt(0xFFFFFF);
            }
            bitmap.setPixels(pixels, 0, 800, 0, 0, 800, 600);
            File file = new File(dir, "IMG_" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // Quality 95 keeps the originals large, so the test can check that each compressed
            // result is smaller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            MediaProvider.files.add(file);
        }
        File video = new File(dir, "VID_0.mp4");
        FileOutputStream out = new FileOutputStream(video);
        // The MP4 is 4096 zero bytes, not real video. Playback relies on the media info registered
        // next.
        out.write(new byte[4096]);
        out.close();
        MediaProvider.files.add(video);
        // Registers the video URI for ID 4 with a 5000 ms duration and no preparation delay, so a
        // player given that URI can prepare under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 4)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Creating the provider under the "media" authority makes MediaStore URIs resolve to it.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        for (int i = 0; i < 3; i++) {
            File file = MediaProvider.files.get(i);
            // The content URIs of the images, IDs 1 to 3, each open a new stream on their file, so
            // loading or compressing by URI reads the real JPEG bytes.
            shadowOf(context.getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), () -> {
                        try {
                            return new java.io.FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            // Wrapped because the supplier cannot throw a checked exception.
                            throw new IllegalStateException(e);
                        }
                    });
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds. Each round sleeps 20 ms for background threads and advances the
        // main looper by 100 ms, about 4 seconds of wall time and 20 seconds of looper time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks the condition once more after the loop so that a timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }

    private static void check(RecyclerView grid, int position) {
        // Measure specs of 0 mean unspecified with size 0. Together with the fixed layout, this
        // makes the grid create and bind view holders for the visible positions.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // Clicks the check mark, not the image. The position must be bound, or
        // findViewHolderForAdapterPosition returns null.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_check).performClick();
    }

    @Test
    public void pickerListsTheFolderAndReturnsCompressedPicksUpToTheMax() throws Exception {
        // Allows two picks at most and leaves the other options at their defaults. The test
        // expects compressed results.
        Intent intent = new Intent(context, PhotoVideoPickerActivity.class)
                .putExtra("mediaPickOptions", new MediaPickerOptions().setMaxPickerCount(2));
        PhotoVideoPickerActivity picker = Robolectric.buildActivity(PhotoVideoPickerActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_photo);
        // Four items means the loader has delivered every provider row.
        await(() -> grid.getAdapter().getItemCount() == 4);
        MediaFolderAdapter folders = (MediaFolderAdapter) ((RecyclerView) picker.findViewById(R.id.rv_folder_list)).getAdapter();
        // Two folders are expected, the second being Camera with all four media.
        assertEquals(2, folders.getItemCount());
        assertEquals("Camera", folders.getItem(1).name);
        assertEquals(4, folders.getItem(1).medias.size());

        check(grid, 0);
        check(grid, 1);
        // The third check goes past the maximum of two. It must be refused, leaving two selected
        // and showing the amount-limit toast.
        check(grid, 2);
        shadowOf(Looper.getMainLooper()).idle();
        MediaGridAdapter adapter = (MediaGridAdapter) grid.getAdapter();
        assertEquals(2, adapter.getSelectMedias().size());
        assertEquals(context.getString(R.string.lib_mediapicker_msg_amount_limit), ShadowToast.getTextOfLatestToast());

        picker.findViewById(R.id.tv_send).performClick();
        // The activity does not finish as soon as send is clicked, so the test waits until it is
        // finishing before reading the result.
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<MediaPickerResult> results = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selectMedia");
        assertEquals(2, results.size());
        for (MediaPickerResult result : results) {
            // With original not chosen, each result points at a compressed file that is not empty
            // and is smaller than the file at its origin path.
            assertFalse(result.isOrigin());
            File compressed = new File(result.getPath());
            assertTrue(compressed.length() > 0);
            assertTrue(compressed.length() < new File(result.getOriginPath()).length());
        }
    }

    @Test
    public void pickerPreviewAddsAPickAndSendsTheOriginals() throws Exception {
        Intent intent = new Intent(context, PhotoVideoPickerActivity.class);
        PhotoVideoPickerActivity picker = Robolectric.buildActivity(PhotoVideoPickerActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_photo);
        await(() -> grid.getAdapter().getItemCount() == 4);
        check(grid, 0);
        // Taps the image at position 1, not its check mark, which must start the preview for a
        // result.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_media).performClick();
        Intent open = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The test expects the grid to set the PREVIEW_MODE extra to 1.
        assertEquals(1, open.getIntExtra("PREVIEW_MODE", 0));

        // The preview is built from the exact intent the picker started, so it sees the same media
        // list and position.
        PhotoVideoPickerPreviewActivity preview = Robolectric.buildActivity(PhotoVideoPickerPreviewActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // "2/4" is position 1 of four, counted from one.
        assertEquals("2/4", ((TextView) preview.findViewById(R.id.tv_num_indicator)).getText().toString());
        ((android.view.View) preview.findViewById(R.id.iv_select).getParent()).performClick();
        ((android.view.View) preview.findViewById(R.id.iv_original).getParent()).performClick();
        preview.findViewById(R.id.tv_send).performClick();
        // The preview's result code, 122, is passed back to the picker unchanged in the next step.
        assertEquals(122, shadowOf(preview).getResultCode());

        // Delivers the preview's result to the picker as the framework would. The picker must then
        // finish without another send.
        shadowOf(picker).receiveResult(open, 122, shadowOf(preview).getResultIntent());
        await(picker::isFinishing);
        ArrayList<MediaPickerResult> results = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selectMedia");
        assertEquals(2, results.size());
        // The pick made in the preview comes second, after the grid's check at position 0. As an
        // original, its path is the source file's own path.
        assertTrue(results.get(1).isOrigin());
        assertEquals(MediaProvider.files.get(1).getPath(), results.get(1).getPath());
    }

    @Test
    public void previewPagesToTheSecondWhosePlayIconOpensThePlayer() throws Exception {
        ArrayList<MediaItem> items = new ArrayList<>();
        // The first arguments, 1 and 3, are the same values that MediaProvider reports as media
        // types for images and video.
        items.add(new MediaItem(1, Uri.fromFile(MediaProvider.files.get(0))));
        MediaItem video = new MediaItem(3, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 4));
        video.name("VID_0.mp4");
        items.add(video);
        MediaPreviewOptions options = new MediaPreviewOptions();
        options.setMediaList(items);
        Intent intent = new Intent(context, MediaPreviewActivity.class).putExtra("MediaPreviewOptions", options);
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        TextView indicator = preview.findViewById(R.id.tv_num_indicator);
        assertEquals("1/2", indicator.getText().toString());
        RecyclerView pager = preview.findViewById(R.id.rv_preview);
        // A smooth scroll only moves while the main looper advances, so the test waits until the
        // indicator reads 2/2.
        pager.smoothScrollToPosition(1);
        await(() -> "2/2".equals(indicator.getText().toString()));
        pager.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(preview).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player must receive the video URI as the string extra "uri".
        assertEquals(video.getUri().toString(), play.getStringExtra("uri"));
    }

    @Test
    public void previewPagesAfterAVideoShowNoPlayIcon() {
        ArrayList<MediaItem> items = new ArrayList<>();
        // The video comes first, followed by five images cycling through IMG_0, IMG_1, IMG_2,
        // IMG_0 and IMG_1.
        MediaItem video = new MediaItem(3, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 4));
        video.name("VID_0.mp4");
        items.add(video);
        for (int i = 0; i < 5; i++) {
            items.add(new MediaItem(1, Uri.fromFile(MediaProvider.files.get(i % 3))));
        }
        MediaPreviewOptions options = new MediaPreviewOptions();
        options.setMediaList(items);
        Intent intent = new Intent(context, MediaPreviewActivity.class).putExtra("MediaPreviewOptions", options);
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        RecyclerView pager = preview.findViewById(R.id.rv_preview);
        for (int page = 1; page < items.size(); page++) {
            // Jumps to each later page in turn and drains the looper so the page is bound before
            // its icon is checked. Every image page must hide the play icon, even after the video
            // page.
            pager.scrollToPosition(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(android.view.View.GONE, pager.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.iv_play).getVisibility());
        }
    }

    @Test
    public void playerStartsOnTheMp4() {
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 4);
        Intent intent = new Intent(context, PlayVideoActivity.class).putExtra("uri", uri.toString()).putExtra("fileName", "VID_0.mp4");
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.video_preview);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(uri.toString(), shadow.getVideoURIString());
        // Fires the prepared callback by hand. The test then expects playback to have started and
        // the file name to be shown.
        shadow.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals("VID_0.mp4", ((TextView) player.findViewById(R.id.tv_fileName)).getText().toString());
    }

    @Test
    public void apkFileOpensTheInstallerChooserWithAContentUri() throws Exception {
        // Declares REQUEST_INSTALL_PACKAGES in the app's package info and allows the app to
        // request installs, so the opener is free to install the .apk.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES};
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        // Sets the authority that the opener uses to turn the file into a content URI.
        com.dallalix.widget.WidgetLibSetting.setFileProviderAuthority(context.getPackageName() + ".library.widgets.fileprovider");
        File apk = new File(context.getFilesDir(), "update.apk");
        // An empty file is enough, because only the resulting intent is checked.
        new FileOutputStream(apk).close();
        // The opener must return 0 and start a chooser whose wrapped intent carries a content URI,
        // not the file URI it was given.
        assertEquals(0, Util.INSTANCE.openFile(Uri.fromFile(apk), context, apk.getName()));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("content", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().getScheme());
    }
}
