/*
 * Keeps the group state that the tracking screen draws: a list of PersonItem, plus two parallel
 * lists of messages held while offline. Incoming messages go through addKnownPerson, movePerson
 * and removePerson; each updates the list, redraws the person through showPerson and has the
 * activity refresh its live-people list. showPerson always removes the old marker and trail before
 * adding new ones, so redrawing never stacks copies. It reads the activity's googleMap, mqttPrefs
 * and mqttClient directly, and mqttPrefs and mqttClient must be set before any move arrives.
 */
package mqtt.tracking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import app.map.util.BitmapCodec;
import app.map.util.BitmapUtils;

/**
 * The live group on the tracking map: the people heard from, each with a marker at their last
 * reported place and a trail through the places before, and the messages held back while offline.
 * People come from "<id>#888#<name>#888#<base64 picture>" texts (the body of a "person:" message),
 * move with "msg;<id>;<lat>;<lng>" messages and leave with "personGone:<id>". Called on the UI
 * thread only.
 */
public class GroupManager {

    MapsActivityForMaps activity;
    /**
     * Kept in arrival order; every lookup is a linear search by id.
     */
    List<PersonItem> people = new ArrayList<>();
    // Held while offline, in the order they were made; publishPrevious sends and forgets them.
    List<String> queuedTopics = new ArrayList<>();
    /**
     * Parallel to queuedTopics: entry i of each list forms one message, so both must always grow
     * together, as queueMessage does.
     */
    List<String> queuedMessages = new ArrayList<>();
    /**
     * True means trails are drawn; they start on.
     */
    boolean polylineOn = true;

    public GroupManager(MapsActivityForMaps activity) {
        this.activity = activity;
    }

    /**
     * The list itself, not a copy: the live-people list shows it.
     */
    public List<PersonItem> getPeople() {
        return people;
    }

