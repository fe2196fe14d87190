/*
 * Spinner that tracks whether its drop-down popup is open and tells an optional listener when it
 * opens and closes. A click sets the popup flag and calls onSpinnerOpened before the normal click
 * handling opens the popup. When the window gets focus back while the flag is set, the popup is
 * taken as dismissed, and closePopup clears the flag and calls onSpinnerClosed.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.CustomSpinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {

    private OnSpinnerEventsListener eventsListener;
    private boolean popupShowing=false;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public boolean isPopupShowing() {
        return popupShowing;
    }

    public void closePopup(){
        popupShowing=false;
        if(eventsListener!=null)
            eventsListener.onSpinnerClosed(this);
    }
    @Override
    public void onWindowFocusChanged (boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // The flag check means only a focus return that follows a click counts as a close, so a
        // plain focus gain never sends a stray onSpinnerClosed.
        if(isPopupShowing()&&hasFocus)
            closePopup();
    }

    @Override
    public boolean performClick() {

        popupShowing = true;

        if (eventsListener != null)
            eventsListener.onSpinnerOpened(this);

        return super.performClick();
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        eventsListener = onSpinnerEventsListener;
    }
    public interface OnSpinnerEventsListener {
        /* OnSpinnerEventsListener allows custom actions when spinner is clicked
         (onSpinnerOpened) and dimiss (onSpinnerClosed) */

        void onSpinnerOpened(Spinner spinner);
        void onSpinnerClosed(Spinner spinner);
    }
}
