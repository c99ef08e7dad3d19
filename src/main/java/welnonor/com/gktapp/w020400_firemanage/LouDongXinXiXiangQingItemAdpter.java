/*
 * Backs a list view of field name and value rows: each RowDataItem in the adapter's list becomes
 * one row, with the name in one TextView and the value in another. The add and remove methods each
 * call notifyDataSetChanged so the view redraws. getList returns the live list itself, so edits
 * made through it reach the view only after some later notification.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;

import java.util.ArrayList;
import java.util.List;

public class LouDongXinXiXiangQingItemAdpter extends BaseAdapter{

	 private List<RowDataItem> rowdataitemList = new ArrayList<RowDataItem>();
	 private Context context = null;

	public LouDongXinXiXiangQingItemAdpter(Context context) 
	{
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row layout is inflated on every call and convertView is never reused, so each
		// visible row gets fresh views.
		LinearLayout linearLayout = (LinearLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.c040_xinxixiangqingitem, null);
		
		RowDataItem  aItem  = (RowDataItem)rowdataitemList.get(position);
		
		TextView tv = (TextView)linearLayout.findViewById(R.id.c040_txtfieldname);
		//将字段名显示出来
		tv.setText(String.valueOf(aItem.getFieldName()));
		
		tv = (TextView)linearLayout.findViewById(R.id.c040_txtfieldvalue);
		
		// Only the exact value 合格 gets blue text on the blue background; every other value,
		// including an empty one, is drawn in red.
		if("合格".equals(aItem.getFieldValue())){
			
			tv.setTextColor(context.getResources().getColor(R.color.jyblue));
			tv.setBackgroundResource(R.drawable.text_blue_white_bg);
			
		}else{
			
			tv.setTextColor(context.getResources().getColor(R.color.red));
			tv.setBackgroundResource(R.drawable.text_red_white_bg);
			
		}
		
		
		
		
		//将字段对应的值显示出来
		tv.setText(String.valueOf(aItem.getFieldValue()));
		return linearLayout;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public int getCount() 
	{
		return rowdataitemList.size();
	}

	@Override
	public RowDataItem getItem(int position) 
	{
		return rowdataitemList.get(position);
	}
	/**添加巡检项
	* @param aInfor
	*/
	public void addInfor(RowDataItem aInfor)
	{
		rowdataitemList.add(aInfor);
		notifyDataSetChanged();
	}
	 /**在指定位置上添加巡检项
	* @param aInfor
	 * @param location
	*/
	 public void addInfor(int location,RowDataItem aInfor)
	{
		// location must lie between 0 and the current size; the item at that position and those
		// after it move down one place.
		rowdataitemList.add(location,aInfor);
		notifyDataSetChanged();
	}
	 /**删除巡检项
	* @param aInfor
	*/
	public void removeInfor(RowDataItem aInfor)
	{
		rowdataitemList.remove(aInfor);
		notifyDataSetChanged();
	}
	 /**获取巡检项集合
	* @return
	*/
	 public List<RowDataItem> getList()
	{
		return rowdataitemList;
	}
	 /**按索引删除一条
	 * @param index
	 */
	 public void remove(int index)
	 {
		 // Negative indexes are skipped without notifying; an index at or past the size still
		 // throws from the list.
		 if (index >= 0)
		 {
			 rowdataitemList.remove(index);
			 notifyDataSetChanged();
	    }
	 }
	 public void removeAll()
	 {
		 rowdataitemList.clear();
		 notifyDataSetChanged();
	 }

}
