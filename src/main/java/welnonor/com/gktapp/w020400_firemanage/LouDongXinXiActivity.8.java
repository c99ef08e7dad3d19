package welnonor.com.gktapp.w020400_firemanage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.PublicTools;

public class LouDongXinXiActivity extends BPowerRPCActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        PopupMenu.OnMenuItemClickListener, TextWatcher {

    private String m_LouDongId;
    private int m_RenWuZhuangTai;
    private int m_frmTitleResId;
    private String m_workeitem;

    /**
     * Each request uses one number for both ID and call ID: 1 refresh, 2 end task, 3 save.
     */
    private void saveData() {
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        cExecutor.setID(3);
        cExecutor.setCallId(3);
        cExecutor.setFormTitle(m_frmTitleResId);
        cExecutor.setTaskSubmit(false);
        cExecutor.start();
    }
    private void refreshData() {
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        cExecutor.setID(1);
        cExecutor.setCallId(1);
        cExecutor.setFormTitle(m_frmTitleResId);
        // m_LouDongId must be set before refreshing, as it keys the load.
        cExecutor.setParam("楼栋信息流水号", m_LouDongId);
        cExecutor.setTaskSubmit(true);
        cExecutor.start();
    }
    @Override
    public void onBackPressed() {
        // Set on every back press, before the work-item check, so both branches leave with the
        // same close action.
        m_nCloseAction = -1;
        // Only work item w020401 asks before leaving, since its data is cleared on exit. The
        // literal-first comparison lets a null m_workeitem fall through to the plain back action.
        if ("w020401".equalsIgnoreCase(m_workeitem)) {
            Dialog mydialog = PublicTools.genMyWebDialog(this, "提示", "所有数据将会清空，请确保所有数据已经保存，是否退出？", new PublicTools.DialogAsk() {
                @Override
                public boolean confirm() {
                    // Only confirm closes the screen; cancel leaves it open.
                    LouDongXinXiActivity.this.finish();
                    return false;
                }
                @Override
                public boolean cancel() {
                    return false;
                }
            }, R.drawable.dialog_tip);
            mydialog.show();
        } else
            super.onBackPressed();
    }

    /**
     * Unlike the other requests, this one leaves the task-submit flag unset.
     */
    private void endrenwu(int zhilingzhuangtai) {
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        cExecutor.setParam("楼栋信息流水号", m_LouDongId);
        cExecutor.setParam("指令状态", zhilingzhuangtai);
        cExecutor.setFormTitle(m_frmTitleResId);
        cExecutor.setID(2);
        cExecutor.setCallId(2);
        cExecutor.start();
    }

    private void startonclicksub() {
        // Task states 3 and 4 mean the task is already finished
        if (m_RenWuZhuangTai == 4 || m_RenWuZhuangTai == 3) {
            PublicTools.displayLongToast("本次任务已经结束，请选择未完成的任务!");
            return;
        }
        PublicTools.showMessage(this, "是否接受任务？(请务必卸载或关闭省电软件)", "询问", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }


}
