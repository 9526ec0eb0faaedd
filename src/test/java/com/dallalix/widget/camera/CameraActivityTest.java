/*
 * Tests the camera activity's photo capture under Robolectric, with the hardware camera shadowed
 * so that takePicture hands back a real JPEG. Each test prepares that JPEG in a static field and
 * starts the activity with CameraOptions. It then reports the preview surface as created, clicks
 * capture and reads the CameraResult the activity finishes with. The three tests check the saved
 * file and its size, its EXIF orientation, and saving through MediaStore with a relative path.
 */
package com.dallalix.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dallalix.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The picker's camera takes a photo through android.hardware.Camera and returns its file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {

    /** The device's part: takePicture delivers a real JPEG, as a camera does. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates shadow instances itself; setUp fills it before each
         * test, and one test replaces it with a tagged copy.
         */
        static byte[] jpeg;
        /**
         * The Camera object this shadow is attached to, handed to the callback as its camera
         * argument.
         */
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            // The JPEG callback runs synchronously inside takePicture; the shutter and raw
            // callbacks are never called.
            jpegCallback.onPictureTaken(jpeg, real);
        }
    }

    @Before
    public void setUp() {
        // Granted up front so the activity does not stop to ask for the camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A solid 2000 x 1500 image, large enough that the saved photo has to be scaled down.
        Bitmap bitmap = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        JpegCamera.jpeg = out.toByteArray();
    }

    private static CameraResult takePhoto(CameraOptions options) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("VIDEO_SAVE_PATH", options.captureType(CameraActivity.CAPTURE_PHOTO));
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        // Robolectric's fake holder never creates a surface by itself, so each registered callback
        // is told here, before capture, that the preview surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        activity.findViewById(R.id.iv_camera_capture).performClick();
        // Runs whatever the activity posts after the picture arrives, up to setting its result.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result extra is read only after RESULT_OK has been confirmed.
        return shadowOf(activity).getResultIntent().getParcelableExtra("camera_result");
    }

    @Test
    public void capturePhotoReturnsItsFile() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shots");
        CameraResult result = takePhoto(new CameraOptions().photoSaveDirectoryPath(dir.getPath()));
        File file = new File(result.getPath());
        assertTrue(file.exists());
        assertEquals(dir, file.getParentFile());
        assertFalse(result.isVideo());
        assertEquals(file.length(), result.getSize());
        // photoMaxWidth (1280) bounds the short side
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: the header is read without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Scaling 2000 x 1500 so that the short side is 1280 gives about 1707 x 1280; only the
        // short side is checked, so either orientation passes.
        assertEquals(1280, Math.min(options.outWidth, options.outHeight));
    }

    @Test
    public void theShotsOrientationTagIsKept() throws Exception {
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        // The orientation tag is written onto a copy of the JPEG, and that copy becomes what the
        // camera delivers, so the test checks that the tag survives the save path.
        Files.write(shot.toPath(), JpegCamera.jpeg);
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        JpegCamera.jpeg = Files.readAllBytes(shot.toPath());
        CameraResult result = takePhoto(new CameraOptions());
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(result.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED));
    }

    @Test
    public void photoWithAPublicRelativePathIsSavedThroughMediaStore() {
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Robolectric's shadow resolver numbers inserted rows from 1, so the first MediaStore
        // insert returns this uri and writes to it go into stored.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        resolver.registerOutputStream(uri, stored);
        CameraResult result = takePhoto(new CameraOptions().photoSavePublicRelativePath("Pictures/Shots"));
        assertEquals(uri, result.getUri());
        // The relative path reaches the inserted row's RELATIVE_PATH column unchanged.
        assertEquals("Pictures/Shots", resolver.getInsertStatements().get(0).getContentValues().get(MediaStore.MediaColumns.RELATIVE_PATH));
        // The bytes written through the resolver match the file at result.getPath in length.
        assertEquals(new File(result.getPath()).length(), stored.size());
    }
}
