/*
 * Runs remote data queries and stored-procedure calls through the BPower RPC kernel for callers
 * that already hold an executor. Both getFromMobileData overloads and both getJsonFromMobileData
 * overloads end in getCursor. getCursor sends the query id, text and optional ordering to a lazily
 * created MobileDataProvider and returns its cursor. The JSON variants then convert that cursor
 * into a list of JSONObject. execProc is static and needs no instance, and getAttach hands
 * attachment requests to MobileWorkManager.
 */
package welnonor.com.gktapp.framework.API;

import android.content.Context;
import android.database.Cursor;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.BaiduLocation;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.common.CursorUtils;
import welnonor.com.gktapp.lib.MobileDataProvider;
import welnonor.com.gktapp.lib.MobileWorkManager;

import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonAPI {
    private Context m_activity;
    /**
     * Created on the first query and reused, so every later query on this instance goes through
     * the same provider and its cursor.
     */
    private MobileDataProvider m_dbresult;


    public CommonAPI(Context m_activity) {
        this.m_activity = m_activity;
    }


    /**
     * Leaves m_activity null, but getCursor reads resources from it, so queries need an instance
     * built with the Context constructor.
     */
    public CommonAPI() {
    }
    /**
     *
     * @param executor          开启的线程
     * @param queryId  查询人员数据的关键字
     * @param queryText 查询文本
     */
    public Cursor getFromMobileData(BPowerRPCThreadExecutor executor,int queryId,String   queryText){
        // Passes null as the ordering argument, so the query runs without one.
        Cursor cursor = getCursor(executor,queryId, queryText,null);
        return cursor;
    }

    /**
     *
     * @param executor          开启的线程
     * @param queryId  查询人员数据的关键字
     * @param queryText 查询文本
     */
    public Cursor getFromMobileData(BPowerRPCThreadExecutor executor,int queryId,String queryText,String orders){
        Cursor cursor = getCursor(executor,queryId, queryText,orders);
        return cursor;
    }



    private Cursor getCursor(BPowerRPCThreadExecutor executor, int queryId, String queryText,String  orders){
        // The provider is built from the application object, not from m_activity, and only once
        // per CommonAPI instance.
        if(m_dbresult==null) {
            m_dbresult = new MobileDataProvider(BaiduLocation.getApplication());
        }

        StringBuffer sErrMsg = new StringBuffer();
        // The server and method names both come from string resources; the query runs
        // synchronously on the calling thread through the given executor.
        m_dbresult.queryDb(executor, m_activity.getResources().getString(R.string.law_rpc_sever_querymanager), m_activity.getResources().getString(R.string.law_rpc_getdata)
                , queryText, queryId, orders, sErrMsg);
        // Returns whatever cursor the provider holds after queryDb; RPCHandle later treats a null
        // cursor or zero rows as failure.
        return m_dbresult.getCursor();
    }

    /**
     * 根据查询id和 查询条件放回集合
     * @param executor
     * @param queryId
     * @param queryText
     * @return
     */
    public List<JSONObject> getJsonFromMobileData(BPowerRPCThreadExecutor executor, int queryId, String queryText) throws JSONException {
        Cursor cursor = getFromMobileData(executor, queryId, queryText);
        // Runs the query first, then converts the cursor with CursorUtils.getJsonFromCursor.
        List<JSONObject> result = CursorUtils.getJsonFromCursor(cursor);
        return result;
    }

    /**
     * 根据查询id和 查询条件放回集合
     * @param executor
     * @param queryId
     * @param queryText
     * @return
     */
    public List<JSONObject> getJsonFromMobileData(BPowerRPCThreadExecutor executor,int queryId,String queryText,String   orders) throws JSONException {
        Cursor cursor = getFromMobileData(executor, queryId,queryText, orders);
        List<JSONObject> result = CursorUtils.getJsonFromCursor(cursor);
        return result;
    }



    //执行存储过程
    public static int execProc(BPowerRPCThreadExecutor executor,String sql){
        String m_stable = "更手机人员状态";
        int icount;

        // With no client kernel, nothing is sent and the method returns -1.
        if (ClientKernel.getKernel() != null) {
            AndroidDatasetExport cExport = new AndroidDatasetExport(
                    BaiduLocation.getApplication(), "", m_stable, null);
            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
            cQryParam.SQL = sql;
            cQryParam.ReleaseType = 1;

            icount = executor.remoteQuery(cQryParam, 300);
            // A count of zero or more, or the code -3, maps to 0; for example 5 gives 0, -3 gives
            // 0, and -2 gives -1.
            if (icount > -1 || icount == -3) {
                return 0;
            }
        }
        return -1;
    }

    public int getAttach(BPowerRPCThreadExecutor cExecutor, String sURL,
                         int dwFlags, OutputStream cStream, StringBuffer sErrMsg){

        // Delegates to MobileWorkManager.GetAttach and returns its result unchanged.
        return 	MobileWorkManager.GetAttach(cExecutor,sURL,0,cStream,sErrMsg);

    }

}
