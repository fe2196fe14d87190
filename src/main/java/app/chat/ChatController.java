/*
 * Drives the chat panel of the map activity. It wires the input field and the send, voice and
 * record controls, keeps the message list the adapter displays, and publishes outgoing text and
 * voice messages to the joined group through the activity's client. Typing switches between the
 * send button and the audio controls. Recording goes through a permission check that opens an
 * AudioRecordDialog, and the record view callbacks then submit or dismiss it. setupAdapter must
 * run before any message is added, since adding calls notifyDataSetChanged on the adapter.
 */
package app.chat;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.List;

import app.chat2.AudioRecordDialog;
import com.devlomi.record_view.OnRecordListener;

public class ChatController {
    MapsActivityForMaps activity;
    RecyclerView recyclerView;
    EditText messageInput;
    ImageView sendButton;
    ImageView voiceButton;
    /**
     * The same list object is handed to ChatAdapter, so appends here are what the adapter renders
     * after notification.
     */
    List<ChatMessage> messages=new ArrayList<ChatMessage>();
    ChatAdapter adapter;
    TextView groupNameView;
    /**
     * Shown in unreadView as "<count> <new messages text>" and reset by clearUnread.
     */
    int unreadCount=0;
    /**
     * Index of the last message as of the last scrollToBottom or addOutgoingMessage; it is -1 if
     * scrollToBottom ran on an empty list.
     */
    int lastPosition=0;
    TextView unreadView;
    RelativeLayout audioLayout;


    /**
     * Recipient value that addresses the whole group; isRecipientMatch accepts it for any chat
     * name.
     */
    public static String PUBLIC_RECIPIENT="#!public!#";

    /**
     * Uses Base64.DEFAULT, so the encoder wraps lines and the decoder skips them. Invalid input
     * makes decode throw IllegalArgumentException, which ChatAdapter catches. The Base64 alphabet
     * has no ';' or '!', so the payload cannot break the ';' separators of chat lines or the
     * ##voice##!! frame.
     */
    public static byte[] decodeBase64(String str){
        return Base64.decode(str, Base64.DEFAULT);
    }
    public static String encodeBase64(byte[] sourceBytes){
        return Base64.encodeToString(sourceBytes, Base64.DEFAULT);
    }

