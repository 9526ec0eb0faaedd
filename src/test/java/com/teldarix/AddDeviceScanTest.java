/*
 * Runs device adding end to end with the widget library's scanner. A click on the code image of
 * AcAddDevice2 must start QrCodeScanActivity for a result. The test opens that scanner with the
 * started intent through the QrCodeScanActivityTest helpers, delivers a frame holding a URL-like
 * code, and feeds the scanner's result intent back to the add screen. The FrameCamera shadow
 * installed by @Config is what those helpers rely on.
 */
package com.teldarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dallalix.widget.scan.QrCodeScanActivityTest;
import com.dallalix.widget.scan.qrcode.QrCodeScanActivity;
import com.teldarix.activities.AcAddDevice2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Adding a device: the serial is scanned with the widget library's QR scanner; the text after '?' fills the field. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QrCodeScanActivityTest.FrameCamera.class)
public class AddDeviceScanTest {

    @Test
    public void scannedSerialFillsTheSerialField() throws Exception {
        // Granted here because QrCodeScanActivityTest.setUp does not run for this class.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        AcAddDevice2 add = Robolectric.buildActivity(AcAddDevice2.class).setup().get();
        add.findViewById(R.id.img_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(QrCodeScanActivity.class.getName(), scan.getComponent().getClassName());

        // The intent the add screen started is reused, so the scanner gets whatever extras that
        // screen put in.
        QrCodeScanActivity scanner = QrCodeScanActivityTest.openScanner(scan);
        QrCodeScanActivityTest.FrameCamera.deliver(QrCodeScanActivityTest.frame("http://dev.example/add?ZAX00112233AA04A"));
        QrCodeScanActivityTest.waitFor(scanner, false);
        // The scanner's own result intent is handed back as the result of the recorded request.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());

        // Only the part after '?' reaches the serial field; the URL before it is dropped.
        assertEquals("ZAX00112233AA04A", ((TextView) add.findViewById(R.id.et_seria)).getText().toString());
        assertEquals("admin", ((TextView) add.findViewById(R.id.et_username)).getText().toString());
    }
}
