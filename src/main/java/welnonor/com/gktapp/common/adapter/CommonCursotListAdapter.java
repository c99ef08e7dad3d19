/*
 * Binds each row of a database Cursor into a law_listview_item_new list item. newView inflates the
 * layout and adds one TextView per shown column: showList's size, or showCount when no list is
 * given. Both newView and bindView then call setChildView, which writes a "record N of M" title
 * and "column: value" lines into those TextViews. setChildView also leaves every column of the
 * row, shown or not, as key/value models in the view's tag. The row count cached at construction
 * is refreshed on every bind.
 */
package welnonor.com.gktapp.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.customui.model.CommonDetailsPageModel;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CommonCursotListAdapter extends CursorAdapter {
    public static String TAG = "QueryListAdapter";
    /**
     * Row count taken from the constructor's cursor; newView uses it for the title, and
     * setChildView overwrites it with the current cursor's count.
     */
    private int m_rowCount;
    private LayoutInflater layoutInflater;
    private Context ctx;
    /**
     * Separate from the cursor held by the CursorAdapter superclass, which is the one that drives
     * newView and bindView.
     */
    private Cursor m_cursor;
    private List<String> showList;
    private int showCount;
    private String field;
    private String value;

    public CommonCursotListAdapter(Context context, Cursor c, boolean autoRequery, List<String> showList) {
        super(context, c, autoRequery);
        this.ctx = context;
        this.showList = showList;
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        m_rowCount = c.getCount();
        m_cursor = c;
    }

    public CommonCursotListAdapter(Context context, Cursor c, boolean autoRequery, int showCount) {
        super(context, c, autoRequery);
        this.ctx = context;
        this.showCount = showCount;
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        m_rowCount = c.getCount();
        m_cursor = c;
    }

    public Cursor getCursor() {
        return m_cursor;
    }

    /**
     * Replaces only this field; nothing here hands the cursor to the superclass, so the rows being
     * bound do not change.
     */
    public void setCursor(Cursor cursor) {
        m_cursor = cursor;
    }

    /**
     * Returns "" for null or for the text "null" in any case ("NULL" gives ""); any other string,
     * such as "abc", is returned unchanged.
     */
    private String handleNullValue(String value) {
        String tmp = "";
        if (value != null) {
            if (!value.equalsIgnoreCase("null")) {
                tmp = value;
            }
        }
        return tmp;
    }

    // 公共方法用于初始化列表
    private void setChildView(View view, Cursor cursor) throws JSONException {
        // Re-read on every bind so the title follows the cursor's current row count rather than
        // the one cached at construction.
        m_rowCount = cursor.getCount();
        TextView title_tv = (TextView) view.findViewById(R.id.title);
        // For cursor position 0 of 25 rows this gives "第1条共25条记录".
        String title = "第" + (cursor.getPosition() + 1) + "条共" + m_rowCount + "条记录";
        title_tv.setText(String.format("%s", title));
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.lly);
        TextView txtviewitem;
        int j = 0;
        List<CommonDetailsPageModel> bindDatas = new ArrayList<>();
        // Every column is visited, and each one is added to bindDatas whether or not it gets a
        // TextView.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            field = cursor.getColumnName(i);
            value = cursor.getString(i);
            value = handleNullValue(value);
            // j advances only on matching columns, so shown columns fill the TextViews in cursor
            // column order, not showList order; a null child, when there are more matches than
            // views, is skipped.
            if (showList != null) {
                if (showList.contains(field)) {
                    txtviewitem = (TextView) layout.getChildAt(j++);
                    if (txtviewitem != null) {
                        txtviewitem.setText(Html.fromHtml("<b>" + field + "</b>" + ": " + value));
                        txtviewitem.setTextColor(Color.BLACK);
                        txtviewitem.setMaxLines(3);
                        txtviewitem.setEllipsize(TextUtils.TruncateAt.END);
                        // An _id column still uses up a TextView slot but that view is hidden.
                        if (field.startsWith("_id")) {
                            txtviewitem.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Without showList, columns 0 to 3 go into children 0 to 3 by column index with no
                // null check, so newView must have created at least min(4, column count) TextViews
                // through showCount.
                if (i < 4) {
                    txtviewitem = (TextView) layout.getChildAt(i);
                    txtviewitem
                            .setText(Html.fromHtml("<b>" + field + "</b>" + ": " + value));
                    txtviewitem.setTextColor(Color.BLACK);
                    if (field.startsWith("_id")) {
                        txtviewitem.setVisibility(View.GONE); // 隐藏
                    }
                }
            }
            CommonDetailsPageModel detailsModel = new CommonDetailsPageModel();
            detailsModel.setKey(field);
            detailsModel.setValue(value);
            bindDatas.add(detailsModel);
        }
        // The tag holds the whole row as CommonDetailsPageModel entries.
        view.setTag(bindDatas);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        return view;
    }

    /**
     * Called for recycled views, which reuse the TextViews that newView created; a JSONException
     * is shown as a toast of the class name plus the message.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            setChildView(view, cursor);
        } catch (JSONException e) {
            PublicTools.displayToast(ctx, getClass().getSimpleName().toString() + e.toString());
        }
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with no parent, so the root's layout params come from the ListView.
        View view = layoutInflater.inflate(R.layout.law_listview_item_new, null);
        LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.lly);
        TextView title_tv = (TextView) view.findViewById(R.id.title);
        // Uses the cached count; setChildView below rewrites the title with the live count.
        String title = "第" + (cursor.getPosition() + 1) + "条共" + m_rowCount + "条记录";
        title_tv.setText(String.format("%s", title));
        int size;
        if (showList != null) {
            size = showList.size();
        } else {
            size = showCount;
        }
        // Each TextView is multi-line, 16sp, left-aligned and vertically centred, with a 10dp left
        // margin.
        for (int i = 0; i < size; i++) {
            TextView text = new TextView(context);
            text.setSingleLine(false);
            text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            param.leftMargin = DensityUtil.dip2px(context, 10);
            text.setTextSize(16);
            linearlayout.addView(text, param);
        }

        try {
            setChildView(view, cursor);
        } catch (JSONException e) {
            PublicTools.displayToast(ctx, getClass().getSimpleName().toString() + e.toString());
        }
        return view;
    }


}
