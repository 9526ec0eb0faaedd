/*
 * Lists the account's devices in a ListView, holding a reference to app.parentList. APP clears and
 * refills that list in place, so doRefresh only has to notify. Each row shows a device name
 * colored by online state and the comma-separated names of its channels. A tap opens
 * AcDeviceSetting with the device.
 */
package com.teldarix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldarix.R;
import com.teldarix.activities.AcDeviceSetting;
import com.teldarix.base.APP;
import com.teldarix.entity.PlayNode;

import java.util.List;

/**
 * 设备列表：每台设备的名称（在线绿色、离线灰色）和它的通道，点击进入设备设置
 */
public class DevicelistAdapter extends BaseAdapter {
    private Context context;
    private APP app;
    private List<PlayNode> devices;

    public DevicelistAdapter(Context context, APP app) {
        this.context = context;
        this.app = app;
        // APP.setNodes refills this same list object, so the reference stays valid across reloads.
        devices = app.parentList;
    }

    public void doRefresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; every view below is set on each call, so no value from a previously
        // shown device remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_devicelist, parent, false);
        }
        final PlayNode device = devices.get(position);
        TextView tvName = convertView.findViewById(R.id.tv_devicename);
        tvName.setText(device.getName());
        tvName.setTextColor(context.getResources().getColor(device.isOnline() ? R.color.green : R.color.gray));
        StringBuilder names = new StringBuilder();
        // cameraMap is keyed by the device's node id text; a device with no entry gets an empty
        // channel line.
        List<PlayNode> channels = app.cameraMap.get(device.node.dwNodeId);
        if (channels != null) {
            for (PlayNode channel : channels) {
                // Example: channels named A and B give "A, B", because the separator is added only
                // before the second and later names.
                names.append(names.length() > 0 ? ", " : "").append(channel.getName());
            }
        }
        ((TextView) convertView.findViewById(R.id.tv_channels)).setText(names);
        // A new listener per call captures this position's device, so a recycled row opens the
        // device it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AcDeviceSetting.class);
                intent.putExtra("node", device);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
