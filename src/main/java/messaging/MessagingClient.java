/*
 * Being a Dialog, it needs a context that can show windows. Whatever delivers messages calls
 * onMessagesArrived, so each subclass is both the dialog on screen and the handler of the batches.
 */
package messaging;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * A dialog that receives the messages of a group. Subclasses decide what to do with each batch.
 */
public abstract class MessagingClient extends Dialog {

    public MessagingClient(Context context) {
        super(context);
    }

    /**
     * Called with the id of the group and the messages that arrived for it.
     */
    public abstract void onMessagesArrived(String groupID, ArrayList<String> list);
}
