/*
 * Stand-in for Play services' SignInButton (the services app is absent here): a plain button.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain text label, not Play services' branded button.
        setText("Sign in");
    }

    /** The plain button looks the same at every size. */
    public void setSize(int size) {
    }
}
