package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.map.util.BitmapCodec;
import mqtt.tracking.PersonItem;

/**
 * Group sharing and chat through the MQTT broker on 127.0.0.1:1883 (Debian's mosquitto, which .ci/run
 * starts; started here where nothing listens there yet). The other member of the group is a plain
 * Paho client; ids and group names are new in each test.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSharingTest {

    static final String BROKER = "tcp://127.0.0.1:1883";

    /**
     * Set only when this class started the broker itself, so stopBroker never stops a broker
     * someone else started.
     */
    static Process broker;

    /**
     * The last six digits of nanoTime, so client ids and topics differ between runs and retained
     * messages from earlier runs are not confused with this one's.
     */
    final String run = Long.toString(System.nanoTime() % 1000000);
    final String me = "me" + run, group = "hike" + run;
    /**
     * Paho delivers messages on its own threads while the test thread reads the list, hence a
     * copy-on-write list.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Topics this test left retained; only the test thread touches it.
     */
    final List<String> retained = new ArrayList<>();
    MqttClient other;
    MapsActivityForMaps screen;

    @BeforeClass
    public static void startBroker() throws Exception {
        // A broker already on the port is used as it is.
        if (listening()) return;
        // The usual system path is used if it is executable; otherwise mosquitto is looked up on
        // the PATH.
        String exe = new File("/usr/sbin/mosquitto").canExecute() ? "/usr/sbin/mosquitto" : "mosquitto";
        broker = new ProcessBuilder(exe).redirectErrorStream(true).redirectOutput(new File("target/mosquitto.log")).start();
        // Polls every 100 ms, for at most 300 tries, about 30 seconds; if the broker never comes
        // up, the tests fail later when they connect.
        for (int i = 0; i < 300 && !listening(); i++) Thread.sleep(100);
    }

    @AfterClass
    public static void stopBroker() {
        if (broker != null) broker.destroy();
    }

    static boolean listening() {
        // A plain TCP connect is the whole check: any listener on the port counts as a broker.
        try (Socket socket = new Socket("127.0.0.1", 1883)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Before
    public void connectOther() throws Exception {
        // Memory persistence leaves no files behind; the client id is unique for this run.
        other = new MqttClient(BROKER, "other" + run, new MemoryPersistence());
        other.connect();
    }

    @After
    public void clearUp() throws Exception {
        // A zero-length retained publish clears the retained message at the broker, so later tests
        // and runs do not see this test's groups and profiles; it must happen before other
        // disconnects.
        for (String topic : retained) other.publish(topic, new byte[0], 1, true);
        other.disconnect();
        other.close();
        // The app's client is disconnected only if still connected, since several tests end after
        // it has already dropped.
        if (screen != null && screen.mqttClient.isConnected()) screen.mqttClient.disconnect();
    }

    // ---- the jobs ----

    @Test
    public void signingInPublishesTheProfile() throws Exception {
        // The wildcard catches the profile whatever id the app picks when signing in.
        other.subscribe("prsn/#", (topic, message) -> heard.add(topic + " " + message));
        HomeScreenActivity home = Screens.home();
        Screens.pick(home, R.id.account);
        DialogFragment account = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("account");
        account.getView().findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        // The sign-in result carries its id, display name and email as extras; the stored username
        // is not the display name but starts with USER.
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("id", "g1").putExtra("displayName", "zed").putExtra("email", "z@example.org"));

        // joinedas is written once signing in has finished, so its id is read only after this
        // wait.
        until("the profile stored", () -> !home.getSharedPreferences("mqtt", 0).getString("joinedas", "").isEmpty());
        String id = home.getSharedPreferences("mqtt", 0).getString("joinedas", "");
        String name = home.getSharedPreferences("mqtt", 0).getString("username", "");
        assertTrue(name.startsWith("USER"));
        retained.add("prsn/" + id);
        // A profile is the prefix person:<id>#888#<name>#888# followed by the encoded picture; the
        // rest after the prefix is decoded as a bitmap.
        String profile = "prsn/" + id + " person:" + id + "#888#" + name + "#888#";
        until("the profile on prsn/<id>", () -> heard.stream().anyMatch(h -> h.startsWith(profile)));
        Bitmap avatar = BitmapCodec.decode(heard.stream().filter(h -> h.startsWith(profile)).findFirst().get()
                .substring(profile.length()));
        assertEquals(256, avatar.getWidth());
        // retained: whoever subscribes later gets it
        List<Boolean> later = new CopyOnWriteArrayList<>();
        // A new subscription that receives a retained copy proves the profile was published
        // retained.
        other.subscribe("prsn/" + id, (topic, message) -> later.add(message.isRetained()));
        until("the retained profile", () -> later.contains(true));
        assertEquals(name, ((TextView) account.getView().findViewById(R.id.text_username)).getText().toString());
    }

    @Test
    public void creatingAGroupAnnouncesIt() throws Exception {
        other.subscribe("broadcast/#", (topic, message) -> heard.add(topic + " " + message));
        // Opened not from the share, with no id and the name Cat.
        open(false, "", "Cat");
        screen.findViewById(R.id.btn_sharelivetrack).performClick();
        until("connected", screen.mqttClient::isConnected);
        // The reconnect dialog that comes up after connecting must be answered before the create
        // button is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reconnect).performClick();
        StartApp.pass(1);
        screen.findViewById(R.id.btn_CreateNewGroup).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((TextView) create.findViewById(R.id.text_groupname)).setText(group);
        create.findViewById(R.id.btn_create).performClick();
        // Recorded right away so clearUp clears the announcement even if a later assertion fails.
        retained.add("broadcast/Cat/" + group);

        assertEquals("Group Created", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isShowing());
        // The announcement goes out on broadcast/<creator>/<group> with the creator's name in its
        // third field; a trailing field follows the last colon.
        until("the announcement", () -> heard.stream().anyMatch(h -> h.startsWith("broadcast/Cat/" + group + " g:" + group + ":Cat:")));
        until("the group listed", () -> groupRow(group) != null);
        assertEquals("Cat", ((TextView) groupRow(group).findViewById(R.id.txt_groupcreator)).getText().toString());
    }

    @Test
    public void tappingAnAnnouncedGroupJoinsIt() throws Exception {
        announce(group);
        open(true, me, "Ann");
        until("the group listed", () -> groupRow(group) != null);
        // the reconnect dialog of the start, over the list: Reconnect leaves the list open
        ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.btn_reconnect) != null)
                .findFirst().get().findViewById(R.id.btn_reconnect).performClick();
        // Opening from the share with a profile brings up both the group list and a reconnect
        // dialog, so the dialog is picked by its button rather than taken as the latest.
        StartApp.pass(1);
        assertEquals("bob", ((TextView) groupRow(group).findViewById(R.id.txt_groupcreator)).getText().toString());
        groupRow(group).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.text_username)).getText().toString());
        // The profile dialog shows the stored username and, in the number field, the joinedas id.
        assertEquals(me, ((TextView) profile.findViewById(R.id.text_userpno)).getText().toString());
        profile.findViewById(R.id.btn_proceed).performClick();
        StartApp.pass(1);

        assertEquals(group, screen.mqttPrefs.getString("groupname", ""));
        assertTrue(screen.mqttPrefs.getBoolean("isJoined", false));
        assertTrue(screen.mqttClient.isJoined());
        // Joining leaves the chat fragment closed; the group name is shown in the messaging
        // header.
        assertFalse(screen.chatFragment.isAdded());
        assertEquals(group, Screens.text(screen, R.id.txt_msgng_groupname));
        // the group's topic is subscribed: a message on it shows in the chat
        send(group, "chat:u2;hello all;#!public!#");
        until("the message shown", () -> texts(screen.findViewById(R.id.rv_messaging)).contains("hello all"));
    }

    @Test
    public void aPositionFromAnotherMemberShowsAsTheirMarker() throws Exception {
        joined();
        publishProfile("u2", "Bob");
        // A position line is msg;<id>;<latitude>;<longitude>; the profile sent before it gives the
        // marker and row the name Bob.
        send(group, "msg;u2;31.5;74.3");
        until("Bob listed", () -> texts(screen.findViewById(R.id.rv_livepeople)).contains("Bob"));

        PersonItem bob = screen.groupManager.getPersonAt(screen.groupManager.findPersonIndex("u2"));
        // The marker is read from the PersonItem's field, as PersonItem offers it no other way
        // here.
        Marker marker = MapLayers.read(bob, "marker");
        assertEquals(new LatLng(31.5, 74.3), marker.getPosition());
        assertEquals("Bob", marker.getTitle());
        // Tapping the person's row centres the map camera on their marker.
        row(R.id.rv_livepeople, "Bob").performClick();
        assertEquals(new LatLng(31.5, 74.3), screen.googleMap.getCameraPosition().target);
    }

    @Test
    public void chatMessagesGoThroughTheBroker() throws Exception {
        joined();
        other.subscribe(group, (topic, message) -> heard.add(message.toString()));
        ((TextView) screen.findViewById(R.id.et_message)).setText("hi bob");
        screen.findViewById(R.id.btn_send).performClick();
        // The toast is shown at once, before the broker has passed the message on.
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        until("the message at the other end", () -> heard.contains("chat:" + me + ";hi bob;#!public!#"));
        assertTrue(texts(screen.findViewById(R.id.rv_messaging)).contains("hi bob"));

        publishProfile("u2", "Bob");
        send(group, "chat:u2;who is there;#!public!#");
        // The first chat from u2 makes the app add u2 as a person; only after that is the next
        // message's row checked for Bob's name.
        until("Bob known", () -> screen.groupManager.hasPerson("u2"));
        send(group, "chat:u2;hello ann;#!public!#");
        until("Bob's message", () -> texts(row(R.id.rv_messaging, "hello ann")).contains("Bob"));
    }

    @Test
    public void aVoiceMessageIsRecordedSentAndPlayed() throws Exception {
        joined();
        other.subscribe(group, (topic, message) -> heard.add(message.toString()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Dexter's permission state is reset so the newly granted audio permission is seen.
        Screens.resetDexter();
        View hold = screen.findViewById(R.id.record_button);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A press on the record button opens a record dialog; the test waits for it before writing
        // the file.
        until("recording", () -> screen.chatPanel.recordDialog != null);
        // what the microphone recorded (Robolectric's MediaRecorder writes no file)
        Files.write(new File(screen.getExternalCacheDir(), "audiorecordtemp.3gp").toPath(), new byte[] {1, 2, 3, 4, 5});
        // The recorder writes nothing, so the bytes are put into the cache file that the app reads
        // back when sending.
        StartApp.pass(2);
        // The release is stamped 2000 ms after the press.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 5, 5, 0));
        // The expected payload is the five bytes in Base64 with the trailing newline that
        // Base64.DEFAULT adds, between ##voice##!! and the public address.
        until("the voice message", () -> heard.contains("chat:" + me + ";##voice##!!AQIDBAU=\n;#!public!#"));

        send(group, "chat:u2;##voice##!!" + Base64.encodeToString(new byte[] {9, 8, 7}, Base64.DEFAULT) + ";#!public!#");
        // The count of two means the own voice message and the one received from u2.
        until("the voice row", () -> ((RecyclerView) screen.findViewById(R.id.rv_messaging)).getAdapter().getItemCount() == 2);
        // u2 has no profile in this test, so its row is labelled UnKnown.
        View voice = row(R.id.rv_messaging, "UnKnown");
        assertEquals(View.VISIBLE, voice.findViewById(R.id.audio_player_recieved).getVisibility());
        assertEquals(View.GONE, voice.findViewById(R.id.txt_recievedmsg).getVisibility());
        // A received voice message is written to audiorecordtemp1.3gp, a file separate from the
        // own recording; its three bytes show the payload was decoded before saving.
        byte[] played = Files.readAllBytes(new File(screen.getExternalCacheDir(), "audiorecordtemp1.3gp").toPath());
        assertEquals(3, played.length);
        assertEquals(9, played[0]);
    }

    @Test
    public void aMessageToOnePersonGoesToThemAlone() throws Exception {
        joined();
        other.subscribe(group, (topic, message) -> heard.add(message.toString()));
        publishProfile("u2", "Bob");
        send(group, "msg;u2;31.5;74.3");
        until("Bob listed", () -> texts(screen.findViewById(R.id.rv_livepeople)).contains("Bob"));
        // Each live-people row has its own message button, which opens the individualmsg dialog
        // for that person.
        row(R.id.rv_livepeople, "Bob").findViewById(R.id.btn_personmsg).performClick();
        StartApp.pass(1);
        DialogFragment chat = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("individualmsg");
        assertEquals("Bob", ((TextView) chat.getView().findViewById(R.id.txt_user_name)).getText().toString());
        assertEquals("u2", ((TextView) chat.getView().findViewById(R.id.txt_user_id)).getText().toString());
        ((TextView) chat.getView().findViewById(R.id.et_message)).setText("psst");
        chat.getView().findViewById(R.id.btn_send).performClick();
        // A message to one person carries their id, not #!public!#, as its last field.
        until("the message for u2", () -> heard.contains("chat:" + me + ";psst;u2"));
        // Sending closes the dialog.
        assertFalse(chat.isAdded());
    }

    @Test
    public void signingUpFromTheProfileDialogKeepsTheNewProfileOnProceed() throws Exception {
        announce(group);
        // Opened with no id and no name, so the profile dialog must send the user to sign up
        // first.
        open(false, "", "");
        screen.findViewById(R.id.btn_sharelivetrack).performClick();
        until("connected", screen.mqttClient::isConnected);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reconnect).performClick();
        until("the group listed", () -> groupRow(group) != null);
        groupRow(group).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        profile.findViewById(R.id.btn_profile).performClick();
        StartApp.pass(1);
        View sheet = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("imyaccount")).getView();
        sheet.findViewById(R.id.sign_in_button).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g1").putExtra("displayName", "zed").putExtra("email", "z@example.org"));
        // The progress bar disappears and joinedas is set once the new profile has been published;
        // only then are the id and name read.
        until("the profile published", () -> sheet.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && !screen.mqttPrefs.getString("joinedas", "").isEmpty());
        String id = screen.mqttPrefs.getString("joinedas", ""), name = screen.mqttPrefs.getString("username", "");
        retained.add("prsn/" + id);
        sheet.findViewById(R.id.btn_close).performClick();
        profile.findViewById(R.id.btn_proceed).performClick();

        // Proceeding after closing the sheet must not write back the empty profile the screen
        // opened with.
        assertEquals(id, screen.mqttPrefs.getString("joinedas", ""));
        assertEquals(name, screen.mqttPrefs.getString("username", ""));
    }

    @Test
    public void theProfileDialogAndAccountSheetLetGoOfTheBrokerServiceWhenClosed() throws Exception {
        announce(group);
        open(true, me, "Ann");
        until("the group listed", () -> groupRow(group) != null);
        // The count of bound service connections is taken before the dialog opens, to compare with
        // after it closes.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        groupRow(group).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        profile.findViewById(R.id.btn_editinfo).performClick();
        StartApp.pass(1);
        View sheet = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("mmyaccount")).getView();
        until("the account shown", () -> sheet.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        sheet.findViewById(R.id.btn_close).performClick();
        profile.findViewById(R.id.btn_proceed).performClick();
        // The subscription is logged under the tag mqttClass; the log line shows the join reached
        // the broker.
        until("joined", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("mqttClass").stream()
                .anyMatch(log -> log.msg.equals("Subscribed for topic: " + group)));

        // An equal count means the dialog and sheet released every service binding they made.
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void theGroupListComesBackWhenTheScreenIsRecreated() throws Exception {
        announce(group);
        // Only the id is stored; no username is set for this test.
        RuntimeEnvironment.getApplication().getSharedPreferences("mqtt", 0).edit().putString("joinedas", me).commit();
        StartApp.grantPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivityForMaps.class).putExtra("isfromShare", true);
        // recreate() rebuilds the activity as a rotation would; the list must be shown again by
        // the new instance.
        screen = Robolectric.buildActivity(MapsActivityForMaps.class, intent).setup().recreate().get(); // turned
        until("the group listed", () -> groupRow(group) != null);
    }

    @Test
    public void connectingWithThePeoplesTopicsReportsConnected() throws Exception {
        open(false, "", "Cat");
        // Connects with the own profile topic and two empty lists.
        screen.mqttClient.connectAndSubscribe(me, "prsn/" + me, new ArrayList<>(), new ArrayList<>());
        until("connected", screen.mqttClient::isConnected);
    }

    // ---- rules of the message formats ----

    @Test
    public void messagesForOthersClosedGroupsAndLeavingPeople() throws Exception {
        joined();
        send(group, "msg;u2;31.5;74.3");
        // u2 sent no profile, so it is listed as UnKnown.
        until("u2 listed", () -> texts(screen.findViewById(R.id.rv_livepeople)).contains("UnKnown"));
        send(group, "chat:u2;for u3 only;u3");
        // A chat whose last field names another person is not shown; one that names this user is.
        send(group, "chat:u2;for me;" + me);
        until("mine shown", () -> texts(screen.findViewById(R.id.rv_messaging)).contains("for me"));
        assertFalse(texts(screen.findViewById(R.id.rv_messaging)).contains("for u3 only"));

        // personGone:<id> takes that person off the live list.
        send(group, "personGone:u2");
        until("u2 gone from the list", () -> !texts(screen.findViewById(R.id.rv_livepeople)).contains("UnKnown"));

        String closing = "walk" + run;
        announce(closing);
        until("listed", () -> screen.mqttClient.containsMember(closing));
        // A new announcement on the group's topic with 0 in both of the later fields makes the app
        // drop the group from its members.
        send("broadcast/bob/" + closing, "g:" + closing + ":0:0");
        until("closed group gone", () -> !screen.mqttClient.containsMember(closing));
    }

    @Test
    public void groupsAnnouncedWithoutTimeOrCreatorAreListed() throws Exception {
        String bare = "walk" + run;
        // Both are sent retained before the screen opens, so they arrive as stored messages when
        // the app subscribes: one without the time field and one with neither creator nor time.
        send("broadcast/bob/" + group, "g:" + group + ":bob", true);
        send("broadcast/bob/" + bare, "g:" + bare, true);
        retained.addAll(List.of("broadcast/bob/" + group, "broadcast/bob/" + bare));
        open(true, me, "Ann");
        until("both listed", () -> groupRow(group) != null && groupRow(bare) != null);
        // The creator field is still read when the time field is missing.
        assertEquals("bob", ((TextView) groupRow(group).findViewById(R.id.txt_groupcreator)).getText().toString());
    }

    @Test
    public void aDroppedConnectionIsTakenUpAgainAtTheNextFixWithoutDoublingMessages() throws Exception {
        joined();
        // The same client id as the app's makes the broker drop the app's connection, as MQTT
        // allows one session per client id.
        MqttClient sameId = new MqttClient(BROKER, me, new MemoryPersistence());
        sameId.connect(); // the broker drops the app's connection of that id
        until("the connection lost", () -> !screen.mqttClient.isConnected());
        sameId.disconnect();
        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(74.3);
        // Time is let pass before the fix, which is what makes the app reconnect.
        StartApp.pass(2);
        shadowOf(locations).simulateLocation(fix);
        until("connected again", screen.mqttClient::isConnected);

        screen.findViewById(R.id.btn_sharelivetrack).performClick();
        until("the group listed", () -> groupRow(group) != null);
        groupRow(group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_proceed).performClick();
        // A second subscribe log line for the group shows the rejoin after the reconnect.
        until("subscribed again", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("mqttClass").stream()
                .filter(log -> log.msg.equals("Subscribed for topic: " + group)).count() == 2);
        send(group, "chat:u2;just once;#!public!#");
        until("the message shown", () -> texts(screen.findViewById(R.id.rv_messaging)).contains("just once"));
        // The short pause and the main looper run give any second delivery of the message time to
        // show before counting.
        Thread.sleep(300);
        StartApp.pass(0);
        assertEquals(1, texts(screen.findViewById(R.id.rv_messaging)).stream().filter("just once"::equals).count());
    }

    @Test
    public void stoppingTrackingLeavesTheGroup() throws Exception {
        joined();
        // The stop button sits in the action bar's custom view, not in the activity layout.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.btn_stopTracking).performClick();
        StartApp.pass(1);
        Screens.tapText(ShadowDialog.getLatestDialog(), "Yes, exit");
        until("disconnected", () -> !screen.mqttClient.isConnected());
        // The default true makes the check fail if the key was removed instead of set to false.
        assertFalse(screen.getSharedPreferences("mqtt", 0).getBoolean("isJoined", true));
    }

    // ---- helpers ----

    /** Opens the tracking screen as Home does, for a user with the given profile (empty: none). */
    void open(boolean fromShare, String id, String name) {
        // commit writes synchronously, so the profile is in place before the activity reads it on
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences("mqtt", 0).edit()
                .putString("joinedas", id).putString("username", name).commit();
        StartApp.grantPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivityForMaps.class);
        intent.putExtra("isfromShare", fromShare);
        screen = (MapsActivityForMaps) StartApp.open(intent);
    }

    /** Opens the group list from Home's live share with a profile and joins the group bob announced. */
    void joined() throws Exception {
        // announce comes first so the group is retained before the screen subscribes to the
        // announcements.
        announce(group);
        open(true, me, "Ann");
        until("the group listed", () -> groupRow(group) != null);
        groupRow(group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_proceed).performClick();
        until("subscribed", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("mqttClass").stream()
                .anyMatch(log -> log.msg.equals("Subscribed for topic: " + group)));
    }

    void announce(String name) throws Exception {
        // The announcement is g:<name>:bob:<time in ms>, retained on bob's broadcast topic, so the
        // app finds it whenever it subscribes.
        send("broadcast/bob/" + name, "g:" + name + ":bob:" + System.currentTimeMillis(), true);
        retained.add("broadcast/bob/" + name);
    }

    void publishProfile(String id, String name) throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The same layout as the app's own profile, with a 40 by 40 blank picture; sent retained.
        send("prsn/" + id, "person:" + id + "#888#" + name + "#888#" + BitmapCodec.encode(picture), true);
        retained.add("prsn/" + id);
    }

    void send(String topic, String payload) throws Exception {
        send(topic, payload, false);
    }

    void send(String topic, String payload, boolean keep) throws Exception {
        // Sent at QoS 1, so the broker acknowledges it; keep sets the retained flag.
        other.publish(topic, payload.getBytes("UTF-8"), 1, keep);
    }

    /** Lets the app's main thread run until the condition holds; the broker answers on other threads. */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 30 seconds; the looper runs before each check so callbacks
        // posted to the main thread take effect.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out waiting for " + what);
    }

    View groupRow(String name) {
        // Returns null while the group list is not in the layout, so waits for a listed group stay
        // false instead of failing.
        return screen.findViewById(R.id.rv_AvailableGroup) == null ? null : row(R.id.rv_AvailableGroup, name);
    }

    /** The row of the list that shows the given text, after laying the screen out. */
    View row(int list, String text) {
        View root = screen.getWindow().getDecorView();
        // The screen is laid out first so the list's adapter has created its rows; only direct
        // children of the list are searched, and the first match is returned.
        Screens.layOut(root);
        ViewGroup rows = screen.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        }
        return null;
    }

    /** The texts shown in the view and those within it. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE adds no text, and neither do its children, so hidden rows and
        // fields do not count.
        if (view == null || view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
