/*
 * Shows the version string reported by a device and opens a file-select screen for an update.
 * onCreate binds views, reads the PlayNode from the intent, shows a blocking progress dialog and
 * starts a worker thread. The worker calls PlayerClient.CallCustomFunc with function id 0x10006
 * and an empty payload. Whatever the outcome, it posts GET_VERSION_INFO to the handler, which
 * shows the reply text and dismisses the dialog. initParam must run before the worker starts,
 * since the worker reads node.
 */
package com.teldarix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Player.Core.PlayerClient;
import com.teldarix.R;
import com.teldarix.base.BaseActivity;
import com.teldarix.entity.PlayNode;

public class VersionInfoActivity extends BaseActivity implements View.OnClickListener {
    private final static int GET_VERSION_INFO = 7;
    private final static int NPC_D_DPS_CUSTOM_NI_FUNCID_VER_INFO = 0x10006;
    @BindView(R.id.tv_version_update)
    TextView tvVersionUpdate;
    @BindView(R.id.tv_version_num)
    TextView tvVersionNum;
    PlayNode node;
    ProgressDialog waitingDialog;
    /**
     * Created during construction on the main thread, so handleMessage runs there and may set the
     * text directly; returning false lets the Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == GET_VERSION_INFO) {
                String versionNum = (String) msg.obj;
                tvVersionNum.setText(versionNum);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitingDialog();
                    }
                });
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info);
        ButterKnife.bind(this);
        setTitle(R.string.version_info);
        initParam();
        initWaitingDialog();
        tvVersionUpdate.setOnClickListener(this);
        // The dialog cannot be cancelled and is dismissed only by a GET_VERSION_INFO message. That
        // message is sent for every query, with a null payload when no reply is obtained.
        showWaitingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getIPCVersionNum();
            }
        }).start();
    }

    private void getIPCVersionNum() {
        try {
            PlayerClient client = new PlayerClient();
            // The reply bytes are turned into text with the platform default charset.
            byte[] result = client.CallCustomFunc(node.getDeviceId(), NPC_D_DPS_CUSTOM_NI_FUNCID_VER_INFO, new byte[]{});
            if (result != null) {
                String str = new String(result);
                handler.obtainMessage(GET_VERSION_INFO, str).sendToTarget();
            } else {
                handler.obtainMessage(GET_VERSION_INFO).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(GET_VERSION_INFO).sendToTarget();
        }
    }

    void initParam() {
        node = (PlayNode) getIntent().getSerializableExtra("node");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_version_update) {
            Intent intent = new Intent(VersionInfoActivity.this, FileSelectActivity.class);
            // The same node is forwarded so the file-select screen targets this device.
            intent.putExtra("node", node);
            startActivity(intent);
        }
    }

    private void initWaitingDialog() {
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setTitle(R.string.please_wait);
        waitingDialog.setMessage(getString(R.string.geting_ipc_sys_version));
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
