/*
 * Creates a group from the tracking screen. The typed group name and the stored user name form a
 * topic and an announcement, which go to the activity's MQTT client. The current position is then
 * published if it is known, and the activity's right panel is shown. The dialog reads and changes
 * the activity's fields directly, so it must be built with the live MapsActivityForMaps.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;
import com.google.android.material.textfield.TextInputEditText;

import mqtt.tracking.MqttManager;

public class CreateGroupDialog extends Dialog {

    Button cancelButton, createButton;

    MapsActivityForMaps activity;
    TextInputEditText groupNameInput;



    public CreateGroupDialog(MapsActivityForMaps activity) {
        super(activity);
        this.activity = activity;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, so this call must stay ahead
        // of it.
        requestWindowFeature(1);
        setContentView(R.layout.dialog_create_new_group);

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();

            }
        });

        createButton = findViewById(R.id.btn_create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This is the same "mqtt" preferences file that ProfileDialog fills; a missing
                // user name comes back as an empty string.
                SharedPreferences prefs = activity.getSharedPreferences("mqtt", Context.MODE_PRIVATE);

                String userName = prefs.getString("username", "");


                // For user "ana" and group "hike" the topic is BROADCAST_TOPIC + "/ana/hike"; an
                // empty user name leaves an empty level, giving "//hike".
                String topic = MqttManager.BROADCAST_TOPIC + "/" + userName + "/" + groupNameInput.getText().toString();



                // Fields are colon-separated: "g", the group name, the user name, then the send
                // time in epoch milliseconds.
                String message = "g:" + groupNameInput.getText().toString() + ":" + userName + ":" + System.currentTimeMillis();
                activity.mqttClient.subscribeAndPublish(topic, message);

                // Both coordinates must be set; otherwise the group is created without publishing
                // a position.
                if(activity.currentLatitude != null && activity.currentLongitude != null){

                    activity.runOnUiThread(()-> publishCurrent());

                }

                Toast.makeText(activity, "Group Created", Toast.LENGTH_SHORT).show();

                dismiss();

                activity.rightLayout.setVisibility(View.VISIBLE);

            }

            private void publishCurrent() {

                activity.publishLocation(activity.currentLatitude, activity.currentLongitude);

            }
        });

        // Assigned after the listeners are attached, which works because they read it only when
        // clicked.
        groupNameInput = findViewById(R.id.text_groupname);

    }


}
