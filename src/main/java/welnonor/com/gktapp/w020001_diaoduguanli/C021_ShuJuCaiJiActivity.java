/*
 * The calltype, taken from the host of the launching URI, picks the title, the layout and later
 * which write is made. onClick checks the input, disables the button and runs the write on an
 * AndroidRPCThreadExecutor thread. That thread reports back through sendUserMessage to onREUser.
 * onREUser either closes the screen with result 20 or enables the button again and shows the
 * server's error. Any calltype other than w020105, w020108 or w020109 is handled as feedback.
 */
package welnonor.com.gktapp.w020001_diaoduguanli;

import android.os.Bundle;
import android.view.View;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.TableManager;

/**
 * A task's data form, opened by C021_RenWuActivity for result with calltype w020107 (feedback),
 * w020108 (cancel request) or w020109 (cancel) and the extra RenWuId: the text typed is written to
 * the task (台帐 任务指令) as its 反馈内容, 申请取消原因 (指令状态 5) or 取消原因 (指令状态 3), and the
 * form ends with result 20. Opened by the warning inbox's 预警条件 button with calltype w020105, it
 * stores the vehicle conditions of the user's warnings (台帐 预警条件) and ends the same way.
 */
public class C021_ShuJuCaiJiActivity extends BPowerRPCActivity implements View.OnClickListener {
    private String m_workeitem;
    private String m_RenWuId;
    /**
     * Title resource, reused in the empty-input toast so the message names the form.
     */
    private int m_frmTitleResId;
    /** The conditions of w020105: the warning rows' fields, and where the form takes each. */
    private static final String[] TIAOJIAN = { "预警指令车牌号", "预警车型", "预警实测重量", "预警治超点" };
    /**
     * Must stay index-aligned with TIAOJIAN: view i supplies the value of field i.
     */
    private static final int[] TIAOJIAN_IDS = { R.id.c021_etchepaihao, R.id.c021_etchexing, R.id.c021_etzhongliang, R.id.c021_etzhichaodian };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData() must not be null, since the calltype is read from its host.
        m_workeitem = getIntent().getData().getHost();
        m_RenWuId = getIntent().getStringExtra("RenWuId");
        if ("w020108".equals(m_workeitem)) {
            m_frmTitleResId = R.string.c021_frmshenqingquxiao;
        } else if ("w020109".equals(m_workeitem)) {
            m_frmTitleResId = R.string.c021_frmquxiao;
        } else if ("w020105".equals(m_workeitem)) {
            m_frmTitleResId = R.string.c021_frmyujingtiaojian;
        } else {
            m_frmTitleResId = R.string.c021_frmfankui;
        }
        PublicTools.setActivityLayout(this, "w020105".equals(m_workeitem) ? R.layout.c021_yujingtiaojian : R.layout.c021_shujucaiji, m_frmTitleResId);
        findViewById(R.id.c021_btijiao).setOnClickListener(this);
    }

    /** The task's fields that the form writes. */
    private String genParams(String stext) {
        // For w020109 with text "x", this yields <数据项>, the 取消原因 param for "x", the 指令状态 param for
        // 3, then </数据项>. The markup of each param comes from PublicTools.genParam.
        StringBuffer sParams = new StringBuffer("<数据项>");
        if ("w020108".equals(m_workeitem)) {
            sParams.append(PublicTools.genParam("申请取消原因", stext));
            sParams.append(PublicTools.genParam("指令状态", 5));
        } else if ("w020109".equals(m_workeitem)) {
            sParams.append(PublicTools.genParam("取消原因", stext));
            sParams.append(PublicTools.genParam("指令状态", 3));
        } else {
            sParams.append(PublicTools.genParam("反馈内容", stext));
            // Feedback is stamped with the server's time, not the phone's.
            sParams.append(PublicTools.genParam("反馈时间", PublicTools.getServerTime()));
        }
        return sParams.append("</数据项>").toString();
    }

    /** The user's conditions as entered; "" when none is. */
    private String genParamsTiaoJian() {
        StringBuffer sParams = new StringBuffer();
        for (int i = 0; i < TIAOJIAN.length; i++) {
            String svalue = PublicTools.getEditText(this, TIAOJIAN_IDS[i]);
            // Empty boxes are left out rather than written as empty values.
            if (svalue.length() > 0)
                sParams.append(PublicTools.genParam(TIAOJIAN[i], svalue));
        }
        // With all four boxes empty, "" makes onClick reject the form, so no row is inserted that
        // carries only the user number.
        if (sParams.length() == 0)
            return "";
        return "<数据项>" + PublicTools.genParam("用户编号", ClientKernel.getKernel().getUserNum()) + sParams + "</数据项>";
    }

    @Override
    public void onClick(View v) {
        final boolean bTiaoJian = "w020105".equals(m_workeitem);
        // Only the free text is trimmed; condition values go in as typed.
        final String stext = bTiaoJian ? genParamsTiaoJian() : PublicTools.getEditText(this, R.id.c021_etshujucaiji).trim();
        // the task screen shows and pushes these texts only when they are not empty
        if (stext.length() == 0) {
            PublicTools.displayToast(this, getString(m_frmTitleResId) + "内容不能为空");
            return;
        }
        // Disabled so a second tap cannot write twice while the call runs; onREUser enables it
        // again on failure.
        v.setEnabled(false);
        new AndroidRPCThreadExecutor(ClientKernel.getKernel(), this, this, 0) {
            @Override
            protected int internalRun() {
                StringBuffer sErrMsg = new StringBuffer();
                // Conditions insert a new row, while the other calltypes update the row keyed by
                // m_RenWuId. The StringBuffer handed to Insert is not read afterwards.
                int nResult = bTiaoJian ? TableManager.Insert(this, "预警条件", stext, new StringBuffer(), sErrMsg)
                        : TableManager.Update(this, "任务指令", m_RenWuId, genParams(stext), sErrMsg);
                // nArg1 carries the outcome (0 on success, -1 otherwise) and the error text rides
                // along as the object shown in the failure message.
                sendUserMessage(100, sErrMsg.toString(), nResult == 0 ? 0 : -1, 0);
                // Always returns 0; the outcome reaches the screen only through the user message.
                return 0;
            }
        }.start();
    }

    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {
        if (nArg1 == 0) {
            // Result code 20 tells the opening screen that the write succeeded.
            setResult(20);
            finish();
        } else {
            findViewById(R.id.c021_btijiao).setEnabled(true);
            PublicTools.showMessage(this, String.format("保存失败，原因：%s", cObj), "保存出错");
        }
    }
}
