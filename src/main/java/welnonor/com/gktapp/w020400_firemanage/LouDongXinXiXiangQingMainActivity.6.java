package welnonor.com.gktapp.w020400_firemanage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.AMapUtil;
import welnonor.com.gktapp.lib.BaiDuIntentUtil;
import welnonor.com.gktapp.lib.CustonViewPage;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.map.e511.Map_Show_Activity;
import java.util.ArrayList;
import java.util.List;

public class LouDongXinXiXiangQingMainActivity extends BPowerRPCActivity implements  ViewPager.OnPageChangeListener , View.OnClickListener,AdapterView.OnItemClickListener {

	private FrameLayout mMain;
	private LayoutInflater mInflater;
	private CustonViewPage mViewPager;
	private ArrayList<View> mPageViews;
	private LinearLayout mGroups;

	private String m_workeitem;
	private String m_xinxileixing;
	private int m_frmtitleresid;
	private String m_guid;

	private List<RowDataItem> m_rowdatalist;
	private List<NaGuanRenYuanInfor> m_rowdatalist_renyuan;
	private String srenwuhuanjie="";
	private String m_shangyihuanjie ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uriData = this.getIntent().getData();
		if (uriData != null) {
			m_workeitem = uriData.getHost();
		}
		Bundle bundle = this.getIntent().getExtras();
		m_frmtitleresid = R.string.c040_loudongcaijijichuxinxi2;
		if (bundle != null) {
			// A work item taken from the URI host wins. The "WorkItem" extra is read only when the
			// URI gave none or an empty host.
			if (m_workeitem == null || "".equals(m_workeitem)) {
				m_workeitem = bundle.getString("WorkItem");
			}
			m_xinxileixing = bundle.getString("XinXiLeiXing");
			// getInt returns 0 when "CurFrmTitleResId" is absent, which replaces the default set
			// above. The title code further down treats 0 as "use the default task title".
			m_frmtitleresid = bundle.getInt("CurFrmTitleResId");
		}

