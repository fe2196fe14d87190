/*
 * Stand-in for the image-picker library's result listener (not on Maven Central): told the image
 * picked.
 */
package app.picker.listeners;

import app.picker.result.PickResult;

public interface ResultCallback {
    void onPickResult(PickResult result);
}
