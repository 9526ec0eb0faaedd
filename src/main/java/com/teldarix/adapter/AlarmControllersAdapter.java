/*
 * Shows one row per LockerInfo output, with its alias and an icon chosen from its status and
 * NcOrNo, and toggles that output when the row is tapped. A tap opens a shared modal waiting
 * dialog. A background thread then sends a JSON request carrying the flipped status through
 * PlayerClient.CallCustomFunc for the node's device. The reply's StatusCode is handled back on the
 * UI thread through activity.runOnUiThread. Code 0 flips the LockerInfo's status in place and
 * redraws the icon, any other code shows a toast with that code, and every path ends by dismissing
 * the dialog.
 */
package com.teldarix.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSONObject;
import com.teldarix.R;
import com.teldarix.base.MyBaseAdapter;
import com.teldarix.entity.LockerInfo;
import com.teldarix.entity.PlayNode;
import com.utils.T;

import java.util.List;

public class AlarmControllersAdapter extends MyBaseAdapter {

    /**
     * Held by reference, so a successful toggle writes the new status into these same LockerInfo
     * objects.
     */
    private List<LockerInfo> alarmControllers;
    private Activity activity;
    /**
     * Supplies both the device id passed to CallCustomFunc and the dwNodeId sent as DevId in every
     * request.
     */
    private PlayNode node;
    /**
     * One dialog serves all rows. It cannot be cancelled by the user, so every request path must
     * end in hideWaitingDialog.
     */
    ProgressDialog waitingDialog;

    public AlarmControllersAdapter(List<LockerInfo> alarmControllers, Activity activity, PlayNode node) {
        this.alarmControllers = alarmControllers;
        this.activity = activity;
        this.node = node;
        // Built here because it needs the Activity and must exist before the first tap calls
        // show().
        initWaitingDialog();
    }

    @Override
    public int getCount() {
        return alarmControllers.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmControllers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.alarm_controller_item, null);
            holder.tv_alarm_controller_name = (TextView) convertView.findViewById(R.id.tv_alarm_controller_name);
            holder.iv_alarm_controller = (ImageView) convertView.findViewById(R.id.iv_alarm_controller);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder finalHolder = holder;
        final LockerInfo li = alarmControllers.get(position);
        holder.tv_alarm_controller_name.setText(li.IOAlias);
        // A status of 0 or below clears the icon. Otherwise NcOrNo picks which status counts as
        // closed: with NcOrNo 0, status 1 is closed; with any other NcOrNo, status 2 is. For
        // example, NcOrNo 1 with status 2 gives doorClosed true and the R.drawable.open image.
        if (li.status > 0) {
            boolean doorClosed;
            if (li.NcOrNo == 0) {
                doorClosed = li.status == 1;
            } else {
                doorClosed = li.status == 2;
            }
            holder.iv_alarm_controller.setImageResource(doorClosed ? R.drawable.open : R.drawable.closed);
        } else {
            holder.iv_alarm_controller.setImageDrawable(null);
        }
        // The listener is replaced on every bind so it captures the LockerInfo for this position,
        // not one from a recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaitingDialog();
                // CallCustomFunc blocks, so it runs off the UI thread, and every UI change is
                // posted back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An entry with status 0 or below sends nothing; the tap only dismisses
                        // the dialog.
                        if (li != null && li.status > 0) {
                            // The request asks for the opposite state: status 1 becomes 2 and any
                            // other positive status becomes 1.
                            final int tempStatus = li.status == 1 ? 2 : 1;
                            PlayerClient playerClient = new PlayerClient();

                            JSONObject jso = new JSONObject();
                            PlayNode curnode = node;
                            int devChNo = node.devChNo;
                            jso.put("NVRUuid", "");
                            jso.put("SessionId", "");
                            jso.put("MsgId", "");
                            // Apart from the three empty fields and DevId, the request copies this
                            // output's fields unchanged from li; only Status carries the requested
                            // value.
                            jso.put("DevId", curnode.node.dwNodeId);
                            jso.put("OutId", li.OutId);
                            jso.put("IsExtcard", li.IsExtcard ? 1 : 0);
                            jso.put("IOAlias", li.IOAlias);
                            jso.put("RecoverTime", li.RecoverTime);
                            jso.put("NcOrNo", li.NcOrNo);
                            jso.put("Status", tempStatus);
                            byte[] result = playerClient.CallCustomFunc(curnode.getDeviceId(), 65546, jso.toString().getBytes());
                            // A null result counts as no reply. The bytes are decoded with the
                            // platform default charset before being parsed as JSON.
                            String str = result == null ? null : new String(result);
                            JSONObject jo = str == null ? null : JSONObject.parseObject(str);
                            // With no reply, or a reply without StatusCode, the status and icon
                            // stay as they were and only the dialog closes.
                            if (jo != null && jo.containsKey("StatusCode")) {
                                final int StatusCode = jo.getInteger("StatusCode");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (StatusCode == 0) {
                                            // Flips from the current li.status, which matches
                                            // tempStatus unless the status changed while the
                                            // request was running.
                                            li.status = li.status == 1 ? 2 : 1;
                                            boolean doorClosed;
                                            if (li.NcOrNo == 0) {
                                                doorClosed = li.status == 1;
                                            } else {
                                                doorClosed = li.status == 2;
                                            }
                                            finalHolder.iv_alarm_controller.setImageResource(doorClosed ? R.drawable.open : R.drawable.closed);
                                        } else {
                                            // The failure text is chosen from the unchanged
                                            // status: status 1 reports close_door_fail, any other
                                            // status open_door_fail, each followed by the returned
                                            // code.
                                            if (li.status == 1) {
                                                T.showS(activity.getString(R.string.close_door_fail) + " code = " + StatusCode);
                                            } else {
                                                T.showS(activity.getString(R.string.open_door_fail) + " code = " + StatusCode);
                                            }
                                        }
                                        hideWaitingDialog();
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideWaitingDialog();
                                    }
                                });
                            }
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideWaitingDialog();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        return convertView;
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
    }

    class ViewHolder {
        TextView tv_alarm_controller_name;
        ImageView iv_alarm_controller;
    }

    private void initWaitingDialog() {
        // The dialog is indeterminate and not cancelable, so it stays up until hideWaitingDialog
        // is called.
        waitingDialog = new ProgressDialog(activity);
        waitingDialog.setTitle(R.string.please_wait);
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);
    }

    private void showWaitingDialog() {
        waitingDialog.show();
    }

    private void hideWaitingDialog() {
        waitingDialog.dismiss();
    }
}
