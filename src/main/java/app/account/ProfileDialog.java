/*
 * Shows the identity saved in the "mqtt" preferences before the user joins a group, and lets them
 * create, edit or accept it. When a client id is stored under "joinedas", the dialog opens its own
 * broker connection under that id and subscribes to "prsn/<id>". It then fills phone, name and
 * picture from "person:" replies, and a spinner shows until the subscription succeeds. Without an
 * id an alert replaces the data; once the sign-up sheet is dismissed, updateVisibility re-reads
 * the preferences. Proceed makes sure an id exists, hands callback and index back to the adapter's
 * proceed, and closes.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import app.map.util.MapHelper;
import app.map.util.BitmapCodec;
import app.group.GroupListAdapter;
import mqtt.tracking.MqttManager;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.android.service.MqttAndroidClient;

public class ProfileDialog extends Dialog implements MqttCallback {


    LinearLayout dataLayout, alertLayout;
    Button profileButton, proceedButton, editInfoButton, cancelButton;
    TextView usernameText, phoneText;
    ImageView profileImage;
    ProgressBar progressBar;
    /**
     * Default picture, cropped to a circle in initViews; a picture from a person message replaces
     * it on screen.
     */
    Bitmap profileBitmap = null;
    MqttAndroidClient mqttClient;
    /**
     * Row holder and its position, passed back unchanged to owner.proceed when the user continues.
     */
    GroupListAdapter.GroupViewHolder callback;
    int index;

    MapsActivityForMaps activity;

    /**
     * True when an id was already stored as the views were built; proceed then skips creating one.
     */
    boolean joined = false;
    GroupListAdapter owner;
    boolean connected;
    SharedPreferences prefs;

    public ProfileDialog(MapsActivityForMaps activity, GroupListAdapter.GroupViewHolder callback,int index,GroupListAdapter owner) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.index = index;
        this.owner = owner;
    }


    private void initViews() {

        // Loaded first because every later step in initViews and updateVisibility reads this
        // preferences object.
        prefs = activity.getSharedPreferences("mqtt", Context.MODE_PRIVATE);

        dataLayout = findViewById(R.id.layout_data);
        alertLayout = findViewById(R.id.layout_alert);

        profileButton = findViewById(R.id.btn_profile);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // After the sign-up sheet closes, visibility is recomputed from whatever it wrote,
                // so the alert turns into the data view once an id exists.
                SignUpFragment.DismissCallback dismissCallback = new SignUpFragment.DismissCallback() {
                    @Override
                    public void onDismissed() {

                        updateVisibility();

                    }
                };

                new SignUpFragment(getContext(), activity.getSupportFragmentManager(), dismissCallback).show(activity.getSupportFragmentManager(), "imyaccount");

            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        usernameText = findViewById(R.id.text_username);
        phoneText = findViewById(R.id.text_userpno);

        // ic_default_pic needs a positive intrinsic size, since loadDrawable builds its bitmap
        // from that size.
        profileBitmap = MapHelper.getCircularBitmap(loadDrawable(R.drawable.ic_default_pic), activity);

        editInfoButton = findViewById(R.id.btn_editinfo);
        editInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SignUpFragment.DismissCallback dismissCallback = new SignUpFragment.DismissCallback() {
                    @Override
                    public void onDismissed() {

                        updateVisibility();

                    }
                };

                // Same flow as the profile button: the sheet opens and visibility is refreshed
                // when it is dismissed.
                new SignUpFragment(getContext(), activity.getSupportFragmentManager(), dismissCallback).show(activity.getSupportFragmentManager(), "mmyaccount");

            }
        });

        proceedButton = findViewById(R.id.btn_proceed);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // joined is set only in initViews, so an identity saved through the sign-up sheet
                // after the dialog opened is read from prefs and kept.
                if(!joined && prefs.getString("joinedas", "").equals("")){
                    SharedPreferences.Editor editor = prefs.edit();
                    // A random client id becomes the identity, with "UnKnown" as the display name.
                    // commit writes synchronously, so owner.proceed already sees both values.
                    editor.putString("joinedas", MqttClient.generateClientId());
                    editor.putString("username", "UnKnown");

                    editor.commit();
                }

                owner.proceed(callback,index);

                dismiss();


            }
        });

        profileImage = findViewById(R.id.img_holder);
        profileImage.setImageBitmap(profileBitmap);

        TextView ntView = findViewById(R.id.nt);


        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });



        if(prefs != null) {

            if (prefs.getString("username", "").equals("")) {
                usernameText.setText("(Not Set)");

            } else {
                usernameText.setText(prefs.getString("username", ""));
            }

            phoneText.setText(prefs.getString("joinedas", ""));

        }


        // With a stored id the spinner appears and the connection starts. The spinner is hidden
        // only when the subscription succeeds, so it stays up after a failed connect or subscribe.
        if(!prefs.getString("joinedas", "").equals("")){
            progressBar.setVisibility(View.VISIBLE);
            connect(prefs.getString("joinedas", ""));

            joined = true;
        }
        else {
            // With no id yet, both text fields show the placeholder, including the phone line
            // filled just above.
            usernameText.setText("(Not Set)");
            phoneText.setText("(Not Set)");


        }

        updateVisibility();

    }

    /**
     * An empty "joinedas" shows only the alert; any id shows the data, edit and proceed views.
     * INVISIBLE keeps the hidden views' space, so the layout does not shift when switching.
     */
    private void updateVisibility() {

        if(prefs.getString("joinedas", "").equals("")){

            alertLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.INVISIBLE);

            editInfoButton.setVisibility(View.INVISIBLE);
            proceedButton.setVisibility(View.INVISIBLE);

        }
        else {

            alertLayout.setVisibility(View.INVISIBLE);
            dataLayout.setVisibility(View.VISIBLE);

            editInfoButton.setVisibility(View.VISIBLE);
            proceedButton.setVisibility(View.VISIBLE);

        }

    }



    @Override
    public void connectionLost(Throwable cause) {

    }


    @Override
    public void messageArrived(String topic, MqttMessage message) {

        Log.d("msgRecieved", message.toString());
        // Only "person:..." payloads update the views; any other message is just logged.
        if(isPersonMessage(message.toString())) {

            String parts[] = message.toString().split(":");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // payload fields: phone, user name, encoded picture
                            String array[] = parts[1].split("#888#");
                            // With fewer than three fields the views stay unchanged. For example,
                            // "555#888#Ana#888#data" splits into phone "555", name "Ana" and
                            // picture "data".
                            if (array.length < 3) {
                                return;
                            }

                            phoneText.setText(array[0].trim());
                            usernameText.setText(array[1].trim());

                            // The decoded picture is cropped to a circle, like the default one.
                            profileImage.setImageBitmap(MapHelper.getCircularBitmap(BitmapCodec.decode(array[2].trim()), activity));


                        }
                    });
                }
            }).start();


        }

    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }


    public void connect(String identity) {
        // Each call builds a new client that uses the stored identity as its client id. The
        // callback is set before connecting, so messages from the later subscription reach
        // messageArrived.
        mqttClient = new MqttAndroidClient(activity.getApplicationContext(), MqttManager.BROKER_URL, identity);
        mqttClient.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setMqttVersion(4);
        try {
            mqttClient.connect(options).setActionCallback(
                    new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            connected = true;
                            // The subscription happens only after the connection succeeds, on the
                            // person topic for this identity.
                            subscribe("prsn/" + identity);

                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                            // On failure the spinner stays visible and the fields keep their
                            // stored values.
                            Toast.makeText(activity, "Connection Failed", Toast.LENGTH_SHORT).show();

                        }

                    });
        } catch (MqttException e) {
            e.printStackTrace();

        }
    }

    /**
     * Renders the drawable at its intrinsic size onto an ARGB_8888 bitmap. createBitmap throws if
     * that size is zero or negative, so the drawable needs a fixed size.
     */
    public Bitmap loadDrawable(int id) {
        Drawable androidDrawable = activity.getResources().getDrawable(id);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(androidDrawable.getIntrinsicWidth(), androidDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        androidDrawable.setBounds(0, 0, androidDrawable.getIntrinsicWidth(), androidDrawable.getIntrinsicHeight());
        androidDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Checks only the first colon field. "person:x" is true, while "person" and "person:" are
     * false because split drops trailing empty fields, and "group:x" is false.
     */
    public boolean isPersonMessage(String message) {

        String[] parts = message.split(":");
        if (parts.length > 1 && parts[0].equals("person")) {
            return true;
        }
        return false;
    }

    public void subscribe(String topic) {
        try {
            // Quality of service 1 means the broker delivers each message at least once; a
            // repeated person message just redraws the same values.
            mqttClient.subscribe(topic, 1).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {

                    Log.e("mqttClass" , "Subscribed for topic: " + topic);


                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                    Log.e("mqttClass", "Failed to subscribe: " + exception.getMessage());

                    Toast.makeText(activity, "Failed to Update Information", Toast.LENGTH_SHORT).show();

                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The broker client's receiver and service binding go with the dialog. Its connection
        // stays: the service shares it with the tracking screen's client of the same id.
        if (mqttClient != null) {
            mqttClient.unregisterResources();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);

        setContentView(R.layout.dialog_askbeforejoin);

        // Back presses and outside touches do not close the dialog; only the cancel or proceed
        // buttons do.
        setCancelable(false);

        // The views exist only after setContentView, so initViews must run after it.
        initViews();
    }
}