		// A new id is generated on every onCreate, so a recreated activity gets a different one.
		m_guid = PublicTools.generateUniqueID();
		if("w020406".equals(m_workeitem) || "w020412".equals(m_workeitem)){
			//初始化活动布局...
			mInflater = LayoutInflater.from(this);
			mPageViews = new ArrayList<View>();

			mPageViews.add(mInflater.inflate(
					R.layout.c040_activity_xuncha, null));

			//设置主布局
			mMain = (FrameLayout) mInflater.inflate(R.layout.c040_loudongxinxicaijimain, null);
			mGroups = (LinearLayout) mMain.findViewById(R.id.c040_viewGroup);

			mViewPager = (CustonViewPage) mMain.findViewById(R.id.c040_guidePages);

			mViewPager.setAdapter(mPageAdapter);
			mViewPager.setOnPageChangeListener(this);
			// Paging is disabled, so the pager can never leave the only page added above, even if
			// more pages are added later.
			mViewPager.setPagingEnabled(false);	//禁止滑动
			setContentView(mMain);

			// A title resource of 0 falls back to c040_xiaofangnaguanrenwu.
			PublicTools.setActivityTitle(mPageViews.get(0), m_frmtitleresid == 0 ? R.string.c040_xiaofangnaguanrenwu : m_frmtitleresid);
			m_rowdatalist = bundle.getParcelableArrayList("RowDataItem");
			//任务环节
			srenwuhuanjie = switchValue("任务状态",PublicTools.getRowDataItemValue(m_rowdatalist, "任务状态") );
			// For example, task number "A1" in the "复查" state produces 请对A1消防安全任务业主的复查结果进行检查.
			String srenwumiaoshu = String.format("请对%s消防安全任务业主的%s结果进行检查",
					PublicTools.getRowDataItemValue(m_rowdatalist, "任务编号"),srenwuhuanjie);
			PublicTools.setTextViewText(mPageViews.get(0), R.id.miaoshu_tv, srenwumiaoshu);	//巡查描述文本
			// The previous-result and previous-description views both show the same task-state
			// text.
			PublicTools.setTextViewText(mPageViews.get(0), R.id.last_result_tv, srenwuhuanjie);	//上一次巡查结果
			PublicTools.setTextViewText(mPageViews.get(0), R.id.last_miaoshu_tv, srenwuhuanjie); //上次巡查描述
			PublicTools.setTextViewText(mPageViews.get(0), R.id.limit_time_tv, PublicTools.getRowDataItemValue(m_rowdatalist,"处理期限"));//处理期限
			PublicTools.setTextViewText(mPageViews.get(0), R.id.bianhao_tv, PublicTools.getRowDataItemValue(m_rowdatalist,"楼栋编码"));  //楼栋编号
			PublicTools.setTextViewText(mPageViews.get(0), R.id.rwdd_address_tv, PublicTools.getRowDataItemValue(m_rowdatalist,"楼栋地址"));    //检查地点

			PublicTools.setTextViewText(mPageViews.get(0), R.id.xuncharen_tv, BPowerSystemParameters.getUserName());
			PublicTools.setTextViewText(mPageViews.get(0), R.id.time_tv, PublicTools.getServerTime());  //时间

			((Button) mPageViews.get(0).findViewById(R.id.commit_btn)).setOnClickListener(this); //提交事件
			((ImageView) mPageViews.get(0).findViewById(R.id.loudongqianmingzhaopian_iv)).setOnClickListener(this);//楼栋签名照片
			((ImageView) mPageViews.get(0).findViewById(R.id.address_icon)).setOnClickListener(this);   //导航路线
			((TextView) mPageViews.get(0).findViewById(R.id.rwdd_address_tv)).setOnClickListener(this); //检查地点
			((TextView) mPageViews.get(0).findViewById(R.id.bianhao_tv)).setOnClickListener(this);  //楼栋编号
			((RelativeLayout) mPageViews.get(0).findViewById(R.id.comm_title_back)).setOnClickListener(this); //返回按钮
			String stitle1="巡查结果";
			String stitle2="巡查结果";
			String stitle3="巡查描述";
			String stitle4="巡查人";
			String stitle5="巡查时间";
			String sxiyihuanjie = PublicTools.getRowDataItemValue(m_rowdatalist, "下一环节");
			// Only "2" makes the signature photo section visible and keeps the 巡查 labels. "3" to
			// "8" switch all five titles to 复查. Any other value, including null, keeps the 巡查
			// defaults set above.
			if ("2".equals(sxiyihuanjie)) {
				stitle1="巡查结果";
				stitle2="巡查结果";
				stitle3="巡查描述";
				stitle4="巡查人";
				stitle5="巡查时间";
				(( LinearLayout) mPageViews.get(0).findViewById(R.id.llloudongqianming)).setVisibility(View.VISIBLE);//显示签名照片
			} else if ("3".equals(sxiyihuanjie)) {
				stitle1="复查结果";
				stitle2="复查结果";
				stitle3="复查描述";
				stitle4="复查人";
				stitle5="复查时间";
			} else if ("4".equals(sxiyihuanjie)) {
				stitle1="复查结果";
				stitle2="复查结果";
				stitle3="复查描述";
				stitle4="复查人";
				stitle5="复查时间";
			} else if ("5".equals(sxiyihuanjie)) {
				stitle1="复查结果";
				stitle2="复查结果";
				stitle3="复查描述";
				stitle4="复查人";
				stitle5="复查时间";
			} else if ("6".equals(sxiyihuanjie)) {
				stitle1="复查结果";
				stitle2="复查结果";
				stitle3="复查描述";
				stitle4="复查人";
				stitle5="复查时间";
			} else if ("7".equals(sxiyihuanjie)) {
				stitle1="复查结果";
				stitle2="复查结果";
				stitle3="复查描述";
				stitle4="复查人";
				stitle5="复查时间";
			} else if ("8".equals(sxiyihuanjie)) {
				stitle1="复查结果";
				stitle2="复查结果";
				stitle3="复查描述";
				stitle4="复查人";
				stitle5="复查时间";
			}
			PublicTools.setTextViewText(mPageViews.get(0), R.id.c040_txt_title1, stitle1);
			PublicTools.setTextViewText(mPageViews.get(0), R.id.c040_txt_title2, stitle2);
			PublicTools.setTextViewText(mPageViews.get(0), R.id.c040_txt_title3, stitle3);
			PublicTools.setTextViewText(mPageViews.get(0), R.id.c040_txt_title4, stitle4);
			PublicTools.setTextViewText(mPageViews.get(0), R.id.c040_txt_title5, stitle5);

			String[] aryjianchajieguo = getResources().getStringArray(R.array.jianchajieguo);
			// The spinner gets an adapter only when the string array has entries; otherwise it is
			// left empty.
			if (aryjianchajieguo != null && aryjianchajieguo.length > 0) {
				Spinner spjianchajieguo = (Spinner) mPageViews.get(0).findViewById(R.id.reason_sp);
				ArrayAdapter<String> aaAdapterjianchajieguo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aryjianchajieguo);
				aaAdapterjianchajieguo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spjianchajieguo.setAdapter(aaAdapterjianchajieguo);
			}

