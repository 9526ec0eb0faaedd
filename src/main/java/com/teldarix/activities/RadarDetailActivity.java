/*
 * Shows one alarm message passed in the launching intent: its time, event name and alarm text,
 * plus an optional snapshot image. onCreate reads the extras and calls checkImgData. If the alarm
 * text has an "img:" entry ending in ".jpg", checkImgData starts a request to the device through
 * PlayerClient on a worker thread, and the decoded image appears when the reply arrives. If there
 * is no "img:" marker, resetLayout hides the image view and setData fills the text fields.
 */
package com.teldarix.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSONObject;
import com.teldarix.R;
import com.teldarix.base.BaseActivity;
import com.teldarix.entity.AlarmMessage;

public class RadarDetailActivity extends BaseActivity {

    TextView timeText, typeText,radarText;
    String deviceId;
    AlarmMessage msg;
    ImageView imageView;
    private PlayerClient client;
    /**
     * Set only by checkImgData; onCreate reads it afterwards to decide whether resetLayout hides
     * the image area.
     */
    boolean isContainImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_alarm_radar_detail);
        setTitle("告警详情");
        isContainImg = true;
        deviceId = getIntent().getStringExtra("deviceId");
        msg = (AlarmMessage) getIntent().getSerializableExtra("msg");
        client = new PlayerClient();
        imageView = (ImageView) findViewById(R.id.img_snap);
        timeText = (TextView) findViewById(R.id.tx_snap_date);
        typeText = (TextView) findViewById(R.id.tx_snap_location);
        radarText = (TextView) findViewById(R.id.radar_info);
        // Must run before the isContainImg test below, because it sets that flag; any image
        // request it starts is asynchronous, so setData runs without waiting for it.
        checkImgData();
        if(!isContainImg){
            resetLayout();
        }
        setData();
    }

    /**
     * Sends {"img": imgUrl} as the payload and reads the reply as JSON; only StatusCode 0 shows an
     * image, and a null reply is just logged. Decoding and setImageBitmap are posted to the UI
     * thread because views may only be touched there.
     */
    private void getImageResource(final String imgUrl){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jso = new JSONObject();
                jso.put("img",imgUrl);
                byte[] b = jso.toString().getBytes();
                String s = new String(b);
                Log.d(TAG,"打印信息:" + s);
                byte[] result = client.CallCustomFunc(deviceId,65550,b);
                if(result != null){
                    String str = new String(result);
                    JSONObject jo = JSONObject.parseObject(str);
                    int code = jo.getInteger("StatusCode");
                    if(code == 0){
                        final String base64Str = jo.getString("filedata");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                byte[] decodedString = Base64.decode(base64Str, Base64.DEFAULT);
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                imageView.setImageBitmap(decodedByte);
                            }
                        });

                    }
                }else{
                    Log.d("alarm", "getImageSource: ");

                }
            }
        }).start();
    }

    private void setData(){

        // alarm_time is only a default; any "Time:" line in alarmInfo below overwrites it.
        if(msg.alarm_time.length() > 0){
            timeText.setText(msg.alarm_time);
        }
        if(msg.alarmInfo.contains("Time:")){
            String[] strArr = msg.alarmInfo.split("\n");
            for(int i = 0;i< strArr.length;i++){
                String str = strArr[i];
                // With limit -1, a line "Event Time:12:30" splits into "Event " and "12:30", and
                // index 1 is shown; if several lines match, the last one wins.
                if(str.contains("Time:")){
                    str = str.split("Time:", -1)[1];
                    timeText.setText(str);
                }
            }
        }
        typeText.setText(msg.eventName);
        // Only the text before the first "img:" is shown, so the image path is kept out of the
        // info field.
        if(msg.alarmInfo.contains("img:")){
            String alarmInfo = msg.alarmInfo.split("img:")[0];
            radarText.setText(alarmInfo);
        }else{
            radarText.setText(msg.alarmInfo);
        }


    }

    /**
     * Splitting "Radar\nimg:/a.jpg\nmore" on "img:" gives "Radar\n" and "/a.jpg\nmore"; each piece
     * containing ".jpg" is cut at its first newline, giving "/a.jpg", and the last such piece
     * wins. A marker with no ".jpg" keeps the flag true but sends no request.
     */
    private void checkImgData(){
        if(msg.alarmInfo.contains("img:")){
            isContainImg = true;
            String[] subString = msg.alarmInfo.split("img:");
            String imgStr = null;
            for(int i = 0;i < subString.length;i++){
                String sub = subString[i];
                if(sub.contains(".jpg")){
                    imgStr = sub.split("\n")[0];
                }
            }
            Log.d(TAG,String.valueOf(imgStr));
            if(imgStr != null){
                getImageResource(imgStr);
            }

        }else{
            isContainImg = false;
        }
    }

    /**
     * Replaces the layout's params with wrap-content ones; setMargins takes pixels.
     */
    private void resetLayout(){
        imageView.setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.time_type_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,10,10,0);
        linearLayout.setLayoutParams(params);
    }
}
