/*
 * Shows a non-cancelable account dialog over the maps activity where the user edits a name and
 * phone and may pick an avatar from gallery or camera. onCreate inflates the layout, marks a
 * registration as pending and wires the views, prefilling both fields from the "mqtt" preferences
 * file. The update button saves both values back to that file; with a non-empty phone and a
 * network connection it also calls sendPersonJoin on the activity's mqttClient with the encoded
 * avatar, clears the pending flag and dismisses. The close button and a successful networked
 * update can also reset tracking on the activity.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import app.group.GroupListAdapter;
import app.map.util.NetworkUtils;
import app.map.util.BitmapCodec;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;
import com.google.android.material.textfield.TextInputEditText;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.enums.EPickType;
import com.vansuita.pickimage.listeners.IPickCancel;
import com.vansuita.pickimage.listeners.IPickResult;

public class SignUpDialog extends Dialog {

    MapsActivityForMaps mapsActivity;
    GroupListAdapter registrar;
    GroupListAdapter.GroupViewHolder registrationParams;
    int registrationType;

    TextInputEditText usernameField;
    TextInputEditText phoneField;
    ImageView avatarView;
    Button updateButton;
    Button closeButton;

    /**
     * When true, both the close button and a successful networked update call resetTracking on the
     * activity.
     */
    boolean returnToMapOnDone = false;

    boolean registrationEnabled = false;

    /**
     * Bitmap passed to sendPersonJoin; it starts as the default drawable and is replaced by a
     * 120x120 copy of a picked image, and it survives re-shows because initViews loads the default
     * only when this is null.
     */
    Bitmap avatar = null;

    /**
     * Set true in onCreate and cleared only on the networked update path; the empty-phone path and
     * the close button leave it true.
     */
    boolean pendingRegistration = false;


    /**
     * The activity is both the dialog's Context and the target of the preference, picker and
     * tracking calls below.
     */
    public SignUpDialog(MapsActivityForMaps context, boolean registrationEnabled, boolean returnToMapOnDone) {
        super(context);
        mapsActivity = context;
        this.returnToMapOnDone = returnToMapOnDone;
    }

    /**
     * Must run after setContentView, since every findViewById here resolves against the inflated
     * fragment_signup layout.
     */
    private void initViews(){
        usernameField = findViewById(R.id.text_username);
        phoneField = findViewById(R.id.text_userpno);

        if(avatar == null)
            avatar = loadDrawableBitmap(R.drawable.ic_default_pic);

        updateButton = ((Button) findViewById(R.id.btn_update));
        updateButton.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                register();
            }
        }));

        closeButton = ((Button) findViewById(R.id.btn_close));
        closeButton.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

                // The dialog is dismissed before tracking is reset, and nothing is saved on this
                // path.
                if(returnToMapOnDone){
                    mapsActivity.resetTracking();
                }
            }
        }));


        avatarView = findViewById(R.id.img_holder);
        avatarView.setImageBitmap(avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //------------------------------- trigger Image Picker
                // gallery or camera; the picked image becomes the avatar
                PickImageDialog.build(
                        new PickSetup()
                                .setTitle("Choose Image")
                                .setProgressText("Loading")
                                .setCancelText("cancel")
                                .setDimAmount(2f)
                                .setFlip(true)
                                .setMaxSize(500)
                                .setPickTypes(EPickType.GALLERY, EPickType.CAMERA)
                                .setIconGravity(3)
                                .setButtonOrientation(0)
                                .setSystemDialog(false)

                ).setOnPickResult(new IPickResult() {
                    @Override
                    public void onPickResult(PickResult image) {
                        avatarView.setImageBitmap(image.getBitmap());
                        // The view shows the full picked image, but only a filtered 120x120 copy
                        // is kept for sending, so a 400x300 pick is stretched to 120x120 without
                        // keeping its aspect ratio.
                        avatar = Bitmap.createScaledBitmap(image.getBitmap(), 120, 120, true);
                    }

                }).setOnPickCancel(new IPickCancel() {
                    @Override
                    public void onCancelClick() {
                    }

                }).show(mapsActivity.getSupportFragmentManager());
            }

        });


        // Prefills from the same file and keys that register writes, so earlier saved values
        // reappear; a missing key yields a single space rather than an empty field.
        SharedPreferences preferences = mapsActivity.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        if(preferences!=null) {
            usernameField.setText(preferences.getString("username", " "));
            phoneField.setText(preferences.getString("joinedas", " "));

        }else{
            usernameField.setText(" ");
            phoneField.setText(" ");
        }

    }


    /**
     * The bitmap takes the drawable's intrinsic size, so the drawable must report a positive width
     * and height or createBitmap throws IllegalArgumentException.
     */
    public Bitmap loadDrawableBitmap(int drawableId) {
        // Render a drawable resource into a bitmap
        final Drawable d = mapsActivity.getResources().getDrawable(drawableId);
        final Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);

        return bitmap;
    }


    public boolean isPendingRegistration() {
        return pendingRegistration;
    }

    /**
     * There are three outcomes: an empty phone field saves both values and dismisses with no
     * networking; a non-empty phone with a connection saves, sends the join and finishes; with no
     * connection only a toast shows, nothing is saved and the dialog stays open. A field left at
     * the prefilled single space counts as non-empty and takes the network path.
     */
    public void register() {
        String phoneText = phoneField.getText().toString();
        if (phoneText.equals("")) {

            SharedPreferences preferences = mapsActivity.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("joinedas", phoneField.getText().toString());
            editor.putString("username", usernameField.getText().toString());
            editor.apply();

            Toast.makeText(mapsActivity, "Account Information Updated", Toast.LENGTH_SHORT).show();
            dismiss();
        }else{
            if(NetworkUtils.isConnectedToNetwork(mapsActivity)){

            SharedPreferences preferences = mapsActivity.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("joinedas", phoneField.getText().toString());
            editor.putString("username", usernameField.getText().toString());
            editor.apply();

        // The registrar is called only when registrationEnabled is set, while sendPersonJoin below
        // runs either way.
        if (registrationEnabled) {
            registrar.proceed(registrationParams, registrationType);
        }

        // The avatar is encoded at send time, so it is either the default bitmap or the most
        // recently picked 120x120 copy.
        mapsActivity.mqttClient.sendPersonJoin(phoneField.getText().toString(), usernameField.getText().toString(), BitmapCodec.encode(avatar));

        // restoring default settings

        if (returnToMapOnDone) {
            mapsActivity.resetTracking();
        }

        pendingRegistration = false;
        Toast.makeText(mapsActivity, "Registered Successfully", Toast.LENGTH_SHORT).show();
        dismiss();
    }else{
                Toast.makeText(mapsActivity, "Please connect with Internet First", Toast.LENGTH_SHORT).show();
            }
   }
}

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, because Android throws once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.fragment_signup);


            // Back presses and touches outside no longer close the dialog.
            setCancelable(false);

            pendingRegistration = true;

            initViews();
        }

}
