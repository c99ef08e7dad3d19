/*
 * Shows a contact list grouped under unit header rows, on top of a cursor of contacts. List
 * positions are split by two maps: positions keyed in unitMap are headers, and dataRealPositionMap
 * turns every other position into a cursor row, so getCount is the sum of both sizes. Header
 * checkboxes are checked from title_map by list position, and contact checkboxes from select_map
 * by the row's _id. setTitle_map must have been called before any header is drawn.
 */
package welnonor.com.gktapp.w020001_diaoduguanli.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import welnonor.com.gktapp.R;

import java.util.HashMap;

public class C021_ContactorManAdapter extends CursorAdapter {

	private Context context;
	private HashMap<Integer, Boolean> title_map;
	private HashMap<Integer, String> unitMap;
	private HashMap<String, String> select_map;
	private HashMap<Integer, Integer> dataRealPositionMap;

	public C021_ContactorManAdapter(Context context, Cursor c,
			HashMap<Integer, String> unitMap,
			HashMap<Integer, Integer> dataRealPositionMap,
			HashMap<String, String> select_map) {
		super(context, c);
		this.context = context;
		this.unitMap = unitMap;
		this.select_map = select_map;
		this.dataRealPositionMap = dataRealPositionMap;
	}

	@Override
	public int getCount() {
		return unitMap.size() + dataRealPositionMap.size();
	}

	public HashMap<Integer, Boolean> getTitle_map() {
		return title_map;
	}

	public void setTitle_map(HashMap<Integer, Boolean> title_map) {
		this.title_map = title_map;
	}

	public HashMap<Integer, String> getUnitMap() {
		return unitMap;
	}

	public void setUnitMap(HashMap<Integer, String> unitMap) {
		this.unitMap = unitMap;
	}

	public HashMap<Integer, Integer> getDataRealPositionMap() {
		return dataRealPositionMap;
	}

	public void setDataRealPositionMap(
			HashMap<Integer, Integer> dataRealPositionMap) {
		this.dataRealPositionMap = dataRealPositionMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// Header rows are inflated anew on every call and never reuse convertView; a null unit
		// name is labelled 无单位.
		if (unitMap.containsKey(position)) {
			v = View.inflate(context, R.layout.c021_contactor_item_title, null);
			CheckBox cb = (CheckBox) v.findViewById(R.id.cb_conversation_item);
			cb.setText(unitMap.get(position) == null ? "无单位" : unitMap
					.get(position));
			if (title_map.containsKey(position)) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
		} else {
			Cursor mCursor = getCursor();
			// Contact rows read the cursor at the mapped row, so each non-header position must
			// have an entry in dataRealPositionMap.
			mCursor.moveToPosition(dataRealPositionMap.get(position));
			String id = mCursor.getString(mCursor.getColumnIndex("_id"));

			// A recycled view that is a LinearLayout is not reused; a fresh contact item is
			// inflated instead.
			if (convertView == null || convertView instanceof LinearLayout) {
				v = newView(context, mCursor, parent);
			} else {
				v = convertView;
			}
			CheckBox cb = (CheckBox) v.findViewById(R.id.cb_conversation_item);
			// The checkbox is set both ways because a reused view keeps the previous row's state.
			if (select_map.containsKey(id)) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			bindView(v, context, mCursor);
		}
		return v;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = View.inflate(context, R.layout.c021_contactor_item, null);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tv = (TextView) view.findViewById(R.id.title);
		// Only the 联系人 column is bound here; the checkbox state is handled in getView.
		tv.setText(cursor.getString(cursor.getColumnIndex("联系人")));
	}

}
