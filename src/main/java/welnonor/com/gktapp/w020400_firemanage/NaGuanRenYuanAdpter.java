/*
 * Backs a list view of NaGuanRenYuanInfor records: each record in the list becomes one freshly
 * inflated row whose eleven text views show eleven of its string fields. FangDongLeiXing,
 * RenYuanLeiXing, LeiBie and ZhengJianZhaoPian2 are not displayed. The add and remove methods each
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

import welnonor.com.gktapp.R;

import java.util.ArrayList;
import java.util.List;

public class NaGuanRenYuanAdpter extends BaseAdapter
{	
	private Context context;

	public NaGuanRenYuanAdpter(Context context)
	{
		this.context = context;
	}
	 
     /**
      * Initialised with the object, so it is empty and non-null before the first add or getView
      * call.
      */
     private List<NaGuanRenYuanInfor> pointList = new ArrayList<NaGuanRenYuanInfor>();
 	
 	@Override
 	public View getView(int position, View convertView, ViewGroup parent)
 	{
 		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		// The row is inflated without a parent and convertView is ignored, so every call builds
 		// new views.
 		LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.c040_naguanrenyuaninfor, null);
 		
 		// position comes from the list view and must lie in 0 to getCount()-1.
 		NaGuanRenYuanInfor  aItem  = (NaGuanRenYuanInfor)pointList.get(position);
 		// The record's fields start empty and its setters refuse null, so a field that was never
 		// set shows as blank text.
 		TextView tv = (TextView)linearLayout.findViewById(R.id.c040_txtliushuihao);
 		//将字段对应的值显示出来
 		tv.setText(String.valueOf(aItem.getLiuShuiHao()));
 		
 		tv = (TextView)linearLayout.findViewById(R.id.c040_txtxingming);
 		//将字段对应的值显示出来
 		tv.setText(String.valueOf(aItem.getXingMing()));
 		
 		tv = (TextView)linearLayout.findViewById(R.id.c040_txtxingbie);
 		//将字段对应的值显示出来
 		tv.setText(String.valueOf(aItem.getXingBie()));
 		
 		tv = (TextView)linearLayout.findViewById(R.id.c040_txtzhaopian);
 		//将字段对应的值显示出来
 		tv.setText(String.valueOf(aItem.getZhaoPian()));
 		
 		tv = (TextView)linearLayout.findViewById(R.id.c040_txtlianxidianhua);
 		//将字段对应的值显示出来
 		tv.setText(String.valueOf(aItem.getLianXiDianHua()));
 		
 		tv = (TextView)linearLayout.findViewById(R.id.c040_txtshoujihaoma);
 		//将字段对应的值显示出来
 		tv.setText(String.valueOf(aItem.getShouJiHaoMa()));
 		
 		tv = (TextView)linearLayout.findViewById(R.id.c040_txtzhengjianleibie);
 		//将字段对应的值显示出来
 		tv.setText(String.valueOf(aItem.getZhengJianLeiBie()));
 		
 		tv = (TextView)linearLayout.findViewById(R.id.c040_txtzhengjianhaoma);
 		//将字段对应的值显示出来
 		tv.setText(String.valueOf(aItem.getZhengJianHaoMa()));
 		
 		tv = (TextView)linearLayout.findViewById(R.id.c040_txtzhengjianzhaopian);
 		//将字段对应的值显示出来
 		tv.setText(String.valueOf(aItem.getZhengJianZhaoPian()));
 		
 		tv = (TextView)linearLayout.findViewById(R.id.c040_txtzhengjiandizhi);
 		//将字段对应的值显示出来
 		tv.setText(String.valueOf(aItem.getZhengJianDiZhi()));
 		
 		tv = (TextView)linearLayout.findViewById(R.id.c040_txtlianxidizhi);
 		//将字段对应的值显示出来
 		tv.setText(String.valueOf(aItem.getLianXiDiZhi()));
 		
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
 		return pointList.size();
 	}

 	@Override
 	public NaGuanRenYuanInfor getItem(int position) 
 	{
 		return pointList.get(position);
 	}
 	
 	/**
	* 添加登记项
	* @param aInfor
	*/
	public void addInfor(NaGuanRenYuanInfor aInfor)
	{
		pointList.add(aInfor);
		notifyDataSetChanged();
	}
	 /**在指定位置上添加登记项
	* @param aInfor
	 * @param location
	*/
	 public void addInfor(int location,NaGuanRenYuanInfor aInfor)
	{
		// location must lie between 0 and the current size; otherwise the list throws and nothing
		// is notified.
		pointList.add(location,aInfor);
		notifyDataSetChanged();
	}
	 /**删除登记项
	* @param aInfor
	*/
	public void removeInfor(NaGuanRenYuanInfor aInfor)
	{
		// Removes the first entry equal to aInfor; the record class does not override equals, so
		// only the very same object matches, and a copy rebuilt from a Parcel does not.
		pointList.remove(aInfor);
		notifyDataSetChanged();
	}
	 /**获取登记项集合
	* @return
	*/
	 public List<NaGuanRenYuanInfor> getList()
	{
		return pointList;
	}
	 /**按索引删除一条
	 * @param index
	 */
	 public void remove(int index)
	 {
		 // Negative indexes are skipped; an index at or past the size throws from the list.
		 if (index >= 0)
		 {
			 pointList.remove(index);
			 notifyDataSetChanged();
	    }
	 }
	 public void removeAll()
	 {
		 // Empties the list and notifies, leaving the adapter ready for a new set of records.
		 pointList.clear();
		 notifyDataSetChanged();
	 }
}
