package app.chat2;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import app.base.BaseBindingFragment;
import app.map.util.NetworkUtils;
import mqtt.tracking.PersonItem;

import com.devlomi.record_view.OnRecordListener;

/**
 * Chat with one person: text messages, hold-to-record voice messages, and the receiver's name, id
 * and place name.
 */
public class IndividualMessageFragment extends BaseBindingFragment {

    TextView addressView;
    TextView userNameView;
    TextView userIdView;

    ImageView sendButton;
    EditText messageInput;
    PersonItem receiver;
    MapsActivityForMaps activity;
    RelativeLayout audioLayout;
    AudioRecordDialog audioDialog;

    public IndividualMessageFragment(MapsActivityForMaps activity, PersonItem personItem) {
        super(activity);
        this.receiver = personItem;
        this.activity = activity;
    }

    /**
     * bindReceiver writes into these views, so it runs only after they are found.
     */
    private void bindViews(View view) {
        ((TextView) view.findViewById(R.id.txt_reciever_name)).setText(receiver.getName());

        audioLayout = view.findViewById(R.id.audio_layout);
        sendButton = view.findViewById(R.id.btn_send);
        messageInput = view.findViewById(R.id.et_message);
        addressView = view.findViewById(R.id.txt_user_address);
        userNameView = view.findViewById(R.id.txt_user_name);
        userIdView = view.findViewById(R.id.txt_user_id);


        // Sending text also closes the fragment.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(v);
                close();
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty input shows the audio controls, and any text shows the send button. This
                // switch runs only on text changes, so the first state comes from the layout.
                if (messageInput.getText().toString().length() == 0) {
                    audioLayout.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                } else {
                    audioLayout.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }

            }
        });

// Setup RecordView
        RecordView recordView = view.findViewById(R.id.record_view);
        RecordButton recordButton = view.findViewById(R.id.record_button);
        recordView.setSoundEnabled(false);

        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                //Start Recording..
                Log.d("RecordView", "onStart");

                // The text input stays hidden while recording and returns on finish, short press
                // or cancel.
                messageInput.setVisibility(View.GONE);
                // With autoSend false, the dialog sends only when onFinish calls submitRecording.
                startAudioRecording(false);
            }

            @Override
            public void onFinish(long recordTime) {
                Log.d("RecordView", "onFinish");
                messageInput.setVisibility(View.VISIBLE);
                // audioDialog is null until permission has been granted once. In that case nothing
                // is sent and the fragment stays open.
                if (audioDialog != null) {
                    audioDialog.submitRecording();
                    close();
                }
            }

            @Override
            public void onLessThanSecond() {
                messageInput.setVisibility(View.VISIBLE);
                // Recordings shorter than a second, and cancelled ones, are dismissed without
                // sending.
                if (audioDialog != null)
                    audioDialog.dismiss();

                Log.d("RecordView", "onLessThanSecond");
            }

            @Override
            public void onCancel() {
                Log.d("RecordView", "onCancel");
                messageInput.setVisibility(View.VISIBLE);
                if (audioDialog != null)
                    audioDialog.dismiss();

            }

        });
        // Linking the button lets its press and release drive the listener above.
        recordButton.setRecordView(recordView);

        bindReceiver(receiver);
    }

    private void sendMessage(View view) {
        String messageText = messageInput.getText().toString();
        String receiverId = receiver.getId();

        activity.chatPanel.sendTextMessage(messageText, receiverId);
        activity.chatPanel.hideKeyboard(view);
    }

    private void startAudioRecording(boolean autoSend) {
        Dexter.withContext(activity)
                .withPermission(Manifest.permission.RECORD_AUDIO)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // Each granted request replaces audioDialog with a new dialog.
                        audioDialog = new AudioRecordDialog(activity, receiver.getId(), autoSend);
                        audioDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // Back presses and outside taps do not close it. It ends only through the
                        // record listener, its own button or auto-send.
                        audioDialog.setCancelable(false);

                        if (autoSend) {
                            // With autoSend, any dismissal closes this fragment and shows the sent
                            // toast.
                            audioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    close();
                                    Toast.makeText(activity, getResources().getString(R.string.audiosmgsent), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        audioDialog.getWindow().setDimAmount(-1);
                        audioDialog.show();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        response.isPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                   PermissionToken token) {
                        // Continues the request without showing a rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    public void onViewReady(View view) {
        bindViews(view);
    }

    public void bindReceiver(final PersonItem receiver) {
        // An empty name shows "UnKnown". A null name throws here.
        if (receiver.getName().equals(""))
            userNameView.setText("UnKnown");
        else
            userNameView.setText(receiver.getName());

        userIdView.setText(receiver.getId());
        // Without a location, the address view keeps its current text and no lookup runs.
        if (receiver.getLocation() == null)
            return;

        // The address lookup runs off the main thread, and the view is set on the main thread in
        // onPostExecute.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                boolean isConnected = NetworkUtils.isConnectedToNetwork(activity);

                // Offline, this placeholder is shown. Online, whatever getAddress returns is
                // shown as is.
                String placeName = "UnKnown Place";

                if (isConnected)
                    placeName = activity.geoHelper.getAddress(
                            receiver.getLocation().latitude, receiver.getLocation().longitude);

                return placeName;
            }

            @Override
            protected void onPostExecute(String placeName) {
                super.onPostExecute(placeName);
                addressView.setText(placeName);
            }
        }.execute();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onDestroyView() {
        // Leaving the view resets the panel's typing and recording flags.
        activity.chatPanel.setTypingState(false);
        activity.chatPanel.setRecordingEnabled(false);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_individualmsg;
    }
}
