/*
 * Shows alarm messages in a RecyclerView. Each row binds a message's event name, device name and
 * time, and shows the checked mark when its alarm id is a key of checkedMap. Creating an adapter
 * reloads the static checkedMap for the current user, so the map follows the adapter created most
 * recently. A tap on a row opens a detail screen chosen by the event type and passes the message
 * along; other types ignore the tap.
 */
package com.teldarix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldarix.R;
import com.teldarix.activities.ACTemperatureDetail;
import com.teldarix.activities.AcMsgFaceRecognizeDetail;
import com.teldarix.activities.RadarDetailActivity;
import com.teldarix.base.APP;
import com.teldarix.entity.AlarmMessage;
import com.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 告警消息列表：每条告警的事件、设备名和时间，点击打开人脸、体温或雷达告警的详情
 */
public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.Holder> {
    /** Reviewed temperature (Celsius) by alarm id, kept per user under "alarmTemCheckedSet". */
    public static HashMap<String, Double> checkedMap = new HashMap<>();

    private Context context;
    private List<AlarmMessage> data;

    public AlarmAdapter(Context context, List<AlarmMessage> data, APP app) {
        this.context = context;
        this.data = data;
        // The key is the user name with the suffix appended, so each account has its own set;
        // app.currentUser must be set before this runs.
        checkedMap = Utils.getHashMapData(context, app.currentUser.getsUserName() + "alarmTemCheckedSet");
    }

    public void setData(List<AlarmMessage> data) {
        // This does not notify the RecyclerView; call changeData or another notify method
        // afterward so the rows match the new list.
        this.data = data;
    }

    /** The list was switched between list and grid: the items are laid out again. */
    public void changeData() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_alarm_message, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AlarmMessage msg = data.get(position);
        holder.tv_event.setText(msg.eventName);
        holder.tv_devname.setText(msg.devName);
        holder.tv_time.setText(msg.alarm_time);
        // Only whether the id is present matters here; the stored temperature value is not read.
        holder.tv_checked.setVisibility(checkedMap.containsKey(msg.alarm_id) ? View.VISIBLE : View.GONE);
        // A new listener is made on each bind and captures this row's message, so a recycled row
        // opens the message it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(msg);
            }
        });
    }

    /** Face (17), temperature (26) and radar (44, 45) alarms have a detail screen. */
    private void openDetail(AlarmMessage msg) {
        Intent intent;
        // Example: eventType 44 opens RadarDetailActivity with extra deviceId set to msg.devId,
        // plus the msg extra; eventType 3 reaches default and returns without starting anything.
        switch (msg.eventType) {
            case 17:
                intent = new Intent(context, AcMsgFaceRecognizeDetail.class);
                break;
            case 26:
                intent = new Intent(context, ACTemperatureDetail.class);
                break;
            case 44:
            case 45:
                intent = new Intent(context, RadarDetailActivity.class);
                intent.putExtra("deviceId", msg.devId);
                break;
            default:
                return;
        }
        intent.putExtra("msg", msg);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // data must not be null; the count is that of the list last given.
        return data.size();
    }

    /**
     * Caches the four TextViews of item_alarm_message so binding does no view lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView tv_event, tv_devname, tv_time, tv_checked;

        Holder(View itemView) {
            super(itemView);
            tv_event = (TextView) itemView.findViewById(R.id.tv_event);
            tv_devname = (TextView) itemView.findViewById(R.id.tv_devname);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_checked = (TextView) itemView.findViewById(R.id.tv_checked);
        }
    }
}
