/*
 * Robolectric tests of ImageLoader against a local MockWebServer. Each test serves a red 40×20
 * PNG, a 404 or a 10×10 image, starts a load, and pumps the main looper through await until a
 * condition holds. They check resizing and sent headers, and that a reused view keeps only the
 * newest request. They also check that a failed load reports and shows the error image, that
 * AlertImageDialog shows the served image, and that a download followed by a cache lookup costs
 * one request. Native graphics mode gives real PNG encoding and decoding.
 */
package com.dallalix.imageloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.dallalix.imageloader.callback.RequestCallback;
import com.dallalix.widget.R;
import com.dallalix.widget.dialog.AlertImageDialog;
import com.dallalix.imageloader.callback.RetrieveCallback;
import com.dallalix.imageloader.target.ImageCallback;
import com.dallalix.imageloader.target.ScaleType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** ImageLoader on Glide, images served by an HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private byte[] png;

    @Before
    public void serve() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A red 40×20 bitmap is compressed once per test to PNG bytes, which the tests serve as
        // response bodies.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // The server starts before each test so server.url can give its address.
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 500 rounds, about 5 s. Each round drains pending main-looper tasks so callbacks
     * posted there run, then sleeps 10 ms for background threads. On timeout it returns quietly
     * and the assertions that follow decide the test.
     */
    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void servedImageLandsInTheViewWithTheSizeAsked() throws Exception {
        // Queued responses are served in order; one is queued for the single request.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        ImageView view = new ImageView(app);
        String[] got = new String[1];
        // resize(20, 10) halves the 40×20 image, which the size checks below expect.
        ImageLoader.display(app).asDrawable().url(server.url("/a.png").toString())
                .headers(java.util.Collections.singletonMap("X-Token", "t1"))
                .resize(20, 10)
                .listener(new RequestCallback<Drawable>() {
                    @Override public void onSuccess(Drawable result) { got[0] = "ok"; }
                    @Override public void onFail(String detailMessage) { got[0] = detailMessage; }
                })
                .into(view);
        // Waits for the drawable, after which the listener should have recorded "ok".
        await(() -> view.getDrawable() != null);
        assertEquals("ok", got[0]);
        assertEquals(20, view.getDrawable().getIntrinsicWidth());
        assertEquals(10, view.getDrawable().getIntrinsicHeight());
        // takeRequest returns the first recorded request, proving that the header reached the
        // server.
        assertEquals("t1", server.takeRequest().getHeader("X-Token"));
    }

    @Test
    public void reusedViewKeepsTheLatestImageWhenAnEarlierOneArrivesLater() throws Exception {
        Bitmap small = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] smallPng = out.toByteArray();
        // The dispatcher answers by path: /old.png gets the 40-wide image after a 300 ms body
        // delay, and any other path gets the 10×10 image at once.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/old.png")) {
                    return new MockResponse().setBody(new Buffer().write(png)).setBodyDelay(300, TimeUnit.MILLISECONDS);
                }
                return new MockResponse().setBody(new Buffer().write(smallPng));
            }
        });
        // The view sits in an activity that has been created and resumed, as it would in a running
        // screen.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        List<String> got = new ArrayList<>();
        // The same view is loaded twice, old then new, so the second request must supersede the
        // first, whose response arrives later.
        for (String name : new String[]{"old", "new"}) {
            ImageLoader.displayImage(app, server.url("/" + name + ".png").toString(), 0, 0, ScaleType.FIT_CENTER, view, new ImageCallback() {
                @Override public void onSuccess(Drawable drawable) { got.add(name); }
                @Override public void onFail(String detailMessage) { got.add(detailMessage); }
            });
        }
        // First waits for "new", then up to 1.5 s more so a late callback for "old" would be
        // caught.
        await(() -> got.contains("new"));
        long end = System.currentTimeMillis() + 1500;
        await(() -> got.size() > 1 || System.currentTimeMillis() > end);
        // Only "new" was reported, and a width of 10 shows the view holds the small image rather
        // than the 40-wide one.
        assertEquals("[new]", got.toString());
        assertEquals(10, view.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void missingImageCallsOnFail() throws Exception {
        // A 404 makes this load fail.
        server.enqueue(new MockResponse().setResponseCode(404));
        String[] fail = new String[1];
        ImageView view = new ImageView(app);
        // Gives the view a 40×20 size so the load, which sets no resize, has a target size.
        view.layout(0, 0, 40, 20);
        ImageLoader.display(app).asBitmap().url(server.url("/none.png").toString())
                .error(android.R.drawable.ic_delete)
                .listener(new RequestCallback<Bitmap>() {
                    @Override public void onSuccess(Bitmap result) { fail[0] = "success"; }
                    @Override public void onFail(String detailMessage) { fail[0] = detailMessage; }
                })
                .into(view);
        await(() -> fail[0] != null);
        // fail[0] doubles as the assertion message, so a mismatch shows the text actually
        // received.
        assertTrue(fail[0], fail[0].startsWith("Failed to load resource"));
        // One more drain runs any work posted after the callback, such as setting the error image.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the error image shows", view.getDrawable());
    }

    @Test
    public void alertImageDialogShowsTheServedImage() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AlertImageDialog dialog = new AlertImageDialog.Builder().imageUri(server.url("/c.png").toString()).build();
        dialog.show(activity);
        // Idling lets the show complete before the dialog's image view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ((ImageView) dialog.getDialog().findViewById(R.id.imageView)).getDrawable() != null);
        assertNotNull(((ImageView) dialog.getDialog().findViewById(R.id.imageView)).getDrawable());
        // The recorded path proves the dialog requested the url it was given.
        assertEquals("/c.png", server.takeRequest().getPath());
    }

    @Test
    public void downloadReturnsTheServedBytes() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        // approachSync blocks until the download ends, so it runs on its own thread while the test
        // pumps the main looper.
        FutureTask<File> task = new FutureTask<>(() ->
                ImageLoader.downloadOnly(app).url(server.url("/b.png").toString()).approachSync());
        new Thread(task).start();
        // Once the task is done, task.get returns at once or rethrows the task's failure.
        await(task::isDone);
        File file = task.get();
        assertNotNull(file);
        assertArrayEquals(png, Files.readAllBytes(file.toPath()));

        File[] cached = new File[1];
        // Asks the cache for the same url; the listener records the file it returns.
        ImageLoader.retrieveFromCache(app).url(server.url("/b.png").toString())
                .listener(new RetrieveCallback() {
                    @Override public void onSuccess(File result) { cached[0] = result; }
                    @Override public void onFail(String detailMessage) { }
                }).approach();
        await(() -> cached[0] != null);
        assertArrayEquals(png, Files.readAllBytes(cached[0].toPath()));
        // Only one request reached the server, so the cache lookup made no second download.
        assertEquals(1, server.getRequestCount());
    }
}
