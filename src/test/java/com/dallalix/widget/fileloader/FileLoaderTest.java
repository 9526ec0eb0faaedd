/*
 * Tests FileLoader downloads against a MockWebServer that serves one 1 MiB random file slowly and
 * honours open-ended Range requests. A test builds a Request for a URL and starts it with a
 * FragmentActivity and an Events recorder. It then polls with await, idling the main looper, until
 * the recorded callbacks reach the expected state. The tests cover stopping and resuming with a
 * Range header, reuse of the cached file without a new request, a 404 failure, the wait reported
 * to a sixth concurrent load, and the hash of requests that differ only in headers.
 */
package com.dallalix.widget.fileloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.dallalix.widget.fileloader.load.LoadCallback;
import com.dallalix.widget.fileloader.load.Request;
import com.dallalix.widget.fileloader.load.http.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** FileLoader against a local HTTP server that honours Range requests. */
@RunWith(RobolectricTestRunner.class)
public class FileLoaderTest {
    /** A file server for tests: /file.bin (1 MiB, slowed down, with Range), anything else 404. */
    static MockWebServer fileServer(final byte[] data) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the path prefix is checked, so /file.bin?3 and other query strings get the
                // same bytes, and tests can use distinct URLs for one file.
                if (!request.getPath().startsWith("/file.bin")) {
                    return new MockResponse().setResponseCode(404);
                }
                String range = request.getHeader("Range");
                // Stripping every non-digit turns bytes=123- into 123, so only an open-ended range
                // with a start offset is understood.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // A range answer is a 206 carrying the body from that offset, and a full answer is
                // a 200; the throttle of 64 KiB per 100 ms makes 1 MiB take about 1.6 s, long
                // enough to stop a download midway.
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setHeader("Accept-Ranges", "bytes")
                        .setBody(new Buffer().write(data, from, data.length - from))
                        .throttleBody(64 * 1024, 100, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        return server;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // A 15 s deadline; the final assert makes a timeout fail here rather than later.
        long end = System.currentTimeMillis() + 15000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            // Idling lets callbacks posted to the main thread reach the Events recorder.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ok);
    }

    static class Events implements LoadCallback {
        /**
         * -1 marks a callback that has not happened yet, since 0 is a real value for progress or
         * for the stopped-at count.
         */
        long progress = -1, stoppedAt = -1, total;
        File file;
        /**
         * A Boolean, so it stays null until onLoadSuccess runs; unboxing it before then would
         * throw.
         */
        Boolean fromDownload;
        int failCode = -1;

        boolean waited;

        @Override public void onNeedWait(String key) { waited = true; }
        @Override public void onLoadSuccess(String key, File file, boolean fromDownload) {
            this.file = file;
            this.fromDownload = fromDownload;
        }
        @Override public void onLoadProgress(String key, long bytesWritten, long contentLength) {
            progress = bytesWritten;
            total = contentLength;
        }
        @Override public void onLoadStop(String key, long bytesWritten, long contentLength) { stoppedAt = bytesWritten; }
        @Override public void onLoadFail(String key, int netRespCode, Throwable e) { failCode = netRespCode; }
    }

    private final byte[] data = new byte[1024 * 1024];
    private MockWebServer server;
    private FragmentActivity owner;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same 1 MiB on every run.
        new Random(7).nextBytes(data);
        server = fileServer(data);
        owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadsStopsResumesAndCaches() throws Exception {
        Request request = FileLoader.loadFile().url(server.url("/file.bin").toString()).build();
        final Events events = new Events();
        request.startLoad(owner, events);
        // Progress strictly between 0 and the full size means the download is midway, which is the
        // point where it gets stopped.
        await(() -> events.progress > 0 && events.progress < data.length);
        // The contentLength passed with progress is the full file size from the 200 response.
        assertEquals(data.length, events.total);

        FileLoader.stopLoad(request);
        await(() -> events.stoppedAt >= 0);
        // onLoadStop reports how many bytes were written before the stop.
        assertTrue(events.stoppedAt > 0 && events.stoppedAt < data.length);
        assertNull(events.file);

        // Starting the same Request again resumes rather than restarts, as the Range check below
        // shows.
        request.startLoad(owner, events);
        await(() -> events.file != null);
        assertTrue(events.fromDownload);
        assertArrayEquals(data, Files.readAllBytes(events.file.toPath()));
        // takeRequest returns recorded requests in order: the first had no Range, and the second
        // asks from the stopped offset, so bytes already written are kept.
        assertNull(server.takeRequest().getHeader("Range"));
        assertEquals("bytes=" + events.stoppedAt + "-", server.takeRequest().getHeader("Range"));

        Events again = new Events();
        FileLoader.loadFile().url(server.url("/file.bin").toString()).build().startLoad(owner, again);
        // Checked with no await, so a cached file must be reported within startLoad itself; a null
        // fromDownload would throw on unboxing.
        assertFalse(again.fromDownload);
        assertEquals(events.file, again.file);
        // Still two requests: the third load is served from the cache with no network call.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void failureReportsTheHttpCodeAndASixthLoadWaits() throws Exception {
        final Events events = new Events();
        // Any path not under /file.bin answers 404, which onLoadFail passes on as netRespCode.
        FileLoader.loadFile().url(server.url("/missing.bin").toString()).build().startLoad(owner, events);
        await(() -> events.failCode >= 0);
        assertEquals(404, events.failCode);

        // five downloads at once; a sixth is told to wait
        Request[] running = new Request[5];
        for (int i = 0; i < running.length; i++) {
            // Distinct query strings make five different requests for the same served file.
            running[i] = FileLoader.loadFile().url(server.url("/file.bin?" + i).toString()).build();
            running[i].startLoad(owner, new Events());
        }
        Events sixth = new Events();
        Request waiting = FileLoader.loadFile().url(server.url("/file.bin?5").toString()).build();
        waiting.startLoad(owner, sixth);
        // onNeedWait is called within startLoad, so the flag can be checked at once.
        assertTrue(sixth.waited);
        // cancelling while it waits stops it, so its view leaves the waiting state
        FileLoader.stopLoad(waiting);
        // Stopping a load that is still waiting reports 0 bytes written.
        assertEquals(0, sixth.stoppedAt);
        // The running downloads are stopped before tearDown shuts the server down.
        for (Request request : running) {
            FileLoader.stopLoad(request);
        }
        // requests that are equal hash alike
        String url = server.url("/file.bin").toString();
        // The header maps differ but the hash codes match, so here the hash does not change with
        // the headers.
        assertEquals(new HttpRequest(url).hashCode(),
                new HttpRequest(url, Collections.singletonMap("a", "b")).hashCode());
    }
}
