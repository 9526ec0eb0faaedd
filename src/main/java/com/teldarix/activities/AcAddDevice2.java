/*
 * Adds a new camera device to the user's account, or edits an existing one, over either a direct
 * IP address or a peer-to-peer serial. onCreate sets up the form and reads the optional node to
 * edit, and in edit mode a worker thread asks the device for its model. Save runs in this order:
 * validate the input, check the new credentials online (edit mode only), get a channel count, then
 * send the add or modify request. Each background step posts its result to its own Handler, so
 * every step runs on the UI thread. A server success triggers a list refresh, and the
 * "refresh_data" broadcast that follows ends the screen.
 */
package com.teldarix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Player.Core.PlayerClient;
import com.Player.Source.DevInfo;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TSearchDev;
import com.Player.web.request.ConnectInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.teldarix.R;
import com.teldarix.base.BaseActivity;
import com.teldarix.entity.PlayNode;
import com.orhanobut.logger.Logger;
import com.stream.NewAllStreamParser;
import com.utils.JsonUtils;
import com.utils.L;
import com.utils.T;
import com.utils.Utils;
import com.dallalix.widget.scan.qrcode.QrCodeScanActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AcAddDevice2 extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Codes the player library or server returns; chHandler and checkPwdHandler compare against
     * them. CHANNEL_ERROR is also posted locally when no channel count is known.
     */
    public static final int PORT_ERROR = -153;
    public static final int ACCOUNT_ERROR = -101;
    public static final int PWD_ERROR = -102;
    public static final int IP_ERROR1 = -9;
    public static final int IP_ERROR2 = -2;
    public static final int DEVICE_OFFLINE = -112;
    public static final int CHANNEL_ERROR = -10000;
    @BindView(R.id.rdo_add)
    RadioGroup rdo_add;
    @BindView(R.id.rbtn_ip)
    RadioButton rbtn_ip;
    @BindView(R.id.rbtn_p2p)
    RadioButton rbtn_p2p;
    @BindView(R.id.btn_search)
    ImageButton btn_search;
    @BindView(R.id.btn_save)
    Button btn_save;
    @BindView(R.id.et_deviceName)
    EditText etDeviceName;
    @BindView(R.id.et_seria)
    TextView et_seria;
    @BindView(R.id.et_port)
    EditText etPort;
    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_deviceName_parent)
    View deviceNameParent;
    @BindView(R.id.tv_type)
    TextView tv_type;
    @BindView(R.id.img_code)
    ImageView img_code;
    @BindView(R.id.tv_line)
    TextView tv_line;
    @BindView(R.id.llt_port)
    LinearLayout llt_port;
    /**
     * The number of automatic re-submits chHandler allows for a failed channel lookup before it
     * reports the error.
     */
    private final int RETRY_MAX = 3;
    /**
     * A snapshot of the form fields, filled by getInput and read later by worker threads and
     * handlers.
     */
    private String sDevName;
    private String sSeria;
    private String sPort;
    private String sUserName;
    private String sPwd;
    private String model;
    /**
     * The node being edited; it stays null when a new device is added.
     */
    PlayNode node;
    boolean isModify;
    private boolean isIP;
    RefreshReceiver refreshReceiver;
    List<TSearchDev> list;
    private AppCompatDialog dialog;
    private final int PORT_DEFAULT = 5800;
    /**
     * The stored connection details of the edited node, set only in edit mode by initParam.
     */
    TDevNodeInfor info;


    /**
     * GETMODEL_* and CheckPWD_* share the values 0 and 1, which is harmless because each pair goes
     * to a different Handler.
     */
    private final int GETMODEL_OK = 0;

    private final int GETMODEL_FAIL = 1;

    private final int CheckPWD_OK = 0;

    private final int CheckPWD_FAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_device);
        setTitle(R.string.title_adddevice);
        ButterKnife.bind(this);
        // The order matters: initView runs while isModify is still false, and initParam then
        // switches on edit mode before setViews fills the fields from the stored node.
        initView();
        initParam();
        setViews();
        registRefreshReceiver();
    }

    private void initView() {

        // A non-null "model" extra of "p2p" or "ip" locks the form to that mode and relabels the
        // save button; setViews later depends on it whenever a node is passed.
        model = (String) getIntent().getSerializableExtra("model");
        if (model != null) {
            if (model.equals("p2p")) {
                setTitle(R.string.title_p2p);
                rbtn_ip.setEnabled(false);
                // The click is posted so that it runs after onCreate has returned, when the
                // listeners are set and isModify is already true, so clearView leaves the
                // pre-filled edit values in place.
                rbtn_ip.post(new Runnable() {
                    @Override
                    public void run() {
                        rbtn_p2p.performClick();
                    }
                });
            } else if (model.equals("ip")) {
                setTitle(R.string.title_ip);
                rbtn_p2p.setEnabled(false);
                rbtn_ip.post(new Runnable() {
                    @Override
                    public void run() {
                        rbtn_ip.performClick();
                    }
                });
            }
            btn_save.setText(getResources().getString(R.string.modify));
        }
        hideDeviceName();
        btn_search.setOnClickListener(this);
        rdo_add.setOnCheckedChangeListener(this);
        btn_save.setOnClickListener(this);
        img_code.setOnClickListener(this);
        etPort.setHint(String.valueOf(PORT_DEFAULT));
        // This calls the listener directly to set up the P2P layout without changing which radio
        // button is checked.
        onCheckedChanged(rdo_add, R.id.rbtn_p2p);

    }

    private void showDeviceName() {
        deviceNameParent.setVisibility(View.VISIBLE);
    }

    private void hideDeviceName() {
        deviceNameParent.setVisibility(View.GONE);
    }

    /**
     * When adding, the name field is shown. When editing, the serial field gets the device ID
     * (P2P) or address (IP), the other fields come from the stored info, and the device model is
     * then fetched to decide whether the name field stays.
     */
    void setViews() {
        if (!isModify) {
            showDeviceName();
        } else {
            if (model.equals("p2p")) {
                et_seria.setText(info.pDevId);
            } else if (model.equals("ip")) {
                et_seria.setText(info.pAddress);
            }
            etDeviceName.setText(node.getName());
            etPort.setText("" + info.devport);
            etUsername.setText(info.pDevUser);
            etPwd.setText(info.pDevPwd);
            // The stored channel number is kept so that a v5 device keeps its channel when
            // getChannel runs during an edit.
            channelNo = info.iChNo;

            getDeviceModel();
        }

    }

    /**
     * Connects with the node's saved parameters on a background thread, posts either the DevInfo
     * or a failure to modelHandler, and always disconnects afterwards.
     */
    private void getDeviceModel() {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayerClient client = new PlayerClient();
                DevInfo devinfo = new DevInfo();
                L.d(TAG, "getDeviceModel node.connecParams:" + node.connecParams);
                int retval = client.CameraGetDevInfo(node.connecParams, devinfo);
                if (retval == 0) {
                    modelHandler.obtainMessage(GETMODEL_OK, devinfo).sendToTarget();
                    L.d(TAG, "CameraGetDevInfo 获取成功：" + devinfo.toString());
                } else {
                    modelHandler.obtainMessage(GETMODEL_FAIL).sendToTarget();
                    L.e(TAG, "CameraGetDevInfo 获取失败！=" + retval);
                }
                client.CameraDisconnect();
            }
        }).start();
    }

    /**
     * A device type starting with "v7" hides the name field and sets version 7; any other type, or
     * a failed query, shows it and sets version 5.
     */
    private Handler modelHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GETMODEL_OK:
                    DevInfo devinfo = (DevInfo) msg.obj;
                    if (devinfo.sDevType.startsWith("v7")) {
                        onV7();
                    } else {
                        onV5();
                    }
                    break;
                case GETMODEL_FAIL:
                    onV5();
                    break;
            }
            // The progress dialog opened by getDeviceModel closes here on both outcomes.
            dismissProgress();
            return false;
        }
    });

    private void onV5() {
        L.d(TAG, "onV5");
        showDeviceName();
        version = 5;
    }

    private void onV7() {
        L.d(TAG, "onV7");
        hideDeviceName();
        version = 7;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                Intent it = new Intent(this, AcSearchLocalDevice.class);
                it.putExtra("isIp", isIP);
                // Request code 999 brings the chosen device back in onActivityResult; the isIp
                // extra tells the search screen which mode is active.
                startActivityForResult(it, 999);
                break;
            case R.id.btn_save:
                doCommit();
                break;
            case R.id.img_code:
                // QR scanning only applies to P2P serials.
                if (!isIP) {
                    Intent intent = new Intent(this, QrCodeScanActivity.class);
                    startActivityForResult(intent, 888);
                }
        }
    }

    /**
     * The device generation found by getDeviceModel: 0 until known, then 5 or 7.
     */
    private int version = 0;

    private void doCommit() {
        if (checkInput()) {
            addDevice(isIP);
        }
    }

    /**
     * Counts automatic re-submits. needRetry allows 3, so the fourth failure in a row is reported
     * and the count is reset.
     */
    private int retryCount = 0;

    private boolean needRetry() {
        if (retryCount < RETRY_MAX) {
            retryCount++;
            L.d(TAG, "retry count:" + retryCount);
            return true;
        }
        return false;
    }

    private void resetRetry() {
        retryCount = 0;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // IP mode shows the port row and divider and hides the QR icon; P2P mode does the reverse.
        // Both modes clear the fields unless editing.
        switch (checkedId) {
            case R.id.rbtn_ip: {
                tv_type.setText(getResources().getString(R.string.item4));
                isIP = true;
                clearView();
                tv_line.setVisibility(View.VISIBLE);
                img_code.setVisibility(View.GONE);
                llt_port.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.rbtn_p2p: {
                tv_type.setText(getResources().getString(R.string.adddevice_serias));
                clearView();
                isIP = false;
                tv_line.setVisibility(View.GONE);
                img_code.setVisibility(View.VISIBLE);
                llt_port.setVisibility(View.GONE);
            }
            break;
            // Any other ID falls back to P2P mode for the flag only, without changing the views.
            default:
                isIP = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A device from the search screen: in IP mode its address and port fill the form directly.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            TSearchDev info = (TSearchDev) data.getSerializableExtra("device");
            if (info == null)
                return;
            etDeviceName.setText(info.sDevName);
            if (isIP) {
                et_seria.setText(info.sIpaddr_1);
                etPort.setText(String.valueOf(info.iDevPort));
            } else {
                // p2p添加
                try {
                    // In P2P mode, the private static StrOffset method of NewAllStreamParser is
                    // called through reflection with the device ID and channel count to get the
                    // encoded ID.
                    Method f = NewAllStreamParser.class.getDeclaredMethod("StrOffset", String.class, int.class);
                    f.setAccessible(true);
                    String encoded = (String) f.invoke(null, info.sDevId, info.usChNum);
                    // The channel count becomes two hex digits, for example 4 → "4" → "04" and 16
                    // → "10", and goes between the encoded ID and the closing "A".
                    String ch = Integer.toHexString(info.usChNum);
                    if (ch.length() == 1)
                        ch = "0" + ch;
                    encoded = "ZAX" + encoded + ch + "A";
                    L.d(TAG, "encoded:" + encoded);
                    et_seria.setText(encoded);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == 888 && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.containsKey(QrCodeScanActivity.EXTRA_NAME_SCAN_RESULT)) {
                String result = bundle.getString(QrCodeScanActivity.EXTRA_NAME_SCAN_RESULT);
                // keep only the part after the first '?'
                if (!TextUtils.isEmpty(result) && result.contains("?")) {
                    result = result.substring(result.indexOf("?") + 1);

                }
                et_seria.setText(result);
                // The username defaults to "admin"; the password is cleared only when adding, so
                // an edit keeps the stored one.
                etUsername.setText("admin");
                if (!isModify) {
                    etPwd.setText("");
                }
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(this, getResources().getString(R.string.Scan_code_failed), Toast.LENGTH_LONG).show();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * A "node" extra switches the screen into edit mode and loads that node's stored info.
     */
    void initParam() {
        node = (PlayNode) getIntent().getSerializableExtra("node");
        if (node != null) {
            // 修改状态
            isModify = true;
            info = node.getInfo();
        }
        list = new ArrayList<TSearchDev>();
    }

    /**
     * Full validation before save. Serial, name, username and password must all be non-empty, and
     * so must the port in IP mode. Name and username must be 1–32 characters and the password at
     * most 32. A P2P serial must be exactly 12 or 18 characters.
     */
    boolean checkInput() {
        getInput();
        // This local list holds only the values to test; it hides the field of the same name.
        List<String> list = new ArrayList<>();
        list.add(sSeria);
        if (isIP) {
            list.add(sPort);
        }
        list.add(sDevName);
        list.add(sUserName);
        list.add(sPwd);
        for (String str : list) {
            if (TextUtils.isEmpty(str)) {
                T.showS(R.string.msg_input_cannot_empty);
                return false;
            }
        }
        if (sDevName.length() < 1 || sDevName.length() > 32) {
            T.showS(R.string.devicename_lenth_error);
            return false;
        }

        if (sUserName.length() < 1 || sUserName.length() > 32) {
            T.showS(R.string.device_username_lenth_error);
            return false;
        }
        if (sPwd.length() > 32) {
            T.showS(R.string.device_password_lenth_error);
            return false;
        }
        if (!isIP) {
            if (sSeria.length() == 12) {
                return true;
            } else if (sSeria.length() == 18) {
                return true;
            } else {
                T.showS(R.string.msg_serial_error);
                return false;
            }
        }
        return true;
    }

    /**
     * A lighter second check used by addDevice: the name and serial must be present, plus the
     * username, and also the port in IP mode. The password is not checked here.
     */
    boolean checkInput(boolean isIP) {
        if (!TextUtils.isEmpty(sDevName) && !TextUtils.isEmpty(sSeria)) {
            if (isIP) {
                if (!TextUtils.isEmpty(sPort) && !TextUtils.isEmpty(sUserName)) {
                    return true;
                }
            } else {
                if (!TextUtils.isEmpty(sUserName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * In edit mode the changed credentials are checked against the device before the channel step;
     * when adding, the channel step runs at once. The progress dialog stays up until a handler
     * dismisses it.
     */
    void addDevice(boolean isIP) {
        if (checkInput(isIP)) {
            if (!progress.isShowing())
                progress.show();
            if (isModify) {
                checkPwdOnline();
            } else {
                getChannel(isIP);
            }
        }
    }

    /**
     * Builds connection parameters from the new username and password. IP mode uses the typed
     * address and port; P2P mode keeps the stored address and port. The channel number is read
     * from the node's current parameters and passed for both channel arguments.
     */
    private void checkPwdOnline() {
        final String connectParams;
        if(isIP){
            ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(node.connecParams);
            connectParams = DevItemInfo.toConnectParams(node.node.usVendorId, convertUMID(), sSeria,
                    Integer.valueOf(sPort), sUserName, sPwd, connectInfo.DevChNo, connectInfo.DevChNo, info.streamtype);
        }else {
            ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(node.connecParams);
            connectParams = DevItemInfo.toConnectParams(node.node.usVendorId, convertUMID(), info.pAddress,
                    info.devport, sUserName, sPwd, connectInfo.DevChNo, connectInfo.DevChNo,  info.streamtype);
        }
        // The query runs off the UI thread; checkPwdHandler gets the DevInfo on success or the
        // return code on failure, and the client is disconnected either way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayerClient client = new PlayerClient();
                DevInfo devinfo = new DevInfo();
                L.d(TAG, "checkPwdOnline node.connecParams:" + node.connecParams);
                int retval = client.CameraGetDevInfo(connectParams, devinfo);
                if (retval == 0) {
                    checkPwdHandler.obtainMessage(CheckPWD_OK, devinfo).sendToTarget();
                    L.d(TAG, "checkPwdOnline 获取成功：" + devinfo.toString());
                } else {
                    checkPwdHandler.obtainMessage(CheckPWD_FAIL, retval).sendToTarget();
                    L.e(TAG, "checkPwdOnline 获取失败！=" + retval);
                }
                client.CameraDisconnect();
            }
        }).start();
    }

    /**
     * On success the save goes on to the channel step. On failure the code is mapped to a message,
     * and a code outside the listed ones closes the progress dialog without any toast.
     */
    private Handler checkPwdHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            L.d(TAG, "checkPwdHandler msg.what:" + msg.what);
            switch (msg.what) {
                case CheckPWD_OK:
                    getChannel(isIP);
                    break;
                case CheckPWD_FAIL:
                    dismissProgress();
                    String str = null;
                    int errCode = (int) msg.obj;

                    if (errCode == PWD_ERROR) {
                        str = getString(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR);
                    } else if (errCode == ACCOUNT_ERROR) {
                        str = getString(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR);
                    } else if (errCode == IP_ERROR1) {
                        str = getString(R.string.NPC_D_MPI_MON_ERROR_CONNECT_FAIL);
                    } else if (errCode == DEVICE_OFFLINE) {
                        str = getString(R.string.msg_device_offline);
                    } else if (errCode == PORT_ERROR) {
                        // The same code gets a different message depending on whether P2P mode is
                        // selected.
                        if (rbtn_p2p.isChecked()) {
                            str = getString(R.string.account_error);
                        } else {
                            str = getString(R.string.port_error);
                        }
                    }
                    if (str != null) {
                        Toast.makeText(AcAddDevice2.this, str, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Reads the form into the s* fields. An empty port falls back to the hint, which initView sets
     * to PORT_DEFAULT, so an empty port becomes "5800".
     */
    void getInput() {
        sDevName = etDeviceName.getText().toString();
        sSeria = et_seria.getText().toString().trim();
        sPort = etPort.getText().toString();
        sUserName = etUsername.getText().toString();
        sPwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(sPwd)) {
            sPwd = "";
        }
        if (TextUtils.isEmpty(sPort)) {
            sPort = etPort.getHint().toString();
        }
    }


    private int chNum = -1;

    /**
     * Posts a channel count, or an error code, to chHandler as the message's what value.
     */
    void getChannel(boolean isIP) {
        L.d(TAG, "getChannel isIP:" + isIP);
        // In IP mode no count is queried: CHANNEL_ERROR is always posted. After the retries,
        // chHandler therefore shows the channel picker so the user can choose one.
        if (isIP) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.e("isIP == true");
                    Logger.e("UMID sSeria=" + sSeria + " sUserName=" + sUserName);
                    chHandler.sendEmptyMessage(CHANNEL_ERROR);
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PlayerClient client = new PlayerClient();
                    // A positive return from the device query means the device is reachable. The
                    // count that is actually posted is then chosen: a v5 device being edited keeps
                    // its stored channelNo, and every other case derives it from the serial
                    // through Utils.getResult. A result of zero or less is posted unchanged as an
                    // error code.
                    int result = client.CameraGetDevChNum(convertUMID(), sUserName, sPwd);
                    if (result > 0) {
                        if (sSeria.length() < 0) {
                            result = CHANNEL_ERROR;
                        } else {
                            // 修改状态,并且是v5设备
                            if (version == 5 && isModify) {
                                result = channelNo;
                            } else {
                                // 给过两种情况1、添加新设备2、v7设备修改
                                result = Utils.getResult(sSeria);
                            }

                        }

                    }
                    chHandler.sendEmptyMessage(result);
                    L.e(TAG, "result之前=" + result);
                }
            }).start();
        }
    }

    /**
     * True for negative codes other than the five named errors; for example, CHANNEL_ERROR
     * (-10000) gives true and PWD_ERROR (-101) gives false.
     */
    private boolean needReplaceErrorCode(int result) {
        return result < 0 && result != ACCOUNT_ERROR && result != PWD_ERROR && result != PORT_ERROR && result != DEVICE_OFFLINE && result != IP_ERROR1;
    }

    private int channelNo = 0;
    /**
     * Routes the channel result. A value of 1 or more goes to the server as a modify or add
     * request answered on addHandler. IP errors and DEVICE_OFFLINE are shown at once. Any other
     * code triggers up to RETRY_MAX re-submits through doCommit, then a final message or, in IP
     * mode, the channel picker.
     */
    private Handler chHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean islocal = app.client.isLocalList();
            L.e("islocal:"+islocal);
            boolean hasRetryError = false;
            if (msg.what >= 1) {
                final  int chNo = msg.what;
                // In edit mode the node's stored channel number info.iChNo is sent, not the chNo
                // from the message.
                if (isModify) {
                    if (isIP) {
                        app.client.modifyNodeInfo(node.getNodeId() + "", sDevName,
                                node.node.iNodeType, info.devicetype, node.node.usVendorId, info.pDevId,
                                sSeria, Integer.valueOf(sPort), sUserName,
                                sPwd, info.iChNo, info.streamtype, "",
                                1, addHandler);
                    } else {

                        app.client.modifyNodeInfo(node.getNodeId() + "", sDevName,
                                node.node.iNodeType, info.devicetype, node.node.usVendorId, convertUMID(),
                                info.pAddress, info.devport, sUserName,
                                sPwd, info.iChNo, info.streamtype, "",
                                1, addHandler);
                    }
                } else {
                    if (isIP) {
                        // A new IP device picks one of two vendor codes depending on whether the
                        // port is "34567", and registers chNo for both channel arguments.
                        app.client.addNodeInfo(sDevName, "0", 1, 0, sPort.equals("34567") ? 2060 : 1009, "", convertUMID(),
                                Integer.valueOf(sPort), sUserName, sPwd, chNo, chNo, 1, 0, 0, addHandler);
                    } else {

                        // A new P2P device is registered under the converted UMID with the vendor
                        // that vendorID derives from the typed serial.
                        app.client.addNodeInfo(sDevName, "0", 1, 2, vendorID(sSeria), convertUMID(),
                                "", 0, sUserName,
                                sPwd, chNo, chNo, 1, 0, 0, addHandler);
                    }
                }


            } else if (msg.what == IP_ERROR1 || msg.what == IP_ERROR2) {
                progress.dismiss();
                T.showS(getString(R.string.msg_IP_error) + ":" + msg.what);
            } else if (msg.what == DEVICE_OFFLINE) {
                progress.dismiss();
                T.showS(R.string.msg_device_offline);
            } else {
                // Only this branch keeps the retry count. Every other outcome resets it below, so
                // the next save starts again with 3 retries.
                hasRetryError = true;
                if (needRetry()) {
                    doCommit();
                } else {
                    resetRetry();

                    if (msg.what == CHANNEL_ERROR) {
                        progress.dismiss();
                        if (isIP) {
                            showChannelDialog();
                        }

                    } else if (msg.what == ACCOUNT_ERROR || msg.what == PWD_ERROR) {
                        progress.dismiss();
                        T.showS(R.string.account_error);
                    } else {
                        progress.dismiss();
                        T.showS(R.string.msg_network_error);
                    }
                }
            }
            if (!hasRetryError) {
                resetRetry();
            }
            return false;
        }
    });

    /**
     * A 16-character ID always maps to the HZXM vendor. Otherwise the first two characters decide:
     * "xm", "Xm" or "xM" give HZXM, and anything else, "XM" included, gives UMSP. The ID must be
     * at least 2 characters long.
     */
    int vendorID(String umid){
        if(umid.length()==16){
            return PlayerClient.NPC_D_MON_VENDOR_ID_HZXM;
        }else {
            if(umid.substring(0,2).contains("xm")||umid.substring(0,2).contains("Xm")||(umid.substring(0,2).contains("xM"))){
                return PlayerClient.NPC_D_MON_VENDOR_ID_HZXM;
            }else {
                return PlayerClient.NPC_D_MON_VENDOR_ID_UMSP;
            }
        }
    }

    /**
     * Handles the server's reply to add or modify. Code 200 keeps the progress dialog open and
     * asks for the device list again; the broadcast that follows ends the screen. Any other reply,
     * or none, closes the dialog, and 405 or 451 also shows a login-timeout message.
     */
    private Handler addHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ResponseCommon response = (ResponseCommon) msg.obj;
            if (response == null || response.h == null || response.h.e != 200) {
                progress.dismiss();
            }
            if (response != null && response.h != null) {
                if (response.h.e == 200) {
                    app.getListFromServer();
                    T.showS(R.string.update_device_list);

                } else if (response.h.e == 405 || response.h.e == 451) {
                    T.showS(R.string.login_timed_out_please_try_again);
                }
            }
            return false;
        }
    });

    /**
     * Reports whether any top-level node already has this address (IP mode) or this UMID (P2P
     * mode).
     */
    private boolean checkNodeByIpOrId(String ipOrId) {
        for (int i = 0; i < app.parentList.size(); i++) {
            if (isIP) {
                if (ipOrId.equals(app.parentList.get(i).ip)) {
                    return true;
                }
            } else {
                if (ipOrId.equals(app.parentList.get(i).umid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An 18-character serial is turned into a UMID by NewAllStreamParser.kedaOffset; any other
     * serial is used as it is. Each call also sets the static ClientCore.isKeDaDev flag.
     */
    String convertUMID() {

        String UMID;
        ClientCore.isKeDaDev = true;
        if (sSeria.length() == 18) {
            UMID = NewAllStreamParser.kedaOffset(sSeria);

        } else {
            UMID = sSeria;
        }
        return UMID;
    }

    /**
     * Listens for "refresh_data", which comes after the device list has been requested again; it
     * is unregistered in onDestroy.
     */
    private void registRefreshReceiver() {
        if (refreshReceiver == null)
            refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_data");
        registerReceiver(refreshReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegistRefreshReceiver();
    }

    private void unRegistRefreshReceiver() {
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the refresh succeeded, each child in this user's saved node list is swapped for
            // the matching channel object from app.parentList. A match needs the same parent ID
            // and then the same node ID, and the list is saved back. onfinish runs whether or not
            // the refresh succeeded.
            if (intent.getBooleanExtra("success", false)) {

                // 如果请求userinfo(树状结构)成功，更新播放列表
                List<PlayNode> temp = Utils.ReadPlaynodeList(context, app.currentUser.getsUserName() + "nodelist");
                if (temp != null) {
                    for (int i = 0; i < temp.size(); i++) {
                        PlayNode children = temp.get(i);
                        for (PlayNode par : app.parentList) {
                            if (children.getParentId() == par.getNodeId()) {
                                for (PlayNode ch : par.channels) {
                                    if (ch.getNodeId() == children.getNodeId()) {
                                        temp.set(i, ch);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    Utils.savePlayNodeList(context, app.currentUser.getsUserName() + "nodelist", temp);
                }
            }

            onfinish();
        }
    }

    /**
     * An edit returns RESULT_OK to the caller; an add stores the password under the device's UMID.
     * Both then close the screen.
     */
    private void onfinish() {
        progress.dismiss();
        if (isModify) {
            L.d(TAG, "onfinish " + JsonUtils.javaBean2Json(app.parentList));
            Intent it = new Intent(AcAddDevice2.this, AcDeviceSetting.class);
            setResult(RESULT_OK, it);
            AcAddDevice2.this.finish();
        } else {
            String UMID = convertUMID();
            Utils.saveString(context, UMID, sPwd);
            AcAddDevice2.this.finish();
        }
    }

    /**
     * The channel picker is built once on first use and then shown again on later calls, listing
     * the R.array.channels entries.
     */
    void showChannelDialog() {
        if (dialog == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.layout_choose_channel_no, null);
            ListView lv = (ListView) v.findViewById(R.id.lv_channelnumber);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    getResources().getStringArray(R.array.channels));
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(this);
            dialog = new AppCompatDialog(this);
            dialog.setContentView(v);
        }
        dialog.show();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String[] channels = getResources().getStringArray(R.array.channels);
        dialog.dismiss();
        showProgress();
        // The chosen entry is parsed as an integer and passed on as the message's what value. A
        // positive number therefore takes chHandler's add/modify path, so each entry must be
        // numeric text.
        chHandler.sendEmptyMessage(Integer.valueOf(channels[position]));
    }

    /**
     * Does nothing in edit mode, so switching radio buttons keeps the stored values in place.
     */
    void clearView() {
        if (isModify)
            return;
        etDeviceName.setText("");
        et_seria.setText("");
        etPort.setText("");
        etUsername.setText("");
        etPwd.setText("");
    }
}
