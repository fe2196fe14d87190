/*
 * Binds a list of TrackRecord entries to RecyclerView rows for the given history activity and lets
 * one row be selected. Each bind fills a row from its record and colours it by comparing its
 * position with the activity's lastPosition. A click sets lastPosition, rebinds every row so the
 * highlight moves, then asks the activity to show that track.
 */
package app.map.util;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.History.history;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;

import java.util.List;

public class HistoryAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference, so changes to it show only after the next notify
     * call.
     */
    List<TrackRecord> items;
    history historyActivity;

    public HistoryAdapter(List<TrackRecord> data, history historyActivity) {
        this.items = data;
        this.historyActivity = historyActivity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class RowViewHolder extends RecyclerView.ViewHolder {
        public TextView timestamp ;
        public TextView dot ;
        public RelativeLayout rowLayout;
        public TextView startPoint,endPoint,startTime,endTime;
        public TextView trackDateClosed,endTimeValue,trackDate;

        /**
         * Looks its views up in the adapter's rowView field, not in view; onCreateViewHolder sets
         * rowView just before building the holder, so a holder must only be created there.
         */
        public RowViewHolder(View view) {
            super(view);
            timestamp = rowView.findViewById(R.id.timestamp);
            dot = rowView.findViewById(R.id.dot);
            rowLayout = rowView.findViewById(R.id.rv_item);
            startPoint = rowView.findViewById(R.id.item_start_point);
            endPoint = rowView.findViewById(R.id.item_end_point);
            startTime = rowView.findViewById(R.id.item_start_time);
            endTime = rowView.findViewById(R.id.item_end_time);
            trackDateClosed = rowView.findViewById(R.id.txt_TrackDateClosed);
            endTimeValue = rowView.findViewById(R.id.item_endtime_time);
            trackDate = rowView.findViewById(R.id.txt_TrackDate);

        }
    }

    View rowView;
    String currentTime;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {

        rowView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.location_list_row, parentView, false);
        return new RowViewHolder(rowView);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RowViewHolder rowViewHolder = (RowViewHolder) holder;
        TrackRecord trackRecord = items.get(position);
        rowViewHolder.timestamp.setText(trackRecord.getNote());
        // currentTime holds only the latest bound record's track id and is overwritten by each
        // bind.
        currentTime = trackRecord.getTrackId();
        android.util.Log.i("pass to fragment","time "+currentTime);
        rowViewHolder.dot.setText(Html.fromHtml("&#8226;"));
        rowViewHolder.trackDate.setText(items.get(position).getAltitude());
        rowViewHolder.startTime.setText("("+items.get(position).getLatitude()+")");
        rowViewHolder.endTime.setText(items.get(position).getDirection());
        rowViewHolder.endTimeValue.setText("("+items.get(position).getDirection()+")");
        rowViewHolder.trackDateClosed.setText(items.get(position).getElevation());
        // Unsynced records clear both point texts; the else branch is needed because a recycled
        // row still holds the last record's text.
        if(items.get(position).isSynced()){
            rowViewHolder.startPoint.setText(items.get(position).getLongitude());
            rowViewHolder.endPoint.setText(items.get(position).getSpeed());
        }
        else{
            rowViewHolder.startPoint.setText("");
            rowViewHolder.endPoint.setText("");
        }
        rowViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured when this row was bound; notifyDataSetChanged
                // rebinds every row so the old highlight turns white and this one gray.
                historyActivity.lastPosition = position;
                notifyDataSetChanged();
                historyActivity.showTrack(position);
            }
        });
        // Both branches set a colour because recycled rows keep the background of the row they
        // last showed.
        if(historyActivity.lastPosition==position)
        {
            rowViewHolder.rowLayout.setBackgroundColor(historyActivity.getResources().getColor(R.color.lightgray));
        }
        else{
            rowViewHolder.rowLayout.setBackgroundColor(historyActivity.getResources().getColor(R.color.white));
        }
    }
}
