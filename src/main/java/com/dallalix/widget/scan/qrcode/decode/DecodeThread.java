/*
 * Owns the decode thread's Looper. run prepares the Looper, builds a DecodeHandler bound to it and
 * then releases a one-count latch, so getHandler blocks until the handler exists and messages can
 * be posted right after start().
 */
package com.dallalix.widget.scan.qrcode.decode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dallalix.widget.scan.qrcode.camera.CameraManager;

import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

    Context nContext;
    CameraManager cameraManager;
    String imageSavePath;
    InnerDecodeCallback decodeCallback;
    private Handler handler;
    private final CountDownLatch handlerInitLatch;

    DecodeThread(Context context, CameraManager cameraManager, InnerDecodeCallback decodeCallback
            , String imageSavePath) {
        this.nContext = context;
        this.cameraManager = cameraManager;
        this.imageSavePath = imageSavePath;
        this.decodeCallback = decodeCallback;

        handlerInitLatch = new CountDownLatch(1);
    }

    /**
     * Waits for run to create the handler, so calling this before start() blocks indefinitely; an
     * interrupt ends the wait early and may return null.
     */
    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare so that it binds to this thread's looper.
        handler = new DecodeHandler(nContext, cameraManager, decodeCallback, imageSavePath);
        handlerInitLatch.countDown();
        // Processes messages until QUIT makes DecodeHandler quit this looper.
        Looper.loop();
    }

}
