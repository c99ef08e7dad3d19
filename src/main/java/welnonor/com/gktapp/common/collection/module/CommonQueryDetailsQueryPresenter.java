/*
 * Runs one remote query through CommonAPI off the UI thread and hands the rows to the view. The
 * constructor registers the presenter with the view, and each call to start re-runs the query id
 * and text stored at construction. Each run is an AsyncTask. The loading indicator is turned on
 * first and the query runs on a worker thread. Back on the UI thread, the list is shown and the
 * indicator is turned off.
 */
package welnonor.com.gktapp.common.collection.module;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.framework.API.CommonAPI;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonQueryDetailsQueryPresenter implements CommonQueryDetailsContract.QueryPresenter {
    private CommonQueryDetailsContract.View view;
    private Activity activity;
    private BPowerRPCThreadExecutor rpcExcutor;
    private CommonAPI mCommonAPI;
    private int queryid;
    private String queryText;

    /**
     * Created on first use and reused for every later query.
     */
    public BPowerRPCThreadExecutor getRpcExcutor() {
        if (rpcExcutor == null) {
            rpcExcutor = new AndroidRPCThreadExecutor(ClientKernel.getKernel(), null,
                    0);
        }
        return rpcExcutor;
    }

    public CommonAPI getCommonAPI() {
        if (mCommonAPI == null) {
            // Built lazily from the activity passed to the constructor.
            mCommonAPI = new CommonAPI(activity);
        }
        return mCommonAPI;
    }

    public CommonQueryDetailsQueryPresenter(CommonQueryDetailsContract.View view, Activity activity,int queryid,String queryText) {
        this.view = view;
        this.activity = activity;
        // The view holds this presenter as soon as the presenter is constructed, so the view can
        // call start from then on.
        this.view.setPresenter(this);
        this.queryid=queryid;
        this.queryText=queryText;
    }

    @Override
    public void start() {
        getQuryDatas(queryid,queryText);
    }

    @Override
    public void result(int requestCode, int resultCode) {

    }

    @Override
    public void getQuryDatas(int queryid,String queryText) {
        new AsyncTask<Void, Integer, List<JSONObject>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                view.showLoadingIndicator(true);
            }

            @Override
            protected List<JSONObject> doInBackground(Void... voids) {
                // AsyncTask reuses pool threads, and Looper.prepare throws on a thread that
                // already has a looper. Catching that exception lets the query still run.
                try {
                    Looper.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<JSONObject> result = null;
                try {
                    result = getCommonAPI().getJsonFromMobileData(getRpcExcutor(),
                            queryid, queryText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<JSONObject> jsonObjects) {
                view.showList(jsonObjects);
                view.showLoadingIndicator(false);
                super.onPostExecute(jsonObjects);
            }
        }.execute();

    }

}
