/*
 * Holds one chat entry: whether it is outgoing, the sender's avatar (may be null), the text and
 * the sender name. Values are set only by the constructor and read by ChatAdapter to choose the
 * layout.
 */
package app.chat;

import android.graphics.Bitmap;

public class ChatMessage {
    private boolean outgoing;
    private Bitmap image=null;
    private String message="";
    private String sender="";
    public ChatMessage(boolean isOutgoingMessage, Bitmap senderImage, String senderMessage, String senderName){
        outgoing=isOutgoingMessage;
        image=senderImage;
        message=senderMessage;
        sender=senderName;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public boolean isOutgoing() {
        return outgoing;
    }
}
