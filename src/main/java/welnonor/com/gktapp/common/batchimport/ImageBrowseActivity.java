/*
 * Groups every picture the media store lists by the name of its parent folder, newest first, and
 * shows one row per folder with its picture count. A tapped row passes that folder's paths and the
 * caller's select mode to the details screen. A confirmed result from there is handed unchanged to
 * this screen's caller, and this screen closes. The rows, the names list and the folders map all
 * keep the same order, because the map keeps insertion order.
 */
package welnonor.com.gktapp.common.batchimport;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Photo import: the device's picture folders; a folder opens ImageBrowseDetailsActivity (extra
 * "isSingleSelect" passed on) and its selection comes back as the string list extra "data".
 */
public class ImageBrowseActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final int BROWSE = 1;
    /**
     * Keyed by folder name only, so two folders with the same name in different places merge into
     * one entry. Because of the newest-first query, a folder's place is where its most recent
     * picture first appears.
     */
    private final Map<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
    private final ArrayList<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("照片导入");
        // Only the file path column is read, and the rows come sorted by DATE_MODIFIED, newest
        // first.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                String dir = new File(path).getParentFile().getName();
                if (!folders.containsKey(dir)) {
                    folders.put(dir, new ArrayList<String>());
                }
                folders.get(dir).add(path);
            }
            c.close();
        }
        // The row text is built in map order, so row i stands for the i-th map value, e.g. "Camera
        // (12)".
        for (Map.Entry<String, ArrayList<String>> e : folders.entrySet()) {
            names.add(e.getKey() + " (" + e.getValue().size() + ")");
        }
        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lv.setOnItemClickListener(this);
        setContentView(lv);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ImageBrowseDetailsActivity.class);
        // The values are copied into a list so the clicked row position can index them; this
        // relies on the order that names was built in.
        intent.putStringArrayListExtra("data", new ArrayList<ArrayList<String>>(folders.values()).get(position));
        // Passes on the caller's mode unchanged; when the extra is absent, 0 is sent, which the
        // adapter treats as multiple select.
        intent.putExtra("isSingleSelect", getIntent().getIntExtra("isSingleSelect", 0));
        startActivityForResult(intent, BROWSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel this screen stays open, so the user can pick another folder.
        if (requestCode == BROWSE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
