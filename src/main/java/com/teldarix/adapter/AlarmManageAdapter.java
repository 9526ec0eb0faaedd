/*
 * Backs an expandable list in which each group is a PlayNode from app.parentList. A group's
 * children are the PlayNodes stored in app.cameraMap under that group's node id in string form.
 * Check state is not kept in the views. Each row reads it from uiData's DeviceData entries,
 * matched by sDevId. A child checkbox click writes the new state back into uiData and then tells
 * an optional OnCheckedChangedListener. A group's checkbox is display-only and shows whether any
 * of its channels is checked. Child icons are dimmed when either the group or the child is
 * offline.
 */
package com.teldarix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldarix.R;
import com.teldarix.base.APP;
import com.teldarix.entity.PlayNode;
import com.teldarix.fragment.FgAlarmManage;
import com.teldarix.receiver.RefreshReceiver;
import com.utils.L;

public class AlarmManageAdapter extends BaseExpandableListAdapter {
    private final String TAG = this.getClass().getSimpleName() + "_xunxun";
    LayoutInflater inflater;

    /**
     * Supplies both parentList and cameraMap, which must agree: each parent needs a cameraMap
     * entry under its key, or getChildrenCount and getChild dereference a missing list.
     */
    APP app;
    Context context;
    private RefreshReceiver receiver;
    /**
     * The adapter changes the checked flags of this object's DeviceData entries in place, so the
     * owner sees every click without copying.
     */
    FgAlarmManage.UIData uiData;            //请求界面显示数据

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public AlarmManageAdapter(Context context, APP app, FgAlarmManage.UIData uiData) {
        this.app = app;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.uiData = uiData;
    }

    private void registerReceiver() {
    }

    /**
     * All check marks and online states are recomputed from uiData and app on rebind, so calling
     * this after either changes is enough to update the list.
     */
    public void doRefresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        L.e("getGroupCount:" + app.cameraMap.keySet().size());
        // The group count comes from cameraMap's key count, while getGroup indexes parentList, so
        // the two sizes must be equal.
        return app.cameraMap.keySet().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        L.e("getChildernCount:" + app.cameraMap.get(getKey(groupPosition)).size());
        return app.cameraMap.get(getKey(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return app.parentList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return app.cameraMap.get(getKey(groupPosition)).get(childPosition);
    }

    String getKey(int groupPosition) {
        // The map is keyed by strings, so the node id is concatenated with "" to form the key; for
        // example, id 12 gives "12".
        return app.parentList.get(groupPosition).getNodeId() + "";
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        final GroupHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_device_group, viewGroup, false);
            holder = new GroupHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.tv_devicename);
            holder.ibtn_about = (ImageView) view.findViewById(R.id.ibtn_edit);
            holder.img_indicator = (ImageView) view.findViewById(R.id.img_indicator);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            // The group checkbox only reflects its channels' state and cannot be toggled directly.
            holder.checkBox.setClickable(false);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.ibtn_about.setVisibility(View.INVISIBLE);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        PlayNode tempNode = (PlayNode) getGroup(groupPosition);
        holder.tv_name.setText(tempNode.getName());

