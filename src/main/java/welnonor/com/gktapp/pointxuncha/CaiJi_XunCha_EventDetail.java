/*
 * Builds a scrolling column in code: an example-photo button when the "example" extra holds any
 * photos, then one inflated title and value row for each key in the "data" JSON.
 */
package welnonor.com.gktapp.pointxuncha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.C031_caiji_example;
import welnonor.com.gktapp.caiji.bean.Example;
import welnonor.com.gktapp.lib.PublicTools;

/**
 * The details of a patrol task's managed object or A-class event (extra "data", one row of query
 * 10160 or 10158 as JSON) and its example photos (extra "example").
 */
public class CaiJi_XunCha_EventDetail extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        PublicTools.setActivityLayout(this, scroll, "详细信息");

        // Unchecked cast; a missing extra or an empty list shows no button.
        final List<Example> examples = (List<Example>) getIntent().getSerializableExtra("example");
        if (examples != null && examples.size() > 0) {
            Button exampleBtn = new Button(this);
            exampleBtn.setText("范例照片(" + examples.size() + ")");
            exampleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CaiJi_XunCha_EventDetail.this, C031_caiji_example.class);
                    // The same list goes on unchanged to the example viewer.
                    intent.putExtra("example", (Serializable) examples);
                    startActivity(intent);
                }
            });
            rows.addView(exampleBtn);
        }
        try {
            // Text that is not valid JSON throws here, before any row is added, so only the toast,
            // and the button if there is one, is shown.
            JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
            // Rows appear in the order keys() yields them, one per key.
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Inflated with the column as parent but not attached, so the column's layout
                // params apply; it is then added explicitly.
                View row = LayoutInflater.from(this).inflate(R.layout.activity_eventdetail_item, rows, false);
                ((TextView) row.findViewById(R.id.title)).setText(key);
                ((TextView) row.findViewById(R.id.text)).setText(data.optString(key));
                rows.addView(row);
            }
        } catch (JSONException e) {
            PublicTools.displayToast(this, "详细信息读取失败");
        }
    }
}
