/*
 * Shows a spinning-circle wait dialog with an optional message under it, created only through its
 * Builder since the constructor is private. The message is kept in a field until onCreate finds
 * the text view, then shown or hidden by setMessage.
 */
package com.dallalix.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dallalix.widget.R;

/**
 * 活动圈转圈提示AlertDialog
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class WaitingCircleDialog extends AlertDialog {

    private CharSequence message;

    private TextView tvMessage;

    /**
     * Called only by the Builder; a null cancel listener leaves none set.
     */
    private WaitingCircleDialog(Context context, String message, @StyleRes int themeResId,
                                boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, themeResId);
        this.message = message;
        setCancelable(cancelable);
        if (cancelListener != null) {
            setOnCancelListener(cancelListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_dailog_waiting_circle);
        setCustomTitle(null);
        tvMessage = findViewById(R.id.tv_msg);
        // Applies the message stored before the view existed; earlier setMessage calls only
        // updated the field because tvMessage was still null.
        setMessage(message);

        // Touching outside never cancels the dialog, even when it is cancelable; with cancelable
        // true, the back key still does.
        setCanceledOnTouchOutside(false);
    }

    /**
     * The text shows under the circle, and is hidden when empty; it is not passed to AlertDialog.
     */
    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        if (tvMessage != null) {
            tvMessage.setText(message);
            tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    public static class Builder {

        private Context context;

        private String message;

        private int messageId;

        private int themeId;

        /**
         * Cancelable unless the caller turns it off.
         */
        private boolean cancelable = true;

        private DialogInterface.OnCancelListener cancelListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(@StringRes int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setTheme(@StyleRes int themeId) {
            this.themeId = themeId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * A nonzero messageId wins over the message string, and a zero themeId picks
         * WaitingCircleDialogDefault; the context must be set first, since it is passed to the
         * dialog and used to load the string.
         */
        public WaitingCircleDialog build() {
            WaitingCircleDialog dialog = new WaitingCircleDialog(context,
                    messageId != 0 ? context.getString(messageId) : message,
                    themeId != 0 ? themeId : R.style.WaitingCircleDialogDefault,
                    cancelable,
                    cancelListener);
            return dialog;
        }
    }
}
