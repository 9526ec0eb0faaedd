/*
 * Receives the decoded result once recognition succeeds.
 */
package com.dallalix.widget.scan.qrcode;

import com.dallalix.widget.scan.qrcode.decode.Result;

/**
 * 识别结果回调
 */
public interface DecodeCallback {
    void decodeSuccess(Result rawResult);
}
