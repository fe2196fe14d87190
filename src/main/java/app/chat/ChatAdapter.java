/*
 * Renders the shared chat message list in a RecyclerView, one item layout per message with a sent
 * half and a received half, of which only one is shown. Text messages show in a TextView, and a
 * click on it hands the text to the speech manager. Messages containing the voice marker are
 * decoded from their Base64 payload, written to a per-position file in the external cache and
 * given to an audio player view. The list is the same object the controller appends to, so the
 * adapter sees new items only after the controller notifies it.
 */
package app.chat;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;
import com.rygelouv.audiosensei.player.AudioSenseiListObserver;
import com.rygelouv.audiosensei.player.AudioSenseiPlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import speech.SpeechListener;
import speech.SpeechManager;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    List<ChatMessage> messages=new ArrayList<ChatMessage>();
    MapsActivityForMaps activity;
    /**
     * Holds the last file path built; every audioPathFor call rewrites it, so it always holds only
     * the most recent voice file's path.
     */
    String audioPath=null;

    public ChatAdapter(MapsActivityForMaps context, List<ChatMessage> messageList){
        activity=context;
        messages=messageList;
        audioPath = activity.getExternalCacheDir().getAbsolutePath();
        audioPath += "/audiorecordtemp.3gp";
        // Hands the activity's lifecycle to the AudioSenseiListObserver singleton, once per
        // adapter.
        AudioSenseiListObserver.getInstance()
                .registerLifecycle(activity.getLifecycle());


    }
    /**
     * Writes the decoded bytes to the file for this position, truncating any earlier content, and
     * returns its path. A write error is ignored and the path is still returned, so the player may
     * point at an empty or stale file.
     */
    private String writeAudioFile(byte[] bytes, int indexForName){
        audioPath=audioPathFor(indexForName);
        try (FileOutputStream fos = new FileOutputStream(audioPath)) {
            fos.write(bytes);
        } catch (Exception e) {
        }
        return audioPath;

    }
    /**
     * Builds the cache path from the adapter position; for example, position 3 gives <external
     * cache>/audiorecordtemp3.3gp. Each row gets its own file, and rebinding the same row
     * overwrites it.
     */
    private String audioPathFor(int indexForName){
        audioPath = activity.getExternalCacheDir().getAbsolutePath();
        audioPath += "/audiorecordtemp"+indexForName+".3gp";
        return audioPath;
    }
    /**
     * Expects a message framed as ##voice##!!<Base64>, so splitting on !! puts the payload at
     * index 1. Returns an empty array when there is no !! or the payload is not valid Base64, and
     * callers treat that as no audio.
     */
    private byte[] voiceBytesOf(String message){
        String[] parts=message.split("!!");
        if(parts.length<2){
            return new byte[0];
        }
        try {
            return ChatController.decodeBase64(parts[1]);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
    /**
     * Passes the trimmed text to SpeechManager's speak with a listener whose callbacks do nothing,
     * so no completion or error state is tracked.
     */
    private void sendMessage(String text){
        SpeechManager.getInstance().speak(text.toString().trim(), new SpeechListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDone() {

            }

            @Override
            public void onError() {

            }
        });
    }
    /**
     * Holds the views of both halves of the item layout; binding decides which half is visible.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder{
        LinearLayout outMsgLayout;
        LinearLayout ownMsgLayout;
        TextView receivedText;
        TextView sentText;
        TextView senderNameView;
        CircleImageView avatarView;
        AudioSenseiPlayerView sentAudioPlayer;
        AudioSenseiPlayerView receivedAudioPlayer;

        public ChatViewHolder(@NonNull View itemView) {
            super(itemView);
            outMsgLayout=itemView.findViewById(R.id.layout_outmsg);
            ownMsgLayout=itemView.findViewById(R.id.layout_mymsg);
            receivedText=itemView.findViewById(R.id.txt_recievedmsg);
            sentText=itemView.findViewById(R.id.txt_sent_msg);
            senderNameView=itemView.findViewById(R.id.txt_sendername);
            avatarView=itemView.findViewById(R.id.circular_imageView);
            receivedAudioPlayer=(AudioSenseiPlayerView) itemView.findViewById(R.id.audio_player_recieved);
            sentAudioPlayer=(AudioSenseiPlayerView) itemView.findViewById(R.id.audio_player_sent);
        }
    }



    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, final int i) {
        // Each branch sets visibility on both halves, and on text versus player. Holders are
        // recycled and may still show the previous message's state.
        if(messages.get(i).isOutgoing()){
            holder.ownMsgLayout.setVisibility(View.VISIBLE);
            holder.outMsgLayout.setVisibility(View.GONE);
            final String message=messages.get(i).getMessage();
            if(message.contains("##voice##")){
                holder.sentText.setVisibility(View.GONE);
                holder.sentAudioPlayer.setVisibility(View.VISIBLE);
                byte[]bytes = voiceBytesOf(message);
                // With an empty payload no audio target is set, but the player stays visible.
                if(bytes.length>0){
                    holder.sentAudioPlayer.setAudioTarget(Uri.parse(writeAudioFile(bytes,i)));
                }

            }else {
                holder.sentText.setVisibility(View.VISIBLE);
                holder.sentAudioPlayer.setVisibility(View.GONE);
                holder.sentText.setText(message);
                holder.sentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(message);
                    }
                });
            }
        }else {

            holder.ownMsgLayout.setVisibility(View.GONE);
            holder.outMsgLayout.setVisibility(View.VISIBLE);
            final String message=messages.get(i).getMessage();
            if(message.contains("##voice##")){
                holder.receivedText.setVisibility(View.GONE);
                holder.receivedAudioPlayer.setVisibility(View.VISIBLE);
                byte[]bytes = voiceBytesOf(message);
                if(bytes.length>0){
                    holder.receivedAudioPlayer.setAudioTarget(Uri.parse(writeAudioFile(bytes,i)));
                }

            }else {
                holder.receivedText.setVisibility(View.VISIBLE);
                holder.receivedAudioPlayer.setVisibility(View.GONE);
                holder.receivedText.setText(messages.get(i).getMessage());
                holder.receivedText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(messages.get(i).getMessage());
                    }
                });
            }
            // Sender name and avatar apply only to received messages, and the avatar is set only
            // when the message carries a bitmap.
            holder.senderNameView.setText(messages.get(i).getSender());
            if(null!=messages.get(i).getImage()) {
                holder.avatarView.setImageBitmap(messages.get(i).getImage());
            }
        }
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates without attaching, because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_messaging, viewGroup, false);
        return new ChatViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
