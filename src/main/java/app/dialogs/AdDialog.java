package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;

/**
 * Borderless, transparent dialog that closes itself after durationMillis and then calls
 * finishListener, if one was given and the activity is neither finishing nor destroyed by then.
 */
public class AdDialog extends Dialog { 
    Activity activity;
	long durationMillis=2000;
	AdFinishListener finishListener=null;
	
	public AdDialog(Activity _context, long _duration, AdFinishListener _listener) {
		super(_context);
		activity=_context;
		durationMillis=_duration;
		finishListener=_listener;
    }


    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_showing_ad);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Dismisses the dialog on the UI thread once the duration has passed
        Thread dismisser=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the thread is interrupted, the sleep ends early and the dismissal below
                    // still runs.
                    Thread.sleep(durationMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // dismiss and the listener run on the UI thread, because this worker thread may
                // not touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A destroyed activity took the dialog's window with it.
                        if (activity.isDestroyed()) {
                            return;
                        }
                        dismiss();
                        if(null!=finishListener && !activity.isFinishing()){
                            finishListener.onAdFinished();
                        }
                    }
                });
            }
        });
        dismisser.start();

    }

    public interface AdFinishListener {
        public void onAdFinished();
    }
}
