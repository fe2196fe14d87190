/*
 * Stand-in for the PickImage library's setup (not on Maven Central): the texts, look and image
 * sources of the picker dialog (PickImageDialog).
 */
package com.vansuita.pickimage.bundle;

import android.view.Gravity;
import android.widget.LinearLayout;

import com.vansuita.pickimage.enums.EPickType;

public class PickSetup {

    public String title = "Choose";
    public String progressText = "Loading...";
    public String cancelText = "Cancel";
    public float dimAmount = 0.3f;
    public boolean flip;
    public int maxSize = 300;
    public EPickType[] pickTypes = {EPickType.CAMERA, EPickType.GALLERY};
    public int iconGravity = Gravity.LEFT;
    public int buttonOrientation = LinearLayout.VERTICAL;

    public PickSetup setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Shown while the picked image is read. */
    public PickSetup setProgressText(String progressText) {
        this.progressText = progressText;
        return this;
    }

    public PickSetup setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /** How much the screen behind the dialog is dimmed (0 to 1; more is taken as 1). */
    public PickSetup setDimAmount(float dimAmount) {
        this.dimAmount = Math.min(1f, dimAmount);
        return this;
    }

    /** Whether a picked image is turned upright as its EXIF orientation says. */
    public PickSetup setFlip(boolean flip) {
        this.flip = flip;
        return this;
    }

    /** Longest side, in pixels, of the image returned. */
    public PickSetup setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public PickSetup setPickTypes(EPickType... pickTypes) {
        this.pickTypes = pickTypes;
        return this;
    }

    /** Side of the source buttons that holds their icon (a Gravity value). */
    public PickSetup setIconGravity(int iconGravity) {
        this.iconGravity = iconGravity;
        return this;
    }

    /** LinearLayout orientation of the source buttons. */
    public PickSetup setButtonOrientation(int buttonOrientation) {
        this.buttonOrientation = buttonOrientation;
        return this;
    }

    /** The app always asks for the picker's own dialog, never the platform's chooser. */
    public PickSetup setSystemDialog(boolean systemDialog) {
        // The argument is ignored in this stub, so true still shows the picker's own dialog,
        // whereas PickImage would open the platform's chooser instead.
        return this;
    }
}
