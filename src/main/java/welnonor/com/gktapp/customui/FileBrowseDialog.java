/*
 * A dialog holding a single ListView whose adapter is backed by names. open refills names for a
 * folder and notifies the adapter. onItemClick turns the tapped name back into a File to go up,
 * open a folder or finish. current always holds the folder whose entries are listed.
 */
package welnonor.com.gktapp.customui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a file on storage: lists the folders and files of a folder, starting at the given root;
 * ".." goes up, a folder opens, a file is handed to the listener and closes the dialog.
 */
public class FileBrowseDialog extends Dialog implements AdapterView.OnItemClickListener {
    private static final String UP = "..";
    private File current;
    private final List<String> names = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private OnResultBack listener;

    public interface OnResultBack {
        void onResultBack(String path);
    }

    public FileBrowseDialog(Context context, String rootPath) {
        super(context);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        open(new File(rootPath));
    }

    public void setListener(OnResultBack listener) {
        this.listener = listener;
    }

    private void open(File dir) {
        current = dir;
        names.clear();
        // ".." is offered only when a parent exists, so the filesystem root shows no way up.
        if (dir.getParentFile() != null) {
            names.add(UP);
        }
        // listFiles gives null for an unreadable path or a non-directory, which leaves only "..",
        // if present. Entries are sorted by path name and hidden ones are skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (!f.isHidden()) {
                    names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = names.get(position);
        if (UP.equals(name)) {
            open(current.getParentFile());
            return;
        }
        // Folders were listed with a trailing "/", which is cut off here: "Download/" under
        // /sdcard becomes /sdcard/Download.
        File file = new File(current, name.endsWith("/") ? name.substring(0, name.length() - 1) : name);
        if (file.isDirectory()) {
            open(file);
        } else {
            // The dialog closes before the listener receives the absolute path.
            dismiss();
            if (listener != null) {
                listener.onResultBack(file.getAbsolutePath());
            }
        }
    }
}
