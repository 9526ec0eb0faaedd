/*
 * Lists the alarm messages of one alarm category in a pull-to-refresh list, toggles it between a
 * single-column list and a two-column grid, and deletes every listed message. onCreate reads the
 * category from the launch intent in initData before initView builds the adapter on the shared
 * data list. The first onResume then calls refresh, which logs in first if needed and asks the
 * server for alarms. Replies arrive in handler, which fills data and notifies the adapter, so
 * data, adapter and refreshLayout are shared by the UI callbacks and the network callbacks.
 */
package com.teldarix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.Player.web.response.AlarmInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseQueryAlarm;
import com.teldarix.R;
import com.teldarix.adapter.AlarmAdapter;
import com.teldarix.base.APP;
import com.teldarix.base.BaseActivity;
import com.teldarix.entity.AlarmMessage;
import com.teldarix.entity.PlayNode;
import com.utils.AESUtil;
import com.utils.L;
import com.utils.Utils;
import com.widget.TypeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AcMsgManage extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener, TypeRecyclerView.LayoutManagerChangeListener {
    private SwipeRefreshLayout refreshLayout;
    private TypeRecyclerView rv_alarmMessage;
    private TextView head;
    /**
     * Cleared and refilled in place by refresh and the reply handler, and cleared again after a
     * successful delete-all.
     */
    private List<AlarmMessage> data;
    private int id;
    private FloatingActionButton fab;
    private GridLayoutManager grid_manager;
    private LinearLayoutManager linear_manager;
    private DividerItemDecoration decoration;
    /**
     * Each array holds the alarm type codes sent with the query for one menu entry; initData
     * copies one of them into alarmTypes.
     */
    private final int[] person_detect_event = {30};      //人形
    private final int[] face_recognize_event = {17};        //人脸
    private final int[] base_intelligence_event = {1, 3, 4, 2, 5, 31};
    private final int[] temperature_detected_event = {26};
    private final int[] radar_event = {44};
    private final int[] radar_pic_event = {45};
    private final int[] electric_event = {46};
    private final int[] watch_event = {47};
    private final int[] video_event = {48};

    /**
     * Only page 1 is requested, so at most this many alarms are asked for on each refresh.
     */
    private int pageSize = 500;

    /**
     * True until the first onResume, so the automatic load happens once and later resumes only
     * redraw the list.
     */
    private boolean once = true;

    /**
     * Stays null when the launch id matches no menu entry, and is then sent as null to queryAlarm.
     */
    private int[] alarmTypes = null;
    private AlarmAdapter adapter;
    /**
     * Receives the queryAlarm reply. On code 200 each returned alarm is wrapped in an
     * AlarmMessage, but it is added only if its dev_id is non-empty and found in app.parentMap,
     * whose node name becomes devName. For example, three alarms of which one belongs to an
     * unknown device add two rows. Codes 405 or 451 show the login-timed-out notice.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ResponseQueryAlarm response = (ResponseQueryAlarm) msg.obj;
            Log.d(TAG, "handleMessage: response = " + (response == null ? null : response.toJsonString()));
            if (response != null && response.h != null && response.b != null) {
                L.d("MsgManage handler:" + response.b.alarms.length);
                if (response.h.e == 200) {
                    AlarmInfo[] infos = response.b.alarms;
                    for (int i = 0; i < infos.length; i++) {
                        AlarmMessage message = new AlarmMessage(context, infos[i]);
                        if (!TextUtils.isEmpty(infos[i].dev_id)) {
                            PlayNode tempNode = app.parentMap.get(infos[i].dev_id);
                            if (tempNode != null) {
                                message.devName = tempNode.getName();
                                L.d("MsgManage handler add 2:" + message.toString());
                                data.add(message);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (response.h.e == 405 || response.h.e == 451)
                    com.utils.T.showS(R.string.login_timed_out_please_try_again);
            }

            // Runs for success, error codes and a missing reply alike, ending the spinner started
            // in refresh.
            refreshLayout.setRefreshing(false);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fg_alarmmessage);
        initData();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The second condition is true whenever the first block has run, so the first resume both
        // starts the query and notifies the adapter with the just-cleared list.
        if (once) {
            refresh();
            once = false;
        }
        if (!once && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取各个view对象
     */
    void initView() {
        head = (TextView) findViewById(R.id.tv_date);
        head.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        fab= (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        rv_alarmMessage= (TypeRecyclerView) findViewById(R.id.rv_alarmList);
        // Both managers are built once here and reused by changeView on every switch.
        grid_manager=new GridLayoutManager(context,2, LinearLayoutManager.VERTICAL,false);
        linear_manager=new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        rv_alarmMessage.setLayoutManager(linear_manager);
        // data must already exist here, so initData has to run before initView.
        adapter=new AlarmAdapter(this,data,APP.app);
        decoration= new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        rv_alarmMessage.addItemDecoration(decoration);
        rv_alarmMessage.setAdapter(adapter);
        rv_alarmMessage.setOnLayoutManagerChangeListener(this);
    }

    /**
     * Chooses the title and alarm types from the menu item id passed as the "id" extra. With no
     * extra the id is 0, no case matches, and setTitle is never called.
     */
    void initData() {
        data = new ArrayList<>();
        id = this.getIntent().getIntExtra("id", 0);
        switch (id) {

            case R.id.item1_msg:
                setTitle(getResources().getString(R.string.msg_alarm_base_intelligence));
                alarmTypes = base_intelligence_event;
                break;
            case R.id.item2_msg:
                setTitle(getResources().getString(R.string.msg_alarm_person_detect));
                alarmTypes = person_detect_event;
                break;
            case R.id.item3_msg:
                setTitle(getResources().getString(R.string.msg_alarm_face_recognize));
                alarmTypes = face_recognize_event;
                break;
            case R.id.item4_msg:
                setTitle(getResources().getString(R.string.temperature_detected));
                alarmTypes = temperature_detected_event;
                break;
            case R.id.item5_msg:
                setTitle(getResources().getString(R.string.radar_alarm));
                alarmTypes = radar_event;
                break;
            case R.id.item6_msg:
                setTitle(getResources().getString(R.string.radar_pic_alarm));
                alarmTypes = radar_pic_event;
                break;
            case R.id.item7_msg:
                setTitle(getResources().getString(R.string.electric_fence_alarm));
                alarmTypes = electric_event;
                break;
            case R.id.item8_msg:
                setTitle(getResources().getString(R.string.keep_watch_alarm));
                alarmTypes = watch_event;
                break;
            case R.id.item9_msg:
                setTitle(getResources().getString(R.string.video_alarm));
                alarmTypes = video_event;
                break;
        }
    }

    /**
     * 下拉刷新
     */
    void refresh() {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.clear();

        // Guarded because refreshLayout is assigned only in initView.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(true);
        if (app.client.IsLogin()) {
            app.client.queryAlarm(1, pageSize, app.currentUser.getsUserName(), null, alarmTypes, null, null, handler);


        } else {
            String username = AESUtil.decrypt(Utils.ReadString(context,"username_new"));
            String password = AESUtil.decrypt(Utils.ReadString(context,"password_new"));
            app.client.loginServerAtUserId("", username, password, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    ResponseCommon response = (ResponseCommon) msg.obj;
                    if (response != null && response.h != null) {
                        if (response.h.e == 200) {
                            app.getListFromServer();
                            app.client.queryAlarm(1, pageSize,
                                    app.currentUser.getsUserName(), null, alarmTypes, null, null, handler);
                            // Returning here leaves the spinner running; handler stops it when the
                            // alarm reply arrives.
                            return false;
                        } else if (response.h.e == 405 || response.h.e == 451)
                            com.utils.T.showS(R.string.login_timed_out_please_try_again);
                    }
                    // Reached after a failed or missing login reply, which ends the refresh
                    // without querying.
                    refreshLayout.setRefreshing(false);
                    return false;
                }
            }));
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    /**
     * The fab toggles the layout and the delete button starts delete-all; the header click
     * registered in initView matches no case and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                changeView();

                break;
            case R.id.btn_delete:
                deleteAllMsg();
                break;
        }

    }

    /**
     * Switches on the current manager's type. A grid goes back to the single-column list with
     * vertical dividers; anything else becomes the two-column grid with the divider orientation
     * set to horizontal.
     */
    void changeView() {
        RecyclerView.LayoutManager tmpManager = rv_alarmMessage.getLayoutManager();
        if (tmpManager instanceof GridLayoutManager) {
            rv_alarmMessage.setLayoutManager(linear_manager);
            decoration.setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            rv_alarmMessage.setLayoutManager(grid_manager);
            decoration.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
    }

    void jumpToHeader() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Log.d("", "");
    }

    /**
     * Collects the alarm_id of every row in list order; an empty list gives an empty array.
     */
    private String[] getAlarmIds() {
        String[] ret = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            ret[i] = data.get(i).alarm_id;
        }
        return ret;
    }

    /**
     * Does nothing when the list is empty. Otherwise it asks for confirmation, and only the
     * positive button sends the delete request.
     */
    void deleteAllMsg() {
        if (data == null || data.isEmpty())
            return;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.msg_delete_all_alarm)
                .setNegativeButton(R.string.wifisetting_cancel, null)
                .setPositiveButton(R.string.wifisetting_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // All listed ids go in one request. The callback clears the local list
                        // only when the server reports success.
                        app.client.deleteAlarm(getAlarmIds(), new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                // A reply of any other type counts as a failure, like a missing
                                // header or a code other than 200; the list is then left unchanged
                                // and a failure notice is shown.
                                ResponseCommon response = message.obj instanceof ResponseCommon ? (ResponseCommon) message.obj : null;
                                if (response == null || response.h == null || response.h.e != 200) {
                                    com.utils.T.showS(R.string.msg_failure);
                                    return false;
                                }
                                data.clear();
                                // The adapter is given the emptied list before redrawing.
                                adapter.setData(data);
                                adapter.notifyDataSetChanged();
                                return false;
                            }
                        }));
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void onChange() {
        adapter.changeData();
    }
}
