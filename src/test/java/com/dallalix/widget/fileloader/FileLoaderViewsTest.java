/*
 * Tests the views built on FileLoader against the same throttled server as FileLoaderTest, here
 * with 256 KiB of data. FileLoaderStateView is bound to a Request and a file name, then clicked to
 * download the file and then to open it. The detail page is shown through openFileOrDetail and
 * driven by its start button. Each open is checked through nextOpened, which expects a VIEW intent
 * typed as PDF, and the circular progress view is measured on its own.
 */
package com.dallalix.widget.fileloader;

import static com.dallalix.widget.fileloader.FileLoaderTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dallalix.util.AppUtil;
import com.dallalix.widget.R;
import com.dallalix.widget.WidgetLibSetting;
import com.dallalix.widget.fileloader.load.Request;
import com.dallalix.widget.fileloader.view.CircularProgressView;
import com.dallalix.widget.fileloader.view.FileLoaderStateView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import okhttp3.mockwebserver.MockWebServer;

/** The download views: the file icon that downloads and opens, and the download page. */
@RunWith(RobolectricTestRunner.class)
public class FileLoaderViewsTest {
    /**
     * At 64 KiB per 100 ms this file takes about 0.4 s to serve.
     */
    private final byte[] data = new byte[256 * 1024];
    private MockWebServer server;
    private FragmentActivity host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        new Random(3).nextBytes(data);
        server = FileLoaderTest.fileServer(data);
        app = RuntimeEnvironment.getApplication();
        AppUtil.init(app);
        // the host's provider, as a plug-in host names it (the JVM's class loader is no PathClassLoader)
        WidgetLibSetting.setFileProviderAuthority(app.getPackageName() + ".library.widgets.fileprovider");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Intent nextOpened() {
        // getNextStartedActivity removes the intent it returns, so each call checks one more open.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The served bytes are random and the URLs end in .bin, so this type can only come from
        // the .pdf name given to the view or page.
        assertEquals("application/pdf", intent.getType());
        return intent;
    }

    @Test
    public void stateViewDownloadsOnClickThenOpens() throws Exception {
        final FileLoaderStateView view = new FileLoaderStateView(host);
        host.setContentView(view);
        Request request = FileLoader.loadFile().url(server.url("/file.bin?icon").toString()).build();
        // Binding alone downloads nothing, as the null file after idling shows.
        view.setRequest(request, "report.pdf", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getNFile());

        view.performClick();
        // Waits for the progress view to reach state 2 and show while the download runs.
        await(() -> view.getNProgressView().getState() == 2 && view.getNProgressView().getVisibility() == View.VISIBLE);
        await(() -> view.getNFile() != null);
        assertEquals(data.length, view.getNFile().length());
        // Once the file arrives, the progress view is hidden and the file opens at once.
        assertEquals(View.INVISIBLE, view.getNProgressView().getVisibility());
        nextOpened();

        // The second click opens with no waiting, because the view already holds the file.
        view.performClick();
        nextOpened();
    }

    @Test
    public void stateViewBoundToANewRequestDropsTheOldFile() throws Exception {
        final FileLoaderStateView view = new FileLoaderStateView(host);
        host.setContentView(view);
        view.setRequest(FileLoader.loadFile().url(server.url("/file.bin?old").toString()).build(), "old.pdf", false);
        view.performClick();
        await(() -> view.getNFile() != null);

        // Rebinding to another request clears the file kept from the old one.
        view.setRequest(FileLoader.loadFile().url(server.url("/file.bin?new").toString()).build(), "report.pdf", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getNFile());
    }

    @Test
    public void progressViewMeasuresWithAThreeColourGradient() {
        CircularProgressView progress = new CircularProgressView(host);
        // Three colours for the progress arc; an EXACTLY 48 spec must keep the size as given.
        progress.setProgColor(new int[]{Color.RED, Color.GREEN, Color.BLUE});
        int spec = View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY);
        progress.measure(spec, spec);
        assertEquals(48, progress.getMeasuredWidth());
    }

    @Test
    public void detailPageDownloadsThenTheCachedFileOpensAtOnce() throws Exception {
        Request request = FileLoader.loadFile().url(server.url("/file.bin?page").toString()).build();
        FileLoader.openFileOrDetail(request, "report.pdf", host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        // The page is a fragment added under the tag fileloader, and nothing opens while the file
        // is not cached.
        View page = host.getSupportFragmentManager().findFragmentByTag("fileloader").getView();
        final TextView start = page.findViewById(R.id.tv_start);
        assertEquals("report.pdf", ((TextView) page.findViewById(R.id.tv_file_name)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        start.performClick();
        // The start button's text changes to the open label once the download finishes, so polling
        // on it waits for that.
        await(() -> "用其他应用打开".contentEquals(start.getText()));
        // The page's progress widget must be exactly CircularProgressView, not a subclass.
        assertEquals(CircularProgressView.class, page.findViewById(R.id.progress).getClass());
        start.performClick();
        nextOpened();

        // The file is now cached, so the same call opens it straight away instead of showing the
        // page.
        FileLoader.openFileOrDetail(request, "report.pdf", host.getSupportFragmentManager());
        nextOpened();
    }
}
