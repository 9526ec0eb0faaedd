/*
 * Lists the alarm outputs of the device passed in the intent under "node". onCreate reads the
 * node, builds the wait dialog and gives the shared alarmControllers list to the adapter. Each
 * onResume starts a worker thread that queries the device, parses the JSON reply into LockerInfo
 * entries and swaps them into that list on the UI thread.
 */
package com.teldarix.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teldarix.R;
import com.teldarix.adapter.AlarmControllersAdapter;
import com.teldarix.base.BaseActivity;
import com.teldarix.entity.LockerInfo;
import com.teldarix.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;

public class AcAlarmControllers extends BaseActivity {
	@BindView(R.id.lv_alarm_controllers)
	ListView lv_alarm_controllers;
	ProgressDialog waitingDialog;
	/**
	 * The adapter holds this same list instance, so it is changed in place and never reassigned.
	 */
	List<LockerInfo> alarmControllers = new ArrayList<LockerInfo>();
	AlarmControllersAdapter alAdapter = null;
	PlayNode node;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_alarm_controllers);
		ButterKnife.bind(this);
		setTitle(R.string.alarm_out_put);
		initParam();
		initWaitingDialog();
		// Runs after initParam so the adapter receives the node read from the intent.
		alAdapter = new AlarmControllersAdapter(alarmControllers,AcAlarmControllers.this,node);
		lv_alarm_controllers.setAdapter(alAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list reflects the device state each time the screen
		// returns to the foreground.
		getLockerInfo();
	}
	void initParam(){
		node = (PlayNode) getIntent().getSerializableExtra("node");
	}
	private void getLockerInfo(){
		// The dialog is not cancelable. It is dismissed by the UI-thread callback at the end
		// of the worker, or when the activity is destroyed.
		showWaitingDialog();
		new Thread(new Runnable(){
			@Override
			public void run() {
				PlayerClient playerClient = new PlayerClient();
				// Collected into a fresh list so that repeated resumes do not append duplicates.
				final List<LockerInfo> loaded = new ArrayList<LockerInfo>();
				// A local copy of the field is taken, and the worker reads devChNo, the node id
				// and the device id from it.
				PlayNode currentNode = node;
				int devChNo = currentNode.devChNo;
				JSONObject js = new JSONObject();
				js.put("NVRUuid", "");
				js.put("SessionId", "");
				js.put("MsgId","");
				js.put("DevId", currentNode.node.dwNodeId);
				byte[] result;
				// The request JSON is sent as bytes in the platform default charset. A null reply
				// skips parsing and leaves loaded empty.
				result = playerClient.CallCustomFunc(currentNode.getDeviceId(), 65545, js.toString().getBytes());

				if(result != null){
					// The reply is decoded with the platform default charset. An empty string
					// skips parsing.
					String resultString = new String(result);
					if (!TextUtils.isEmpty(resultString)) {
						JSONObject response = JSONObject.parseObject(resultString);
						if (response != null && response.containsKey("AlaramOutStatus")) {
							JSONArray jsa = response.getJSONArray("AlaramOutStatus");
							JSONObject jo = null;
							for (int j = 0; j < jsa.size(); j++) {
								jo = jsa.getJSONObject(j);
								LockerInfo lk = new LockerInfo();
								lk.OutId = jo.getInteger("OutId");
								lk.IOAlias = jo.getString("IOAlias");
								lk.RecoverTime = jo.getInteger("RecoverTime");
								lk.status = jo.getInteger("status");
								lk.NcOrNo = jo.getInteger("NcOrNo");
								lk.IsExtcard = false;
								loaded.add(lk);
							}
						}
						// Extension card entries carry no NcOrNo, so that field keeps its default,
						// and IsExtcard is true, unlike entries from the first array.
						if (response != null && response.containsKey("ExtcardStatus")) {
							JSONArray jsa = response.getJSONArray("ExtcardStatus");
							JSONObject jo = null;
							for (int j = 0; j < jsa.size(); j++) {
								jo = jsa.getJSONObject(j);
								LockerInfo lk = new LockerInfo();
								lk.OutId = jo.getInteger("OutId");
								lk.IOAlias = jo.getString("IOAlias");
								lk.RecoverTime = jo.getInteger("RecoverTime");
								lk.status = jo.getInteger("status");
								lk.IsExtcard = true;
								loaded.add(lk);
							}
						}
					}
				}
				// The adapter's list is only changed here on the UI thread. A failed or empty
				// reply clears the list and still dismisses the dialog.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alarmControllers.clear();
						alarmControllers.addAll(loaded);
						alAdapter.notifyDataSetChanged();
						hideWaitingDialog();
					}
				});
			}
		}).start();
	}

	private void initWaitingDialog() {
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setTitle(R.string.please_wait);
		waitingDialog.setIndeterminate(true);
		// Cannot be cancelled by the user, so it stays until hideWaitingDialog is called.
		waitingDialog.setCancelable(false);
	}

	private void showWaitingDialog(){
		waitingDialog.show();
	}

	private void hideWaitingDialog(){
		waitingDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog is not left attached to a window that is
		// going away.
		hideWaitingDialog();
		super.onDestroy();
	}
}
