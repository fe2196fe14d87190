/*
 * Picture sources, with a test for membership in an options array.
 */
package com.vansuita.pickimage.enums;

import java.util.Arrays;

public enum EPickType {
    CAMERA, GALLERY;

    public boolean inside(EPickType[] options) {
        return Arrays.asList(options).contains(this);
    }
}
