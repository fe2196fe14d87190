/*
 * Stand-in for the record-view library's RecordView (not on Maven Central): while its RecordButton
 * is held it shows the time held and "slide to cancel", and tells its listener (app.record
 * .RecordListener) of the start, a cancel (the finger slid left), the end with the time held, or an
 * end before a second. The app records the microphone itself (AudioRecordDialog, started from
 * onStart), so this view records nothing, which would take the microphone from it.
 */
package com.devlomi.record_view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecordView extends LinearLayout {

    private final Chronometer timer;
    private OnRecordListener listener;
    private long startTime;
    private boolean recording;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        timer = new Chronometer(context);
        addView(timer);
        TextView slide = new TextView(context);
        slide.setText("  < Slide to cancel");
        addView(slide);
        setVisibility(GONE);
    }

    /** The app turns the library's start and end sounds off, so this view plays none. */
    public void setSoundEnabled(boolean soundEnabled) {
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    void start() {
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        timer.setBase(startTime);
        timer.start();
        setVisibility(VISIBLE);
        if (listener != null) listener.onStart();
    }

    /** The finger slid this far left of where it went down. */
    void slid(float distance) {
        if (recording && distance > getWidth() / 3f && distance > 0) {
            stop();
            if (listener != null) listener.onCancel();
        }
    }

    void release() {
        if (!recording) return;
        long time = SystemClock.elapsedRealtime() - startTime;
        stop();
        if (time < 1000) {
            if (listener != null) listener.onLessThanSecond();
        } else if (listener != null) {
            listener.onFinish(time);
        }
    }

    private void stop() {
        recording = false;
        timer.stop();
        setVisibility(GONE);
    }
}
