/*
 * Hosts FgAlarmManage in a FrameLayout built in code, whose view id is generated once and kept
 * across recreation.
 */
package com.teldarix.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.teldarix.base.BaseActivity;
import com.teldarix.fragment.FgAlarmManage;

public class AcAlarmManage extends BaseActivity implements View.OnClickListener{

	private static final String KEY_CONTAINER_ID = "container_id";

	/**
	 * Stays NO_ID until onCreate restores a saved id or generates a new one.
	 */
	private int containerId = View.NO_ID;

	/**
	 * View.generateViewId needs API level 17.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout parent = new FrameLayout(this);
		// replace targets the container by id. A generated id does not clash with resource ids.
		// The id is kept across recreation so restored fragments find their container.
		if (savedInstanceState != null) {
			containerId = savedInstanceState.getInt(KEY_CONTAINER_ID, View.NO_ID);
		}
		if (containerId == View.NO_ID) {
			containerId = View.generateViewId();
		}
		parent.setId(containerId);
		setContentView(parent);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Runs on every onCreate, including after recreation, so any fragment restored into the
		// container is replaced by the one getInstance returns.
		ft.replace(parent.getId(), FgAlarmManage.getInstance());
		ft.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the next onCreate reuses this id rather than generating another.
		outState.putInt(KEY_CONTAINER_ID, containerId);
	}

	@Override
	public void onClick(View v) {
	}

}
