/*
 * Gives fragments the same loading dialog and toast helpers as the activity base, shown on the
 * hosting activity, plus title setting and an abstract key. setTitle only works when the host is a
 * BaseMVPActivity; any other host gets a toast instead.
 */
package welnonor.com.gktapp.common;

import android.support.v4.app.Fragment;

import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.lib.PublicTools;

/**
 * fragment v层
 */

public abstract class BaseMVPFragment extends Fragment {
    private CProgressDialog tipDialog;

    /**
     * 获取fragment的key
     */
    protected abstract String getFragmentKey();


    protected void setTitle(String title) {
        if (getActivity() instanceof BaseMVPActivity) {
            ((BaseMVPActivity) getActivity()).setTitle(title);
        } else
            PublicTools.displayToast(getActivity(), "需要使用MVPFragment");
    }

    /**
     * Passing true stores the new dialog for a later false call to dismiss; false is ignored
     * unless a stored dialog is still showing.
     */
    public void showLoadingIndicator(boolean active) {
        if (active) {
            tipDialog = PublicTools.showProgress(getActivity(), "提示", "数据加载获取中，请稍等...", new PublicTools.DialogProgress() {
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
        PublicTools.displayToast(getActivity(), message);
    }
}
