/*
 * A dialog built in code: a row holding a spinner and a text view, padded by 16 dp. setMessage
 * changes the text at any time after construction.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small progress dialog: a spinner and a message. */
public class ShowProgress extends Dialog {
    private final TextView message;

    public ShowProgress(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 dp to pixels, rounding down, so a density of 2 gives 32 and a density of 1.5
        // gives 24.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        // Only left padding is set here, which separates the text from the spinner.
        message.setPadding(pad, 0, 0, 0);
        layout.addView(message);
        setContentView(layout);
    }

    public void setMessage(String text) {
        message.setText(text);
    }
}
