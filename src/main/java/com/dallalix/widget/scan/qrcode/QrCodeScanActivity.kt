/*
 * Hosts the scan screen: it configures the scan view from optional intent extras (title, highlight
 * color, image save path) and returns the decoded text to the caller as an activity result.
 * onCreate registers the activity as the view's decode callback, so scanning ends in
 * decodeSuccess, which sends RESULT_OK with the text. onCloseClick ends with RESULT_CANCELED and
 * no data.
 */
package com.dallalix.widget.scan.qrcode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dallalix.widget.R
import com.dallalix.widget.common.BaseActivity
import com.dallalix.widget.common.StatusBarUtil
import com.dallalix.widget.scan.qrcode.decode.Result

/**
 * 二维码扫描activity
 *
 */
class QrCodeScanActivity : BaseActivity(), DecodeCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Immersion lets content draw under the status bar, which is why the title bar is pushed
        // down by the status bar height below.
        StatusBarUtil.statusBarImmersion(this)
        setContentView(R.layout.lib_activity_qrcode)
        val sv = findViewById<ScanView>(R.id.capture_layout)
        sv.setDecodeCallback(this)

        val statusBarHeight = StatusBarUtil.getStatusBarHeight(this)
        val v = findViewById<RelativeLayout>(R.id.rl_title_bar)
        // The cast needs the title bar's parent to be a FrameLayout; any other parent throws
        // ClassCastException here.
        val lp = v.layoutParams as FrameLayout.LayoutParams
        lp.topMargin = statusBarHeight

        val title = intent.getStringExtra(EXTRA_NAME_TITLE)
        if(title!=null) {
            val tv = findViewById<TextView>(R.id.tv_title)
            tv.text = title
        }

        // 0 means "not supplied", so a color value of exactly 0 can never be passed through to the
        // view.
        val color = intent.getIntExtra(EXTRA_NAME_HIGHLIGHT_COLOR, 0)
        if(color!=0) {
            sv.setHighlightColor(color)
        }

        // When the extra is absent this is null and is passed on unchanged.
        val path = intent.getStringExtra(EXTRA_NAME_SAVE_PATH)
        sv.setImageSavePath(path)
    }
    /**
     * 关闭
     */
    fun onCloseClick(view: View) {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * 解码成功回调
     */
    override fun decodeSuccess(rawResult: Result) {

        val intent = Intent()
        intent.putExtra(EXTRA_NAME_SCAN_RESULT, rawResult.text)
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {

        /**
         * 扫描结果
         */
        const val EXTRA_NAME_SCAN_RESULT = "result"
        /**
         * 标题
         */
        const val EXTRA_NAME_TITLE = "title"
        /**
         * 重点色
         */
        const val EXTRA_NAME_HIGHLIGHT_COLOR = "color"
        /**
         * 照片保存路径
         */
        const val EXTRA_NAME_SAVE_PATH = "path"
    }
}
