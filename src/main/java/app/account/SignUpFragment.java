/*
 * Runs the account sheet: Google Sign-In, a generated display name and avatar, and storing that
 * profile on an MQTT broker as a retained message on the topic "prsn/" plus the client id. Signing
 * in makes a fresh client id and an initial-letter avatar, then submits the profile. Opening the
 * sheet while already signed in connects and subscribes to that topic, so the broker's retained
 * message refills the name and picture through messageArrived. Updates publish over the live
 * connection or first open a new one. Logout clears the retained message and the stored "joinedas"
 * and "username" preferences.
 */
package app.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.textfield.TextInputEditText;

import org.eclipse.paho.android.service.MqttAndroidClient;

import mqtt.tracking.MqttManager;
import app.map.util.BitmapUtils;
import app.map.util.NetworkUtils;
import app.map.util.BitmapCodec;
import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.IMqttToken;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.enums.EPickType;
import com.vansuita.pickimage.listeners.IPickCancel;
import com.vansuita.pickimage.listeners.IPickResult;

/**
 * Implements MqttCallback so that messages on the subscribed profile topic, and lost connections,
 * arrive on this sheet.
 */
public class SignUpFragment extends DialogFragment implements MqttCallback {

    Context context;
    FragmentManager fragmentManager;
    DismissCallback dismissCallback;


