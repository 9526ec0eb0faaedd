/*
 * Shows the details of one face-recognition alarm that arrives as an AlarmMessage intent extra. It
 * first finds the alarm's parent device by scanning the channels in APP's parentList. It then
 * builds a JSON request from the alarm and sends it to that device through
 * PlayerClient.CallCustomFunc on a pool thread. The parsed reply is posted to a main-thread
 * Handler, which either fills the text and image views or shows a warning dialog that closes the
 * page. msg must be read in onCreate before the title, request and device lookup, since all three
 * use it.
 */
package com.teldarix.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Player.Core.PlayerClient;
import com.teldarix.R;
import com.teldarix.base.APP;
import com.teldarix.base.BaseActivity;
import com.teldarix.entity.AlarmMessage;
import com.teldarix.entity.PlayNode;
import com.utils.FileRW;
import com.utils.JsonUtils;
import com.utils.T;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AcMsgFaceRecognizeDetail extends BaseActivity {

    @BindView(R.id.leftBtn)
    ImageButton leftBtn;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_delete)
    ImageButton btnDelete;
    @BindView(R.id.titleBar)
    RelativeLayout titleBar;
    @BindView(R.id.tx_snap_location)
    TextView txSnapLocation;
    @BindView(R.id.tx_snap_date)
    TextView txSnapDate;
    @BindView(R.id.tx_person_name)
    TextView txPersonName;
    @BindView(R.id.tx_library_name)
    TextView txLibraryName;
    @BindView(R.id.tx_job_postion)
    TextView txJobPostion;
    @BindView(R.id.tx_phone)
    TextView txPhone;
    @BindView(R.id.tx_similarity)
    TextView txSimilarity;
    @BindView(R.id.img_snap)
    ImageView imgSnap;
    @BindView(R.id.img_sample)
    ImageView imgSample;


    private ExecutorService executorService;
    /**
     * Function id passed to CallCustomFunc for every request this page sends.
     */
    private final int NPC_D_DPS_E7_CUSTOM_FUNCID_GET_FACE_RECOGNITION_INFO = 0x10002;

    AlarmMessage msg;

    /**
     * SUCCESS, FAIL and DATA_BASE_NO_EXISTEN are Message.what codes for the handler below.
     */
    private final int SUCCESS = 1;
    private final int FAIL = 2;
    private final int FAIL_ = 3;
    /**
     * Also compared against the reply's statusCode, so a device status of 151 is forwarded
     * unchanged as the message code.
     */
    private final int DATA_BASE_NO_EXISTEN = 151;
    /**
     * Built during construction, so it is tied to the main looper; worker results reach the views
     * only through this callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs before the switch, so the spinner started in getData closes for every outcome,
            // including unknown codes.
            dismissProgress();
            switch (msg.what) {
                case SUCCESS:
                    setData((RespoonseData) msg.obj);
                    break;
                case DATA_BASE_NO_EXISTEN:
                    // The dialog's only button finishes the activity, since there is no record to
                    // display.
                    new AlertDialog.Builder(AcMsgFaceRecognizeDetail.this).setTitle(getResources().getString(R.string.title_warning)).setMessage(getString(R.string.data_base_no_existen)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
                    break;
                case FAIL:
                    new AlertDialog.Builder(AcMsgFaceRecognizeDetail.this).setTitle(getResources().getString(R.string.title_warning)).setMessage(getString(R.string.request_data_failed)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
                    break;
                default:
                    break;
            }

            return false;
        }
    });


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_alarm_msg_face_recognize_detail);
        ButterKnife.bind(this);
        // Must run before getTitleStr and getData, which both read fields of msg.
        msg = (AlarmMessage) getIntent().getSerializableExtra("msg");
        setTitle(getTitleStr());
        // Blanks every text field, so the page stays empty until a SUCCESS message fills it.
        initData();
        getData();
    }

    private void initData() {
        txSimilarity.setText("");
        txSnapDate.setText("");
        txSnapLocation.setText("");
        txPersonName.setText("");
        txLibraryName.setText("");
        txJobPostion.setText("");
        txPhone.setText("");
    }

    /**
     * Builds the title as "[event]device"; for example, eventName "Face" and devName "Gate" give
     * "[Face]Gate".
     */
    private String getTitleStr() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(msg.eventName);
        sb.append("]");
        sb.append(msg.devName);
        return sb.toString();
    }

    /**
     * A cached pool creates threads on demand; each getData call submits one GetDataRunn.
     */
    public AcMsgFaceRecognizeDetail() {
        executorService = Executors.newCachedThreadPool();
    }

    /**
     * When no channel matches the alarm's device, it only logs and shows no progress or dialog, so
     * the page keeps its blank fields.
     */
    private void getData() {
        String deviceID = getDevID(msg.devId);
        if (deviceID != null) {
            showProgress();
            executorService.execute(new GetDataRunn(getRequestData(msg), deviceID));
        } else {
            Log.e(TAG, "deviceID null!");
        }
    }

    /**
     * Snapshot data and the matched person's details come from separate reply objects; the sample
     * photo and similarity are shown only when resulttype is not "2".
     */
    private void setData(RespoonseData rd) {
        txSnapDate.setText(rd.snapface.date);
        txSnapLocation.setText(rd.snapface.ipcalias);

        txPersonName.setText(rd.sampleface.personname);
        txLibraryName.setText(rd.sampleface.libraryname);
        txJobPostion.setText(rd.sampleface.position);
        txPhone.setText(rd.sampleface.phone);

        setImg(rd.snapface.filedata, imgSnap);

        if (rd.resulttype.equals("2")) { // 无图
            findViewById(R.id.sample_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.similarity_layout).setVisibility(View.INVISIBLE);
        } else {  // 有图
            // Appends a percent sign to the raw value, for example "87" shows as "87%".
            txSimilarity.setText(rd.similarityvalue + "%");
            setImg(rd.sampleface.filedata, imgSample);
        }
    }

    String base64Image;

    /**
     * Normalizes the Base64 text, decodes it to a bitmap and shows it stretched to the view; a
     * malformed string is saved to a timestamped file under /sdcard/log and reported by a toast.
     */
    private void setImg(String path, ImageView imageView) {
        try {
            byte[] input;
            Bitmap sampleBitmap;

            int equaltCharCount = 0;

            // Records how many trailing '=' padding characters exist (two at most) before every
            // '=' is removed.
            if (path.endsWith("==")) {
                equaltCharCount = 2;
            } else if (path.endsWith("=")) {
                equaltCharCount = 1;
            }

            // Removes '=' everywhere, including any inside the data, after which only the counted
            // padding is restored; for example, "ab=c==" becomes "abc==".
            path = path.replaceAll("\\=", "");

            if (equaltCharCount == 2) {
                path = path + "==";
            } else if (equaltCharCount == 1) {
                path = path + "=";
            }

            // The pattern is an escaped newline, so this deletes every line break left in the
            // text.
            path = path.replaceAll("\\\n", "");
            // Kept in a field so the catch block can write the exact string that failed to decode.
            base64Image = path;
            Log.d(TAG, base64Image);

            input = Base64.decode(path, Base64.NO_WRAP);
            sampleBitmap = BitmapFactory.decodeByteArray(input, 0, input.length);

            imageView.setImageBitmap(sampleBitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // The timestamp in yyyy-MM-dd-HH-mm-ss form makes each error file name distinct per
            // second.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            Date d1 = new Date();
            String t1 = format.format(d1);
            FileRW.write2File("/sdcard/log/vsee-" + t1 + "_errorBase64.txt", base64Image);
            T.showS("base64 error");
        }
    }


    /**
     * Matches on a channel's sDevId but returns its parent node's device id; the first match wins,
     * and null means no channel matched.
     */
    private String getDevID(String msgID) {
        List<PlayNode> nodeList = APP.getInstance(this).parentList;
        for (int i = 0; i < nodeList.size(); i++) {
            List<PlayNode> subList = nodeList.get(i).channels;
            for (int j = 0; j < subList.size(); j++) {
                if (subList.get(j).node.sDevId.equals(msgID)) {
                    return nodeList.get(i).getDeviceId();
                }
            }
        }
        return null;
    }

    /**
     * Serializes the alarm into the JSON body that the device expects.
     */
    private String getRequestData(AlarmMessage msg) {
        Log.e(TAG, "getRequestData msg:" + msg);
        RequestData data = new RequestData();

        String[] temps = msg.alarmInfo.split("\n");

        String queryId = "";
        // A query id is taken only when alarmInfo has at least seven lines: the text after the
        // seventh line's first ":". For example, alarm_id "A1" with line "QueryID:42" gives
        // alarmid "A1:42".
        if (temps.length >= 7) {
            // If that line has no ':', indexOf returns -1 and substring(0) keeps the whole line,
            // for example "42" gives queryId "42".
            queryId = temps[6].substring(temps[6].indexOf(":") + 1);
        }

        // An empty queryId, from fewer than seven lines or nothing after the colon, sends alarm_id
        // alone.
        data.alarmid = TextUtils.isEmpty(queryId) ? msg.alarm_id : msg.alarm_id + ":" + queryId;

        // Always sent as an empty string.
        data.chnid = "";

        data.alarmtime = msg.alarm_time;

        data.alarmevent = String.valueOf(msg.eventType);

        data.alarmbody = msg.alarmInfo;

        String ret = JsonUtils.javaBean2Json(data);
        Log.e(TAG, "getRequestData ret:" + ret);
        return ret;
    }

    /**
     * Request body passed to JsonUtils.javaBean2Json; only the five string fields are filled, all
     * in getRequestData.
     */
    private static class RequestData {
        private String alarmid;
        private String chnid;
        private String alarmtime;
        private String alarmevent;
        private String alarmbody;

        public String getAlarmid() {
            return alarmid;
        }

        public void setAlarmid(String alarmid) {
            this.alarmid = alarmid;
        }

        public String getChnid() {
            return chnid;
        }

        public void setChnid(String chnid) {
            this.chnid = chnid;
        }

        public String getAlarmtime() {
            return alarmtime;
        }

        public void setAlarmtime(String alarmtime) {
            this.alarmtime = alarmtime;
        }

        public String getAlarmevent() {
            return alarmevent;
        }

        public void setAlarmevent(String alarmevent) {
            this.alarmevent = alarmevent;
        }

        public String getAlarmbody() {
            return alarmbody;
        }

        public void setAlarmbody(String alarmbody) {
            this.alarmbody = alarmbody;
        }
    }

    /**
     * Shape of the device reply parsed by JsonUtils.json2JavaBean; snapface describes the captured
     * image and sampleface the matched library entry.
     */
    private static class RespoonseData {

        public static class Sampleface {
            public String filedata;
            public String filelen;
            public String libraryname;
            public String outherinfo;
            public String personname;
            public String phone;
            public String position;
        }

        public static class Snapface {
            public String date;
            public String filedata;
            public String filelen;
            public String ipcalias;
            public String nvrname;
        }

        /**
         * The default -1 matches neither 0 nor 151, so the reply goes to FAIL unless parsing sets
         * another value.
         */
        public int statusCode =-1;
        public Sampleface sampleface;
        public String resulttype;
        public String similarityvalue;
        public Snapface snapface;

    }

    /**
     * Runs on a pool thread with its own PlayerClient and reports only by posting messages, so it
     * never touches views itself.
     */
    private class GetDataRunn implements Runnable {
        private String requestData;
        private String deviceID;
        PlayerClient playerClient = new PlayerClient();

        public GetDataRunn(String requestData, String deviceID) {
            this.requestData = requestData;
            this.deviceID = deviceID;
        }

        public void run() {
            // Stays an empty array if UTF-8 encoding throws, and the call then goes out with no
            // body.
            byte[] requestDataByte = new byte[0];
            try {
                requestDataByte = requestData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] receiveByte = playerClient.CallCustomFunc(this.deviceID, NPC_D_DPS_E7_CUSTOM_FUNCID_GET_FACE_RECOGNITION_INFO, requestDataByte);
            // A null reply from the device is treated the same as an unparsable one, posting FAIL.
            if (receiveByte != null) {
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String receiveString = new String(receiveByte);

                RespoonseData rd = JsonUtils.json2JavaBean(receiveString, RespoonseData.class);
                Log.e(TAG, "getData rd:" + JsonUtils.javaBean2Json(rd));
                Log.e(TAG, "getData recv:" + receiveString);
                // Status 0 passes the parsed object to setData; status 151 gets its own dialog;
                // anything else, including a failed parse, posts FAIL.
                if (rd != null && rd.statusCode == 0) {
                    handler.obtainMessage(SUCCESS, rd).sendToTarget();
                } else if (rd != null && rd.statusCode == DATA_BASE_NO_EXISTEN) {
                    handler.obtainMessage(DATA_BASE_NO_EXISTEN).sendToTarget();
                } else {
                    handler.obtainMessage(FAIL).sendToTarget();
                }
            } else {
                handler.obtainMessage(FAIL).sendToTarget();
            }
        }
    }
}
