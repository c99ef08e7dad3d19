/*
 * Single shared implementation of CommonDataSource, backed by MobileDataProvider for queries and
 * WebServiceUtils for SOAP calls. The instance is created eagerly and handed out by getInstance.
 * The RPC executor, the provider and the service helper are each created on first use and then
 * reused by later calls. The three query methods run the same provider query and differ only in
 * how they package the result code, error text and rows. The two upload methods add the service
 * token to the caller's map, call a web method and turn the response properties into strings.
 */
package welnonor.com.gktapp.common.data;

import android.os.Looper;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.BaiduLocation;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.common.CursorUtils;
import welnonor.com.gktapp.common.data.model.CommonQueryCursorModel;
import welnonor.com.gktapp.common.data.model.CommonQueryJson;
import welnonor.com.gktapp.common.data.model.CommonQueryModel;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.MobileDataProvider;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.WebServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CommonRepository implements CommonDataSource {
    /**
     * Built when the class loads; the private constructor keeps this the only instance.
     */
    private static CommonRepository sCommonRepository = new CommonRepository();
    private AndroidRPCThreadExecutor rpcExcutor = null;
    private MobileDataProvider m_dbresult = null;
    private CommonAPI commonApi;
    private WebServiceUtils serviceUtils;


    /**
     * One executor is built lazily and passed to every queryDb call.
     */
    public BPowerRPCThreadExecutor getRpcExcutor() {
        if (rpcExcutor == null) {
            rpcExcutor = new AndroidRPCThreadExecutor(ClientKernel.getKernel(), null,
                    0);
        }
        return rpcExcutor;
    }

    private CommonRepository() {
    }

    public static CommonRepository getInstance() {
        return sCommonRepository;
    }


    @Override
    public CommonQueryModel getRemoteDatasByMDP(int queryid, String queryText, String orders) {
        // Lets the provider run on a worker thread that has no looper yet.
        if (Looper.myLooper() == null)
            Looper.prepare();

        // One provider serves all three query methods. Each method reads the cursor right after
        // its own queryDb call (the provider keeps each thread's own rows).
        if (m_dbresult == null) {
            m_dbresult = new MobileDataProvider(BaiduLocation.getApplication());
        }
        // queryDb writes any error text into sErrMsg and returns a result code. Both are copied
        // into the result whatever the code is.
        StringBuffer sErrMsg = new StringBuffer();
        int iResult = m_dbresult.queryDb(getRpcExcutor(),
                "移动数据提供者", "数据查询", queryText,
                queryid, orders, sErrMsg);
        CommonQueryModel commonQueryModel = new CommonQueryModel();
        commonQueryModel.setErrors(sErrMsg.toString());
        commonQueryModel.setResultCode(iResult);
        // CursorUtils fills the model from the provider's current cursor, which holds the rows
        // from the queryDb call just made.
        CursorUtils.getQueryResultBean(m_dbresult.getCursor(),
                commonQueryModel);

        return commonQueryModel;
    }

    @Override
    public CommonQueryCursorModel getRemoteCursorByMDP(int queryid, String queryText, String orders) {
        // The null check avoids the exception that Looper.prepare throws on a thread that already
        // has a looper.
        if (Looper.myLooper() == null)
            Looper.prepare();

        if (m_dbresult == null) {
            m_dbresult = new MobileDataProvider(BaiduLocation.getApplication());
        }
        StringBuffer sErrMsg = new StringBuffer();
        int iResult = m_dbresult.queryDb(getRpcExcutor(),
                "移动数据提供者", "数据查询", queryText,
                queryid, orders, sErrMsg);
        CommonQueryCursorModel commonQueryCursorModel = new CommonQueryCursorModel();
        commonQueryCursorModel.setErrors(sErrMsg.toString());
        commonQueryCursorModel.setResultCode(iResult);
        // Rows are not read here; the caller reads them from the returned cursor.
        commonQueryCursorModel.setCursor(m_dbresult.getCursor());
        return commonQueryCursorModel;
    }

    @Override
    public CommonQueryJson getJsonDatasByMDP(int queryid, String queryText, String orders) {
        if (Looper.myLooper() == null)
            Looper.prepare();

        if (m_dbresult == null) {
            m_dbresult = new MobileDataProvider(BaiduLocation.getApplication());
        }
        StringBuffer sErrMsg = new StringBuffer();
        int iResult = m_dbresult.queryDb(getRpcExcutor(),
                "移动数据提供者", "数据查询", queryText,
                queryid, orders, sErrMsg);
        CommonQueryJson commonQueryJson = new CommonQueryJson();
        commonQueryJson.setErrors(sErrMsg.toString());
        commonQueryJson.setResultCode(iResult);
        // Starts as an empty list, so a JSONException while reading the cursor leaves an empty
        // list, not null, in the result.
        List<JSONObject> result = new ArrayList<>();
        try {
            result = CursorUtils.getJsonFromCursor(
                    m_dbresult.getCursor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commonQueryJson.setJsonList(result);
        return commonQueryJson;
    }


    @Override
    public String[] uploadDatas_WS_default(Map<String, String> paramMap, String method) {
        StringBuffer sErrMsg = new StringBuffer();
        StringBuffer sInfMsg = new StringBuffer();
        SoapObject result = null;
        if (serviceUtils == null) {
            serviceUtils = new WebServiceUtils();
        }
        // serviceUtils is shared between calls, so its flags are set again on every call.
        serviceUtils.setIsDebug(true);
        serviceUtils.setIsDotNet(true);
        serviceUtils.setOutLog(false);
        // The token is written into the caller's map, so the map must be modifiable and still
        // holds the sToken entry after the call. Any earlier sToken value is replaced.
        paramMap.put("sToken", PublicTools.WSERVICETOKEN);

        // The endpoint URL and namespace come from the current account's own params, whereas
        // uploadDatas_WS takes them as arguments.
        Params own = AccountTools.getInstance().getOwnParams();
        result = serviceUtils.GetObject(own.getWebServiceFinalURL(), own.getWebServiceNSURL(),
                method, paramMap);

        // Stays null when the call returns nothing or a response without properties. Otherwise
        // there is one string per property, in order: three properties give a three-element array.
        String[] resultStr = null;
        if (result != null && result.getPropertyCount() > 0) {
            resultStr = new String[result.getPropertyCount()];
            for (int i = 0; i < result.getPropertyCount(); i++) {
                resultStr[i] = result.getProperty(i).toString();
            }
        }
        return resultStr;
    }

    @Override
    public String[] uploadDatas_WS(String nameSpace, String url, Map<String, String> paramMap, String method) {
        StringBuffer sErrMsg = new StringBuffer();
        StringBuffer sInfMsg = new StringBuffer();
        SoapObject result = null;
        if (serviceUtils == null) {
            serviceUtils = new WebServiceUtils();
        }
        serviceUtils.setIsDebug(true);
        serviceUtils.setIsDotNet(true);
        serviceUtils.setOutLog(false);
        paramMap.put("sToken", PublicTools.WSERVICETOKEN);

        // Same flow as uploadDatas_WS_default but with the caller's URL and namespace. The same
        // rules hold for the map and for a null or empty response.
        result = serviceUtils.GetObject(url, nameSpace, method, paramMap);

        String[] resultStr = null;
        if (result != null && result.getPropertyCount() > 0) {
            resultStr = new String[result.getPropertyCount()];
            for (int i = 0; i < result.getPropertyCount(); i++) {
                resultStr[i] = result.getProperty(i).toString();
            }
        }
        return resultStr;
    }


}
