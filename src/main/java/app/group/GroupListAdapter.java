/*
 * Shows group announcements from the TrackingInfo list as rows of item_group, each with the group
 * name, creator id, tag text and a joined marker. The joined state lives in the activity's
 * mqttPrefs under isJoined and groupname. onBindViewHolder reads that state to mark the current
 * group, and proceed writes it, moves the MQTT subscription and refreshes the rows. ProfileDialog
 * receives the holder, the position and this adapter.
 */
package app.group;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import java.util.List;

import app.account.ProfileDialog;
import mqtt.tracking.TrackingInfo;

/**
 * The groups announced on the broker, one row each. Tapping a row opens ProfileDialog, whose
 * Proceed joins that group through proceed.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupViewHolder> {

    MapsActivityForMaps activity;
    List<TrackingInfo> groups;

    public GroupListAdapter(MapsActivityForMaps activity, List<TrackingInfo> groups) {
        // The list is kept by reference, so announcements added to it show after a notify call.
        this.activity = activity;
        this.groups = groups;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView groupNameView, creatorView, timeView, joinedView;

        public GroupViewHolder(View view) {
            super(view);
            groupNameView = view.findViewById(R.id.txt_groupname);
            creatorView = view.findViewById(R.id.txt_groupcreator);
            timeView = view.findViewById(R.id.txt_grouptime);
            joinedView = view.findViewById(R.id.txt_joined);
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GroupViewHolder holder, final int position) {
        TrackingInfo group = groups.get(position);
        // The person id is the name of whoever created the group.
        holder.groupNameView.setText(group.getGroupName());
        holder.creatorView.setText(group.getPersonId());
        holder.timeView.setText(group.getTag());
        SharedPreferences prefs = activity.mqttPrefs;
        // Names are compared exactly, so every row that carries the stored name is marked, and
        // none is marked while isJoined is false.
        if (prefs.getBoolean("isJoined", false) && prefs.getString("groupname", "").equals(group.getGroupName()))
            holder.joinedView.setVisibility(View.VISIBLE);
        else
            holder.joinedView.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at this bind, so it still names this row only while the
                // list is unchanged.
                new ProfileDialog(activity, holder, position, GroupListAdapter.this).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Joins the group at index: it becomes "groupname", the topic that chat and location messages
     * go to, with "isJoined" set; its topic is subscribed instead of the previous group's, and the
     * group list closes.
     */
    public void proceed(GroupViewHolder holder, int index) {
        String group = groups.get(index).getGroupName();
        SharedPreferences prefs = activity.mqttPrefs;
        String previous = prefs.getString("groupname", "");
        // The previous topic is dropped only when a group was joined and it differs from the new
        // one. Choosing the joined group again skips the unsubscribe and subscribes to the same
        // topic once more.
        if (prefs.getBoolean("isJoined", false) && !previous.equals(group))
            activity.mqttClient.unsubscribe(previous);
        // commit returns after the write, so the new group is stored before the subscription and
        // before the rows are redrawn from these preferences.
        prefs.edit().putString("groupname", group).putBoolean("isJoined", true).commit();
        activity.mqttClient.subscribe(group);
        activity.mqttClient.setJoined(true);
        activity.chatPanel.setGroupName(group);
        // Rebinds every row so the joined marker moves from the old group to the new one.
        notifyDataSetChanged();

        // The fragment transaction is only scheduled by commit, so chatFragment goes after this
        // method returns, while rightLayout shows at once.
        activity.getSupportFragmentManager().beginTransaction().remove(activity.chatFragment).commit();
        activity.rightLayout.setVisibility(View.VISIBLE);
    }
}
