package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Placeholder for the QR scanner library's scan screen (not served), kept only until the add-device
 * screen's scan joins the widget library's QrCodeScanActivity: it has no camera, so it answers
 * "scan failed" (result_type 2).
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("result_type", 2));
        finish();
    }
}
