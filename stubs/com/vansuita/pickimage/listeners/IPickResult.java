/*
 * Stand-in for the PickImage library's result listener (not on Maven Central): told the image
 * picked.
 */
package com.vansuita.pickimage.listeners;


import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult result);
}
