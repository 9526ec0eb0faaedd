/*
 * Base login screen that sends two typed inputs through a subclass-built Retrofit call and can
 * bind a fingerprint to the account that logged in. A password login runs doLogin, validate and
 * actionLogin, stores both inputs in preferences on success, and then hands over to
 * bindFingerPrint, which either finishes at once or offers to bind. Fingerprint work goes through
 * verify, which records eventCode so the shared scan callback knows whether a success means
 * binding (0) or logging in again with the stored inputs (1). Account, inputs and binding live in
 * PreferenceDelegate-backed fields that outlast the activity.
 */
package com.dallalix.widget.login.fusionlogin

import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.EditText
import com.codersun.fingerprintcompat.AonFingerChangeCallback
import com.codersun.fingerprintcompat.FingerManager
import com.codersun.fingerprintcompat.FingerManager.SupportResult
import com.codersun.fingerprintcompat.SimpleFingerCheckCallback
import com.dallalix.widget.R
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.common.BaseActivity
import com.dallalix.widget.login.common.helper.PreferenceDelegate
import com.dallalix.widget.login.fusionlogin.entity.DefaultNetworkResult
import retrofit2.Call

/**
 * T is the payload of a successful login and K is the response wrapper that the subclass's call
 * returns; the whole class is marked for API 23 and up.
 */
@RequiresApi(Build.VERSION_CODES.M)
abstract class FusionLoginActivity<T, K : DefaultNetworkResult<T>> : BaseActivity() {

    //当前事件
    private var eventCode: Int = 0

    //登录成功后事务
    private var mJobAfterLogin: Runnable? = null

    //确保登录后才可以进行指纹登录,存储上一次登录的账号
    private var fingerPrinterBind: String by PreferenceDelegate("fusion_login_finger_bind_account", "", this)

    //存储第一个输入的信息
    internal var storedInput1: String by PreferenceDelegate("fusion_login_input_1", "", this)
        /**
         * Written only inside this class after a successful login, but readable elsewhere in the
         * module.
         */
        private set
    //存储第二个输入的信息
    internal var storedInput2: String by PreferenceDelegate("fusion_login_input_2", "", this)
        private set
    //存储的时间戳
    private var authTimestamp: Long by PreferenceDelegate("fusion_login_timestamp", 0L, this)

    //统一UI加载动画
    protected val mLoadingDialog =
        WidgetLibSetting.widgetLibUiUnified.getLoadingDialog(this)

    //指纹交互回调
    private val mFingerScanCallback by lazy {
        object : SimpleFingerCheckCallback() {

            override fun onSucceed() {
                // verify sets eventCode: 0 follows the bind prompt after a password login, and 1
                // follows fingerPrintScan.
                when (eventCode) {
                    0 -> {
                        //在校验事件中成功的回调，表示账号和密码都已存入SP中，直接绑定当前指纹就是
                        fingerPrinterBind = storedInput1
                        mJobAfterLogin?.run()
                        // Cleared after running so that a later event-0 scan success cannot repeat
                        // the post-login work.
                        mJobAfterLogin = null
                    }
                    1 -> {
                        // Shows the stored account in the fields, then replays the full
                        // actionLogin flow with the stored values, including bindFingerPrint.
                        findViewById<EditText>(R.id.et_fusion_input_1).setText(storedInput1)
                        findViewById<EditText>(R.id.et_fusion_input_2).setText(storedInput2)
                        //触发登陆
                        actionLogin(storedInput1, storedInput2)
                    }
                }
            }

            override fun onCancel() {
                Log.e("flo", "用户取消")
            }

            override fun onError(error: String?) {
                Log.e("flo", error + "")
            }
        }
    }

    //指纹交互管理
    internal val mFingerManager by lazy {
        // Built once on first use; its check callback is the shared mFingerScanCallback, so every
        // scan result is routed by eventCode.
        FingerManager.build().run {
            setApplication(application)
            setTitle("验证指纹")
            setDes("请扫描指纹")
            setNegativeText("取消")
            setFingerCheckCallback(mFingerScanCallback)
            setFingerChangeCallback(object : AonFingerChangeCallback() {
                override fun onFingerDataChange() {
                }
            })
            create()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fusion_login)
    }

    //组装登录请求
    protected abstract fun assembleLoginCall(
        userName: String,
        cipher: String,
        extra: Any? = null
    ): Call<K>

    //登录成功后需要执事执行的任务
    protected abstract fun doAfterLoginSucceed(data: T)

