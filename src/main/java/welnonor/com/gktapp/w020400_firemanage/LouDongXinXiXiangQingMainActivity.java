package welnonor.com.gktapp.w020400_firemanage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.bean.FlowInst;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.caiji.utils.UploadDatasUtils;
import welnonor.com.gktapp.common.ResultCallBack1;
import welnonor.com.gktapp.common.utils.NetUtil;
import welnonor.com.gktapp.common.utils.PicUtils;
import welnonor.com.gktapp.common.utils.SystemUtils;
import welnonor.com.gktapp.lib.AMapUtil;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.BaiDuIntentUtil;
import welnonor.com.gktapp.lib.Base64Encoder;
import welnonor.com.gktapp.lib.CustonViewPage;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.MobileDataProvider;
import welnonor.com.gktapp.lib.MobileWorkManager;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.map.e511.Map_Show_Activity;
import welnonor.com.gktapp.qrcode.android.CaptureActivity;
import welnonor.com.gktapp.w020001_diaoduguanli.C001_ViewImages;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//网格化工单--楼栋信息详情
// Building information detail screen. Its background task executor handles querying,
// saving check item data, image fetching and address-to-coordinate lookups.
/**
 * Shows building info and its inspection items on paged views, and builds the submission for the
 * check result.
 *
 * Detail screen for a building's inspection items. Page 0 of the pager holds the item list, and
 * each top-level check item gets its own page after it. Results of background queries, saves,
 * image fetches and map lookups arrive as messages and are applied in handleGui.
 */
