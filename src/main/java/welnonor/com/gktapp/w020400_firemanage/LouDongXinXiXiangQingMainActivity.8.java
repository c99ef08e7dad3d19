package welnonor.com.gktapp.w020400_firemanage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.CustonViewPage;
import welnonor.com.gktapp.lib.PublicTools;
import java.util.ArrayList;
import java.util.List;

public class LouDongXinXiXiangQingMainActivity extends BPowerRPCActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private List<RowDataItem> m_rowdatalist = null;
	private List<NaGuanRenYuanInfor> m_rowdatalist_renyuan = null;
	private ArrayList<View> mPageViews;
	private int m_curpageindex = 0;
	private int m_frmtitleresid;
	private String m_workeitem;
	private String m_xinxileixing;
	private CustonViewPage mViewPager;
	private LouDongXinXiXiangQingItemAdpter m_loudongxinxiitemAdapter=null;
	/**
	 * 刷新界面
	 */
	private void refreshListView() {
		// Page 0 holds the item list; page n (n > 0) is the detail page for list row n-1. At page
		// 0 there is nothing to write back, so the call acts as a back press.
		if (m_curpageindex > 0) {
			boolean ishege_all = true;
			for (int i = 1; i < mPageViews.size(); i++) {

				// Each detail page carries its source row in a hidden text view, and the list row
				// name is rebuilt from it as "编号.内容".
				List<RowDataItem> rowdatalist = PublicTools
						.initRowDataItemList(PublicTools.getTextViewText(
								mPageViews.get(i),
								R.id.txt_question_hidevalues));

				String sfieldname = String.format("%s.%s", PublicTools
						.getRowDataItemValue(rowdatalist, "检查项编号"),
						PublicTools.getRowDataItemValue(rowdatalist, "检查项内容"));
				
				// Any existing row with that name is removed, and the new row is inserted at its
				// old index with its old hidden value, so list order and source data survive the
				// edit. If no row matches, the index stays 0 and the hidden value stays empty, so
				// the new row goes to the top.
				StringBuffer oldindex=new StringBuffer();
				RowDataItem aolditem=PublicTools.getRowDataItem(m_loudongxinxiitemAdapter.getList(), sfieldname,oldindex);
				int renmoveindex=0;
				String shidevalues="";
				if(aolditem!=null){
					shidevalues=aolditem.getFieldHideValue();
					renmoveindex=Integer.valueOf(oldindex.toString());
					m_loudongxinxiitemAdapter.removeInfor(aolditem);
					
				}
				
				String sshifouhege = "";
				boolean ishege = true;
				// Only visible questions count. Any visible answer not starting with "合格" marks
				// the item "不合格"; an item with no visible questions counts as "合格".
				if (((TextView) mPageViews.get(i).findViewById(R.id.question1)).getVisibility() == View.VISIBLE) {
					if (PublicTools
							.getTextViewText(mPageViews.get(i),
									R.id.question1_result).startsWith("合格")) {
						if (ishege) {
							ishege = true;
						}
					} else {
						ishege = false;
					}
				}

				if (((TextView) mPageViews.get(i).findViewById(R.id.question2)).getVisibility() == View.VISIBLE) {
					if (PublicTools
							.getTextViewText(mPageViews.get(i),
									R.id.question2_result).startsWith("合格")) {
						if (ishege) {
							ishege = true;
						}
					} else {
						ishege = false;
					}
				}

				if (((TextView) mPageViews.get(i).findViewById(R.id.question3)).getVisibility() == View.VISIBLE) {
					if (PublicTools
							.getTextViewText(mPageViews.get(i),
									R.id.question3_result).startsWith("合格")) {
						if (ishege) {
							ishege = true;
						}
					} else {
						ishege = false;
					}
				}

				if (((TextView) mPageViews.get(i).findViewById(R.id.question4)).getVisibility() == View.VISIBLE) {
					if (PublicTools
							.getTextViewText(mPageViews.get(i),
									R.id.question4_result).startsWith("合格")) {
						if (ishege) {
							ishege = true;
						}
					} else {
						ishege = false;
					}
				}

				if (ishege) {
					sshifouhege = "合格";
					if (ishege_all ) {
						ishege_all = true;
					}
				} else {
					sshifouhege = "不合格";
					// One failing item makes the overall result "不合格"; it is "合格" only when every
					// item passes.
					ishege_all = false;
				}

				String sfieldvalue = String.format("%s", sshifouhege);
				RowDataItem aitem = new RowDataItem();
				aitem.setFieldName(sfieldname);
				aitem.setFieldHideValue(shidevalues);
				aitem.setFieldValue(sfieldvalue);
				m_loudongxinxiitemAdapter.addInfor(renmoveindex,aitem);
			}
			// Return to the list page and reset the index together, so the next back press leaves
			// the screen.
			mViewPager.setCurrentItem(0);
			m_curpageindex = 0;
			if (ishege_all) {
				PublicTools.setSpText(mPageViews.get(0), R.id.reason_sp, "合格");
			} else {
				PublicTools.setSpText(mPageViews.get(0), R.id.reason_sp, "不合格");
			}
			PublicTools
					.setActivityTitle(mPageViews.get(0), "消除违法建筑消防安全隐患检查项目明细");
		} else {
			this.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Set before either path, so it applies whether the dialog or the default back handling
		// closes the activity.
		m_nCloseAction = -1;
		if ("w020406".equals(m_workeitem)) {
			// In w020406 mode, leaving discards the edited items, so it is confirmed first; cancel
			// leaves the activity open.
			Dialog mydialog = PublicTools.genMyWebDialog(this, "提示",
					"所有数据将会清空，请确保所有数据已经保存，是否退出？", new PublicTools.DialogAsk() {
						@Override
						public boolean confirm() {
							LouDongXinXiXiangQingMainActivity.this.finish();
							return false;
						}

						@Override
						public boolean cancel() {
							return false;
						}
					}, R.drawable.dialog_tip);
			mydialog.show();
		} else {
			super.onBackPressed();
		}
	}

	private void saveData() {
		// Saving starts only when checkValueNull() returns false.
		if (!checkValueNull()) {
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					this, 0);
			cExecutor.setID(2);
			cExecutor.setCallId(2);
			cExecutor.setFormTitle(R.string.c040_xiaofangnaguanrenwu);
			// Call 2 with task submit off; call 3 below is the photo request.
			cExecutor.setTaskSubmit(false);
			cExecutor.start();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		if (parent.getId()==R.id.c040_listview){
			if ("w020406".equals(m_workeitem)) {
				m_rowdatalist=PublicTools
						.initRowDataItemList(
								m_loudongxinxiitemAdapter.getItem(position).getFieldHideValue());
				// Offset by one because page 0 is the list itself; refreshListView relies on this
				// mapping.
				m_curpageindex = position+1;
				mViewPager.setCurrentItem(m_curpageindex);
			}
		}else if(parent.getId()==R.id.c040_lvxinxixiangqing){
			if("w020405".equals(m_workeitem)||"w020409".equals(m_workeitem)){
				// The row's source data travels in the view tag and opens a nested copy of this
				// screen in w020406 mode. The list view id doubles as the request code.
				List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList((String)view.getTag());
				Intent intent=new Intent(this,LouDongXinXiXiangQingMainActivity.class);
				intent.putExtra("WorkItem", "w020406");
				intent.putExtra("CurFrmTitleResId", m_frmtitleresid);
				intent.putParcelableArrayListExtra("RowDataItem",
						(ArrayList<? extends Parcelable>) rowdatalist);	
				startActivityForResult(intent, R.id.c040_lvxinxixiangqing);
			}else if("w020403".equals(m_workeitem)){
				if("业主详细信息".equals(m_xinxileixing)||"房东详细信息".equals(m_xinxileixing)||"消防安全管理人".equals(m_xinxileixing)){
					// Expects the tapped position to index m_rowdatalist, so rows must be shown in
					// that list's order.
					RowDataItem item=m_rowdatalist.get(position);
					if("照片".equals(item.getFieldName())){
						GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
								this, 0);
						cExecutor.setID(3);
						cExecutor.setCallId(3);
						cExecutor.setWorkItem(m_workeitem);
						cExecutor.setFormTitle(R.string.c040_renyuanzhaopian);
						cExecutor.setImageUrl(item.getFieldValue());
						cExecutor.start();
					}else if("证件照片".equals(item.getFieldName())){
						GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
								this, 0);
						cExecutor.setID(3);
						cExecutor.setCallId(3);
						cExecutor.setWorkItem(m_workeitem);
						cExecutor.setFormTitle(R.string.c040_zhengjianzhengmianzhaopian);
						cExecutor.setImageUrl(item.getFieldValue());
						cExecutor.start();
					}else if("证件照片2".equals(item.getFieldName())){
						GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
								this, 0);
						cExecutor.setID(3);
						cExecutor.setCallId(3);
						cExecutor.setWorkItem(m_workeitem);
						cExecutor.setFormTitle(R.string.c040_zhengjianfanmianzhaopian);
						cExecutor.setImageUrl(item.getFieldValue());
						cExecutor.start();
					}
					
				}else if("业主".equals(m_xinxileixing)||"房东".equals(m_xinxileixing)){
					// The field order here is the order the detail screen lists the rows in.
					m_rowdatalist=new ArrayList<RowDataItem>();
					NaGuanRenYuanInfor aitem= m_rowdatalist_renyuan.get(position);
					RowDataItem item=new RowDataItem();
					item.setFieldValue(aitem.getXingMing());
					item.setFieldName("姓名");
					
					m_rowdatalist.add(item);
					
					RowDataItem item1=new RowDataItem();
					item1.setFieldValue(aitem.getXingBie());
					item1.setFieldName("性别");
					
					m_rowdatalist.add(item1);
					
					RowDataItem item2=new RowDataItem();
					item2.setFieldValue(aitem.getZhaoPian());
					item2.setFieldName("照片");
					
					m_rowdatalist.add(item2);
					
					RowDataItem item3=new RowDataItem();
					item3.setFieldValue(aitem.getZhengJianLeiBie());
					item3.setFieldName("证件类别");
					
					m_rowdatalist.add(item3);
					
					RowDataItem item4=new RowDataItem();
					item4.setFieldValue(aitem.getZhengJianHaoMa());
					item4.setFieldName("证件号码");
					
					m_rowdatalist.add(item4);
					
					RowDataItem item5=new RowDataItem();
					item5.setFieldValue(aitem.getZhengJianDiZhi());
					item5.setFieldName("证件地址");
					
					m_rowdatalist.add(item5);
					
					RowDataItem item6=new RowDataItem();
					item6.setFieldValue(aitem.getZhengJianZhaoPian());
					item6.setFieldName("证件照片");
					
					m_rowdatalist.add(item6);

					RowDataItem item7=new RowDataItem();
					item7.setFieldValue(aitem.getZhengJianZhaoPian());
					item7.setFieldName("证件照片2");
					
					m_rowdatalist.add(item7);
					
					RowDataItem item8=new RowDataItem();
					item8.setFieldValue(aitem.getLianXiDianHua());
					item8.setFieldName("联系电话");
					
					m_rowdatalist.add(item8);
					
					RowDataItem item9=new RowDataItem();
					item9.setFieldValue(aitem.getLianXiDiZhi());
					item9.setFieldName("联系地址");
					
					m_rowdatalist.add(item9);
					
					Intent intent=new Intent(this,LouDongXinXiXiangQingMainActivity.class);
					intent.putExtra("WorkItem", m_workeitem);
					if("业主".equals(m_xinxileixing)){
						intent.putExtra("CurFrmTitleResId", R.string.c040_loudongcaijiyezhuxiangxixinxi);
						// The "…详细信息" type makes taps on the nested screen go to the photo branch
						// above.
						intent.putExtra("XinXiLeiXing", "业主详细信息");
					}else if("房东".equals(m_xinxileixing)){
						intent.putExtra("CurFrmTitleResId", R.string.c040_loudongcaijifangdongxiangxixinxi);
						intent.putExtra("XinXiLeiXing", "房东详细信息");
					}
					intent.putParcelableArrayListExtra("RowDataItem",
							(ArrayList<? extends Parcelable>) m_rowdatalist);
					startActivity(intent);
				}
			}
		}
		
	}
}
