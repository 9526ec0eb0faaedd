/*
 * Stand-in for the fingerprint library com.codersun.fingerprintcompat, which no registry serves:
 * there is no sensor here, so the system property "fingerprint.result" chooses what a check gives:
 * "succeed" (default), "cancel", "error", or "unsupported" / "nodata" for checkSupport.
 */
package com.codersun.fingerprintcompat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FingerManager {

    public enum SupportResult {
        DEVICE_UNSUPPORTED, SUPPORT_WITHOUT_DATA, SUPPORT
    }

    private final Builder builder;

    private FingerManager(Builder builder) {
        this.builder = builder;
    }

    public static Builder build() {
        return new Builder();
    }

    private static String result() {
        return System.getProperty("fingerprint.result", "succeed");
    }

    public static SupportResult checkSupport(Context context) {
        switch (result()) {
            case "unsupported":
                return SupportResult.DEVICE_UNSUPPORTED;
            case "nodata":
                return SupportResult.SUPPORT_WITHOUT_DATA;
            default:
                return SupportResult.SUPPORT;
        }
    }

    /**
     * Answers as the sensor would, on the main thread after the prompt.
     */
    public void startListener(Activity activity) {
        final SimpleFingerCheckCallback callback = builder.checkCallback;
        if (callback == null) {
            return;
        }
        final String result = result();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (result) {
                    case "succeed":
                        callback.onSucceed();
                        break;
                    case "cancel":
                        callback.onCancel();
                        break;
                    default:
                        callback.onError("fingerprint check failed: " + result);
                }
            }
        });
    }

    public static class Builder {
        private SimpleFingerCheckCallback checkCallback;

        /**
         * This stub ignores the argument of this setter and of the title, description, negative
         * text and change-callback setters, so no prompt is ever shown and onFingerDataChange is
         * never called.
         */
        public Builder setApplication(Application application) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setDes(String des) {
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            return this;
        }

        public Builder setFingerCheckCallback(SimpleFingerCheckCallback callback) {
            this.checkCallback = callback;
            return this;
        }

        public Builder setFingerChangeCallback(AonFingerChangeCallback callback) {
            return this;
        }

        public FingerManager create() {
            return new FingerManager(this);
        }
    }
}
