/*
 * Stand-in for the file-chooser library's folder adapter (not on Maven Central; the tree calls it
 * x9.a_2): the entries of the folder shown, each with its icon, name and modification time.
 */
package x9;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class a_2 extends ArrayAdapter<File> {

    private final SimpleDateFormat dateFormat;
    private final int fileIcon;
    private final int folderIcon;

    public a_2(Context context, List<File> entries, String dateFormat, int fileIcon, int folderIcon) {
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
