/*
 * Shows a list of JSON records as rows with a title, one text line per chosen field and a distance
 * badge. The source list is either all records or, once a category map is set, a filtered copy
 * rebuilt by setCategoryTypeMap, and getCount and getItem follow whichever is active. Each row is
 * created once with a fixed number of text lines, then reused and refilled in getView. A flat
 * "key!@!value#…" string of the record is attached to every row view.
 */
package welnonor.com.gktapp.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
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
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonListAdapter extends BaseAdapter {
	private Context context;

	private List<JSONObject> allDatas;// 全部数据
	private List<String> showList;// 显示的字段list
	/**
	 * Used only when showList is null: it sets how many text lines each new row gets.
	 */
	private int showCount;// 不指定showList时显示的字段数

	/**
	 * Filtered copy of allDatas, used only while categoryTypeMap is non-null.
	 */
	private List<JSONObject> showDatas;// 类别显示时的数据列
	/**
	 * Index 0 holds longitude and index 1 latitude, read once and then cached.
	 */
	private Double[] myLocation;

	private Map<String, String> categoryTypeMap;
	private String categoryType;

	public Map<String, String> getCategoryTypeMap() {
		return categoryTypeMap;
	}

	/**
	 * 按类别筛选显示的数据
	 * 
	 * @param TypeMap
	 * @throws JSONException
	 */
	public void setCategoryTypeMap(Map<String, String> TypeMap)
			throws JSONException {
		// Passing null turns filtering off, and getCount and getItem fall back to allDatas.
		categoryTypeMap = TypeMap;

		if (categoryTypeMap != null) {
			Iterator<String> iter = categoryTypeMap.keySet().iterator();
			List<String> keys = new ArrayList<String>();
			while (iter.hasNext()) {
				keys.add(iter.next());
			}

			// Cleared first so that repeated calls rebuild the list rather than append to it.
			getShowDatas().clear();
			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				// For example, the entry "类型" → "A" keeps every record whose "类型" string equals
				// "A"; records are grouped in the map's key order.
				categoryType = categoryTypeMap.get(key);

				for (int j = 0; j < allDatas.size(); j++) {
					JSONObject jsonObj = allDatas.get(j);
					// getString throws when a record lacks the key, which leaves showDatas partly
					// filled and skips notifyDataSetChanged.
					String value = jsonObj.getString(key);
					if (categoryType.equals(value)) {
						getShowDatas().add(jsonObj);// 类别与显示的同步
					}
				}
			}
		}

		notifyDataSetChanged();
	}

	public List<JSONObject> getShowDatas() {
		if (showDatas == null) {
			showDatas = new ArrayList<JSONObject>();
		}
		return showDatas;
	}

	/**
	 * 用于按类别计算数据
	 */
	public List<JSONObject> getDatas() {
		return allDatas;
	}
	
	/**
	 * 用于按类别计算数据
	 * 
	 * @param datas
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

	public CommonListAdapter(Context ctx, List<JSONObject> datas,
			List<String> showList) {
		this.context = ctx;
		this.allDatas = datas;
		this.showList = showList;
	}

	/**
	 * 不指定显示字段时使用
	 * 
	 * @param ctx
	 * @param datas
	 * @param count
	 */
	public CommonListAdapter(Context ctx, List<JSONObject> datas, int count) {
		this.context = ctx;
		this.allDatas = datas;
		this.showCount = count;
	}

	@Override
	public int getCount() {
		// The category map, not showDatas, decides which list backs the adapter.
		return categoryTypeMap == null ? allDatas.size() : getShowDatas().size();
	}

	@Override
	public JSONObject getItem(int position) {
		return categoryTypeMap == null ? allDatas.get(position) : getShowDatas().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder listHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.law_listview_item_new,
					null);
			listHolder = new ListHolder(convertView);

			// 添加TEXTVIEW
			int size = (showList != null) ? showList.size() : showCount;
			for (int i = 0; i < size; i++) {
				TextView text = new TextView(context);
				text.setSingleLine(false);
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				param.leftMargin = DensityUtil.dip2px(context, 10);
				text.setTextSize(16);
				listHolder.mLly.addView(text, param);
			}

			// The holder goes in the plain tag; the record string uses a keyed tag, so the two do
			// not overwrite each other.
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}

		// 给每一项增加tag
		StringBuffer sData = new StringBuffer();

		// For example, position 0 of 12 records gives "第1条共12条记录".
		String title = "第" + (position + 1) + "条共" + getCount() + "条记录";
		listHolder.mTitle.setText(title);

		JSONObject item = getItem(position);
		String key, value;

		List<String> keys = getKeyList(item);

		int j = 0;
		// A reused row may still show the previous record, so the badge is hidden and every text
		// line is blanked before filling.
		listHolder.mDistanceShowTv.setVisibility(View.GONE);
		for (int k = 0; k < listHolder.mLly.getChildCount(); k++) {
			View child = listHolder.mLly.getChildAt(k);
			if (child instanceof TextView) {
				((TextView) child).setText("");
			}
		}
		for (int i = 0; i < keys.size(); i++) {
			try {
				key = keys.get(i);
				value = item.getString(key);
				value = handleNullValue(value);

				try {
					// The badge needs "经度" and "纬度" on the same record; getMyLocation gives
					// latitude at [1] and longitude at [0], and results[0] holds the distance in
					// metres.
					if ("经度".equals(key)) {
						double lng = Double.parseDouble(value);
						double lat = Double.parseDouble(item.getString("纬度"));

						float[] results = new float[1];
						Location.distanceBetween(getMyLocation()[1],
								getMyLocation()[0], lat, lng, results);
						if (results[0] > 0) {
							listHolder.mDistanceShowTv.setVisibility(View.VISIBLE);
							listHolder.mDistanceShowTv
									.setText(caculateDistance(results[0]));
						} else {
							listHolder.mDistanceShowTv.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					LogUtil.d(getClass().getSimpleName(), e.toString());
				}

				// Matching keys fill text lines in the record's key order, not showList order;
				// with showList null no line gets text.
				if (showList != null && showList.contains(key)) {
					TextView txtviewitem = (TextView) listHolder.mLly
							.getChildAt(j++);

					// getChildAt returns null past the last child, which this check skips.
					if (txtviewitem != null) {
						txtviewitem.setText(Html.fromHtml("<b>" + key + "</b>: "
								+ value));
						txtviewitem.setTextColor(Color.BLACK);
						txtviewitem.setMaxLines(3);
						txtviewitem.setEllipsize(TextUtils.TruncateAt.END);

						if (key.startsWith("_id")) {
							txtviewitem.setVisibility(View.GONE);
						}
					}
				}

				// 保存tag
				if (i == 0) {
					sData.append(key).append("!@!").append(value);
				} else {
					sData.append("#").append(key).append("!@!").append(value);
				}
			} catch (JSONException e) {
				LogUtil.d(getClass().getSimpleName(), e.toString());
			}
		}

		convertView.setTag(R.id.common_data_tag, sData.toString());
		return convertView;
	}
 
	private List<String> getKeyList(JSONObject item) {
		Iterator<String> keys = item.keys();
		List<String> keysResult = new ArrayList<String>();
		while (keys.hasNext()) {
			keysResult.add(keys.next());
		}
		return keysResult;
	}

	/**
	 * The text "null" in any case, as well as a Java null, becomes an empty string.
	 */
	private String handleNullValue(String value) {
		String tmp = "";
		if (value == null || value.equalsIgnoreCase("null")) {
			tmp = "";
		} else {
			tmp = value;
		}
		return tmp;
	}

	/**
	 * Reads the position once; later calls return the cached values even if the device has moved.
	 */
	public Double[] getMyLocation() {
		if (myLocation == null) {
			myLocation = new Double[2];
			BPowerGPSInfo gpsInfo = new BPowerGPSInfo();
			PublicTools.getBaiduGps(gpsInfo);
			myLocation[0] = gpsInfo.Longitude;
			myLocation[1] = gpsInfo.Latitude;
		}
		return myLocation;
	}

	/**
	 * For example, 250 m gives "<300m", and exactly 1000 m gives ">1000m".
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
	
	/** 通知类别改变 */
	public void notifyInCategory() throws JSONException{
		 setCategoryTypeMap(categoryTypeMap);
	}
	
	public class ListHolder {
		@Bind(R.id.title)
		TextView mTitle;
		@Bind(R.id.lly)
		LinearLayout mLly;
		@Bind(R.id.distanceShow_tv)
		TextView mDistanceShowTv;
		@Bind(R.id.arrow)
		ImageView mArrow;
		
		public ListHolder(View view){
			contentView = view;
			ButterKnife.bind(this,view);
		}
		
		private View contentView;
	}
}
