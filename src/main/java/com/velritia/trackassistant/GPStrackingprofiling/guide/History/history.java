/*
 * Lists the stored tracks from TrackDatabase through HistoryAdapter and opens the chosen one in
 * Maps_show_path, carrying the export flag this screen was started with.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.History;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;

import java.util.List;

import app.map.util.HistoryAdapter;
import app.map.util.TrackRecord;
import base.BaseActivity;
import tracker.storage.TrackDatabase;

/**
 * The track history: one row per stored track with at least two points, newest first. Tapping a
 * row highlights it and opens the track in Maps_show_path. Opened with "isExport" = true, the
 * track view opens in its export mode.
 */
public class history extends BaseActivity {

    /**
     * The row tapped last, highlighted by HistoryAdapter; -1 before any tap.
     */
    public int lastPosition = -1;
    /**
     * The same list the adapter shows, so a row position passed to showTrack indexes it directly.
     */
    List<TrackRecord> tracks;
    boolean isExport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Read once here and forwarded unchanged to every track opened from this screen.
        isExport = getIntent().getBooleanExtra("isExport", false);
        tracks = new TrackDatabase(this).getAllTracks();
        RecyclerView trackList = findViewById(R.id.rv_history);
        trackList.setLayoutManager(new LinearLayoutManager(this));
        trackList.setAdapter(new HistoryAdapter(tracks, this));
    }

    /**
     * Opens the track of this row from the database; its row _id is the track id.
     */
    public void showTrack(int position) {
        Intent intent = new Intent(this, Maps_show_path.class);
        // The id extra is the record's timestamp, and it is sent with isFromDb set to true.
        intent.putExtra("id", tracks.get(position).getTimestamp());
        intent.putExtra("isFromDb", true);
        intent.putExtra("isExport", isExport);
        startActivity(intent);
    }
}