    /**
     * Construction needs a Context for resources, preferences and the broker client. It also needs
     * the FragmentManager that hosts the image picker, and an optional callback run from
     * onDismiss.
     */
    public SignUpFragment(Context context, FragmentManager fragmentManager, DismissCallback dismissCallback) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.dismissCallback = dismissCallback;
    }

    public interface DismissCallback {
        void onDismissed();
    }

    TextInputEditText usernameField;
    ImageView profileImage, newImageButton;
    Button updateButton, closeButton, logoutButton;
    TextView termsView, privacyView;
    ProgressBar progressBar;


    /**
     * Starts as the default picture in bindViews, is replaced by a picked image, a generated
     * initial avatar or a decoded broker image, and is encoded whenever the profile is submitted.
     */
    Bitmap avatarBitmap = null;
    SharedPreferences prefs;
    /**
     * Set only by the update button. publish dismisses the sheet only when this is true, so the
     * automatic submit after sign-in leaves the sheet open.
     */
    boolean updatePending = false;
    /**
     * Also the suffix of the profile topic. An empty value means signed out to initSignInState,
     * and logout resets it to empty.
     */
    String clientId = "";
    MqttAndroidClient mqttClient;
    /**
     * Set true by either connect path and false by connectionLost. submitProfile and
     * publishProfileTopic use it to decide whether the current client can publish.
     */
    boolean connected = false;
    LinearLayout dataLayout, signInLayout;

    GoogleSignInClient signInClient;

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            Log.d("profile", "HandleResult: Result is successfull");
            // Only the first character of the Google display name is kept; it seeds the avatar
            // letter.
            onSignedIn(result.getSignInAccount().getDisplayName().toCharArray()[0]);
        } else {
            Log.d("profile", "HandleResult: login failed" + result.getStatus().getStatusMessage());
        }
    }


    /**
     * Publishing an empty retained payload makes an MQTT broker drop the topic's retained message,
     * so the stored profile is removed. Nothing is sent unless a connection is up.
     */
    private void publishProfileTopic(String clientID) {

        if (connected == true) {
            publish("prsn/" + clientID, "");
        }
    }

    /**
     * Draws a 256 by 256 bitmap: a grey filled circle of radius 128 centred at (128, 128), then
     * the upper-cased letter in bold at size 140.
     */
    private Bitmap createInitialAvatar(String initial) {
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.quantum_grey400));
        canvas.drawCircle(128, 128, 128, paint);


        paint.setColor(context.getResources().getColor(R.color.colorPrimary));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(140);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Text is centre-aligned on x = 128; y = 180 is the baseline, placed below centre so
        // letters of height about 100 look vertically centred.
        canvas.drawText(initial.toUpperCase(), 128, 180, paint);
        return bitmap;
    }

    private String generateUserName() {
        // Only the last three digits of the clock are kept, unpadded: a time ending in 1234567
        // gives "USER567" and one ending in 005 gives "USER5". Names can repeat.
        return "USER" + System.currentTimeMillis() % 1000;
    }

    /**
     * Reads "joinedas" straight from preferences, overwriting the clientId that bindViews set. A
     * non-empty value shows the profile controls and starts a broker connection; an empty one
     * shows only the sign-in layout.
     */
    private void initSignInState(View view) {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // The client is kept in a field because the logout button signs out through it and
        // startGoogleSignIn gets its intent from it.
        signInClient = GoogleSignIn.getClient(context, gso);

        clientId = context.getSharedPreferences("mqtt", Context.MODE_PRIVATE).getString("joinedas", "");

        if (!clientId.equals("")) {
            dataLayout.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.VISIBLE);
            signInLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The spinner shown just above stays visible until a retained profile arrives, the
            // subscription succeeds, or the connection is lost.
            connectMqtt(clientId);
        } else {
            /* not signed in yet */
            dataLayout.setVisibility(View.INVISIBLE);
            logoutButton.setVisibility(View.INVISIBLE);
            updateButton.setVisibility(View.INVISIBLE);
            signInLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews(View view) {


        // Mode 0 is MODE_PRIVATE, the same "mqtt" file written by submitProfile and the logout
        // handler.
        prefs = context.getSharedPreferences("mqtt", 0);
        dataLayout = view.findViewById(R.id.layout_data);
        signInLayout = view.findViewById(R.id.layout_signIn);

        TextView alertText = view.findViewById(R.id.alerttext);

        newImageButton = view.findViewById(R.id.btn_newImage);
        profileImage = view.findViewById(R.id.img_holder);
        closeButton = view.findViewById(R.id.btn_close);
        updateButton = view.findViewById(R.id.btn_update);
        logoutButton = view.findViewById(R.id.btn_logout);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        usernameField = view.findViewById(R.id.text_username);

        // Gives the sheet a picture to show and to encode even if the user never picks or
        // generates one.
        avatarBitmap = drawableToBitmap(R.drawable.ic_default_pic);

        termsView = view.findViewById(R.id.btn_termsofuse);
        privacyView = view.findViewById(R.id.btn_pp);

        termsView.setPaintFlags(termsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTermsOfUse();
            }
        });

        privacyView.setPaintFlags(privacyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicy();
            }
        });


        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePending = true;
                submitProfile();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        profileImage.setImageBitmap(avatarBitmap);
        newImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The picker is shown through the FragmentManager passed to the constructor,
                // offering gallery and camera.
                PickSetup imagePickerBuilder = new PickSetup();
                PickImageDialog.build(imagePickerBuilder
                        .setTitle("Choose Image")
                        .setProgressText("Loading")
                        .setCancelText("cancel")
                        .setDimAmount(2.0f)
                        .setFlip(true)
                        .setMaxSize(500)
                        .setPickTypes(EPickType.GALLERY, EPickType.CAMERA)
                        .setIconGravity(3)
                        .setButtonOrientation(0)
                        .setSystemDialog(false))
                        .setOnPickResult(new IPickResult() {
                            @Override
                            public void onPickResult(PickResult result) {

                                // Any picked image is stretched to 360 by 360 before
                                // BitmapUtils.transform runs, so the aspect ratio is not kept.
                                Bitmap bitmap = Bitmap.createScaledBitmap(result.getBitmap(), 360, 360, true);
                                bitmap = BitmapUtils.transform(bitmap);
                                avatarBitmap = bitmap;
                                profileImage.setImageBitmap(avatarBitmap);
                            }
                        }).setOnPickCancel(new IPickCancel() {
                            @Override
                            public void onCancelClick() {
                            }
                        }).show(fragmentManager);
            }
        });
        if (prefs != null) {

            // An empty stored username shows a single space, which is not empty, so
            // submitProfile's empty-name check passes unless the user clears the field.
            if (!prefs.getString("username", "").equals("")) {

                usernameField.setText(prefs.getString("username", ""));
            } else {
                usernameField.setText(" ");
            }
            // The default here is a space but the comparison is with the empty string. When
            // present, "paho" is removed from the stored id, matching how onSignedIn builds ids.
            if (!prefs.getString("joinedas", " ").equals("")) {
                clientId = prefs.getString("joinedas", "").replace("paho", "");
            } else {
                clientId = "";
            }


        } else {

            usernameField.setText(" ");
            clientId = "";

        }

        // Must run after all views are bound, because it toggles layouts and the spinner and may
        // start connecting.
        initSignInState(view);

        SignInButton signInButton = view.findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInClient.signOut();
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_pic));
                // The retained profile is cleared while clientId still holds the old id; the next
                // lines then empty it and persist the empty values.
                publishProfileTopic(clientId);
                clientId = "";
                usernameField.setText("");
                // The username is written after the field is cleared, so both keys end up empty
                // and the next opening of the sheet shows the sign-in layout.
                prefs.edit().putString("joinedas", clientId).commit();
                prefs.edit().putString("username", usernameField.getText().toString()).commit();

                dataLayout.setVisibility(View.INVISIBLE);
                logoutButton.setVisibility(View.INVISIBLE);
                updateButton.setVisibility(View.INVISIBLE);
                signInLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        bindViews(view);
        return view;
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(getResources().getString(R.string.privacyurl)));
        startActivity(intent);
    }

    /**
     * The sign-in screen starts only with a network; otherwise a toast asks for internet and
     * nothing else changes.
     */
    private void startGoogleSignIn() {

        if (NetworkUtils.isConnectedToNetwork(context)) {

            Intent intent = signInClient.getSignInIntent();
            // Request code 121 is what onActivityResult matches to route the result to
            // handleSignInResult.
            startActivityForResult(intent, 121);
        } else {

            Toast.makeText(context, context.getResources().getString(R.string.needinternet), Toast.LENGTH_SHORT).show();
        }
    }

    private void openTermsOfUse() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(getResources().getString(R.string.termsofuseurl)));
        startActivity(intent);
    }

    /**
     * Switches the layouts at once, then builds the avatar and a new client id on a background
     * thread and submits the profile on the main thread.
     */
    private void onSignedIn(char initial) {

        dataLayout.setVisibility(View.VISIBLE);
        logoutButton.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.VISIBLE);
        signInLayout.setVisibility(View.GONE);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                avatarBitmap = createInitialAvatar(initial + "");
                // Paho's generated id has "paho" removed. This id becomes both the stored
                // "joinedas" value and the profile topic suffix.
                clientId = MqttClient.generateClientId().replace("paho", "");

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                profileImage.setImageBitmap(avatarBitmap);
                usernameField.setText(generateUserName());
                // updatePending is not set on this path, so a successful publish keeps the sheet
                // open.
                submitProfile();

            }
        }.execute();

    }


    /**
     * Used when the sheet opens for an existing id. The callback set here lets the retained
     * profile on the subscribed topic reach messageArrived.
     */
    public void connectMqtt(String clientId) {
        mqttClient = new MqttAndroidClient(context.getApplicationContext(), MqttManager.BROKER_URL, clientId);
        mqttClient.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        // In Paho, version 4 selects MQTT 3.1.1.
        options.setMqttVersion(4);

        try {

            mqttClient.connect(options).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    connected = true;
                    // Subscribing after connect is what makes the broker deliver the topic's
                    // retained profile message.
                    subscribeTopic("prsn/" + clientId);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable exception) {
                    Toast.makeText(context, "Connection Failed", Toast.LENGTH_SHORT).show();
                }
            });


        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by submitProfile when no connection is up. It replaces mqttClient with a new client for
     * the given id, connects, then subscribes and publishes through publishPerson.
     */
    public void updateAccountInfo(String clientId, String userName, String imageBase64) {

        mqttClient = new MqttAndroidClient(context.getApplicationContext(), MqttManager.BROKER_URL, clientId);


        MqttConnectOptions options = new MqttConnectOptions();
        options.setMqttVersion(4);

        try {

            mqttClient.connect(options).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    connected = true;
                    publishPerson(clientId, userName, imageBase64);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable exception) {
                    Toast.makeText(context, "Failed to Update Information", Toast.LENGTH_SHORT).show();
                }
            });


        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB bitmap, so the result has the
     * drawable's natural width and height.
     */
    public Bitmap drawableToBitmap(int drawableid) {

        Drawable drawable = context.getResources().getDrawable(drawableid);

        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public boolean isPersonMessage(String message) {

        String[] components = message.split(":");

        // "person:" alone splits into one part, because trailing empty strings are dropped, so it
        // returns false. Any text before the first colon other than "person" also gives false.
        if (components.length > 1 && components[0].equals("person")) {
            return true;
        } else return false;


    }

    @Override
    public void connectionLost(Throwable throwable) {
        progressBar.setVisibility(View.GONE);
        connected = false;
    }

    /**
     * Fills the form from a profile payload. For example, "person:abc#888#USER5#888#<img>" splits
     * on ':' into "person" and the rest, then on "#888#" into id "abc", name "USER5" and image
     * "<img>".
     */
    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
        Log.d("msgRecieved", mqttMessage.toString());
        progressBar.setVisibility(View.GONE);
        if (isPersonMessage(mqttMessage.toString())) {
            String[] components = mqttMessage.toString().split(":");
            String[] person = components[1].split("#888#");
            // Payloads with fewer than three separator-delimited parts are ignored except for
            // hiding the spinner.
            if (person.length > 2) {
                usernameField.setText(person[1].trim());
                avatarBitmap = BitmapCodec.decode(person[2].trim());
                profileImage.setImageBitmap(avatarBitmap);
            }
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }

    /**
     * Every message is sent retained, so the broker keeps the latest profile for later
     * subscribers, and an empty payload removes it.
     */
    public void publish(String topic, String payload) {


        try {

            byte[] encodedPayload = payload.getBytes("UTF-8");
            MqttMessage message = new MqttMessage(encodedPayload);
            // The spinner is hidden and the success toast shown as soon as the publish is handed
            // to the client, not when delivery completes.
            message.setRetained(true);

            mqttClient.publish(topic, message);
            progressBar.setVisibility(View.GONE);
            if (updatePending) {
                Toast.makeText(context, "Updated Account Information Sucessfully", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        } catch (UnsupportedEncodingException | MqttException e) {

            e.printStackTrace();

            Toast.makeText(context, "Failed to Update Information", Toast.LENGTH_SHORT).show();

        }

    }


    /**
     * Validates the name and the network, saves "joinedas" and "username" locally, then publishes
     * the profile. Preferences are written before publishing even starts, so they change even if
     * the broker update fails.
     */
    public void submitProfile() {
        if (usernameField.getText().toString().equals("")) {
            Toast.makeText(context, "Please Enter a User Name", Toast.LENGTH_SHORT).show();

        } else {
            if (NetworkUtils.isConnectedToNetwork(context)) {

                progressBar.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = context.getSharedPreferences("mqtt", Context.MODE_PRIVATE).edit();
                editor.putString("joinedas", clientId);
                editor.putString("username", usernameField.getText().toString());
                editor.commit();


                // With a live connection the profile is published directly; otherwise
                // updateAccountInfo connects first.
                if (connected) {
                    progressBar.setVisibility(View.VISIBLE);
                    String imageBase64 = BitmapCodec.encode(avatarBitmap);
                    // The payload is "person:" then id, name and encoded image joined by "#888#",
                    // which is the layout messageArrived parses.
                    String message = "person:" + clientId + "#888#" + usernameField.getText().toString() + "#888#" + imageBase64;
                    publish("prsn/" + clientId, message);
                } else {
                    String imageBase64 = BitmapCodec.encode(avatarBitmap);
                    updateAccountInfo(clientId, usernameField.getText().toString(), imageBase64);
                }
            } else {
                Toast.makeText(context, "Please connect with Internet First", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Builds the same payload layout as submitProfile and sends it only after the topic
     * subscription succeeds.
     */
    public void publishPerson(String clientId, String userName, String imageBase64) {
        String message = "person:" + clientId + "#888#" + userName + "#888#" + imageBase64;
        publishWhenSubscribed("prsn/" + clientId, message);
    }


    public void subscribeTopic(String topic) {

        try {
            // Subscribes at QoS 1. Success only hides the spinner; profile data arrives separately
            // through messageArrived.
            mqttClient.subscribe(topic, 1).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e("mqttClass", "Subscribed for topic: " + topic);
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e("mqttClass", "Failed to subscribe: " + exception.getMessage());
                    Toast.makeText(context, "Failed to Update Information", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (MqttException e) {

            e.printStackTrace();
        }

    }

    public void publishWhenSubscribed(String topic, String message) {


        try {
            // Publishing waits on the subscribe callback, so a failed subscribe shows a toast and
            // the profile is not sent.
            mqttClient.subscribe(topic, 1).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    publish(topic, message);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Toast.makeText(context, "Failed to Update Information", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (MqttException e) {

            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only the code started by startGoogleSignIn is handled; other results are passed only to
        // the superclass.
        if (requestCode == 121) {

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The callback is optional; a null one is skipped so the sheet can be closed without a
        // listener.
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The broker client's receiver and service binding go with the sheet. Its connection stays:
        // the service shares it with the tracking screen's client of the same id.
        if (mqttClient != null) {
            mqttClient.unregisterResources();
        }
    }
}