        holder.ibtn_about.setOnClickListener(new OnModify(tempNode));
        // Recomputed on each bind, so a group updates after doRefresh once one of its children
        // changes in uiData.
        setGroupCheck(tempNode, holder.checkBox);
        int indicatorResourceId = R.drawable.left_icon_devicelist_group_n;
        // The _h indicator marks an expanded group.
        if (isExpanded) {
            indicatorResourceId = R.drawable.left_icon_devicelist_group_h;
        }
        holder.img_indicator.setBackgroundResource(indicatorResourceId);
        L.e("xiao", tempNode.toString());
        return view;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final ChildHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_alarmmanage_device_child, viewGroup, false);
            holder = new ChildHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.tv_devicename);
            holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.img_ico = (ImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        } else {
            holder = (ChildHolder) view.getTag();
        }
        final PlayNode tempNode = (PlayNode) getChild(groupPosition, childPosition);
        holder.tv_name.setText(tempNode.getName());

        final PlayNode nvrPlaynode = (PlayNode) getGroup(groupPosition);
        // The icon is dimmed to 0.1 alpha when the group node is offline, whatever the child's own
        // state. When the group is online, the child is dimmed only if its ucDevState is not 1.
        if (nvrPlaynode.isOnline()) {
            if (tempNode.node.ucDevState == 1) {
                holder.img_ico.setAlpha(1f);
            } else {
                L.d("getChildView name:" + tempNode.getName() + " pos:" + groupPosition + "-" + childPosition+" ipc offline!!!");
                holder.img_ico.setAlpha(0.1f);
            }
        } else {
            L.d("getChildView name:" + tempNode.getName() + " pos:" + groupPosition + "-" + childPosition+" pnvrPlaynode offline!!!");
            holder.img_ico.setAlpha(0.1f);
        }

        //checkbox响应
        setCheck(tempNode, holder.checkbox);
        // The change listener only logs. State is written in the click listener because setChecked
        // during binding fires change callbacks but not clicks. Writing in the change listener
        // would let rebinding a recycled row push stale state into uiData.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged: isChecked = "+isChecked);
            }
        });
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the CheckBox has already toggled, so isChecked() is the
                // new state. uiData is updated before the listener is told.
                setUIData(tempNode.node.sDevId, ((CheckBox) v).isChecked());
                if(onCheckedChangedListener != null){
                    onCheckedChangedListener.onChanged(tempNode.node.sDevId, ((CheckBox) v).isChecked());
                }
            }
        });
        return view;
    }

    /**
     * 设置界面结构化的数据
     *
     * @param devID
     * @param check
     */
    private void setUIData(String devID, boolean check) {
        Log.d(TAG, "setUIData devID:" + devID+" check:"+check);
        // Every entry with a matching device id changes (one per channel), and no match changes
        // nothing. Unlike setCheck, this needs a non-null uiData.
        for (FgAlarmManage.UIData.DeviceData dd : uiData.getDeviceDataList()) {
            if (dd.getsDevId().equals(devID)) {
                dd.setChecked(check);
            }
        }
    }

    /**
     * Takes the first entry whose sDevId matches. A null uiData or no matching entry leaves the
     * box unchecked.
     */
    private void setCheck(PlayNode node, CheckBox checkBox) {
        FgAlarmManage.UIData.DeviceData dd;
        boolean check = false;
        if (uiData != null) {
            for (int i = 0; i < uiData.getDeviceDataList().size(); i++) {
                dd = uiData.getDeviceDataList().get(i);
                if (dd.getsDevId().equals(node.node.sDevId)) {
                    check = dd.isChecked();
                    if (check) {
                        Log.e(TAG, "setCheck: " + check);
                    }
                    break;
                }
            }
        }
        Log.d(TAG, "setCheck: check = "+check);
        checkBox.setChecked(check);
    }

    /**
     * Checks every entry against every channel of the group, and check only ever moves from false
     * to true. For channels A and B, with entry A unchecked and entry B checked, the result is
     * true. A group with no channels stays unchecked.
     */
    private void setGroupCheck(PlayNode node, CheckBox checkBox) {
        FgAlarmManage.UIData.DeviceData dd;
        PlayNode pn;
        boolean check = false;
        if (uiData != null) {
            for (int i = 0; i < uiData.getDeviceDataList().size(); i++) {
                dd = uiData.getDeviceDataList().get(i);
                for (int j = 0; j < node.channels.size(); j++) {
                    pn = node.channels.get(j);
                    if (dd.getsDevId().equals(pn.node.sDevId)) {
                        if (dd.isChecked()) {
                            check = dd.isChecked();
                        }
                    }
                }
            }
        }
        checkBox.setChecked(check);
    }


    class ChildHolder {
        TextView tv_name;
        ImageView img_ico;
        CheckBox checkbox;
    }

    class GroupHolder {
        TextView tv_name;
        ImageView ibtn_about;
        ImageView img_indicator;
        CheckBox checkBox;
    }

    class OnModify implements View.OnClickListener {
        PlayNode node;

        public OnModify(PlayNode node) {
            this.node = node;
        }

        @Override
        public void onClick(View view) {
        }
    }

    public interface OnCheckedChangedListener {
        /**
         * Called after uiData has already been updated, with the clicked child's sDevId and its
         * new checked state.
         */
        void onChanged(String devID, boolean isChecked);
    }

    private OnCheckedChangedListener onCheckedChangedListener;

    /**
     * Only one listener is held; a later call replaces it, and null stops notifications.
     */
    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        this.onCheckedChangedListener = onCheckedChangedListener;
    }
}
