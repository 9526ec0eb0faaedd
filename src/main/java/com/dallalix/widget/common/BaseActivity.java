/*
 * Empty AppCompatActivity subclass, available as a shared base for activities.
 */
package com.dallalix.widget.common;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
