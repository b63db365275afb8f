/*
 * Shows a countdown as minutes and seconds in a text view. setTime stores the length and shows it,
 * and startCountDown runs a CountDownTimer from that length with one-second ticks; each tick and
 * the end update the text and then the callback. Only one timer runs at a time, because starting a
 * new one cancels the last.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/** A countdown shown as mm:ss; ticks and the end are told to the callback. */
public class TimerWidget extends AbstractWidget {

    public interface CountDownTimerCallback {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private final TextView text;
    private CountDownTimerCallback callback;
    private CountDownTimer timer;
    private long time;
    private boolean running;

    public TimerWidget(Context context) {
        this(context, null);
    }

    public TimerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "TimerWgt";
    }

    public void setCountDownTimerCallback(CountDownTimerCallback cb) {
        callback = cb;
    }

    public void setTime(long millis) {
        time = millis;
        show(millis);
    }

    private void show(long millis) {
        // Seconds are truncated: 125000 ms gives 125 s and shows 02:05, and 59999 ms shows 00:59.
        // Minutes are not capped at 59.
        long s = millis / 1000;
        text.setText(String.format(Locale.US, "%02d:%02d", s / 60, s % 60));
    }

    public void startCountDown() {
        // Cancels any earlier timer, so two timers never tick into the same text.
        stopCountDown();
        running = true;
        // Counts down from the last setTime value, not from what the text currently shows.
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
                if (callback != null) callback.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                running = false;
                // Shows 00:00 at the end, whatever the last tick left on screen.
                show(0);
                if (callback != null) callback.onFinish();
            }
        }.start();
    }

    public void stopCountDown() {
        if (timer != null) timer.cancel();
        timer = null;
        running = false;
    }

    public boolean isTimerRunning() {
        return running;
    }
}
