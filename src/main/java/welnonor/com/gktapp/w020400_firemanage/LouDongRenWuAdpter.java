/*
 * Shows fire-safety task rows from a database cursor, one card per row. The constructor reads the
 * work item code and decides how many text lines each card gets: four named fields for w020405,
 * w020409, w020408 and w020411, or a bare count of three for w020406. newView inflates the card
 * layout and appends that many TextViews to its inner LinearLayout. setChildView, reached from
 * both newView and bindView, writes a record counter title and fills the lines from the 任务编号,
 * 任务描述, 任务状态 and 楼栋地址 columns, turning the numeric status into a label through switchValue.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.PublicTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LouDongRenWuAdpter extends CursorAdapter {
	
	
	private Context ctx;
	private int m_rowCount;	
	private LayoutInflater layoutInflater;
	public static final int EDIT_STATE = -2; 
	public static final int LIST_STATE = -1;
	public boolean flag;
	
	/**
	 * Zero means the line count comes from the size of w020405; a positive value overrides it.
	 */
	private int showCount=0;
	private String m_workitem;
	
	public HashSet<String> editSet;
	public static String TAG = "VoiceUsersAdpter";
	public int currentState=LIST_STATE;
	public LouDongRenWuAdpter(Context context, Cursor c, boolean autoRequery,String workitem) 
	{
		super(context, c, autoRequery);
		ctx = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_rowCount = c.getCount();
		editSet = new HashSet<String>();
		m_workitem = workitem;
		// For these task lists each row shows four fields, one text line each. w020406
		// instead fixes the line count at three without naming fields.
		if("w020405".equals(m_workitem)||"w020409".equals(m_workitem)||"w020408".equals(m_workitem)||"w020411".equals(m_workitem))
		{
			// w020405 is already an empty list here, because field initializers run before the
			// constructor body even though its declaration sits further down the class.
			w020405.add("任务编号");
			w020405.add("任务描述");
			w020405.add("任务状态");
			w020405.add("楼栋地址");
		}
		else if("w020406".equals(m_workitem))
		{
			showCount=3;
		}
		
	}
	private void setChildView(View view,Cursor cursor)
	{
		LinearLayout lly = (LinearLayout) view.findViewById(R.id.c023_lly);
		// getPosition is zero-based, so the first row of five gets the title 第1条共5条记录.
		int nGroupID = cursor.getPosition() + 1;
		TextView title_tv = (TextView) view.findViewById(R.id.c023_useritemtitle);
		String title = "第" + nGroupID + "条共" + cursor.getCount() + "条记录";
		title_tv.setText(String.format("%s", title));
		
		StringBuffer ssbf = new StringBuffer();
		if(cursor != null && cursor.getCount()>0)
		{
			String srenwubianhao = cursor.getString(cursor.getColumnIndex("任务编号"));
			String srenwumiaoshu = cursor.getString(cursor.getColumnIndex("任务描述"));
			// The status goes through switchValue, so "3" shows as 整改, and a non-numeric or
			// unlisted value falls back to 未申报. The same label is used both in the description
			// sentence and on the status line.
			String sloudongbianma = switchValue("任务状态",cursor.getString(cursor.getColumnIndex("任务状态")));
			
			String srenwuqingkuang = String.format("请对%s消防安全任务业主的%s结果进行检查",srenwubianhao,sloudongbianma);
			String sloudongdizhi = cursor.getString(cursor.getColumnIndex("楼栋地址"));
			
			// Lines are read by their index in the LinearLayout, in the order newView added them.
			// The fourth may be absent for the three-line w020406 card, which is why it is
			// null-checked below.
			TextView txtviewitem1 = (TextView) lly.getChildAt(0);
			txtviewitem1.setText(Html.fromHtml(String.format("<b>任务编号:%s</b>", srenwubianhao)));
			txtviewitem1.setTextColor(Color.parseColor("#666666"));
			TextView txtviewitem2 = (TextView) lly.getChildAt(1);
			// For w020408 the 检查环节 column can replace the generic description. Stage "6" and stage
			// "8" each get their own enforcement sentence, and any other stage keeps the
			// status-based sentence built above.
			if("w020408".equals(m_workitem))
			{
				String huanjie = cursor.getString(cursor.getColumnIndex("检查环节"));
				if("6".equals(huanjie))
					srenwuqingkuang = String.format("请对%s消除违法建筑消防安全隐患任务第二次整改不合格进行断水断电清空住人处理。",srenwubianhao);
				else if("8".equals(huanjie))
					srenwuqingkuang = String.format("请对%s消除违法建筑消防安全隐患任务第三次整改不合格进行查封、拘留、拆除违建处理。",srenwubianhao);
			}
			txtviewitem2.setText(Html.fromHtml(String.format("<b>任务描述:%s</b>", srenwuqingkuang)));
			txtviewitem2.setTextColor(Color.parseColor("#666666"));
			TextView txtviewitem3 = (TextView) lly.getChildAt(2);
			txtviewitem3.setText(Html.fromHtml(String.format("<b>任务状态:%s</b>", sloudongbianma)));
			txtviewitem3.setTextColor(Color.parseColor("#666666"));
			TextView txtviewitem4 = (TextView) lly.getChildAt(3);
			if (txtviewitem4 != null) {
				txtviewitem4.setText(Html.fromHtml(String.format("<b>楼栋地址:%s</b>", sloudongdizhi)));
				txtviewitem4.setTextColor(Color.parseColor("#666666"));
			}
			// The tag is generated from the cursor at its current position, so this must run while
			// the cursor still points at this row.
			view.setTag(PublicTools.generateItemDataTag(cursor));
		}
	}
	
	/**
	 * Renames 任务结束时间 to 完成时间 for display and returns every other field name unchanged.
	 */
	private String displayFieldName(String sfield)
	{
		String sHeader = "";
		
		if("任务结束时间".equals(sfield))
			sHeader = "完成时间";
		else
			sHeader = sfield;
		return sHeader;
	}
	
	private String switchValue(String sfield,String svalue)
	{
		// A null or non-integer value makes parseInt throw, which leaves n at -1. That lands in
		// the default branch of whichever table is chosen below.
		int n = -1;
		try {
			n = Integer.parseInt(svalue);
		} catch (NumberFormatException e) {
		}
		
		// Field names with no table below get the raw value back unchanged.
		String str = svalue;
		
		if ("任务状态".equals(sfield)) {
			switch (n) 
			{	
				case 0:
					str = "未申报";
					break;
				case 1:
					str = "申报";
					break;
				case 2:
					str = "巡查";
					break;
				case 3:
					str = "整改";
					break;
				case 4:
					str = "一次复查";
					break;
				case 5:
					str = "二次整改";
					break;
				case 6:
					str = "二次复查";
					break;
				case 7:
					str = "三次整改";
					break;
				case 8:
					str = "三次复查";
					break;
				default:
					str = "未申报";
			}
		}
		else if("指令状态".equals(sfield))
		{
			switch (n) {
			case 0:
				str = "未开始";
				break;
			case 1:
				str = "已开始";
				break;
			case 2:
				str = "进行中";
				break;
			case 3:
				str = "已取消";
				break;
			case 4:
				str = "已完成";
				break;
			case 5:
				str = "已申请取消";
				break;
			case 6:
				str = "已拒绝";
				break;
			default:
				str = "未开始";
				break;
			}
		}
		else if ("附件类型".equals(sfield)) {
			switch (n) {
			case 0:
				str = "图片";
				break;
			case 1:
				str = "音频";
				break;
			case 2:
				str = "视频";
				break;
			case 3:
				str = "文字";
				break;
			default:
				str = "文字";
				break;
			}
		}
		else if ("指令来源".equalsIgnoreCase(sfield)) {
			switch (n) {
			case 0:
				str = "来自手机";
				break;
			case 1:
				str = "来自网页";
				break;

			default:
				str = "来自手机";
				break;
			}
		}
		return str;
	}
	
	private List<String> w020405 = new ArrayList<String>();
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// CursorAdapter's getView moves the cursor to the position and calls newView for a fresh
		// row or reuses convertView, then calls bindView.
		View view = super.getView(position, convertView, parent);
		return view;
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A reused card keeps the TextViews that newView added, so only their text and the tag are
		// refreshed here.
		setChildView(view,cursor);
	}
	
	 @Override
	 public View newView(Context context, Cursor cursor, ViewGroup parent) 
	 {
		 View view = null;
		if("w020405".equals(m_workitem)||"w020409".equals(m_workitem)||"w020408".equals(m_workitem)||"w020411".equals(m_workitem))
		 {
			 view = layoutInflater.inflate(R.layout.c023_voiceusersitem, null);
		 }
		else if("w020406".equals(m_workitem))
		 {
			view = layoutInflater.inflate(R.layout.c023_voiceusersitem, null);
			
		 }
		 
		 LinearLayout lly = (LinearLayout) view.findViewById(R.id.c023_lly);
		 // With the constructor's setup, this gives four lines for the w020405 group and three for
		 // w020406.
		 int nSize = 0;
		 
		 // one text line per displayed field
		 if(showCount==0)
			 nSize = w020405.size();
		 else
			 nSize= showCount;
			 
		 
		for (int ii = 0; ii < nSize; ii++) {
				TextView txt = new TextView(context);
				txt.setSingleLine(false);
				txt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				
				// The 10 dp left margin is converted to pixels for the screen density. The size 16
				// is in sp, because single-argument setTextSize uses scaled pixels.
				prams.leftMargin = DensityUtil.dip2px(context, 10);
				txt.setTextSize(16);
				
				lly.addView(txt, prams);
			}
		 
		// The card is filled here once, and CursorAdapter's getView then calls bindView on the
		// same view, which fills it again from the same row.
		setChildView(view,cursor);
		
		return view;
	}
}
