/*
 * Drives one Paho MQTT Android client for the tracking map screen. It connects to the broker,
 * subscribes and publishes on group, person and broadcast topics, and keeps a list of group
 * members. Broker callbacks run later and update the shared flags connected, busy and connecting,
 * as well as the screen's status bar colour. Incoming messages go to the activity, which is set as
 * the client callback. connect or connectAndSubscribe must run first, because every subscribe,
 * publish and disconnect uses the client they create.
 */
package mqtt.tracking;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.android.service.MqttAndroidClient;

public class MqttManager {

    // The setting mqtt.broker (a system property), read once when the class loads.
    public static String BROKER_URL = System.getProperty("mqtt.broker", "tcp://203.0.113.10:1883");
    public static String BROADCAST_TOPIC = "broadcast";
    /**
     * Created by connect or connectAndSubscribe and null until one of them runs.
     */
    MqttAndroidClient client;
    /**
     * Used as the log tag. In connect, the parameter of the same name becomes the broker client
     * id, not this field.
     */
    String clientId = "mqttClass";
    MapsActivityForMaps activity;
    /**
     * Set to true by a successful connect, and to false after a confirmed disconnect or through
     * setConnectionLost.
     */
    boolean connected = false;
    int retryCount = 0;
    private boolean joined = false;

    /**
     * Raised by disconnect, and cleared when a connection succeeds or a disconnect fails.
     */
    boolean busy = false;
    // from connect() until the broker answers
    boolean connecting = false;

    /**
     * Holds at most one entry per group name, which addMember enforces.
     */
    List<TrackingInfo> members = new ArrayList<>();

