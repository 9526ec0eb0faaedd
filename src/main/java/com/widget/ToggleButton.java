/*
 * A switch view drawn by hand. toggleOn holds the state, onClick flips it and reports it, and
 * setChecked redraws. onDraw paints a pill-shaped track coloured by the state, then a white knob
 * at the right end when on and at the left end when off.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.teldarix.R;

/**
 * An on/off switch: a tap flips it and tells its OnToggleChanged; setChecked and setToggle set the
 * state from code without telling it.
 */
public class ToggleButton extends View implements View.OnClickListener {
    public boolean toggleOn;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public interface OnToggleChanged {
        void onToggle(View v, boolean on);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to its own clicks, so a caller that sets another click listener
        // replaces the toggling.
        setOnClickListener(this);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void setChecked(boolean on) {
        toggleOn = on;
        // invalidate schedules onDraw so the new state shows.
        invalidate();
    }

    public void setToggle(boolean on) {
        setChecked(on);
    }

    @Override
    public void onClick(View v) {
        // The state flips first, so the listener receives the new value.
        setChecked(!toggleOn);
        if (listener != null) {
            listener.onToggle(this, toggleOn);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(getResources().getColor(toggleOn ? R.color.bg_titlebar : R.color.gray));
        // A corner radius of half the height gives the track round ends.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(getResources().getColor(R.color.white));
        // The knob's radius is h/2-3, leaving a 3 px rim; with h=40 its centre sits at x=20 or at
        // width-20, with a radius of 17.
        canvas.drawCircle(toggleOn ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
