/*
 * Settings panel of the sliding menu, with three entries that open the local settings, flow and
 * about screens, a logout entry, and three toggles. The alarm-sound and do-not-disturb toggles
 * start from the shared OptionInfo instance, and the auto-login toggle starts from the stored
 * "autologin" boolean. onToggle writes each change back. Logout shows the progress dialog, asks
 * the client to log out, and waits for logoutHan. On a non-empty reply, logoutHan clears app data
 * and moves to the login screen.
 */
package com.teldarix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Player.web.response.ResponseCommon;
import com.teldarix.R;
import com.teldarix.activities.AcAbout;
import com.teldarix.activities.AcFlow;
import com.teldarix.activities.AcLocalSetting;
import com.teldarix.activities.AcLogin;
import com.teldarix.base.BaseFragment;
import com.teldarix.entity.OptionInfo;
import com.utils.L;
import com.utils.Path;
import com.utils.Utils;
import com.widget.SlidingMenu;
import com.widget.ToggleButton;

/** SlidingMenu--设置界面 */
public class FgMore2 extends BaseFragment implements View.OnClickListener, ToggleButton.OnToggleChanged{
	
	@BindView(R.id.config_more) TextView configMore;
	@BindView(R.id.flow_more) TextView flowMore;
	@BindView(R.id.about_more) TextView aboutMore;
	
	private OptionInfo option;
	
	public static FgMore2 getInstance(SlidingMenu menu) {
		FgMore2 fg = new FgMore2();
		fg.menu = menu;
		return fg;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached in the inherited field, so binding, listener setup and the super call
		// happen only on the first call.
		if (this.view == null) {
			this.view = inflater.inflate(R.layout.fg_more2, container, false);
			ButterKnife.bind(this, view);
			initParams();
			setViews();
			super.onCreateView(inflater, container, savedInstanceState);
		}
		return this.view;
	}
	
	/**
	 * option must be set before setViews reads the initial toggle states from it.
	 */
	void initParams() {
		option = OptionInfo.getInstance();
	}
	
	void setViews() {
		configMore.setOnClickListener(this);
		flowMore.setOnClickListener(this);
		aboutMore.setOnClickListener(this);
		view.findViewById(R.id.logout_more).setOnClickListener(this);
		((ToggleButton) view.findViewById(R.id.tg_alarmsound)).setChecked(option.isOpenAlarmSound());
		((ToggleButton) view.findViewById(R.id.tg_disturb)).setChecked(option.isDisturbMode());
		((ToggleButton) view.findViewById(R.id.tg_autologin)).setChecked(Utils.ReadBoolean(context, "autologin"));
		// Listeners are attached only after all three initial states have been set.
		for (int id : new int[]{R.id.tg_alarmsound, R.id.tg_disturb, R.id.tg_autologin})
			((ToggleButton) view.findViewById(id)).setOnToggleChanged(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.config_more:
			startActivity(new Intent(getActivity(), AcLocalSetting.class));
			break;
		case R.id.flow_more:
			startActivity(new Intent(getActivity(), AcFlow.class));
			break;
		case R.id.about_more:
			startActivity(new Intent(getActivity(), AcAbout.class));
			break;
		case R.id.logout_more:
			// The dialog is dismissed in logoutHan once the client posts its reply.
			progress.show();
			app.client.logoutServer(logoutHan);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onToggle(View v, boolean on) {
		// Alarm sound and do-not-disturb are stored on the shared OptionInfo instance and saved to
		// its file. Auto-login is stored on its own under the "autologin" key.
		switch (v.getId()) {
		case R.id.tg_alarmsound:
			option.setOpenAlarmSound(on);
			Utils.saveJsonObject(option, Path.optionInfo);
			break;
		case R.id.tg_disturb:
			option.setDisturbMode(on);
			Utils.saveJsonObject(option, Path.optionInfo);
			break;
		case R.id.tg_autologin:
			Utils.saveBoolean(context, "autologin", on);
			break;

		default:
			break;
		}
	}

	
	/**
	 * Built at field initialisation without an explicit looper, so it delivers on the looper of
	 * the thread that created the fragment.
	 */
	private Handler logoutHan = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			progress.dismiss();
			ResponseCommon response = (ResponseCommon) msg.obj;
			// A missing reply, or one without h, only closes the dialog, and the user stays on
			// this screen.
			if (response == null || response.h == null) 
				return false;
			L.e("成功注销");
			// The current activity is finished and app data cleared before the login screen starts
			// with the "logout" extra set to true.
			getActivity().finish();
			Intent it = new Intent(getActivity(), AcLogin.class);
			// setFlags(0) replaces any flags on the intent with none.
			it.setFlags(0);
			app.clearData();
			it.putExtra("logout", true);
			startActivity(it);
			return false;
		}
	});
}
