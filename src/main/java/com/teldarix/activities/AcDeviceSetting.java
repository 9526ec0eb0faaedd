/*
 * Device settings menu for the PlayNode passed in the "node" extra. Each entry opens another
 * screen with the node or one of its channels. Only the modify entry expects a result; on success
 * the node is refreshed from the application's device list, so later clicks pass the updated
 * device.
 */
package com.teldarix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.teldarix.R;
import com.teldarix.base.BaseActivity;
import com.teldarix.entity.PlayNode;

import java.util.List;

/**
 * 设备设置：修改设备、通道名、报警输出、版本信息
 */
public class AcDeviceSetting extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that links the modify-device launch to the result handling in onActivityResult.
     */
    private static final int MODIFY_DEVICE = 1;
    PlayNode node;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_device_setting);
        // The screen expects the "node" extra; the title comes from it.
        node = (PlayNode) getIntent().getSerializableExtra("node");
        setTitle(node.getName());
        findViewById(R.id.tv_modify_device).setOnClickListener(this);
        findViewById(R.id.tv_channel_name).setOnClickListener(this);
        findViewById(R.id.tv_alarm_output).setOnClickListener(this);
        findViewById(R.id.tv_version_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify_device:
                Intent it = new Intent(this, AcAddDevice2.class);
                it.putExtra("node", node);
                // An empty ip selects the "p2p" model; any other value selects "ip".
                it.putExtra("model", TextUtils.isEmpty(node.ip) ? "p2p" : "ip");
                startActivityForResult(it, MODIFY_DEVICE);
                break;
            case R.id.tv_channel_name:
                // 通道名修改页面列出同一设备下的通道，传入其中一个通道
                List<PlayNode> channels = app.cameraMap.get(node.node.dwNodeId);
                if (channels != null && channels.size() > 0) {
                    startActivity(new Intent(this, AcModifyCameraName.class).putExtra("node", channels.get(0)));
                }
                break;
            case R.id.tv_alarm_output:
                startActivity(new Intent(this, AcAlarmControllers.class).putExtra("node", node));
                break;
            case R.id.tv_version_info:
                startActivity(new Intent(this, VersionInfoActivity.class).putExtra("node", node));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MODIFY_DEVICE && resultCode == RESULT_OK) {
            // 设备列表已刷新，取新的节点
            for (PlayNode device : app.parentList) {
                // The loop does not stop at a match, so if several entries share the id, the last
                // one wins.
                if (device.getNodeId() == node.getNodeId()) {
                    node = device;
                    setTitle(node.getName());
                }
            }
        }
    }
}
