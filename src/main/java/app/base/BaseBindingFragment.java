/*
 * Base for the dialog fragments of the tracking screen. A subclass names its layout through
 * getLayoutId and wires the views in onViewReady, which onCreateView calls on the freshly inflated
 * view before returning it to the framework.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

/**
 * A dialog fragment of the tracking screen that inflates the layout named by getLayoutId and
 * hands the inflated view to onViewReady before it is shown.
 */
public abstract class BaseBindingFragment extends DialogFragment {

    public BaseBindingFragment(MapsActivityForMaps activity) {
    }

    public abstract int getLayoutId();

    public abstract void onViewReady(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The view was inflated without being attached to container, so onViewReady must not rely
        // on it having a parent yet.
        onViewReady(view);
        return view;
    }

    public void close() {
        dismiss();
    }
}
