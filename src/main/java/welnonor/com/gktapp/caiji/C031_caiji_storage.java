/*
 * Lists the draft files of one folder sorted by modification time and parses each as a
 * CollectionTable to build a text row. The rows go into a ListView, and a tap reads the chosen
 * file again and returns its text to the caller. The files array and the rows list are filled in
 * the same order, so a list position is also an index into files.
 */
package welnonor.com.gktapp.caiji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.common.collection.bean.CollectionTable;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.PublicTools;

/**
 * The drafts of a form kept in reference/&lt;location&gt;/ (extra "location"), newest first; each
 * row shows the save time and the values of the fields named in extra "listShow"
 * (comma-separated submit names). The chosen draft goes back as "return_json", "fileName" and
 * "filePath".
 */
public class C031_caiji_storage extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Starts as an empty array so the row loop and onItemClick still work when the folder is
     * missing.
     */
    private File[] files = new File[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("暂存列表");
        File dir = new File(PublicTools.PATH_BPOWER + "reference/" + getIntent().getStringExtra("location"));
        // listFiles() returns null when the path is not a readable directory; in that case files
        // keeps its empty array.
        if (dir.listFiles() != null) {
            files = dir.listFiles();
            // Comparing b before a sorts descending, so the most recently modified draft comes
            // first.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }
        String listShow = getIntent().getStringExtra("listShow");
        // For example "name,addr" gives ["name", "addr"]; the parts are not trimmed, so "name,
        // addr" would look for " addr" and never match it.
        List<String> shown = TextUtils.isEmpty(listShow) ? new ArrayList<String>() : Arrays.asList(listShow.split(","));
        List<String> rows = new ArrayList<String>();
        for (File f : files) {
            CollectionTable table = JSON.parseObject(FileUtil.getBytes(f.getPath()), CollectionTable.class);
            StringBuilder row = new StringBuilder(PublicTools.heandleNullValue(table.getBasicGroup().getAutoSubmitTime()));
            for (BasicItem item : table.getBasicGroup().getbItems()) {
                // Fields appear in the draft's own item order, not in the order given in listShow.
                if (shown.contains(item.getSubmitName())) {
                    row.append('\n').append(item.getShowName()).append("：").append(PublicTools.heandleNullValue(item.getValue()));
                }
            }
            rows.add(row.toString());
        }
        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        lv.setOnItemClickListener(this);
        setContentView(lv);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes files directly because the rows were built from files in the same
        // order.
        File f = files[position];
        Intent data = new Intent();
        // The file bytes are decoded with the platform's default charset.
        data.putExtra("return_json", new String(FileUtil.getBytes(f.getPath())));
        data.putExtra("fileName", f.getName());
        data.putExtra("filePath", f.getPath());
        setResult(RESULT_OK, data);
        finish();
    }
}
