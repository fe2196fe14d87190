/*
 * Lets ArrayAdapter create or reuse the built-in one-line row, then replaces that row's text with
 * the type's name instead of the toString text ArrayAdapter would show.
 */
package maptype;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists map types by name, one plain row each.
 */
public class MapTypeAdapter extends ArrayAdapter<MapType> {

    public MapTypeAdapter(Context context, List<MapType> mapTypes) {
        super(context, android.R.layout.simple_list_item_1, mapTypes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 has a TextView as its root.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}