    public ChatController(MapsActivityForMaps context){
        activity=context;
        recyclerView=activity.findViewById(R.id.rv_messaging);
        sendButton=activity.findViewById(R.id.btn_send);
        voiceButton=activity.findViewById(R.id.btn_voice);
        groupNameView=activity.findViewById(R.id.txt_msgng_groupname);
        audioLayout=activity.findViewById(R.id.audio_layout);
        setGroupName(activity.getResources().getString(R.string.joingrouptochat));
        unreadView=activity.findViewById(R.id.txt_unreads);
        messageInput=activity.findViewById(R.id.et_message);
        messageInput.getBackground().setColorFilter(context.getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_ATOP);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Empty input shows the audio controls and hides send. Any text, even spaces, does the
        // reverse, so only one action is offered at a time.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(messageInput.getText().toString().length()>0){
                    audioLayout.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }else {
                    audioLayout.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });
        setupListeners();

    }
    private void setupListeners(){
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCurrentText();
            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording(false);
            }
        });

        // The record button drives the record view. Its callbacks start the permission check and
        // then submit or dismiss whatever dialog that check opened. recordDialog is null until
        // permission has been granted at least once, hence the null checks.
        RecordView recordView = activity.findViewById(R.id.record_view);
        RecordButton recordButton = activity.findViewById(R.id.record_button);
        recordView.setSoundEnabled(false);

        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                Log.d("RecordView", "onStart");
                messageInput.setVisibility(View.GONE);
                startRecording(false);
            }

            @Override
            public void onCancel() {
                Log.d("RecordView", "onCancel");
                messageInput.setVisibility(View.VISIBLE);
                if(null!=recordDialog){
                    recordDialog.dismiss();
                }
            }

            @Override
            public void onFinish(long recordTime) {
                Log.d("RecordView", "onFinish");
                messageInput.setVisibility(View.VISIBLE);
                onRecordReset();
                if(null!=recordDialog){
                    recordDialog.submitRecording();
                }

            }

            @Override
            public void onLessThanSecond() {
                //Sound duration is less that a second
                Log.d("RecordView", "onLessThanSecond");
                messageInput.setVisibility(View.VISIBLE);
                if(null!=recordDialog){
                    recordDialog.dismiss();
                }
            }
        });


        recordButton.setRecordView(recordView);
    }

    public AudioRecordDialog recordDialog=null;

    private void onRecordReset(){
    }
    public void onRecordingStarted(boolean startedFromButton){

    }
    public void setTypingState(boolean isTyping){

    }
    public void setRecordingEnabled(boolean enable){

    }
    public void onVoiceStop(){
    }



    /**
     * Returns true for the public recipient or for an exact, case-sensitive match with chatName;
     * for example, recipient "g1" matches chatName "g1" but not "G1". recipient must not be null;
     * chatName may be.
     */
    public boolean isRecipientMatch(String recipient, String chatName){
        if(recipient.equals(PUBLIC_RECIPIENT)){
            return true;
        }
        if(recipient.equals(chatName)){
            return true;
        }
        return false;
    }
    public void clearUnread(){
        unreadView.setText("");
        unreadCount=0;
    }
    /**
     * Any failure while hiding the keyboard is ignored.
     */
    public void hideKeyboard(View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }
    public void incrementUnread(){
        unreadCount++;
        unreadView.setText(unreadCount+" "+activity.getResources().getString(R.string.newmessages));
    }

    /**
     * Must be called before addIncomingMessage or addOutgoingMessage. Each call creates a new
     * adapter over the same list.
     */
    public void setupAdapter(){
        adapter=new ChatAdapter(activity,messages);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Also records the bottom index in lastPosition for scrollToSavedPosition.
     */
    public void scrollToBottom(){
        lastPosition=messages.size()-1;
        recyclerView.scrollToPosition(lastPosition);
    }
    public void scrollToSavedPosition(){
        recyclerView.scrollToPosition(lastPosition);
        clearUnread();
    }
    /**
     * An exact empty string only shows a toast; anything else, whitespace included, is sent when
     * the client is connected. A location update is published to the group first, then the chat
     * line "chat:<joinedas>;<message>;<toWhom>"; for example, "hi" from u1 to the public gives
     * "chat:u1;hi;#!public!#". The input is cleared and the message added locally only after
     * publishing, so a disconnected client leaves the text in place.
     */
    public void sendTextMessage(String message, String toWhom){
        if(message.equals("")){
            Toast.makeText(activity,activity.getResources().getString(R.string.emptymsg),Toast.LENGTH_SHORT).show();

        }else{

            Log.d("vm", "toWhom   "+toWhom);
            if(activity.mqttClient.isConnected()){

                activity.mqttClient.publish(activity.mqttPrefs.getString("groupname",""),activity.buildLocationMessage());

                String sentMsg="chat:"+activity.mqttPrefs.getString("joinedas","")+";"+message+";"+toWhom;
                activity.mqttClient.publish(activity.mqttPrefs.getString("groupname",""),sentMsg);
                Toast.makeText(activity,activity.getResources().getString(R.string.messagesent),Toast.LENGTH_SHORT).show();
                messageInput.setText("");
                addOutgoingMessage(message);
            }else {
                Toast.makeText(activity,activity.getResources().getString(R.string.pleasejoinagroup),Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Always sends to the public recipient.
     */
    public void sendCurrentText(){
        sendTextMessage(messageInput.getText().toString(),PUBLIC_RECIPIENT);
        hideKeyboard(messageInput);
    }
    /**
     * Frames the Base64 audio as ##voice##!!<data> and publishes it in the same chat: layout as
     * text, but without a location update. The framed string is returned whether or not it was
     * published, and nothing is added to the local list here.
     */
    public String sendVoiceMessage(String b64data, String toWhom){
        String message="##voice##!!"+b64data;
        if(message.equals("")){
            Toast.makeText(activity,activity.getResources().getString(R.string.emptymsg),Toast.LENGTH_SHORT).show();

        }else{
            Log.d("vm", "toWhom   "+toWhom);
            if(activity.mqttClient.isConnected()){
                String sentMsg="chat:"+activity.mqttPrefs.getString("joinedas","")+";"+message+";"+toWhom;
                activity.mqttClient.publish(activity.mqttPrefs.getString("groupname",""),sentMsg);
            }else {
                Toast.makeText(activity,activity.getResources().getString(R.string.pleasejoinagroup),Toast.LENGTH_SHORT).show();
            }

        }
        return message;
    }
    public void setGroupName(String groupName){
        groupNameView.setText(groupName);
    }
    /**
     * Incoming messages leave the scroll position alone, while outgoing ones scroll to the new
     * last item.
     */
    public void addIncomingMessage(String message, String senderName, Bitmap senderImage){
        messages.add(new ChatMessage(false,senderImage,message,senderName));
        adapter.notifyDataSetChanged();
    }
    public void addOutgoingMessage(String message){
        messages.add(new ChatMessage(true,null,message,""));
        adapter.notifyDataSetChanged();
        lastPosition=messages.size()-1;
        recyclerView.scrollToPosition(lastPosition);
    }

    /**
     * Asks for the RECORD_AUDIO permission; in the rationale case it continues the request so the
     * system prompt still appears. On grant, a new dialog for the public recipient replaces
     * recordDialog. It is made non-cancelable with a transparent window and shown before
     * onRecordingStarted(true) is called.
     */
    public void startRecording(boolean startDirectlyDialog) {

        Dexter.withContext(activity)
                .withPermission(Manifest.permission.RECORD_AUDIO)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        recordDialog=new AudioRecordDialog(activity,PUBLIC_RECIPIENT,startDirectlyDialog);
                        recordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        recordDialog.setCancelable(false);
                        recordDialog.getWindow().setDimAmount(-1);
                        recordDialog.show();
                        onRecordingStarted(true);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                        response.isPermanentlyDenied();

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }
}
