package app.picker;

import java.util.Arrays;

public enum ImageSource {
    CAMERA, GALLERY;

    public boolean isOneOf(ImageSource[] options) {
        return Arrays.asList(options).contains(this);
    }
}