			//获取检查项目...
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(1);
			cExecutor.setCallId(1);
			cExecutor.setWorkItem(m_workeitem);
			cExecutor.setFormTitle(R.string.c040_xiaofangnaguanrenwu);
			if ("w020412".equals(m_workeitem)) {

				// Advance the stored stage to the next one before querying. Both "0" and "1"
				// become "2", and "8" becomes "9". For example, "3" is sent as JianChaHuanJie=4.
				// Any value outside "0" to "8" is sent unchanged.
				m_shangyihuanjie = PublicTools.getRowDataItemValue(m_rowdatalist, "当前环节");
				// When the current stage is null or empty, neither a query parameter nor a query
				// id is set on the executor before it starts.
				if (m_shangyihuanjie != null && !"".equals(m_shangyihuanjie)) {

					//当前环节推进到下一环节
					if ("0".equals(m_shangyihuanjie)) {
						m_shangyihuanjie = "2";
					} else if ("1".equals(m_shangyihuanjie)) {
						m_shangyihuanjie = "2";
					} else if ("2".equals(m_shangyihuanjie)) {
						m_shangyihuanjie = "3";
					} else if ("3".equals(m_shangyihuanjie)) {
						m_shangyihuanjie = "4";
					} else if ("4".equals(m_shangyihuanjie)) {
						m_shangyihuanjie = "5";
					} else if ("5".equals(m_shangyihuanjie)) {
						m_shangyihuanjie = "6";
					} else if ("6".equals(m_shangyihuanjie)) {
						m_shangyihuanjie = "7";
					} else if ("7".equals(m_shangyihuanjie)) {
						m_shangyihuanjie = "8";
					} else if ("8".equals(m_shangyihuanjie)) {
						m_shangyihuanjie = "9";
					}
					String squeryparam = String.format(
							"JianChaHuanJie=%1$s,RenWuMingXiLiuShuiHao=%2$s",
							m_shangyihuanjie,
							PublicTools.getRowDataItemValue(m_rowdatalist,"_id")
					);
					cExecutor.setQueryParam(squeryparam);
					cExecutor.setQueryId(20409);
				}

			} else if ("未申报".equals(srenwuhuanjie)) {
				cExecutor.setQueryParam("");
				cExecutor.setQueryId(20400);
			} else {
				// Unlike w020412, the stage is not advanced here. An empty or missing value falls
				// back to "1", giving "JianChaHuanJie=1,RenWuMingXiLiuShuiHao=<_id>".
				String sshangyihuanjie = PublicTools.getRowDataItemValue(m_rowdatalist, "当前环节");
				if (sshangyihuanjie == null || "".equals(sshangyihuanjie)) {
					sshangyihuanjie = "1";
				}
				String squeryparam = String.format(
						"JianChaHuanJie=%1$s,RenWuMingXiLiuShuiHao=%2$s",
						sshangyihuanjie,
						PublicTools.getRowDataItemValue(m_rowdatalist,"_id")
				);
				cExecutor.setQueryParam(squeryparam);
				cExecutor.setQueryId(20409);
			}

