/*
 * Stand-in for the record-view library's listener (not on Maven Central): told when a hold on the
 * record button starts, is cancelled, ends (with its length in milliseconds) or ends before a
 * second.
 */
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();
}
