/*
 * Shows the details of one temperature alarm and lets the user submit a rechecked temperature with
 * remarks. onCreate reads the AlarmMessage extra, and getData finds the device that owns the
 * alarm's channel. It then runs GetDataRunn on a worker thread, which calls
 * PlayerClient.CallCustomFunc and parses the JSON reply into RespoonseData. The reply is posted to
 * handler, whose setData fills the views on the UI thread. The commit button either switches a
 * reviewed alarm back to edit mode or sends the review through CommitRunn; commitHandler then
 * mirrors the sent values into localRd and renders again. Temperatures in RespoonseData are
 * handled as Celsius, and temptype only switches what is shown and typed to Fahrenheit.
 */
package com.teldarix.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.teldarix.R;
import com.teldarix.adapter.AlarmAdapter;
import com.teldarix.base.APP;
import com.teldarix.base.BaseActivity;
import com.teldarix.entity.AlarmMessage;
import com.teldarix.entity.PlayNode;
import com.utils.FileRW;
import com.utils.JsonUtils;
import com.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ACTemperatureDetail extends BaseActivity {
    /**
     * Function ids passed to CallCustomFunc: the GET id is used by GetDataRunn and the SET id by
     * CommitRunn.
     */
    private final int NPC_D_DPS_E7_CUSTOM_FUNCID_GET_FACE_RECOGNITION_INFO = 0x10002;
    private final int NPC_D_DPS_E7_CUSTOM_FUNCID_SET_FACE_RECOGNITION_INFO = 0x1000D;
    /**
     * SUCCESS and FAIL are message codes posted to the two handlers, never device status values.
     */
    private final int SUCCESS = 1;
    private final int FAIL = 2;
    /**
     * Used both as the device statusCode GetDataRunn compares against and as the message code it
     * posts, so the handler switch can test it directly.
     */
    private final int DATA_BASE_NO_EXISTEN = 151;
    private TextView txt_name, txt_team, txt_alarm_tempture, txt_stand_tempture, txt_shot_location, txt_shot_time, txt_phone_number, txt_remarks, txt_status, txt_review_temp;

    private LinearLayout lin_phone_number, lin_remarks, lin_remarks_edit, lin_temp_edit, lin_group;
    private RelativeLayout lin_status;
    private EditText edt_temp, edt_remarks;

    private ImageView img_realtime, img_database;

    private TextView txt_commit;
    ImageButton leftBtn;
    /**
     * The reply last rendered by setData, which assigns it; the commit click and commitHandler
     * read and change it.
     */
    RespoonseData localRd;

    /**
     * 0 shows and accepts Celsius, 1 Fahrenheit. setData sets it from the eighth line of
     * msg.alarmInfo, and lengthfilter and the commit paths read it.
     */
    int temptype = 0;
    String tempIcon = "℃";

    /**
     * Built during field initialization on the UI thread, so messages from GetDataRunn run there.
     * The progress dialog is dismissed first for every code, and both failure dialogs finish the
     * activity when confirmed.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public boolean handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what) {
                case SUCCESS:
                    setData((RespoonseData) msg.obj);
                    break;
                case DATA_BASE_NO_EXISTEN:
                    new AlertDialog.Builder(ACTemperatureDetail.this).setTitle(getResources().getString(R.string.title_warning)).setMessage(getString(R.string.data_base_no_existen)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
                    break;
                case FAIL:
                    new AlertDialog.Builder(ACTemperatureDetail.this).setTitle(getResources().getString(R.string.title_warning)).setMessage(getString(R.string.request_data_failed)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
                    break;
            }
            return false;
        }
    });
    /**
     * Acts only on SUCCESS; FAIL just dismisses progress and leaves the view as it was. The
     * submitted values are copied into localRd rather than taken from the reply, which keeps the
     * screen in step with what was sent.
     */
    Handler commitHandler = new Handler(new Handler.Callback() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public boolean handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what) {
                case SUCCESS:
                    localRd.snapface.isReview = 1;
                    // Empty input means the user accepted the hint, which setData filled with the
                    // current value.
                    String strTemp = TextUtils.isEmpty(edt_temp.getText().toString().trim()) == true ?
                            edt_temp.getHint().toString() : edt_temp.getText().toString();
                    strTemp = strTemp.trim();

                    localRd.snapface.reviewTemperatureValue = Double.parseDouble(strTemp);
                    // Turns Fahrenheit input back into Celsius so localRd stays in Celsius; for
                    // example 98.6 gives (98.6 - 32) / 1.8 = 37.0.
                    if (temptype == 1) {
                        localRd.snapface.reviewTemperatureValue = (localRd.snapface.reviewTemperatureValue - 32) / 1.8;
                    }
                    localRd.snapface.remarks = edt_remarks.getText().toString().trim();
                    // Cleared so that the hint, which setData now sets from the new review value,
                    // is what shows.
                    edt_temp.setText("");
                    setData(localRd);
                    break;
            }
            return false;
        }
    });
    /**
     * Cached pool: each fetch or commit runs on a worker thread, and results come back only
     * through the handlers.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Formats to one decimal place and turns "0.0" into "0"; for example 36.66 gives "36.7" and
     * 0.04 gives "0".
     */
    public static String formatDouble4(double d) {
        DecimalFormat df = new DecimalFormat("#0.0");
        return df.format(d).equals("0.0") ? "0" : df.format(d);
    }

    AlarmMessage msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actemperature_detail);
        initView();
        initData();
        // Read after the views are set up but before getData, which needs msg to find the device
        // and build the request.
        msg = (AlarmMessage) getIntent().getSerializableExtra("msg");
        setTitle(getString(R.string.alarm_details));
        getData();
    }

    private void initView() {
        img_realtime = (ImageView) findViewById(R.id.img_realtime);
        img_database = (ImageView) findViewById(R.id.img_database);

        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_team = (TextView) findViewById(R.id.txt_team);
        txt_alarm_tempture = (TextView) findViewById(R.id.txt_alarm_tempture);
        txt_stand_tempture = (TextView) findViewById(R.id.txt_stand_tempture);
        txt_shot_location = (TextView) findViewById(R.id.txt_shot_location);
        txt_shot_time = (TextView) findViewById(R.id.txt_shot_time);
        txt_phone_number = (TextView) findViewById(R.id.txt_phone_number);
        lin_phone_number = (LinearLayout) findViewById(R.id.lin_phone_number);
        txt_remarks = (TextView) findViewById(R.id.txt_remarks);
        edt_temp = (EditText) findViewById(R.id.edt_temp);
        edt_remarks = (EditText) findViewById(R.id.edt_remarks);
        lin_remarks = (LinearLayout) findViewById(R.id.lin_remarks);
        leftBtn = findViewById(R.id.leftBtn);
        lin_status = (RelativeLayout) findViewById(R.id.lin_status);
        txt_status = (TextView) findViewById(R.id.txt_status);
        txt_review_temp = (TextView) findViewById(R.id.txt_review_temp);
        lin_group = (LinearLayout) findViewById(R.id.lin_group);
        lin_temp_edit = (LinearLayout) findViewById(R.id.lin_temp_edit);
        lin_remarks_edit = (LinearLayout) findViewById(R.id.lin_remarks_edit);
        edt_temp.setFilters(new InputFilter[]{lengthfilter});
        txt_commit = (TextView) findViewById(R.id.txt_commit);
        txt_commit.setOnClickListener(new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // A reviewed alarm only switches back to edit mode locally, with no request; the
                // next click submits.
                if (localRd.snapface.isReview == 1) {
                    localRd.snapface.isReview = 0;
                    setData(localRd);
                } else {

                    // An empty field falls back to the hint; Double.parseDouble needs the hint to
                    // be numeric.
                    double temp = 0;
                    String strTemp = edt_temp.getText().toString().trim();
                    if (TextUtils.isEmpty(strTemp)) {
                        temp = Double.parseDouble(edt_temp.getHint().toString().trim());
                    } else {
                        temp = Double.parseDouble(strTemp);

                    }


                    // In Fahrenheit, values of 32 or less are replaced by the hint before
                    // conversion, so 100.4 sends (100.4 - 32) / 1.8 = 38.0 Celsius. In Celsius,
                    // values of 0 or less are replaced by the hint.
                    if (temptype == 1) {
                        if (temp <= 32) {
                            temp = Double.parseDouble(edt_temp.getHint().toString().trim());
                        }
                        temp = (temp - 32) / 1.8;
                    } else {
                        if (temp <= 0) {
                            temp = Double.parseDouble(edt_temp.getHint().toString().trim());
                        }
                    }
                    String remarks = edt_remarks.getText().toString().trim();
                    // The request is sent only when the alarm's device is found among the loaded
                    // nodes and the alarm has a task id.
                    String deviceID = getDevID(msg.devId);
                    // Returns null when alarmInfo holds no task id, and then the request below is
                    // skipped.
                    String sendString = getSendString(temp, remarks);
                    if (deviceID != null && sendString != null) {
                        showProgress();
                        executorService.execute(new CommitRunn(sendString, deviceID));
                    } else {
                        Log.e(TAG, "deviceID null!");
                    }
                }
            }
        });
    }

    private void initData() {
        txt_name.setText("");
        txt_team.setText("");
        txt_alarm_tempture.setText("");
        txt_stand_tempture.setText("");
        txt_shot_location.setText("");
        txt_shot_time.setText("");
        txt_phone_number.setText("");
        txt_remarks.setText("");
        edt_temp.setText("");
        edt_remarks.setText("");
        txt_status.setText("");
        txt_review_temp.setText("");
    }

    /**
     * Builds "[eventName]devName"; for example eventName "Fever" and devName "Gate" give
     * "[Fever]Gate".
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
     * Starts the detail fetch; the progress dialog is dismissed later by handler, whatever the
     * result.
     */
    private void getData() {
        String deviceID = getDevID(msg.devId);
        if (deviceID != null) {
            showProgress();
            executorService.execute(new GetDataRunn(getRequestData(msg), deviceID));
        } else {
            Log.e(TAG, " deviceIDnull!");
        }
    }

    /**
     * Searches every channel of every node in APP's parentList for one whose sDevId equals msgID,
     * and returns the parent node's device id, so requests go to the parent device. The first
     * match wins, and null means no loaded channel matched.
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
     * Builds the JSON query for GetDataRunn from the alarm's fields; chnid is always empty, and
     * alarmbody carries the whole alarmInfo text.
     */
    private String getRequestData(AlarmMessage msg) {
        RequestData data = new RequestData();
        String[] temps = msg.alarmInfo.split("\n");
        String queryId = "";
        if (temps.length >= 7) {
            // The text after the colon: with a seventh line "x:15", alarmid becomes
            // alarm_id + ":15".
            queryId = temps[6].substring(temps[6].indexOf(":") + 1);
        }
        data.alarmid = TextUtils.isEmpty(queryId) ? msg.alarm_id : msg.alarm_id + ":" + queryId;
        data.chnid = "";
        data.alarmtime = msg.alarm_time;
        data.alarmevent = String.valueOf(msg.eventType);
        data.alarmbody = msg.alarmInfo;
        return JsonUtils.javaBean2Json(data);
    }

    /**
     * Builds the SET payload with TaskId as an integer, the Celsius review value as a string, the
     * remarks and the current user's name.
     */
    private String getSendString(double reviewTemp, String remarks) {
        String[] temps = msg.alarmInfo.split("\n");
        String queryId = "";
        if (temps.length >= 7) {
            // As in getRequestData, with a seventh line "x:15", TaskId is 15. Fewer than seven
            // lines leaves queryId empty, and then nothing is sent.
            queryId = temps[6].substring(temps[6].indexOf(":") + 1);
        }
        if (TextUtils.isEmpty(queryId)) {
            return null;
        }
        JSONObject json = new JSONObject();

        try {
            json.put("TaskId", Integer.parseInt(queryId));
            // The "" prefix sends the number as text, for example "37.0".
            json.put("reviewTemperatureValue", "" + reviewTemp);
            json.put("remarks", remarks);
            json.put("AppUsrName", app.currentUser.getsUserName());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.e(TAG, "getSendString ret:" + json.toString());
        return json.toString();
    }


    /**
     * Renders rd and keeps it in localRd. It is called after a fetch, after a commit and when the
     * commit button switches back to edit mode, so it must set every view that depends on the
     * review state.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setData(RespoonseData rd) {
        localRd = rd;
        // The live snapshot is decoded only when image data is present, so an empty reply leaves
        // the previous image.
        if (rd.snapface.filedata != null && rd.snapface.filedata.length() > 0) {
            setImg(rd.snapface.filedata, img_realtime);
        }
        int colorCode;


        // Three bands around the threshold T: green below T, orange from T up to 1.02·T, and red
        // from 1.02·T up. With T = 37.3 the red limit is 38.046, so 37.5 is orange and 38.1 is
        // red.
        if ((rd.snapface.TempeValue >= rd.snapface.ThresholdValue) && (rd.snapface.TempeValue < rd.snapface.ThresholdValue * 1.02)) {
            colorCode = R.color.oranger;
        } else if (rd.snapface.TempeValue >= rd.snapface.ThresholdValue * 1.02) {
            colorCode = R.color.red;
        } else {
            colorCode = R.color.green;
        }

        int recheckColorCode;
        // The same bands for the review value; an unreviewed value of 0 falls into green.
        if ((rd.snapface.reviewTemperatureValue >= rd.snapface.ThresholdValue) && (rd.snapface.reviewTemperatureValue < rd.snapface.ThresholdValue * 1.02)) {
            recheckColorCode = R.color.oranger;
        } else if (rd.snapface.reviewTemperatureValue >= rd.snapface.ThresholdValue * 1.02) {
            recheckColorCode = R.color.red;
        } else {
            recheckColorCode = R.color.green;
        }


        // The eighth line of alarmInfo must be an integer when present; Integer.parseInt throws
        // otherwise.
        String[] temps = msg.alarmInfo.split("\n");
        if (temps.length >= 8) {
            temptype = Integer.parseInt(temps[7]);
        }

        double reviewtemp = rd.snapface.reviewTemperatureValue;
        double tempvalue = rd.snapface.TempeValue;
        double ThresholdTemp = rd.snapface.ThresholdValue;

        // Converts with F = C × 1.8 + 32, so 37.0 becomes 98.6. The hint shows the review value
        // when it is at least 0 °C (32 °F), and otherwise the alarm temperature.
        if (temptype == 1) {
            reviewtemp = reviewtemp * 1.8 + 32;
            tempvalue = tempvalue * 1.8 + 32;
            ThresholdTemp = ThresholdTemp * 1.8 + 32;
            if (reviewtemp >= 32) {

                edt_temp.setHint(formatDouble4(reviewtemp));
            } else {
                edt_temp.setHint(formatDouble4(tempvalue));
            }
        } else {
            if (reviewtemp >= 0) {
                edt_temp.setHint(formatDouble4(reviewtemp));
            } else {
                edt_temp.setHint(formatDouble4(tempvalue));
            }
        }


        // Rounds for display only: 98.64 becomes 98.6. Colors were already chosen from the
        // unrounded Celsius values.
        reviewtemp = Math.round(reviewtemp * 10) / 10.0;
        tempvalue = Math.round(tempvalue * 10) / 10.0;
        ThresholdTemp = Math.round(ThresholdTemp * 10) / 10.0;
        tempIcon = temptype == 1 ? "℉" : "℃";

        // Reviewed: the status row shows the review value, and the button becomes Edit. The
        // Celsius review value is stored in AlarmAdapter.checkedMap under alarm_id and saved under
        // a key made of the user name plus "alarmTemCheckedSet".
        if (rd.snapface.isReview == 1) {
            lin_status.setVisibility(View.VISIBLE);
            txt_status.setText(getString(R.string.checked));
            txt_status.setTextColor(getColor(recheckColorCode));
            txt_review_temp.setText(reviewtemp + tempIcon);
            txt_review_temp.setTextColor(getColor(recheckColorCode));
            txt_commit.setText(getString(R.string.Edit));
            txt_commit.setClickable(true);
            txt_commit.setTextColor(getColor(R.color.black));
            lin_temp_edit.setVisibility(View.GONE);
            AlarmAdapter.checkedMap.put(msg.alarm_id, rd.snapface.reviewTemperatureValue);
            Utils.putHashMapData(context, app.currentUser.getsUserName() + "alarmTemCheckedSet", AlarmAdapter.checkedMap);

        } else {
            lin_status.setVisibility(View.GONE);
            txt_commit.setText(getString(R.string.Done));
            // Not reviewed: the button reads Done and is disabled while the review value is
            // exactly 0.
            if (rd.snapface.reviewTemperatureValue == 0) {
                txt_commit.setClickable(false);
                txt_commit.setTextColor(getColor(R.color.gray));
            } else {
                txt_commit.setClickable(true);
                txt_commit.setTextColor(getColor(R.color.black));
            }
        }

        // An empty person name shows the unknown-person text instead.
        if (TextUtils.isEmpty(rd.sampleface.personname)) {
            txt_name.setText(getResources().getText(R.string.unkown_personal));
        } else {
            txt_name.setText(rd.sampleface.personname);
        }
        // isKnow 1 shows the matched library person's group, photo and phone; the remarks rows are
        // hidden in this branch.
        if (rd.snapface.isKnow == 1) {
            txt_team.setText(rd.sampleface.libraryname);
            lin_group.setVisibility(View.VISIBLE);
            img_database.setVisibility(View.VISIBLE);
            lin_phone_number.setVisibility(View.VISIBLE);
            txt_phone_number.setText(rd.sampleface.phone);
            lin_remarks_edit.setVisibility(View.GONE);
            lin_remarks.setVisibility(View.GONE);
            if (rd.snapface.isReview == 1) {
                //任务已经复核
                lin_temp_edit.setVisibility(View.GONE);

            } else {
                lin_temp_edit.setVisibility(View.VISIBLE);
            }
            // The database photo is decoded only when present; otherwise img_database keeps
            // whatever it showed before.
            if (rd.sampleface.filedata != null && rd.sampleface.filedata.length() > 0) {
                setImg(rd.sampleface.filedata, img_database);
            }

        } else {

            // Unknown person: the library rows are hidden, and remarks are editable only while the
            // alarm is not reviewed.
            lin_group.setVisibility(View.GONE);
            img_database.setVisibility(View.GONE);
            lin_phone_number.setVisibility(View.GONE);
            if (rd.snapface.isReview == 1) {
                lin_temp_edit.setVisibility(View.GONE);
                lin_remarks.setVisibility(View.VISIBLE);
                lin_remarks_edit.setVisibility(View.GONE);
            } else {
                lin_temp_edit.setVisibility(View.VISIBLE);
                lin_remarks.setVisibility(View.GONE);
                lin_remarks_edit.setVisibility(View.VISIBLE);
            }
            // This replaces the hint chosen above: a positive review value is shown, and otherwise
            // "32" or "0" for the current unit.
            if (rd.snapface.reviewTemperatureValue > 0) {
                edt_temp.setHint(formatDouble4(reviewtemp));
            } else if (temptype == 1) {
                edt_temp.setHint("32");
            } else {
                edt_temp.setHint("0");
            }
            edt_remarks.setText(rd.snapface.remarks);
        }


        // Alarm and threshold share the alarm temperature's band color; only the review value uses
        // recheckColorCode.
        txt_alarm_tempture.setTextColor(getColor(colorCode));
        txt_stand_tempture.setTextColor(getColor(colorCode));
        txt_alarm_tempture.setText(tempvalue + tempIcon);
        String temp = getResources().getString(R.string.Threshold);
        // The threshold is wrapped in full-width parentheses after the alarm value, for example
        // "（Threshold 37.3℃）".
        txt_stand_tempture.setText("（" + temp + " " + ThresholdTemp + tempIcon + "）");
        txt_shot_time.setText(rd.snapface.date);
        txt_shot_location.setText(rd.snapface.nvrname + "; " + rd.snapface.ipcalias);
        txt_remarks.setText(rd.snapface.remarks);

    }

    /**
     * Kept as a field so the catch block in setImg can write out the string that failed to decode.
     */
    String base64Image;

    /**
     * Strips every '=' and then re-adds the padding that ended the string, which drops any '=' in
     * the middle: "ab=c==" becomes "abc==". Newlines are then removed before a NO_WRAP decode. An
     * IllegalArgumentException from the decode writes the string to a timestamped file and shows a
     * toast. BitmapFactory returns null for bytes it cannot decode, which clears the view.
     */
    private void setImg(String path, ImageView imageView) {
        try {
            int equaltCharCount = 0;
            if (path.endsWith("==")) {
                equaltCharCount = 2;
            } else if (path.endsWith("=")) {
                equaltCharCount = 1;
            }
            String s = path.replaceAll("\\=", "");
            if (equaltCharCount == 2) {
                s = s + "==";
            } else if (equaltCharCount == 1) {
                s = s + "=";
            }

            base64Image = s.replaceAll("\\\n", "");
            Log.d(TAG, base64Image);
            byte[] img_data = Base64.decode(base64Image, Base64.NO_WRAP);
            Bitmap b = BitmapFactory.decodeByteArray(img_data, 0, img_data.length);
            imageView.setImageBitmap(b);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            Date curDate = new Date();
            String str = sdf.format(curDate);
            FileRW.write2File("/sdcard/log/vsee-" + str + "_errorBase64.txt", base64Image);
            com.utils.T.showS("base64 error");
        }
    }

    /**
     * Query bean filled by getRequestData and turned into JSON by JsonUtils.javaBean2Json.
     */
    private static class RequestData {
        private String alarmid;
        private String chnid;
        private String alarmtime;
        private String alarmevent;
        private String alarmbody;

        public RequestData() {
        }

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
     * Target of JsonUtils.json2JavaBean for both replies. statusCode starts at -1, which matches
     * neither 0 nor DATA_BASE_NO_EXISTEN, so GetDataRunn reports FAIL unless the parsed JSON sets
     * it.
     */
    private static class RespoonseData {
        public int statusCode = -1;

        public String resulttype;
        public String similarityvalue;

        /**
         * The captured face. setData reads TempeValue, ThresholdValue and reviewTemperatureValue
         * as Celsius, and isKnow and isReview as 0/1 flags.
         */
        public static class Snapface {
            public double TempeValue;
            public double ThresholdValue;
            public String filelen;
            public String filedata;
            public String date;
            public String nvrname;
            public String ipcalias;
            public String remarks;
            public int isKnow = 0;
            public int isReview = 0;
            public double reviewTemperatureValue;

        }

        /**
         * The matched library record; setData shows its name, library, phone and photo only when
         * snapface.isKnow is 1.
         */
        public static class Sampleface {
            public String libraryname;
            public String position;
            public String phone;
            public String personname;
            public String outherinfo;
            public String filelen;
            public String filedata;


        }

        public Snapface snapface;
        public Sampleface sampleface;


    }

    /**
     * Worker for the detail fetch, using its own PlayerClient. A null reply, an unparsed reply or
     * any status other than 0 or DATA_BASE_NO_EXISTEN posts FAIL, so handler always receives
     * exactly one message.
     */
    private class GetDataRunn implements Runnable {
        private String requestData;
        private String deviceID;
        PlayerClient playerClient = new PlayerClient();

        public GetDataRunn(String requestData, String deviceID) {
            this.requestData = requestData;
            this.deviceID = deviceID;
        }

        @Override
        public void run() {
            Log.d(TAG, "requestData = " + requestData + "  deviceID = " + deviceID);
            byte[] requestDataByte = new byte[0];
            try {
                requestDataByte = requestData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Blocking call on the worker thread; it must never run on the UI thread.
            byte[] receiveByte = playerClient.CallCustomFunc(deviceID, NPC_D_DPS_E7_CUSTOM_FUNCID_GET_FACE_RECOGNITION_INFO, requestDataByte);
            if (receiveByte != null) {
                // Decoded with the platform default charset, which is UTF-8 on Android, matching
                // the request encoding.
                String receiveString = new String(receiveByte);
                RespoonseData rd = JsonUtils.json2JavaBean(receiveString, RespoonseData.class);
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

    /**
     * Worker for the review commit. Every path posts exactly one message to commitHandler, so the
     * progress dialog is always dismissed.
     */
    private class CommitRunn implements Runnable {
        private String requestData;
        private String deviceID;
        PlayerClient playerClient = new PlayerClient();

        public CommitRunn(String requestData, String deviceID) {
            this.requestData = requestData;
            this.deviceID = deviceID;
        }

        @Override
        public void run() {
            byte[] requestDataByte = new byte[0];
            try {
                requestDataByte = requestData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] receiveByte = playerClient.CallCustomFunc(deviceID, NPC_D_DPS_E7_CUSTOM_FUNCID_SET_FACE_RECOGNITION_INFO, requestDataByte);
            if (receiveByte != null) {
                String receiveString = new String(receiveByte);
                RespoonseData rd = JsonUtils.json2JavaBean(receiveString, RespoonseData.class);
                Log.e(TAG, "getData rd:" + JsonUtils.javaBean2Json(rd));
                Log.e(TAG, "getData recv:" + receiveString);
                try {
                    JSONObject json = new JSONObject(receiveString);
                    // The status is read from the raw "StatusCode" key, not from rd. On a
                    // JSONException FAIL is posted.
                    int statusCode = json.getInt("StatusCode");
                    if (statusCode == 0) {
                        commitHandler.obtainMessage(SUCCESS, rd).sendToTarget();
                    } else {
                        commitHandler.obtainMessage(FAIL).sendToTarget();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    commitHandler.obtainMessage(FAIL).sendToTarget();
                }


            } else {
                commitHandler.obtainMessage(FAIL).sendToTarget();
            }

        }
    }

    /**
     * Accepts digits with at most one '.'; a second '.' reaches the isDigit test and fails. "36.5"
     * passes, "3.6.5" and "-1" fail, and an empty string passes.
     */
    public boolean isNumeric(String str) {
        int temp = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '.' && temp == 0) {
                temp++;
            } else if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static final int DECIMAL_DIGITS = 1;
    /**
     * Filters typing in edt_temp: returning "" rejects the insert, source accepts it, and a
     * shorter subsequence trims it. It also enables or disables the commit button as the value
     * changes.
     */
    InputFilter lengthfilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //判断小数点后一位的数字的长度
            String dValue = dest.toString() + source.toString();
            // A lone "." becomes "0." so it can be parsed as 0.0.
            if (".".equals(dValue.toString())) {
                dValue = "0" + dValue;
            }

            // An empty source is a deletion, so it is let through before any numeric check.
            if ("".equals(source.toString())) {
                return "";
            }
            if (!isNumeric(dValue)) {
                return "";
            }
            double temp = Double.parseDouble(dValue);
            // Fahrenheit: values up to 32 disable commit, and values above 212 are rejected.
            // Celsius: values outside 0 to 100 are rejected, and 0 disables commit.
            if (temptype == 1) {
                if (temp <= 32) {
                    txt_commit.setTextColor(getResources().getColor(R.color.gray));
                    txt_commit.setClickable(false);

                } else {
                    txt_commit.setTextColor(getResources().getColor(R.color.black));
                    txt_commit.setClickable(true);

                }
                if (temp > 212) {
                    return "";
                }
            } else {
                if (temp < 0 || temp > 100) {
                    return "";
                }
                if (temp <= 0 || temp > 100) {
                    txt_commit.setTextColor(getResources().getColor(R.color.gray));
                    txt_commit.setClickable(false);
                } else {
                    txt_commit.setTextColor(getResources().getColor(R.color.black));
                    txt_commit.setClickable(true);
                }
            }
            // Keeps one decimal place: dest "36." plus pasted "55" gives "36.55", so diff is 1 and
            // only "5" is inserted.
            String[] splitArray = dValue.split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                int diff = dotValue.length() - 1;
                if (diff > 0) {
                    return source.subSequence(start, end - diff);
                }
            }

            return source;

        }

    };

}
