/*
 * Turns database query cursors into row collections: JSON objects keyed by column name, key-value
 * bean lists on a query model, or JSON rows with an added distance from the current Baidu
 * position. Each reader walks forward with moveToNext from the cursor's current position, passes
 * every string through PublicTools.handleNullValue, and leaves the cursor open. execSql supplies
 * such cursors from the shared PublicTools.dbPower service.
 */
package welnonor.com.gktapp.common;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import bpower.mobile.common.BPowerGPSInfo;

import welnonor.com.gktapp.common.data.model.CommonQueryModel;
import welnonor.com.gktapp.lib.DBService_bak;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述:游标转换器
 */
public class CursorUtils {

    /**
     * Returns null for a null cursor and an empty list for zero rows; otherwise it returns one
     * object per remaining row, so columns name and age give {"name":...,"age":...}.
     */
    public static List<JSONObject> getJsonFromCursor(Cursor cursor) throws JSONException {
        List<JSONObject> dataResult = null;
        if (cursor != null) {
            dataResult = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    JSONObject object = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        object.put(key, PublicTools.handleNullValue(value));
                    }
                    dataResult.add(object);
                }
            }
        }
        return dataResult;
    }

    /**
     * Fills the model in place rather than returning; setResults is called only when rows exist,
     * so an empty or null cursor leaves the model's previous results untouched.
     */
    public static void getQueryResultBean(Cursor cursor, CommonQueryModel commonQueryModel) {
        List<List<CommonQueryModel.ResultsBean>> results = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The list is attached before filling, so the model sees every row added
                // afterwards through the same reference.
                commonQueryModel.setResults(results);
                while (cursor.moveToNext()) {
                    List<CommonQueryModel.ResultsBean> beanList = new ArrayList<>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        CommonQueryModel.ResultsBean bean = new CommonQueryModel.ResultsBean();
                        bean.setKey(key);
                        bean.setValue(PublicTools.handleNullValue(value));
                        beanList.add(bean);
                    }
                    results.add(beanList);
                }
            }
        }
    }

    /**
     * Reads the current position once per call, then for each row adds a "distance" field in
     * meters from that position to the row's 经度/纬度 columns.
     */
    public static List<JSONObject> getJsonFromCursorByGps(Cursor cursor) throws JSONException {
        List<JSONObject> dataResult = null;
        if (cursor != null) {
            // Index 0 holds longitude and 1 latitude, the reverse of the latitude-first order
            // distanceBetween takes, hence the swapped indexes below.
            Double[] myLocation = new Double[2];
            BPowerGPSInfo info = new BPowerGPSInfo();
            PublicTools.getBaiduGps(info);
            myLocation[0] = info.Longitude;
            myLocation[1] = info.Latitude;
            dataResult = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    JSONObject object = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        object.put(key, PublicTools.handleNullValue(value));
                    }
                    //计算距离
                    double lng = cursor.getDouble(cursor.getColumnIndex("经度"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("纬度"));
                    float[] results = new float[1];
                    // distanceBetween writes the distance in meters into results[0].
                    Location.distanceBetween(myLocation[1], myLocation[0], lat, lng, results);
                    object.put("distance", results[0]);
                    dataResult.add(object);
                }
            }
        }
        return dataResult;
    }

    /**
     * Ignores the cursor argument and uses ctx only to create the shared service on first use;
     * every later call reuses that instance whatever context is passed.
     */
    public static Cursor execSql(Cursor cursor, Context ctx, String sql) {
        if (PublicTools.dbPower == null)
            PublicTools.dbPower = new DBService_bak(ctx);
        return PublicTools.dbPower.query(sql.toString(), null);
    }
}