			cExecutor.setQueryTableName("消防纳管任务检查项目");
			cExecutor.start();
		}else if ("w020405".equals(m_workeitem)){
			PublicTools.setActivityLayout(this, R.layout.c040_loudongxinxixiangqingactivity, R.string.c040_xiaofangnaguanrenwu);
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(1);
			cExecutor.setCallId(1);
			cExecutor.setWorkItem(m_workeitem);
			cExecutor.setFormTitle(R.string.c040_xiaofangnaguanrenwu);
			// This list is filtered by the logged-in user's number.
			cExecutor.setQueryParam(ClientKernel.getKernel().getUserNum());

			cExecutor.setQueryId(10011);
			cExecutor.setQueryTableName("消防纳管任务");
			cExecutor.start();
		}else if ("w020411".equals(m_workeitem)){
			PublicTools.setActivityLayout(this, R.layout.c040_loudongxinxixiangqingactivity, R.string.c040_xiaofangnaguanrenwu);

			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(1);
			cExecutor.setCallId(1);
			cExecutor.setWorkItem(m_workeitem);
			cExecutor.setFormTitle(R.string.c040_xiaofangnaguanrenwu);
			cExecutor.setQueryParam("");
			cExecutor.setQueryId(20412);
			cExecutor.setQueryTableName("消防纳管任务");
			cExecutor.start();
		}
		else if ("w020409".equals(m_workeitem)){
			PublicTools.setActivityLayout(this, R.layout.c040_loudongxinxixiangqingactivity, R.string.c040_xiaofangnaguanrenwu);

			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(1);
			cExecutor.setCallId(1);
			cExecutor.setWorkItem(m_workeitem);
			cExecutor.setFormTitle(R.string.c040_xiaofangnaguanrenwu);
			cExecutor.setQueryParam("");
			cExecutor.setQueryId(20411);
			cExecutor.setQueryTableName("消防纳管任务");
			cExecutor.start();
		}else if ("w020403".equals(m_workeitem)){
			PublicTools.setActivityLayout(this, R.layout.c040_loudongxinxixiangqingactivity, m_frmtitleresid);
			// This branch starts no executor; all data comes from the intent extras. "业主" and "房东"
			// read the NaGuanRenYuanInfor list, and the other types read RowDataItem. An unmatched
			// type shows the layout with no data filled in.
			if ("基本".equals(m_xinxileixing)) {
				m_rowdatalist = bundle.getParcelableArrayList("RowDataItem");
				initXinXiXiangQing(m_rowdatalist);
			} else if ("扩展".equals(m_xinxileixing)) {
				m_rowdatalist = bundle.getParcelableArrayList("RowDataItem");
				initXinXiXiangQing(m_rowdatalist);
			} else if ("消防".equals(m_xinxileixing)) {
				m_rowdatalist = bundle.getParcelableArrayList("RowDataItem");
				initXinXiXiangQing(m_rowdatalist);
			} else if ("业主".equals(m_xinxileixing)) {
				m_rowdatalist_renyuan = bundle.getParcelableArrayList("NaGuanRenYuanInfor");
				initNaGuanRenYuanList(m_rowdatalist_renyuan);
			} else if ("房东".equals(m_xinxileixing)) {
				m_rowdatalist_renyuan = bundle.getParcelableArrayList("NaGuanRenYuanInfor");
				initNaGuanRenYuanList(m_rowdatalist_renyuan);
			} else if ("消防安全管理人".equals(m_xinxileixing)) {
				m_rowdatalist = bundle.getParcelableArrayList("RowDataItem");
				initXinXiXiangQing(m_rowdatalist);
			} else if ("业主详细信息".equals(m_xinxileixing)) {
				m_rowdatalist = bundle.getParcelableArrayList("RowDataItem");
				initXinXiXiangQing(m_rowdatalist);
			} else if ("房东详细信息".equals(m_xinxileixing)) {
				m_rowdatalist = bundle.getParcelableArrayList("RowDataItem");
				initXinXiXiangQing(m_rowdatalist);
			}

		}

	}

	/**
	 * AMap is preferred over Baidu Maps. If neither app is installed, nothing happens and no
	 * message is shown. The AMap call uses only sourceApplication, poiname, lat and lon; the Baidu
	 * call uses the remaining parameters.
	 */
	public void aMap(String sourceApplication, String poiname, String lat, String lon,
					 String origin,
					 String destination,
					 String mode,
					 String region,
					 String origin_region,
					 String destination_region,
					 String coord_type,
					 String zoom,
					 String src){
		//先判断安装的高德地图，再判断百度地图
		if(AMapUtil.isInstallByRead("com.autonavi.minimap")){
			AMapUtil.goToNaviActivity(LouDongXinXiXiangQingMainActivity.this,
					sourceApplication,
					poiname,
					lat,
					lon,
					"1",
					"2");
		}else if(BaiDuIntentUtil.isInstallByRead("com.baidu.BaiduMap")){
			BaiDuIntentUtil.goToNaviActivity(LouDongXinXiXiangQingMainActivity.this,
					origin,
					destination,
					mode,
					region,
					origin_region,
					destination_region,
					coord_type,
					zoom,
					src);

		}
	}

	//显示在地图上...
	private void showOnMap(double lnt,double lat) {
		// Both coordinates must be strictly positive. Zero (an unset position) and any negative
		// value show the toast instead of opening the map.
		if (lnt > 0 && lat > 0) {
			Intent intent = new Intent();
			// The longitude is passed under the key "lng", which Map_Show_Activity reads together
			// with "lat".
			intent.putExtra("lng",lnt);
			intent.putExtra("lat",lat);
			intent.setClass(LouDongXinXiXiangQingMainActivity.this, Map_Show_Activity.class);
			startActivity(intent);
		} else {
			PublicTools.displayToast(
					LouDongXinXiXiangQingMainActivity.this, "无法获取对应gps地址...");
		}

	}


}
