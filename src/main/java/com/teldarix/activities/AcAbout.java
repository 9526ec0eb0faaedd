/*
 * Shows an about screen with the current server list, the app version and an update button that
 * starts hidden. onCreate inflates the layout, binds the views with ButterKnife, then calls
 * initView, which writes to the bound fields and so must run after binding.
 */
package com.teldarix.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Player.web.websocket.ClientCore;
import com.teldarix.BuildConfig;
import com.teldarix.R;
import com.teldarix.base.BaseActivity;
import com.utils.UpdateUtils;
import com.utils.Utils;

import java.util.Arrays;

public class AcAbout extends BaseActivity {
	@BindView(R.id.tv_company)
	TextView tvCompany;
	@BindView(R.id.tv_copyright)
	TextView tvCopyright;
	@BindView(R.id.tv_server)
	TextView tvServer;
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.tv_version)
	TextView tvVersion;
	@BindView(R.id.tv_website)
	TextView tvWebsite;
	@BindView(R.id.updateBtn)
	Button updateBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		ButterKnife.bind(this);
		initView();
	}

	void initView() {
		// Arrays.toString renders the server array as "[a, b]", or "null" if getCurrentServer
		// returns null, and it is appended directly after the label text.
		String server = getResources().getString(R.string.more_server) + Arrays.toString(ClientCore.getInstance().getCurrentServer());
		tvServer.setText(server);
		tvTitle.setText(getString(R.string.more_about));
		String sVersion = Utils.getVersionName(context);
		// When no version name is found, tvVersion keeps whatever text the layout gives it.
		if (!TextUtils.isEmpty(sVersion)) {
			if("MvLife".equals(BuildConfig.FLAVOR)){
				tvVersion.setText(getString(R.string.app_name_mvlife) + ":" + sVersion);
				tvCompany.setVisibility(View.INVISIBLE);
				tvCopyright.setVisibility(View.INVISIBLE);
				tvWebsite.setVisibility(View.INVISIBLE);
			}else {
				tvVersion.setText(getString(R.string.app_name) + ":" + sVersion);
			}
		}
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a new UpdateUtils. The listener is set before checkUpdate so
				// the callback can show the dialog with the URL it receives.
				final UpdateUtils uu = new UpdateUtils();
				uu.setListener(new UpdateUtils.UpdateListener() {
					@Override
					public void onUpdate(String url) {
						uu.showUpdateDialog(AcAbout.this, url);
					}
				});
				uu.checkUpdate(AcAbout.this);
			}
		});
		// The click listener stays attached while the button is hidden, so making the button
		// visible again restores the update check.
		updateBtn.setVisibility(View.INVISIBLE);
	}

}
