/*
 * Binds each cursor row into a list item that shows a "record N of M" title and one labeled line
 * per selected column. When the row has longitude and latitude columns, the item also shows a
 * bucketed distance from a cached current position. newView inflates the item and adds one empty
 * TextView per column to show, then setChildView fills them; bindView refills recycled items
 * through the same method. The constructor used fixes which columns appear: either an explicit
 * list of column names or a plain count. Each item's tag receives the whole row as text, so the
 * row can be read back from the view alone.
 */
package welnonor.com.gktapp.caiji;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.common.BPowerGPSInfo;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.List;

public class QueryListAdapter extends CursorAdapter {
    public static String TAG = QueryListAdapter.class
            .getSimpleName();

    private Context ctx;

    private LayoutInflater layoutInflater;

    /**
     * Number of columns shown when no name list is given; only the int constructor sets it.
     */
    private int showCount;

    /**
     * Column names to show, matched in cursor column order rather than list order; null selects
     * the first-four-columns path in setChildView.
     */
    private List<String> showList;

    /**
     * Total row count used in the title; setChildView refreshes it from the cursor on every bind.
     */
    private int m_rowCount;

    /**
     * Scratch state shared by every column iteration in setChildView, overwritten for each column.
     */
    private String field;
    private String value;

    /**
     * Cursor reported by getCursor; setCursor changes only this reference, not the cursor the base
     * adapter binds from.
     */
    private Cursor m_cursor;

    /**
     * Cached position, with index 0 holding longitude and index 1 latitude; it is filled on first
     * use and never refreshed.
     */
    private Double[] myLocation;

    /**
     * The cursor must be non-null because its count is read immediately; showCount stays 0 in this
     * variant.
     */
    public QueryListAdapter(Context context, Cursor c, boolean autoRequery,
                            List<String> showList) {
        super(context, c, autoRequery);
        this.ctx = context;
        this.showList = showList;

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_rowCount = c.getCount();
        m_cursor = c;
    }

    /**
     * Leaves showList null, so rows show their first four columns, limited by the showCount
     * TextViews that newView creates.
     */
    public QueryListAdapter(Context context, Cursor c, boolean autoRequery,
                            int showCount) {
        super(context, c, autoRequery);
        this.ctx = context;
        this.showCount = showCount;

        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_rowCount = c.getCount();
        m_cursor = c;
    }

    @Override
    public Cursor getCursor() {
        return m_cursor;
    }

    public void setCursor(Cursor cursor) {
        this.m_cursor = cursor;
    }

    /**
     * Turns null, or the text "null" in any letter case, into an empty string, so such cells show
     * blank.
     */
    private String handleNullValue(String value) {
        String tmp = "";
        tmp = (value != null && !(value.equalsIgnoreCase("null"))) ? value : "";
        return tmp;
    }

    /**
     * Fills one item from the cursor's current row and expects the TextViews that newView added
     * under R.id.lly.
     */
    private void setChildView(View view, Cursor cursor) {
        // set title
        m_rowCount = cursor.getCount();
        TextView title_tv = (TextView) view.findViewById(R.id.title);
        // Cursor positions are zero-based, so the third of 10 rows reads record 3 of 10.
        int pos = cursor.getPosition() + 1;
        String title = "第" + pos + "条共" + m_rowCount + "条记录";
        title_tv.setText(String.format("%s", title));
        // set listview item
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.lly);
        StringBuffer sData = new StringBuffer();
        int j = 0;
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            field = cursor.getColumnName(i);
            // Coordinate columns are read as numbers and rendered with String.valueOf, so 113.5
            // becomes "113.5".
            if ("经度".equals(field) || "纬度".equals(field)) {
                value = String.valueOf(cursor.getDouble(i));
            } else {
                value = cursor.getString(i);
            }
            value = handleNullValue(value);

