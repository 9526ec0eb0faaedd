/*
 * Screen that shows the local settings layout under the more_config title.
 */
package com.teldarix.activities;

import android.os.Bundle;

import com.teldarix.R;
import com.teldarix.base.BaseActivity;

/** 本地设置 */
public class AcLocalSetting extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_local_setting);
		setTitle(R.string.more_config);
	}
}
