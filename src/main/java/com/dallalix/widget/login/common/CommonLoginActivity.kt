/*
 * Runs a login screen whose server root URL, client credentials, target activity and auto-finish
 * flag come from a CommonLogin annotation on the runtime class, which also supplies optional
 * banner and icon images. doLogin validates the form, then on a main-thread coroutine requests an
 * access token with the two inputs and the client credentials, then fetches user info with the
 * token's JWT. On success it saves the remember flag and inputs to preferences, and initData
 * restores them on the next launch. Subclasses can override onLoginBefore, onLoginFailure and
 * onLoginSucceed; the default hooks show and dismiss one shared loading dialog.
 */
package com.dallalix.widget.login.common

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dallalix.widget.R
import com.dallalix.widget.ToastUtil
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.common.BaseActivity
import com.dallalix.widget.login.common.anno.CommonLogin
import com.dallalix.widget.login.common.entity.AccessToken
import com.dallalix.widget.login.common.entity.CommonUser
import com.dallalix.widget.login.common.entity.UserInfo
import com.dallalix.widget.login.common.helper.PreferenceDelegate
import com.dallalix.widget.login.common.service.HttpClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class CommonLoginActivity : BaseActivity() {

    private var autoFinish = false
    private var target: Class<*>? = null

    /**
     * Persisted flag, default false; it decides whether the second input is saved and restored.
     */
    private var remember by PreferenceDelegate("common_login_remember", false, this)

    /**
     * The first input is saved after every successful login; the second is saved only when
     * remember is set and is cleared to empty otherwise.
     */
    private var userInput1 by PreferenceDelegate("common_login_input_1", "", this)
    private var userInput2 by PreferenceDelegate("common_login_input_2", "", this)

    /**
     * These stay empty unless the annotation supplies them, and validate rejects empty values, so
     * login never starts without the annotation.
     */
    private var clientId = ""
    private var clientSecret = ""
    private var grantType = "password"

    private var rootUrl = ""

    /**
     * Runs on the main dispatcher so the coroutine can read the form views and call the UI hooks
     * directly; onDestroy cancels it, which also stops any login in flight.
     */
    private val loginScope = CoroutineScope(Dispatchers.Main)

    /**
     * Created with the activity and shared by all three default hooks.
     */
    protected val mLoadingDialog: DialogFragment = WidgetLibSetting.widgetLibUiUnified.getLoadingDialog(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_login)
        initData()
    }

    override fun onDestroy() {
        loginScope.cancel()
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // The annotation is read from the runtime class, so a subclass can carry the settings;
        // when it is absent, every field keeps its default.
        javaClass.getAnnotation(CommonLogin::class.java)?.run {
            this@CommonLoginActivity.rootUrl = this.url
            this@CommonLoginActivity.clientId = this.clientId
            this@CommonLoginActivity.clientSecret = this.clientSecret
            this@CommonLoginActivity.autoFinish = this.autoFinish
            this@CommonLoginActivity.target = this.target.java
            makeup(this)
        }

        // The first input is always restored, but the second only when remember was set at the
        // last successful login.
        findViewById<EditText>(R.id.et_common_login_inupt_1).setText(userInput1)
        if (remember) {
            findViewById<EditText>(R.id.et_common_login_input_2).setText(userInput2)
        }

        val cb = findViewById<CheckBox>(R.id.cb_common_login_remember)
        cb.isChecked = remember

        val tv = findViewById<TextView>(R.id.tv_common_login_version)
        tv.text = "平台版本 : ${packageManager.getPackageInfo(packageName, 0).versionName}"

    }

    private fun makeup(param: CommonLogin) {
        // Every image id is checked for being above zero, so a zero id leaves the layout's own
        // image.
        if (param.titleLogo > 0)
            findViewById<ImageView>(R.id.iv_banner_login).setImageResource(param.titleLogo)

        if (param.iconInput1 > 0) {
            val et = findViewById<EditText>(R.id.et_common_login_inupt_1)
            val drawable: Drawable? = ContextCompat.getDrawable(this, param.iconInput1)?.apply {
                // setCompoundDrawables draws with the bounds already set on the drawable, so the
                // intrinsic size must be applied first.
                this.setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)
            }
            et.setCompoundDrawables(drawable, null, null, null)

        }
        if (param.iconInput2 > 0) {
            val et = findViewById<EditText>(R.id.et_common_login_input_2)
            val drawable: Drawable? = ContextCompat.getDrawable(this, param.iconInput2)?.apply {
                this.setBounds(0, 0, this.intrinsicWidth, this.intrinsicHeight)
            }
            et.setCompoundDrawables(drawable, null, null, null)

        }
        if (param.iconClear > 0) {
            findViewById<ImageView>(R.id.iv_common_login_clear).setImageResource(param.iconClear)
        }
    }

    /**
     * The View parameter is not used. Validation runs before the coroutine starts, so an invalid
     * form never shows the loading dialog.
     */
    fun doLogin(view: View) {
        if (!validate()) {
            return
        }

        loginScope.launch {
            try {
                onLoginBefore()
                /**
                 * 1. 登录获取accessToken
                 */
                val tokenJson = HttpClient.getService(rootUrl).getAccessToken(findViewById<EditText>(R.id.et_common_login_inupt_1).editableText.toString(),
                        findViewById<EditText>(R.id.et_common_login_input_2).editableText.toString(),
                        clientId,
                        clientSecret)
                // An errorCode of "0" means success; any other value reports errorMsg and ends the
                // login.
                if (tokenJson.errorCode != "0") {
                    onLoginFailure(tokenJson.errorMsg, null)
                    return@launch
                }
                val token = tokenJson.getResult() as AccessToken

                if (token.pwdNeedsUpgrade()) {
                    // The access token is passed as the extra so an overriding onLoginFailure can
                    // start a password upgrade.
                    onLoginFailure("-1", token.access_token)//-1 表示需要密码升级
                    return@launch
                }

                /**
                 * 2. 获取userInfo
                 */
                val userInfoJson = HttpClient.getService(rootUrl).getUserInfo(token.jwt_token)
                if (userInfoJson.errorCode != "0") {
                    onLoginFailure(userInfoJson.errorMsg, null)
                    return@launch
                }
                /**
                 * 3.登录成功，保存配置数据
                 * 开启activity
                 */
                saveConfig()
                // The config is saved only after both requests succeed; the user is built from the
                // user info plus all three tokens.
                val commonUser = CommonUser().fromUser((userInfoJson.getResult() as UserInfo).user).apply {
                    this.accessToken = token.access_token
                    this.jwtToken = token.jwt_token
                    this.refreshToken = token.refresh_token
                }
                onLoginSucceed(commonUser)

            } catch (ex: Exception) {
                // Cancellation is rethrown so that a scope cancelled in onDestroy is not reported
                // as a login failure.
                if (ex is CancellationException) throw ex
                ex.printStackTrace()
                // A null exception message becomes an empty string for the failure hook.
                onLoginFailure(ex.message ?: "", null)
            }
        }
    }

    /**
     * Only the fields are cleared; the stored inputs stay until the next successful login.
     */
    fun clearForm(view: View) {
        findViewById<EditText>(R.id.et_common_login_inupt_1).setText("")
        findViewById<EditText>(R.id.et_common_login_input_2).setText("")
    }


    protected open fun onLoginBefore() {
        WidgetLibSetting.widgetLibUiUnified.showLoadingDialog(this, mLoadingDialog, "请稍候")
    }

    protected open fun onLoginFailure(msg: String, extra: Any?) {
        mLoadingDialog.dismiss()
        ToastUtil.showDefaultToast(msg)
    }

    protected open fun onLoginSucceed(user: CommonUser) {
        mLoadingDialog.dismiss()

        // This is reached only after validate passed, which needs the annotation, so target is set
        // here.
        startActivity(Intent(this@CommonLoginActivity, target).putExtra("user", user as Parcelable))
        // When autoFinish is set, the login screen is removed so that Back does not return to it.
        if (autoFinish) finish()
    }


    /**
     * 保存配置
     */
    private fun saveConfig() {
        // The checkbox is read when saving, so toggling it without a successful login changes
        // nothing stored.
        remember = findViewById<CheckBox>(R.id.cb_common_login_remember).isChecked
        userInput1 = findViewById<EditText>(R.id.et_common_login_inupt_1).editableText.toString()
        if (remember)
            userInput2 = findViewById<EditText>(R.id.et_common_login_input_2).editableText.toString()
        else
            userInput2 = ""
    }

    private fun validate(): Boolean {
        // The client configuration is checked before the inputs, so a misconfigured screen shows
        // this error first.
        if (clientId.isEmpty() || clientSecret.isEmpty()) {
            WidgetLibSetting.widgetLibUiUnified.showToast(this@CommonLoginActivity, "初始化信息有误")
            return false
        }
        findViewById<EditText>(R.id.et_common_login_inupt_1)
                .editableText.let {
            // A null editable is rejected the same way as empty text.
            if (it.isNullOrEmpty()) {
                WidgetLibSetting.widgetLibUiUnified.showToast(this@CommonLoginActivity, "请输入账户信息")
                return false
            }
        }
        findViewById<EditText>(R.id.et_common_login_input_2)
                .editableText.let {
            if (it.isNullOrEmpty()) {
                WidgetLibSetting.widgetLibUiUnified.showToast(this@CommonLoginActivity, "请输入密码信息")
                return false
            }

        }
        return true
    }

}
