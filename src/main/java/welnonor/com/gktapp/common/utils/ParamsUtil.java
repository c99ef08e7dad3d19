/*
 * getRemoteReg runs the region query inside CommonAsyncTask: internalRun fetches the cursor, and
 * onFinish turns it into street-to-communities JSON or reports failure. toRegions does the
 * grouping. A negative result code, a missing cursor and an empty table each end in resultFail.
 * Errors raised by the task go to the callback's onError.
 */
package welnonor.com.gktapp.common.utils;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;

import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.ResultCallBack;
import welnonor.com.gktapp.common.data.CommonRepository;
import welnonor.com.gktapp.common.data.model.CommonQueryCursorModel;

/**
 * Area parameters read from the server's mobile data provider.
 */
public class ParamsUtil {
    /** Query of the street/community table: one row per community, _id is the street. */
    public static final int QUERY_REGION = 10032;

    /**
     * Reads the street/community table and hands back JSON text mapping each street to its
     * communities joined by commas, e.g. {"S":"x,y"}. An empty table or a failed query goes to
     * resultFail with the reason.
     */
    public static void getRemoteReg(Context context, final ResultCallBack callBack) {
        new CommonAsyncTask<Void, Void, CommonQueryCursorModel>(context) {
            @Override
            protected CommonQueryCursorModel internalRun(Void... params) throws Exception {
                // The query is identified only by its number and sent with an empty string and
                // null arguments.
                return CommonRepository.getInstance().getRemoteCursorByMDP(QUERY_REGION, "", null);
            }

            @Override
            protected void onFinish(CommonQueryCursorModel model) {
                if (model == null) {
                    return;
                }
                // A negative code or a missing cursor is passed on with the provider's own
                // message.
                if (model.getResultCode() < 0 || model.getCursor() == null) {
                    callBack.resultFail(model.getErrors());
                    return;
                }
                JSONObject regions = toRegions(model.getCursor());
                if (regions.isEmpty()) {
                    callBack.resultFail("未获取到区域信息");
                } else {
                    callBack.resultSuccess(regions.toJSONString());
                }
            }

            @Override
            protected void onError(String msg) {
                callBack.onError(msg);
            }
        }.execute();
    }

    static JSONObject toRegions(Cursor cursor) {
        // The true argument makes fastjson keep insertion order, so streets appear in the order
        // they first occur in the cursor.
        JSONObject regions = new JSONObject(true);
        int idCol = cursor.getColumnIndex("_id");
        // The community name is read from the column named "二级区域".
        int nameCol = cursor.getColumnIndex("二级区域");
        while (cursor.moveToNext()) {
            String street = cursor.getString(idCol);
            String community = cursor.getString(nameCol);
            // Appends to the street's existing text when there is one. Example: rows (A,p), (B,q),
            // (A,r) give A = "p,r" and B = "q", with A listed first.
            String list = regions.getString(street);
            regions.put(street, list == null ? community : list + "," + community);
        }
        return regions;
    }
}
