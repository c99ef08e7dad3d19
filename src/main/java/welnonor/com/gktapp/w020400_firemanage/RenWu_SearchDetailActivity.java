/*
 * Shows one fire-safety task's result at a single check stage and lets the user step between
 * stages. onCreate reuses the c040 patrol layout, hides its input widgets and shows read-only
 * fields; initViews then parses the launching intent's key=value strings and starts a stage query.
 * Each query runs on GetParamOrSubmitExecutor, whose internalRun stores header rows in dataList
 * and posts a cursor back as message callType + 100. onREUser subtracts the 100, and handleGui
 * fills the header via initData and builds the check-item list. The previous and next buttons
 * change m_shangyihuanjie and re-query, the address icon geocodes the address to open a map, and
 * list taps open the item detail screen.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.common.CursorUtils;
import welnonor.com.gktapp.customui.ListViewForScrollView;
import welnonor.com.gktapp.customui.MarqueeTextView;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.map.e511.Map_Show_Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消防任务查询页面二
 */
public class RenWu_SearchDetailActivity extends BPowerRPCActivity implements AdapterView.OnItemClickListener{
	@Bind(R.id.miaoshu_tv)
	TextView mMiaoshuTv;
	@Bind(R.id.last_result_tv)
	TextView mLastResultTv;
	@Bind(R.id.last_miaoshu_tv)
	TextView mLastMiaoshuTv;
	@Bind(R.id.limit_time_tv)
	TextView mLimitTimeTv;
	@Bind(R.id.bianhao_tv)
	TextView mBianhaoTv;
	@Bind(R.id.rwdd_address_tv)
	TextView mRwddAddressTv;
	@Bind(R.id.address_icon)
	ImageView mAddressIcon;
	@Bind(R.id.c040_listview)
	ListViewForScrollView mC040Listview;
	@Bind(R.id.comm_title_tv)
	MarqueeTextView mCommTitleTv;
	@Bind(R.id.reason_textview)
	TextView mReasonTextview;
	@Bind(R.id.xunchamiaoshu_tv)
	TextView mXunchamiaoshuTv;
	@Bind(R.id.c040_txt_title1)
	TextView mC040TxtTitle1;
	@Bind(R.id.linearLayout1)
	LinearLayout mLinearLayout1;
	@Bind(R.id.linearLayout2)
	LinearLayout mLinearLayout2;
	@Bind(R.id.c040_txt_title2)
	TextView mC040TxtTitle2;
	@Bind(R.id.c040_txt_title3)
	TextView mC040TxtTitle3;

	/**
	 * Task number from the intent's 任务编号 entry; it goes into the title, the description and every
	 * stage query string.
	 */
	private String renwuliushuihao = "";
	/**
	 * Read only when stepping back from stage 2: 自查 leads to stage 0 and 巡查 to stage 1; with its
	 * initial empty value neither matches, so the stage stays 2.
	 */
	private String fenlei = "";
	/**
	 * Current check stage code, used as the key for checkValue and checkShowXunchaInfo and as the
	 * JianChaHuanJie query value; set once from the intent's 当前环节, then moved by refreshData.
	 */
	private int m_shangyihuanjie;

	/**
	 * Header rows for the current stage, replaced by internalRun on each call-type-1 query;
	 * handleGui reads only its first row.
	 */
	private List<JSONObject> dataList;
	private LouDongXinXiXiangQingItemAdpter m_loudongxinxiitemAdapter;
	/**
	 * Every cursor row of the last stage query as a JSON string, handed whole to the item detail
	 * screen together with the tapped position.
	 */
	private List<String> xiaoXiangList;
	/**
	 * Created on the first call-type-1 query and reused for later ones.
	 */
	private CommonAPI commonApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayout(RenWu_SearchDetailActivity.this, R.layout.c040_activity_xuncha, "");
		ButterKnife.bind(this);
		// The shared layout is also used for entering results, so the submit button is hidden here
		// and the stage navigation buttons are shown.
		findViewById(R.id.commit_btn).setVisibility(View.GONE);
		findViewById(R.id.last_btn_baseinfo).setVisibility(View.VISIBLE);
		findViewById(R.id.next_btn_baseinfo).setVisibility(View.VISIBLE);

