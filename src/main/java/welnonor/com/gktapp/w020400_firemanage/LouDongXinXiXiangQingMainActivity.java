package welnonor.com.gktapp.w020400_firemanage;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.caiji.bean.FlowInst;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.caiji.utils.UploadDatasUtils;
import welnonor.com.gktapp.common.ResultCallBack1;
import welnonor.com.gktapp.common.utils.NetUtil;
import welnonor.com.gktapp.common.utils.SystemUtils;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.Base64Encoder;
import welnonor.com.gktapp.lib.CustonViewPage;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.MobileDataProvider;
import welnonor.com.gktapp.lib.PublicTools;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

//网格化工单--楼栋信息详情
public class LouDongXinXiXiangQingMainActivity extends BPowerRPCActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Both paths point to the same dir_img folder under PATH_BPOWER.
	 */
	private static final String ImagesPath_loudong = PublicTools.PATH_BPOWER + "dir_img/";
	private static final String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";


	private CustonViewPage 		mViewPager;
    private ArrayList<View> 	mPageViews;

    private LayoutInflater 		mInflater;

    private LinearLayout 		mGroups;

    private FrameLayout     	mMain;


    private String m_workeitem;

	private String m_guid;

    private String m_xinxileixing;

	private int m_frmtitleresid;

	private int m_vid;

     //// 从服务器返回的表格数据--楼栋详情
    private List<RowDataItem> m_rowdatalist;

    private List<RowDataItem> m_rowdatalist_zixiang;

    private List<NaGuanRenYuanInfor> m_rowdatalist_renyuan;

    private LouDongXinXiXiangQingItemAdpter m_loudongxinxiitemAdapter;

    private NaGuanRenYuanAdpter m_naguanrenyuanAdapter;

    private String m_sWangGeId;

    private MobileDataProvider m_dbresult = new MobileDataProvider(this);


    private int m_curpageindex = 0; ////当前页面索引

	private List<JianChaXiangMuMingXiInfor> m_jianchaxiangmingxiitems = new ArrayList<JianChaXiangMuMingXiInfor>();


    private List<AttachInfor> m_attaList = new ArrayList<AttachInfor>();
	private List<AttachInfor> m_attaList_buhege = new ArrayList<AttachInfor>();

	private String srenwuhuanjie = "";


	private String m_shangyihuanjie = "";

	/**
	 * The pager adds and removes the views held in mPageViews by position. mPageViews must be
	 * filled before the adapter is used, and its order must not change while pages are attached.
	 */
	private PagerAdapter mPageAdapter = new PagerAdapter() {

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// This holds because instantiateItem returns the same view object it added.
			return arg0 == arg1;

		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {

			((ViewPager) arg0).addView(mPageViews.get(arg1));

			return mPageViews.get(arg1);

		}

		@Override
		public int getCount() {

			return mPageViews.size();

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

			((ViewPager) arg0).removeView(mPageViews.get(arg1));

		}

	};




	/**
	 * resultCode "0" confirms success and "2" logs in again and resubmits. "3" and "6" show
	 * message, and anything else shows message or a default network text when it is empty.
	 */
	private void handleResult(final String resultCode,final String TaskID, final String message){
		if ("0".equals(resultCode)) {
			PublicTools.showWebTipDialog(this, "提示", "数据已成功提交！", new PublicTools.DialogAsk() {
				@Override
				public boolean confirm() {
					// The caller gets result code 20 both here and on the "3" path below.
					LouDongXinXiXiangQingMainActivity.this.setResult(20);
					LouDongXinXiXiangQingMainActivity.this.finish();
					return true;
				}
				@Override
				public boolean cancel() {
					return false;
				}
			},R.drawable.dialog_tip).setCanceledOnTouchOutside(false);
		} else if ("2".equals(resultCode)) {
			// getOwnParams is read only after loadParams succeeds, so a failed load stops the
			// re-login.
			if(!AccountTools.getInstance().loadParams(this)){
				PublicTools.displayToast(this,"params.json参数获取失败！");
			}else{
				AccountTools.getInstance().loginForToken(this, AccountTools.getInstance().getOwnParams().getWebServiceUser(),
						AccountTools.getInstance().getOwnParams().getWebServicePassword(), new AccountTools.AccountCallBack() {
							@Override
							public void loginCallBack(String[] params) {
								if(params==null){
									PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"连接超时,后台登录失败,请重新登录.");
								}else{
									if("0".equals(params[0])){
										// The background login succeeded, so the whole report is
										// rebuilt and sent again from the start.
										doReportEventToWebApi();
									}else if("1".equals(params[0])){
										PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"登录,参数错误.");
									}else if("2".equals(params[0])){
										PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"登录,服务验证失败");
									}else if("3".equals(params[0])){
										PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"登录,其它错误.");
									}else if("4".equals(params[0])){
										PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"登录,接口内部异常.");
									}
								}
							}
						},true);
			}
		} else if ("3".equals(resultCode)) {
			PublicTools.showWebTipDialog(this, "提示", message == null ? "连接失败,可能为网络问题,请重试." : message, new PublicTools.DialogAsk() {
				@Override
				public boolean confirm() {
					LouDongXinXiXiangQingMainActivity.this.setResult(20);
					LouDongXinXiXiangQingMainActivity.this.finish();
					return false;
				}

				@Override
				public boolean cancel() {
					return false;
				}
			}, R.drawable.dialog_wrong);
		} else if ("6".equals(resultCode)) {
			PublicTools.displayLongToast(message);
		} else {
			if (TextUtils.isEmpty(message)) {
				PublicTools.displayLongToast("连接失败,可能为网络问题,请重试.");
			} else {
				PublicTools.displayLongToast(message);
			}
		}
	}


	private void handleTimeOut(){

	}



	/**
	 * 上传作业信息
	 */
	private void doReportEventToWebApi() {
		String sData  = null;
		try {
			sData = getReportEventData();
		} catch (Exception e) {
			PublicTools.displayDebugToast(this,e.toString());
			e.printStackTrace();
		}

		if ("".equals(sData)) {
			PublicTools.displayLongToast("填写的数据不允许为空");
			return;
		}
		if(!NetUtil.checkNetWork(this))
		{
			NetUtil.showNetSettingDialog(LouDongXinXiXiangQingMainActivity.this);
			return;
		}


		// With no cached token, log in before uploading. With a token, it is validated first, and
		// a failed validation falls back to the same login-then-upload path.
		if(TextUtils.isEmpty(PublicTools.WSERVICETOKEN)){
			//登录
			if(!AccountTools.getInstance().loadParams(this)){
				PublicTools.displayToast(this,"params.json参数获取失败！");
			}else {
				// sData is reassigned above, so the anonymous callbacks need this final copy to
				// capture it.
				final String finalSData = sData;
				AccountTools.getInstance().loginForToken(this, AccountTools.getInstance().getOwnParams().getWebServiceUser(),
						AccountTools.getInstance().getOwnParams().getWebServicePassword(), new AccountTools.AccountCallBack() {
							@Override
							public void loginCallBack(String[] params) {
								if(params==null){
									PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"连接超时,后台登录失败,请重新登录.");
								}else{
									if("0".equals(params[0])){
										UploadDatasUtils.getInstance().submitDatas(LouDongXinXiXiangQingMainActivity.this, finalSData, "上报", new UploadDatasUtils.UploadCallBack() {
											@Override
											public void resultCallBack(String[] args) {
												// handleTimeOut has no body, so a null result shows
												// the user nothing.
												if (args == null) {
													handleTimeOut();
												} else {
													String resultCode = args[0];
													try {
														String message = "";
														// The message prefers args[2] and falls back to
														// args[1]. With one element, handleResult's args[1]
														// throws and the outer catch sends "" for both
														// TaskID and message. For example, a length of 3
														// gives message=args[2], a length of 2 gives
														// args[1], and a length of 1 gives "".
														try {
															message = args[2];
														} catch (Exception e) {
															try {
																message = args[1];
															} catch (Exception e1) {

																LogUtil.d("上传数据:",e1.toString());
															}
														}
														handleResult(resultCode, args[1], message);
													} catch (Exception e) {

														handleResult(resultCode, "", "");
													}
												}
											}
										});
									}else if("1".equals(params[0])){
										PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"登录,参数错误.");
									}else if("2".equals(params[0])){
										PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"登录,服务验证失败");
									}else if("3".equals(params[0])){
										PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"登录,其它错误.");
									}else if("4".equals(params[0])){
										PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"登录,接口内部异常.");
									}
								}
							}
						},true);
			}
		}else{
			//验证TOKEN
			final String finalSData = sData;
			// The upload runs only from the success callback. onError below has no body, so an
			// error there ends the attempt without feedback.
			AccountTools.getInstance().isValidateToken(this, PublicTools.WSERVICETOKEN, new ResultCallBack1() {
				@Override
				public void resultSuccess(String[] param) {
					UploadDatasUtils.getInstance().submitDatas(LouDongXinXiXiangQingMainActivity.this, finalSData, "上报", new UploadDatasUtils.UploadCallBack() {
						@Override
						public void resultCallBack(String[] args) {
							if (args == null) {
								handleTimeOut();
							} else {
								String resultCode = args[0];
								try {
									String message = "";
									try {
										message = args[2];
									} catch (Exception e) {
										try {
											message = args[1];
										} catch (Exception e1) {

											LogUtil.d("上传数据:",e1.toString());
										}
									}
									handleResult(resultCode, args[1], message);
								} catch (Exception e) {

									handleResult(resultCode, "", "");
								}
							}
						}
					});				}

				@Override
				public void resultFail(String[] param) {
					//登录
					if(!AccountTools.getInstance().loadParams(LouDongXinXiXiangQingMainActivity.this)) {
						PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this, "params.json参数获取失败！");
					}else{
						AccountTools.getInstance().loginForToken(LouDongXinXiXiangQingMainActivity.this, AccountTools.getInstance().getOwnParams().getWebServiceUser(),
								AccountTools.getInstance().getOwnParams().getWebServicePassword(), new AccountTools.AccountCallBack() {
									@Override
									public void loginCallBack(String[] params) {
										if(params==null){
											PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"连接超时,后台登录失败,请重新登录.");
										}else{
											if("0".equals(params[0])){
												UploadDatasUtils.getInstance().submitDatas(LouDongXinXiXiangQingMainActivity.this, finalSData, "上报", new UploadDatasUtils.UploadCallBack() {
													@Override
													public void resultCallBack(String[] args) {
														if (args == null) {
															handleTimeOut();
														} else {
															String resultCode = args[0];
															try {
																String message = "";
																try {
																	message = args[2];
																} catch (Exception e) {
																	try {
																		message = args[1];
																	} catch (Exception e1) {

																		LogUtil.d("上传数据:",e1.toString());
																	}
																}
																handleResult(resultCode, args[1], message);
															} catch (Exception e) {

																handleResult(resultCode, "", "");
															}
														}
													}
												});
											}else if("1".equals(params[0])){
												PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"登录,参数错误.");
											}else if("2".equals(params[0])){
												PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"登录,服务验证失败");
											}else if("3".equals(params[0])){
												PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"登录,其它错误.");
											}else if("4".equals(params[0])){
												PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"登录,接口内部异常.");
											}
										}
									}
								},true);
					}
				}

				@Override
				public void onError(String param) {

				}
			});
		}
	}


	/**
	 * 组装上报信息
	 */
	private String getReportEventData() throws NoSuchFieldException, IllegalAccessException {

		// Builds a one-element array of the form [{"flowinst":{...},"att":[...]}], returned as a
		// string.
		FlowInst flowInst = new FlowInst();
		flowInst.setReg1(PublicTools.getRowDataItemValue(m_rowdatalist,"街道"));
		flowInst.setReg2(PublicTools.getRowDataItemValue(m_rowdatalist,"社区"));
		flowInst.setCreatetime(PublicTools.getServerTime());
		flowInst.setPlace(PublicTools.getRowDataItemValue(m_rowdatalist,"楼栋地址"));
		String sshixiangbianma ="113998";
		String sjicifucha ="二";
		// Only "4", "6" and "8" are matched. Any other value, including a missing one, keeps the
		// defaults, which equal the "6" case.
		String sxiayihuanjie = PublicTools.getRowDataItemValue(m_rowdatalist, "下一环节");
		if ("4".equals(sxiayihuanjie))
		{
			sshixiangbianma = "113997";
			sjicifucha = "一";
		}
		else if ("6".equals(sxiayihuanjie))
		{
			sshixiangbianma = "113998";
			sjicifucha = "二";
		}
		else if ("8".equals(sxiayihuanjie))
		{
			sshixiangbianma = "113999";
			sjicifucha = "三";
		}
		// For example, a next step of "4" gives "<server time>  建筑：违建测试建筑的第一次复查任务" with event code
		// 113997.
		flowInst.setDisc(String.format("%s  建筑：违建测试建筑的第%s次复查任务",PublicTools.getServerTime(),sjicifucha));
		flowInst.setEventcode(sshixiangbianma);

		String sserver = ClientKernel.getKernel().getUserPropertyStr("全局参数.网格化平台服务器地址");
		// Uses a fixed fallback host when the user property is null or empty.
		if(sserver == null || "".equals(sserver)) {
			sserver = "10.99.89.3:50005";
		}

		flowInst.setObjname(String.format("http://%s/RenWu/Details?id=%s",
				sserver,PublicTools.getRowDataItemValue(m_rowdatalist,"任务编号")));
		flowInst.setOrgname(ClientKernel.getKernel().getUserOrg());
		flowInst.setOrgid(ClientKernel.getKernel().getUserOrgID());
		flowInst.setUser(ClientKernel.getKernel().getUserName());
		flowInst.setSrcsysname("管控通");
		flowInst.setApkversion(SystemUtils.getAppVersion(this));


		JSONArray resultArr = new JSONArray(); //返回
		JSONObject resultJson = new JSONObject();

		//基本信息
		JSONObject basicJson = JSON.parseObject(JSONObject.toJSONString(flowInst));
		resultJson.put("flowinst", basicJson);


		//组装附件
		JSONArray jsonArr = new JSONArray();
		// Only m_attaList_buhege is attached, and m_attaList is not sent. An empty list still
		// sends "att" as [].
		for(AttachInfor item : m_attaList_buhege) {
			JSONObject fileJson = new JSONObject();
			fileJson.put("filename", new File(item.sFilePath).getName());
			fileJson.put("kind", 1);
			//文件转base64;
			String bmStr = Base64Encoder.encode(FileUtil.getBytes(item.sFilePath));
			fileJson.put("byte", bmStr);
			jsonArr.add(fileJson);
		}
		resultJson.put("att", jsonArr);
		resultArr.add(resultJson);

		return resultArr.toString();
	}

}
