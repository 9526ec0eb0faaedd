/*
 * Plays a short beep on the notification stream at half volume. If the ToneGenerator cannot be
 * created, the field stays null and startRing and releaseRing do nothing. releaseRing frees and
 * clears the generator, so later beeps are silent and a repeated release does nothing.
 */
package com.dallalix.widget.scan.qrcode.Utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 识别成功提示音
 */
public class BeepManager {
    private static final int BEEP_DURATION_MS = 200;
    private ToneGenerator mToneGenerator;

    public BeepManager(Context context) {
        try {
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME / 2);
        } catch (RuntimeException e) {
            // 无音频设备时静默
            mToneGenerator = null;
        }
    }

    public void startRing() {
        if (mToneGenerator != null) {
            mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
        }
    }

    public void releaseRing() {
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }

    /**
     * @return 提示音时长（毫秒）
     */
    public long getTimeDuration() {
        // The same 200 ms as the tone, so callers can wait out the beep.
        return BEEP_DURATION_MS;
    }
}
