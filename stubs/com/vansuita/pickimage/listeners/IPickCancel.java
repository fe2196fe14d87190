/*
 * Stand-in for the PickImage library's cancel listener (not on Maven Central): told that the
 * picker was closed with its cancel button.
 */
package com.vansuita.pickimage.listeners;

public interface IPickCancel {
    void onCancelClick();
}
