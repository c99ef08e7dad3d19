/*
 * Gives the app's RPC screens a shared setup. After super.onCreate, onCreate stores the dialog
 * description built by initProgressDialog in dialogParams, so the inherited RPC handling can show
 * CProgressDialog while a call runs. back lets screen buttons reuse the normal back behaviour.
 */
package welnonor.com.gktapp.android;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import bpower.mobile.android.AbstractBPowerRPCReginActivity;
import welnonor.com.gktapp.R;

/**
 * Base of the app's screens that make remote calls: the RPC handling of
 * AbstractBPowerRPCReginActivity, with the app's CProgressDialog as the wait dialog.
 */
public class BPowerRPCActivity extends AbstractBPowerRPCReginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogParams = initProgressDialog();
    }

    /** The wait dialog and the ids of its title, message and cancel views. */
    @Override
    public Map<String, Object> initProgressDialog() {
        Map<String, Object> params = new HashMap<String, Object>();
        CProgressDialog dialog = new CProgressDialog(this);
        // Not cancelable, so a back press does not dismiss it while a call is running. The cancel
        // view's id is passed along in the map instead.
        dialog.setCancelable(false);
        params.put("dialog", dialog);
        params.put("title", R.id.lib_progress_title);
        params.put("content", R.id.lib_progress_content);
        params.put("cancel", R.id.lib_progress_cancel);
        return params;
    }

    /** The back action of the screens' own back buttons. */
    public void back() {
        onBackPressed();
    }
}
