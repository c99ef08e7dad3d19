/*
 * Renders each cursor row as a stack of TextViews reading "field: value". The fields are chosen
 * either by name through showList or by taking the first showCount columns, and all of them when
 * showCount is 0. newView adds one TextView per shown field and fills it, and bindView refills
 * reused rows through setChildView. setChildView also colours the row, maps coded values to labels
 * via switchValue and stores the whole row as a tag string. In EDIT_STATE each row shows a
 * checkbox whose state comes from editSet, keyed by the row's _id.
 */
package welnonor.com.gktapp.w020001_diaoduguanli.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.DensityUtil;

import java.util.HashSet;
import java.util.List;

/**
 * 
 * 任务列表界面内容的适配器
 * 
 */
public class C021_QueryListAdapter extends CursorAdapter {
	public static String TAG = "C021_QueryListAdapter";

	private Context ctx;
	private LayoutInflater layoutInflater;

	/** 显示的主题 **/
	private int showCount;

	/** 显示的主题 **/
	private List<String> showList;

	/** 列表显示 **/
	public static final int LIST_STATE = -1;

	/** 编辑删除状态 **/
	public static final int EDIT_STATE = -2;

	/** 当前状态值 **/
	public int currentState = LIST_STATE;

	/** 当前集合状态值 **/
	public boolean flag;

	/** 被选中复选框的集合 **/
	public HashSet<String> editSet;

	private int m_rowCount;
	private String m_workitem;

	/**
	 * Column-count mode: showCount limits the shown fields to the first columns. The cursor must
	 * be non-null since its row count is read here.
	 */
	public C021_QueryListAdapter(Context context, Cursor c,
			boolean autoRequery, int show) {
		super(context, c, autoRequery);
		ctx = context;
		this.showCount = show;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_rowCount = c.getCount();
		editSet = new HashSet<String>();
	}

	/**
	 * Field-list mode: only columns whose names are in showList are shown.
	 */
	public C021_QueryListAdapter(Context context, Cursor c,
			boolean autoRequery, List<String> showList) {
		super(context, c, autoRequery);
		ctx = context;
		this.showList = showList;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_rowCount = c.getCount();
		editSet = new HashSet<String>();
	}

	/**
	 * Same as the field-list constructor, and also keeps m_workitem.
	 */
	public C021_QueryListAdapter(Context context, Cursor c,
			boolean autoRequery, List<String> showList, String m_workitem) {
		super(context, c, autoRequery);
		ctx = context;
		this.showList = showList;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_rowCount = c.getCount();
		editSet = new HashSet<String>();
		this.m_workitem = m_workitem;
	}

	/**
	 * Turns null and the text "null" in any letter case into an empty string, and returns other
	 * values unchanged.
	 */
	private String handleNullValue(String value) {
		String tmp = "";
		if (value == null || value.equalsIgnoreCase("null")) {
			value = tmp;
		}
		tmp = value;
		return tmp;
	}

	private void setChildView(View view, Cursor cursor) {
		LinearLayout layout = ((LinearLayout) view.findViewById(R.id.lly));
		// The position is shown 1-based; for example, the third row of 10 reads 第3条共10条记录.
		int pos = cursor.getPosition() + 1;
		TextView title_tv = ((TextView) view.findViewById(R.id.title));
		String title = "第" + pos + "条共" + cursor.getCount() + "条记录";
		title_tv.setText(String.format("%s", title));
		// the delete or pick state shows each row's box as its row's choice (row views are reused)
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_conversation_item);
		checkBox.setVisibility(currentState == EDIT_STATE ? View.VISIBLE : View.GONE);
		checkBox.setChecked(currentState == EDIT_STATE && editSet.contains(cursor.getString(cursor.getColumnIndex("_id"))));

