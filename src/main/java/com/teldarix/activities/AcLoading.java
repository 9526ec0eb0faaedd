/*
 * Startup screen that sets up the shared client, asks it for the best server, and moves to the
 * login screen once the answer arrives. onCreate calls initClient, which configures the ClientCore
 * singleton and sends the request. The reply goes to bestServerHandler, which logs failures, then
 * opens AcLogin and finishes. onClick separately cycles a QR error-correction level and redraws a
 * test image.
 */
package com.teldarix.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.teldarix.R;
import com.teldarix.base.BaseActivity;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.stream.NewAllStreamParser;
import com.utils.L;
import com.utils.QRimage;
import com.utils.T;
import com.utils.Utils;

/**
 * 欢迎界面
 * 获取最优服务器后跳转到登陆页面
 */
public class AcLoading extends BaseActivity implements View.OnClickListener {

    ClientCore client;

    Button btnTest;
    ImageView imgTest;
    Bitmap bmp;
    /**
     * Stays in 0..3 and is passed to ErrorCorrectionLevel.forBits in onClick.
     */
    int level = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_loading);
        initClient();
    }

    void initClient() {
        client = ClientCore.getInstance();
        // The language flag is 2 when Utils.isZh reports Chinese, otherwise 1.
        client.setupHost("v0.api.example", 0,Utils.getImsi(context),
                Utils.isZh(context) ? 2 : 1, "YOUR_APP_ID",Utils.getVersionName(context),"","");
        //使用Udp本地搜索填充端口号进行连接 true用，false关闭
        NewAllStreamParser.in_usLocalDevUdp = true;

        // 请求最优服务器，结果在 bestServerHandler 中处理
        client.getCurrentBestServer(app.currentUser.getsUserName(),bestServerHandler);
    }

    private Handler bestServerHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            ResponseServer res = (ResponseServer) msg.obj;
            // A response counts as failed only when it and its header are present and the code
            // isn't 200. A null response or a null header skips every check.
            if (null != res && null != res.h && res.h.e != 200) {
                L.e("获取最优服务器失败");
                if (res.h.e == 405 || res.h.e == 451) {
                    T.showS(getString(R.string.login_timed_out_please_try_again));
                }
            }

            // Navigation to login happens on success and failure alike.
            startActivity(new Intent(context, AcLogin.class));
            finish();
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        // Increment then wrap, so clicks give 1, 2, 3, 0, 1 and so on; forBits maps these to L, H,
        // Q, M.
        level++;
        if (level > 3) {
            level = 0;
        }
        bmp = QRimage.createQRImage("421asdg546df1gh23465fg41h6534fgh421asdg546df1gh23465fg41h6534fgh421asdg546df1gh23465fg41h6534fgh421asdg546df1gh23465fg41h6534fgh421asdg546df1gh23465fg41h6534fgh421asdg546df1gh23465fg41h6534fgh421asdg546df1gh23465fg41h6534fgh421asdg546df1gh23465fg41h6534fgh421asdg546df1gh23465fg41h6534fgh421asdg546df1gh23465fg41h6534fgh", ErrorCorrectionLevel.forBits(level));
        imgTest.setImageBitmap(bmp);
    }
}