    /**
     * Exact equals match, -1 when absent. addPerson stores ids trimmed, so an id given here with
     * spaces around it is not found.
     */
    public int findPersonIndex(String id) {
        for (int i = 0; i < people.size(); i++) {
            if (people.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    public PersonItem getPersonAt(int index) {
        return people.get(index);
    }

    /**
     * True once the person's own profile has arrived; a placeholder made from a chat or location
     * message alone does not count.
     */
    public boolean hasPerson(String id) {
        int index = findPersonIndex(id);
        return index > -1 && people.get(index).profileKnown;
    }

    /**
     * Adds the person of "<id>#888#<name>#888#<picture>", or gives one already listed the new name
     * and picture. A picture that does not decode, such as the "@" of a placeholder, becomes the
     * default one.
     */
    public PersonItem addPerson(String person) {
        // "7#888#Ann#888#xyz" splits into id "7", name "Ann" and picture "xyz". A text without the
        // separator is all id, with an empty name and the default picture.
        String[] fields = person.split("#888#");
        String id = fields[0].trim();
        String name = fields.length > 1 ? fields[1].trim() : "";
        Bitmap avatar = fields.length > 2 ? decodeAvatar(fields[2].trim()) : null;
        if (avatar == null)
            avatar = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_default_pic);

        PersonItem item;
        int index = findPersonIndex(id);
        // A person already listed keeps their place, trail and profileKnown flag; only the name
        // and picture change.
        if (index > -1) {
            item = people.get(index);
            item.name = name;
            item.avatar = avatar;
        } else {
            item = new PersonItem(id, name, avatar);
            people.add(item);
        }
        // showPerson draws only once a place is known, so a person added from a profile alone
        // appears on the map at their first move.
        showPerson(activity.googleMap, item);
        activity.refreshLivePeople();
        return item;
    }

    /**
     * A "person:" message arrived with this profile: the person is added or updated, and known
     * from now on.
     */
    public void addKnownPerson(String person) {
        // A placeholder already listed is upgraded in place, so its trail and place are kept.
        addPerson(person).profileKnown = true;
    }

    /**
     * Someone reported a place: their marker moves there and their trail grows. Someone not listed
     * yet is added as "UnKnown" and their profile topic subscribed. Our own reports come back on
     * the group topic too; they are skipped.
     */
    public void movePerson(GoogleMap map, double lat, double lng, String id) {
        // "joinedas" holds our own id; while it is unset, "" matches only an empty id.
        if (id.equals(activity.mqttPrefs.getString("joinedas", "")))
            return;
        PersonItem person;
        int index = findPersonIndex(id);
        if (index > -1) {
            person = people.get(index);
        } else {
            // The placeholder leaves profileKnown false, so hasPerson stays false until the real
            // profile arrives.
            person = addPerson(id + "#888#UnKnown#888#@");
            // The subscription happens only on first sight, since later moves find the
            // placeholder.
            activity.mqttClient.subscribe("prsn/" + id);
        }
        person.location = new LatLng(lat, lng);
        // Every report is appended, repeats included, so the trail passes through each reported
        // place in order.
        person.path.add(person.location);
        // showPerson rebuilds the whole trail from path each time.
        showPerson(map, person);
        activity.refreshLivePeople();
    }

    public void removePerson(String id) {
        int index = findPersonIndex(id);
        if (index < 0)
            return;
        // The removed item's map objects are taken off too, so nothing of them stays drawn; an
        // unknown id is ignored.
        PersonItem person = people.remove(index);
        if (person.marker != null)
            person.marker.remove();
        if (person.polyline != null)
            person.polyline.remove();
        activity.refreshLivePeople();
    }

    public void queueMessage(String topic, String message) {
        // Neither list has a size limit.
        queuedTopics.add(topic);
        queuedMessages.add(message);
    }

    /**
     * Sends in the order queued, through the client of the activity passed in rather than the
     * field. Both lists are cleared only after the loop, so if a publish throws, nothing is
     * cleared and the whole queue stays for the next call.
     */
    public void publishPrevious(MapsActivityForMaps activity) {
        for (int i = 0; i < queuedTopics.size(); i++) {
            activity.mqttClient.publish(queuedTopics.get(i), queuedMessages.get(i));
        }
        queuedTopics.clear();
        queuedMessages.clear();
    }

    public boolean isPolylineOn() {
        return polylineOn;
    }

    /**
     * Callers pass whether the trails are on now: true hides them, false draws them again.
     */
    public void setPolylineOn(GoogleMap map, boolean on) {
        // For example, setPolylineOn(map, true) stores false; everyone is then redrawn so the
        // change shows at once.
        polylineOn = !on;
        for (PersonItem person : people) {
            showPerson(map, person);
        }
    }

    /**
     * Draws everyone again, since the map may have been cleared meanwhile, and refreshes the list.
     */
    public void refreshPeople() {
        for (PersonItem person : people) {
            showPerson(activity.googleMap, person);
        }
        activity.refreshLivePeople();
    }

    /**
     * Puts the person's marker (their picture, titled with their name) at their last place and,
     * while trails are on, their trail. Nothing is drawn before the map is ready or the person's
     * first place is known.
     */
    private void showPerson(GoogleMap map, PersonItem person) {
        // Removing first means a second call leaves one marker and one trail, not two.
        if (person.marker != null) {
            person.marker.remove();
            person.marker = null;
        }
        if (person.polyline != null) {
            person.polyline.remove();
            person.polyline = null;
        }
        // The old objects are already gone by this point, so an early return leaves the person
        // undrawn until the next call.
        if (map == null || person.location == null)
            return;
        // Scaled with filtering to 96 by 96 pixels whatever the picture's size, then passed to
        // BitmapUtils.transform; the anchor centres the icon on the place.
        Bitmap icon = BitmapUtils.transform(Bitmap.createScaledBitmap(person.avatar, 96, 96, true));
        person.marker = map.addMarker(new MarkerOptions().position(person.location)
                .icon(BitmapDescriptorFactory.fromBitmap(icon)).title(person.name).anchor(0.5F, 0.5F));
        // A trail needs two places, so after the first report only the marker shows.
        if (polylineOn && person.path.size() > 1) {
            PolylineOptions trail = new PolylineOptions();
            trail.addAll(person.path);
            trail.color(activity.getResources().getColor(R.color.colorPrimary));
            trail.width(8.0F);
            person.polyline = map.addPolyline(trail);
        }
    }

    private Bitmap decodeAvatar(String text) {
        try {
            // Only IllegalArgumentException is turned into null; addPerson treats null as no
            // picture.
            return BitmapCodec.decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
