/*
 * Shows a list of JSONObjects as rows of "key: value" lines. getView builds each row once with a
 * fixed number of TextViews, then refills them for each position and stores every key/value pair
 * under the common_data_tag tag. setCategoryTypeMap filters allDatas into showDatas, keeping
 * objects whose field equals a required value. Once the map is non-null, getCount and getItem read
 * showDatas instead of allDatas, and notifyInCategory re-runs the filter after the data changes.
 * It also has lazy GPS lookup and distance-bucket helpers.
 */
package welnonor.com.gktapp.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.common.BPowerGPSInfo;

import butterknife.Bind;
import butterknife.ButterKnife;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.model.CommonDetailsPageModel;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonJsonListAdapter extends BaseAdapter {
    private List<String> showList;
    private Context context;
    private List<JSONObject> allDatas;
    private int showCount;
    private Map<String, String> categoryTypeMap;
    private String categoryType;
    private Double[] myLocation;
    private List<JSONObject> showDatas;

    public Map<String, String> getCategoryTypeMap() {
        return categoryTypeMap;
    }

    /**
     * For each map key (a field name), appends every object whose string value at that field
     * equals the mapped value, so keys combine as OR and an object matching two keys appears
     * twice. Example: {type: "A"} over objects typed A, B, A yields two items. A missing field
     * throws JSONException, leaving showDatas partly rebuilt and no notify sent. A null map skips
     * the rebuild, and getCount falls back to allDatas.
     */
    public void setCategoryTypeMap(Map<String, String> TypeMap) throws JSONException {
        this.categoryTypeMap = TypeMap;
        if (categoryTypeMap != null) {
            Iterator<String> iter = categoryTypeMap.keySet().iterator();
            List<String> keys = new ArrayList<>();
            while (iter.hasNext()) {
                keys.add(iter.next());
            }
            getShowDatas().clear();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                // Overwritten per key; after the loop it holds the last key's required value.
                categoryType = categoryTypeMap.get(key);
                for (int j = 0; j < allDatas.size(); j++) {
                    JSONObject jsonObj = allDatas.get(j);
                    String value = jsonObj.getString(key);
                    // A null mapped value would throw NullPointerException here.
                    if (categoryType.equals(value)) {
                        getShowDatas().add(jsonObj);
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }


    /**
     * Created lazily, so callers never see null.
     */
    public List<JSONObject> getShowDatas() {
        if (showDatas == null) {
            showDatas = new ArrayList<>();
        }
        return showDatas;
    }

    public List<JSONObject> getDatas() {
        return allDatas;
    }

    /**
     * Does not rebuild showDatas or notify; call notifyInCategory or notifyDataSetChanged
     * afterwards.
     */
    public void setDatas(List<JSONObject> datas) {
        this.allDatas = datas;
    }

    public List<String> getShowList() {
        return showList;
    }

    public void setShowList(List<String> showList) {
        this.showList = showList;
    }

    public CommonJsonListAdapter(Context ctx, List<JSONObject> datas, List<String> showList) {
        this.context = ctx;
        this.allDatas = datas;
        this.showList = showList;
    }

    public CommonJsonListAdapter(Context ctx, List<JSONObject> datas, int count) {
        this.context = ctx;
        this.allDatas = datas;
        this.showCount = count;
    }

    @Override
    public int getCount() {
        return categoryTypeMap == null ? allDatas.size() : getShowDatas().size();
    }

    @Override
    public JSONObject getItem(int position) {
        return categoryTypeMap == null ? allDatas.get(position) : getShowDatas().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable across filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHolder listHolder = null;
        // A new row gets one TextView per showList entry, or showCount when there is no list;
        // recycled rows keep the count they were built with.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.law_listview_item_new, null);
            listHolder = new ListHolder(convertView);
            int size;
            if (showList != null) {
                size = showList.size();
            } else {
                size = showCount;
            }
            for (int i = 0; i < size; i++) {
                TextView text = new TextView(context);
                text.setSingleLine(false);
                text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                param.leftMargin = DensityUtil.dip2px(context, 10);
                text.setTextSize(16);
                listHolder.mLly.addView(text, param);
            }
            // The holder lives in the default tag, while row data goes under common_data_tag, so
            // the two do not overwrite each other.
            convertView.setTag(listHolder);
        } else {
            listHolder = (ListHolder) convertView.getTag();
        }
        String title = "第" + (position + 1) + "条共" + getCount() + "条记录";
        listHolder.mTitle.setText(title);
        JSONObject item = getItem(position);
        List<String> keys = getKeyList(item);
        int j = 0;
        // Clears old text so a recycled row with fewer matching keys shows no stale values.
        for (int k = 0; k < listHolder.mLly.getChildCount(); k++) {
            View child = listHolder.mLly.getChildAt(k);
            if (child instanceof TextView) {
                ((TextView) child).setText("");
            }
        }
        List<CommonDetailsPageModel> bindDatas = new ArrayList<>();
        // Keys follow the JSONObject's iteration order. With no showList, each key takes the next
        // TextView until none remain: showCount 4 and six keys fills four views. A JSONException
        // on one key skips only that key.
        for (int i = 0; i < keys.size(); i++) {
            try {
                String key = keys.get(i);
                String value = item.getString(key);
                // The text "null", in any case, becomes empty.
                value = handleNullValue(value);
                if (showList == null || showList.contains(key)) {
                    TextView txtviewitem = (TextView) listHolder.mLly.getChildAt(j++);
                    if (txtviewitem != null) {
                        txtviewitem.setText(Html.fromHtml("<b>" + key + "</b>" + ": " + value));
                        txtviewitem.setTextColor(Color.BLACK);
                        txtviewitem.setMaxLines(3);
                        txtviewitem.setEllipsize(TextUtils.TruncateAt.END);
                        // An _id key uses up its TextView, which is then hidden.
                        if (key.startsWith("_id")) {
                            txtviewitem.setVisibility(View.GONE);
                        }
                    }
                }
                CommonDetailsPageModel detailsModel = new CommonDetailsPageModel();
                detailsModel.setKey(key);
                detailsModel.setValue(value);
                bindDatas.add(detailsModel);

            } catch (JSONException e) {
                PublicTools.displayToast(context, "初始化列表的Json错误," + e.toString());
                e.printStackTrace();
            }
        }
        convertView.setTag(R.id.common_data_tag, bindDatas);
        return convertView;
    }

    /**
     * 获取JsonObject的key列表
     */
    private List<String> getKeyList(JSONObject item) {
        Iterator<String> keys = item.keys();
        List<String> keysResult = new ArrayList<>();
        while (keys.hasNext()) {
            keysResult.add(keys.next());
        }
        return keysResult;
    }

    private String handleNullValue(String value) {
        String tmp = "";
        if (value != null) {
            if (!value.equalsIgnoreCase("null")) {
                tmp = value;
            }
        }
        return tmp;
    }

    /**
     * 获取当前经纬度
     */
    public Double[] getMyLocation() {
        if (myLocation == null) {
            myLocation = new Double[2];
            BPowerGPSInfo gpsInfo = new BPowerGPSInfo();
            PublicTools.getBaiduGps(gpsInfo);
            myLocation[0] = gpsInfo.Longitude;// 传入当前经度
            myLocation[1] = gpsInfo.Latitude;// 传入当前纬度
        }
        return myLocation;
    }

    /**
     * 计算距离
     */
    private String caculateDistance(float result) {
        String str = "";
        if (result < 100) {
            str = "<100m";
        } else if (result < 300) {
            str = "<300m";
        } else if (result < 500) {
            str = "<500m";
        } else if (result < 1000) {
            str = "<1000m";
        } else {
            str = ">1000m";
        }
        return str;
    }

    /**
     * Fields are filled by the generated ViewBinder when the constructor calls ButterKnife.bind.
     */
    public class ListHolder {
        @Bind(R.id.title)
        TextView mTitle;
        @Bind(R.id.lly)
        LinearLayout mLly;
        @Bind(R.id.distanceShow_tv)
        TextView mDistanceShowTv;
        @Bind(R.id.arrow)
        ImageView mArrow;

        private View contentView;

        public ListHolder(View view) {
            contentView = view;
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 类别通知更改,根据当前设置更新列表
     */
    public void notifyInCategory() throws JSONException {
        setCategoryTypeMap(categoryTypeMap);
    }
}
