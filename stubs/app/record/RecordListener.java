/*
 * Stand-in for the record-view library's listener (not on Maven Central; the tree calls it
 * RecordListener): told when a hold on the record button starts, is cancelled, ends (with its
 * length in milliseconds) or ends before a second.
 */
package app.record;

public interface RecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();
}
