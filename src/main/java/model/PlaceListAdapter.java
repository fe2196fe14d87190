/*
 * A BaseAdapter over a list the caller owns. The list is held, not copied, so changes to it show
 * once the adapter is told the data changed. Rows use the platform's two-line layout and are
 * reused through convertView.
 */
package model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import config.NearbyPlaceResult;

/**
 * List rows for place results: the name on the first line and the address under it.
 */
public class PlaceListAdapter extends BaseAdapter {
    ArrayList<NearbyPlaceResult> places;
    Context context;

    public PlaceListAdapter(ArrayList<NearbyPlaceResult> places, Context context) {
        this.places = places;
        this.context = context;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A reused row keeps its views and gets only new texts. Passing parent with false takes
        // the layout params from the parent without attaching the row, since the list attaches it
        // itself.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        NearbyPlaceResult place = places.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(place.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(place.getAddress());
        return row;
    }
}
