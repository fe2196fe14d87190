/*
 * Stand-in for the record-view library's RecordButton (not on Maven Central): a microphone button
 * that drives its RecordView: a press starts, sliding left cancels, lifting the finger ends.
 */
package com.devlomi.record_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class RecordButton extends ImageView {

    private RecordView recordView;
    private float downX;

    public RecordButton(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) setImageResource(android.R.drawable.ic_btn_speak_now);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (recordView == null) return false;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        recordView.start();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        recordView.slid(downX - event.getRawX());
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        recordView.release();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }
}