public class LouDongXinXiXiangQingMainActivity extends BPowerRPCActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Both paths point to the same dir_img folder under PATH_BPOWER.
	 *
	 * Images go under this folder plus one subfolder per work item, e.g. PATH_BPOWER +
	 * "dir_img/w020406/".
	 *
	 * Local photos are stored in one subfolder per work item under this path.
	 */
	private static final String ImagesPath_loudong = PublicTools.PATH_BPOWER + "dir_img/";//图片的保存路径
	/**
	 * Base folder for camera photos. onClick appends a subfolder per photo slot, named from the
	 * work item, the table name and the photo number, plans a unique .jpg name inside it, and
	 * writes the full path into the slot's hidden text view before the camera starts.
	 * onActivityResult later reads that path back to find the file.
	 */
	private static final String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";


	/**
	 * Pages change only through setCurrentItem, called from the previous and next buttons, from a
	 * tap on the item list and from refreshListView. Each of those also updates m_curpageindex, so
	 * the index and the visible page stay in step.
	 */
	private CustonViewPage 		mViewPager;
    /**
     * 页面视图：第0页为楼栋信息，之后每页对应一个巡检项
     *
     * Index 0 is the list page. Indices 1..n are the per-item pages, in the cursor order of their
     * top-level rows. handleGui reads index 0 without checking, so the list page must exist before
     * a query result arrives.
     */
    private ArrayList<View> 	mPageViews;

    /**
     * Created only on the checklist path in onCreate. It inflates page 0 there, and handleGui uses
     * it to inflate one c040_activity_xuncha_detail page per top-level item.
     */
    private LayoutInflater 		mInflater;

    private LinearLayout 		mGroups;

    /**
     * Root frame that becomes the content view on the checklist path. The pager is looked up
     * inside it, so the other screens, which call setActivityLayout instead, have no pager and no
     * mPageViews.
     */
    private FrameLayout     	mMain;


    /**
     * Chooses the path in handleGui: "w020406" builds the paged checklist, while "w020405",
     * "w020409" and "w020411" build the task list. It also names the image subfolder in case 3.
     */
    private String m_workeitem;//工作项标识

	/**
	 * Generated once in onCreate and passed to every save packet, so repeated saves from one
	 * screen carry the same identifier.
	 */
	private String m_guid;

    /**
     * Taken from the XinXiLeiXing extra. On the w020403 path it chooses between the field list and
     * the people list, and in onItemClick it decides whether a tap fetches a photo or opens a
     * person's details.
     */
    private String m_xinxileixing;

	/**
	 * Title resource for the screen. It starts as c040_loudongcaijijichuxinxi2 but Bundle.getInt
	 * overwrites it with 0 when the CurFrmTitleResId extra is absent, and the checklist path then
	 * falls back to c040_xiaofangnaguanrenwu. It is also passed on to child screens opened from
	 * the task list.
	 */
	private int m_frmtitleresid;

	/**
	 * Holds the id of the last clicked view, because onClick sets it first thing. The same value
	 * is used as the request code for the camera, so onActivityResult recognises a photo result by
	 * comparing requestCode with it, and the save failure path re-enables the view with this id.
	 */
	private int m_vid;          //控制保存按钮有效性的ID

     //// 从服务器返回的表格数据--楼栋详情
    private List<RowDataItem> m_rowdatalist;

    /**
     * Parsed in onItemClick from the hidden value of the checklist row that was tapped, that is,
     * the whole cursor row of that top-level item.
     */
    private List<RowDataItem> m_rowdatalist_zixiang;

    /**
     * People passed in the NaGuanRenYuanInfor extra for the 业主 and 房东 views. onItemClick indexes
     * it by list position, which matches because initNaGuanRenYuanList adds one adapter row per
     * person in the same order.
     */
    private List<NaGuanRenYuanInfor> m_rowdatalist_renyuan;

    //建筑/房东详情 Adapter
    /**
     * 楼栋巡检项的Adapter
     */
    private LouDongXinXiXiangQingItemAdpter m_loudongxinxiitemAdapter;

    //纳管人员 Adapter
    private NaGuanRenYuanAdpter m_naguanrenyuanAdapter;

    /**
     * First column of the first row returned by query 10011. It is sent as the parameter of query
     * 20408 right after that result, and again when a child detail screen returns result 20.
     */
    private String m_sWangGeId;    //网格ID

    /**
     * Single data provider shared by every query call. queryDb fills it and getCursor is read
     * right after, and the cursor handed to handleGui in ObjPass is that provider's cursor.
     */
    private MobileDataProvider m_dbresult = new MobileDataProvider(this);


    /**
     * Index into mPageViews used to find the views for a returned photo.
     *
     * This is the index into mPageViews that every per-page lookup below uses. The building code
     * and the address are always read from page 0 instead.
     */
    private int m_curpageindex = 0; ////当前页面索引

	// **************下面的是巡查结果*********//
	/**
	 * 作用：保存检查项明细信息
	 */
	private List<JianChaXiangMuMingXiInfor> m_jianchaxiangmingxiitems = new ArrayList<JianChaXiangMuMingXiInfor>();


    /**
     * Every photo and signature saved in onActivityResult is appended here, and entries are only
     * ever added. The whole list is attached to the save packet, and genParams_jianchaxiangxinxi
     * picks the failed-question photos from it by path.
     */
    private List<AttachInfor> m_attaList = new ArrayList<AttachInfor>();
	/**
	 * Rebuilt on each genParams_jianchaxiangxinxi call from the m_attaList entries whose path
	 * equals a photo of a question marked 不合格. getReportEventData encodes only these files into
	 * the web report.
	 */
	private List<AttachInfor> m_attaList_buhege = new ArrayList<AttachInfor>();

	/**
	 * Display text of the task's 任务状态 produced by switchValue. In onCreate the value '未申报' selects
	 * query 20400; any other value selects 20409, and the text also fills the description and
	 * previous-result views on page 0.
	 */
	private String srenwuhuanjie = "";


	/**
	 * Used only on the w020412 path: the row's 当前环节 advanced one step, with 0 and 1 both going to
	 * 2 and 8 going to 9, then sent as JianChaHuanJie in the parameter of query 20409.
	 */
	private String m_shangyihuanjie = "";

	/**
	 * Adapter over mPageViews that keeps every page alive. instantiateItem adds the stored view to
	 * the pager and destroyItem removes it again, so a page keeps its entered text and choices
	 * while off screen. Pages appended to mPageViews show only after setAdapter is called again,
	 * which handleGui does after adding them.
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
	 * Turns the upload result code into UI. '0' shows a success dialog whose confirm closes the
	 * screen with result 20; '2' logs in again for a new token and then rebuilds and resends the
	 * report through doReportEventToWebApi; '3' shows an error dialog whose confirm also closes
	 * with 20; '6' shows the message as a toast; any other code shows the message, or a network
	 * text when the message is empty.
	 */
	private void handleResult(final String resultCode,final String TaskID, final String message){
		if ("0".equals(resultCode)) {
			PublicTools.showWebTipDialog(this, "提示", "数据已成功提交！", new PublicTools.DialogAsk() {
				@Override
				public boolean confirm() {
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
			// loadParams must succeed before getOwnParams is read. On failure only a toast is
			// shown and the report is not sent again.
			if(!AccountTools.getInstance().loadParams(this)){
				PublicTools.displayToast(this,"params.json参数获取失败！");
			}else{
				Params own = AccountTools.getInstance().getOwnParams();
				AccountTools.getInstance().loginForToken(this, own.getWebServiceUser(),
						own.getWebServicePassword(), new AccountTools.AccountCallBack() {
							@Override
							public void loginCallBack(String[] params) {
								if(params==null){
									PublicTools.displayToast(LouDongXinXiXiangQingMainActivity.this,"连接超时,后台登录失败,请重新登录.");
								}else{
									// Login codes: '0' succeeded, '1' to '4' show a toast naming
									// the failure, and any other code shows nothing.
									if("0".equals(params[0])){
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
			// Code '6' only shows the message; the screen stays open.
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
		// The JSON is built once, and all three send routes below use this same string.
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
		// Without a network the settings dialog is shown and nothing is sent or queued.
		if(!NetUtil.checkNetWork(this))
		{
			NetUtil.showNetSettingDialog(LouDongXinXiXiangQingMainActivity.this);
			return;
		}


		// Three routes reach submitDatas. With no token yet it logs in first; with a token that
		// isValidateToken accepts it sends straight away; with a token it rejects it logs in again
		// and then sends. In every route a failed login only shows a toast, and the report is not
		// kept for later.
		if(TextUtils.isEmpty(PublicTools.WSERVICETOKEN)){
			//登录
			if(!AccountTools.getInstance().loadParams(this)){
				PublicTools.displayToast(this,"params.json参数获取失败！");
			}else {
				// Copied into a final local because the anonymous callbacks can only capture
				// effectively final variables, and sData is assigned twice above.
				final String finalSData = sData;
				Params own = AccountTools.getInstance().getOwnParams();
				AccountTools.getInstance().loginForToken(this, own.getWebServiceUser(),
						own.getWebServicePassword(), new AccountTools.AccountCallBack() {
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
													// args[0] is the result code. The message is args[2]
													// when present, else args[1]. If args has a single
													// element, reading args[1] for the task id throws
													// and handleResult is called with empty texts, which
													// then shows the network message for an unknown
													// code.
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
		}else{
			//验证TOKEN
			final String finalSData = sData;
			// isValidateToken picks the route: resultSuccess sends with the current token,
			// resultFail logs in again before sending, and onError does nothing, so nothing is
			// sent in that case.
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
						Params own = AccountTools.getInstance().getOwnParams();
						AccountTools.getInstance().loginForToken(LouDongXinXiXiangQingMainActivity.this, own.getWebServiceUser(),
								own.getWebServicePassword(), new AccountTools.AccountCallBack() {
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

		// Builds the JSON array for the web report: one object whose 'flowinst' holds the task's
		// area, place, time, description, event code, detail link and current user, and whose
		// 'att' holds the failed-question photos. It reads m_rowdatalist and m_attaList_buhege, so
		// genParams_jianchaxiangxinxi must have run first to fill the photo list.
		FlowInst flowInst = new FlowInst();
		flowInst.setReg1(PublicTools.getRowDataItemValue(m_rowdatalist,"街道"));
		flowInst.setReg2(PublicTools.getRowDataItemValue(m_rowdatalist,"社区"));
		flowInst.setCreatetime(PublicTools.getServerTime());
		flowInst.setPlace(PublicTools.getRowDataItemValue(m_rowdatalist,"楼栋地址"));
		// The defaults, '113998' and '二', apply whenever 下一环节 is not '4', '6' or '8', the same
		// values the '6' branch sets.
		String sshixiangbianma ="113998";
		String sjicifucha ="二";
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
		// For example, a next step of "4" gives "<server time>  建筑：<楼栋地址>的第一次复查任务" with event code
		// 113997.
		flowInst.setDisc(String.format("%s  建筑：%s的第%s次复查任务",PublicTools.getServerTime(),PublicTools.getRowDataItemValue(m_rowdatalist,"楼栋地址"),sjicifucha));
		flowInst.setEventcode(sshixiangbianma);

		// The platform server comes from the user property 全局参数.网格化平台服务器地址; when it is null or
		// empty a fixed host and port written in the code is used.
		String sserver = ClientKernel.getKernel().getUserPropertyStr("全局参数.网格化平台服务器地址");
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
		// The FlowInst bean is turned into JSON text with fastjson and parsed back, so its
		// properties become plain keys of the 'flowinst' object.
		resultJson.put("flowinst", basicJson);


		//组装附件
		JSONArray jsonArr = new JSONArray();
		// Only m_attaList_buhege, the photos of the failed questions, is attached, and m_attaList
		// is not sent. An empty list still sends "att" as [].
		for(AttachInfor item : m_attaList_buhege) {
			JSONObject fileJson = new JSONObject();
			// Only the file's name, not its folder, is sent as filename. The file is read whole
			// and Base64-encoded into 'byte', so the JSON size grows with each photo.
			fileJson.put("filename", new File(item.sFilePath).getName());
			fileJson.put("kind", 1);
			//文件转base64;
			String bmStr = Base64Encoder.encode(FileUtil.getBytes(item.sFilePath));
			fileJson.put("byte", bmStr);
			jsonArr.add(fileJson);
		}
		resultJson.put("att", jsonArr);
		resultArr.add(resultJson);

		// The result is a one-element array, e.g. [{"flowinst":{...},"att":[...]}].
		return resultArr.toString();
	}

    /**
     * Handles three kinds of returns. A signature from the drawing screen with result 20 is shown
     * on page 0 and attached. A child detail screen returning 20 reruns the task-list query. A
     * camera result whose request code equals m_vid reads the path planned in onClick from the
     * slot's hidden view, decodes the image at the service image size, writes it back as JPEG at
     * quality 80 to the same path, shows it in the slot and attaches it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The drawing screen must return result 20 with a SignFileName extra holding the image
        // path; the attachment is recorded with the signature view's id.
        if (R.id.loudongqianmingzhaopian_iv == requestCode) {
            if (20 == resultCode) {
                String sFullFileImageName;
                Bundle extras = data.getExtras();
                if (extras != null) {
                    sFullFileImageName = (String) extras.get("SignFileName");
                    AttachInfor aitem = new AttachInfor();
                    aitem.ID = R.id.loudongqianmingzhaopian_iv;
                    aitem.sFilePath = sFullFileImageName;
                    aitem.sFileName = sFullFileImageName;
                    aitem.sFileType = "1";
                    // The signature file is decoded at full size for display, unlike camera
                    // photos, which are scaled first.
                    PublicTools.setImageViewImg(mPageViews.get(0), R.id.loudongqianmingzhaopian_iv, BitmapFactory.decodeFile(sFullFileImageName));
                    m_attaList.add(aitem);
                }
            }
        } else if (R.id.c040_lvxinxixiangqing == requestCode) {
            if (20 == resultCode) {
                // Reloads the task list after a detail screen finishes with 20: w020405 queries
                // 20408 with the stored grid id and w020409 queries 20411 with no parameter. The
                // new cursor replaces the list adapter in handleGui.
                GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
                cExecutor.setID(1);
                cExecutor.setCallId(1);
                cExecutor.setWorkItem(m_workeitem);
                cExecutor.setFormTitle(R.string.c040_xiaofangnaguanrenwu);
                if ("w020405".equals(m_workeitem)) {
                    cExecutor.setQueryParam(m_sWangGeId);
                    cExecutor.setQueryId(20408);
                } else if ("w020409".equals(m_workeitem)) {
                    cExecutor.setQueryParam("");
                    cExecutor.setQueryId(20411);
                }
                cExecutor.setQueryTableName("消防纳管任务");
                cExecutor.start();
            }
        } else if (requestCode == m_vid) {
            // Only RESULT_OK continues; a cancelled capture adds nothing to the view or the
            // attachment list.
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            // The four if-chains map the tapped slot image to its hidden path view on the current
            // page. Only the branch matching m_vid assigns, so the separate chains do not
            // overwrite one another.
            String sFullFileImageName = "";
            if (m_vid == R.id.question1_iv1) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question1_iv1);
            } else if (m_vid == R.id.question1_iv2) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question1_iv2);
            } else if (m_vid == R.id.question1_iv3) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question1_iv3);
            }
            if (m_vid == R.id.question2_iv1) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question2_iv1);
            } else if (m_vid == R.id.question2_iv2) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question2_iv2);
            } else if (m_vid == R.id.question2_iv3) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question2_iv3);
            }
            if (m_vid == R.id.question3_iv1) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question3_iv1);
            } else if (m_vid == R.id.question3_iv2) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question3_iv2);
            } else if (m_vid == R.id.question3_iv3) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question3_iv3);
            }
            if (m_vid == R.id.question4_iv1) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question4_iv1);
            } else if (m_vid == R.id.question4_iv2) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question4_iv2);
            } else if (m_vid == R.id.question4_iv3) {
                sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question4_iv3);
            }
            // With EXTRA_OUTPUT set the camera writes the file itself and data is often null; then
            // the planned file is decoded. Otherwise a returned URI's path is used, or the small
            // 'data' bitmap in the extras.
            Bitmap bmp = null;
            if (data == null) {
                bmp = PicUtils.getBitmapFromFile(new File(sFullFileImageName), StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(Bitmap.Config.ARGB_8888, true);
            } else {
                Uri uriphoto = data.getData();
                if (uriphoto != null) {
                    bmp = PicUtils.getBitmapFromFile(new File(uriphoto.getPath()), StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        bmp = (Bitmap) extras.get("data");
                    }
                }
            }
            // When neither the URI nor the extras gave a bitmap, the planned file is decoded as a
            // last try.
            if (bmp == null) {
                bmp = PicUtils.getBitmapFromFile(new File(sFullFileImageName), StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(Bitmap.Config.ARGB_8888, true);
            }
            if (bmp == null) {
                PublicTools.displayLongToast("拍照失败，请检查你的相机！");
                return;
            }
            // Opening the stream truncates the file the camera wrote. The image is already decoded
            // in memory, so it is written back from the bitmap; if the stream cannot be opened,
            // nothing is shown or attached.
            FileOutputStream outputStream = null;
            try {
                File out = new File(sFullFileImageName);
                out.getName();
                outputStream = new FileOutputStream(out);
            } catch (FileNotFoundException e) {
            }
            if (outputStream != null) {
                AttachInfor aitem = new AttachInfor();
                aitem.ID = m_vid;
                aitem.sFilePath = sFullFileImageName;
                aitem.sFileName = sFullFileImageName;
                aitem.sFileType = "1";
                // The scaled bitmap is compressed as JPEG at quality 80 over the original file, so
                // the attached file is the scaled version.
                final boolean b = bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
                File out = null;
                // Only a successful compress onto a file that exists afterwards shows the bitmap
                // in the tapped slot and records the attachment.
                if (b) {
                    out = new File(sFullFileImageName);
                    if (out.exists()) {
                        PublicTools.setImageViewImg(mPageViews.get(m_curpageindex), m_vid, bmp);
                        m_attaList.add(aitem);
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Page changes are tracked through m_curpageindex by the click handlers, so the listener
     * methods have nothing to do.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Returns true, after a '<field>不能为空' toast, when svalue is empty. Callers pass the three
     * photo paths of one question joined together, so one photo out of three is enough; e.g. '' +
     * '/a.jpg' + '' has length 6 and passes.
     */
    private boolean checkValueNull(String svalue, String sfield) {
        if (svalue.length() < 1) {
            PublicTools.displayLongToast(String.format("%s不能为空", sfield));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true as soon as something required is missing. For each item it needs the item
     * page's 巡查描述 text and the page-0 描述, and, for each visible question slot, at least one photo
     * path. Item i is checked on page i+1, which matches because handleGui adds adapter rows and
     * pages in the same cursor order.
     */
    private boolean checkValueNull() {
        boolean isok = false;
        int icount_mingxi = m_loudongxinxiitemAdapter.getCount();
        for (int i = 0; i < icount_mingxi; i++) {
            int pageindex = 1 + i;
            List<RowDataItem> rowdatalistfu = PublicTools.initRowDataItemList(m_loudongxinxiitemAdapter.getItem(i).getFieldHideValue());
            // The toast label is the item's 检查项内容 plus '检查描述', read from the hidden value
            // handleGui stored for the item.
            if (PublicTools.checkValueNull(mPageViews.get(pageindex), R.id.xuncha_miaoshu_tv, String.format("%s%s", PublicTools.getRowDataItemValue(rowdatalistfu, "检查项内容"), "检查描述"))) {
                isok = true;
                break;
            }
            // The page-0 description is checked inside the loop, so it is required whenever there
            // is at least one item; with no items nothing is checked and the save goes ahead.
            if (PublicTools.checkValueNull(mPageViews.get(0), R.id.miaoshu_edit, "检查描述")) {
                isok = true;
                break;
            }
            // A slot's question TextView is made visible in handleGui only for queries 20409 and
            // 20400, so only those slots need photos; on 20410 no photo is asked for.
            int isvisible = ((TextView) mPageViews.get(pageindex).findViewById(R.id.question1)).getVisibility();
            if (View.VISIBLE == isvisible) {
                List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList(PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question1_hidevalues));
                if (checkValueNull(String.format("%s%s%s", PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question1_iv1), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question1_iv2), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question1_iv3)), String.format("%s%s", PublicTools.getRowDataItemValue(rowdatalist, "检查项内容"), "照片"))) {
                    return true;
                }
            }
            isvisible = ((TextView) mPageViews.get(pageindex).findViewById(R.id.question2)).getVisibility();
            if (View.VISIBLE == isvisible) {
                List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList(PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question2_hidevalues));
                if (checkValueNull(String.format("%s%s%s", PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question2_iv1), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question2_iv2), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question2_iv3)), String.format("%s%s", PublicTools.getRowDataItemValue(rowdatalist, "检查项内容"), "照片"))) {
                    return true;
                }
            }
            isvisible = ((TextView) mPageViews.get(pageindex).findViewById(R.id.question3)).getVisibility();
            if (View.VISIBLE == isvisible) {
                List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList(PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question3_hidevalues));
                if (checkValueNull(String.format("%s%s%s", PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question3_iv1), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question3_iv2), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question3_iv3)), String.format("%s%s", PublicTools.getRowDataItemValue(rowdatalist, "检查项内容"), "照片"))) {
                    return true;
                }
            }
            isvisible = ((TextView) mPageViews.get(pageindex).findViewById(R.id.question4)).getVisibility();
            if (View.VISIBLE == isvisible) {
                List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList(PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question4_hidevalues));
                if (checkValueNull(String.format("%s%s%s", PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question4_iv1), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question4_iv2), PublicTools.getTextViewText(mPageViews.get(pageindex), R.id.txt_question4_iv3)), String.format("%s%s", PublicTools.getRowDataItemValue(rowdatalist, "检查项内容"), "照片"))) {
                    return true;
                }
            }

        }
        return isok;
    }

	/**
	 * 作用：生成巡查参数(巡查结果)
	 * @return
	 */
	private String genParams_jianchaxiangxinxi() { 
		// Builds the save payload as tagged text in three sections: 消防纳管任务检查表 with the inspector,
		// time, task keys, description, overall verdict, signature path and step; 消防纳管任务明细 with a
		// deadline and the next step; and 消防纳管任务检查表项目 with one 数据项 per answered question and per
		// item. Each value goes through PublicTools.genParam.
		StringBuffer sParams = new StringBuffer();
		// 再次提交时重新收集
		m_jianchaxiangmingxiitems.clear();
		m_attaList_buhege.clear();
		sParams.append("<消防纳管任务检查表>");
		sParams.append("<数据项>");
		// 检查人id 
		sParams.append(PublicTools.genParam("检查人ID",
				ClientKernel.getKernel().getUserNum()));
		// 检查人
		sParams.append(PublicTools.genParam("检查人",
				ClientKernel.getKernel().getUserName()));
		// 检查时间
		sParams.append(PublicTools.genParam("检查时间",
				PublicTools.getServerTime()));
		//任务明细流水号
		String strtmp=PublicTools.getRowDataItemValue(m_rowdatalist,
				"任务明细流水号");
		sParams.append(PublicTools.genParam("任务明细流水号",strtmp));
		// 建筑物编码
		strtmp=PublicTools.getRowDataItemValue(
				m_rowdatalist, "建筑物编码");
		sParams.append(PublicTools.genParam("建筑物编码",strtmp)); 
		// 描述
		strtmp=PublicTools.getTextViewText(mPageViews.get(0), R.id.miaoshu_edit);
		sParams.append(PublicTools.genParam("描述",strtmp));
		// 是否合格
		String sshifouhege=PublicTools.getSpText(mPageViews.get(0), R.id.reason_sp);
		// Only the exact spinner text '合格' maps to '1'; any other choice gives '0'.
		if("合格".equals(sshifouhege))
			sshifouhege="1";
		else
			sshifouhege="0";
		sParams.append(PublicTools.genParam("是否合格",sshifouhege));
		// 签名
		strtmp=PublicTools.getTextViewText(mPageViews.get(0), R.id.txt_loudongqianmingzhaopian_iv);
		// The signature value is the text stored in the page-0 hidden view
		// txt_loudongqianmingzhaopian_iv.
		sParams.append(PublicTools.genParam("签名",strtmp));
		
		//环节
		strtmp=PublicTools.getRowDataItemValue(m_rowdatalist,
				"下一环节");
		// The task's 下一环节 is the step this check belongs to, so it is sent as 检查环节 here and as
		// 当前环节 in the next section.
		sParams.append(PublicTools.genParam("检查环节",strtmp));
		
		sParams.append("</数据项>");
		sParams.append("</消防纳管任务检查表>");
		
		sParams.append("<消防纳管任务明细>");
		sParams.append("<数据项>");
		//下一环节处理期限
		strtmp=PublicTools.getDateTime(PublicTools.getDateAfter(PublicTools.getServerTime_Date(),7));
		sParams.append(PublicTools.genParam("下一环节处理期限",strtmp));
		//当前环节
		String sdangqianhuanjie=PublicTools.getRowDataItemValue(m_rowdatalist, "下一环节");
		sParams.append(PublicTools.genParam("当前环节",sdangqianhuanjie));	
		
		//下一环节
		String sxiayihuanjie=getXiaYiHuanJie(sdangqianhuanjie,sshifouhege);
		// The next step follows the page-0 verdict, not the per-question results: a pass gives
		// '9', and a fail advances one step through getXiaYiHuanJie.
		sParams.append(PublicTools.genParam("下一环节",sxiayihuanjie));	
		
		
		sParams.append("</数据项>");
		sParams.append("</消防纳管任务明细>");
		sParams.append("<消防纳管任务检查表项目>");
		

		//全部巡查项内容的结果数量
		int icount_mingxi=m_loudongxinxiitemAdapter.getCount();
		// For each item i, page i+1 is read. Its visible question slots add child records first
		// and the item record is added after them, so in the output each item's children come
		// before the item.
		for(int i=0;i<icount_mingxi;i++){
			//保存父节信息至item
			JianChaXiangMuMingXiInfor itemfu=new JianChaXiangMuMingXiInfor();
			// The item's own keys come from the hidden value that handleGui stored from its cursor
			// row.
			List<RowDataItem> rowdatalistfu = PublicTools.initRowDataItemList(m_loudongxinxiitemAdapter.getItem(i).getFieldHideValue());
			itemfu.setJianChaXiangLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu, "检查项流水号") );
			itemfu.setJianChaBiaoLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu, "检查表流水号") );
			itemfu.setJianChaXiangMingCheng(PublicTools.getRowDataItemValue(rowdatalistfu, "检查项内容") );
			itemfu.setJianZhuWuBianMa(PublicTools.getRowDataItemValue(rowdatalistfu, "建筑物编码") );
			itemfu.setRenWuMingXiLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu, "任务明细流水号") );
			
			//把子item保存至List中
			//循环4个子项
			boolean ishege=true;
			//循环未跳过的子项
            for(int j=0;j<4;j++){
            	// Each pass of j picks the view ids of one question slot, so all four slots share
            	// the code below.
            	int ijianchaxiangliushuihao=0;
            	int ihidevalues=0;
            	int iresult=0;
            	int iiv1=0;
            	int iiv2=0;
            	int iiv3=0;
            	switch(j){
            		case 0:
            			ijianchaxiangliushuihao=R.id.question1;
            			ihidevalues=R.id.txt_question1_hidevalues;
            			iresult=R.id.question1_result;
            			iiv1=R.id.txt_question1_iv1;
            			iiv2=R.id.txt_question1_iv2;
            			iiv3=R.id.txt_question1_iv3;
            			break;
            		case 1:
            			ijianchaxiangliushuihao=R.id.question2;
            			ihidevalues=R.id.txt_question2_hidevalues;
            			iresult=R.id.question2_result;
            			iiv1=R.id.txt_question2_iv1;
            			iiv2=R.id.txt_question2_iv2;
            			iiv3=R.id.txt_question2_iv3;
            			break;
            		case 2:
            			ijianchaxiangliushuihao=R.id.question3;
            			ihidevalues=R.id.txt_question3_hidevalues;
            			iresult=R.id.question3_result;
            			iiv1=R.id.txt_question3_iv1;
            			iiv2=R.id.txt_question3_iv2;
            			iiv3=R.id.txt_question3_iv3;
            			break;
            		case 3:
            			ijianchaxiangliushuihao=R.id.question4;
            			ihidevalues=R.id.txt_question4_hidevalues;
            			iresult=R.id.question4_result;
            			iiv1=R.id.txt_question4_iv1;
            			iiv2=R.id.txt_question4_iv2;
            			iiv3=R.id.txt_question4_iv3;
            			break;
            	}
            	//获取子项是否有数据，通过判断是否可见
            	int isvisible=((TextView)mPageViews.get(i+1).findViewById(ijianchaxiangliushuihao)).getVisibility();
            	
            	//可见则保存检查项明细信息
            	if(isvisible==View.VISIBLE){
					//新建一个子项的检查明细表的item
            		JianChaXiangMuMingXiInfor item = new JianChaXiangMuMingXiInfor();
		    		// Child records take the table number, building code and task detail number
		    		// from the parent item, and their own item number, name and 父流水号 from the
		    		// slot's hidden value.
		    		item.setJianChaBiaoLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu,
		    				"检查表流水号"));
		    		item.setJianZhuWuBianMa(PublicTools.getRowDataItemValue(rowdatalistfu,
		    				"建筑物编码"));
		    		item.setRenWuMingXiLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu,
		    				"任务明细流水号"));
		    		
		    		//从子项中获取全部信息，并保存至子项
		    		List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList(PublicTools.getTextViewText(
		    				mPageViews.get(i+1), ihidevalues));
		    		item.setJianChaXiangLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalist,
		    				"检查项流水号"));
		    		item.setJianChaXiangMingCheng(PublicTools.getRowDataItemValue(rowdatalist,
		    				"检查项内容"));
		    		// sshifouhege is reused for each question's result text. The header's 是否合格 and
		    		// next step were already written above, so overwriting it here does not change
		    		// them. A text starting with '合格', as setTextViewHege writes, passes; any
		    		// other text fails the question and the parent item.
		    		sshifouhege=PublicTools.getTextViewText(mPageViews.get(i+1),iresult);
		    		//保存子项是否合格的值
		    		if(sshifouhege.startsWith("合格")){
		    			item.setShiFouHeGe("1");
		    			if(ishege)
		    				ishege=true;
		    		}
		    		else{
		    			// One failing question is enough to mark the parent item '0' below.
		    			item.setShiFouHeGe("0");
		    			ishege=false;
		    		}		         
		    		item.setZhaoPian1(PublicTools.getTextViewText(
		    				mPageViews.get(i+1), iiv1));
		    		item.setZhaoPian2(PublicTools.getTextViewText(
		    				mPageViews.get(i+1), iiv2));
		    		item.setZhaoPian3(PublicTools.getTextViewText(
		    				mPageViews.get(i+1), iiv3));
		    		//不合格子项已拍的照片随事件上报
		    		for (AttachInfor atta : m_attaList)
		    			if ("0".equals(item.getShiFouHeGe()) && (atta.sFilePath.equals(item.getZhaoPian1())
		    					|| atta.sFilePath.equals(item.getZhaoPian2()) || atta.sFilePath.equals(item.getZhaoPian3())))
		    				m_attaList_buhege.add(atta);
		    		// Every record on a page, parent and children, gets the same 巡查描述 text from
		    		// that page.
		    		item.setMiaoShu(PublicTools.getTextViewText(mPageViews.get(i+1), R.id.xuncha_miaoshu_tv));  
		    		item.setJianChaXiangFuLiuShuiHao(PublicTools.getRowDataItemValue(
		    				rowdatalist, "父流水号"));
		    		//新建item并保存至列表中
		    		m_jianchaxiangmingxiitems.add(item);
            	}
            }
            //检查子项是否有不合格项：若是有一个不合格项 则是否合格为否
            if(ishege)
            	itemfu.setShiFouHeGe("1");
            else
            	itemfu.setShiFouHeGe("0");
            
            // The parent's keys are set again with the same values as before the slot loop, plus
            // the 父流水号 of the item row.
            itemfu.setJianChaXiangLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu, "检查项流水号") );
            itemfu.setJianChaXiangMingCheng(PublicTools.getRowDataItemValue(rowdatalistfu, "检查项内容") );
            itemfu.setJianChaXiangFuLiuShuiHao(PublicTools.getRowDataItemValue(rowdatalistfu, "父流水号"));
            itemfu.setMiaoShu(PublicTools.getTextViewText(mPageViews.get(i+1), R.id.xuncha_miaoshu_tv));  
       	    // The parent record is added after its children, so the list order is children then
       	    // parent for each page.
       	    m_jianchaxiangmingxiitems.add(itemfu);
		}
		
		//********保存所有子项内容
		
		//获取子项内容的数量大小
		int icount_mingxi1=m_jianchaxiangmingxiitems.size();
		//循环添加巡查项的xml格式
		for(int i=0;i<icount_mingxi1;i++){
			// Writes every record with the same eleven fields. A parent record's 照片 fields are
			// never set, so only child records carry photo paths.
			JianChaXiangMuMingXiInfor item= m_jianchaxiangmingxiitems.get(i);
			sParams.append("<数据项>");
			sParams.append(PublicTools.genParam("检查项父流水号",
					item.getJianChaXiangFuLiuShuiHao()));
			sParams.append(PublicTools.genParam("检查项流水号",
					item.getJianChaXiangLiuShuiHao()));
			sParams.append(PublicTools.genParam("检查项名称", 
					item.getJianChaXiangMingCheng()));
			sParams.append(PublicTools.genParam("检查表流水号",
					item.getJianChaBiaoLiuShuiHao()));
			sParams.append(PublicTools.genParam("建筑物编码",
					item.getJianZhuWuBianMa()));
			sParams.append(PublicTools.genParam("任务明细流水号",
					item.getRenWuMingXiLiuShuiHao()));
			sParams.append(PublicTools.genParam("是否合格",
					item.getShiFouHeGe()));
			sParams.append(PublicTools.genParam("照片1",
					item.getZhaoPian1()));
			sParams.append(PublicTools.genParam("照片2",
					item.getZhaoPian2()));
			sParams.append(PublicTools.genParam("照片3",
					item.getZhaoPian3()));
			sParams.append(PublicTools.genParam("描述",
					item.getMiaoShu()));
			sParams.append("</数据项>");
		}
		sParams.append("</消防纳管任务检查表项目>");
		// The result is the concatenation of the three sections; genParams is called from the save
		// call in internalRun.
		return sParams.toString();
	}

	/**
	  * 作用：根据当前环节和是否合格获取下一环节
	  * @param sdangqianhuanjie 当前环节
	  * @param sshifouhege "1"表示合格
	  * @return
	  */
	  private String getXiaYiHuanJie(String sdangqianhuanjie,String sshifouhege){
		  // Trace: a pass ('1') gives '9' at any step. A fail at step '0' or '1' gives '2', at
		  // steps '2' to '8' gives the step plus one, e.g. '4' gives '5', and any other step, such
		  // as '9' or empty, keeps the default '0'.
		  String sxiayihuanjie="0";
		  if("1".equals(sshifouhege))//合格
			  sxiayihuanjie="9";
		  else  if("0".equals(sdangqianhuanjie))
			  sxiayihuanjie="2";
		  else  if("1".equals(sdangqianhuanjie))
			  sxiayihuanjie="2";
		  else  if("2".equals(sdangqianhuanjie))
			  sxiayihuanjie="3";
		  else  if("3".equals(sdangqianhuanjie))
			  sxiayihuanjie="4";
		  else  if("4".equals(sdangqianhuanjie))
			  sxiayihuanjie="5";
		  else  if("5".equals(sdangqianhuanjie))
			  sxiayihuanjie="6";
		  else  if("6".equals(sdangqianhuanjie))
			  sxiayihuanjie="7";
		  else  if("7".equals(sdangqianhuanjie))
			  sxiayihuanjie="8";
		  else  if("8".equals(sdangqianhuanjie))
			  sxiayihuanjie="9";
		  
		  return sxiayihuanjie;
	  }

	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		// Executor messages carry what = call id + 100, so subtracting 100 gives the call id that
		// handleGui switches on: 1 query, 2 save, 3 image, 4 map point. The cancel message is sent
		// with 100 and so arrives as 0, which only shows its text.
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		this.handleGui(msgdata);
	}

    private void handleGui(Message msg) {
        // arg1 follows internalRun: 1 for a progress text, 0 for success and -1 for failure. A
        // progress message under call 1 returns at the default case, and under calls 2 to 4 it
        // matches no branch, so it changes nothing on screen.
        switch (msg.what) {
            case 0: {
                PublicTools.displayLongToast((String) msg.obj);
            }
            break;
            case 1://一个查询任务执行完后,更新工单列表
            {
                switch (msg.arg1) {
                    case -1: {
                        PublicTools.showMessage(this, (String) msg.obj, "取得任务信息");
                        return;
                    }
                    case 0: {
                        // The query result carries the provider's cursor. It is walked twice
                        // below, first to count top-level rows and then to fill pages, and
                        // moveToFirst resets it before each walk.
                        ObjPass obj = (ObjPass) msg.obj;
                        if (obj != null) {
                            Cursor cursor = obj.cursor;

                            // Only w020406 builds item pages; other work items on this screen
                            // build the task list further down.
                            if("w020406".equals(m_workeitem)) {
                                // Query 20400 shows empty slots, 20409 shows the previous answers
                                // beside new slots, and 20410 shows previous answers only, hiding
                                // the submit and finish buttons; other ids are ignored here.
                                if(obj.queryid == 20409 || obj.queryid == 20400 || obj.queryid == 20410) {
                                    ListView querylist = (ListView)mPageViews.get(0).findViewById(R.id.c040_listview);//巡查任务ListView
                                    m_loudongxinxiitemAdapter = new LouDongXinXiXiangQingItemAdpter(this);
                                    int icount = cursor.getCount();
                                    // fujiicount counts top-level rows; e.g. rows [parent, child,
                                    // child, parent, child] give 2, so pages 1 and 2 are added.
                                    int fujiicount = 0;
                                    if(cursor.moveToFirst()) {
                                        for(int i=0;i<icount;i++) {//得到父流水号为空的 有效的数据（父流水号为空的为有效数据）
                                            String fujiliushuihao = cursor.getString(cursor.getColumnIndex("父流水号"));
                                            // A row is top-level when 父流水号 is null, empty or '0'.
                                            // Children attach to the most recent top-level page,
                                            // so every child row must come after its parent in the
                                            // cursor.
                                            if(fujiliushuihao == null || "".equals(fujiliushuihao) || "0".equals(fujiliushuihao)) {
                                                fujiicount++;
                                            }
                                            cursor.moveToNext();
                                        }
                                    }
                                    int i;
                                    //判断是否是父流水号，是的话让viewpger增加相应数量级的activity viewer
                                    for(i=0;i<fujiicount;i++) {
                                        // Each top-level row gets a fresh detail page, making
                                        // mPageViews hold fujiicount + 1 pages.
                                        mPageViews.add(mInflater.inflate(R.layout.c040_activity_xuncha_detail, null));
                                    }
                                    // With 20410 the submit button on page 0 is hidden, and
                                    // further down the finish button on the last page.
                                    if(obj.queryid == 20410) {
                                        ((Button)mPageViews.get(0).findViewById(R.id.commit_btn)).setVisibility(View.GONE);//提交按钮不显示
                                    }

                                    // setAdapter is called again so the pager reads the new page
                                    // count.
                                    mViewPager.setAdapter(mPageAdapter);//给viewpager增加相应的子activity
                                    // daxiangpageindex is the page of the latest top-level row;
                                    // xiaoxiangindex is the slot of the next child on it and is
                                    // reset to -1 at each top-level row.
                                    int daxiangpageindex = 0;
                                    int xiaoxiangindex = -1;
                                    if(cursor.moveToFirst()) {
                                        for(i=0;i<icount;i++) {
                                            String fujiliushuihao = cursor.getString(cursor.getColumnIndex("父流水号"));
                                            if(fujiliushuihao == null || "".equals(fujiliushuihao) || "0".equals(fujiliushuihao)) {//父流水号为空的赋值viewpager所有控件，相应的数据显示出来
                                                daxiangpageindex++;
                                                xiaoxiangindex = -1;
                                                // The list label is '<检查项编号>.<检查项内容>'.
                                                // refreshListView rebuilds the same label from the
                                                // hidden value to find the row again, so both
                                                // formats must stay the same.
                                                String sfieldname = String.format("%s.%s",
                                                        cursor.getString(cursor.getColumnIndex("检查项编号")), 
                                                        cursor.getString(cursor.getColumnIndex("检查项内容")));
                                                // Without 20409 data the list row shows '不合格'. With
                                                // it, the row's 是否合格 maps '1' to 合格 and '0' or null
                                                // to 不合格; any other value is shown as it is.
                                                String sfieldvalue = "不合格";
                                                if(obj.queryid == 20409) {
                                                    String sshifouhege = cursor.getString(cursor.getColumnIndex("是否合格"));
                                                    if(sshifouhege == null) {
                                                        sshifouhege = "不合格";
                                                    } else {
                                                    	sshifouhege = cursor.getString(cursor.getColumnIndex("是否合格"));
                                                    }
                                                	if("1".equals(sshifouhege)) {
                                                		sshifouhege = "合格";
                                                	} else if("0".equals(sshifouhege)) {
                                                		sshifouhege = "不合格";
                                                	}
                                                    sfieldvalue = String.format("%s", sshifouhege);
                                                }
                                                RowDataItem aitem = new RowDataItem();
                                                aitem.setFieldName(sfieldname);
                                                // The whole cursor row is kept as a tag string in
                                                // the row's hidden value and on the page.
                                                // refreshListView, checkValueNull, onItemClick and
                                                // genParams_jianchaxiangxinxi read it back with
                                                // initRowDataItemList.
                                                aitem.setFieldHideValue(PublicTools.generateItemDataTag(cursor));
                                                aitem.setFieldValue(sfieldvalue);
                                                m_loudongxinxiitemAdapter.addInfor(aitem);

                                                PublicTools.setTextViewText(mPageViews.get(daxiangpageindex),R.id.txt_question_hidevalues,//隐藏域的值
                                                        PublicTools.generateItemDataTag(cursor));
                                                PublicTools.setActivityTitle(mPageViews.get(daxiangpageindex),
                                                        cursor.getString(cursor.getColumnIndex("检查项内容")));
                                                ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.comm_title_back)).setOnClickListener(this);//返回
                                                ((Button)mPageViews.get(daxiangpageindex).findViewById(R.id.last_btn_baseinfo)).setOnClickListener(this);//上一步
                                                ((Button)mPageViews.get(daxiangpageindex).findViewById(R.id.next_btn_baseinfo)).setOnClickListener(this);//下一步
                                                // The last item page swaps the next button for
                                                // finish, whose click runs refreshListView to go
                                                // back to the list.
                                                if(daxiangpageindex == fujiicount) {//如果最后一个子页面
                                                    ((Button)mPageViews.get(daxiangpageindex).findViewById(R.id.next_btn_baseinfo)).setVisibility(View.GONE);
                                                    ((Button)mPageViews.get(daxiangpageindex).findViewById(R.id.finish_btn)).setVisibility(View.VISIBLE);
                                                    ((Button)mPageViews.get(daxiangpageindex).findViewById(R.id.finish_btn)).setOnClickListener(this);//完成

                                                    if(obj.queryid == 20410) {
                                                        ((Button)mPageViews.get(daxiangpageindex).findViewById(R.id.finish_btn)).setVisibility(View.GONE);//保存或者完成按钮不显示
                                                    }
                                                }
                                            } else if(fujiliushuihao != null && !"".equals(fujiliushuihao) && !"0".equals(fujiliushuihao)){//父流水号不为空的赋值子任务
                                                // For 20409 and 20410 the labels use 巡查 and 自查
                                                // wording when the row's 下一环节 is '2', and 复查 and 整改
                                                // wording for '3' to '8'. Any other step keeps the
                                                // defaults set here.
                                                String stitle1 = "巡查描述：";
                                                String stitle2 = "业主自查信息";
                                                String stitle3 = "自查描述：";

                                                if(obj.queryid == 20409 || obj.queryid == 20410) {
                                                    String sxiyihuanjie = cursor.getString(cursor.getColumnIndex("下一环节"));
                                                    if("2".equals(sxiyihuanjie)) {
                                                        stitle1 = "巡查描述";
                                                        stitle2 = "业主自查信息";
                                                        stitle3 = "自查描述：";
                                                    } else if("3".equals(sxiyihuanjie)) {
                                                        stitle1 = "复查描述";
                                                        stitle2 = "业主整改信息";
                                                        stitle3 = "整改描述：";
                                                    } else if("4".equals(sxiyihuanjie)) {
                                                        stitle1 = "复查描述";
                                                        stitle2 = "业主整改信息";
                                                        stitle3 = "整改描述：";
                                                    } else if("5".equals(sxiyihuanjie)) {
                                                        stitle1 = "复查描述";
                                                        stitle2 = "业主整改信息";
                                                        stitle3 = "整改描述：";
                                                    } else if("6".equals(sxiyihuanjie)) {
                                                        stitle1 = "复查描述";
                                                        stitle2 = "业主整改信息";
                                                        stitle3 = "整改描述：";
                                                    } else if("7".equals(sxiyihuanjie)) {
                                                        stitle1 = "复查描述";
                                                        stitle2 = "业主整改信息";
                                                        stitle3 = "整改描述：";
                                                    } else if("8".equals(sxiyihuanjie)) {
                                                        stitle1 = "复查描述";
                                                        stitle2 = "业主整改信息";
                                                        stitle3 = "整改描述：";
                                                    }
                                                    PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.c040_txt_miaoshu1, stitle1);
                                                    PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.c040_txt_miaoshu2, stitle2);
                                                    PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.c040_txt_miaoshu3, stitle3);
                                                }

                                                // Counts children under the current top-level row.
                                                // Only indexes 0 to 3 have slots, so a fifth or
                                                // later child falls to the default case and is not
                                                // shown.
                                                xiaoxiangindex++;
                                                if(obj.queryid == 20409 || obj.queryid == 20410) {
                                                    ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.c040_txt_miaoshu2)).setVisibility(View.VISIBLE);
                                                    ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.c040_txt_miaoshu3)).setVisibility(View.VISIBLE);
                                                    ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.zucha_miaoshu_tv)).setVisibility(View.VISIBLE);
                                                }else if(obj.queryid == 20400) {

                                                    ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.c040_txt_miaoshu2)).setVisibility(View.GONE);
                                                    ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.c040_txt_miaoshu3)).setVisibility(View.GONE);
                                                    ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.zucha_miaoshu_tv)).setVisibility(View.GONE);
                                                }
                                                // The four cases differ only in their view ids. Each
                                                // shows the slot and wires its photo and check box
                                                // clicks for 20409 and 20400, stores the child row's
                                                // tag in the slot's hidden view, and for 20409 and
                                                // 20410 shows the previous result and photos,
                                                // keeping each photo URL in a hidden view for the
                                                // click lookup.
                                                switch(xiaoxiangindex) {
                                                    case 0: {
                                                        if(obj.queryid == 20409 || obj.queryid == 20400) {
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question1))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion1))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion11))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question1_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question1_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question1_iv3))
                                                                    .setOnClickListener(this);
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question1_result))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question1_cb1))
                                                                    .setOnClickListener(this);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question1_cb2))
                                                                    .setOnClickListener(this);
                                                        }
                                                        // genParams_jianchaxiangxinxi parses this hidden tag
                                                        // for the child's 检查项流水号, 检查项内容 and 父流水号, and
                                                        // checkValueNull for the name in its toast.
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex),R.id.txt_question1_hidevalues,//隐藏域的值
                                                                PublicTools.generateItemDataTag(cursor));
                                                        String squestion1 = String.format("%s.%s", cursor.getString(cursor.getColumnIndex("检查项编号")), cursor.getString(cursor.getColumnIndex("检查项内容")));
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question1, squestion1);//检查详情
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.question1, squestion1);//检查详情
                                                        if(obj.queryid == 20409 || obj.queryid == 20410) {
                                                            String sshifouhege = cursor.getString(cursor.getColumnIndex("是否合格"));
                                                            PublicTools.setHeGeSpicalTextView(mPageViews.get(daxiangpageindex), R.id.old_question1_result, PublicTools.getDisplayValue(sshifouhege));
                                                            String szhaopian1 = cursor.getString(cursor.getColumnIndex("照片1"));
                                                            String szhaopian2 = cursor.getString(cursor.getColumnIndex("照片2"));
                                                            String szhaopian3 = cursor.getString(cursor.getColumnIndex("照片3"));
                                                            // A previous-photo thumbnail becomes visible only
                                                            // for a non-empty path; the hidden URL view is
                                                            // written even when the path is empty.
                                                            if(szhaopian1 != null && !"".equals(szhaopian1)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv1)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian2 != null && !"".equals(szhaopian2)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv2)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian3 != null && !"".equals(szhaopian3)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv3)).setVisibility(View.VISIBLE);
                                                            }

                                                            // These hidden URLs are what onClick reads to fetch
                                                            // the full picture when a thumbnail is tapped.
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question1_iv1, szhaopian1);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question1_iv2, szhaopian2);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question1_iv3, szhaopian3);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question1_iv3))
                                                                    .setOnClickListener(this);
                                                            ///赋值描述
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.zucha_miaoshu_tv, cursor.getString(cursor.getColumnIndex("检查表描述")));
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion1))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion11))
                                                                    .setVisibility(View.VISIBLE);
                                                        } else if(obj.queryid == 20400) {
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion1))
                                                                    .setVisibility(View.GONE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion11))
                                                                    .setVisibility(View.GONE);
                                                        }
                                                    }
                                                        break;
                                                    // Same steps as the first slot, using the question2
                                                    // ids.
                                                    case 1: {
                                                        if(obj.queryid == 20409 || obj.queryid == 20400) {
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question2))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion2))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion22))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question2_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question2_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question2_iv3))
                                                                    .setOnClickListener(this);
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question2_result))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question2_cb1))
                                                                    .setOnClickListener(this);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question2_cb2))
                                                                    .setOnClickListener(this);
                                                        }
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex),R.id.txt_question2_hidevalues,//隐藏域的值
                                                                PublicTools.generateItemDataTag(cursor));
                                                        String squestion1 = String.format("%s.%s", cursor.getString(cursor.getColumnIndex("检查项编号")), cursor.getString(cursor.getColumnIndex("检查项内容")));
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question2, squestion1);//检查详情
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.question2, squestion1);//检查详情
                                                        if(obj.queryid == 20409 || obj.queryid == 20410) {
                                                            String sshifouhege = cursor.getString(cursor.getColumnIndex("是否合格"));
                                                            PublicTools.setHeGeSpicalTextView(mPageViews.get(daxiangpageindex), R.id.old_question2_result, PublicTools.getDisplayValue(sshifouhege));
                                                            String szhaopian1 = cursor.getString(cursor.getColumnIndex("照片1"));
                                                            String szhaopian2 = cursor.getString(cursor.getColumnIndex("照片2"));
                                                            String szhaopian3 = cursor.getString(cursor.getColumnIndex("照片3"));
                                                            if(szhaopian1 != null && !"".equals(szhaopian1)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv1)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian2 != null && !"".equals(szhaopian2)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv2)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian3 != null && !"".equals(szhaopian3)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv3)).setVisibility(View.VISIBLE);
                                                            }

                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question2_iv1, szhaopian1);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question2_iv2, szhaopian2);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question2_iv3, szhaopian3);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question2_iv3))
                                                                    .setOnClickListener(this);
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion2))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion22))
                                                                    .setVisibility(View.VISIBLE);
                                                        } else if(obj.queryid == 20400) {
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion2))
                                                                    .setVisibility(View.GONE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion22))
                                                                    .setVisibility(View.GONE);
                                                        }
                                                    }
                                                        break;
                                                    // Same steps as the first slot, using the question3
                                                    // ids.
                                                    case 2: {
                                                        if(obj.queryid == 20409 || obj.queryid == 20400) {
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question3))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion3))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion33))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question3_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question3_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question3_iv3))
                                                                    .setOnClickListener(this);
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question3_result))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question3_cb1))
                                                                    .setOnClickListener(this);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question3_cb2))
                                                                    .setOnClickListener(this);
                                                        }
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex),R.id.txt_question3_hidevalues,//隐藏域的值
                                                                PublicTools.generateItemDataTag(cursor));
                                                        String squestion1 = String.format("%s.%s", cursor.getString(cursor.getColumnIndex("检查项编号")), cursor.getString(cursor.getColumnIndex("检查项内容")));
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question3, squestion1);//检查详情
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.question3, squestion1);//检查详情
                                                        if(obj.queryid == 20409 || obj.queryid == 20410) {
                                                            String sshifouhege = cursor.getString(cursor.getColumnIndex("是否合格"));
                                                            PublicTools.setHeGeSpicalTextView(mPageViews.get(daxiangpageindex), R.id.old_question3_result, PublicTools.getDisplayValue(sshifouhege));
                                                            String szhaopian1 = cursor.getString(cursor.getColumnIndex("照片1"));
                                                            String szhaopian2 = cursor.getString(cursor.getColumnIndex("照片2"));
                                                            String szhaopian3 = cursor.getString(cursor.getColumnIndex("照片3"));
                                                            if(szhaopian1 != null && !"".equals(szhaopian1)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv1)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian2 != null && !"".equals(szhaopian2)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv2)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian3 != null && !"".equals(szhaopian3)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv3)).setVisibility(View.VISIBLE);
                                                            }

                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question3_iv1, szhaopian1);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question3_iv2, szhaopian2);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question3_iv3, szhaopian3);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question3_iv3))
                                                                    .setOnClickListener(this);
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion3))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion33))
                                                                    .setVisibility(View.VISIBLE);
                                                        } else if(obj.queryid == 20400) {
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion3))
                                                                    .setVisibility(View.GONE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion33))
                                                                    .setVisibility(View.GONE);
                                                        }
                                                    }
                                                        break;
                                                    // Same steps as the first slot, using the question4
                                                    // ids.
                                                    case 3: {
                                                        if(obj.queryid == 20409 || obj.queryid == 20400) {
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question4))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion4))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.llquestion44))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question4_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question4_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.question4_iv3))
                                                                    .setOnClickListener(this);
                                                            ((TextView)mPageViews.get(daxiangpageindex).findViewById(R.id.question4_result))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question4_cb1))
                                                                    .setOnClickListener(this);
                                                            ((CheckBox)mPageViews.get(daxiangpageindex).findViewById(R.id.question4_cb2))
                                                                    .setOnClickListener(this);
                                                        }
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex),R.id.txt_question4_hidevalues,//隐藏域的值
                                                                PublicTools.generateItemDataTag(cursor));
                                                        String squestion1 = String.format("%s.%s", cursor.getString(cursor.getColumnIndex("检查项编号")), cursor.getString(cursor.getColumnIndex("检查项内容")));
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.old_question4, squestion1);//检查详情
                                                        PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.question4, squestion1);//检查详情
                                                        if(obj.queryid == 20409 || obj.queryid == 20410) {
                                                            String sshifouhege = cursor.getString(cursor.getColumnIndex("是否合格"));
                                                            PublicTools.setHeGeSpicalTextView(mPageViews.get(daxiangpageindex), R.id.old_question4_result, PublicTools.getDisplayValue(sshifouhege));
                                                            String szhaopian1 = cursor.getString(cursor.getColumnIndex("照片1"));
                                                            String szhaopian2 = cursor.getString(cursor.getColumnIndex("照片2"));
                                                            String szhaopian3 = cursor.getString(cursor.getColumnIndex("照片3"));
                                                            if(szhaopian1 != null && !"".equals(szhaopian1)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv1)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian2 != null && !"".equals(szhaopian2)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv2)).setVisibility(View.VISIBLE);
                                                            }
                                                            if(szhaopian3 != null && !"".equals(szhaopian3)) {
                                                                ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv3)).setVisibility(View.VISIBLE);
                                                            }

                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question4_iv1, szhaopian1);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question4_iv2, szhaopian2);
                                                            PublicTools.setTextViewText(mPageViews.get(daxiangpageindex), R.id.txt_old_question4_iv3, szhaopian3);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv1))//照片
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv2))
                                                                    .setOnClickListener(this);
                                                            ((ImageView)mPageViews.get(daxiangpageindex).findViewById(R.id.old_question4_iv3))
                                                                    .setOnClickListener(this);
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion4))
                                                                    .setVisibility(View.VISIBLE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion44))
                                                                    .setVisibility(View.VISIBLE);
                                                        } else if(obj.queryid == 20400) {
                                                            ((RelativeLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion4))
                                                                    .setVisibility(View.GONE);
                                                            ((LinearLayout)mPageViews.get(daxiangpageindex).findViewById(R.id.rloldquestion44))
                                                                    .setVisibility(View.GONE);
                                                        }
                                                    }
                                                        break;
                                                    default:break;
                                                }
                                            }
                                            // The cursor moves once for every row, top-level or
                                            // child, so each row is handled by exactly one branch.
                                            cursor.moveToNext();
                                        }
                                    }
                                    // The list is bound only after all rows are added, and its
                                    // item clicks go to onItemClick with the c040_listview id.
                                    querylist.setAdapter(m_loudongxinxiitemAdapter);
                                    querylist.setOnItemClickListener(this);
                                    if (m_loudongxinxiitemAdapter != null){
                                        if (m_loudongxinxiitemAdapter.getCount() == 0) {
                                        }
                                    }
                                    querylist.setVisibility(View.VISIBLE);
                                }
                            } else if("w020405".equals(m_workeitem) || "w020409".equals(m_workeitem) || "w020411".equals(m_workeitem)){
								if(obj.queryid == 10011) {//第一次是查询的10011，取到网格ID后再查询20408
                                    if(cursor.moveToFirst()) {
                                        // Column 0 of the first row is taken as the grid id. An
                                        // empty result starts no second query and leaves the list
                                        // unbound.
                                        m_sWangGeId = cursor.getString(0);
                                        //取得网格ID
                                        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
                                        cExecutor.setID(1);
                                        cExecutor.setCallId(1);
                                        cExecutor.setWorkItem(m_workeitem);
                                        cExecutor.setFormTitle(R.string.c040_xiaofangnaguanrenwu);

                                        cExecutor.setQueryParam(m_sWangGeId);
                                        cExecutor.setQueryId(20408);
                                        cExecutor.setQueryTableName("消防纳管任务");
                                        cExecutor.start();
                                    }
								}else{
									//这儿只有一页，就不用 分成多页显示了
	                                ListView querylist = (ListView)findViewById(R.id.c040_lvxinxixiangqing);
									// A tap on a task row opens a child detail screen from
									// onItemClick for w020405 and w020409.
									querylist.setOnItemClickListener(this);
									// The adapter is built over the cursor. onItemClick expects
									// each row view's tag to hold a row tag string that
									// initRowDataItemList can parse.
									LouDongRenWuAdpter m_renwuadapter = new LouDongRenWuAdpter(this, cursor, true,m_workeitem);
									if(null != m_renwuadapter){
										querylist.setAdapter(m_renwuadapter);
									}
								}	
							}
                            m_bHideProgressDialog = false;
                        }
                        return;
                    }
                    default:
                        return;
                }
            }
            case 2: {
                // Save result. On -1 the view with id m_vid, the submit button when nothing else
                // was clicked since, is enabled again and the error is shown. On 0 the message is
                // shown and confirm closes the screen with result 20.
                switch (msg.arg1) {
                    case -1: {
                        ((Button) findViewById(m_vid)).setEnabled(true);
                        PublicTools.setActivityTitle(LouDongXinXiXiangQingMainActivity.this, R.string.c040_xiaofangnaguanrenwu);//失败恢复原状
                        PublicTools.showMessage(this, (String) msg.obj, "保存出错", null);//失败
                    }
                    break;
                    case 0: {
                        PublicTools.setActivityTitle(LouDongXinXiXiangQingMainActivity.this, R.string.c040_xiaofangnaguanrenwu);
                        PublicTools.genMyWebDialog(LouDongXinXiXiangQingMainActivity.this, "提示",
                                (String) msg.obj, new PublicTools.DialogAsk() {
                                    @Override
                                    public boolean confirm() {
                                        setResult(20);
                                        finish();
                                        return false;
                                    }

                                    @Override
                                    public boolean cancel() {
                                        return false;
                                    }
                                }, R.drawable.dialog_tip).show();
                    }
                    break;
                }
            }
            break;
            // Image result. On 0 the fetched bitmap is handed to the viewer as PNG bytes. On -1
            // the viewer is opened with the URL and a new file path under the work item folder,
            // with position 0 and count 1.
            case 3: {
                if (msg.arg1 == 0) {
                    ObjPass obj = (ObjPass)msg.obj;
                    if (obj != null) {
                        Bitmap bmp = obj.bmp;
                        Intent intentViewImage = new Intent(this,C001_ViewImages.class);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument is ignored; the whole bitmap
                        // travels as an intent extra.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bitmapByte = baos.toByteArray();
                        intentViewImage.putExtra("bmp", bitmapByte);
                        startActivity(intentViewImage);
                    }
                } else if (msg.arg1 == -1) {
                    ObjPass obj = (ObjPass)msg.obj;
                    if (obj != null) {
                        String[] arrayurl = new String[1];
                        String[] arrayfile = new String[1];
                        arrayurl[0] = obj.imgurl;

                        // This local ImagesPath hides the class constant. The folder is
                        // ImagesPath_loudong plus the work item plus '/', created when missing.
                        String ImagesPath = String.format("%s%s/", ImagesPath_loudong,m_workeitem);//保存路径
                        File dir = new File(ImagesPath);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // A unique id plus '.jpg' gives a new file name for each fetch, so earlier
                        // files are not overwritten.
                        String sImageName = String.format("%s.%s",
                                PublicTools.generateUniqueID(), "jpg");//文件名字
                        arrayfile[0] = String.format("%s%s", ImagesPath, sImageName);

                        Intent intentViewImage = new Intent(this,C001_ViewImages.class);
                        intentViewImage.putExtra("url", arrayurl);
                        intentViewImage.putExtra("file", arrayfile);
                        intentViewImage.putExtra("position", 0);
                        intentViewImage.putExtra("count", 1);
                        startActivity(intentViewImage);
                    }
                }
            }
            break;
            // Map point from the address lookup. Only success (0) is sent for this call, and
            // showOnMap refuses coordinates that are not positive.
            case 4: {
                if (msg.arg1 == 0) {
                    ObjPass obj = (ObjPass)msg.obj;
                    if (obj != null) {
                        showOnMap(obj.tolng, obj.tolat);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 加载 建筑/房东 详情数据
     * @param list
     */
    private void initXinXiXiangQing(List<RowDataItem> list) {
        // Shows each field of the passed row as a list row. _id and 类别 are always skipped, and
        // 房东类型 and 人员类型 are also skipped unless 类别 is 房东. The adapter field is the one the
        // checklist uses; the two paths never run in the same activity, since onCreate picks one
        // branch.
        ListView lvxinxixiangqing = (ListView) findViewById(R.id.c040_lvxinxixiangqing);
        m_loudongxinxiitemAdapter = new LouDongXinXiXiangQingItemAdpter(this);
        int icount = list.size();
        String sleixing = PublicTools.getRowDataItemValue(list, "类别");
        for (int i = 0; i < icount; i++) {
            //原始数据
            RowDataItem aitemsrc = list.get(i);
            String sfieldname = aitemsrc.getFieldName();
            String sfieldvalue = aitemsrc.getFieldValue();
            if ("房东".equals(sleixing)) {
                if (("_id".equals(sfieldname) || "类别".equals(sfieldname)))
                    continue;
                //新數據
                RowDataItem aitem = new RowDataItem();
                aitem.setFieldName(sfieldname);
                aitem.setFieldHideValue(sfieldvalue);
                //值优化
                if ("正面照片".equals(sfieldname) || "照片".equals(sfieldname)
                || "证件照片".equals(sfieldname) || "证件照片2".equals(sfieldname)){
                    // Photo fields show a tap hint in the list while the hidden value keeps the
                    // original text.
                    sfieldvalue = "[点击查看照片]";
                }
                aitem.setFieldValue(sfieldvalue);
                m_loudongxinxiitemAdapter.addInfor(aitem);
            } else  {
                //过滤一些字段的显示，现在不需要显示的字段
                if (("_id".equals(sfieldname) || "类别".equals(sfieldname)
                        || "房东类型".equals(sfieldname) || "人员类型".equals(sfieldname)))
                    continue;
                //新數據
                RowDataItem aitem = new RowDataItem();
                aitem.setFieldName(sfieldname);
                aitem.setFieldHideValue(sfieldvalue);
                //值优化
                if ("正面照片".equals(sfieldname) || "照片".equals(sfieldname)
                        || "证件照片".equals(sfieldname) || "证件照片2".equals(sfieldname) ){
                    sfieldvalue = "[点击查看照片]";
                }
                aitem.setFieldValue(sfieldvalue);
                m_loudongxinxiitemAdapter.addInfor(aitem);
            }

        }
        lvxinxixiangqing.setAdapter(m_loudongxinxiitemAdapter);
        lvxinxixiangqing.setOnItemClickListener(this);
        if (m_loudongxinxiitemAdapter != null && m_loudongxinxiitemAdapter.getCount() == 0) {
        }
        lvxinxixiangqing.setVisibility(View.VISIBLE);
    }

    /**
     * 加载 纳管人员 列表数据
     * @param renyuanList
     */
    private void initNaGuanRenYuanList(List<NaGuanRenYuanInfor> renyuanList) {
        // Copies each person field by field into a new object for the adapter, so the adapter does
        // not hold the objects from the extras. The list order follows the extras, which
        // onItemClick relies on.
        ListView lvnaguanrenyuan = (ListView) findViewById(R.id.c040_lvxinxixiangqing);
        m_naguanrenyuanAdapter = new NaGuanRenYuanAdpter(this);
        int icount = renyuanList.size();
        for (int i = 0; i < icount; i++) {
            //原始数据
            NaGuanRenYuanInfor aitemsrc = renyuanList.get(i);
            //新數據
            NaGuanRenYuanInfor aitem = new NaGuanRenYuanInfor();
            aitem.setFangDongLeiXing(aitemsrc.getFangDongLeiXing());
            aitem.setRenYuanLeiXing(aitemsrc.getRenYuanLeiXing());
            aitem.setLiuShuiHao(aitemsrc.getLiuShuiHao());
            aitem.setXingMing(aitemsrc.getXingMing());
            aitem.setXingBie(aitemsrc.getXingBie());
            aitem.setZhaoPian(aitemsrc.getZhaoPian());
            aitem.setLianXiDianHua(aitemsrc.getLianXiDianHua());
            aitem.setShouJiHaoMa(aitemsrc.getShouJiHaoMa());
            aitem.setZhengJianLeiBie(aitemsrc.getZhengJianLeiBie());
            aitem.setZhengJianHaoMa(aitemsrc.getZhengJianHaoMa());
            aitem.setZhengJianZhaoPian(aitemsrc.getZhengJianZhaoPian());
            aitem.setZhengJianZhaoPian2(aitemsrc.getZhengJianZhaoPian2());
            aitem.setZhengJianDiZhi(aitemsrc.getZhengJianDiZhi());
            aitem.setLianXiDiZhi(aitemsrc.getLianXiDiZhi());
            m_naguanrenyuanAdapter.addInfor(aitem);
        }
        lvnaguanrenyuan.setAdapter(m_naguanrenyuanAdapter);
        lvnaguanrenyuan.setOnItemClickListener(this);
        if (m_naguanrenyuanAdapter != null && m_naguanrenyuanAdapter.getCount() == 0) {
        }
        lvnaguanrenyuan.setVisibility(View.VISIBLE);
    }

    /**
     * 对值进行转化
     *
     * @param type  类型
     * @param value 原值
     * @return 转化后的值
     */
    private String switchValue(String type, String value) {
        // Maps 任务状态 codes 0 to 8 to stage names; e.g. '4' gives '一次复查'. A value that is not a
        // number leaves state at -1 and, like any code outside 0 to 8, gives '未申报'. Any type other
        // than 任务状态 returns the value unchanged.
        int state = -1;
        try {
            state = Integer.parseInt(value);
        } catch (NumberFormatException E) {

        }
        if ("任务状态".equals(type)) {
            switch (state) {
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
        }
        return value;
    }

	/**
	 * Sets the work item from the URI host, or the WorkItem extra when there is no host, and picks
	 * one of the screens. w020406 and w020412 build the paged checklist and query its items;
	 * w020405, w020411 and w020409 show a task list from a query; w020403 shows a field or people
	 * list passed in the extras. The checklist path reads the bundle without a null check, so it
	 * must be started with extras.
	 */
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
			// When both are present, the URI host wins over the WorkItem extra.
			if (m_workeitem == null || "".equals(m_workeitem)) {
				m_workeitem = bundle.getString("WorkItem");
			}
			m_xinxileixing = bundle.getString("XinXiLeiXing");
			// getInt gives 0 when the extra is absent, which replaces the default set above.
			m_frmtitleresid = bundle.getInt("CurFrmTitleResId");
		}

		m_guid = PublicTools.generateUniqueID();
		// Both work items build the same page 0 and query; handleGui builds item pages only when
		// the work item is w020406.
		if("w020406".equals(m_workeitem) || "w020412".equals(m_workeitem)){
			//初始化活动布局...
			mInflater = LayoutInflater.from(this);
			mPageViews = new ArrayList<View>();

			// Page 0 is added before the adapter is set and before any query can answer, since
			// handleGui and the click handlers read index 0 directly.
			mPageViews.add(mInflater.inflate(
					R.layout.c040_activity_xuncha, null));

			//设置主布局
			mMain = (FrameLayout) mInflater.inflate(R.layout.c040_loudongxinxicaijimain, null);
			mGroups = (LinearLayout) mMain.findViewById(R.id.c040_viewGroup);

			mViewPager = (CustonViewPage) mMain.findViewById(R.id.c040_guidePages);

			mViewPager.setAdapter(mPageAdapter);
			mViewPager.setOnPageChangeListener(this);
			mViewPager.setPagingEnabled(false);	//禁止滑动
			setContentView(mMain);

			PublicTools.setActivityTitle(mPageViews.get(0), m_frmtitleresid == 0 ? R.string.c040_xiaofangnaguanrenwu : m_frmtitleresid);
			// The task row passed by the list screen; its fields fill page 0 and the query
			// parameters below.
			m_rowdatalist = bundle.getParcelableArrayList("RowDataItem");
			//任务环节
			srenwuhuanjie = switchValue("任务状态",PublicTools.getRowDataItemValue(m_rowdatalist, "任务状态") );
			String srenwumiaoshu = String.format("请对%s消防安全任务业主的%s结果进行检查",
					PublicTools.getRowDataItemValue(m_rowdatalist, "任务编号"),srenwuhuanjie);
			PublicTools.setTextViewText(mPageViews.get(0), R.id.miaoshu_tv, srenwumiaoshu);	//巡查描述文本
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
			// Headings use 巡查 wording when 下一环节 is '2' or any value outside '3' to '8', and 复查
			// wording for '3' to '8'. The signature row is shown only for '2'.
			String stitle1="巡查结果";
			String stitle2="巡查结果";
			String stitle3="巡查描述";
			String stitle4="巡查人";
			String stitle5="巡查时间";
			String sxiyihuanjie = PublicTools.getRowDataItemValue(m_rowdatalist, "下一环节");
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

			// The spinner entries come from R.array.jianchajieguo; genParams_jianchaxiangxinxi
			// later treats only the entry '合格' as a pass.
			String[] aryjianchajieguo = getResources().getStringArray(R.array.jianchajieguo);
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

				m_shangyihuanjie = PublicTools.getRowDataItemValue(m_rowdatalist, "当前环节");
				// With an empty 当前环节, w020412 sets no query id, so the executor runs with query id
				// 0.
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
					// E.g. a current step of '2' gives
					// 'JianChaHuanJie=3,RenWuMingXiLiuShuiHao=<_id>'.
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
				// Here the step is not advanced, so query 20409 asks for the items of the task's
				// current step.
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
			// Starts with query 10011 by user number; its result, handled in handleGui, starts
			// query 20408 with the grid id.
			PublicTools.setActivityLayout(this, R.layout.c040_loudongxinxixiangqingactivity, R.string.c040_xiaofangnaguanrenwu);
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(1);
			cExecutor.setCallId(1);
			cExecutor.setWorkItem(m_workeitem);
			cExecutor.setFormTitle(R.string.c040_xiaofangnaguanrenwu);
			cExecutor.setQueryParam(ClientKernel.getKernel().getUserNum());

			cExecutor.setQueryId(10011);
			cExecutor.setQueryTableName("消防纳管任务");
			cExecutor.start();
		}else if ("w020411".equals(m_workeitem)){
			// Task list from query 20411 with no parameter; its rows do not open child screens,
			// since onItemClick handles only w020405 and w020409.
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
			// Task list from query 20411 with no parameter; tapping a row opens a w020406 detail
			// screen.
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
			// No query runs here; the lists come from the extras. Of the eight types, 业主 and 房东
			// read the NaGuanRenYuanInfor extra into the people list, and the other six read
			// RowDataItem into the field list.
			PublicTools.setActivityLayout(this, R.layout.c040_loudongxinxixiangqingactivity, m_frmtitleresid);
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
	 * Opens the first installed navigation app of the two checked, in that order. The first gets
	 * the place name and coordinates, the second the origin, destination, mode and region texts;
	 * when neither is installed nothing happens.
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
		// Only positive longitude and latitude open the map screen; otherwise a toast says no
		// position was found.
		if (lnt > 0 && lat > 0) {
			Intent intent = new Intent();
			intent.putExtra("lng",lnt);
			intent.putExtra("lat",lat);
			intent.setClass(LouDongXinXiXiangQingMainActivity.this, Map_Show_Activity.class);
			startActivity(intent);
		} else {
			PublicTools.displayToast(
					LouDongXinXiXiangQingMainActivity.this, "无法获取对应gps地址...");
		}

	}

	/**
	 * Handles clicks on the building-information detail page: text views, check boxes,
	 * image views, navigation buttons and the title bar back control.
	 */
	@Override
	public void onClick(View v) {
		// m_vid is set before anything else, so onActivityResult and the save error path see the
		// last view clicked.
		m_vid = v.getId();
		// Dispatch is by the end of the runtime class name, so a subclass whose name ends the same
		// way, e.g. AppCompatTextView, lands in the same branch. 'CheckBox' and 'Button' do not
		// end with 'TextView', so those views reach their own branches.
		String sclassname = v.getClass().toString();

		if (sclassname.endsWith("TextView")) {
			if (m_vid == R.id.bianhao_tv) {

				Intent intent=new Intent("welnonor.com.gktapp.w020400_firemanage.LouDongXinXiActivity", Uri.parse("calltype://w020403"));

				intent.putExtra("WorkItem", "w020403");
				// The building code shown on page 0 is passed on as LouDongBianMa.
				String sloudongbianma = String.format("%s", PublicTools.getTextViewText(mPageViews.get(0), R.id.bianhao_tv));
				intent.putExtra("LouDongBianMa", sloudongbianma);
				this.startActivity(intent);

			} else if (m_vid == R.id.rwdd_address_tv) {
				// Starts call 4: internalRun turns the address text into coordinates and handleGui
				// case 4 opens the map.
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(4);
				cExecutor.setCallId(4);
				cExecutor.setWorkItem(m_workeitem);
				cExecutor.setFormTitle(R.string.c040_yinhuanzhaopian);

				cExecutor.setLouDongDiZhi(PublicTools.getTextViewText(mPageViews.get(0), R.id.rwdd_address_tv));
				cExecutor.start();
			}
		}else if(sclassname.endsWith("CheckBox")){
			if(m_vid == R.id.question1_cb1){
				// The two boxes act as a pair: checking the first marks the slot 合格 and clears the
				// second, clearing it marks 不合格 and checks the second, so exactly one stays
				// checked. Views are looked up on page m_curpageindex, which is the visible page.
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question1_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question1_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question1_result);
				if(chk.isChecked()){
					setTextViewHege(tv);
					chk2.setChecked(false);
				}else{
					setTextViewBuHege(tv);
					chk2.setChecked(true);
				}
			}else if (m_vid == R.id.question1_cb2){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question1_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question1_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question1_result);
				if(chk2.isChecked()){
					setTextViewBuHege(tv);
					chk.setChecked(false);
				}else{
					setTextViewHege(tv);
					chk.setChecked(true);
				}
			}else if(m_vid == R.id.question2_cb1){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question2_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question2_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question2_result);
				if(chk.isChecked()){
					setTextViewHege(tv);
					chk2.setChecked(false);
				}else{
					setTextViewBuHege(tv);
					chk2.setChecked(true);
				}
			}else if (m_vid == R.id.question2_cb2){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question2_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question2_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question2_result);
				if(chk2.isChecked()){
					setTextViewBuHege(tv);
					chk.setChecked(false);
				}else{
					setTextViewHege(tv);
					chk.setChecked(true);
				}
			}else if(m_vid == R.id.question3_cb1){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question3_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question3_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question3_result);
				if(chk.isChecked()){
					setTextViewHege(tv);
					chk2.setChecked(false);
				}else{
					setTextViewBuHege(tv);
					chk2.setChecked(true);
				}
			}else if (m_vid == R.id.question3_cb2){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question3_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question3_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question3_result);
				if(chk2.isChecked()){
					setTextViewBuHege(tv);
					chk.setChecked(false);
				}else{
					setTextViewHege(tv);
					chk.setChecked(true);
				}
			}else if(m_vid == R.id.question4_cb1){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question4_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question4_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question4_result);
				if(chk.isChecked()){
					setTextViewHege(tv);
					chk2.setChecked(false);
				}else{
					setTextViewBuHege(tv);
					chk2.setChecked(true);
				}
			}else if (m_vid == R.id.question4_cb2){
				CheckBox chk =(CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question4_cb1);
				CheckBox chk2 = (CheckBox)mPageViews.get(m_curpageindex).findViewById(R.id.question4_cb2);
				TextView tv = (TextView)mPageViews.get(m_curpageindex).findViewById(R.id.question4_result);
				if(chk2.isChecked()){
					setTextViewBuHege(tv);
					chk.setChecked(false);
				}else{
					setTextViewHege(tv);
					chk.setChecked(true);
				}
			}

		} else if (sclassname.endsWith("ImageView")) {
			// The address icon starts the same coordinate lookup as tapping the address text.
			if (m_vid == R.id.address_icon) {
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(4);
				cExecutor.setCallId(4);
				cExecutor.setWorkItem(m_workeitem);
				cExecutor.setFormTitle(R.string.c040_yinhuanzhaopian);
				cExecutor.setLouDongDiZhi(PublicTools.getTextViewText(mPageViews.get(0), R.id.rwdd_address_tv));
				cExecutor.start();
			} else if (m_vid == R.id.loudongqianmingzhaopian_iv) {
				// The drawing screen returns its file in SignFileName with result 20, handled in
				// onActivityResult.
				Intent intent = new Intent(this, HuaBanActivity.class);
				startActivityForResult(intent, R.id.loudongqianmingzhaopian_iv);
			} else if (m_vid == R.id.old_question1_iv1
					|| m_vid == R.id.old_question1_iv2
					|| m_vid == R.id.old_question1_iv3
					|| m_vid == R.id.old_question2_iv1
					|| m_vid == R.id.old_question2_iv2
					|| m_vid == R.id.old_question2_iv3
					|| m_vid == R.id.old_question3_iv1
					|| m_vid == R.id.old_question3_iv2
					|| m_vid == R.id.old_question3_iv3
					|| m_vid == R.id.old_question4_iv1
					|| m_vid == R.id.old_question4_iv2
					|| m_vid == R.id.old_question4_iv3) {
				// Finds the hidden URL view paired with the tapped thumbnail on the current page
				// and fetches it as call 3. The switch covers every id in the condition, so the
				// initial value is never the one used.
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(3);
				cExecutor.setCallId(3);
				cExecutor.setWorkItem(m_workeitem);
				cExecutor.setFormTitle(R.string.c040_yinhuanzhaopian);
				int txtimgresid = R.id.txt_old_question3_iv1;
				switch (m_vid) {
					case R.id.old_question1_iv1:
						txtimgresid = R.id.txt_old_question1_iv1;
						break;
					case R.id.old_question1_iv2:
						txtimgresid = R.id.txt_old_question1_iv2;
						break;
					case R.id.old_question1_iv3:
						txtimgresid = R.id.txt_old_question1_iv3;
						break;
					case R.id.old_question2_iv1:
						txtimgresid = R.id.txt_old_question2_iv1;
						break;
					case R.id.old_question2_iv2:
						txtimgresid = R.id.txt_old_question2_iv2;
						break;
					case R.id.old_question2_iv3:
						txtimgresid = R.id.txt_old_question2_iv3;
						break;
					case R.id.old_question3_iv1:
						txtimgresid = R.id.txt_old_question3_iv1;
						break;
					case R.id.old_question3_iv2:
						txtimgresid = R.id.txt_old_question3_iv2;
						break;
					case R.id.old_question3_iv3:
						txtimgresid = R.id.txt_old_question3_iv3;
						break;
					case R.id.old_question4_iv1:
						txtimgresid = R.id.txt_old_question4_iv1;
						break;
					case R.id.old_question4_iv2:
						txtimgresid = R.id.txt_old_question4_iv2;
						break;
					case R.id.old_question4_iv3:
						txtimgresid = R.id.txt_old_question4_iv3;
						break;
				}
				// An empty URL is still sent; the fetch then fails and handleGui opens the viewer
				// with that empty URL.
				cExecutor.setImageUrl(PublicTools.getTextViewText(mPageViews.get(m_curpageindex), txtimgresid));
				cExecutor.start();
			} else if (m_vid == R.id.jianzhuwubianma_iv) {
				// Starts the code scanner with this view's id as request code.
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivityForResult(intent, R.id.jianzhuwubianma_iv);
			} else {
				// Any other image view is taken as a photo slot: a unique file name is planned
				// under a per-slot folder, written into the slot's hidden view, and the camera is
				// asked to save there with m_vid as request code. E.g. slot question2_iv3 on
				// w020406 gives ImagesPath + 'w020406_消防纳管任务检查表项目_照片3/<id>.jpg'.
				String sPath = ImagesPath;

				String sImageName = String.format("%s.%s", PublicTools.generateUniqueID(), "jpg");
				String sFullFileImageName = "";
				try {
					File out = new File(sPath);
					if (!out.exists()) {
						out.mkdirs();
					}
					if (m_vid == R.id.question1_iv1) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片1");
					} else if (m_vid == R.id.question1_iv2) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片2");
					} else if (m_vid == R.id.question1_iv3) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片3");
					}
					if (m_vid == R.id.question2_iv1) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片1");
					} else if (m_vid == R.id.question2_iv2) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片2");
					} else if (m_vid == R.id.question2_iv3) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片3");
					}
					if (m_vid == R.id.question3_iv1) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片1");
					} else if (m_vid == R.id.question3_iv2) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片2");
					} else if (m_vid == R.id.question3_iv3) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片3");
					}
					if (m_vid == R.id.question4_iv1) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片1");
					} else if (m_vid == R.id.question4_iv2) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片2");
					} else if (m_vid == R.id.question4_iv3) {
						sPath = String.format("%s%s_%s_%s/", sPath, m_workeitem, "消防纳管任务检查表项目", "照片3");
					}

					File out1 = new File(sPath);
					if (!out1.exists()) {
						out1.mkdirs();
					}
					sFullFileImageName = String.format("%s%s", sPath, sImageName);
				} catch (Exception ex) {
				}
				// The planned path is stored before the camera starts, so onActivityResult can
				// find the file even when the camera returns no data.
				if (m_vid == R.id.question1_iv1) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question1_iv1, sFullFileImageName);
				} else if (m_vid == R.id.question1_iv2) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question1_iv2, sFullFileImageName);
				} else if (m_vid == R.id.question1_iv3) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question1_iv3, sFullFileImageName);
				}

				if (m_vid == R.id.question2_iv1) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question2_iv1, sFullFileImageName);
				} else if (m_vid == R.id.question2_iv2) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question2_iv2, sFullFileImageName);
				} else if (m_vid == R.id.question2_iv3) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question2_iv3, sFullFileImageName);
				}

				if (m_vid == R.id.question3_iv1) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question3_iv1, sFullFileImageName);
				} else if (m_vid == R.id.question3_iv2) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question3_iv2, sFullFileImageName);
				} else if (m_vid == R.id.question3_iv3) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question3_iv3, sFullFileImageName);
				}

				if (m_vid == R.id.question4_iv1) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question4_iv1, sFullFileImageName);
				} else if (m_vid == R.id.question4_iv2) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question4_iv2, sFullFileImageName);
				} else if (m_vid == R.id.question4_iv3) {
					PublicTools.setTextViewText(mPageViews.get(m_curpageindex), R.id.txt_question4_iv3, sFullFileImageName);
				}
				try {

					// File(sPath, sImageName) is the same file as sFullFileImageName; Uri.fromFile
					// gives a file URI, and EXTRA_OUTPUT asks the camera to write the full image
					// there.
					Uri uri = Uri.fromFile(new File(sPath, sImageName));

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, m_vid);
				} catch (Exception ex) {
				}

			}
		} else if (sclassname.endsWith("RelativeLayout")) {
			// On the checklist the back control of an item page goes to the list through
			// refreshListView, and on page 0 it acts as back; on other screens it is a plain back.
			if (v.getId() == R.id.comm_title_back) {
				if ("w020406".equals(m_workeitem)) {
					refreshListView();
				}else{
					onBackPressed();
				}
			}
		} else if (sclassname.endsWith("Button")) {
			if (v.getId() == R.id.last_btn_baseinfo) {
				// Previous step: decrements the shared index and moves the pager when the index is
				// still 0 or above.
				m_curpageindex--;
				if (m_curpageindex >= 0) {
					mViewPager.setCurrentItem(m_curpageindex);
				}
			} else if (v.getId() == R.id.next_btn_baseinfo) {
				m_curpageindex++;
				// Item pages run from 1 to getCount(), so the last valid index equals the adapter
				// count.
				if (m_curpageindex <= m_loudongxinxiitemAdapter.getCount()) {
					mViewPager.setCurrentItem(m_curpageindex);
				}
			} else if (v.getId() == R.id.commit_btn) {
				saveData();
			} else if (v.getId() == R.id.finish_btn) {
				refreshListView();
			}
		}
	}

	private void setTextViewHege(TextView tv){
		// genParams_jianchaxiangxinxi and refreshListView test this text with startsWith('合格'), so
		// the text must keep that prefix.
		tv.setText("合格");
		tv.setTextColor(this.getResources().getColor(R.color.jyblue));
		tv.setBackgroundResource(R.drawable.text_blue_white_bg);
	}

	private void setTextViewBuHege(TextView tv){
		// Any text not starting with '合格' counts as a fail, so '不合格' fails there.
		tv.setText("不合格");
		tv.setTextColor(this.getResources().getColor(R.color.red));
		tv.setBackgroundResource(R.drawable.text_red_white_bg);
	}

	/**
	 * 刷新界面
	 */
	private void refreshListView() {
		// From an item page, works out each item's verdict from its visible question results,
		// replaces each list row in place, sets the page-0 spinner to 合格 only when every item
		// passed, and returns to page 0. From page 0 it acts as back.
		if (m_curpageindex > 0) {
			boolean ishege_all = true;
			for (int i = 1; i < mPageViews.size(); i++) {

				List<RowDataItem> rowdatalist = PublicTools
						.initRowDataItemList(PublicTools.getTextViewText(
								mPageViews.get(i),
								R.id.txt_question_hidevalues));

				// Rebuilds the label handleGui gave the item's row; getRowDataItem finds the row
				// by that label and writes its position into oldindex.
				String sfieldname = String.format("%s.%s", PublicTools
						.getRowDataItemValue(rowdatalist, "检查项编号"),
						PublicTools.getRowDataItemValue(rowdatalist, "检查项内容"));
				
				StringBuffer oldindex=new StringBuffer();
				RowDataItem aolditem=PublicTools.getRowDataItem(m_loudongxinxiitemAdapter.getList(), sfieldname,oldindex);
				// When no row matches, position 0 and an empty hidden value are used, so the new
				// row is placed at the top.
				int renmoveindex=0;
				String shidevalues="";
				if(aolditem!=null){
					shidevalues=aolditem.getFieldHideValue();
					renmoveindex=Integer.valueOf(oldindex.toString());
					m_loudongxinxiitemAdapter.removeInfor(aolditem);
					
				}
				
				String sshifouhege = "";
				boolean ishege = true;
				// Hidden slots are ignored, and one visible slot that does not start with '合格'
				// fails the item.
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

				// An item with no visible slots passes.
				if (ishege) {
					sshifouhege = "合格";
					if (ishege_all ) {
						ishege_all = true;
					}
				} else {
					sshifouhege = "不合格";
					ishege_all = false;
				}

				String sfieldvalue = String.format("%s", sshifouhege);
				RowDataItem aitem = new RowDataItem();
				aitem.setFieldName(sfieldname);
				aitem.setFieldHideValue(shidevalues);
				aitem.setFieldValue(sfieldvalue);
				// Inserting at the removed position keeps the list order the same as the page
				// order, which onItemClick and checkValueNull rely on (row i to page i+1).
				m_loudongxinxiitemAdapter.addInfor(renmoveindex,aitem);
			}
			mViewPager.setCurrentItem(0);
			m_curpageindex = 0;
			// genParams_jianchaxiangxinxi reads the spinner text back as the overall verdict, so
			// this choice sets 是否合格 and the next step in the save.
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
		m_nCloseAction = -1;
		// On the checklist, exit is confirmed first because entered data lives only in the page
		// views; confirming finishes without a result code.
		if ("w020406".equals(m_workeitem)) {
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
		// Starts call 2 only when nothing required is missing. setTaskSubmit(false) makes
		// internalRun report a direct submit; no work item is set on the executor, and the packet
		// takes the activity's m_workeitem instead.
		if (!checkValueNull()) {
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					this, 0);
			cExecutor.setID(2);
			cExecutor.setCallId(2);
			cExecutor.setFormTitle(R.string.c040_xiaofangnaguanrenwu);
			cExecutor.setTaskSubmit(false);
			cExecutor.start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// On the checklist list, row position i opens page i+1 and stores the row's fields.
		if (parent.getId()==R.id.c040_listview){
			if ("w020406".equals(m_workeitem)) {
				m_rowdatalist_zixiang=PublicTools
						.initRowDataItemList(
								m_loudongxinxiitemAdapter.getItem(position).getFieldHideValue());
				m_curpageindex = position+1;
				mViewPager.setCurrentItem(m_curpageindex);
			}
		}else if(parent.getId()==R.id.c040_lvxinxixiangqing){
			// A task row opens this same activity as w020406 with the row's fields; a return with
			// result 20 reloads the list in onActivityResult.
			if("w020405".equals(m_workeitem)||"w020409".equals(m_workeitem)){
				List<RowDataItem> rowdatalist = PublicTools.initRowDataItemList((String)view.getTag());
				Intent intent=new Intent(this,LouDongXinXiXiangQingMainActivity.class);
				intent.putExtra("WorkItem", "w020406");
				intent.putExtra("CurFrmTitleResId", m_frmtitleresid);
				intent.putParcelableArrayListExtra("RowDataItem",
						(ArrayList<? extends Parcelable>) rowdatalist);	
				startActivityForResult(intent, R.id.c040_lvxinxixiangqing);
			}else if("w020403".equals(m_workeitem)){
				if("业主详细信息".equals(m_xinxileixing)||"房东详细信息".equals(m_xinxileixing)||"消防安全管理人".equals(m_xinxileixing)){
					// The tapped position indexes m_rowdatalist, and a photo field's value is
					// fetched as call 3 with a title that names which photo it is.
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
					// Builds a ten-field detail list for the tapped person and opens a new
					// instance of this screen as the matching 详细信息 type; the field m_rowdatalist
					// is replaced by this list.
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
					item7.setFieldValue(aitem.getZhengJianZhaoPian2());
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
					
					// The new screen stays on w020403 and shows the list through
					// initXinXiXiangQing.
					Intent intent=new Intent(this,LouDongXinXiXiangQingMainActivity.class);
					intent.putExtra("WorkItem", m_workeitem);
					if("业主".equals(m_xinxileixing)){
						intent.putExtra("CurFrmTitleResId", R.string.c040_loudongcaijiyezhuxiangxixinxi);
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

    /**
     * Message payload from internalRun to handleGui. Each call fills only what it needs: cursor
     * and query data for call 1, bmp and imgurl for call 3, tolng and tolat for call 4. It reaches
     * handleGui by reference in Message.obj.
     */
    class  ObjPass implements Serializable{
        private static final long serialVersionUID = -8669881590375802342L;
        public Bitmap bmp;
        public int iResult;
        public String  sHint;
        public String sParamType;
        public String sParamContex;
        /**
         * Private, yet readable from the activity and the executor, because all three are within
         * the same top-level class.
         */
        private String squeryparam = "";
        private String stablename = "";
        private int queryid = 0;
        public int callThreadType = 0;
        public int frmTitleResId = 0;
        public int zhilingzhuangtai = 0;
        public String workeitem = "";
        public int tasktype = 0;
        public Cursor cursor = null;
        public int cursorCount = 0;
        public String sKaishiShijian = "";
        public String sJieShuShijian = "";
        public int daohangwancheng = 0;
        public BPowerGPSInfo fromgpsinfo = null;
        public String toplace = "";
        public String fromplace = "";
        public double tolng = 0.0;
        public double tolat = 0.0;
        public String imgurl = "";

        public boolean bMap;
        public double dLng;
        public double dLat;
        public String sArea;
        public long iCid;
        public long iMnc;
        public long iLac;

        public ObjPass() {}
    }

    /**
     * Runs one call per instance: callers set the call id and its inputs, then call start().
     * internalRun does the work and reports through sendUserMessage with what = call id + 100 and
     * arg1 1 for progress, 0 for success and -1 for failure. Every use in this file creates a new
     * instance.
     */
    class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
        public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
            super(ClientKernel.getKernel(), LouDongXinXiXiangQingMainActivity.this, iProc, nFlags);
        }

        private int callThreadType = 0;
        private String renwuid = "";//任务编号
        private int zhilingzhuangtai = 0;//指令状态
        /**
         * Passed to the packet's setTaskSubmit and chooses the success text: background transfer
         * when true, direct submit when false.
         */
        private boolean bBackTaskSubmit = false;
        private int tasktype = 0;
        private String workeitem = "";
        private int frmTitleResId;
        private String toplace = "";
        private String fromplace = "";
        private String imgurl = "";
        private boolean bMap = false;
        private String sParamType;
        private String sParamContex;
        private double tolng;
        private double tolat;
        /**
         * Address used by call 4; when it is null or empty no message is sent.
         */
        private String sloudongdizhi;

        public  void setLouDongDiZhi(String louDongDiZhi){
            this.sloudongdizhi = louDongDiZhi;
        }
        public void setParamType(String sParamType) {
            this.sParamType = sParamType;
        }
        public void setParamContex(String sParamContex) {
            this.sParamContex = sParamContex;
        }

        public void setHasMap(boolean map) {
            this.bMap = map;
        }

        public void setImageUrl(String strUrl){
            this.imgurl = strUrl;
        }
        public void setToLng(double lng){
            this.tolng = lng;
        }
        public void setToLat(double lat){
            this.tolat = lat;
        }
        public void setToPlace(String value){
            this.toplace = value;
        }
        public void setFromPlace(String value){
            this.fromplace = value;
        }
        /**
         * Only the key 任务编号 is stored; any other key is ignored.
         */
        public void setParam(String sKey, String sValue) {
            if("任务编号".equals(sKey))
                renwuid = sValue;
        }

        public void setParam(String sKey, int iValue) {
            if("指令状态".equals(sKey))
                zhilingzhuangtai = iValue;

        }

        public void setTaskSubmit(boolean bValue) {
            bBackTaskSubmit = bValue;
        }

        public void setCallId(int typ) {
            callThreadType = typ;
        }

        /**
         * A null value keeps the previous work item.
         */
        public void setWorkItem(String value) {
            if(value != null)
                workeitem = value;
        }

        public void setTaskType(int value) {
            tasktype = value;
        }

        public void setFormTitle(int value) {
            frmTitleResId = value;
        }

        /**
         * Inputs for call 1, copied into ObjPass so handleGui can tell which query answered.
         */
        private String squeryparam = "";
        private String stablename = "";
        private int queryid = 0;
        public void setQueryParam(String value){
            squeryparam = value;
        }
        public void setQueryTableName(String value){
            stablename = value;
        }
        public void setQueryId(int value){
            queryid = value;
        }

        protected int internalRun() {
            // Reads the form title for log tags, so every caller must set a valid title id; each
            // call in this file does.
            String debugTag = getResources().getString(frmTitleResId);
            try {
                switch (callThreadType) {
                    case 1://查询任务信息
                    {
                        StringBuffer sErrMsg = new StringBuffer();
                        String shint = "查询任务信息";
                        // A progress text (arg1 1) goes first, then the result object (0) or an
                        // error text (-1).
                        sendUserMessage(callThreadType + 100, String.format("正在%s...", shint), 1, 0);
                        // queryDb returns the row count, or a negative value on failure with the
                        // reason in sErrMsg; on success the cursor is taken from the shared
                        // provider.
                        int icount = m_dbresult.queryDb(this, "移动数据提供者", "数据查询",
                                squeryparam, queryid, sErrMsg, stablename);
                        if (icount > -1) {
                            Cursor cursor = m_dbresult.getCursor();
                            ObjPass obj = new ObjPass();
                            obj.cursor = cursor;
                            obj.callThreadType = callThreadType;
                            obj.cursorCount = icount;
                            obj.frmTitleResId = frmTitleResId;
                            obj.workeitem = workeitem;
                            obj.squeryparam = squeryparam;
                            obj.queryid = queryid;
                            obj.stablename = stablename;

                            sendUserMessage(callThreadType + 100, obj, 0, 0);
                        } else {
                            PublicTools.logDebug(debugTag, String.format("%s失败，原因：%s", shint, sErrMsg));
                            sendUserMessage(callThreadType + 100, String.format("%s失败，原因：%s", shint, sErrMsg), -1, 0);
                        }
                        break;
                    }
                    case 4://地址关联坐标
                    {
                        // Empty address text sends nothing, so the user gets no message for it.
                        if(!TextUtils.isEmpty(sloudongdizhi)){
                            // Needs exactly two values, longitude then latitude, as handleGui case
                            // 4 reads them into tolng and tolat; any other length sends nothing.
                            double[] point = PublicTools.getAddFromBaidu(sloudongdizhi,"深圳");
                            if(point.length==2){
                                ObjPass obj = new ObjPass();
                                obj.tolng = point[0];
                                obj.tolat = point[1];
                                sendUserMessage(callThreadType + 100, obj, 0, 0);
                            }
                        }
                        break;
                    }
                    case 2://提交结果给服务器
                    {
                        // Save call. m_bCancel is checked between steps; a cancel sends what 100,
                        // which handleGui shows as a toast, and returns -1.
                        StringBuffer sErrMsg = new StringBuffer();
                        PublicTools.logDebug("检查项信息采集", String.format("正在保存%s数据...", "检查项信息采集"));
                        sendUserMessage(callThreadType + 100, String.format("正在保存%s数据...", "检查项信息采集"), 1, 0);
                        int iret = -1;
                        try {
                            // Checked before building, so a cancel costs no page reading.
                            if (m_bCancel) {
                                sendUserMessage(100, "数据提交已被您取消", 0, 0);
                                return -1;
                            }
                            OneSubmitGenRpcDataPacket rpcdata = null;
                            try {
                                 // genParams_jianchaxiangxinxi reads the page views and adapter
                                 // during this call; an exception while building ends the call
                                 // with a -1 save message.
                                 rpcdata = new OneSubmitGenRpcDataPacket("检查项信息采集",
                                        genParams_jianchaxiangxinxi(),
                                        "", null,
                                        "",
                                        "",
                                        m_guid);
                            }catch(Exception ex){
                                sendUserMessage(callThreadType + 100,
                                        String.format("保存%s数据失败，原因：%s", "检查项信息采集", ex.getMessage()),-1,0);
                                break;
                            }
                            // Every attachment collected on this screen goes with the save,
                            // including photos of passed questions and the signature.
                            if (m_attaList != null)
                                rpcdata.setAttach(m_attaList);

                            if (m_bCancel) {
                                sendUserMessage(100, "数据提交已被您取消", 0, 0);
                                return -1;
                            }
                            rpcdata.setTaskSubmit(bBackTaskSubmit);
                            rpcdata.setGongNengXiang(m_workeitem);
                            rpcdata.setGuZhangID("");
                            // 0 means saved. Any other return, or an exception, which leaves iret
                            // at -1, reports failure with the text in sErrMsg.
                            iret = rpcdata.rpcSaveData(this, sErrMsg);
                            if (m_bCancel) {
                                sendUserMessage(100, "数据提交已被您取消", 0, 0);
                                return -1;
                            }

                            if (m_bCancel) {
                                sendUserMessage(100, "数据提交已被您取消", 0, 0);
                                return -1;
                            }

                        } catch (Exception e) {
                            ClientConst.logBS(String.format("%s:保存%s数据失败，原因：%s",
                                    "检查项信息采集", "检查项信息采集", sErrMsg.toString()));
                            if (BPowerObject._DEBUG)
                                ClientConst.logMsg(String.format("%s:保存%s数据失败，原因：%s",
                                        "检查项信息采集", "检查项信息采集", sErrMsg.toString()));
                        }

                        // After a save, the web report runs only when the page-0 verdict is not
                        // 合格, and the save message is sent either way. Two dialogs can then
                        // appear, and each closes the screen with result 20 on confirm.
                        if (iret == 0) {
                            //检查结果不合格时上报事件
                            String sshifouhege = PublicTools.getSpText(mPageViews.get(0),R.id.reason_sp);
                            if(!"合格".equals(sshifouhege)){
                                // the report shows its tips and starts its own calls: on the main thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doReportEventToWebApi();
                                    }
                                });
                            }
                            // Both texts are sent with arg1 0, so handleGui shows the same success
                            // dialog for either.
                            if (bBackTaskSubmit) {
                                PublicTools.logDebug("检查项信息采集",
                                        String.format("%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!", "检查项信息采集"));
                                sendUserMessage(callThreadType + 100,
                                        String.format("%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!", "检查项信息采集"), 0, 0);
                            } else {
                                PublicTools.logDebug("检查项信息采集",
                                        String.format("%s信息已成功提交至服务器!", "检查项信息采集"));
                                sendUserMessage(callThreadType + 100,
                                        String.format("%s信息已成功提交至服务器!", "检查项信息采集"), 0, 0);
                            }
                        } else {
                            PublicTools.logDebug("检查项信息采集",
                                    String.format("保存%s数据失败，原因：%s", "检查项信息采集", sErrMsg.toString()));
                            sendUserMessage(callThreadType + 100,
                                    String.format("保存%s数据失败，原因：%s", "检查项信息采集", sErrMsg.toString()), -1, 0);
                        }
                        break;
                    }
                    case 3://获取真实图片
                    {
                        // Tries the URL directly first; when that gives nothing, downloads it as
                        // an attachment into a new file under the work item folder and decodes
                        // that file.
                        Bitmap bmp = PublicTools.getRemoteImage(imgurl);
                        if (bmp == null) {
                            StringBuffer sErrMsg = new StringBuffer();
                            String ImagesPath = String.format("%s%s/", ImagesPath_loudong, m_workeitem);
                            File dir = new File(ImagesPath);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            String sImageName = String.format("%s.%s", PublicTools.generateUniqueID(), "jpg");
                            String sFileName = String.format("%s%s", ImagesPath, sImageName);
                            File file = new File(sFileName);
                            OutputStream cStream = new FileOutputStream(file);
                            // Only a download returning 0 is decoded; otherwise bmp stays null and
                            // the -1 message below is sent.
                            if (MobileWorkManager.GetAttach(this, imgurl, 0, cStream, sErrMsg) == 0) {
                                bmp = BitmapFactory.decodeFile(sFileName);
                            }
                        }
                        // The URL travels with the result so that on failure handleGui can open
                        // the viewer with it.
                        ObjPass obj = new ObjPass();
                        obj.imgurl = imgurl;
                        obj.bmp = bmp;
                        obj.sHint = "获取照片失败";
                        if (bmp != null) {
                            sendUserMessage(callThreadType + 100, obj, 0, 0);
                        } else {
                            sendUserMessage(callThreadType + 100, obj, -1, 0);
                        }
                        break;
                    }

                }
            } catch (Exception e) {
                // Any exception in a call becomes a -1 message with the exception text under that
                // call's what.
                PublicTools.logDebug(debugTag, String.format("远程调用异常，原因：%s", e.getMessage()));
                sendUserMessage(callThreadType + 100, String.format("远程调用异常，原因：%s", e.getMessage()), -1, 0);
            }
            // Returns 0 on every path except a cancelled save, which returns -1.
            return 0;
        }
    }

}