    //登录失败后需要执行的任务
    protected abstract fun doAfterLoginFailure(msg: String)

    //执行登陆请求
    internal fun actionLogin(input1: String, input2: String) {
        assembleLoginCall(input1, input2).asyncInvoke(object : RequestListener<T>() {
            override fun onStart() {
                WidgetLibSetting.widgetLibUiUnified.showLoadingDialog(
                    this@FusionLoginActivity,
                    mLoadingDialog,
                    "请稍候"
                )
            }

            override fun onSuccess(data: T) {
                // The inputs are stored before binding so that a later fingerprint login (event 1)
                // can replay them.
                storedInput1 = input1
                storedInput2 = input2
                bindFingerPrint(storedInput1, data)
            }

            override fun onFailure(msg: String) {
                doAfterLoginFailure(msg)
            }

            override fun onFinish() {
                mLoadingDialog.dismiss()
            }
        })
    }

    /**
     * 确认并绑定指纹信息
     */
    private fun bindFingerPrint(input1: String, data: T) {
        val displayText: String
        // There are three cases: with no bound account the user is asked to enable; the same
        // account as the bound one finishes at once; a different account clears the old binding
        // and asks to rebind. For example, with "alice" bound, a login as "bob" clears the
        // binding, and if the user then cancels, fingerprint login stays unavailable until a later
        // bind.
        if (fingerPrinterBind.isEmpty()) {
            displayText = "登录成功，是否开启指纹登录"
        } else {
            if (fingerPrinterBind == input1) {
                doAfterLoginSucceed(data)
                return
            } else {
                displayText = "账号变更，是否重新绑定指纹"
                //先清空原来的绑定信息
                fingerPrinterBind = ""
            }
        }
        AlertDialog.Builder(this)
            .setMessage(displayText)
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                // Deferred until the scan succeeds; a cancelled or failed scan only logs, so
                // doAfterLoginSucceed is not reached from this path.
                mJobAfterLogin = Runnable { doAfterLoginSucceed(data) }
                verify(mFingerManager, 0)
            }.setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
                // declining the fingerprint still completes the login
                doAfterLoginSucceed(data)
            }.show()
    }

    /**
     * 触发刷脸识别
     */
    fun faceScan(view: View) {
        WidgetLibSetting.widgetLibUiUnified.showToast(this, "敬请期待")
    }

    /**
     * 触发指纹识别,调起指纹识别功能
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun fingerPrintScan(view: View) {
        when (FingerManager.checkSupport(this)) {
            SupportResult.SUPPORT_WITHOUT_DATA -> {
                toast("设备未录入任何指纹信息")
                return
            }
            SupportResult.DEVICE_UNSUPPORTED -> {
                toast("设备硬件暂不支持指纹识别")
                return
            }
            SupportResult.SUPPORT -> { //do nothing
            }
        }
        // Fingerprint login needs an account that an earlier password login bound through a
        // confirmed scan.
        if (fingerPrinterBind.isEmpty()) {
            toast("请先完成登录后绑定指纹信息")
            return
        }
        verify(mFingerManager, 1)
    }

    /**
     * 触发登录
     */
    fun doLogin(view: View) {
        if (validate()) {
            actionLogin(findViewById<EditText>(R.id.et_fusion_input_1).text(), findViewById<EditText>(R.id.et_fusion_input_2).text())
        }
    }

    //参数校验
    private fun validate(): Boolean {
        // Only emptiness is checked, so input made only of spaces passes.
        if (findViewById<EditText>(R.id.et_fusion_input_1).editableText.isNullOrEmpty()) {
            WidgetLibSetting.widgetLibUiUnified.showToast(this, "请输入账户信息")
            return false
        }
        if (findViewById<EditText>(R.id.et_fusion_input_2).editableText.isNullOrEmpty()) {
            WidgetLibSetting.widgetLibUiUnified.showToast(this, "请输入密码信息")
            return false
        }
        return true
    }

    /**
     * 通用toast
     */
    private fun toast(msg: String) {
        WidgetLibSetting.widgetLibUiUnified.showToast(this, msg)
    }

    /**
     * 开启指纹验证，通过外部传参区分不同的使用事件：登录或绑定指纹，需要进行不同的逻辑处理
     */
    internal fun verify(manager: FingerManager, code: Int) {
        // Starts listening and records which event the next scan result belongs to.
        manager.startListener(this)
        eventCode = code
    }
}