		// Urgent rows (是否紧急 = "1") are red; otherwise read rows (是否已读 = "1") are gray; all others
		// are black. A flag column found at index 0 is not looked at, since the check needs an
		// index above 0.
		int textColor = Color.BLACK;
		StringBuffer sData = new StringBuffer();
		if (cursor != null && cursor.getCount() > 0) {
			int index = cursor.getColumnIndex("是否紧急");
			if (index > 0 && "1".equalsIgnoreCase(cursor.getString(index))) {
				textColor = Color.RED;
			} else {
				index = cursor.getColumnIndex("是否已读");
				if (index > 0 && "1".equalsIgnoreCase(cursor.getString(index))) {
					textColor = Color.GRAY;
				}
			}
			// j counts shown fields, so TextViews are filled in cursor column order, not showList
			// order. With columns _id, 标题, 发送人 and showList [发送人, _id], child 0 gets _id and child
			// 1 gets 发送人.
			int j = 0;
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String field = cursor.getColumnName(i);
				String value = cursor.getString(i);
				value = handleNullValue(value);
				if (showList != null) {
					if (showList.contains(field)) {
						TextView txtviewitem = (TextView) layout.getChildAt(j);
						String temp_value = value;
						temp_value = switchValue(field, temp_value);

						txtviewitem.setTextColor(textColor);
						if (txtviewitem != null) {
							txtviewitem
									.setText(Html.fromHtml("<b>"
											+ displayFieldName(field) + "</b>: "
											+ temp_value));
							// _id stays hidden, and 任务结束时间 is shown only when non-empty. 发送人 reads
							// 网站 when the 指令来源 column holds "1". 接收人 is replaced by the 临时组编号
							// value when that column exists and is non-null.
							if (field.startsWith("_id")) {
								txtviewitem.setVisibility(View.GONE);
							} else if (field.startsWith("任务结束时间")) {
								if (value != null && !value.equalsIgnoreCase("")) {
									txtviewitem.setVisibility(View.VISIBLE);
								} else {
									txtviewitem.setVisibility(View.GONE);
								}
							} else if (field.startsWith("发送人")) {
								String szhilinglaiyuan = "";
								index = cursor.getColumnIndex("指令来源");
								if (index > -1) {
									szhilinglaiyuan = cursor.getString(index);
								}
								if (szhilinglaiyuan != null
										&& szhilinglaiyuan.equalsIgnoreCase("1")) {
									txtviewitem.setText(Html
											.fromHtml("<b>"
													+ displayFieldName(field)
													+ "</b>: "
													+ "网站"));
								}
							} else if (field.startsWith("接收人")) {
								int zuIndex = cursor
										.getColumnIndex("临时组编号");
								if (zuIndex != -1
										&& cursor.getString(zuIndex) != null) {
									txtviewitem.setText(Html
											.fromHtml("<b>所在组编号</b>: "
													+ cursor.getString(zuIndex)));
								}
							}
						}
						j++;
					}
				} else {
					// Without showList, column i goes to child i for the first showCount columns
					// (all columns when 0), always in black.
					if (i < (showCount == 0 ? cursor.getColumnCount()
							: showCount)) {
						TextView txtviewitem = (TextView) layout.getChildAt(i);
						String temp_value = value;
						temp_value = switchValue(field, temp_value);

						txtviewitem.setText(Html.fromHtml("<b>" + field
								+ "</b>: " + temp_value));
						txtviewitem.setTextColor(Color.BLACK);
						if (field.startsWith("_id")) {
							txtviewitem.setVisibility(View.GONE);
						}
					}
				}
				// Every column, shown or not, is appended as field=value joined by #, for example
				// _id=7#标题=abc, with nulls already turned into empty strings. The result becomes
				// the view's tag.
				if (i == 0) {
					sData.append(field + "=" + value);
				} else {
					sData.append("#" + field + "=" + value);
				}
			}
			view.setTag(sData.toString());
		}
	}

	/**
	 * 显示字段名处理
	 */
	private String displayFieldName(String sfield) {
		if ("任务结束时间".equals(sfield)) {
			return "完成时间";
		} else
			return sfield;
	}

	/**
	 * A value that does not parse as an integer leaves state at -1 and falls to that field's
	 * default label. Fields other than the four listed are returned unchanged. For example, 指令状态
	 * "4" gives 已完成 and 指令状态 "x" gives 未开始.
	 */
	private String switchValue(String field, String value) {
		int state = -1;
		try {
			state = Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}
		if ("是否已读".equals(field)) {
			switch (state) {
			case 0:
				value = "未读";
				break;
			case 1:
				value = "已读";
				break;
			default:
				value = "未读";
				break;
			}
		} else if ("指令状态".equals(field)) {
			// /0未开始、1已开始、2进行中、3已取消、4已完成
			switch (state) {
			case 0:
				value = "未开始";
				break;
			case 1:
				value = "已开始";
				break;
			case 2:
				value = "进行中";
				break;
			case 3:
				value = "已取消";
				break;
			case 4:
				value = "已完成";
				break;
			case 5:
				value = "已申请取消";
				break;
			case 6:
				value = "已拒绝";
				break;
			default:
				value = "未开始";
				break;
			}
		} else if ("附件类型".equals(field)) {
			// 0：图片,1：音频，2:视频,3：文本
			switch (state) {
			case 0:
				value = "图片";
				break;
			case 1:
				value = "音频";
				break;
			case 2:
				value = "视频";
				break;
			case 3:
				value = "文字";
				break;
			default:
				value = "文字";
				break;
			}
		} else if ("指令来源".equalsIgnoreCase(field)) {
			// 0：手机 1：网站
			switch (state) {
			case 0:
				value = "来自手机";
				break;
			case 1:
				value = "来自网页";
				break;
			default:
				value = "来自手机";
				break;
			}
		}
		return value;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Called for reused rows. The TextViews built in newView are kept, so their count must
		// still match the current showList or showCount.
		setChildView(view, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = layoutInflater
				.inflate(R.layout.law_listview_item_new, null);
		LinearLayout linearlayout = ((LinearLayout) view.findViewById(R.id.lly));

		final int size;
		// One TextView per shown field: showList.size() in field-list mode, else showCount, or the
		// cursor's column count when showCount is 0.
		if (showList != null) {
			size = showList.size();
		} else {
			size = showCount == 0 ? cursor.getColumnCount() : showCount;
		}

		for (int i = 0; i < size; i++) {
			TextView text = new TextView(context);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			param.leftMargin = DensityUtil.dip2px(context, 10.0F);
			text.setTextSize(16);
			linearlayout.addView(text, param);
		}
		// Fills the new row right away. CursorAdapter.getView also calls bindView on it
		// afterwards, so setChildView runs twice for a freshly built row.
		setChildView(view, cursor);
		return view;
	}
}
