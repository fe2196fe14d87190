/*
 * Extends MessagingClient by forwarding each arrived batch for a group to a single listener.
 * setListener replaces any earlier listener, and batches that arrive while none is set are
 * dropped.
 */
package app.dialogs;

import android.content.Context;

import java.util.ArrayList;

import messaging.MessagingClient;

public class ChatMessageReceiver extends MessagingClient {
    MessageListener listener=null;
    public ChatMessageReceiver(Context context) {
        super(context);
    }

    @Override
    public void onMessagesArrived(String groupID, ArrayList<String> list) {
        if(null!=listener){
            listener.onMessage(groupID,list);
        }
    }

    public void setListener(MessageListener listener){
       this.listener=listener;
    }
    public interface MessageListener{
        public void onMessage(String groupID, ArrayList<String> list);

    }
}
