/*
 * Asks for camera, external storage write and audio recording permissions as soon as it is
 * created, then closes once the user has answered.
 */
package com.teldarix.activities;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.teldarix.R;

/**
 * 权限申请：相机、存储、录音，用户作答后关闭
 */
public class AcPermissionActivity extends AppCompatActivity {
    private static final int REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_permission);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // finish runs for any requestCode and any grantResults, so nothing here reports which
        // permissions were granted.
        finish();
    }
}