		// The input spinner and edit box are swapped for the read-only result and description text
		// views.
		findViewById(R.id.reason_sp).setVisibility(View.GONE);
		findViewById(R.id.miaoshu_edit).setVisibility(View.GONE);
		mReasonTextview.setVisibility(View.VISIBLE);
		mXunchamiaoshuTv.setVisibility(View.VISIBLE);

		initViews();
	}

	private void initViews() {
		if (super.getIntent() == null){
			finish();
		}
		JSONObject json = new JSONObject();
		try {
			// Each entry has the form key=value. Splitting on = keeps the text before the first =
			// as the key and the text up to the next = as the value, so 楼栋地址=abc gives key 楼栋地址
			// and value abc; an entry with nothing after = gets an empty value.
			String[] data = super.getIntent().getStringArrayExtra("data");
			for (String key : data){
				String[] temp = key.split("=");
				String key1 = temp[0];
				String value = "";
				if (temp.length > 1){
					value = temp[1];
				}
				json.put(key1, value);
			}
			// getString throws JSONException for a missing key, which skips the remaining header
			// assignments; parseInt expects 当前环节 to hold a decimal integer such as 2.
			renwuliushuihao = json.getString("任务编号");
			m_shangyihuanjie = Integer.parseInt(json.getString("当前环节"));
			mCommTitleTv.setText(String.format("%s消防安全任务",renwuliushuihao));
			mLimitTimeTv.setText(json.getString("处理期限"));
			mBianhaoTv.setText(json.getString("楼栋编码"));
			mRwddAddressTv.setText(json.getString("楼栋地址"));

		} catch (JSONException e) {
			e.printStackTrace();
		}


		if(json==null){
			finish();
		}
		// Builds the query for the starting stage: stage 2 and task 123 give
		// JianChaHuanJie=2,RenWuMingXiLiuShuiHao=123. Call type 1 returns both the header rows and
		// the check items.
		String squeryparam="JianChaHuanJie="+m_shangyihuanjie+",RenWuMingXiLiuShuiHao="+renwuliushuihao;
		asynctask(1, squeryparam);

	}

	/**
	 * 向界面填充数据
	 * @param json
	 */
	private void initData(JSONObject json) {
		// The stage name feeds both the instruction sentence and the last-result label; for stage
		// 3 the label is 整改, and if 是否合格 is 1 the result line reads 整改合格.
		String huanjieMingCheng = checkValue(m_shangyihuanjie);
		String renwumiaoshu = String.format("请对%s消防安全任务业主的%s结果进行检查", renwuliushuihao, huanjieMingCheng);
		mMiaoshuTv.setText(renwumiaoshu);
		mLastResultTv.setText(huanjieMingCheng);
		checkShowXunchaInfo();
		try {
			String s;
			// Any 是否合格 value other than the string 1 is shown as 不合格.
			if ("1".equals(json.getString("是否合格"))) {
				s = "合格";
			} else {
				s = "不合格";
			}
			mLastMiaoshuTv.setText(huanjieMingCheng + s);
			mReasonTextview.setText(s);
			mXunchamiaoshuTv.setText(json.getString("描述"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void checkShowXunchaInfo() {
		// Stages 0 and 1 hide the patrol block. Stage 2 labels it as patrol results and every
		// other stage as re-check results, so stage 3 (整改) also gets the 复查 labels.
		if (m_shangyihuanjie!=0 && m_shangyihuanjie!=1) {
			mC040TxtTitle1.setVisibility(View.VISIBLE);
			mLinearLayout1.setVisibility(View.VISIBLE);
			mLinearLayout2.setVisibility(View.VISIBLE);
			switch (m_shangyihuanjie){
				case 2:
					mC040TxtTitle1.setText("巡查结果");
					mC040TxtTitle2.setText("巡查结果");
					mC040TxtTitle3.setText("巡查描述");
					break;
				default:
					mC040TxtTitle1.setText("复查结果");
					mC040TxtTitle2.setText("复查结果");
					mC040TxtTitle3.setText("复查描述");
					break;
			}
		}else{
			mC040TxtTitle1.setVisibility(View.GONE);
			mLinearLayout1.setVisibility(View.GONE);
			mLinearLayout2.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps a stage code from 0 to 8 to its display name; codes outside that range, such as 9 or
	 * -1, fall back to 未申报 like code 0.
	 */
	private String checkValue(int huanjie) {
		String value;
		switch (huanjie) {
			case 0:
				value = "未申报";
				break;
			case 1:
				value = "申报";
				break;
			case 2:
				value = "巡查";
				break;
			case 3:
				value = "整改";
				break;
			case 4:
				value = "一次复查";
				break;
			case 5:
				value = "二次整改";
				break;
			case 6:
				value = "二次复查";
				break;
			case 7:
				value = "三次整改";
				break;
			case 8:
				value = "三次复查";
				break;
			default:
				value = "未申报";
				break;
		}
		return value;
	}

	/**
	 * 获取网络数据
	 * @param calltype
	 * @param datastr
     */
	private void asynctask(int calltype,String datastr) {
		// A new executor is made per request. The activity is passed as the wait callback with
		// flags 0, and the call type serves both as the executor id and to pick the branch in
		// internalRun.
		GetParamOrSubmitExecutor cExecutor;
		cExecutor = new GetParamOrSubmitExecutor(this, 0);
		cExecutor.setID(calltype);
		cExecutor.setCallType(calltype);
		cExecutor.setDataStr(datastr);
		cExecutor.start();
	}

	@OnClick({R.id.address_icon, R.id.last_btn_baseinfo, R.id.next_btn_baseinfo, R.id.bianhao_tv})
	public void onClick(View view) {
		String sloudongbianma;
		switch (view.getId()) {
			case R.id.address_icon:
				// Call type 4 geocodes the displayed address text; handleGui opens the map only if
				// coordinates come back.
				asynctask(4, mRwddAddressTv.getText().toString().trim());
				break;
			case R.id.last_btn_baseinfo://上一环节
				refreshData(-1);
				break;
			case R.id.next_btn_baseinfo://下一环节
				refreshData(1);
				break;
			case R.id.bianhao_tv:
				// Opens the building-info screen by action string with a calltype URI, passing the
				// work item code and the building code currently shown.
				Intent i = new Intent("welnonor.com.gktapp.w020400_firemanage.LouDongXinXiActivity", Uri.parse("calltype://w020403"));
				i.putExtra("WorkItem", "w020403");
				sloudongbianma = String.format("%s",mBianhaoTv.getText().toString().trim());
				i.putExtra("LouDongBianMa", sloudongbianma);
				startActivity(i);
				break;
			default:
				break;
		}
	}

	/**
	 * Moves the stage one step and re-queries. Forward: 0 or 1 jumps to 2, 2–8 increments (8
	 * becomes 9), and 9 or any other value shows 暂无更多 without a query. Backward: 3–9 decrements, 2
	 * goes to 0 or 1 depending on fenlei, and 0, 1 or out-of-range values show 暂无更多.
	 */
	private void refreshData(int direction){
		//direction=-1：上一环节，direction=1：下一环节
		//当前环节
		if(direction>0){
			if(m_shangyihuanjie==0 || m_shangyihuanjie==1){
				m_shangyihuanjie=2;
			}else if(m_shangyihuanjie>1 && m_shangyihuanjie<9){
				m_shangyihuanjie++;
			}else{
				PublicTools.displayToast(RenWu_SearchDetailActivity.this, "暂无更多");
				return;
			}
		}else{
			if(m_shangyihuanjie>2 && m_shangyihuanjie<10){
				m_shangyihuanjie--;
			}else if(m_shangyihuanjie==2){
				if("自查".equals(fenlei)){
					m_shangyihuanjie=0;
				}else if("巡查".equals(fenlei)){
					m_shangyihuanjie=1;
				}
			}else{
				PublicTools.displayToast(RenWu_SearchDetailActivity.this, "暂无更多");
				return;
			}
		}

		// Same query format as in initViews, built from the updated stage; the response replaces
		// both the header and the list.
		String squeryparam="JianChaHuanJie="+m_shangyihuanjie+",RenWuMingXiLiuShuiHao="+renwuliushuihao;
		asynctask(1, squeryparam);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Nothing opens before the first successful list load, or when the stage returned no rows.
		if(xiaoXiangList==null||xiaoXiangList.size()==0){
			return;
		}
		Intent i=new Intent(RenWu_SearchDetailActivity.this,RenWu_XiaoXiangAct.class);
		// The List is cast to Serializable for the extra; the ArrayList built in handleGui meets
		// this.
		i.putExtra("data", (Serializable)xiaoXiangList);
		i.putExtra("pos",position);
		startActivity(i);
	}

	/**
	 *网路返回数据
	 * @param cExec
	 * @param nWhat
	 * @param cObj
     * @param nArg1
     * @param nArg2
     */
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2)
	{
		// 通用ES接口处理结果.
		Message msgdata = new Message();
		// internalRun posts callType + 100, so subtracting 100 restores the call type: 101 becomes
		// 1 and 104 becomes 4, matching the cases in handleGui.
		msgdata.what=nWhat - 100;
		msgdata.arg1=nArg1;
		msgdata.arg2=nArg2;
		msgdata.obj=cObj;
		handleGui(msgdata);
	}

	/**
	 * 网络数据UI线程处理
	 * @param message
     */
	private void handleGui(Message message) {
		switch (message.what) {
			case 1:
				//任务标题
				if (dataList!=null && dataList.size() > 0) {
					// The header is filled from dataList whenever request 20415 returned rows,
					// even if the check-item query failed.
					initData(dataList.get(0));
				}
				int revalue = message.arg1;
				// arg1 is 0 when internalRun got a non-null cursor and -1 otherwise.
				if (0 == revalue) {
					Cursor cursor = (Cursor) message.obj;//返回的Cursor
					try {
						xiaoXiangList=new ArrayList<String>();
						// A conversion failure leaves xiaoXiangList empty or partly filled, while
						// the adapter below is still built from the cursor.
						List<JSONObject> list=CursorUtils.getJsonFromCursor(cursor);
						for(JSONObject json:list){
							xiaoXiangList.add(json.toString());
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					m_loudongxinxiitemAdapter=new LouDongXinXiXiangQingItemAdpter(RenWu_SearchDetailActivity.this);
					if(cursor.moveToFirst()){
						for(int i=0;i<cursor.getCount();i++){
							String fujiliushuihao=cursor.getString(cursor.getColumnIndex("父流水号"));
							// Only top-level check items, whose 父流水号 is null, empty or 0, become
							// list rows.
							if(fujiliushuihao==null||"".equals(fujiliushuihao)||"0".equals(fujiliushuihao)){
								String sfieldname=String.format("%s.%s", cursor.getString(cursor.getColumnIndex("检查项编号")), cursor.getString(cursor.getColumnIndex("检查项内容")));
								String shifouhege=cursor.getString(cursor.getColumnIndex("是否合格"));
								// A null 是否合格 counts as 0 and shows 不合格; values other than 1 and 0
								// are shown as received.
								if(shifouhege==null){
									shifouhege="0";
								}else{
									shifouhege=cursor.getString(cursor.getColumnIndex("是否合格"));
								}
								if("1".equals(shifouhege)){
									shifouhege="合格";
								}else if("0".equals(shifouhege)){
									shifouhege="不合格";
								}
						
								RowDataItem aitem = new RowDataItem();
								aitem.setFieldName(sfieldname);
								// The hidden value holds a tag built from the current cursor row,
								// so it must be read before moveToNext.
								aitem.setFieldHideValue(PublicTools.generateItemDataTag(cursor));
								aitem.setFieldValue(shifouhege);
								m_loudongxinxiitemAdapter.addInfor(aitem);
							}
							// moveToNext runs for every row, kept or skipped, so the loop visits
							// each of the getCount rows once.
							cursor.moveToNext();
						}
					}
					mC040Listview.setAdapter(m_loudongxinxiitemAdapter);
					// Taps go to onItemClick, which uses the position to pick an entry from
					// xiaoXiangList.
					mC040Listview.setOnItemClickListener(this);
				} else {
					// On failure obj holds the string sent by internalRun; the extra 暂无数据 toast
					// appears only when no header rows arrived either.
					if (dataList == null || dataList.size() == 0) {
						PublicTools.displayToast(RenWu_SearchDetailActivity.this, "暂无数据");
					}
					PublicTools.displayToast(RenWu_SearchDetailActivity.this,(String) message.obj);
				}
				break;
			case 4:
				if (message.arg1 == 0) {
					// The array is [longitude, latitude]. Both must be positive to open the map,
					// so a result of [0,0] shows the no-gps toast.
					double[] point =  ((double[]) message.obj);
					double lnt = point[0];
					double lat = point[1];
					if (lnt > 0 && lat > 0) {
						Intent intent = new Intent();
						intent.putExtra("lng", lnt);
						intent.putExtra("lat", lat);
						intent.setClass(RenWu_SearchDetailActivity.this, Map_Show_Activity.class);
						startActivity(intent);
					} else {
						PublicTools.displayToast(RenWu_SearchDetailActivity.this, "无法获取对应gps地址...");
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs one remote request through the client kernel. callType and dataStr must be set before
	 * start, and internalRun reports back through sendUserMessage with what = callType + 100.
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor
	{
		private int callType;
		private String dataStr;
		public int getCallType() {
			return callType;
		}

		public void setCallType(int callType) {
			this.callType = callType;
		}

		public void setDataStr(String dataStr) {
			this.dataStr = dataStr;
		}

		public GetParamOrSubmitExecutor(
				BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), RenWu_SearchDetailActivity.this, iProc, nFlags);

		}

		@Override
		protected int internalRun() {
			switch (callType) {
				case 1:
					if (commonApi == null) {
						commonApi = new CommonAPI(RenWu_SearchDetailActivity.this);
					}
					try {
						// dataList is replaced by the 20415 result; if that call throws
						// JSONException, it stays as this new empty list.
						dataList = new ArrayList<JSONObject>();
						dataList = commonApi.getJsonFromMobileData(this, 20415, dataStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Check items for the same stage come from request code 20409 with the same
					// query string; any non-null cursor counts as success, even one with zero
					// rows.
					Cursor cursor=commonApi.getFromMobileData(this, 20409, dataStr);
					if (cursor!=null && cursor.getCount()>-1)
						sendUserMessage(callType + 100, cursor, 0, 0);
					else
						sendUserMessage(callType + 100, "", -1, 0);
					break;
				case 4:

					String dizhi = dataStr;
					if (!TextUtils.isEmpty(dizhi)) {
						// Geocodes with the city argument 深圳. A message is posted only for a
						// two-element result, so an empty address or a failed lookup sends nothing
						// and handleGui never sees call type 4.
						double[] point = PublicTools.getAddFromBaidu(dizhi, "深圳");
						if (point != null && point.length == 2) {
							sendUserMessage(callType + 100, point, 0, 0);
						}
					}
					break;
				default:
					break;
			}
			return super.internalRun();
		}
	}
}
