/*
 * Shows and edits the push-alarm settings for the cameras listed under the app's parent nodes.
 * When the view is created it collects their device IDs from app.parentList and app.cameraMap and
 * queries their alarm settings on a worker thread. getPushHandler turns the reply into a UIData
 * list, which drives both the event toggles and the per-device checklist. Turning an event toggle,
 * or checking a device while any event toggle is on, sends the combined event-code list through
 * setAlarmSetting. setPushHandler reports the result and undoes the last change on failure, using
 * the tempDoSetting fields to carry that change from the request to its reply.
 */
package com.teldarix.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Player.Core.Constants;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.NotifyStateInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.teldarix.R;
import com.teldarix.activities.AcAddDevice2;
import com.teldarix.adapter.AlarmManageAdapter;
import com.teldarix.base.APP;
import com.teldarix.entity.OptionInfo;
import com.teldarix.entity.PlayNode;
import com.utils.AlarmUtils;
import com.utils.JsonUtils;
import com.utils.L;
import com.utils.Path;
import com.utils.T;
import com.utils.Utils;
import com.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks, for toggle changes from every ToggleButton, and for device
 * checkbox changes from AlarmManageAdapter, so all user input lands in onClick, onToggle or
 * onChanged.
 */
public class FgAlarmManage extends Fragment implements View.OnClickListener,
        ToggleButton.OnToggleChanged, AlarmManageAdapter.OnCheckedChangedListener {
    private final String TAG = "FgAlarmManage_xunxun";
    DataRefreshReceiver dataRefreshReceiver;
    /**
     * Each array lists the alarm event codes that one toggle controls. base_intelligence_event
     * switches six codes together and the others switch one. getOpenedEvent concatenates the
     * arrays in its own fixed order, which differs from the order they are declared in.
     */
    private final int[] person_detect_event = new int[]{30};
    private final int[] face_recognize_event = new int[]{17};
    private final int[] base_intelligence_event = new int[]{1, 3, 4, 2, 5, 31};
    private final int[] temperature_detected_event = new int[]{26};
    private final int[] radar_event = new int[]{44};
    private final int[] radar_pic_event = new int[]{45};
    private final int[] electric_event = new int[]{46};
    private final int[] watch_event = new int[]{47};

    private final int[] video_event = new int[]{48};

    /**
     * Shared option object that holds the locally stored disturb-mode and alarm-sound flags. It is
     * read in initAlarmConfig and written to Path.optionInfo in onToggle.
     */
    private OptionInfo option = OptionInfo.getInstance();

    private AlarmManageAdapter adp;
    private APP app;
    @BindView(R.id.tg_person_detect)
    ToggleButton tg_person_detect;
    @BindView(R.id.tg_face_recognition)
    ToggleButton tg_face_recognition;
    @BindView(R.id.tg_base_intelligence)
    ToggleButton tg_base_intelligence;
    @BindView(R.id.tg_temperature_detected)
    ToggleButton tg_temperature_detected;
    @BindView(R.id.tg_radar)
    ToggleButton tg_radar;
    @BindView(R.id.tg_radar_pic)
    ToggleButton tg_radar_pic;
    @BindView(R.id.tg_electric_fence)
    ToggleButton tg_electric_fence;
    @BindView(R.id.tg_keep_watch)
    ToggleButton tg_keep_watch;

    @BindView(R.id.tg_video)
    ToggleButton tg_video;

    @BindView(R.id.layout_tg_alarmsound)
    LinearLayout layoutTgAlarmsound;

    @BindView(R.id.tg_disturb)
    ToggleButton tg_disturb;
    @BindView(R.id.tg_alarmsound)
    ToggleButton tg_alarmsound;
    @BindView(R.id.elv_devicelist)
    ExpandableListView elv_devicelist;
    @BindView(R.id.btn_cancel)
    View btn_cancel;

    public FgAlarmManage() {
        super();
    }

    public static FgAlarmManage getInstance() {
        FgAlarmManage instance = new FgAlarmManage();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // app must be set before getAlarmData, which reads app.parentList and app.cameraMap, and
        // before any request, which goes through app.client.
        app = APP.getInstance(getActivity());
        View view = inflater.inflate(R.layout.fg_alarmmanager, container, false);
        ButterKnife.bind(this, view);
        view.findViewById(R.id.btn_add).setOnClickListener(this);

        // The views are wired before the dialog is built, and the dialog is built before
        // getAlarmData calls showWaitingDialog, which would fail if waitingDialog were still null.
        initViews();
        initWaitingDialog();
        registDataRefreshReceiver();
        initAlarmConfig();
        getAlarmData();
        return view;
    }

    private void initAlarmConfig() {
        tg_disturb.setChecked(option.isDisturbMode());
        tg_alarmsound.setChecked(option.isOpenAlarmSound());
    }

    /**
     * Flattens the device tree into one array of device IDs and starts the query. For example, two
     * parents holding 2 and 3 cameras yield 5 IDs in parent-then-child order. The waiting dialog
     * stays up until getPushHandler or the refresh broadcast hides it.
     */
    private void getAlarmData() {
        showWaitingDialog();
        List<String> arrdev = new ArrayList<String>();
        for (int i = 0; i < app.parentList.size(); i++) {
            List<PlayNode> childList = app.cameraMap.get(String.valueOf(app.parentList.get(i).getNodeId()));
            // Parents without an entry in cameraMap, keyed by the parent's node ID as a string,
            // add no devices and are skipped.
            if (childList == null) {
                continue;
            }
            for (int j = 0; j < childList.size(); j++) {
                arrdev.add(childList.get(j).node.sDevId);
            }
        }
        String[] devices = new String[arrdev.size()];
        for (int i = 0; i < arrdev.size(); i++) {
            devices[i] = arrdev.get(i);
        }
        getAlarmSetting(devices);
        Log.d(TAG, "devices:");
    }

    /**
     * Returns the IDs of the devices whose checked flag is set, keeping list order. It reads
     * uiData, so it needs a completed query before it can be called.
     */
    private String[] getCheckedDevID() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < uiData.getDeviceDataList().size(); i++) {
            if (uiData.getDeviceDataList().get(i).isChecked()) {
                list.add(uiData.getDeviceDataList().get(i).getsDevId());
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Built on the first query reply and kept afterwards. Each later successful reply appends to
     * the same device list rather than replacing it.
     */
    private UIData uiData = null;

    /**
     * Runs on the main thread after a successful query. Each event toggle is switched on when at
     * least one device reports one of its codes. A fresh adapter is then built over the same
     * uiData, so the list and the toggles share one set of DeviceData objects.
     */
    private void setData(UIData uiData) {
        hideWaitingDialog();

        tg_face_recognition.setChecked(isDataHasSpeciEvent(uiData, face_recognize_event));
        tg_person_detect.setChecked(isDataHasSpeciEvent(uiData, person_detect_event));
        tg_base_intelligence.setChecked(isDataHasSpeciEvent(uiData, base_intelligence_event));
        tg_temperature_detected.setChecked(isDataHasSpeciEvent(uiData, temperature_detected_event));
        tg_radar.setChecked(isDataHasSpeciEvent(uiData, radar_event));
        tg_radar_pic.setChecked(isDataHasSpeciEvent(uiData, radar_pic_event));
        tg_electric_fence.setChecked(isDataHasSpeciEvent(uiData, electric_event));
        tg_keep_watch.setChecked(isDataHasSpeciEvent(uiData, watch_event));
        tg_video.setChecked(isDataHasSpeciEvent(uiData, video_event));
        setCheckState(uiData);
        adp = new AlarmManageAdapter(getActivity(), app, uiData);
        adp.setOnCheckedChangedListener(this);
        elv_devicelist.setAdapter(adp);
    }

    /**
     * A device starts checked exactly when the server returned at least one alarm event for it. A
     * device with an empty or null list starts unchecked.
     */
    private void setCheckState(UIData uiData) {
        for (UIData.DeviceData dd : uiData.getDeviceDataList()) {
            if (dd.getAlarmTypes() == null || dd.getAlarmTypes().isEmpty()) {
                dd.setChecked(false);
            } else {
                dd.setChecked(true);
            }
        }
    }

    /**
     * Returns true as soon as any device reports any code from speciEvent, using nested early
     * breaks. For example, with devices reporting [17] and [], the face array {17} gives true, and
     * the radar array {44} gives false. It expects each device's alarm type list to be non-null,
     * which getPushHandler ensures by always setting a list.
     */
    private boolean isDataHasSpeciEvent(UIData uiData, int[] speciEvent) {
        boolean ret = false;
        for (UIData.DeviceData dd : uiData.getDeviceDataList()) {
            for (int faceEvent : speciEvent) {
                for (int deviceEvent : dd.getAlarmTypes()) {
                    if (deviceEvent == faceEvent) {
                        ret = true;
                        break;
                    }
                }
                if (ret) {
                    break;
                }
            }
            if (ret) {
                break;
            }
        }
        return ret;
    }

    private boolean isDataHasPersonDetect(UIData uiData) {
        return false;
    }

    private boolean isDataHasBaseIntelligence(UIData uiData) {
        return false;
    }

    /**
     * The alarm-sound row is hidden, yet its toggle is still wired and initialised, so its stored
     * value keeps working.
     */
    private void initViews() {
        layoutTgAlarmsound.setVisibility(View.GONE);
        btn_cancel.setOnClickListener(this);
        tg_disturb.setOnToggleChanged(this);
        tg_alarmsound.setOnToggleChanged(this);
        tg_person_detect.setOnToggleChanged(this);
        tg_face_recognition.setOnToggleChanged(this);
        tg_base_intelligence.setOnToggleChanged(this);
        tg_temperature_detected.setOnToggleChanged(this);
        tg_radar.setOnToggleChanged(this);
        tg_radar_pic.setOnToggleChanged(this);
        tg_electric_fence.setOnToggleChanged(this);
        tg_keep_watch.setOnToggleChanged(this);
        tg_video.setOnToggleChanged(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button is disabled for 1000 ms after launching AcAddDevice2 so that a quick
            // double tap cannot start the activity twice. view is a final copy so the delayed
            // Runnable can re-enable it.
            case R.id.btn_add:
                final View view = v;
                v.setEnabled(false);
                Intent it = new Intent(getActivity(), AcAddDevice2.class);
                startActivity(it);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 1000);
                break;
            case R.id.btn_cancel:
                getActivity().finish();
                break;

            default:
                break;
        }
    }

    /**
     * The null check stops a second registration. The receiver is registered on the host context
     * and must be unregistered in onDestroy.
     */
    private void registDataRefreshReceiver() {
        if (dataRefreshReceiver == null) {
            dataRefreshReceiver = new DataRefreshReceiver();
            IntentFilter intentFilter = new IntentFilter("refresh_data");
            getContext().registerReceiver(dataRefreshReceiver, intentFilter);
        }
    }

    ProgressDialog waitingDialog;

    /**
     * The dialog cannot be cancelled, so it stays up until a reply, a failure path or the refresh
     * broadcast dismisses it.
     */
    private void initWaitingDialog() {
        waitingDialog = new ProgressDialog(getContext());
        waitingDialog.setTitle(getString(R.string.please_wait));
        waitingDialog.setMessage(getString(R.string.update_device_list));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);

    }

    private void showWaitingDialog() {
        waitingDialog.show();
    }

    private void hideWaitingDialog() {
        waitingDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegistDataRefreshReceiver();

    }

    /**
     * The field is set back to null so that a repeated call does nothing rather than unregistering
     * the receiver twice.
     */
    private void unRegistDataRefreshReceiver() {
        if (dataRefreshReceiver != null) {
            getContext().unregisterReceiver(dataRefreshReceiver);
            dataRefreshReceiver = null;
        }
    }

    /**
     * Reacts to the "refresh_data" broadcast by redrawing the device list if an adapter exists and
     * by closing the waiting dialog.
     */
    class DataRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_data")) {
                if (adp != null) {
                    adp.notifyDataSetChanged();
                }
                hideWaitingDialog();
            }
        }
    }

    /**
     * Remember the last change sent to the server. Exactly one of tempDoSettingTB or
     * tempDoSettingDevID is set for a pending request, and setPushHandler reads them to undo that
     * change if the request fails.
     */
    ToggleButton tempDoSettingTB;
    String tempDoSettingDevID;
    boolean tempDoSettingChecked;

    /**
     * Records the toggle and clears the device ID, so a failure after this point reverts the
     * switch rather than a checkbox.
     */
    @Override
    public void onToggle(View v, boolean on) {
        tempDoSettingTB = (ToggleButton) v;
        tempDoSettingDevID = null;
        switch (v.getId()) {
            // Alarm sound and disturb mode are only saved to the local option file and send no
            // request.
            case R.id.tg_alarmsound:
                option.setOpenAlarmSound(on);
                Utils.saveJsonObject(option, Path.optionInfo);
                break;
            case R.id.tg_disturb:
                option.setDisturbMode(on);
                Utils.saveJsonObject(option, Path.optionInfo);
                break;

            // All nine event toggles share one path: the request is rebuilt from the state of
            // every toggle, not just the one that changed.
            case R.id.tg_person_detect:
            case R.id.tg_face_recognition:
            case R.id.tg_base_intelligence:
            case R.id.tg_temperature_detected:
            case R.id.tg_radar:
            case R.id.tg_radar_pic:
            case R.id.tg_electric_fence:
            case R.id.tg_keep_watch:

            case R.id.tg_video:

                onAlarmToggleChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the full set of switched-on codes for every checked device. The flag is on only when
     * that set is non-empty. For example, with every event toggle off, an empty code array is sent
     * with the off flag, which becomes operation 2 in setAlarmSetting.
     */
    private void onAlarmToggleChanged() {
        showWaitingDialog();
        boolean on = getOpenedEvent().length == 0 ? false : true;
        setAlarmSetting(getCheckedDevID(), getOpenedEvent(), on);
    }

    /**
     * Works in two passes: it first sums the lengths of the switched-on arrays to size the result,
     * then copies each array in at the running offset start. For example, with face recognition
     * and base intelligence on, len is 1 + 6 = 7 and the result is [17, 1, 3, 4, 2, 5, 31].
     */
    private int[] getOpenedEvent() {
        int len = 0;
        len += tg_face_recognition.toggleOn ? face_recognize_event.length : 0;
        len += tg_person_detect.toggleOn ? person_detect_event.length : 0;
        len += tg_base_intelligence.toggleOn ? base_intelligence_event.length : 0;
        len += tg_temperature_detected.toggleOn ? temperature_detected_event.length : 0;
        len += tg_radar.toggleOn ? radar_event.length : 0;
        len += tg_radar_pic.toggleOn ? radar_pic_event.length : 0;
        len += tg_electric_fence.toggleOn ? electric_event.length : 0;
        len += tg_keep_watch.toggleOn ? watch_event.length : 0;

        len += tg_video.toggleOn ? video_event.length : 0;

        int[] events = new int[len];
        int start = 0;

        if (tg_face_recognition.toggleOn) {
            System.arraycopy(face_recognize_event, 0, events, start, face_recognize_event.length);
            start += face_recognize_event.length;
        }

        if (tg_person_detect.toggleOn) {
            System.arraycopy(person_detect_event, 0, events, start, person_detect_event.length);
            start += person_detect_event.length;
        }

        if (tg_base_intelligence.toggleOn) {
            System.arraycopy(base_intelligence_event, 0, events, start, base_intelligence_event.length);
            start += base_intelligence_event.length;
        }

        if (tg_temperature_detected.toggleOn) {
            System.arraycopy(temperature_detected_event, 0, events, start, temperature_detected_event.length);
            start += temperature_detected_event.length;
        }

        if (tg_radar.toggleOn) {
            System.arraycopy(radar_event, 0, events, start, radar_event.length);
            start += radar_event.length;
        }

        if (tg_radar_pic.toggleOn) {
            System.arraycopy(radar_pic_event, 0, events, start, radar_pic_event.length);
            start += radar_pic_event.length;
        }

        if (tg_electric_fence.toggleOn) {
            System.arraycopy(electric_event, 0, events, start, electric_event.length);
            start += electric_event.length;
        }

        if (tg_keep_watch.toggleOn) {
            System.arraycopy(watch_event, 0, events, start, watch_event.length);
            start += watch_event.length;
        }

        if (tg_video.toggleOn) {
            System.arraycopy(video_event, 0, events, start, video_event.length);
            start += video_event.length;
        }
        return events;
    }

    /**
     * A checkbox change is sent only while at least one event toggle is on. It then targets just
     * that device, with checked as the on or off flag. With every event toggle off, only the local
     * list is refreshed.
     */
    @Override
    public void onChanged(String devID, boolean checked) {
        if (tg_face_recognition.toggleOn || tg_person_detect.toggleOn
                || tg_base_intelligence.toggleOn || tg_temperature_detected.toggleOn
                || tg_radar.toggleOn || tg_radar_pic.toggleOn
                || tg_electric_fence.toggleOn || tg_keep_watch.toggleOn||
        tg_video.toggleOn) {
            showWaitingDialog();
            // Clearing the toggle and storing the device ID makes a failure reset this device's
            // checked flag instead of flipping a switch.
            tempDoSettingTB = null;
            tempDoSettingDevID = devID;
            tempDoSettingChecked = checked;
            setAlarmSetting(new String[]{devID}, getOpenedEvent(), checked);
        }
        if (adp != null) {
            adp.doRefresh();
        }
    }

    private void getAlarmSetting(PlayNode node) {
        app.client.queryAlarmSettings(node.node.sDevId, getPushHandler);
    }

    /**
     * The query runs on a new thread. Its reply reaches getPushHandler, whose Handler was created
     * with the fragment on the main thread, so UI updates happen there.
     */
    private void getAlarmSetting(final String[] devids) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                app.client.queryAlarmSettings(devids, getPushHandler);
            }
        }).start();
    }

    private Handler getPushHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Created lazily, so the first reply sets up the shared list that every later reply
            // appends to.
            if (uiData == null) {
                uiData = new UIData();
                uiData.setDeviceDataList(new ArrayList<UIData.DeviceData>());
            }

            ResponseQueryAlarmSettings responseQueryAlarmSettings = (ResponseQueryAlarmSettings) msg.obj;
            if (responseQueryAlarmSettings != null
                    && responseQueryAlarmSettings.h != null) {
                // Only a 200 header with at least one device counts as success. In that case each
                // device's event codes and ID become one DeviceData entry, and setData fills the
                // screen when the fragment is still attached.
                if (responseQueryAlarmSettings.h.e == 200
                        && responseQueryAlarmSettings.b != null
                        && responseQueryAlarmSettings.b.devs != null && responseQueryAlarmSettings.b.devs.length > 0) {
                    for (int j = 0; j < responseQueryAlarmSettings.b.devs.length; j++) {
                        UIData.DeviceData dd = new UIData.DeviceData();
                        dd.setAlarmTypes(new ArrayList<Integer>());
                        int[] events = responseQueryAlarmSettings.b.devs[j].alarm_events;
                        NotifyStateInfo[] notifies = responseQueryAlarmSettings.b.devs[j].notifies;

                        for (int alarmType : events) {
                            dd.getAlarmTypes().add(alarmType);
                        }

                        dd.setsDevId(responseQueryAlarmSettings.b.devs[j].dev_id);
                        uiData.getDeviceDataList().add(dd);

                        TAlarmSetInfor.toTAlarmSetInfor(responseQueryAlarmSettings.b.devs[j]);
                        L.d(TAG, "getPushHandler alarmInfo:" + JsonUtils.javaBean2Json(responseQueryAlarmSettings.b.devs[j]));

                    }
                    // Skipped when the fragment is detached, so nothing is bound to views that may
                    // no longer belong to an activity.
                    if (getActivity() != null) {
                        setData(uiData);
                    }
                    return true;
                }

                // A non-200 code is logged, and 405 or 451 also shows the login-timeout message. A
                // 200 reply with no devices falls through to only hiding the dialog.
                if (responseQueryAlarmSettings.h.e != 200) {
                    if (responseQueryAlarmSettings.h.e == 405 || responseQueryAlarmSettings.h.e == 451) {
                        T.showS(R.string.login_timed_out_please_try_again);
                    }
                    L.d("xunxun200", "responseQueryAlarmSettings.h.e=" + responseQueryAlarmSettings.h.e);
                }
            } else {
                L.d(TAG, "getPushHandler fail");
                T.showS(R.string.msg_get_params_fail);

                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
            hideWaitingDialog();
            return false;
        }

    });


    /**
     * The request runs on a worker thread and its reply arrives on setPushHandler. The whole devs
     * and events arrays go out in one call.
     */
    private void setAlarmSetting(final String[] devs, final int[] events, final boolean on) {
        Log.d(TAG, "setAlarmSetting devs:" + JsonUtils.javaBean2Json(devs)
                + " events:" + JsonUtils.javaBean2Json(events) + " on:" + on);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1 turns the push on, 2 turns it off
                app.client.alarmSettings(on ? 1 : 2, AlarmUtils.getPushToken(), events, setPushHandler, devs);
            }

        }).start();
    }

    /**
     * Hides the dialog first on every path. A 200 header counts as success, and any other result
     * shows the failure message, with 405 or 451 also showing the login-timeout message.
     */
    private Handler setPushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            hideWaitingDialog();
            ResponseCommon responseCommon = (ResponseCommon) msg.obj;
            if (responseCommon != null && responseCommon.h != null
                    && responseCommon.h.e == 200) {
                Log.d(TAG, "setPushHandler ok!");
                T.showS(R.string.msg_set_params_success);
                return true;
            } else {
                if (responseCommon != null && responseCommon.h != null
                        && (responseCommon.h.e == 405 || responseCommon.h.e == 451)) {
                    T.showS(R.string.login_timed_out_please_try_again);
                }
                T.showS(R.string.msg_set_params_fail);

                // On failure the last toggle tapped in onToggle is flipped back, so the switch
                // again matches the server state. After a device checkbox change, that device's
                // checked flag is set back instead.
                if (tempDoSettingTB != null) {
                    // setToggle is given the inverse of the current state, undoing the user's tap.
                    tempDoSettingTB.setToggle(!tempDoSettingTB.toggleOn);
                }
                // Every entry with a matching ID is reset, and the adapter is redrawn so the
                // checkbox shows the restored value.
                if (tempDoSettingDevID != null && uiData != null) {
                    for (UIData.DeviceData dd : uiData.getDeviceDataList()) {
                        if (tempDoSettingDevID.equals(dd.getsDevId())) {
                            dd.setChecked(!tempDoSettingChecked);
                        }
                    }
                    if (adp != null) {
                        adp.doRefresh();
                    }
                }

            }
            return false;
        }
    });

    /**
     * Returns true when the alarm info has a notification of the phone-push type whose parameter
     * equals this device's current push token. It returns false for null input or null
     * notifications.
     */
    boolean isNotify(TAlarmSetInfor alarmInfo) {
        if (alarmInfo == null || alarmInfo.notifies == null)
            return false;
        for (NotifyStateInfo notifyInfo : alarmInfo.notifies) {
            if (notifyInfo.notify_type == Constants.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
                    && notifyInfo.notify_param.equals(AlarmUtils.getPushToken()))
                return true;
        }
        return false;
    }

    /**
     * Carries the queried alarm state shared between this fragment and AlarmManageAdapter.
     * deviceDataList holds one entry per device returned by the server.
     */
    public static class UIData {
         private boolean isFaceRecognize;
         private boolean isPersonDetect;
        private boolean isBaseIntelligence;

        public boolean isFaceRecognize() {
            return isFaceRecognize;
        }

        public void setFaceRecognize(boolean faceRecognize) {
            isFaceRecognize = faceRecognize;
        }

        public boolean isPersonDetect() {
            return isPersonDetect;
        }

        public void setPersonDetect(boolean personDetect) {
            isPersonDetect = personDetect;
        }

        public boolean isBaseIntelligence() {
            return isBaseIntelligence;
        }

        public void setBaseIntelligence(boolean baseIntelligence) {
            isBaseIntelligence = baseIntelligence;
        }

        /**
         * One device row: its ID, the checkbox state shown in the list, and the event codes the
         * server reported for it.
         */
        public static class DeviceData {
             private String sDevId;
             private boolean checked;
             private List<Integer> alarmTypes;

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            public String getsDevId() {
                return sDevId;
            }

            public void setsDevId(String sDevId) {
                this.sDevId = sDevId;
            }

            public List<Integer> getAlarmTypes() {
                return alarmTypes;
            }

            public void setAlarmTypes(List<Integer> alarmTypes) {
                this.alarmTypes = alarmTypes;
            }
        }

        /**
         * Set in getPushHandler before any use. The list is shared by reference with the adapter,
         * so changes to checked flags are seen on both sides.
         */
        private List<DeviceData> deviceDataList;

        public List<DeviceData> getDeviceDataList() {
            return deviceDataList;
        }

        public void setDeviceDataList(List<DeviceData> deviceDataList) {
            this.deviceDataList = deviceDataList;
        }
    }
}
