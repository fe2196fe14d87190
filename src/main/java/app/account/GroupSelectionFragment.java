/*
 * Lists the user's groups from the host map screen's broker client and lets the user create a new
 * group or rejoin groups when the screen resumes. The fragment reads everything through the
 * MapsActivityForMaps it holds, which is set by the one-argument constructor or by onAttach.
 * onCreateView builds the list and the create button once. Each onResume checks the broker
 * connection and the network, then either asks the activity to rejoin or shows an offline dialog.
 * The activity later calls refreshList when member data changes, which redraws the list and hides
 * the loading spinner.
 */
package app.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import app.group.GroupListAdapter;

public class GroupSelectionFragment extends Fragment  {


    /**
     * Every view setup, network check and rejoin call goes through this reference, so it must be
     * non-null before onCreateView and onResume run; onAttach assigns it from the context for that
     * reason.
     */
    MapsActivityForMaps activity;


    RecyclerView recyclerView;

    Button createGroupButton;

    ProgressBar progressBar;

    /**
     * Public so that refreshList, and code holding this fragment, can reach the adapter built in
     * setupViews.
     */
    public GroupListAdapter adapter;



    public GroupSelectionFragment() {
        // Required empty public constructor
    }

    public GroupSelectionFragment(MapsActivityForMaps activity) {

       this.activity = activity;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    private void setupViews(View view){

        progressBar = view.findViewById(R.id.progressBar) ;
        // The spinner shows only when the screen was opened with the "isfromShare" extra and no
        // members are loaded yet; refreshList is what hides it again.
        if(activity.getIntent().getBooleanExtra("isfromShare" , false) && activity.mqttClient.getMembers().size() == 0 ) {
            progressBar.setVisibility(View.VISIBLE);

        }

        recyclerView = view.findViewById(R.id.rv_AvailableGroup);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is given the member collection from the activity's broker client at creation
        // time, so refreshList redraws whatever that collection holds later.
        adapter = new GroupListAdapter( activity , activity.mqttClient.getMembers());
        recyclerView.setAdapter(adapter);
        createGroupButton = view.findViewById(R.id.btn_CreateNewGroup);
        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Dialog dialog = new CreateGroupDialog(activity);
                // ColorDrawable(0) is a fully transparent colour, so the dialog window's default
                // background frame is removed and only its own layout shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.show();


            }
        });

    }

    /**
     * Rejoining is delegated entirely to the activity; the fragment only decides when to ask for
     * it.
     */
    private void showGroups(){
        activity.rejoinGroup();

    }

    /**
     * The unused parameters match the DialogInterface.OnClickListener signature, so the dialog
     * buttons in onResume can forward to these methods directly.
     */
    private void openWifiSettings(DialogInterface dialog, int which){
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private void openDataUsageSettings(DialogInterface dialog, int which){

        Intent intent = new Intent();
        // Opens the platform Settings data usage screen by explicit component name, because this
        // intent carries no action.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        startActivity(intent);

    }
    /**
     * Static because it needs no fragment state, only the dialog that was clicked.
     */
    private static void cancelDialog(DialogInterface dialog, int which){
        dialog.cancel();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_selection_group, container, false);
        setupViews(view);
        return view;
    }


    /**
     * Must be called after onCreateView, since it uses the adapter and spinner created in
     * setupViews.
     */
    public void refreshList(){
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Does nothing while the client is connected. When disconnected with network available, it
        // rejoins only if a connection attempt is not already running, so repeated resumes do not
        // stack attempts.
        if (!this.activity.mqttClient.isConnected()) {

            if (this.activity.geoHelper.isNetworkAvailable()) {


                if (!this.activity.mqttClient.isConnecting()) {
                    getActivity().runOnUiThread(() -> {
                        showGroups();
                    });


                }

            } else {
                // Without network, a non-cancelable dialog offers Wi-Fi settings, data usage
                // settings, or cancel. The user must pick one of these buttons to close it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                alertDialog.setMessage(getString(R.string.needinternet))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ConnecttoWIFI), (dialog, id) -> openWifiSettings(dialog, id))
                        .setNegativeButton(getResources().getString(R.string.ConnecttoMobileData), (dialog, id) -> openDataUsageSettings(dialog, id))
                        .setNeutralButton(getResources().getString(R.string.Cancel), (dialog, d) -> cancelDialog(dialog, d));

                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        }
    }

    public interface GroupSelectionHost {

    }


    private GroupSelectionHost host ;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment the system recreates comes through the empty constructor.
        activity = (MapsActivityForMaps) context;
        // host is set only when the context implements GroupSelectionHost and otherwise stays
        // null. The cast above it throws ClassCastException if the context is not a
        // MapsActivityForMaps.
        if (context instanceof GroupSelectionHost) {

            host = (GroupSelectionHost) context;
        }
    }

}