            try {
                // Distance is computed once per row, when the longitude column is reached, reading
                // both coordinate columns by name; any failure here, such as a missing column or
                // no position, is only logged and the row still binds.
                if ("经度".equals(field)) {
                    TextView distance_tv = (TextView) view
                            .findViewById(R.id.distanceShow_tv);
                    double lng = cursor.getDouble(cursor
                            .getColumnIndex("经度"));
                    double lat = cursor.getDouble(cursor
                            .getColumnIndex("纬度"));
                    float[] results = new float[1];
                    // distanceBetween takes latitude before longitude, hence index 1 and then
                    // index 0 of the cached position.
                    Location.distanceBetween(getMyLocation()[1],
                            getMyLocation()[0],
                            lat,
                            lng, results);
                    // A zero or negative distance hides the label instead of showing "<100m".
                    if (results[0] > 0) {
                        distance_tv.setVisibility(View.VISIBLE);
                        distance_tv.setText(caculateDistance(results[0]));
                    } else {
                        distance_tv.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                LogUtil.d(getClass().getSimpleName(), e.toString());
            }
            if (showList != null) { // 指定显示的列
                // j advances only on matching columns: with showList [A, C] and cursor columns A,
                // B, C, column A fills child 0 and column C fills child 1.
                if (showList.contains(field)) {
                    TextView txtviewitem = (TextView) layout.getChildAt(j);
                    j++;
                    if (txtviewitem != null) {
                        // A status value of "1" shows as completed; anything else, including
                        // blank, shows as in progress.
                        if ("计划状态".equals(field)) {
                            if ("1".equals(value)) {
                                value = "已完成";
                            } else {
                                value = "进行中";
                            }
                        }
                        txtviewitem.setText(Html.fromHtml("<b>"+field+"</b>: "+value));
                        txtviewitem.setTextColor(Color.BLACK);
                        txtviewitem.setMaxLines(3);
                        txtviewitem.setEllipsize(TextUtils.TruncateAt.END);
                        // Columns whose names begin with "_id" are filled but hidden.
                        if (field.startsWith("_id")) {
                            txtviewitem.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Without a name list, only the first four columns are candidates, and getChildAt
                // returns null past the children created, so a smaller showCount shows fewer
                // columns.
                if (i < 4) {
                    TextView txtviewitem = (TextView) layout.getChildAt(i);
                    if (txtviewitem != null) {
                        txtviewitem.setText(Html.fromHtml("<b>"+field+"</b>: "+value));
                        txtviewitem.setTextColor(Color.BLACK);
                        if (field.startsWith("_id")) {
                            txtviewitem.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // row data as field!@!value pairs joined by '#'
            if (i == 0) {
                // For columns a=1 and b=2 the tag becomes "a!@!1#b!@!2". It holds the blanked or
                // translated value, so a shown status column carries its display text.
                sData.append(field).append("!@!").append(value);
            } else {
                sData.append("#").append(field).append("!@!").append(value);
            }
        }
        view.setTag(sData.toString());
    }

    /**
     * Buckets a distance in metres by upper bound: 250 gives "<300m", and exactly 1000 gives
     * ">1000m".
     */
    private String caculateDistance(float result) {
        String str = null;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base CursorAdapter.getView moves the cursor and calls newView or bindView; nothing
        // is added here.
        final View view = super.getView(position, convertView, parent);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        setChildView(view, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // 加载listview item布局
        View view = layoutInflater.inflate(R.layout.law_listview_item_new, null);
        LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.lly);
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
        // set title
        TextView title_tv = (TextView) view.findViewById(R.id.title);
        int pos = cursor.getPosition() + 1;
        String title = "第" + pos + "条共" + m_rowCount + "条记录";
        title_tv.setText(String.format("%s", title));
        // Creates one TextView per showList entry, or per showCount; each is multiline and full
        // width, with a 10dp left margin and 16sp text.
        int size = showList != null ? showList.size() : showCount;
        for (int i = 0; i < size; i++) {

            TextView txt = new TextView(context);
            txt.setSingleLine(false);
            txt.setGravity(android.view.Gravity.LEFT|android.view.Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            param.leftMargin = DensityUtil.dip2px(context, 10);
            txt.setTextSize(16);
            linearlayout.addView(txt, param);
        }
        setChildView(view, cursor);
        return view;
    }

    public Double[] getMyLocation() {
        // The position is fetched once, through PublicTools.getBaiduGps into a fresh
        // BPowerGPSInfo; later calls reuse it even if the position changes.
        if (myLocation == null) {
            myLocation = new Double[2];
            BPowerGPSInfo gpsInfo = new BPowerGPSInfo();
            PublicTools.getBaiduGps(gpsInfo);
            myLocation[0] = gpsInfo.Longitude;
            myLocation[1] = gpsInfo.Latitude;
        }
        return myLocation;
    }
}
