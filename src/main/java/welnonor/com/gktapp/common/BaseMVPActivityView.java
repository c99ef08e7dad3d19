/*
 * Gives activities a shared, non-cancelable loading dialog and toast messages.
 * showLoadingIndicator(true) stores the dialog so a later false call can dismiss it, and false
 * does nothing if no dialog is showing.
 */
package welnonor.com.gktapp.common;

import android.support.v7.app.AppCompatActivity;

import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.lib.PublicTools;

public abstract class BaseMVPActivityView extends AppCompatActivity {
    private CProgressDialog tipDialog;

    public void showLoadingIndicator(boolean active) {
        if (active) {
            // The cancel callback is empty; setCancelable(false) below keeps back presses from
            // closing the dialog.
            tipDialog = PublicTools.showProgress(this, "提示", "数据加载获取中，请稍等...", new PublicTools.DialogProgress() {
                @Override
                public void cancel() {
                }
            });
            tipDialog.setCancelable(false);
        } else if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    public void showMessage(String message) {
        PublicTools.displayToast(this, message);
    }
}
