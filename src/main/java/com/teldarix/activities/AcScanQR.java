/*
 * Opens a screen that runs only the base activity setup, with no layout of its own.
 */
package com.teldarix.activities;

import android.os.Bundle;

import com.teldarix.base.BaseActivity;

public class AcScanQR extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