    // MqttManager constructor
    public MqttManager(MapsActivityForMaps activity) {
        this.activity = activity;
    }
    public boolean isJoined() {
        return joined;
    }
    public boolean isConnected() {
        return connected;
    }
    public boolean isBusy() {
        return busy;
    }
    public boolean isConnecting() {
        return connecting;
    }
    public boolean hasMembers() {
        return members.size() > 0;
    }
    private boolean hasActiveNetwork() {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE. A null active network
        // counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService("connectivity");
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public boolean isOnline() {
        return hasActiveNetwork();
    }

    // Subscribe to topic
    public void subscribe(final String topic) {
        try {
            // QoS 1 asks the broker for at-least-once delivery. The outcome arrives later on the
            // callback, so returning from this call does not mean the subscription is active.
            client.subscribe(topic, 1).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e("mqttClass", "Subscribed for topic: " + topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(clientId, "onFailure--" + exception.getMessage() + "--" + exception.getCause());
                }
            });

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    // Subscribe to topic, then publish a retained message on it
    public void subscribeAndPublish(final String topic, final String message) {
        try {
            IMqttToken token;
            token = client.subscribe(topic, 1);
            // Publishing waits for the subscription to be confirmed; if the subscription fails,
            // nothing is published.
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    publishRetained(topic, message);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(clientId, "onFailure--" + exception.getMessage() + "--" + exception.getCause());
                    exception.printStackTrace();
                }
            });

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    // Unsubscribe from topic
    public void unsubscribe(final String topic) {
        try {
            IMqttToken token;
            token = client.unsubscribe(topic);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(clientId, "onFailure--" + exception.getMessage() + "--" + exception.getCause());
                }
            });

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    // Add member to group
    public void addMember(TrackingInfo item) {
        // A second item with the same group name is dropped, so the first item for a group is
        // kept.
        if (containsMember(item.getGroupName())) return;
        members.add(item);
    }

    // Clear group members
    public void clearMembers() {
        members.clear();
    }

    // Connect to broker
    public void connect(String clientId) {
        // A second client of the same id would share the service's connection and hand each
        // message to the activity once more; a reconnect reuses the client.
        if (client == null || !client.getClientId().equals(clientId))
            client = new MqttAndroidClient(activity.getApplicationContext(), BROKER_URL, clientId);
        // Reattached on every call so the activity receives messages and connection loss for this
        // client.
        client.setCallback(activity);
        MqttConnectOptions options = new MqttConnectOptions();
        // 4 is Paho's constant for MQTT 3.1.1.
        options.setMqttVersion(4);
        connecting = true;
        try {
            client.connect(options).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    connecting = false;
                    // MqttManager.this is needed here because the parameter clientId hides the
                    // field.
                    Log.d(MqttManager.this.clientId, "onSuccess");
                    connected = true;
                    // After the flags are set, the status bar turns green and the client
                    // subscribes to broadcast/#, where # matches every subtopic at any depth.
                    setBusy(false);
                    // Set mqtt status bar color
                    activity.mqttStatusLayout.setBackgroundColor(activity.getResources().getColor(R.color.green));
                    // Subscribe to general topic to receive messages
                    subscribe(BROADCAST_TOPIC+"/#");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    connecting = false;
                    Log.d(MqttManager.this.clientId, "onFailure--" + exception.getMessage() + "--" + exception.getCause());
                    activity.mqttStatusLayout.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    exception.printStackTrace();
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    // disconnect from broker
    public void disconnect() {
        try {
            // busy stays set until a failed disconnect or a later successful connection clears it.
            setBusy(true);
            SharedPreferences sp = activity.getSharedPreferences("mqtt",0);
            // commit writes the flag synchronously before any broker call, so the stored state
            // shows not joined even if the disconnect later fails.
            sp.edit().putBoolean("isJoined", false).commit();
            // unsubscribe from group and person topics
            String groupname =  sp.getString("groupname", "");
            // The group topic and the person topic prsn/<joinedas> are unsubscribed only when a
            // group name is stored; the lookup falls back to an empty string.
            if(!groupname.equals("")){
                unsubscribe(groupname);
                groupname = sp.getString("joinedas", "");
                unsubscribe("prsn/"+groupname);
            }
            // connected drops to false only once the broker confirms the disconnect.
            client.disconnect().setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    connected = false;
                    activity.mqttStatusLayout.setBackgroundColor(activity.getResources().getColor(R.color.red));
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(clientId, "onFailure--" + exception.getMessage() + "--" + exception.getCause());
                    setBusy(false);
                    exception.printStackTrace();
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    // Does member exist in group
    public boolean containsMember(String groupName) {
        // Linear scan by group name that returns on the first match.
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getGroupName().equals(groupName)) return true;
        }
        return false;
    }

    public int indexOfMember(String groupName) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getGroupName().equals(groupName)) return i;
        }
        return -1;
    }

    public List<TrackingInfo> getMembers() {
        return members;
    }

    public boolean isChatMessage(String message){
        // split drops trailing empty strings, so "chat:" yields one field and is rejected, while
        // "chat:hi" yields two and passes. The person, personGone and g checks follow the same
        // rule with their own prefix.
        String items[] = message.split(":");
        if(items.length > 1){
            if(items[0].equals("chat")){
                return true;
            }
        }
        return false;
    }

    public boolean isPersonMessage(String message){
        String items[] = message.split(":");
        if(items.length > 1){
            if(items[0].equals("person")){
                return true;
            }
        }
        return false;
    }

    public boolean isPersonGoneMessage(String message){
        String items[] = message.split(":");
        if(items.length > 1){
            if(items[0].equals("personGone")){
                return true;
            }
        }
        return false;
    }

    public boolean isGroupMessage(String message){
        String items[] = message.split(":");
        if(items.length > 1){
            if(items[0].equals("g")){
                return true;
            }
        }
        return false;
    }
    public boolean isMsgMessage(String message){
        // Splits on a semicolon, unlike the other checks: "msg;text" passes but "msg:text" does
        // not.
        String items[] = message.split(";");
        if(items.length > 1){
            if(items[0].equals("msg")){
                return true;
            }
        }
        return false;
    }

    public void publishRetained(final String topic, final String message) {
        try {
            byte[] encodedPayload = message.getBytes("UTF-8");
            MqttMessage mqttMessage = new MqttMessage(encodedPayload);
            // Retained means the broker keeps this as the topic's last message and hands it to
            // clients that subscribe later.
            mqttMessage.setRetained(true);
            // The call returns a token once the message is handed to the client; delivery is
            // reported later.
            IMqttDeliveryToken token = client.publish(topic, mqttMessage);
            Log.d(clientId, "publish retained: " + token.getMessage().toString());
        } catch (UnsupportedEncodingException | MqttException e) {
            e.printStackTrace();
        }
    }
    public void publish(final String topic, final String message) {
        try {
            byte[] encodedPayload = message.getBytes("UTF-8");
            MqttMessage mqttMessage = new MqttMessage(encodedPayload);
            IMqttDeliveryToken token = client.publish(topic, mqttMessage);
            Log.d(clientId, "publish simple: " + token.getMessage().toString());
        } catch (UnsupportedEncodingException | MqttException e) {
            e.printStackTrace();
        }
    }

    public void sendPersonJoin(String myId, String myGroup, String latlng){
        // Fields are joined with the separator #888#, giving for example
        // person:p1#888#g1#888#<latlng>. The message is posted retained on the person's own topic
        // after subscribing to it.
        String msg = "person:"+myId+"#888#"+myGroup+"#888#"+latlng;
        subscribeAndPublish("prsn/"+myId, msg);
    }

    public void removeMember(String personId){
        // indexOfMember matches entries by getGroupName; nothing is removed when it returns -1.
        int index = indexOfMember(personId);
        if(index >= 0) {
            members.remove(index);
        }
    }
    // setter of joined
    public void setJoined(boolean join){
        joined = join;
    }
    // setter for client busy flag
    public void setBusy(boolean set){
        busy = set;
    }
    /**
     * Passing true marks the connection as dropped and turns connected off.
     */
    public void setConnectionLost(boolean lost){ connected = !lost; }

    public void connectAndSubscribe(String group, String personTopic, List<String> topics, List<String> payloads) {
        // Always builds a new client with group as the client id, unlike connect, which keeps a
        // client that already has the same id.
        client = new MqttAndroidClient(activity.getApplicationContext(), BROKER_URL, group);
        client.setCallback(activity);
        // Members are cleared here and again on success, so the list is rebuilt from the messages
        // that follow.
        clearMembers();
        MqttConnectOptions options = new MqttConnectOptions();
        options.setMqttVersion(4);
        try {
            client.connect(options).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(clientId, "onSuccess");
                    connected = true;
                    // Set mqtt status bar color
                    activity.mqttStatusLayout.setBackgroundColor(activity.getResources().getColor(R.color.green));
                    setBusy(false);
                    members.clear();
                    // Subscribe to general topic to receive messages
                    subscribe(BROADCAST_TOPIC+"/#");
                    // retryCount is only a loop counter here. Each person topic prsn/<id> is
                    // subscribed from its own short thread, so those subscriptions finish in no
                    // set order.
                    List<PersonItem> persons = activity.groupManager.getPeople();
                    retryCount = 0;
                    while(retryCount < persons.size()){
                        final int index = retryCount;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                subscribe("prsn/" + persons.get(index).getId());
                            }
                        }).start();
                        retryCount += 1;
                    }
                    try {
                        IMqttToken token;
                        // Queued publishes wait until personTopic is confirmed, then go out in
                        // pairs: topics[i] with payloads[i]. payloads must be at least as long as
                        // topics. Both lists are cleared afterwards, which empties the caller's
                        // lists.
                        token = client.subscribe(personTopic, 1);
                        token.setActionCallback(new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                Log.e("mqttClass", "Subscribed for topic: " + personTopic);
                                for(int i = 0;i < topics.size();i++){
                                    activity.mqttClient.publish(topics.get(i), payloads.get(i));
                                }
                                topics.clear();
                                payloads.clear();
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                Log.d(clientId, "onFailure--" + exception.getMessage() + "--" + exception.getCause());
                            }
                        });

                    } catch (MqttException e) {
                        e.printStackTrace();
                    }

                    }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(clientId, "onFailure--" + exception.getMessage() + "--" + exception.getCause());
                    activity.mqttStatusLayout.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    exception.printStackTrace();
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
