/*
 * Runs the scan loop on the thread that creates it, which must have a Looper because the base
 * Handler binds to it. The constructor starts a DecodeThread, and restartPreviewAndDecode asks
 * CameraManager to send a preview frame to that thread's handler. DecodeHandler reports each
 * outcome through this object's InnerDecodeCallback methods, which repost it so that handleMessage
 * runs it on this thread. A failed frame triggers another request at once, so preview scanning
 * repeats until a success or a pause.
 */
package com.dallalix.widget.scan.qrcode.decode;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dallalix.widget.scan.qrcode.camera.CameraManager;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public final class CaptureHandler extends Handler implements InnerDecodeCallback {

    private static final String TAG = CaptureHandler.class.getSimpleName();

    private final DecodeThread decodeThread;
    /**
     * PREVIEW means a frame request is pending, SUCCESS lets restartPreviewAndDecode request one,
     * and DONE (set by onPause or quitSynchronously) blocks it.
     */
    private State state;
    private final CameraManager cameraManager;

    /**
     * May be null; each forwarding branch checks it, so outcomes are dropped when no listener is
     * set.
     */
    InnerDecodeCallback mDecodeCallback;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    public CaptureHandler(Context context, InnerDecodeCallback decodeCallback
            , CameraManager cameraManager, String imageSavePath) {
        this.mDecodeCallback = decodeCallback;
        decodeThread = new DecodeThread(context, cameraManager, this, imageSavePath);
        decodeThread.start();
        // Starting at SUCCESS lets the first onResume or RESTART_PREVIEW request a frame; the
        // constructor itself requests none.
        state = State.SUCCESS;
        this.cameraManager = cameraManager;
    }

    public void setDecodeCallback(InnerDecodeCallback mDecodeCallback) {
        this.mDecodeCallback = mDecodeCallback;
    }

    /**
     * Blocks in getHandler until the decode thread has built its handler; the outcome comes back
     * through decodeSuccess or decodeFailed(true).
     */
    public void decodeImage(Uri uri) {
        Message message = decodeThread.getHandler().obtainMessage(Constance.DECODE_IMAGE);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constance.DECODE_IMAGE_DATA_KEY, uri);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Called on the decode thread; posting a message moves delivery onto this handler's thread.
     */
    @Override
	public void decodeSuccess(Result rawResult) {
        //回调给 handler
        Message message = Message.obtain(this, Constance.DECODE_SUCCEEDED, rawResult);

        message.sendToTarget();
    }

    /**
     * A preview failure stays internal and only requests another frame, while an image failure is
     * forwarded to the listener.
     */
    @Override
    public void decodeFailed(boolean isFromImage) {
        Message message;
        if(isFromImage) {
            message = Message.obtain(this, Constance.DECODE_IMAGE_FAILED);
        }else {
            message = Message.obtain(this, Constance.DECODE_FAILED);
        }
        message.sendToTarget();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // isDark is boxed into message.obj and cast back to Boolean in handleMessage.
        Message message = Message.obtain(this, Constance.CameraAmbientBrightnessChanged, isDark);
        message.sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case Constance.DECODE_FAILED:
                // We're decoding as fast as possible, so when one decode fails,
                // start another.
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(
                        decodeThread.getHandler(),
                        Constance.DECODE);
                break;
            case Constance.DECODE_IMAGE_FAILED:
                if(mDecodeCallback!=null){
                    mDecodeCallback.decodeFailed(true);
                }
                break;
            case Constance.DECODE_SUCCEEDED:
                // No new frame is requested here, so scanning stops until RESTART_PREVIEW or
                // onResume, both of which now pass the SUCCESS check.
                state = State.SUCCESS;
                if(mDecodeCallback!=null){
                    mDecodeCallback.decodeSuccess((Result) message.obj);
                }
                break;
            case Constance.RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case Constance.CameraAmbientBrightnessChanged:
                if(mDecodeCallback!=null){
                    mDecodeCallback.onCameraAmbientBrightnessChanged((Boolean) message.obj);
                }
                break;
        }
    }


    /**
     * Forcing SUCCESS undoes the DONE set by onPause, so restartPreviewAndDecode issues a frame
     * request.
     */
    public void onResume(){
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    public void onPause(){
        state = State.DONE;
        cameraManager.stopPreview();
        // Drops outcomes that are already queued, so none reaches the listener and no queued
        // failure requests a frame after pausing.
        removeMessages(Constance.DECODE_SUCCEEDED);
        removeMessages(Constance.DECODE_FAILED);
    }

    /**
     * Release resources
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        // QUIT clears DecodeHandler's running flag and quits its looper, which lets the thread's
        // run method end.
        Message quit = Message.obtain(decodeThread.getHandler(), Constance.QUIT);
        quit.sendToTarget();
        // The join returns on timeout or interrupt without rethrowing, so the decode thread may
        // still be alive afterwards.
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Removing these after the join also discards outcomes posted while the decode thread was
        // shutting down.
        removeMessages(Constance.DECODE_SUCCEEDED);
        removeMessages(Constance.DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // Once a frame is pending the state is PREVIEW, so repeated calls do not stack further
        // requests.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(),
                    Constance.DECODE);
        }
    }


}
