/*
 * Shows the user's joined profile and lets them share the given position as a plain-text map link
 * through the system share chooser. Profile fields come from the "mqtt" preferences, loaded in
 * onCreate. Without a joinedas value, only an alert and the profile button are shown. The profile
 * and edit buttons open SignUpFragment, and its dismissal reloads the profile, so the visible
 * state and the shared name follow any change.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import app.account.SignUpFragment;

public class ShareLocationDialog extends Dialog {
    Context context;
    /**
     * Name put in the shared link. It stays empty until refreshProfile finds a joinedas value, and
     * then holds the username preference.
     */
    String userName="";
    String shareText;
    TextView usernameView;
    TextView phoneView;
    LinearLayout joinedLayout;
    LinearLayout alertLayout;
    Button profileButton;
    Button shareButton;
    Button editButton;
    Button closeButton;
    double latitude;
    double longitude;
    double elevation;
    long time;
    FragmentManager fragmentManager=null;
    /**
     * Null until onCreate, so refreshProfile does nothing if it is called earlier.
     */
    SharedPreferences prefs;

    public ShareLocationDialog(Context _context, FragmentManager fm,double _lat, double _lng, double _elev, long _time) {
        super(_context);
        context=_context;
        latitude=_lat;
        longitude=_lng;
        elevation=_elev;
        time=_time;
        fragmentManager=fm;
    }
    /**
     * Behaves the same as the Context constructor; the activity is used only as the context.
     */
    public ShareLocationDialog(MapsActivityForMaps activity, FragmentManager fm,double _lat, double _lng, double _elev, long _time) {
        super(activity);
        context=activity;
        latitude=_lat;
        longitude=_lng;
        elevation=_elev;
        time=_time;
        fragmentManager=fm;
    }
    private void refreshProfile(){
        if(null!=prefs){
            String username=prefs.getString("joinedas","");
            if(username.equals("")){
                joinedLayout.setVisibility(View.INVISIBLE);
                alertLayout.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.INVISIBLE);
            }else{
                joinedLayout.setVisibility(View.VISIBLE);
                alertLayout.setVisibility(View.INVISIBLE);
                phoneView.setText(prefs.getString("joinedas",""));
                // userName is first set to joinedas and then overwritten, so the username
                // preference ends up in the shared link. An empty username leaves it empty, and
                // the link then falls back to Unknown.
                userName=prefs.getString("joinedas","");
                usernameView.setText(prefs.getString("username",""));
                userName=prefs.getString("username","");
                editButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            }
        }

    }
    private void shareLocation(){
        // Spaces in the name become underscores; for example, "A B" gives name=A_B. The
        // coordinates appear twice, once in the query and once after /@ with a fixed 15z zoom.
        // Elevation, time and a localized line with the app link follow.
        if(userName.length()>0) {
            shareText = "Here is my location:\n" + "http://maps.google.com/maps?q=" + latitude + "," + longitude + "/@" + latitude + "," + longitude + ",15z&elevation=" + elevation + "&time=" + time+"&name="+userName.replace(" ","_")+"\n"+context.getResources().getString(R.string.text_shareloc)+"http://link.example/app";

        }else{
            shareText = "Here is my location:\n" + "http://maps.google.com/maps?q=" + latitude + "," + longitude + "/@" + latitude + "," + longitude + ",15z&elevation=" + elevation + "&time=" + time+"&name=Unknown"+"\n"+context.getResources().getString(R.string.text_shareloc)+"http://link.example/app";
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Location");
        Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
        // NEW_TASK is needed because the first constructor accepts any Context, and starting an
        // activity from a non-activity context requires this flag.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);
        usernameView= findViewById(R.id.text_username);
        phoneView= findViewById(R.id.text_userpno);
        joinedLayout= findViewById(R.id.layout_data);
        alertLayout= findViewById(R.id.layout_alert);
        // Loaded before the buttons are wired, but refreshProfile runs last because it touches
        // every button.
        prefs=context.getSharedPreferences("mqtt", android.content.Context.MODE_PRIVATE);

        profileButton= findViewById(R.id.btn_profile);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the fragment closes, its callback reloads the profile, so sharing becomes
                // available as soon as a joinedas value is saved.
                SignUpFragment signup=new SignUpFragment(getContext(),fragmentManager, new SignUpFragment.DismissCallback() {
                    @Override
                    public void onDismissed() {
                        refreshProfile();
                    }
                });
                signup.show(fragmentManager,"myaccount");
            }
        });
        shareButton= findViewById(R.id.btn_sharelocation);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares first and then dismisses; the chooser is started with the dialog's
                // context.
                shareLocation();
                dismiss();
            }
        });
        closeButton= findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        editButton= findViewById(R.id.btn_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpFragment signup=new SignUpFragment(getContext(),fragmentManager, new SignUpFragment.DismissCallback() {
                    @Override
                    public void onDismissed() {
                        refreshProfile();
                    }
                });
                signup.show(fragmentManager,"myaccount");
            }
        });
        refreshProfile();

    }
}
