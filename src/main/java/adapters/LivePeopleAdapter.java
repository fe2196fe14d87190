/*
 * Binds PersonItem entries to rows of item_liveperson for the live map screen, reading the list by
 * position on each bind. PersonViewHolder finds the avatar, name and message views once when a row
 * is made, so binding only fills them and sets the two click handlers. Both handlers act through
 * the MapsActivityForMaps given to the constructor.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import java.util.List;

import app.chat2.IndividualMessageFragment;
import de.hdodenhof.circleimageview.CircleImageView;
import mqtt.tracking.PersonItem;

/**
 * The people of the live group, one row each with picture and name. Tapping a row moves the map
 * to the person; the message button opens a chat with that person alone.
 */
public class LivePeopleAdapter extends RecyclerView.Adapter<LivePeopleAdapter.PersonViewHolder> {

    MapsActivityForMaps activity;
    List<PersonItem> people;

    public LivePeopleAdapter(MapsActivityForMaps activity, List<PersonItem> people) {
        // The list is GroupManager's own, so people it adds show after a notify call.
        this.activity = activity;
        this.people = people;
    }

    /**
     * Holds the row's views. They are looked up by id once per inflated row, so a recycled row
     * skips the lookup.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        ImageView messageButton;

        public PersonViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.img_person);
            nameView = view.findViewById(R.id.txt_personname);
            messageButton = view.findViewById(R.id.btn_personmsg);
        }
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_liveperson, parent, false);
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        // person is final, so both click handlers keep the PersonItem of this bind; when the row
        // is recycled, the next bind replaces both handlers.
        final PersonItem person = people.get(position);
        holder.nameView.setText(person.getName());
        holder.avatarView.setImageBitmap(person.getAvatar());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.moveCameraToPerson(person);
            }
        });
        holder.messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new fragment is built on each tap and shown through the activity's fragment
                // manager under the tag individualmsg.
                new IndividualMessageFragment(activity, person).show(activity.getSupportFragmentManager(), "individualmsg");
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size at the moment of the call, so the count must match what the
        // list held at the last notify call.
        return people.size();
    }
}
