/*
 * Login screen. onCreate fills the username from storage and can log in automatically. A button
 * click validates the input first. login sends the credentials to the server, and on success
 * stores them encrypted, records the user, asks for the device list and moves on to the main
 * screen.
 */
package com.teldarix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.web.response.ResponseCommon;
import com.teldarix.R;
import com.teldarix.base.BaseActivity;
import com.utils.AESUtil;
import com.utils.RegexUtil;
import com.utils.Utils;

/**
 * 登录界面：账号密码登录，记住账号，自动登录
 */
public class AcLogin extends BaseActivity implements View.OnClickListener {
    EditText etUser;
    EditText etPassword;
    TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);
        new RegexUtil(this);
        etUser = findViewById(R.id.et_user);
        etPassword = findViewById(R.id.et_password);
        tvError = findViewById(R.id.tv_error);
        findViewById(R.id.btn_login).setOnClickListener(this);

        // The credentials are stored encrypted under these keys; login saves them under the same
        // keys after a successful sign-in.
        String user = AESUtil.decrypt(Utils.ReadString(context, "username_new"));
        String password = AESUtil.decrypt(Utils.ReadString(context, "password_new"));
        etUser.setText(user);
        // Auto-login uses the stored credentials, unless the user has just logged out.
        if (!getIntent().getBooleanExtra("logout", false) && Utils.ReadBoolean(context, "autologin")
                && !password.equals("")) {
            etPassword.setText(password);
            login(user, password);
        }
    }

    @Override
    public void onClick(View v) {
        String user = etUser.getText().toString();
        String password = etPassword.getText().toString();
        // The check methods return "1" when the value is valid; otherwise they return a message,
        // which is shown. The password is checked only after the username passes.
        String check = RegexUtil.checkUsername(user);
        if (check.equals("1")) {
            check = RegexUtil.checkPassword(password);
        }
        if (!check.equals("1")) {
            tvError.setText(check);
            return;
        }
        login(user, password);
    }

    void login(final String user, final String password) {
        // Clears any earlier error before the request starts.
        tvError.setText("");
        showProgress(R.string.please_wait);
        app.client.loginServerAtUserId("", user, password, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                dismissProgress();
                ResponseCommon response = (ResponseCommon) msg.obj;
                // A missing response, a missing header or a code other than 200 counts as failure.
                // The server's message is shown when a header exists, otherwise a generic failure
                // text.
                if (response == null || response.h == null || response.h.e != 200) {
                    tvError.setText(response == null || response.h == null
                            ? getString(R.string.msg_failure) : response.h.msg);
                    return false;
                }
                // Saving only after success means the next auto-login reuses credentials that
                // worked.
                Utils.saveString(context, "username_new", AESUtil.encrypt(user));
                Utils.saveString(context, "password_new", AESUtil.encrypt(password));
                app.currentUser.setsUserName(user);
                app.getListFromServer();
                startActivity(new Intent(AcLogin.this, AcMain.class));
                // Finishing removes the login screen from the back stack, so back does not return
                // to it.
                finish();
                return false;
            }
        }));
    }
}
