/*
 * Stand-in for material-dialogs' button kinds: which button of a styled dialog
 * (MaterialStyledDialog.Builder) was tapped. Maven Central serves material-dialogs core 0.9.6.0, but on the
 * old support library, and the styled-dialog library built on it is not served.
 */
package com.afollestad.materialdialogs;


/**
 * Only two kinds here; material-dialogs' DialogAction also has NEUTRAL.
 */
public enum DialogAction {
    POSITIVE, NEGATIVE
}
