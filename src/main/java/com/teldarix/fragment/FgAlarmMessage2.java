/*
 * Alarm message screen that shows nine message categories and a settings button. onCreateView
 * inflates the layout once, binds the views and attaches this fragment as their click listener. A
 * click on a category starts AcMsgManage for a result, passing the clicked view's own id as the
 * "id" extra; the settings button opens AcAlarmManage instead. When AcMsgManage returns RESULT_OK,
 * a Handler message asks the host AcMain to switch fragments.
 */
package com.teldarix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldarix.R;
import com.teldarix.activities.AcAlarmManage;
import com.teldarix.activities.AcMain;
import com.teldarix.activities.AcMsgManage;
import com.teldarix.base.APP;
import com.teldarix.base.BaseFragment;
import com.widget.SlidingMenu;

/**
 * info 告警消息界面
 */

public class FgAlarmMessage2 extends BaseFragment implements View.OnClickListener {
    /**
     * Each message row is filled in by ButterKnife from the item id in its annotation, so these
     * fields are null until onCreateView has bound them.
     */
    @BindView(R.id.item1_msg)
    TextView alarmMsg;
    @BindView(R.id.item2_msg)
    TextView moveMsg;
    @BindView(R.id.item3_msg)
    TextView faceMsg;
    @BindView(R.id.item4_msg)
    TextView temperatureMsg;
    @BindView(R.id.item5_msg)
    TextView radarMsg;
    @BindView(R.id.item6_msg)
    TextView radarPicMsg;
    @BindView(R.id.item7_msg)
    TextView elecMsg;
    @BindView(R.id.item8_msg)
    TextView watchMsg;
    @BindView(R.id.item9_msg)
    TextView videoMsg;
    @BindView(R.id.btn_setting)
    ImageButton setting;

    /**
     * Factory that stores the given sliding menu on the inherited menu field; nothing else is set
     * until onCreateView runs.
     */
    public static FgAlarmMessage2 getInstance(SlidingMenu menu) {
        FgAlarmMessage2 alarm = new FgAlarmMessage2();
        alarm.menu = menu;
        return alarm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so later calls return the same view without
        // rebinding views or adding click listeners again.
        if (view == null) {
            app = (APP) getActivity().getApplication();
            context = app.getApplicationContext();
            view = inflater.inflate(R.layout.fg_msg, container, false);
            // Binding must come before initView, which calls setOnClickListener on the bound
            // fields and would fail on nulls.
            ButterKnife.bind(this, view);
            initData();
            initView();
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    private void initView() {
        // The same listener serves all ten views; onClick tells them apart by view id.
        alarmMsg.setOnClickListener(this);
        moveMsg.setOnClickListener(this);
        setting.setOnClickListener(this);
        faceMsg.setOnClickListener(this);
        radarMsg.setOnClickListener(this);
        radarPicMsg.setOnClickListener(this);
        elecMsg.setOnClickListener(this);
        watchMsg.setOnClickListener(this);
        videoMsg.setOnClickListener(this);
        temperatureMsg.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View view) {
        // Defaults to the message screen; every category case below reuses this intent and only
        // adds its id.
        Intent intent = new Intent(getActivity(), AcMsgManage.class);
        switch (view.getId()) {
            // Settings launches a different activity without a result and returns early, so it
            // never reaches startActivityForResult.
            case R.id.btn_setting:
                intent = new Intent(getActivity(), AcAlarmManage.class);
                startActivity(intent);
                return;
            case R.id.item1_msg:
                // The extra is the resource id itself, e.g. a tap on item1_msg sends
                // R.id.item1_msg, so the receiver must compare against the same R ids.
                intent.putExtra("id", R.id.item1_msg);
                break;
            case R.id.item2_msg:
                intent.putExtra("id", R.id.item2_msg);
                break;
            case R.id.item3_msg:
                intent.putExtra("id", R.id.item3_msg);
                break;
            case R.id.item4_msg:
                intent.putExtra("id", R.id.item4_msg);
                break;
            case R.id.item5_msg:
                intent.putExtra("id", R.id.item5_msg);
                break;
            case R.id.item6_msg:
                intent.putExtra("id", R.id.item6_msg);
                break;
            case R.id.item7_msg:
                intent.putExtra("id", R.id.item7_msg);
                break;
            case R.id.item8_msg:
                intent.putExtra("id", R.id.item8_msg);
                break;
            case R.id.item9_msg:
                intent.putExtra("id", R.id.item9_msg);
                break;
        }
        // Request code 444 is the value onActivityResult checks for.
        startActivityForResult(intent, 444);
    }

    /**
     * The message content is ignored; any message sent here triggers the fragment switch, and the
     * cast assumes the host activity is AcMain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ((AcMain) getActivity()).fragmentTransaction(1);
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the 444 request triggers the switch; the request code is
        // sent as the message's what value, which the handler never reads.
        if (requestCode == 444 && resultCode == Activity.RESULT_OK) {
            handler.sendEmptyMessage(requestCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
