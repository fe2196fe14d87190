/*
 * Keeps one process-wide Paho MqttAndroidClient in static fields and starts an asynchronous
 * connection to MqttManager.BROKER_URL each time a caller asks for the client. The client ID is
 * read from shared preferences, or generated and committed there on first use, so it stays the
 * same across launches. connect() relies on getOrCreateClient having set the client and context
 * first. Its listener sets up an offline message buffer once connected and shows a Toast for
 * success or failure.
 */
package app.mqtt;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.android.service.MqttAndroidClient;

import mqtt.tracking.MqttManager;

public class MqttConnector {
	private static MqttAndroidClient mqttClient;

	// Just to show a Toast message
	private static Context context;

	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	public static String clientId = null;


	/***
	 * Returns the MQTT client, creating it first if needed, and connects to the broker
	 * @param context of calling activity
	 */
	public static MqttAndroidClient getOrCreateClient(Context context) {
		// Saved statically for the Toasts in the connect callbacks; each call replaces it with the
		// latest caller's context.
		MqttConnector.context = context;

		prefs = PrefsHelper.getPreferences(context);
		prefsEditor = prefs.edit();

		if (prefs.contains(PrefsHelper.clientIdKey)) {
			clientId = prefs.getString(PrefsHelper.clientIdKey, "");
			System.out.println("Client ID if not null"+clientId);
		} else {
			// Create a client ID
			clientId = MqttClient.generateClientId();
			prefsEditor.putString(PrefsHelper.clientIdKey, clientId);
			// commit() writes synchronously, so the ID is stored before the client is built with
			// it.
			prefsEditor.commit();
			System.out.println("Client ID ELSE new created"+clientId);
		}

		// Create a Paho MQTT client
		if (mqttClient != null) {
			// An existing client is returned after another connect attempt, and it keeps the ID it
			// was created with.
			System.out.println("Client if not null");

			connect();

			return mqttClient;
		} else {
			System.out.println("Client else null");
			mqttClient = new MqttAndroidClient(context, MqttManager.BROKER_URL,
					clientId);
			System.out.println("Client object else null"+mqttClient);
		}

        connect();

		return mqttClient;
	}

	/***
	 * Private constructor so another object can't be created
	 */
	private MqttConnector() { }

	/**
	 * Needs mqttClient to be set already; errors thrown when starting the connection are only
	 * printed, and the outcome arrives later through the listener.
	 */
	static public void connect() {
		try {
			mqttClient.connect(null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {

					// While disconnected, up to 500 messages are buffered and persisted; when the
					// buffer is full, new publishes fail instead of evicting the oldest.
					DisconnectedBufferOptions mqttConnectOptions = new DisconnectedBufferOptions();
					mqttConnectOptions.setBufferEnabled(true);
					mqttConnectOptions.setBufferSize(500);
					mqttConnectOptions.setPersistBuffer(true);
					mqttConnectOptions.setDeleteOldestMessages(false);
					mqttClient.setBufferOpts(mqttConnectOptions);

					System.out.println("Connection Success!");
					Toast.makeText(context, "Connection Success!", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					System.out.println("Connection Failure!");
					Toast.makeText(context, "Connection Failure!", Toast.LENGTH_LONG).show();
				}
			});
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
}
