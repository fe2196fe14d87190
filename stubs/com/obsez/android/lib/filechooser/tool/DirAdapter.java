/*
 * Stand-in for android-file-chooser's folder adapter (not on Maven Central): the entries of the
 * folder shown, each with its icon, name and modification time.
 */
package com.obsez.android.lib.filechooser.tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DirAdapter extends ArrayAdapter<File> {

    private final SimpleDateFormat dateFormat;
    private final int fileIcon;
    private final int folderIcon;

    public DirAdapter(Context context, List<File> entries, String dateFormat, int fileIcon, int folderIcon) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, entries);
        this.dateFormat = new SimpleDateFormat(dateFormat);
        this.fileIcon = fileIcon;
        this.folderIcon = folderIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        File entry = getItem(position);
        TextView name = row.findViewById(android.R.id.text1);
        TextView date = row.findViewById(android.R.id.text2);
        name.setText(entry.getName());
        name.setCompoundDrawablesWithIntrinsicBounds(entry.isDirectory() ? folderIcon : fileIcon, 0, 0, 0);
        date.setText(entry.exists() ? dateFormat.format(new Date(entry.lastModified())) : "");
        return row;
    }
}
