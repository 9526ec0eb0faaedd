/*
 * Shows devices found by a local search in a two-line row: the device name, then either the
 * address and port or the device id, depending on isIp. Clicks are passed by position to an
 * optional listener set through setOnItemClickListener.
 */
package com.teldarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Player.Source.TSearchDev;

import java.util.List;

/**
 * 局域网搜索到的设备：名称，以及 IP 添加时的地址和端口或 P2P 添加时的序列号
 */
public class LocalDeviceAdapter2 extends BaseAdapter {
    /**
     * Read in getView on each bind; after changing it, call notifyDataSetChanged before the rows
     * show the other second line.
     */
    public boolean isIp;
    private Context context;
    private List<TSearchDev> list;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public LocalDeviceAdapter2(Context context, List<TSearchDev> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the platform's two-line layout, whose ids text1 and text2 are filled below.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TSearchDev dev = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(dev.sDevName);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(isIp ? dev.sIpaddr_1 + ":" + dev.iDevPort : dev.sDevId);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored. The position passed is the one bound to
                // this row on its latest getView.
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        return convertView;
    }
}
