/*
 * Runs one configured query when the executor runs and reports the resulting cursor back through a
 * user message. Callers set the call type, query id and text with the setters before start. For
 * call type 1, internalRun queries through a lazily created CommonAPI and posts the cursor with
 * message code callType + 100, which RPCHandle.onREUser decodes by subtracting 100.
 */
package welnonor.com.gktapp.framework.Handler;

import android.app.Activity;
import android.database.Cursor;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.MobileDataProvider;

public class RPCExecutor extends AndroidRPCThreadExecutor {
    /**
     * Call type for a data query; it also yields user message code 101.
     */
    public static final int MOBILEDATAPROVIDER = 1;
    private int callType;
    private int queryId;
    private String queryText;
    private Activity m_activity;
    private MobileDataProvider m_dbresult;
    private CommonAPI commonApi;

    public void setCallType(int callType) {
        this.callType = callType;
    }


    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public void setQueryId(int queryId) {
        this.queryId = queryId;
    }

    public RPCExecutor(Activity activity, BPowerKernelWaitCallback iProc, int nFlags) {
        super(ClientKernel.getKernel(), activity, iProc, nFlags);
        this.m_activity = activity;
    }

    @Override
    protected int internalRun() {
        // Any other call type, including 0 from a field that was never set, does nothing and still
        // returns 0.
        switch(callType){
            case MOBILEDATAPROVIDER:
                if (m_dbresult == null) {
                    m_dbresult = new MobileDataProvider(m_activity);
                }
                if(commonApi==null){
                    commonApi = new CommonAPI(m_activity);
                }
                // The executor passes itself as the thread for the query, and the CommonAPI is
                // built once and reused on later runs.
                Cursor cursor   = commonApi.getFromMobileData(this,queryId,queryText);
                // 用户消息编号为 callType + 100
                sendUserMessage(callType + 100, cursor,0,0);
                break;
            default:
                break;
        }

        return 0;
    }





}
