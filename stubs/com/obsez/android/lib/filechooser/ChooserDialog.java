/*
 * Stand-in for android-file-chooser's dialog (not on Maven Central): lists a folder's entries that
 * pass the filter given (folders, and files with one of the extensions), lets the user walk into
 * folders and up again, and returns the path of the file chosen.
 */
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.obsez.android.lib.filechooser.tool.DirAdapter;

public class ChooserDialog {

    /** Handed the folder adapter once it is made. */
    public interface AdapterSetter {
        void apply(DirAdapter adapter);
    }

    /** Told the path and file chosen. */
    public interface Result {
        void onChoosePath(String path, File file);
    }

    private final Context context;
    private File folder;
    private String dateFormat = "yyyy/MM/dd HH:mm";
    private boolean allowHidden;
    private List<String> extensions = new ArrayList<>();
    private int titleRes;
    private int cancelRes;
    private int fileIcon;
    private int folderIcon;
    private AdapterSetter adapterSetter;
    private Result chosen;

    public ChooserDialog(Context context) {
        this.context = context;
    }

    /** Whether the folder's path is shown as the title; the app never asks for it. */
    public ChooserDialog displayPath(boolean showPath) {
        return this;
    }

    /** The folder to start in (the external storage when null). */
    public ChooserDialog withStartFile(String startPath) {
        this.folder = startPath != null ? new File(startPath) : null;
        return this;
    }

    public ChooserDialog withDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        return this;
    }

    /**
     * Only folders (the app never asks for that: files are chosen), whether hidden entries are
     * listed, and the file extensions listed.
     */
    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... extensions) {
        this.allowHidden = allowHidden;
        this.extensions = Arrays.asList(extensions);
        return this;
    }

    /** Title, OK and cancel texts; OK is only for choosing a folder, which the app never does. */
    public ChooserDialog withResources(int titleRes, int okRes, int cancelRes) {
        this.titleRes = titleRes;
        this.cancelRes = cancelRes;
        return this;
    }

    /** Icons of files and folders; the first argument is not used here. */
    public ChooserDialog withFileIconsRes(boolean unused, int fileIcon, int folderIcon) {
        this.fileIcon = fileIcon;
        this.folderIcon = folderIcon;
        return this;
    }

    public ChooserDialog withAdapterSetter(AdapterSetter adapterSetter) {
        this.adapterSetter = adapterSetter;
        return this;
    }

    public ChooserDialog withChosenListener(Result chosen) {
        this.chosen = chosen;
        return this;
    }

    public ChooserDialog build() {
        if (folder == null || !folder.isDirectory()) folder = Environment.getExternalStorageDirectory();
        return this;
    }

    public ChooserDialog show() {
        open(folder);
        return this;
    }

    private boolean accepts(File entry) {
        if (!allowHidden && entry.isHidden()) return false;
        if (entry.isDirectory()) return true;
        if (extensions.isEmpty()) return true;
        String name = entry.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private void open(final File dir) {
        folder = dir;
        final List<File> entries = new ArrayList<>();
        File[] listed = dir.listFiles();
        if (listed != null) {
            for (File entry : listed) if (accepts(entry)) entries.add(entry);
        }
        Collections.sort(entries, (x, y) -> x.isDirectory() != y.isDirectory()
                ? (x.isDirectory() ? -1 : 1) : x.getName().compareToIgnoreCase(y.getName()));
        if (dir.getParentFile() != null) entries.add(0, new File(dir, ".."));
        final DirAdapter adapter = new DirAdapter(context, entries, dateFormat, fileIcon, folderIcon);
        if (adapterSetter != null) adapterSetter.apply(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleRes != 0) builder.setTitle(titleRes);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                File entry = entries.get(which);
                if (entry.getName().equals("..")) {
                    open(dir.getParentFile());
                } else if (entry.isDirectory()) {
                    open(entry);
                } else if (chosen != null) {
                    chosen.onChoosePath(entry.getAbsolutePath(), entry);
                }
            }
        });
        if (cancelRes != 0) builder.setNegativeButton(cancelRes, null);
        builder.show();
    }
}
