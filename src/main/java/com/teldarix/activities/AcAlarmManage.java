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


	/**
	 * View.generateViewId needs API 17.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout parent = new FrameLayout(this);
		// replace targets the container by id. A generated id does not clash with resource ids.
		parent.setId(View.generateViewId());
		setContentView(parent);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment fills the whole screen.
		ft.replace(parent.getId(), FgAlarmManage.getInstance());
		ft.commit();
	}

	@Override
	public void onClick(View v) {
	}

}
