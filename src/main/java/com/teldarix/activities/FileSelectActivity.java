/*
 * Lets the user pick a .pkg or .bz2 file and pushes it as an update to one or more devices through
 * an FTP server, showing progress in dialogs. A background MD5 and FTP check sets isFTPMatch and
 * posts CHECK_FTP. The handler then checks each device (CHECK_IPC), uploads if needed, and asks
 * each device to start updating (UPLOAD_FINISH, IPC_NOTIFYED). It polls progress every second
 * until every notified device is done (IPC_UPDATE_PROGESS). The infos list and infoMap share the
 * same UpdateStateInfo objects, and, like the match flags, they are written by worker threads and
 * read by the handler and the adapter.
 */
package com.teldarix.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Player.Core.PlayerClient;
import com.teldarix.R;
import com.teldarix.adapter.UpdateListAdapter;
import com.teldarix.base.BaseActivity;
import com.teldarix.entity.PlayNode;
import com.teldarix.entity.UpdateStateInfo;
import com.hz.android.fileselector.FileSelectorView;
import com.utils.FTPUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class FileSelectActivity extends BaseActivity {
    @BindView(R.id.file_selector)
    FileSelectorView fileSelectorView;
    // 升级包所在的 FTP 服务器，可由系统属性 camera.ftp.* 设置
    private static final String FTP_USER_NAME = System.getProperty("camera.ftp.user", "FTP_USER_PLACEHOLDER");
    private static final String FTP_PASSWORD = System.getProperty("camera.ftp.password", "FTP_PASSWORD_PLACEHOLDER");
    private static final String FTP_URL = System.getProperty("camera.ftp.host", "203.0.113.10");
    private static final int FTP_PORT = Integer.getInteger("camera.ftp.port", 21);
    PlayerClient client;
    PlayNode node;
    List<PlayNode> nodeList;
    /**
     * isIPCMatch is 0 before checking, 1 if at least one device accepted the file and 2 if none
     * did. isFTPMatch is 0 before checking, 1 if the package must be uploaded and 2 if it is
     * already on the server. reSetState sets both back to 0.
     */
    int isIPCMatch = 0;
    int isFTPMatch = 0;
    /**
     * isUpLoad becomes true once the package is known to be on the server, either found there or
     * uploaded. isUploadIng stops a second upLoad from starting while one is running.
     */
    boolean isUpLoad = false;
    boolean isUploadIng = false;
    /**
     * Hex MD5 of the selected file; it names the package on the server as <md5>.pkg and is put
     * into the start request, so it must be set before checkIPCNotify runs.
     */
    String fileMd5str;
    /**
     * infos gives the adapter its row order and infoMap finds the same object by device id. With a
     * duplicate id the map keeps the last entry, so the earlier list entry is never updated by the
     * check, notify or progress calls.
     */
    private List<UpdateStateInfo> infos = new ArrayList<>();
    private Map<String, UpdateStateInfo> infoMap = new HashMap<String, UpdateStateInfo>();
    private File selectFile = null;
    ProgressDialog waitingDialog;
    AlertDialog seekBarDialog;
    SeekBar upload_seekbar;
    TextView txt_upload;
    LinearLayout lin_upload;
    ListView list_update;
    private UpdateListAdapter adp = null;
    /**
     * Created by the first IPC_NOTIFYED, and cancelled when every device is finished or in
     * onDestroy.
     */
    private Timer getProgressTimer = null;

    /**
     * Message codes in flow order: CHECK_FTP after the server check, CHECK_IPC after the device
     * checks, UPLOAD_FINISH after upload or skip, IPC_NOTIFYED per start request and
     * IPC_UPDATE_PROGESS per progress reply.
     */
    private static final int CHECK_FTP = 1;
    private static final int CHECK_IPC = 2;
    private static final int UPLOAD_FINISH = 3;
    private static final int IPC_NOTIFYED = 4;
    private static final int IPC_UPDATE_PROGESS = 5;


    /**
     * Built without a Looper argument in a field initializer, so it runs on the thread that
     * creates the activity. Worker threads, the timer and the FTP callbacks report back through
     * it.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_FTP:
                    // Each device check reads the file and makes a blocking device call, so it
                    // runs off the handler thread. CHECK_IPC is sent only after every device in
                    // infos has been checked.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (infos != null && infos.size() > 0) {
                                for (int i = 0; i < infos.size(); i++) {
                                    checkIPCMatch(infos.get(i).deviceNo);//check
                                }
                            }
                            handler.obtainMessage(CHECK_IPC).sendToTarget();
                        }
                    }).start();
                    break;
                case CHECK_IPC:
                    // Starts from 2 and becomes 1 if any device has IPCCheckState 1; for example
                    // states 2, 1, 2 give 1, and an empty infos list leaves 2.
                    isIPCMatch = 2;
                    for (int i = 0; i < infos.size(); i++) {
                        if (infos.get(i).IPCCheckState == 1) {
                            isIPCMatch = 1;
                            break;
                        }
                    }
                    // Both equal to 1 means at least one device accepted the file and the server
                    // lacks it, so upload. isFTPMatch 2 means the file is already present, and
                    // isUpLoad was set to true in checkFTPMatch, so go straight to UPLOAD_FINISH.
                    // isIPCMatch 2 means no device accepted the file, so fail.
                    if (isIPCMatch == 1 && isFTPMatch == 1) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                upLoad(selectFile);
                            }
                        }).start();
                    } else if (isFTPMatch == 2 && isIPCMatch == 1) {
                        handler.obtainMessage(UPLOAD_FINISH).sendToTarget();
                        showToast(FileSelectActivity.this, getString(R.string.version_check_success));
                    } else if (isIPCMatch == 2) {
                        showToast(FileSelectActivity.this, getString(R.string.version_check_fail));
                        hideWaitingDialog();
                    }

                    break;
                case UPLOAD_FINISH:
                    // isUpLoad is false here when FTP login failed or uploadFile returned false.
                    if (isUpLoad && isIPCMatch == 1) {
                        if (seekBarDialog.isShowing()) {
                            hideSeekBarDialog();
                        }
                        if (!waitingDialog.isShowing()) {
                            showWaitingDialog();
                        }
                        waitingDialog.setMessage(getString(R.string.upload_success));
                        // Start requests go to the devices one after another on a worker thread.
                        // Each checkIPCNotify also sends its own IPC_NOTIFYED, which starts
                        // polling before this loop ends.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (infos != null && infos.size() > 0) {
                                    for (int i = 0; i < infos.size(); i++) {
                                        checkIPCNotify(infos.get(i).deviceNo);//notify
                                    }
                                }
                                handler.obtainMessage(IPC_UPDATE_PROGESS).sendToTarget();
                            }
                        }).start();
                    } else {
                        Log.d(TAG, "handleMessage: upload fail");
                        showToast(FileSelectActivity.this,getString(R.string.update_fail));
                    }
                    break;
                case IPC_NOTIFYED:
                    hideWaitingDialog();
                    if (!seekBarDialog.isShowing()) showSeekBarDialog();
                    seekBarDialog.setTitle(R.string.updateing);
                    lin_upload.setVisibility(View.GONE);
                    list_update.setVisibility(View.VISIBLE);
                    adp.notifyDataSetChanged();
                    // IPC_NOTIFYED arrives once per device, but the null check starts a single
                    // timer. It fires at once and then every 1000 ms.
                    if (getProgressTimer == null) {
                        getProgressTimer = new Timer();
                        getProgressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the timer thread and polls each device whose NotifyState
                                // is above 0 on its own thread, so a slow device does not hold up
                                // the others.
                                for (int i = 0; i < infos.size(); i++) {
                                    final UpdateStateInfo in =  infos.get(i);
                                    if (in.NotifyState > 0)
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getIPCUpdateProgress(in.deviceNo);
                                            }
                                        }).start();
                                }
                            }
                        }, 0, 1000);
                    }
                    break;
                case IPC_UPDATE_PROGESS:
                    hideWaitingDialog();
                    if (seekBarDialog.isShowing()) {
                        seekBarDialog.setTitle(getString(R.string.updateing));
                        lin_upload.setVisibility(View.GONE);
                        list_update.setVisibility(View.VISIBLE);
                        adp.notifyDataSetChanged();
                    } else {
                        showSeekBarDialog();
                    }
                    // A device is pending only if it was notified and its progress is below 100
                    // and not -1. For example, NotifyState 1 with progress 45 is pending, progress
                    // 100 or -1 is done, and NotifyState 0 is ignored. With no notified device the
                    // update counts as finished at once.
                    boolean isUpdateFinish = true;
                    for (int i = 0; i < infos.size(); i++) {
                        if ((infos.get(i).NotifyState > 0 && infos.get(i).updateProgress < 100) && (infos.get(i).updateProgress != -1)) {
                            isUpdateFinish = false;
                        }
                    }
                    if (isUpdateFinish) {
                        //进度更新完成 取消定时更新
                        if (getProgressTimer != null) {
                            getProgressTimer.cancel();
                            // Cleared to null so that the null check in IPC_NOTIFYED can create a
                            // new timer on the next run.
                            getProgressTimer = null;
                        }
                        //状态清零
                        reSetState();
                        //隐藏进度条
                        hideSeekBarDialog();
                        showToast(FileSelectActivity.this, getString(R.string.restarting));
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * One shared Toast built from the application context; later calls replace its text instead of
     * queuing new toasts.
     */
    private static Toast toast;

    public static void showToast(Context context, String content) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select);
        // Binding must come before initView, which configures fileSelectorView. initParam must
        // come before initSeekBarDialog, because that method gives the list the adapter that
        // initParam creates.
        ButterKnife.bind(this);
        setTitle(R.string.please_select_installer);
        initParam();
        initView();
        initWaitingDialog();
        initSeekBarDialog();
    }

    @Override
    protected void onDestroy() {
        // Stops the once-a-second polling, whose tasks would otherwise keep calling the devices
        // and posting to the handler.
        if (getProgressTimer != null) {
            getProgressTimer.cancel();
            getProgressTimer = null;
        }
        super.onDestroy();
    }

    private void initView() {
        fileSelectorView.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Only entries whose names end in .pkg or .bz2 pass this filter.
                return pathname.getName().endsWith(".pkg") || pathname.getName().endsWith(".bz2");
            }
        });
        fileSelectorView.setFileIconCreator(new FileSelectorView.FileIconCreator() {
            @Override
            public Drawable getIcon(File file) {
                if (file != null) {
                    return getResources().getDrawable(R.drawable.pkg);
                } else {
                    return getResources().getDrawable(R.drawable.bg_btn_closeall);
                }
            }
        });
        fileSelectorView.setTextSize(15);
        fileSelectorView.setTextColor(Color.BLACK);
        fileSelectorView.setIconSize(150);
        fileSelectorView.setOnFileSelectedListener(new FileSelectorView.OnFileSelectedListener() {
            @Override
            public void onSelected(File selectedFile) {
                // The waiting dialog stays up through the server and device checks. The server
                // check does blocking network work and hashes the file, so it runs on a new
                // thread.
                showWaitingDialog();
                //记录选择的文件
                selectFile = selectedFile;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //检测ftp包是否存在 取出md5值
                        checkFTPMatch();
                    }
                }).start();
            }

            @Override
            public void onFilePathChanged(File path) {

            }
        });
        fileSelectorView.setFileSortComparator(new FileSelectorView.FileAscSortComparator());
    }

    private void upLoad(final File selectedFile) {
        // isUploadIng is cleared on both the success and the login-failure paths below.
        if (isUploadIng) return;
        isUploadIng = true;
        hideWaitingDialog();
        FTPUtils ftpUtils = FTPUtils.getInstance();
        boolean flag = ftpUtils.initFTPSetting(FTP_URL, FTP_PORT, FTP_USER_NAME, FTP_PASSWORD);
        if (flag) {
            // The file is uploaded under a name made from the current milliseconds plus .pkg. It
            // gets its <md5>.pkg name, which checkFTPMatch searches for, only after uploadFile
            // returns.
            String tempFileName = System.currentTimeMillis()+".pkg";
            Log.e(TAG, "upLoad: time = "+System.currentTimeMillis() );
            // The listener is called from the transfer thread, so dialog updates go through
            // runOnUiThread.
            isUpLoad = ftpUtils.uploadFile(selectedFile.getAbsolutePath(), tempFileName, new CopyStreamListener() {
                @Override
                public void bytesTransferred(CopyStreamEvent copyStreamEvent) {
                }

                @Override
                public void bytesTransferred(final long totalBytesTransferred, int bytesTransferred, long streamSize) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seekBarDialog.isShowing()) {
                                // The percentage uses the local file length, not streamSize. For
                                // example, 2,500,000 of 10,000,000 bytes shows "25.00%" and sets
                                // the bar to 25.
                                double percent = ((double) totalBytesTransferred / (double) (selectedFile.length()))*100;
                                String uploadStr = String.format("%.2f", percent) + "%";
                                seekBarDialog.setTitle(getString(R.string.uploading_installer));
                                upload_seekbar.setProgress((int) percent);
                                txt_upload.setText(uploadStr);
                                lin_upload.setVisibility(View.VISIBLE);
                                list_update.setVisibility(View.GONE);
                            } else {
                                showSeekBarDialog();
                            }
                        }
                    });
                }
            });
            //上传完成后更改文件名
            fileMd5str = getFileMD5(selectedFile);
            ftpUtils.reName(tempFileName,fileMd5str+".pkg");
            isUploadIng = false;
            // Sent on both paths; UPLOAD_FINISH reads isUpLoad to tell success from failure.
            handler.obtainMessage(UPLOAD_FINISH, selectedFile).sendToTarget();
        } else {
            isUploadIng = false;
            isUpLoad = false;
            handler.obtainMessage(UPLOAD_FINISH, selectedFile).sendToTarget();
        }
    }

    private String getFileMD5(File file) {
        // Returns null for a directory or a missing path, and also when hashing or reading throws.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 makes the digest read as a positive number. toString(16) drops leading zeros,
        // so a digest whose first byte is 0x0a gives a string starting with "a", and the result
        // can be shorter than 32 characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    /**
     * 验证IPC
     *
     * @param deviceId 设备ID
     */
    private void checkIPCMatch(String deviceId) {
        // Sends the first 133 bytes of the file to the device and parses the reply as an integer.
        // A reply of 1 sets IPCCheckState to 1. Any other number, a null reply, or an exception,
        // such as a non-numeric reply, sets it to 2. Ids not in infoMap are skipped and keep state
        // 0.
        if (selectFile == null) return;
        if (infoMap.containsKey(deviceId)) {
            fileMd5str = getFileMD5(selectFile);
            FileInputStream fileInputStream = null;
            UpdateStateInfo tempInfo = infoMap.get(deviceId);
            try {
                fileInputStream = new FileInputStream(selectFile);
                byte[] b = new byte[133];
                // A file shorter than 133 bytes leaves the rest of the array as zeros.
                fileInputStream.read(b, 0, b.length);
                client = new PlayerClient();
                byte[] result = client.CallCustomFunc(deviceId, 0x10003, b);
                if (result != null) {
                    String str = new String(result);
                    int match = Integer.parseInt(str);
                    if (match == 1) {
                        tempInfo.IPCCheckState = 1;
                    } else {
                        tempInfo.IPCCheckState = 2;
                    }
                } else {
                    tempInfo.IPCCheckState = 2;
                }
                Log.d(TAG, "onSelected: result = " + result);
            } catch (Exception e) {
                Log.e("FileSelectActivity", "获取文件格式异常");
                tempInfo.IPCCheckState = 2;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs on a worker thread. It logs in, lists the server's files and looks for <md5>.pkg: found
     * sets isFTPMatch 2 and isUpLoad true, not found sets isFTPMatch 1, and either way CHECK_FTP
     * is sent. A failed login or a null listing sends no CHECK_FTP, so the flow stops with a
     * failure toast.
     */
    private void checkFTPMatch() {
        if (selectFile == null) return;
        fileMd5str = getFileMD5(selectFile);
        FTPUtils ftpUtils = FTPUtils.getInstance();
        boolean flag = ftpUtils.initFTPSetting(FTP_URL, FTP_PORT, FTP_USER_NAME, FTP_PASSWORD);
        if (flag) {
            FTPFile[] files = ftpUtils.getFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().equals(fileMd5str+".pkg")) {
                        isUpLoad = true;
                        isFTPMatch = 2;
                        handler.obtainMessage(CHECK_FTP).sendToTarget();
                        return;
                    }
                }
                isFTPMatch = 1;
                handler.obtainMessage(CHECK_FTP).sendToTarget();
                return;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideWaitingDialog();
                showToast(FileSelectActivity.this, getString(R.string.update_fail));
            }
        });
    }

    void initParam() {

        // Both extras are read if both exist, so a device passed in both becomes two list rows
        // sharing one map key.
        if (getIntent().hasExtra("node")) {
            node = (PlayNode) getIntent().getSerializableExtra("node");
            UpdateStateInfo info = new UpdateStateInfo();
            info.deviceNo = node.getDeviceId();
            info.deviceName = node.getName();
            infos.add(info);
            infoMap.put(info.deviceNo, info);
        }
        if (getIntent().hasExtra("nodeList")) {
            nodeList = (List<PlayNode>) getIntent().getSerializableExtra("nodeList");
            if (nodeList != null) {
                for (int i = 0; i < nodeList.size(); i++) {
                    UpdateStateInfo info = new UpdateStateInfo();
                    info.deviceNo = nodeList.get(i).getDeviceId();
                    info.deviceName = nodeList.get(i).getName();
                    infos.add(info);
                    infoMap.put(info.deviceNo, info);
                }
            }
        }
        // The adapter wraps the same infos list, so field changes show after notifyDataSetChanged.
        adp = new UpdateListAdapter(infos, FileSelectActivity.this);
    }

    /**
     * @param deviceId 设备ID
     */
    private void checkIPCNotify(String deviceId) {
        // Builds an '@'-separated request of a fixed prefix, <md5>.pkg, port, host, user and
        // password, and stores the parsed reply as NotifyState. A value above 0 makes the device
        // polled. A null reply leaves NotifyState unchanged. IPC_NOTIFYED is sent in every case,
        // including on an exception.
        if (!infoMap.containsKey(deviceId)) return;
        UpdateStateInfo tempInfo = infoMap.get(deviceId);
        try {
            //请求ipc开始更新
            String b = "\\test\\@" + fileMd5str + ".pkg@" + FTP_PORT + "@" + FTP_URL + "@" + FTP_USER_NAME + "@" + FTP_PASSWORD;
            client = new PlayerClient();
            byte[] result = client.CallCustomFunc(deviceId, 0x10004, b.getBytes());
            if (result != null) {
                String str = new String(result);
                int match = Integer.parseInt(str);
                tempInfo.NotifyState = match;
            }
            handler.obtainMessage(IPC_NOTIFYED, tempInfo).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(IPC_NOTIFYED, tempInfo).sendToTarget();
        }
    }

    private void getIPCUpdateProgress(String deviceId) {
        // Sends an empty payload and stores the parsed reply as updateProgress; 100 or -1 counts
        // as done in the finish check. On an exception no message is sent and the old value stays.
        if (!infoMap.containsKey(deviceId)) return;
        UpdateStateInfo tempInfo = infoMap.get(deviceId);
        try {
            //开始获取ipc更新进度
            client = new PlayerClient();
            byte[] result = client.CallCustomFunc(deviceId, 0x10005, new byte[0]);
            if (result != null) {
                String str = new String(result);
                int progress = Integer.parseInt(str);
                tempInfo.updateProgress = progress;
            }
            handler.obtainMessage(IPC_UPDATE_PROGESS).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWaitingDialog() {
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setTitle(R.string.please_wait);
        waitingDialog.setMessage(getString(R.string.version_checking));
        // Indeterminate and not cancelable, so the user cannot dismiss it while checks run.
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);
    }

    private void showWaitingDialog() {
        waitingDialog.show();
    }

    private void hideWaitingDialog() {
        waitingDialog.dismiss();
    }

    private void initSeekBarDialog() {
        seekBarDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(context, R.layout.seekbar_dialog, null);
        upload_seekbar = (SeekBar) view.findViewById(R.id.upload_seekbar);
        txt_upload = (TextView) view.findViewById(R.id.upload_progress_tv);
        lin_upload = (LinearLayout) view.findViewById(R.id.upload_lin);
        list_update = (ListView) view.findViewById(R.id.list_update);
        upload_seekbar.setClickable(false);
        upload_seekbar.setFocusable(false);
        // Returning true consumes every touch, so the bar only shows progress and cannot be
        // dragged.
        upload_seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        list_update.setAdapter(adp);
        seekBarDialog.setTitle(R.string.please_wait);
        seekBarDialog.setView(view);
        seekBarDialog.setCancelable(false);
    }

    private void showSeekBarDialog() {
        seekBarDialog.show();
    }

    private void hideSeekBarDialog() {
        seekBarDialog.dismiss();
    }

    /**
     * Clears the flags and each device's states so the next file selection starts over.
     * isUploadIng is not touched here because upLoad resets it. selectFile and fileMd5str keep
     * their values.
     */
    private void reSetState() {
        isIPCMatch = 0;
        isFTPMatch = 0;
        isUpLoad = false;
        //恢复初始状态
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog.isShowing()) {
                    waitingDialog.setMessage(getString(R.string.version_checking));
                }
            }
        });
        for (int i = 0; i < infos.size(); i++) {
            infos.get(i).NotifyState = 0;
            infos.get(i).IPCCheckState = 0;
            infos.get(i).updateProgress = 0;
        }
    }
}
