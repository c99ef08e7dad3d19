/*
 * A list screen that browses the file system one folder at a time and returns the file the user
 * taps. show fills two parallel lists, entries with File objects and an adapter of names, so a
 * tapped position maps straight to its File. A tapped folder reloads the list, and a tapped file
 * ends the activity with a result.
 */
package welnonor.com.gktapp.lib;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A file picker screen. Started with the folder to show as data and its title in extra
 * "explorer_title"; a tapped folder opens, ".." goes up, and a tapped file is returned with
 * RESULT_OK as data (file Uri) and extra "path".
 */
public class ExDialog extends ListActivity {
    /**
     * The folder on screen; every call to show replaces it.
     */
    private File current;
    /**
     * Kept in the same order as the adapter's names, so a list position indexes it directly.
     */
    private final List<File> entries = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("explorer_title");
        if (title != null)
            setTitle(title);
        Uri data = getIntent().getData();
        // Without a data Uri or a path, browsing starts at the file-system root.
        current = new File(data != null && data.getPath() != null ? data.getPath() : "/");
        show(current);
    }

    private void show(File dir) {
        current = dir;
        entries.clear();
        List<String> names = new ArrayList<String>();
        // The root has no parent, so it gets no ".." row.
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles returns null for an unreadable folder, and the list then holds only "..".
        File[] files = dir.listFiles();
        if (files != null) {
            // Sorting follows File's path order, which is case-sensitive.
            Arrays.sort(files);
            for (File f : files) {
                entries.add(f);
                names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File f = entries.get(position);
        // This also catches the ".." row, which holds the parent folder.
        if (f.isDirectory()) {
            show(f);
            return;
        }
        Intent result = new Intent();
        result.setData(Uri.fromFile(f));
        result.putExtra("path", f.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
