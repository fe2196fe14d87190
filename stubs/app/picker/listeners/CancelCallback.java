/*
 * Stand-in for the image-picker library's cancel listener (not on Maven Central): told that the
 * picker was closed with its cancel button.
 */
package app.picker.listeners;

public interface CancelCallback {
    void onCancelClick();
}
