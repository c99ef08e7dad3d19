/*
 * Shows a grid of image paths passed in the "data" string-list extra and returns the ones the user
 * picked. The adapter holds the selection. The done button reads it and sets RESULT_OK with the
 * chosen paths under the same "data" key, or RESULT_CANCELED when nothing is picked, then
 * finishes. An "isSingleSelect" extra of 1 switches to the adapter's four-argument constructor.
 * Image loading pauses while the grid flings but keeps going during ordinary scrolling.
 */
package welnonor.com.gktapp.common.batchimport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.batchimport.adapter.ImageBrowseDetailsAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowseDetailsActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView mGridView;

    private Dialog dialog;

    private ImageBrowseDetailsAdapter adapter;

    private List<String> list;

    private int m_issingleselect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_browse_detail);

        mGridView = (GridView) findViewById(R.id.child_grid);

        list = getIntent().getStringArrayListExtra("data");

        // A missing extra reads as 0, which keeps the three-argument adapter.
        m_issingleselect=getIntent().getIntExtra("isSingleSelect",0);

        // This adapter is replaced before it is attached when single selection is asked for.
        adapter = new ImageBrowseDetailsAdapter(this, list, mGridView);

        if(m_issingleselect==1){
            adapter= new ImageBrowseDetailsAdapter(this, list, mGridView,1);
        }

        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);

        ((TextView) findViewById(R.id.comm_title_tv)).setText("照片导入");
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.done_btn).setOnClickListener(this);

        final boolean pauseOnScroll = false;
        final boolean pauseOnFling = true;
        // ImageLoader's shared instance is paused and resumed by the grid's scroll state.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
        mGridView.setOnScrollListener(listener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                onBackPressed();
                break;
            case R.id.done_btn:
                // A showing dialog takes the done press, so the result is set only on a press with
                // no dialog open.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                } else {
                    if (adapter.getSelectItems().size() > 0) {//完成
                        Intent intent = new Intent();
                        // The cast needs getSelectItems to hand back an ArrayList at runtime.
                        intent.putStringArrayListExtra("data", (ArrayList<String>) adapter.getSelectItems());
                        setResult(Activity.RESULT_OK, intent);
                    } else {//取消
                        setResult(Activity.RESULT_CANCELED);
                    }
                    // Called on both branches, so the caller always gets a result code.
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
