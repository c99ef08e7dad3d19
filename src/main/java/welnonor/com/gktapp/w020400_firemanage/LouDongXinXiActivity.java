/*
 * Collects and shows building fire-management data through GetParamOrSubmitExecutor, which runs a
 * remote query or the single submit on a worker thread and posts its result with what set to its
 * call id plus 100. onREUser removes that offset and handleGui writes the returned rows into the
 * pages or the person lists. Form work starts in onCreate with a location call. Its result starts
 * the street list, and spinner selections then chain the community, grid, station and group
 * lookups. Owners and landlords are kept in two list adapters edited on their own pages, and
 * genParams_loudongxinxicaiji merges them with the manager page into the submitted body. The field
 * m_vid links a click to the popup choice made for it and to the activity result that later comes
 * back under the same id.
 */
package welnonor.com.gktapp.w020400_firemanage;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.common.batchimport.ImageBrowseActivity;
import welnonor.com.gktapp.common.utils.PicUtils;
import welnonor.com.gktapp.common.utils.StringUtils;
import welnonor.com.gktapp.customui.ListViewForScrollView;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.MobileDataProvider;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.map.e511.Map_MarkPos_Activity;
import welnonor.com.gktapp.qrcode.android.CaptureActivity;
import welnonor.com.gktapp.w020001_diaoduguanli.TuiSongDataItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This activity hosts a multi-page building data collection form in a ViewPager. Photo fields are
 * filled either from the camera or from the image browser, chosen through a popup menu.
 *
 * Seven-page building form in a ViewPager. Moving to a page checks the page before it. If the
 * check fails, the pager goes back to that page. Some forward moves also start a background fetch.
 *
 * Screen for collecting building information across several pages. Its request body is produced by
 * genParams_loudongxinxicaiji.
 *
 * 楼栋信息对话框
 *
 * One activity serves three work items, chosen by m_workeitem. w020401 is a seven-page ViewPager
 * form, w020402 is the code page on its own with a query button, and w020403 is a search layout
 * with section rows. This instance is the only listener for clicks, page changes, spinner
 * selections, list item clicks, popup menu clicks and text changes on every page. TextWatcher
 * callbacks receive no view, so the three idenNumber_edit fields on pages 4, 5 and 6 cannot be
 * told apart from the callback arguments.
 *
 * Seven-page building collection form held in one ViewPager, with mPageViews indexed by page: 0
 * building code, 1 basic info, 2 extension info, 3 fire info, 4 owners, 5 landlords, 6 fire safety
 * manager. In w020401 mode the user steps through the pages. In w020402 mode the code is handed on
 * to a w020403 screen.
 */
@SuppressWarnings("deprecation")
public class LouDongXinXiActivity extends BPowerRPCActivity
		implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, TextWatcher {
	/**
	 * Page indices in the order in which onCreate adds the seven inflated layouts to mPageViews.
	 * onPageSelected switches on them, and onTextChanged compares m_curPageIndex with the last
	 * three to choose owner, landlord or manager handling. Moving a layout in onCreate without
	 * changing these values makes the validation, the titles and the field lookups act on the
	 * wrong page.
	 */
	private static final int LOUDONGCAIJIBIANHAO = 0;
	private static final int LOUDONGCAIJIJICHUXINXI = 1;
	private static final int LOUDONGCAIJIFANGWUXINXI = 2;
	private static final int LOUDONGCAIJIXIAOFANG = 3;
	private static final int LOUDONGCAIJIYEZHU = 4;
	private static final int LOUDONGCAIJIFANGDONG = 5;
	private static final int LOUDONGCAIJGUANLIRENYUAN = 6;
	private final String PREFERENCE_NAME = "renwu";
	/**
	 * Root folder for photos. onMenuItemClick adds one subfolder per photo kind under it, and
	 * handleGui writes downloaded picture attachments, those whose 数据采集类型 is 1, directly into it
	 * under a generated name.
	 */
	private static final String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
	/**
	 * Thumbnail folder for call 4. A picture attachment's 缩略图 text is converted and written here
	 * under the same file name as its full-size copy in ImagesPath, so the two files can be paired
	 * by name.
	 */
	public static final String SmallImagesPath = PublicTools.PATH_BPOWER + "dir_smallimg/";
	/**
	 * Destination folder for attachments whose 数据采集类型 is 2; handleGui gives these files a .mp3
	 * extension when it builds their local path.
	 */
	private String m_recordAudioPath = PublicTools.PATH_BPOWER + "dir_audio/";
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	/**
	 * Optional XML file of named string arrays. onCreate reads it once into m_res_array, and many
	 * spinners prefer an array found there over the bundled resource array, falling back to the
	 * bundled one when the named array is absent or empty.
	 */
	public static final String RES_ARRAY = PublicTools.PATH_BPOWER + "c040_array.xml";
	private int m_renwuzhouqi = 120; //任务周期
	/**
	 * This is the URI host or the "WorkeItem" extra. It may be null when neither is present, and
	 * then no layout branch matches.
	 *
	 * Set as the function item on every case 3 submit.
	 */
	private String m_workeitem; // 工作项
	private int m_tasktype;
	/**
	 * Building serial number that refreshData and endrenwu pass on as 楼栋信息流水号, and that the
	 * attachment query of call 4 filters on after escapeSql has doubled its quotes.
	 */
	private String m_LouDongId;
	double m_dLat = 0, m_dLng = 0;
	/**
	 * Sent as the building longitude without any formatting here.
	 *
	 * Written from the worker thread in cases 5 and 9 when no coordinates were passed in.
	 */
	// 函数返回地址时存储经纬度信息
	//纬度，移动设备当前纬度
	//经度，移动设备当前经度
	private double m_dblLat, m_dblLng;
	/**
	 * Name and value pairs for the detail screen. Call 16 removes an entry whose field name
	 * matches a new column before adding that column, so names stay unique, and the whole list
	 * goes to LouDongXinXiXiangQingMainActivity. Nothing here clears it between section queries,
	 * so columns from an earlier section stay in the list that is sent with a later one.
	 */
	private List<RowDataItem> m_rowdatalist = new ArrayList<RowDataItem>();
	/**
	 * Task state read by startonclicksub, which stops with a toast for 3 or 4. It starts at 0, and
	 * no code in this class assigns it.
	 */
	private int m_RenWuZhuangTai = 0 ;//任务状态
	// ViewPager对象
	private ViewPager mViewPager;//页卡内容

	// 主页面容器
	private FrameLayout mMain;
	// 要切换的View对象集合
	/**
	 * Pages are read by fixed index: 0 holds the building code parts, 1 and 2 the basic and
	 * management fields, 3 the fire facility fields, and 6 the fire safety manager. Reordering or
	 * removing pages changes which views these lookups hit.
	 *
	 * Indexed by page. This class reads pages 1, 2, 3 and 6.
	 *
	 * The page list is built only for w020401, and its index order is fixed by the add calls in
	 * onCreate.
	 */
	// 保存页面的集合
	private ArrayList<View> mPageViews; // 所有分页数据

	/**
	 * Group container found inside the main frame in the form mode; the code here only looks it up
	 * and adds nothing to it.
	 */
	private LinearLayout mGroups;

	private Intent m_intentservice;
	/**
	 * Id of the last clicked view, stored first thing in onClick. It is also the request code
	 * given to startActivityForResult, so onActivityResult ignores a result whose code differs.
	 * onMenuItemClick reads it to learn which photo slot the shared popup menu belongs to, and the
	 * call-3 failure branch re-enables the button with this id.
	 */
	private int m_vid;
	private AlarmManager m_alarmManager;
	/**
	 * Built on the first tap of the maintenance date and then reused, so later taps reopen the
	 * same dialog instead of creating a new one. Its starting date is the day of that first tap,
	 * taken from Calendar.getInstance.
	 */
	private DatePickerDialog mTimeDialog;
	private PendingIntent m_pendingIntent;
	/**
	 * This holds a new value from PublicTools.generateUniqueID on each onCreate.
	 *
	 * Passed as the id of the submit packet in case 3.
	 */
	private String m_guid;
	/**
	 * Ten popup menus, one per photo slot: the building photo plus three per person page. Each is
	 * anchored to its image and inflated from the same menu resource with this activity as
	 * listener. Because they share items and listener, onMenuItemClick tells the slots apart
	 * through m_vid, not through which menu fired.
	 */
	private PopupMenu m_popupMenu_loudong;
	private PopupMenu m_popupMenu_yehu_zheng; //业主
	private PopupMenu m_popupMenu_yehu_fan; //业主
	
	private PopupMenu m_popupMenu_yehu; //业主
	
	private PopupMenu m_popupMenu_fangdong; //房东
	private PopupMenu m_popupMenu_fangdong_zheng; //房东
	private PopupMenu m_popupMenu_fangdong_fan; //房东
	
	private PopupMenu m_popupMenu_guanli;  //纳管人员
	private PopupMenu m_popupMenu_guanli_zheng; //纳管人员
	private PopupMenu m_popupMenu_guanli_fan;   //纳管人员
	private Menu m_menu;
	/**
	 * Landlord list. Its entries are copied first into the merged personnel list.
	 */
	// 纳管人员列表适配器
	private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_fangdong; 	//房东
	/**
	 * Owner list. Its entries are either folded into a matching landlord or appended after the
	 * landlords.
	 *
	 * The owner and landlord lists are kept in separate adapters. Case 13 adds to one or the other
	 * based on srenyuanleibie.
	 */
	// 纳管人员列表适配器
	private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_yezhu;		//业主
	private int m_curedit;
	/**
	 * Title resource chosen from the work item in onCreate. Executors get it through setFormTitle,
	 * internalRun resolves it to a log tag before its try block, and several handleGui branches
	 * set it as the title again after a call ends.
	 */
	private int m_frmTitleResId;
	/**
	 * Page index seen by the previous onPageSelected call; it is replaced on every selection.
	 */
	private int lastPage;
	private DisplayImageOptions options;
	/**
	 * Label lists for iniRowDataHead, chosen there by tasktype 1, 0, 2, 4 and 6. The length of the
	 * chosen list sets how many label rows are added.
	 */
	private final String[] w0201031 = new String[] { "指令内容", "指令状态",
			"反馈内容", "申请取消原因", "取消原因", "任务执行目的地", "任务开始时间", "任务结束时间",
			"任务有效期" };
	private final String[] w0201030 = new String[] { "指令内容", "反馈内容",
			"申请取消原因", "取消原因", "任务执行目的地", "任务开始时间", "任务结束时间", "任务有效期" };
	private final String[] w0201032 = new String[] { "指令内容", "预警指令车牌号",
			"预警治超点", "预警车型", "预警实测重量", "预警车辆照片" };
	private final String[] w0201034 = new String[] { "指令内容", "违章车牌号",
			"违章车辆照片" };
	private final String[] w0201036 = new String[] { "指令内容", "指令状态",
			"发送人", "发送时间" };
	// 附件列表
	private List<AttachInfor> m_attaList = new ArrayList<AttachInfor>();
	private boolean m_bfanhuijian = false;

	/**
	 * Provider shared by the GPS and cell readers and by the remote queries of calls 1, 2, 10, 11
	 * and 16. Those calls read their rows through getCursor right after queryDb returns, so two
	 * such calls running on different executors at once work on the same provider.
	 */
	private MobileDataProvider m_dbresult = new MobileDataProvider(this);
	/**
	 * Text of the RES_ARRAY file as returned by file2String; PublicTools.getStringArray looks
	 * arrays up in it by name when onCreate fills the spinners.
	 */
	private String m_res_array = "";
	/**
	 * Gate for onItemSelected. A Spinner reports a selection after an adapter is set, and while
	 * this is false those reports start no requests. Successful loads of calls 2, 10, 11, 12, 13
	 * and 14, and of call 15 when it returns rows, set it; onCreate clears it right before
	 * starting call 5.
	 */
	private boolean bStrated = false;
	/**
	 * Furthest page the user has reached. A fetch only runs when the new page is past this index,
	 * so swiping back and then forward again does not send the same request twice. A failed check
	 * lowers it again.
	 */
	// 页面序号，用于判断显示在哪个页面
	private int m_curPageIndex = 0;// 当前页，用于防止重复提交tag
	// 0由拍照，1由导入
	private int m_paizhaoordaoru = 0;
	/**
	 * Street names from call 2 in cursor order. The same list is the adapter of the 综管所 spinner on
	 * page 2, so street index i and 综管所 index i hold the same name. onItemSelected and the call-12
	 * handler rely on this when they select by index.
	 */
	private List<String> streetList = new ArrayList<String>();
	// 填充ViewPager的数据适配器
	private PagerAdapter mPageAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// mPageViews is created only in the form mode, and the pager that uses this adapter is
			// likewise set up only on that path, so the list is never read while null.
			return mPageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mPageViews.get(position));

			return mPageViews.get(position);
		}

		// The view is detached from the pager but stays in mPageViews, so the values typed into
		// its fields are kept when the pager drops a distant page and adds it back later.
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		// No adapter state is saved; page contents survive only while the view objects themselves
		// live.
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	};
	private LayoutInflater mInflater;
	/**
	 * Full building code received as the LouDongBianMa extra in the section mode. onClick sends it
	 * as the query parameter of call 16 for whichever section row is tapped.
	 */
	private String m_loudongbianma = "";

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Handles the two items of the shared photo popup. Both branches build a new file path for
		// the slot held in m_vid and store it in that slot's text view, where onActivityResult
		// reads it back as the write target. paizhao then launches the camera with that file as
		// output, while daoru launches ImageBrowseActivity to pick an existing image. The method
		// returns false in both cases.
		switch (item.getItemId()) {
			case R.id.paizhao: {
				// Recorded so onActivityResult decodes camera output rather than reading a path
				// list from the image browser.
				m_paizhaoordaoru = 0;
				// Only the ten photo slots go on; a menu item for any other m_vid sets the flag
				// and does nothing else.
				if (m_vid == R.id.loudongzhaopian_iv
                        || m_vid == R.id.peoplecapture_iv_guanli
                        || m_vid == R.id.idencapture_zheng_iv_guanli
                        || m_vid == R.id.idencapture_fan_iv_guanli
                        || m_vid == R.id.peoplecapture_iv_yezhu
                        || m_vid == R.id.idencapture_zheng_iv_yezhu
                        || m_vid == R.id.idencapture_fan_iv_yezhu
                        || m_vid == R.id.peoplecapture_iv_fangdong
                        || m_vid == R.id.idencapture_zheng_iv_fangdong
                        || m_vid == R.id.idencapture_fan_iv_fangdong) {
					String sPath = ImagesPath;
					// A new unique file name per tap, so taking a photo again writes a new file
					// instead of reusing the previous one.
					String sImageName = String.format("%s.%s",
							PublicTools.generateUniqueID(), "jpg");
					String sFullFileImageName = "";
					// If creating the folders throws, sFullFileImageName stays empty, and that
					// empty text is still written into the slot's text view below.
					try {
						File dir = new File(sPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						if (m_vid == R.id.loudongzhaopian_iv) {
							// The subfolder joins the work item, a category and a photo kind with
							// underscores, for example w020401_楼栋信息_正面照片/ under ImagesPath. Owner,
							// landlord and manager slots share the 消防纳管人员 category, so their
							// photos of the same kind share one folder and differ only by the
							// unique file name.
							sPath = String.format("%s%s_%s_%s/", sPath,
									m_workeitem, "楼栋信息",
									"正面照片");
						}else if (m_vid == R.id.peoplecapture_iv_guanli){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "照片");
                        }else if (m_vid == R.id.idencapture_zheng_iv_guanli){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "证件照片");
                        }else if (m_vid == R.id.idencapture_fan_iv_guanli){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "证件照片2");
                        }else if (m_vid == R.id.peoplecapture_iv_yezhu){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "照片");
                        }else if (m_vid == R.id.idencapture_zheng_iv_yezhu){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "证件照片");
                        }else if (m_vid == R.id.idencapture_fan_iv_yezhu){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "证件照片2");
                        }else if (m_vid == R.id.peoplecapture_iv_fangdong){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "照片");
                        }else if (m_vid == R.id.idencapture_zheng_iv_fangdong){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "证件照片");
                        }else if (m_vid == R.id.idencapture_fan_iv_fangdong){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "证件照片2");
                        }

						File outDir = new File(sPath);
						if (!outDir.exists()) {
							outDir.mkdirs();
						}
						sFullFileImageName = String.format("%s%s", sPath,
								sImageName);

					} catch (Exception ex) {

					}
					// The path is stored on the slot's own page: page 1 for the building photo, 4
					// for owners, 5 for landlords and 6 for the manager. onActivityResult uses the
					// same slot-to-page pairing when it reads the path back.
					if (m_vid == R.id.loudongzhaopian_iv) {
						PublicTools
								.setTextViewText(
										mPageViews.get(1),R.id.c040_txt_loudongzhaopian_iv,
										sFullFileImageName);
                    }else if (m_vid == R.id.peoplecapture_iv_guanli){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(6),R.id.c040_txt_peoplecapture_iv_guanli,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.idencapture_zheng_iv_guanli){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(6),R.id.c040_txt_idencapture_zheng_iv_guanli,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.idencapture_fan_iv_guanli){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(6),R.id.c040_txt_idencapture_fan_iv_guanli,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.peoplecapture_iv_yezhu){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(4),R.id.c040_txt_peoplecapture_iv_yezhu,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.idencapture_zheng_iv_yezhu){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(4),R.id.c040_txt_idencapture_zheng_iv_yezhu,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.idencapture_fan_iv_yezhu){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(4),R.id.c040_txt_idencapture_fan_iv_yezhu,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.peoplecapture_iv_fangdong){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(5),R.id.c040_txt_peoplecapture_iv_fangdong,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.idencapture_zheng_iv_fangdong){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(5),R.id.c040_txt_idencapture_zheng_iv_fangdong,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.idencapture_fan_iv_fangdong){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(5),R.id.c040_txt_idencapture_fan_iv_fangdong,
                                        sFullFileImageName);
                    }
					try {
						// This Uri names the same folder and file as sFullFileImageName, so the
						// camera writes to exactly the path just stored in the text view.
						Uri uri = Uri.fromFile(new File(sPath, sImageName));
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						// The request code is the slot's view id, which onActivityResult compares
						// with m_vid before doing anything.
						startActivityForResult(intent, m_vid);
					} catch (Exception ex) {

					}
                }
			}
			break;
			case R.id.daoru: {
				// Recorded so onActivityResult reads the picked path list instead of camera
				// output.
				m_paizhaoordaoru = 1;
				if (m_vid == R.id.loudongzhaopian_iv
                        || m_vid == R.id.peoplecapture_iv_guanli
                        || m_vid == R.id.idencapture_zheng_iv_guanli
                        || m_vid == R.id.idencapture_fan_iv_guanli
                        || m_vid == R.id.peoplecapture_iv_yezhu
                        || m_vid == R.id.idencapture_zheng_iv_yezhu
                        || m_vid == R.id.idencapture_fan_iv_yezhu
                        || m_vid == R.id.peoplecapture_iv_fangdong
                        || m_vid == R.id.idencapture_zheng_iv_fangdong
                        || m_vid == R.id.idencapture_fan_iv_fangdong) {
					// Built as in the camera branch. The picked image is later decoded and saved
					// again into this new file, so the form refers to its own copy rather than to
					// the original picture.
					String sPath = ImagesPath;
					String sImageName = String.format("%s.%s",
							PublicTools.generateUniqueID(), "jpg");
					String sFullFileImageName = "";
					try {
						File dir = new File(sPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						if (m_vid == R.id.loudongzhaopian_iv) {
							sPath = String.format("%s%s_%s_%s/", sPath,
									m_workeitem, "楼栋信息",
									"正面照片");
						}else if (m_vid == R.id.peoplecapture_iv_guanli){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "照片");
                        }else if (m_vid == R.id.idencapture_zheng_iv_guanli){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "证件照片");
                        }else if (m_vid == R.id.idencapture_fan_iv_guanli){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "证件照片2");
                        }else if (m_vid == R.id.peoplecapture_iv_yezhu){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "照片");
                        }else if (m_vid == R.id.idencapture_zheng_iv_yezhu){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "证件照片");
                        }else if (m_vid == R.id.idencapture_fan_iv_yezhu){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "证件照片2");
                        }else if (m_vid == R.id.peoplecapture_iv_fangdong){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "照片");
                        }else if (m_vid == R.id.idencapture_zheng_iv_fangdong){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "证件照片");
                        }else if (m_vid == R.id.idencapture_fan_iv_fangdong){
                            sPath = String.format("%s%s_%s_%s/", sPath,
                                    m_workeitem, "消防纳管人员",
                                    "证件照片2");
                        }
						File outDir = new File(sPath);
						if (!outDir.exists()) {
							outDir.mkdirs();
						}
						sFullFileImageName = String.format("%s%s", sPath,
								sImageName);

					} catch (Exception ex) {

					}
					if (m_vid == R.id.loudongzhaopian_iv) {
						PublicTools
								.setTextViewText(
										mPageViews.get(1),R.id.c040_txt_loudongzhaopian_iv,
										sFullFileImageName);
					}else if (m_vid == R.id.peoplecapture_iv_guanli){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(6),R.id.c040_txt_peoplecapture_iv_guanli,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.idencapture_zheng_iv_guanli){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(6),R.id.c040_txt_idencapture_zheng_iv_guanli,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.idencapture_fan_iv_guanli){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(6),R.id.c040_txt_idencapture_fan_iv_guanli,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.peoplecapture_iv_yezhu){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(4),R.id.c040_txt_peoplecapture_iv_yezhu,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.idencapture_zheng_iv_yezhu){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(4),R.id.c040_txt_idencapture_zheng_iv_yezhu,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.idencapture_fan_iv_yezhu){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(4),R.id.c040_txt_idencapture_fan_iv_yezhu,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.peoplecapture_iv_fangdong){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(5),R.id.c040_txt_peoplecapture_iv_fangdong,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.idencapture_zheng_iv_fangdong){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(5),R.id.c040_txt_idencapture_zheng_iv_fangdong,
                                        sFullFileImageName);
                    }else if (m_vid == R.id.idencapture_fan_iv_fangdong){
                        PublicTools
                                .setTextViewText(
                                        mPageViews.get(5),R.id.c040_txt_idencapture_fan_iv_fangdong,
                                        sFullFileImageName);
                    }
					// The browser answers under the same request code, and onActivityResult reads
					// the first entry of the returned data list.
					Intent intent = new Intent(LouDongXinXiActivity.this,
							ImageBrowseActivity.class);
					// 将 ImageBrowseActivity 以单选模式打开
					intent.putExtra("isSingleSelect", 1);
					// 启动 ImageBrowseActivity
					startActivityForResult(intent, m_vid);
				}
			}
			break;
			default:

				break;
		}

		return false;
	}

	/**
	 * Binds a new empty owner adapter to the list on page 4 and keeps it in
	 * m_naguanrenyuanAdapter_yezhu. onCreate calls this once; later saves, deletes and call-13
	 * loads change the contents of that one adapter.
	 */
	private void initNaGuanRenYuanList_YeZhu() {
		ListViewForScrollView lvnaguanrenyuan_yezhu = (ListViewForScrollView) mPageViews
				.get(4).findViewById(R.id.c040_yezhulistview);
		// 创建动态的listadapter
		m_naguanrenyuanAdapter_yezhu = new NaGuanRenYuanAdpter(this);
		lvnaguanrenyuan_yezhu.setAdapter(m_naguanrenyuanAdapter_yezhu);
		if (m_naguanrenyuanAdapter_yezhu != null
				&& m_naguanrenyuanAdapter_yezhu.getCount() == 0) {
			// do nothing
		}
		lvnaguanrenyuan_yezhu.setVisibility(View.VISIBLE);
	}

	/**
	 * Landlord counterpart on page 5. Both adapters must exist before a call-13 result, a save or
	 * delete button, onTextChanged or genParams_loudongxinxicaiji touches them, which onCreate
	 * ensures by creating them before any request starts.
	 */
	private void initNaGuanRenYuanList_FangDong() {
		ListViewForScrollView lvnaguanrenyuan_fangdong = (ListViewForScrollView) mPageViews
				.get(5).findViewById(R.id.c040_fangdonglistview);
		// 创建动态的listadapter
		m_naguanrenyuanAdapter_fangdong = new NaGuanRenYuanAdpter(this);
		lvnaguanrenyuan_fangdong.setAdapter(m_naguanrenyuanAdapter_fangdong);
		if (m_naguanrenyuanAdapter_fangdong != null
				&& m_naguanrenyuanAdapter_fangdong.getCount() == 0) {
			// do nothing
		}
		lvnaguanrenyuan_fangdong.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Runs after the pager has already moved, so it cannot stop a swipe. When the page left behind
	 * fails its check, setCurrentItem moves the pager back, and that move calls this method again
	 * for the earlier page. Forward entry also starts a load for some pages, and the
	 * m_curPageIndex < location test keeps a page that was already reached from loading again.
	 */
	@Override
	public void onPageSelected(int location) {
		if (lastPage > location) {

		} else if (lastPage < location) {

		}

		lastPage = location;
		switch (location) {
		case LOUDONGCAIJIBIANHAO:
			m_curPageIndex = 0;
			PublicTools.setActivityTitle(mPageViews.get(0),
					R.string.c040_loudongcaijibianma);
			break;
		case LOUDONGCAIJIJICHUXINXI: {
			PublicTools.setActivityTitle(mPageViews.get(1),
					R.string.c040_loudongcaijijichuxinxi);
			// The building code must be non-empty and exactly 13 characters long; getLouDongBianMa
			// returns codes of that length from a scan.
			String bianhao = PublicTools.getTextViewText(
					mPageViews.get(0), R.id.jianzhuwubianma_edit);
			if (checkValueNull(bianhao, "楼栋编码")
					|| checkValueLength(bianhao, "楼栋编码", 13)) {
				m_curPageIndex = 0;
				mViewPager.setCurrentItem(0);
				PublicTools.setActivityTitle(mPageViews.get(0),
						R.string.c040_loudongcaijibianma);
			}
			if (bianhao != null && !"".equals(bianhao)
					&& m_curPageIndex < location) {
				m_curPageIndex = 1;
				// 提交任务
				GetParamOrSubmitExecutor cExecutor = this.new GetParamOrSubmitExecutor(
						this, 0);
				// setCallId selects the branch in internalRun, and the same number comes back as
				// msg.what in handleGui after onREUser removes the offset of 100.
				cExecutor.setID(12);
				cExecutor.setCallId(12);
				cExecutor.setFormTitle(m_frmTitleResId);
				// The text of view2 on page 0 goes in front of the typed code, and the joined
				// string is the building code that call 12 looks up and that the submit later
				// sends as 建筑物编码.
				cExecutor.setLouDongBianMa(String.format("%s%s",
						PublicTools.getTextViewText(mPageViews.get(0),
								R.id.view2), bianhao));
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			}
			break;
		}
		case LOUDONGCAIJIFANGWUXINXI:
			// Leaving page 1 needs its spinners and both floor counts filled. The two address
			// fields are concatenated before the check, so either one alone passes. Checks stop at
			// the first empty value, which checkValueNull names in a toast.
			if (checkValueNull(
					PublicTools.getSpText(mPageViews.get(1),
							R.id.jianzhustate_sp), "建筑状态")
					|| checkValueNull(
							PublicTools.getSpText(mPageViews.get(1),
									R.id.street_sp), "街道")
					|| checkValueNull(
							PublicTools.getSpText(mPageViews.get(1),
									R.id.shequ_sp), "社区")
					|| checkValueNull(
							PublicTools.getSpText(mPageViews.get(1),
									R.id.wangge_sp), "网格")
					|| checkValueNull(
							PublicTools.getEditText(mPageViews.get(1),
									R.id.address_edit)
									+ PublicTools.getEditText(
											mPageViews.get(1),
											R.id.other_address_edit),
							"门牌地址或者其它地址")
					|| checkValueNull(
							PublicTools.getSpText(mPageViews.get(1),
									R.id.jianzhuwu_sp), "建筑物性质")
					|| checkValueNull(
							PublicTools.getSpText(mPageViews.get(1),
									R.id.jianzhuwuType_sp), "建筑物类型")
					|| checkValueNull(
							PublicTools.getSpText(mPageViews.get(1),
									R.id.jiegou_sp), "结构")
					|| checkValueNull(
							PublicTools.getSpText(mPageViews.get(1),
									R.id.shejiyongtu_sp), "设计用途")
					|| checkValueNull(
							PublicTools.getSpText(mPageViews.get(1),
									R.id.shiyongqingkuang_sp), "使用情况")
					|| checkValueNull(
							PublicTools.getSpText(mPageViews.get(1),
									R.id.shiyongyongtu_sp), "使用用途")
					|| checkValueNull(
							PublicTools.getEditText(mPageViews.get(1),
									R.id.loucengup_edit), "地面楼层数")
					|| checkValueNull(
							PublicTools.getEditText(mPageViews.get(1),
									R.id.loucengdown_edit), "地下楼层数")) {
				m_curPageIndex = 1;
				mViewPager.setCurrentItem(1);
				PublicTools.setActivityTitle(mPageViews.get(1),
						R.string.c040_loudongcaijijichuxinxi);
			} else {
				// Pages 2 and 3 load nothing when entered; their fields were already filled by the
				// call-12 result.
				m_curPageIndex = 2;
				PublicTools.setActivityTitle(mPageViews.get(2),
						R.string.c040_loudongcaijikuozhanxinxi);
			}
			break;
		case LOUDONGCAIJIXIAOFANG:
			// Leaving page 2 needs the 综管所, 综管站 and 产权证类型 spinners filled; the other fields of
			// that page may stay empty.
			if (checkValueNull(
					PublicTools.getSpText(mPageViews.get(2),
							R.id.zongguansuo_sp), "综管所")
					|| checkValueNull(
							PublicTools.getSpText(mPageViews.get(2),
									R.id.zongguanzhan_sp), "综管站")
					|| checkValueNull(
							PublicTools.getSpText(mPageViews.get(2),
									R.id.chanquanType_sp), "产权证类型")) {
				m_curPageIndex = 2;
				mViewPager.setCurrentItem(2);
				PublicTools.setActivityTitle(mPageViews.get(2),
						R.string.c040_loudongcaijikuozhanxinxi);
			} else {
				m_curPageIndex = 3;
				PublicTools.setActivityTitle(mPageViews.get(3),
						R.string.c040_loudongcaijixiaofangxinxi);
			}
			break;
		case LOUDONGCAIJIYEZHU:
			// Entering the owner page first checks the fire control room spinner on page 3, then
			// loads owners by the building serial that the call-12 result wrote into page 1.
			if (checkValueNull(
					PublicTools.getSpText(mPageViews.get(3),
							R.id.kongzhishi_sp), "消防控制室")) {
				m_curPageIndex = 3;
				mViewPager.setCurrentItem(3);
				PublicTools.setActivityTitle(mPageViews.get(3),
						R.string.c040_loudongcaijixiaofangxinxi);
			} else {
				PublicTools.setActivityTitle(mPageViews.get(4),
						R.string.c040_loudongcaijiyezhuxinxi);

				String bianhao = PublicTools.getTextViewText(
						mPageViews.get(1), R.id.loudongliushuihao_edit);
				// With an empty serial no owner load starts and the owner list keeps its current
				// entries.
				if (bianhao != null && !"".equals(bianhao)
						&& m_curPageIndex < location) {
					m_curPageIndex = 4;
					// 提交任务
					GetParamOrSubmitExecutor cExecutor = this.new GetParamOrSubmitExecutor(
							this, 0);
					cExecutor.setID(13);
					cExecutor.setCallId(13);
					cExecutor.setFormTitle(m_frmTitleResId);
					cExecutor.setParam(
							"楼栋信息流水号",
							String.format("%s", PublicTools.getTextViewText(
									mPageViews.get(1),
									R.id.loudongliushuihao_edit)));
					// The category both filters 楼栋相关人员 rows in the call-13 query and tells
					// handleGui which list or page receives the rows.
					cExecutor.setRenYuanLeiBie("业主");
					cExecutor.setTaskSubmit(false);
					cExecutor.start();
				}
			}
			break;
		case LOUDONGCAIJIFANGDONG:
			PublicTools.setActivityTitle(mPageViews.get(5),
					R.string.c040_loudongcaijifangdongxinxi);

			// Entering the landlord page applies no field check to the owner page; commit later
			// asks for at least one saved owner and one saved landlord instead.
			String bianhao2 = PublicTools.getTextViewText(mPageViews.get(1),
					R.id.loudongliushuihao_edit);
			if (bianhao2 != null && !"".equals(bianhao2)
					&& m_curPageIndex < location) {
				m_curPageIndex = 5;
				// 提交任务
				GetParamOrSubmitExecutor cExecutor = this.new GetParamOrSubmitExecutor(
						this, 0);
				cExecutor.setID(13);
				cExecutor.setCallId(13);
				cExecutor.setFormTitle(m_frmTitleResId);
				cExecutor.setParam(
						"楼栋信息流水号",
						String.format("%s", PublicTools.getTextViewText(
								mPageViews.get(1), R.id.loudongliushuihao_edit)));
				cExecutor.setRenYuanLeiBie("房东");
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			}
			break;
		case LOUDONGCAIJGUANLIRENYUAN:
			PublicTools.setActivityTitle(mPageViews.get(6),
					R.string.c040_loudongcaijianquanguanliren);

			// Unlike the owner and landlord pages, this load does not test the serial number
			// first.
			if (m_curPageIndex < location) {
				m_curPageIndex = 6;
				// 提交任务
				GetParamOrSubmitExecutor cExecutor = this.new GetParamOrSubmitExecutor(
						this, 0);
				cExecutor.setID(13);
				cExecutor.setCallId(13);
				cExecutor.setFormTitle(m_frmTitleResId);
				cExecutor.setParam(
						"楼栋信息流水号",
						String.format("%s", PublicTools.getTextViewText(
								mPageViews.get(1), R.id.loudongliushuihao_edit)));
				cExecutor.setRenYuanLeiBie("消防安全管理人");
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			}
			break;
		}
	}

	/**
	 * @parm: regularExpression 验证的字符串
	 * @parm: returns 验证是否通过
	 * */
	public boolean matches(String regularExpression) {
		// Length picks the pattern: 15 characters for the older number, 18 for the newer one,
		// whose last character is a digit or an uppercase letter, so a trailing lowercase x fails.
		// The month part accepts 00 to 12, and both patterns test the shape of the number rather
		// than real dates.
		if (regularExpression.length() == 15) {
			// 15位的身份证验证
			return regularExpression
					.matches("[1-9]\\d{7}((0\\d)|(1[0-2]))([0|1|2]\\d|3[0-1])\\d{3}");
		} else if (regularExpression.length() == 18) {
			// 18位的身份证验证
			return regularExpression
					.matches("[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|(\\d{3}[A-Z]))");
		}
		// 长度既不是15也不是18时验证不通过
		return false;
	}

	// 证件号码格式验证，zjlb 为证件类别序号
	public boolean matches(String regularExpression, int zjlb) {
		// The save and commit handlers map document types to zjlb: 0 港澳居民来往内地通行证, 1 护照, 2 香港身份证, 3
		// 台湾居民来往大陆通行证, 4 组织机构代码证. Any other zjlb leaves result false.
		boolean result = false;
		if (zjlb == 0) {
			// One letter followed by 8 or 10 digits passes, for example H12345678.
			result = regularExpression.matches("[A-Za-z]{1}([0-9]{10}|[0-9]{8})");
		} else if (zjlb == 1) {
			// P with 7 digits or G with 8 digits; other passport shapes fail.
			result = regularExpression.matches("(P\\d{7})|(G\\d{8})");
		} else if (zjlb == 2) {
			// One letter, six digits, then one letter or digit in parentheses, for example
			// A123456(7).
			result = regularExpression.matches("[A-Za-z]\\d{6}\\([0-9A-Za-z]\\)");
		} else if (zjlb == 3) {
			result = regularExpression.matches("[0-9]{8}");
		} else if (zjlb == 4) {
			// With the length fixed at 10 the optional hyphen is in effect required: 12345678-9
			// passes, while the nine-character 123456789 fails the length test. An 18-character
			// code must consist of letters and digits; other lengths leave result false.
			if (regularExpression.length() == 10) {
				result = regularExpression.matches("[0-9A-Za-z]{8}\\-?[0-9A-Za-z]");
			} else if (regularExpression.length() == 18) {
				result = regularExpression.matches("[0-9A-Za-z]{18}");
			}
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Loads the tapped entry back into the fields of its page. The serial number placed in
	 * liushuihao_name_edit matters: a save with a non-empty serial removes the matching entry
	 * before adding, so editing a loaded person replaces it instead of adding a second copy.
	 */
	@Override
	public void onItemClick(AdapterView<?> adpaterview, View view, int position,
			long id) {

		if (adpaterview.getId() == R.id.c040_yezhulistview) {
			NaGuanRenYuanInfor aitem = m_naguanrenyuanAdapter_yezhu
					.getItem(position);
			// 填充详细信息
			PublicTools.setEditText(mPageViews.get(4),
					R.id.liushuihao_name_edit, aitem.getLiuShuiHao());
			PublicTools.setEditText(mPageViews.get(4), R.id.name_edit,
					aitem.getXingMing());
			PublicTools.setSpText(mPageViews.get(4), R.id.sex_sp,
					aitem.getXingBie());

			ImageLoader.getInstance().displayImage(
					getZhaoPianPath(aitem.getZhaoPian()),
					(ImageView) mPageViews.get(4).findViewById(
							R.id.peoplecapture_iv_yezhu), getOptions());

			PublicTools.setTextViewText(mPageViews.get(4),
					R.id.c040_txt_peoplecapture_iv_yezhu, aitem.getZhaoPian());

			PublicTools.setSpText(mPageViews.get(4), R.id.idenType_sp,
					aitem.getZhengJianLeiBie());

			PublicTools.setEditText(mPageViews.get(4), R.id.idenNumber_edit,
					aitem.getZhengJianHaoMa());

			PublicTools.setEditText(mPageViews.get(4), R.id.idenAddress_edit,
					aitem.getZhengJianDiZhi());

			ImageLoader.getInstance().displayImage(
					getZhaoPianPath(aitem.getZhengJianZhaoPian()),
					(ImageView) mPageViews.get(4).findViewById(
							R.id.idencapture_zheng_iv_yezhu), getOptions());

			ImageLoader.getInstance().displayImage(
					getZhaoPianPath(aitem.getZhengJianZhaoPian2()),
					(ImageView) mPageViews.get(4).findViewById(
							R.id.idencapture_fan_iv_yezhu), getOptions());

			PublicTools.setTextViewText(mPageViews.get(4),
					R.id.c040_txt_idencapture_zheng_iv_yezhu,
					aitem.getZhengJianZhaoPian());
			PublicTools.setTextViewText(mPageViews.get(4),
					R.id.c040_txt_idencapture_fan_iv_yezhu,
					aitem.getZhengJianZhaoPian2());

			PublicTools.setEditText(mPageViews.get(4), R.id.phone_edit,
					aitem.getLianXiDianHua());

			PublicTools.setEditText(mPageViews.get(4), R.id.address_edit,
					aitem.getLianXiDiZhi());

		} else if (adpaterview.getId() == R.id.c040_fangdonglistview) {
			NaGuanRenYuanInfor aitem = m_naguanrenyuanAdapter_fangdong
					.getItem(position);
			// 填充详细信息
			PublicTools.setEditText(mPageViews.get(5),
					R.id.liushuihao_name_edit, aitem.getLiuShuiHao());
			// fangDongLeiXing ：房东类型；renYuanLeiXing ：人员类型
			PublicTools.setSpText(mPageViews.get(5), R.id.fangdongType_sp,
					aitem.getFangDongLeiXing());
			// Landlord entries also restore the landlord-type and person-type spinners, which the
			// owner page does not have.
			PublicTools.setSpText(mPageViews.get(5), R.id.renyuanType_sp,
					aitem.getRenYuanLeiXing());

			PublicTools.setEditText(mPageViews.get(5), R.id.name_edit,
					aitem.getXingMing());
			PublicTools.setSpText(mPageViews.get(5), R.id.sex_sp,
					aitem.getXingBie());

			ImageLoader
					.getInstance()
					.displayImage(
							getZhaoPianPath(aitem.getZhaoPian()),
							(ImageView) mPageViews.get(5).findViewById(
									R.id.peoplecapture_iv_fangdong),
							getOptions());

			PublicTools.setTextViewText(mPageViews.get(5),
					R.id.c040_txt_peoplecapture_iv_fangdong,
					aitem.getZhaoPian());

			PublicTools.setSpText(mPageViews.get(5), R.id.idenType_sp,
					aitem.getZhengJianLeiBie());

			PublicTools.setEditText(mPageViews.get(5), R.id.idenNumber_edit,
					aitem.getZhengJianHaoMa());

			PublicTools.setEditText(mPageViews.get(5), R.id.idenAddress_edit,
					aitem.getZhengJianDiZhi());

			ImageLoader
					.getInstance()
					.displayImage(
							getZhaoPianPath(aitem.getZhengJianZhaoPian()),
							(ImageView) mPageViews.get(5).findViewById(
									R.id.idencapture_zheng_iv_fangdong),
							getOptions());

			ImageLoader
					.getInstance()
					.displayImage(
							getZhaoPianPath(aitem.getZhengJianZhaoPian2()),
							(ImageView) mPageViews.get(5).findViewById(
									R.id.idencapture_fan_iv_fangdong),
							getOptions());

			PublicTools.setTextViewText(mPageViews.get(5),
					R.id.c040_txt_idencapture_zheng_iv_fangdong,
					aitem.getZhengJianZhaoPian());
			PublicTools.setTextViewText(mPageViews.get(5),
					R.id.c040_txt_idencapture_fan_iv_fangdong,
					aitem.getZhengJianZhaoPian2());

			PublicTools.setEditText(mPageViews.get(5), R.id.phone_edit,
					aitem.getLianXiDianHua());

			PublicTools.setEditText(mPageViews.get(5), R.id.address_edit,
					aitem.getLianXiDiZhi());

		}// end if
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Reacts to typing in the id-number fields of pages 4, 5 and 6. Once the text reaches 15
	 * characters and a name is filled in, it looks for the same name and number. A match in the
	 * page's own list only shows a toast; a match in the other list, or for the manager in either
	 * list, copies that person's details into the page.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// The page is taken from m_curPageIndex, not from the pager's current item.
		if((m_curPageIndex == LOUDONGCAIJIYEZHU || m_curPageIndex == LOUDONGCAIJIFANGDONG || m_curPageIndex == LOUDONGCAIJGUANLIRENYUAN) && s.length() >= 15){//修改业主，房东，管理员的身份证号码
			EditText edt = (EditText)mPageViews.get(m_curPageIndex).findViewById(R.id.idenNumber_edit);
			if(edt != null){
				EditText edtname = (EditText)mPageViews.get(m_curPageIndex).findViewById(R.id.name_edit);
				
				String sidnum = edt.getText().toString();
				if(TextUtils.isEmpty(sidnum) || edtname == null)
					return;
				String sname = edtname.getText().toString();
				if(TextUtils.isEmpty(sname))
					return;
				
				switch(m_curPageIndex){
				case LOUDONGCAIJIYEZHU://业主
					// Both name and number must match for a hit; the same number under a changed
					// name counts as a different person.
					NaGuanRenYuanInfor item = PublicTools.getNaGuanRenYuanInfor(this.m_naguanrenyuanAdapter_yezhu.getList(), sname, sidnum);
					if(item != null){
						PublicTools.displayLongToast("已经存在相同的业主信息！");
					}
					else{//查看房东信息里面有没有
						// Copying a matching landlord into the owner page keeps name and number
						// identical, which is what later lets genParams_loudongxinxicaiji merge
						// the two into one record carrying both roles.
						item = PublicTools.getNaGuanRenYuanInfor(this.m_naguanrenyuanAdapter_fangdong.getList(), sname, sidnum);
						if(item != null){
							PublicTools.setEditText(mPageViews.get(4), R.id.liushuihao_name_edit, item.getLiuShuiHao());
							PublicTools.setSpText(mPageViews.get(4), R.id.sex_sp, item.getXingBie());//性别
							//业主照片
							PublicTools.setTextViewText(mPageViews.get(4), R.id.c040_txt_peoplecapture_iv_yezhu, item.getZhaoPian());
							ImageLoader.getInstance().displayImage(getZhaoPianPath(item.getZhaoPian()),
									(ImageView)mPageViews.get(4).findViewById(R.id.peoplecapture_iv_yezhu),getOptions());
							
							PublicTools.setSpText(mPageViews.get(4), R.id.idenType_sp, item.getZhengJianLeiBie());//证件类别
							PublicTools.setEditText(mPageViews.get(4), R.id.idenAddress_edit, item.getZhengJianDiZhi());//证件地址
							//证件 正 反照片
							ImageLoader.getInstance().displayImage(getZhaoPianPath(item.getZhengJianZhaoPian()),
									(ImageView)mPageViews.get(4).findViewById(R.id.idencapture_zheng_iv_yezhu), getOptions());
							ImageLoader.getInstance().displayImage(getZhaoPianPath(item.getZhengJianZhaoPian2()),
									(ImageView)mPageViews.get(4).findViewById(R.id.idencapture_fan_iv_yezhu), getOptions());
							PublicTools.setTextViewText(mPageViews.get(4), R.id.c040_txt_idencapture_zheng_iv_yezhu, item.getZhengJianZhaoPian());
							PublicTools.setTextViewText(mPageViews.get(4), R.id.c040_txt_idencapture_fan_iv_yezhu, item.getZhengJianZhaoPian2());
							PublicTools.setEditText(mPageViews.get(4), R.id.phone_edit, item.getLianXiDianHua());//联系电话
							PublicTools.setEditText(mPageViews.get(4), R.id.address_edit, item.getZhengJianDiZhi());//住址
						}
					}
					break;
				case LOUDONGCAIJIFANGDONG://房东
					item = PublicTools.getNaGuanRenYuanInfor(this.m_naguanrenyuanAdapter_fangdong.getList(), sname, sidnum);
					if(item != null){
						PublicTools.displayLongToast("已经存在相同的房东信息！");
					}
					else{//查看业主信息里面有没有
						item = PublicTools.getNaGuanRenYuanInfor(this.m_naguanrenyuanAdapter_yezhu.getList(), sname, sidnum);
						if(item != null){
							PublicTools.setEditText(mPageViews.get(5), R.id.liushuihao_name_edit, item.getLiuShuiHao());
							PublicTools.setSpText(mPageViews.get(5), R.id.sex_sp, item.getXingBie());//性别
							//房东照片
							PublicTools.setTextViewText(mPageViews.get(5), R.id.c040_txt_peoplecapture_iv_fangdong, item.getZhaoPian());
							ImageLoader.getInstance().displayImage(getZhaoPianPath(item.getZhaoPian()),
									(ImageView)mPageViews.get(5).findViewById(R.id.peoplecapture_iv_fangdong),getOptions());
							
							PublicTools.setSpText(mPageViews.get(5), R.id.idenType_sp, item.getZhengJianLeiBie());//证件类别
							PublicTools.setEditText(mPageViews.get(5), R.id.idenAddress_edit, item.getZhengJianDiZhi());//证件地址
							//证件 正 反照片
							ImageLoader.getInstance().displayImage(getZhaoPianPath(item.getZhengJianZhaoPian()),
									(ImageView)mPageViews.get(5).findViewById(R.id.idencapture_zheng_iv_fangdong), getOptions());
							ImageLoader.getInstance().displayImage(getZhaoPianPath(item.getZhengJianZhaoPian2()),
									(ImageView)mPageViews.get(5).findViewById(R.id.idencapture_fan_iv_fangdong), getOptions());
							PublicTools.setTextViewText(mPageViews.get(5), R.id.c040_txt_idencapture_zheng_iv_fangdong, item.getZhengJianZhaoPian());
							PublicTools.setTextViewText(mPageViews.get(5), R.id.c040_txt_idencapture_fan_iv_fangdong, item.getZhengJianZhaoPian2());
							PublicTools.setEditText(mPageViews.get(5), R.id.phone_edit, item.getLianXiDianHua());//联系电话
							PublicTools.setEditText(mPageViews.get(5), R.id.address_edit, item.getZhengJianDiZhi());//住址
						}
					}
					break;
				case LOUDONGCAIJGUANLIRENYUAN://管理员
					// There is no manager list to check for duplicates, so the manager page is
					// filled from a matching owner first and from a landlord otherwise.
					item = PublicTools.getNaGuanRenYuanInfor(this.m_naguanrenyuanAdapter_yezhu.getList(), sname, sidnum);
					if(item == null)
						item = PublicTools.getNaGuanRenYuanInfor(this.m_naguanrenyuanAdapter_fangdong.getList(), sname, sidnum);
					if(item != null){
						PublicTools.setEditText(mPageViews.get(6), R.id.liushuihao_name_edit, item.getLiuShuiHao());
						PublicTools.setSpText(mPageViews.get(6), R.id.sex_sp, item.getXingBie());//性别
						//管理员照片
						PublicTools.setTextViewText(mPageViews.get(6), R.id.c040_txt_peoplecapture_iv_guanli, item.getZhaoPian());
						ImageLoader.getInstance().displayImage(getZhaoPianPath(item.getZhaoPian()),
								(ImageView)mPageViews.get(6).findViewById(R.id.peoplecapture_iv_guanli),getOptions());
						
						PublicTools.setSpText(mPageViews.get(6), R.id.idenType_sp, item.getZhengJianLeiBie());//证件类别
						PublicTools.setEditText(mPageViews.get(6), R.id.idenAddress_edit, item.getZhengJianDiZhi());//证件地址
						//证件 正 反照片
						ImageLoader.getInstance().displayImage(getZhaoPianPath(item.getZhengJianZhaoPian()),
								(ImageView)mPageViews.get(6).findViewById(R.id.idencapture_zheng_iv_guanli), getOptions());
						ImageLoader.getInstance().displayImage(getZhaoPianPath(item.getZhengJianZhaoPian2()),
								(ImageView)mPageViews.get(6).findViewById(R.id.idencapture_fan_iv_guanli), getOptions());
						PublicTools.setTextViewText(mPageViews.get(6), R.id.c040_txt_idencapture_zheng_iv_guanli, item.getZhengJianZhaoPian());
						PublicTools.setTextViewText(mPageViews.get(6), R.id.c040_txt_idencapture_fan_iv_guanli, item.getZhengJianZhaoPian2());
						PublicTools.setEditText(mPageViews.get(6), R.id.phone_edit, item.getLianXiDianHua());//联系电话
						PublicTools.setEditText(mPageViews.get(6), R.id.address_edit, item.getZhengJianDiZhi());//住址
					}
					break;
				default:
					break;
				}
			}
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	/**
	 * 服务器通知消息回调
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		// Worker messages arrive with what offset by 100. Subtracting restores the call id that
		// handleGui switches on: 112 becomes 12 for the building load, and a cancellation posted
		// as 100 becomes 0.
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;// 去掉100的偏移
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}

	/**
	 * 从m_dbresult中得到GPS数据，并转为字符串用于屏幕显示，同时从中解析出经度和纬度以备下一步上传
	 */
	private String getGpsPos(StringBuffer slng, StringBuffer slat) {
		// The -1 defaults stay when no reading is loaded, and isValidCurPos then rejects them.
		double dLng      = -1;                   // 经度数据
		double dLat      = -1;                   // 纬度数据
		String sGetGpsTime  = "";                // GPS数据的获取时间
		// A return of 0 means the provider loaded a reading whose values can be read below.
		if (m_dbresult.getGPSData("") == 0) {
			dLng = m_dbresult.getLng();
			dLat = m_dbresult.getLat();
			sGetGpsTime = m_dbresult.getGpsTime();
		}
		String sCurPos  = getString(R.string.gps_format_gps_weizhi, dLng, dLat, sGetGpsTime);
		
		// The numbers are appended, so callers must pass empty buffers; text already in a buffer
		// would be joined to the new number and make the later Double.valueOf fail.
		slng.append(dLng);
		slat.append(dLat);
		return sCurPos;
	}

	/**
	 * 从m_dbresult中得到基站数据，并转为字符串用于屏幕显示
	 * @param siMnc		返回移动网络代码
	 * @param siLac		返回位置区域码
	 * @param siCid		返回基站编号
	 */
	private String getCellIdPos(StringBuffer siMnc, StringBuffer siLac, StringBuffer siCid) {
		// Same -1 defaults as getGpsPos; they are appended unchanged when no cell data is loaded.
		long iMnc    = -1;                   // 移动网络代码
		long iLac    = -1;                   // 位置区域码
		long iCid    = -1;                   // 基站编号
		String sGetCellTime = "";
		
		if (m_dbresult.getCellData("") == 0) {
			iMnc    = m_dbresult.getMnc();
			iLac    = m_dbresult.getLac();
			iCid    = m_dbresult.getCid();
			sGetCellTime = m_dbresult.getCellTime();
		}
		String sCurPos  = getString(R.string.gps_format_cell_weizhi, iMnc, iLac, iCid, sGetCellTime);
		
		siMnc.append(iMnc);
		siLac.append(iLac);
		siCid.append(iCid);
		return sCurPos;
	}

	/**
	 * 判断是否有效的定位数据
	 */
	private boolean isValidCurPos(final double dLng, final double dLat, final long nMnc, final long nLac, final long nCellid){
		// One positive value is enough: a longitude or latitude strictly between 0 and 360, or a
		// positive network, area or cell code. For example (-1, -1, -1, -1, 5) is valid because of
		// the cell id, while (0, 0, -1, -1, -1) is not.
		return (dLng >  0 && dLng < 360) 
				|| (dLat >  0 && dLat < 360) 
				|| nMnc  >  0 || nLac  >  0 || nCellid  >  0;
	}

	/**
	 * 获取当前gps或定位点的经纬度或基站信息
	 */
	private String getThisGpsOrCellIdPos(StringBuffer slng, StringBuffer slat, StringBuffer siMnc, StringBuffer siLac, StringBuffer siCid){
		// GPS is tried first. Cell data is read only when the coordinates fail isValidCurPos,
		// which here receives -1 for the three cell values so that the coordinates alone decide.
		String sHint = getGpsPos(slng, slat);
		double dLng = 0, dLat = 0;
		
		try{
			// A parse failure leaves both values at 0, which also leads to the cell fallback.
			dLng = Double.valueOf(slng.toString());
			dLat = Double.valueOf(slat.toString());
		}
		catch(Exception e){}
		
		if(!isValidCurPos(dLng, dLat, -1, -1, -1)){
			sHint = getCellIdPos(siMnc, siLac, siCid);
		}
		return sHint;
	}

    /*** 生成楼栋信息采集请求数据 */
    private String genParams_loudongxinxicaiji() {
        // The body has two blocks: <楼栋信息> with one <数据项> of building fields from pages 0 to 3,
        // then <消防纳管人员> with one <数据项> per person after owners, landlords and the manager have
        // been merged. Call 3 runs this on its worker thread and reads the page views directly.
        StringBuffer sParams = new StringBuffer();
        sParams.append("<楼栋信息>");

        sParams.append("<数据项>");
        // Coordinates come from m_dblLng and m_dblLat, set either by the GPS reading in call 5 or
        // by the map picker result.
        sParams.append(PublicTools.genParam("楼栋经度", m_dblLng));
        sParams.append(PublicTools.genParam("楼栋纬度", m_dblLat));// 经纬度
        sParams.append(PublicTools.genParam("安全通道阻塞", PublicTools.getSpText(mPageViews.get(3), R.id.anquantongdaozusai_sp)));
        sParams.append(PublicTools.genParam("采集时间", PublicTools.getServerTime()));// 时间
        sParams.append(PublicTools.genParam("流水号", PublicTools.getTextViewText(mPageViews.get(1), R.id.loudongliushuihao_edit))); // 流水号
        // Rebuilds the same prefixed code that call 12 used to load the building.
        String sbianma = String.format("%s%s", PublicTools.getTextViewText(mPageViews.get(0), R.id.view2), PublicTools.getTextViewText(mPageViews.get(0), R.id.jianzhuwubianma_edit));
        sParams.append(PublicTools.genParam("建筑物编码", sbianma));// 建筑编码
        sParams.append(PublicTools.genParam("正面照片", PublicTools.getTextViewText(mPageViews.get(1), R.id.c040_txt_loudongzhaopian_iv)));// 正面照片

        sParams.append(PublicTools.genParam("所", PublicTools.getSpText(mPageViews.get(2), R.id.zongguansuo_sp)));// 所
        sParams.append(PublicTools.genParam("站", PublicTools.getSpText(mPageViews.get(2), R.id.zongguanzhan_sp)));// 站
        sParams.append(PublicTools.genParam("组", PublicTools.getSpText(mPageViews.get(2), R.id.zu_sp)));// 组
        sParams.append(PublicTools.genParam("建筑物类型", PublicTools.getSpText(mPageViews.get(1), R.id.jianzhuwuType_sp)));// 楼栋类型
        sParams.append(PublicTools.genParam("街道", PublicTools.getSpText(mPageViews.get(1), R.id.street_sp)));// 街道
        sParams.append(PublicTools.genParam("社区", PublicTools.getSpText(mPageViews.get(1), R.id.shequ_sp)));// 社区
        sParams.append(PublicTools.genParam("网格名", PublicTools.getSpText(mPageViews.get(1), R.id.wangge_sp)));// 网格
        // An empty grid id is sent as 0 instead of an empty value.
        String swanggeid = PublicTools.getEditText(mPageViews.get(1),
                R.id.wangge_sp_edit);
        if (swanggeid == null || "".equals(swanggeid)) {
            swanggeid = "0";
        }
        sParams.append(PublicTools.genParam("网格ID", swanggeid));// 网格
        sParams.append(PublicTools.genParam("建筑状态", PublicTools.getSpText(mPageViews.get(1), R.id.jianzhustate_sp)));// 楼栋状态
        sParams.append(PublicTools.genParam("警务室", PublicTools.getEditText(mPageViews.get(2), R.id.jinwushi_edit))); // 警务室
        sParams.append(PublicTools.genParam("管理员", PublicTools.getEditText(mPageViews.get(2), R.id.guanliyuan_edit))); // 管理员
        sParams.append(PublicTools.genParam("普通房屋间套数", PublicTools.getEditText(mPageViews.get(1), R.id.putongshu_edit))); // 普通房屋间套数
        sParams.append(PublicTools.genParam("公共空间间套数", PublicTools.getEditText(mPageViews.get(1), R.id.gonggongshu_edit))); // 公共空间间套数
        sParams.append(PublicTools.genParam("总建筑面积", PublicTools.getEditText(mPageViews.get(1), R.id.mianji_edit)));// 总面积
        sParams.append(PublicTools.genParam("地面层数", PublicTools.getEditText(mPageViews.get(1), R.id.loucengup_edit)));// 地面层数
        sParams.append(PublicTools.genParam("地下层数", PublicTools.getEditText(mPageViews.get(1), R.id.loucengdown_edit)));// 地下层数
        sParams.append(PublicTools.genParam("地址信息", PublicTools.getEditText(mPageViews.get(1), R.id.address_edit)));// 地址信息
        sParams.append(PublicTools.genParam("其它地址", PublicTools.getEditText(mPageViews.get(1), R.id.other_address_edit)));// 其它地址
        sParams.append(PublicTools.genParam("视频探头数", PublicTools.getEditText(mPageViews.get(2), R.id.tantoushu_edit)));// 视频探头数
        sParams.append(PublicTools.genParam("产权证地址", PublicTools.getEditText(mPageViews.get(2), R.id.chanquan_address_edit)));// 产权证地址
        sParams.append(PublicTools.genParam("视频监控", PublicTools.getSpText(mPageViews.get(2), R.id.jiankong_sp)));// 视频监控
        sParams.append(PublicTools.genParam("门禁数", PublicTools.getEditText(mPageViews.get(2), R.id.menjin_edit)));// 门禁数
        sParams.append(PublicTools.genParam("建筑物名称", PublicTools.getEditText(mPageViews.get(1), R.id.jianzhuwuname_edit)));// 建筑物名称
        sParams.append(PublicTools.genParam("楼梯类型", PublicTools.getSpText(mPageViews.get(2), R.id.loutiType_sp)));// 楼梯类型
        sParams.append(PublicTools.genParam("电梯类型", PublicTools.getEditText(mPageViews.get(2), R.id.diantiType_edit)));// 电梯类型
        sParams.append(PublicTools.genParam("电梯数", PublicTools.getEditText(mPageViews.get(2), R.id.diantiNumber_edit)));// 电梯数
        // Read as text. onCreate presets it from getServerTime, and the date picker replaces it
        // with a date followed by 00:00:00.
        sParams.append(PublicTools.genParam("电梯维保日期", PublicTools.getTextViewText(mPageViews.get(2), R.id.weibaoShiJian_edit)));// 电梯维保日期
        sParams.append(PublicTools.genParam("建筑物性质", PublicTools.getSpText(mPageViews.get(1), R.id.jianzhuwu_sp)));// 楼栋性质
        sParams.append(PublicTools.genParam("车位数", PublicTools.getEditText(mPageViews.get(2), R.id.cheweishu_edit)));// 车位数
        sParams.append(PublicTools.genParam("产权证类型", PublicTools.getSpText(mPageViews.get(2), R.id.chanquanType_sp)));// 产权证类型
        sParams.append(PublicTools.genParam("物业管理单位", PublicTools.getEditText(mPageViews.get(2), R.id.guanlidanwei_edit)));// 物业管理单位
        sParams.append(PublicTools.genParam("联系人", PublicTools.getEditText(mPageViews.get(2), R.id.lianxiren_edit)));// 联系人
        sParams.append(PublicTools.genParam("联系电话", PublicTools.getEditText(mPageViews.get(2), R.id.lianxidianhua_edit)));// 联系电话
        sParams.append(PublicTools.genParam("结构", PublicTools.getSpText(mPageViews.get(1), R.id.jiegou_sp)));// 结构
        sParams.append(PublicTools.genParam("设计用途", PublicTools.getSpText(mPageViews.get(1), R.id.shejiyongtu_sp)));// 设计用途
        sParams.append(PublicTools.genParam("使用情况", PublicTools.getSpText(mPageViews.get(1), R.id.shiyongqingkuang_sp)));// 使用情况
        sParams.append(PublicTools.genParam("使用用途", PublicTools.getSpText(mPageViews.get(1), R.id.shiyongyongtu_sp)));// 使用用途
        sParams.append(PublicTools.genParam("建筑类型", PublicTools.getSpText(mPageViews.get(1), R.id.jianzhuType_sp)));// 建筑类型
        sParams.append(PublicTools.genParam("是否满足出租情况", PublicTools.getSpText(mPageViews.get(2), R.id.shifouchuzu_sp)));// 是否满足出租情况
        sParams.append(PublicTools.genParam("备注", PublicTools.getEditText(mPageViews.get(2), R.id.beizhu_edit)));// 备注
        sParams.append(PublicTools.genParam("登记人", PublicTools.getEditText(mPageViews.get(2), R.id.name_edit)));// 登记人
        sParams.append(PublicTools.genParam("居住类型", PublicTools.getSpText(mPageViews.get(3), R.id.state_sp)));// 居住类型
        sParams.append(PublicTools.genParam("毗邻情况", PublicTools.getEditText(mPageViews.get(3), R.id.pilin_edit)));// 毗邻情况
        sParams.append(PublicTools.genParam("建筑产权单位", PublicTools.getEditText(mPageViews.get(3), R.id.danwei_edit)));// 建筑产权单位
        sParams.append(PublicTools.genParam("楼栋长", PublicTools.getEditText(mPageViews.get(3), R.id.loudongzhang_edit)));// 楼栋长
        sParams.append(PublicTools.genParam("所属派出所", PublicTools.getEditText(mPageViews.get(3), R.id.paichusuo_edit)));// 所属派出所
        sParams.append(PublicTools.genParam("社区民警", PublicTools.getEditText(mPageViews.get(3), R.id.minjing_edit)));// 社区民警
        sParams.append(PublicTools.genParam("建筑高度", PublicTools.getEditText(mPageViews.get(3), R.id.gaodu_edit)));// 建筑高度
        sParams.append(PublicTools.genParam("占地面积", PublicTools.getEditText(mPageViews.get(3), R.id.zhangdimianji_edit)));// 占地面积
        sParams.append(PublicTools.genParam("标准层面积", PublicTools.getEditText(mPageViews.get(3), R.id.biaozhunmianji_edit)));// 标准层面积
        sParams.append(PublicTools.genParam("地上面积", PublicTools.getEditText(mPageViews.get(3), R.id.dishangmianji_edit)));// 地上面积
        sParams.append(PublicTools.genParam("地下面积", PublicTools.getEditText(mPageViews.get(3), R.id.dixiamianji_edit)));// 地下面积
        sParams.append(PublicTools.genParam("建筑物产权及使用情况", PublicTools.getSpText(mPageViews.get(3), R.id.shiyongqingkuang_sp)));// 建筑物产权及使用情况
        sParams.append(PublicTools.genParam("建筑分类", PublicTools.getSpText(mPageViews.get(3), R.id.jianzhuType_sp)));// 建筑分类
        sParams.append(PublicTools.genParam("一般建筑", PublicTools.getSpText(mPageViews.get(3), R.id.yibanjianzhu_sp)));
        sParams.append(PublicTools.genParam("学校", PublicTools.getSpText(mPageViews.get(3), R.id.xuejiao_sp)));
        sParams.append(PublicTools.genParam("易燃易爆危险物品场所", PublicTools.getSpText(mPageViews.get(3), R.id.yiran_sp)));
        sParams.append(PublicTools.genParam("特殊建筑", PublicTools.getSpText(mPageViews.get(3), R.id.teshujianzhu_sp)));
        sParams.append(PublicTools.genParam("其他", PublicTools.getSpText(mPageViews.get(3), R.id.qita_sp)));
        sParams.append(PublicTools.genParam("专职消防民警", PublicTools.getEditText(mPageViews.get(3), R.id.mingjin_edit)));// 民警
        sParams.append(PublicTools.genParam("消防电梯数", PublicTools.getEditText(mPageViews.get(3), R.id.diantiNumber_edit)));// 消防电梯数
        sParams.append(PublicTools.genParam("消防电梯位置", PublicTools.getEditText(mPageViews.get(3), R.id.diantiweizhi_edit)));// 消防电梯位置
        sParams.append(PublicTools.genParam("消防车道", PublicTools.getSpText(mPageViews.get(3), R.id.chedao_sp)));
        sParams.append(PublicTools.genParam("消防车道类型", PublicTools.getSpText(mPageViews.get(3), R.id.chedaoType_sp)));
        sParams.append(PublicTools.genParam("消防车道最小宽度", PublicTools.getEditText(mPageViews.get(3), R.id.kuandu_edit)));
        sParams.append(PublicTools.genParam("防火间距", PublicTools.getEditText(mPageViews.get(3), R.id.jianju_edit)));
        sParams.append(PublicTools.genParam("易燃易危爆险物品场所", PublicTools.getSpText(mPageViews.get(3), R.id.changsuo_sp)));
        sParams.append(PublicTools.genParam("消防控制室", PublicTools.getSpText(mPageViews.get(3), R.id.kongzhishi_sp)));
        sParams.append(PublicTools.genParam("位置", PublicTools.getEditText(mPageViews.get(3), R.id.kongzhishiweizhi_edit)));
        // The fifteen checkboxes on page 3 are combined into one value; the call-12 handler writes
        // a stored value back over the same ids in the same order.
        String sitem = PublicTools.getMultiCheckBoxText(mPageViews.get(3), new int[]{R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4, R.id.checkbox5, R.id.checkbox6, R.id.checkbox7, R.id.checkbox8, R.id.checkbox9, R.id.checkbox10, R.id.checkbox11, R.id.checkbox12, R.id.checkbox13, R.id.checkbox14, R.id.checkbox15});
        sParams.append(PublicTools.genParam("建筑消防设施", sitem));// 建筑消防设施
        sParams.append(PublicTools.genParam("消防水源", PublicTools.getSpText(mPageViews.get(3), R.id.shuyuan_sp)));
        sParams.append(PublicTools.genParam("水池大小", PublicTools.getEditText(mPageViews.get(3), R.id.shuyuanmianji_edit)));// 水池大小
        sParams.append(PublicTools.genParam("电动车充电设施数", PublicTools.getEditText(mPageViews.get(3), R.id.chongdianshu_edit)));
        sParams.append("</数据项>");

        sParams.append("</楼栋信息>");

        //合并人员列表
        List<NaGuanRenYuanInfor> hebingrenyuanList = new ArrayList<NaGuanRenYuanInfor>();
        // Set when the page-6 manager matches a merged person. If it stays false, the manager is
        // appended as a separate record at the end.
        boolean isPass = false;
        int i = 0;
        //房东与业主
        int icount_fangdong = m_naguanrenyuanAdapter_fangdong.getCount();
        int icount_yezhu = m_naguanrenyuanAdapter_yezhu.getCount();

        // Matching uses String.equals, so a difference in spaces or letter case keeps two records
        // apart.
        String sname_guanli = PublicTools.getEditText(mPageViews.get(6), R.id.name_edit);
        String sidname_guanli = PublicTools.getEditText(mPageViews.get(6), R.id.idenNumber_edit);

        // Landlords are copied first and in adapter order, so index i of hebingrenyuanList is
        // landlord i during the next loop. The commit button refuses to save without at least one
        // landlord, so that loop has entries to walk.
        for (i = 0; i < icount_fangdong; i++) {
            NaGuanRenYuanInfor item = m_naguanrenyuanAdapter_fangdong
                    .getItem(i);
            NaGuanRenYuanInfor aitem = new NaGuanRenYuanInfor();

            aitem.setLeiBie(item.getLeiBie());
            aitem.setFangDongLeiXing(item.getFangDongLeiXing());
            aitem.setRenYuanLeiXing(item.getRenYuanLeiXing());
            aitem.setLiuShuiHao(item.getLiuShuiHao());
            aitem.setXingMing(item.getXingMing());
            aitem.setXingBie(item.getXingBie());
            aitem.setZhaoPian(item.getZhaoPian());
            aitem.setZhengJianLeiBie(item.getZhengJianLeiBie());
            aitem.setZhengJianHaoMa(item.getZhengJianHaoMa());
            aitem.setZhengJianDiZhi(item.getZhengJianDiZhi());
            aitem.setZhengJianZhaoPian(item.getZhengJianZhaoPian());
            aitem.setZhengJianZhaoPian2(item.getZhengJianZhaoPian2());
            aitem.setLianXiDianHua(item.getLianXiDianHua());
            aitem.setLianXiDiZhi(item.getLianXiDiZhi());
            hebingrenyuanList.add(aitem);
        }

        List<NaGuanRenYuanInfor> hebingrenyuanListTemp = new ArrayList<NaGuanRenYuanInfor>();
        //同姓名、同证件号的房东加上业主类别，其余业主另行收集
        for (i = 0; i < icount_fangdong; i++) {
            // A landlord whose name and number equal an owner's is replaced at the same index by a
            // copy whose 类别 has ;业主 appended, so 房东 becomes 房东;业主. Removing and then adding at i
            // keeps the list size and positions unchanged, so index i still pairs with landlord i.
            NaGuanRenYuanInfor item = hebingrenyuanList.get(i);
            String sname = item.getXingMing();
            String sidname = item.getZhengJianHaoMa();
            for (int j = 0; j < icount_yezhu; j++) {
                NaGuanRenYuanInfor item_yezhu = m_naguanrenyuanAdapter_yezhu.getItem(j);
                String sname_yezhu = item_yezhu.getXingMing();
                String sidname_yezhu = item_yezhu.getZhengJianHaoMa();

                //房东同时是业主
                if (sidname.equals(sidname_yezhu) && sname.equals(sname_yezhu)) {
                    //替换该房东记录，类别后加“;业主”
                    hebingrenyuanList.remove(i);
                    NaGuanRenYuanInfor aitem = new NaGuanRenYuanInfor();
                    aitem.setLeiBie(item.getLeiBie() + ";业主");
                    aitem.setFangDongLeiXing(item.getFangDongLeiXing());
                    aitem.setRenYuanLeiXing(item.getRenYuanLeiXing());
                    aitem.setLiuShuiHao(item.getLiuShuiHao());
                    aitem.setXingMing(item.getXingMing());
                    aitem.setXingBie(item.getXingBie());
                    aitem.setZhaoPian(item.getZhaoPian());
                    aitem.setZhengJianLeiBie(item.getZhengJianLeiBie());
                    aitem.setZhengJianHaoMa(item.getZhengJianHaoMa());
                    aitem.setZhengJianDiZhi(item.getZhengJianDiZhi());
                    aitem.setZhengJianZhaoPian(item.getZhengJianZhaoPian());
                    aitem.setZhengJianZhaoPian2(item.getZhengJianZhaoPian2());
                    aitem.setLianXiDianHua(item.getLianXiDianHua());
                    aitem.setLianXiDiZhi(item.getLianXiDiZhi());
                    hebingrenyuanList.add(i, aitem);
                } else{
                    // A non-matching owner is copied and queued. An already queued copy with the
                    // same name, number and serial is dropped first, so the newest copy wins, and
                    // the owner is not queued when the merged list already holds that name and
                    // number. With landlord A and owners A and B, A becomes 房东;业主 and only B is
                    // queued.
                    NaGuanRenYuanInfor aitem = new NaGuanRenYuanInfor();
                    aitem.setLeiBie(item_yezhu.getLeiBie());
                    aitem.setFangDongLeiXing(item_yezhu.getFangDongLeiXing());
                    aitem.setRenYuanLeiXing(item_yezhu.getRenYuanLeiXing());
                    aitem.setLiuShuiHao(item_yezhu.getLiuShuiHao());
                    aitem.setXingMing(item_yezhu.getXingMing());
                    aitem.setXingBie(item_yezhu.getXingBie());
                    aitem.setZhaoPian(item_yezhu.getZhaoPian());
                    aitem.setZhengJianLeiBie(item_yezhu.getZhengJianLeiBie());
                    aitem.setZhengJianHaoMa(item_yezhu.getZhengJianHaoMa());
                    aitem.setZhengJianDiZhi(item_yezhu.getZhengJianDiZhi());
                    aitem.setZhengJianZhaoPian(item_yezhu.getZhengJianZhaoPian());
                    aitem.setZhengJianZhaoPian2(item_yezhu.getZhengJianZhaoPian2());
                    aitem.setLianXiDianHua(item_yezhu.getLianXiDianHua());
                    aitem.setLianXiDiZhi(item_yezhu.getLianXiDiZhi());

                    //查该业主是否已收集

                    NaGuanRenYuanInfor tempItem = PublicTools.getNaGuanRenYuanInfor(hebingrenyuanListTemp,
                            aitem.getXingMing(), aitem.getZhengJianHaoMa(), aitem.getLiuShuiHao());
                    //若已收集，则移除旧记录
                    if (tempItem != null) {
                        hebingrenyuanListTemp.remove(tempItem);
                    }
                    //收集业主信息，已并入某房东的业主不再收集
                    if (PublicTools.getNaGuanRenYuanInfor(hebingrenyuanList, aitem.getXingMing(),
                            aitem.getZhengJianHaoMa()) == null)
                        hebingrenyuanListTemp.add(aitem);
                }
            }
        }

        //合并收集的业主
        int hebingcount = hebingrenyuanListTemp.size();
        // Queued owners are appended after the landlords as further copies.
        for (i = 0; i < hebingcount; i++) {
            NaGuanRenYuanInfor item = hebingrenyuanListTemp.get(i);
            NaGuanRenYuanInfor aitem = new NaGuanRenYuanInfor();
            aitem.setLeiBie(item.getLeiBie());
            aitem.setFangDongLeiXing(item.getFangDongLeiXing());
            aitem.setRenYuanLeiXing(item.getRenYuanLeiXing());
            aitem.setLiuShuiHao(item.getLiuShuiHao());
            aitem.setXingMing(item.getXingMing());
            aitem.setXingBie(item.getXingBie());
            aitem.setZhaoPian(item.getZhaoPian());
            aitem.setZhengJianLeiBie(item.getZhengJianLeiBie());
            aitem.setZhengJianHaoMa(item.getZhengJianHaoMa());
            aitem.setZhengJianDiZhi(item.getZhengJianDiZhi());
            aitem.setZhengJianZhaoPian(item.getZhengJianZhaoPian());
            aitem.setZhengJianZhaoPian2(item.getZhengJianZhaoPian2());
            aitem.setLianXiDianHua(item.getLianXiDianHua());
            aitem.setLianXiDiZhi(item.getLianXiDiZhi());
            hebingrenyuanList.add(aitem);
        }

        //管理员
        int icount_hebing = hebingrenyuanList.size();
        for (i = 0; i < icount_hebing; i++) {
            NaGuanRenYuanInfor item = hebingrenyuanList.get(i);
            String sname = item.getXingMing();
            String sidname = item.getZhengJianHaoMa();

            // The merged person who is also the manager gets ;消防安全管理人 appended in place, so 房东;业主
            // becomes 房东;业主;消防安全管理人. The size does not change, so the loop bound taken before the
            // loop stays valid.
            if (sidname.equals(sidname_guanli) && sname.equals(sname_guanli)) {
                hebingrenyuanList.remove(i);
                NaGuanRenYuanInfor aitem = new NaGuanRenYuanInfor();
                aitem.setLeiBie(item.getLeiBie() + ";消防安全管理人");
                aitem.setFangDongLeiXing(item.getFangDongLeiXing());
                aitem.setRenYuanLeiXing(item.getRenYuanLeiXing());
                aitem.setLiuShuiHao(item.getLiuShuiHao());
                aitem.setXingMing(item.getXingMing());
                aitem.setXingBie(item.getXingBie());
                aitem.setZhaoPian(item.getZhaoPian());
                aitem.setZhengJianLeiBie(item.getZhengJianLeiBie());
                aitem.setZhengJianHaoMa(item.getZhengJianHaoMa());
                aitem.setZhengJianDiZhi(item.getZhengJianDiZhi());
                aitem.setZhengJianZhaoPian(item.getZhengJianZhaoPian());
                aitem.setZhengJianZhaoPian2(item.getZhengJianZhaoPian2());
                aitem.setLianXiDianHua(item.getLianXiDianHua());
                aitem.setLianXiDiZhi(item.getLianXiDiZhi());
                hebingrenyuanList.add(i, aitem);
                isPass = true;
            }
        }

        // One <数据项> per merged record, whose 类别 carries the joined roles built above.
        sParams.append("<消防纳管人员>");
        //合并后的
        icount_hebing = hebingrenyuanList.size();
        for (i = 0; i < icount_hebing; i++) {
            NaGuanRenYuanInfor item = hebingrenyuanList.get(i);
            sParams.append("<数据项>");
            sParams.append(PublicTools.genParam("流水号",
                    item.getLiuShuiHao()));
            sParams.append(PublicTools.genParam("类别", item.getLeiBie()));
            sParams.append(PublicTools.genParam("房东类型",
                    item.getFangDongLeiXing()));
            sParams.append(PublicTools.genParam("人员类型",
                    item.getRenYuanLeiXing()));
            sParams.append(PublicTools.genParam("姓名", item.getXingMing()));
            sParams.append(PublicTools.genParam("性别", item.getXingBie()));
            sParams.append(PublicTools.genParam("照片", item.getZhaoPian()));
            sParams.append(PublicTools.genParam("证件类别",
                    item.getZhengJianLeiBie()));
            sParams.append(PublicTools.genParam("证件号码",
                    item.getZhengJianHaoMa()));
            sParams.append(PublicTools.genParam("证件地址",
                    item.getZhengJianDiZhi()));
            sParams.append(PublicTools.genParam("证件照片",
                    item.getZhengJianZhaoPian()));
            sParams.append(PublicTools.genParam("证件照片2",
                    item.getZhengJianZhaoPian2()));
            sParams.append(PublicTools.genParam("联系电话",
                    item.getLianXiDianHua()));
            sParams.append(PublicTools.genParam("联系地址",
                    item.getLianXiDiZhi()));
            sParams.append("</数据项>");
        }


        //消防安全管理员
        if (!isPass) {
            // A separate manager record gets the plain 类别 消防安全管理人 and no 房东类型 or 人员类型 entries; its
            // values come straight from the page-6 fields.
            sParams.append("<数据项>");
            sParams.append(PublicTools.genParam("流水号", PublicTools.getEditText(mPageViews.get(6), R.id.liushuihao_name_edit)));
            sParams.append(PublicTools.genParam("类别", "消防安全管理人"));
            sParams.append(PublicTools.genParam("姓名", PublicTools.getEditText(mPageViews.get(6), R.id.name_edit)));
            sParams.append(PublicTools.genParam("性别", PublicTools.getSpText(mPageViews.get(6), R.id.sex_sp)));
            sParams.append(PublicTools.genParam("照片", PublicTools.getTextViewText(mPageViews.get(6), R.id.c040_txt_peoplecapture_iv_guanli)));
            sParams.append(PublicTools.genParam("证件类别", PublicTools.getSpText(mPageViews.get(6), R.id.idenType_sp)));
            sParams.append(PublicTools.genParam("证件号码", PublicTools.getEditText(mPageViews.get(6), R.id.idenNumber_edit)));
            sParams.append(PublicTools.genParam("证件地址", PublicTools.getEditText(mPageViews.get(6), R.id.idenAddress_edit)));
            sParams.append(PublicTools.genParam("证件照片", PublicTools.getTextViewText(mPageViews.get(6), R.id.c040_txt_idencapture_zheng_iv_guanli)));
            sParams.append(PublicTools.genParam("证件照片2", PublicTools.getTextViewText(mPageViews.get(6), R.id.c040_txt_idencapture_fan_iv_guanli)));
            sParams.append(PublicTools.genParam("联系电话", PublicTools.getEditText(mPageViews.get(6), R.id.phone_edit)));
            sParams.append(PublicTools.genParam("联系地址", PublicTools.getEditText(mPageViews.get(6), R.id.address_edit)));
            sParams.append("</数据项>");
        }

        sParams.append("</消防纳管人员>");

        return sParams.toString();
    }

    /**
     * Builds a rejection feedback item: 指令状态 6, which getDisplayFieldValue shows as 已拒绝, the fixed
     * text 拒绝任务, the server time, and the current position from getBaiduGps.
     */
    private String genParams_jujue() {
        StringBuffer sParams = new StringBuffer();
        sParams.append("<数据项>");
        sParams.append(PublicTools.genParam("指令状态", "6"));
        String sfldname1 = "反馈内容";
        String sfldname2 = "反馈时间";
        sParams.append(PublicTools.genParam(sfldname1, "拒绝任务"));
        sParams.append(PublicTools.genParam(sfldname2, PublicTools.getServerTime()));
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        PublicTools.getBaiduGps(cGPSInfo);
        sParams.append(PublicTools.genParam("指令动态经度", cGPSInfo.Longitude));
        sParams.append(PublicTools.genParam("指令动态纬度", cGPSInfo.Latitude));
        sParams.append("</数据项>");
        return sParams.toString();
    }

    /**
     * Acceptance counterpart of genParams_jujue; it carries no 指令状态 entry, only the feedback text
     * 接受任务, the server time and the position.
     */
    private String genParams_fankui() {
        StringBuffer sParams = new StringBuffer();
        sParams.append("<数据项>");
        String sfldname1 = "反馈内容";
        String sfldname2 = "反馈时间";
        sParams.append(PublicTools.genParam(sfldname1, "接受任务"));
        sParams.append(PublicTools.genParam(sfldname2, PublicTools.getServerTime()));
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        PublicTools.getBaiduGps(cGPSInfo);
        sParams.append(PublicTools.genParam("指令动态经度", cGPSInfo.Longitude));
        sParams.append(PublicTools.genParam("指令动态纬度", cGPSInfo.Latitude));
        sParams.append("</数据项>");
        return sParams.toString();
    }

    /**
     * Adds one row per name in the list chosen by tasktype to the ViewGroup with id resid; a
     * tasktype other than 0, 1, 2, 4 or 6 adds none. A row holds two empty text views weighted 0.7
     * and 0.3, so labels and values are not filled here.
     */
    private void iniRowDataHead(int resid, int tasktype) {
        ViewGroup vg = (ViewGroup) this.findViewById(resid);
        int icount = 0;
        switch (tasktype) {
            case 1:
                icount = this.w0201031.length;
                break;
            case 0:
                icount = this.w0201030.length;
                break;
            case 2:
                icount = this.w0201032.length;
                break;
            case 4:
                icount = this.w0201034.length;
                break;
            case 6:
                icount = this.w0201036.length;
                break;
        }
        for (int i = 0; i < icount; i++) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            TextView text = new TextView(this);
            text.setSingleLine(false);
            text.setGravity(Gravity.LEFT);
            text.setTextSize(18);
            ll.addView(text, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.7));
            TextView text2 = new TextView(this);
            text2.setSingleLine(false);
            text2.setGravity(Gravity.LEFT);
            text2.setTextSize(18);
            text2.setTextColor(Color.GRAY);
            // 目的地一行附带搜索按钮
            if (tasktype == 1 && w0201031[i] != null &&
                    "任务执行目的地".equalsIgnoreCase(w0201031[i])) {
                // For tasktype 1 the destination row nests the value text with a 50 by 50 search
                // icon whose clicks go to this activity's onClick.
                LinearLayout ll2 = new LinearLayout(this);
                ll2.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iv = new ImageView(this);
                iv.setBackgroundResource(R.drawable.search);
                iv.setOnClickListener(this);
                iv.setVisibility(View.VISIBLE);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                ll2.addView(text2, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.1));
                ll2.addView(iv, new LinearLayout.LayoutParams(50, 50));
                ll.addView(ll2, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.3));
            } else {
                ll.addView(text2,
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.3));
            }
            vg.addView(ll,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Turns stored codes into display text for a few field names and returns other values
     * unchanged. For example, 指令状态 3 becomes 已取消; 指令来源 1 becomes 来自网页 and anything else 来自手机; the
     * four 是否有 flags show 是 for 1 and 否 otherwise; 预警实测重量 40 becomes 40吨.
     */
    private String getDisplayFieldValue(String sfieldname, String sValue) {
        String sValueDisplay = sValue;
        if ("指令状态".equalsIgnoreCase(sfieldname)) {
            if ("0".equalsIgnoreCase(sValue))
                sValueDisplay = "未开始";
            else if ("1".equalsIgnoreCase(sValue))
                sValueDisplay = "已开始";
            else if ("2".equalsIgnoreCase(sValue))
                sValueDisplay = "进行中";
            else if ("3".equalsIgnoreCase(sValue))
                sValueDisplay = "已取消";
            else if ("4".equalsIgnoreCase(sValue))
                sValueDisplay = "已完成";
            else if ("5".equalsIgnoreCase(sValue))
                sValueDisplay = "已申请取消";
            else if ("6".equalsIgnoreCase(sValue))
                sValueDisplay = "已拒绝";
        } else if ("指令来源".equalsIgnoreCase(sfieldname)) {
            if ("0".equalsIgnoreCase(sValue))
                sValueDisplay = "来自手机";
            else if ("1".equalsIgnoreCase(sValue))
                sValueDisplay = "来自网页";
            else sValueDisplay = "来自手机";
        } else if ("是否有照片".equalsIgnoreCase(sfieldname)
                || "是否有音频".equalsIgnoreCase(sfieldname)
                || "是否有文字".equalsIgnoreCase(sfieldname)
                || "是否有视频".equalsIgnoreCase(sfieldname)) {
            if ("0".equalsIgnoreCase(sValue))
                sValueDisplay = "否";
            else if ("1".equalsIgnoreCase(sValue))
                sValueDisplay = "是";
            else sValueDisplay = "否";
        } else if ("预警车型".equalsIgnoreCase(sfieldname)) {
            sValueDisplay = String.format("%s轴", sValueDisplay);
        } else if ("预警实测重量".equalsIgnoreCase(sfieldname)) {
            sValueDisplay = String.format("%s吨", sValueDisplay);
        }
        return sValueDisplay;
    }

    /**
     * Shortens a known field name for display and returns other names unchanged: 任务开始时间 becomes
     * 开始时间 and 预警车型 becomes 车型, while 反馈内容 stays as it is.
     */
    private String getDisplayFieldName(String sfieldname) {
        String sFieldNameDisplay = sfieldname;
        if ("指令内容".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "内容";
        } else if ("指令状态".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "状态";
        } else if ("任务执行目的地".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "目的地";
        } else if ("任务开始时间".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "开始时间";
        } else if ("任务结束时间".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "结束时间";
        } else if ("任务有效期".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "有效期";
        } else if ("预警指令车牌号".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "车牌号";
        } else if ("预警治超点".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "治超点";
        } else if ("预警车型".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "车型";
        } else if ("预警实测重量".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "实测重量";
        } else if ("预警车辆照片".equalsIgnoreCase(sfieldname)) {
            sFieldNameDisplay = "车辆照片";
        }
        return sFieldNameDisplay;
    }

	/**
	 * Applies a worker result on the UI side, switching on the call id in msg.what. In the shown
	 * calls arg1 is 1 for a progress text, 0 for success and -1 for a failure text, so these
	 * branches act on 0 and -1 and let progress messages pass without effect.
	 */
	private void handleGui(Message msg) {

		switch (msg.what) {
		// Id 0 also comes from a cancellation posted as 100, so the cancel text appears here as a
		// toast.
		case 0:
			PublicTools.displayLongToast((String) msg.obj);
			break;
		// Result of refreshData; only a failure is shown, with the title 查询出错.
		case 1:
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "查询出错");
				break;
			default:
				break;
			}
			break;
		// Building record for the scanned or typed code. The column names read below are the
		// aliases of the call-12 SQL, for example 地面层数 arrives as 总楼层地面层数, so renaming a column on
		// one side needs the same change on the other.
		case 12:
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "取得楼栋编码信息");
				break;
			case 0:
				ObjPass obj = (ObjPass) msg.obj;
				if (obj != null
						&& obj.cursorCount > 0) {
					Cursor cursor = obj.cursor;

					// Only the first row is read, even when several records share the code.
					if (cursor.moveToFirst()) {
						// This serial is what pages 4 to 6 later send as 楼栋信息流水号 for their person
						// loads.
						PublicTools.setEditText(
								mPageViews.get(1),R.id. loudongliushuihao_edit,
								cursor.getString(cursor.getColumnIndex("流水号")));
						PublicTools.setEditText(
								mPageViews.get(1), R.id.gonggongshu_edit,
								cursor.getString(cursor.getColumnIndex("公共空间间套数")));
						PublicTools.setEditText(
								mPageViews.get(1), R.id.jianzhuwuname_edit,
								cursor.getString(cursor.getColumnIndex("建筑物名称")));

						PublicTools.setSpText(mPageViews.get(1),
								R.id.jianzhustate_sp, cursor
										.getString(cursor.getColumnIndex("建筑状态")));
						PublicTools.setSpText(mPageViews.get(1),
								R.id.jianzhuType_sp, cursor
										.getString(cursor.getColumnIndex("建筑类型")));

						// Community and grid are set by text here, while the street is set last
						// and by index, because the street spinner is matched against streetList.
						PublicTools.setSpText(mPageViews.get(1), R.id.shequ_sp,
								cursor.getString(cursor.getColumnIndex("行政区划社区")));

						PublicTools.setSpText(mPageViews.get(1), R.id.wangge_sp,
								cursor.getString(cursor.getColumnIndex("网格名")));

						PublicTools.setEditText(
								mPageViews.get(1), R.id.wangge_sp_edit,
								cursor.getString(cursor.getColumnIndex("网格ID")));
						// The raw stored photo value goes into the text field, and the image
						// itself is displayed through getZhaoPianPath.
						PublicTools.setEditText(
								mPageViews.get(1), R.id.c040_txt_loudongzhaopian_iv,
								cursor.getString(cursor.getColumnIndex("楼栋正面照")));
						
						ImageLoader.getInstance().displayImage(getZhaoPianPath( cursor.getString(cursor.getColumnIndex("楼栋正面照"))),
								((ImageView) mPageViews.get(1).findViewById(R.id.loudongzhaopian_iv)),
								getOptions());
						

						PublicTools.setEditText(
								mPageViews.get(1), R.id.address_edit,
								cursor.getString(cursor.getColumnIndex("地址信息门牌地址")));
						PublicTools.setEditText(
								mPageViews.get(1), R.id.other_address_edit,
								cursor.getString(cursor.getColumnIndex("地址信息其它地址")));

						PublicTools.setSpText(mPageViews.get(1),
								R.id.jianzhuwu_sp, cursor
										.getString(cursor.getColumnIndex("建筑物性质")));
						PublicTools.setSpText(mPageViews.get(1),
								R.id.jianzhuwuType_sp, cursor
										.getString(cursor.getColumnIndex("建筑物类型")));

						PublicTools
								.setSpText(mPageViews.get(1), R.id.jiegou_sp,
										cursor.getString(cursor
												.getColumnIndex("结构")));

						PublicTools.setSpText(mPageViews.get(1),
								R.id.shejiyongtu_sp, cursor
										.getString(cursor.getColumnIndex("设计用途")));
						PublicTools.setSpText(mPageViews.get(1),
								R.id.shiyongqingkuang_sp, cursor
										.getString(cursor
												.getColumnIndex("使用情况")));
						PublicTools.setSpText(mPageViews.get(1),
								R.id.shiyongyongtu_sp, cursor
										.getString(cursor.getColumnIndex("使用用途")));

						PublicTools.setEditText(
								mPageViews.get(1), R.id.mianji_edit,
								cursor.getString(cursor.getColumnIndex("总建筑面积")));

						PublicTools
								.setEditText(mPageViews.get(1),
										R.id.loucengup_edit, cursor.getString(cursor
												.getColumnIndex("总楼层地面层数")));

						PublicTools.setEditText(mPageViews.get(1),
								R.id.loucengdown_edit, cursor.getString(cursor
										.getColumnIndex("总楼层地下层数")));

						PublicTools.setEditText(mPageViews.get(1),
								R.id.putongshu_edit, cursor.getString(cursor
										.getColumnIndex("普通房屋间套数")));

						PublicTools.setSpText(mPageViews.get(2),
								R.id.zongguansuo_sp, cursor
										.getString(cursor.getColumnIndex("管理机构综管所")));

						PublicTools.setSpText(mPageViews.get(2),
								R.id.zongguanzhan_sp, cursor
										.getString(cursor.getColumnIndex("管理机构综管站")));
						PublicTools
								.setSpText(mPageViews.get(2), R.id.zu_sp, cursor
										.getString(cursor.getColumnIndex("管理机构组")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.guanlidanwei_edit,
								cursor.getString(cursor.getColumnIndex("物业管理单位")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.lianxiren_edit, cursor
										.getString(cursor.getColumnIndex("联系人")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.lianxidianhua_edit,
								cursor.getString(cursor.getColumnIndex("联系电话")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.jinwushi_edit,
								cursor.getString(cursor.getColumnIndex("警务室")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.guanliyuan_edit,
								cursor.getString(cursor.getColumnIndex("管理员")));

						PublicTools
								.setSpText(mPageViews.get(2), R.id.chanquanType_sp,
										cursor.getString(cursor
												.getColumnIndex("产权证类型")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.chanquan_address_edit,
								cursor.getString(cursor.getColumnIndex("产权证地址")));

						PublicTools.setSpText(mPageViews.get(2),
								R.id.jiankong_sp, cursor
										.getString(cursor.getColumnIndex("视频监控")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.tantoushu_edit,
								cursor.getString(cursor.getColumnIndex("视频探头数")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.menjin_edit,
								cursor.getString(cursor.getColumnIndex("门禁数")));

						PublicTools
								.setSpText(mPageViews.get(2), R.id.loutiType_sp,
										cursor.getString(cursor
												.getColumnIndex("楼梯类型")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.diantiType_edit,
								cursor.getString(cursor.getColumnIndex("电梯类型")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.diantiNumber_edit,
								cursor.getString(cursor.getColumnIndex("电梯数")));
						PublicTools.setTextViewText(
								mPageViews.get(2), R.id.weibaoShiJian_edit,
								cursor.getString(cursor.getColumnIndex("电梯维保日期")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.cheweishu_edit,
								cursor.getString(cursor.getColumnIndex("车位数")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.menjin_edit,
								cursor.getString(cursor.getColumnIndex("门禁数")));

						PublicTools.setSpText(mPageViews.get(2),
								R.id.shifouchuzu_sp, cursor
										.getString(cursor.getColumnIndex("是否满足出租情况")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.beizhu_edit,
								cursor.getString(cursor.getColumnIndex("备注")));

						PublicTools.setEditText(
								mPageViews.get(2), R.id.name_edit,
								cursor.getString(cursor.getColumnIndex("登记人")));
						// Page-3 spinners are set through setSpText3, which also receives a
						// bundled array for that spinner.
						PublicTools.setSpText3(mPageViews.get(3),
								R.id.state_sp,
								cursor.getString(cursor
										.getColumnIndex("居住类型")),
								getResources().getStringArray(
										R.array.juzhuleixing));

						PublicTools.setEditText(
								mPageViews.get(3), R.id.pilin_edit,
								cursor.getString(cursor.getColumnIndex("毗邻情况")));
						PublicTools.setEditText(
								mPageViews.get(3), R.id.danwei_edit,
								cursor.getString(cursor.getColumnIndex("建筑产权单位")));
						PublicTools.setEditText(
								mPageViews.get(3), R.id.loudongzhang_edit,
								cursor.getString(cursor.getColumnIndex("楼栋长")));
						PublicTools.setEditText(
								mPageViews.get(3), R.id.paichusuo_edit,
								cursor.getString(cursor.getColumnIndex("所属派出所")));
						PublicTools.setEditText(
								mPageViews.get(3), R.id.minjing_edit,
								cursor.getString(cursor.getColumnIndex("社区民警")));
						PublicTools.setEditText(
								mPageViews.get(3), R.id.gaodu_edit,
								cursor.getString(cursor.getColumnIndex("建筑高度")));
						PublicTools
								.setEditText(mPageViews.get(3),
										R.id.zhangdimianji_edit,
										cursor.getString(cursor
												.getColumnIndex("占地面积")));
						PublicTools.setEditText(
								mPageViews.get(3), R.id.biaozhunmianji_edit,
								cursor.getString(cursor.getColumnIndex("标准层面积")));
						PublicTools.setEditText(
								mPageViews.get(3), R.id.dishangmianji_edit,
								cursor.getString(cursor.getColumnIndex("地上面积")));
						PublicTools.setEditText(
								mPageViews.get(3), R.id.dixiamianji_edit,
								cursor.getString(cursor.getColumnIndex("地下面积")));
						PublicTools.setSpText3(mPageViews.get(3),
								R.id.shiyongqingkuang_sp,
								cursor.getString(cursor
										.getColumnIndex("建筑物产权及使用情况")),
								getResources()
										.getStringArray(
												R.array.jianzhuchanquanjishiyongqingkuang));

						PublicTools.setSpText3(mPageViews.get(3),
								R.id.jianzhuType_sp,
								cursor.getString(cursor
										.getColumnIndex("建筑分类")),
								getResources()
										.getStringArray(R.array.jianzhufenlei));

						PublicTools.setSpText3(mPageViews.get(3),
								R.id.yibanjianzhu_sp,
								cursor.getString(cursor
										.getColumnIndex("一般建筑")),
								getResources()
										.getStringArray(R.array.yibanjianzhu));

						PublicTools.setSpText3(mPageViews.get(3), R.id.xuejiao_sp,
								cursor.getString(cursor.getColumnIndex("学校")),
								getResources().getStringArray(R.array.xuexiao));

						PublicTools
								.setSpText3(mPageViews.get(3), R.id.yiran_sp,
										cursor.getString(cursor
												.getColumnIndex("易燃易爆危险物品场所")),
										getResources()
												.getStringArray(
														R.array.yiranyibaoweixianwupchangsuo));

						PublicTools.setSpText3(mPageViews.get(3),
								R.id.teshujianzhu_sp,
								cursor.getString(cursor
										.getColumnIndex("特殊建筑")),
								getResources().getStringArray(
										R.array.teshujianzhu));

						PublicTools.setSpText3(mPageViews.get(3), R.id.qita_sp,
								cursor.getString(cursor.getColumnIndex("其他")),
								getResources().getStringArray(R.array.qita));

						PublicTools.setEditText(
								mPageViews.get(3), R.id.mingjin_edit,
								cursor.getString(cursor.getColumnIndex("专职消防民警")));

						PublicTools.setEditText(
								mPageViews.get(3), R.id.diantiNumber_edit,
								cursor.getString(cursor.getColumnIndex("消防电梯数")));

						PublicTools.setEditText(
								mPageViews.get(3), R.id.diantiweizhi_edit,
								cursor.getString(cursor.getColumnIndex("消防电梯位置")));

						PublicTools.setSpText3(mPageViews.get(3),
								R.id.chedao_sp,
								cursor.getString(cursor.getColumnIndex("消防车道")),
								getResources().getStringArray(
										R.array.xiaofangchedao));

						PublicTools
								.setSpText3(mPageViews.get(3), R.id.chedaoType_sp,
										cursor.getString(cursor
												.getColumnIndex("消防车道类型")),
										getResources().getStringArray(
												R.array.xiaofangchedaoleixing));

						PublicTools.setEditText(
								mPageViews.get(3), R.id.kuandu_edit,
								cursor.getString(cursor.getColumnIndex("消防车道最小宽度")));

						PublicTools.setEditText(
								mPageViews.get(3), R.id.jianju_edit,
								cursor.getString(cursor.getColumnIndex("防火间距")));

						PublicTools.setSpText3(mPageViews.get(3),
								R.id.changsuo_sp,
								cursor.getString(cursor
										.getColumnIndex("易燃易危爆险物品场所")),
								getResources().getStringArray(
										R.array.yiranwupinchangsuo));
						PublicTools.setSpText3(mPageViews.get(3),
								R.id.kongzhishi_sp,
								cursor.getString(cursor
										.getColumnIndex("消防控制室")),
								getResources().getStringArray(
										R.array.xiaofangkongzhishi));

						PublicTools.setEditText(
								mPageViews.get(3), R.id.kongzhishiweizhi_edit,
								cursor.getString(cursor
										.getColumnIndex("位置")));

						PublicTools.setSpText3(mPageViews.get(3),
								R.id.shuyuan_sp,
								cursor.getString(cursor
										.getColumnIndex("消防水源")),
								getResources().getStringArray(
										R.array.xiaofangshuiyuan));

						PublicTools.setSpText3(mPageViews.get(3),
								R.id.anquantongdaozusai_sp,
								cursor.getString(cursor
										.getColumnIndex("安全通道阻塞")),
								getResources().getStringArray(
										R.array.anquantongdaozusai));

						PublicTools.setEditText(
								mPageViews.get(3), R.id.shuyuanmianji_edit,
								cursor.getString(cursor.getColumnIndex("水池大小")));

						PublicTools.setEditText(
								mPageViews.get(3), R.id.chongdianshu_edit,
								cursor.getString(cursor
										.getColumnIndex("电动车充电设施数")));

						/* 设置多选复选框 */
						String smultivalue = cursor.getString(cursor
								.getColumnIndex("建筑消防设施"));
						// One stored value is spread over the fifteen checkboxes, the same ids in
						// the same order that genParams_loudongxinxicaiji reads back.
						PublicTools.setMultiCheckBoxText(
								mPageViews.get(3),
								new int[] {R.id.checkbox1, R.id.checkbox2,
										R.id.checkbox3, R.id.checkbox4,
										R.id.checkbox5, R.id.checkbox6,
										R.id.checkbox7, R.id.checkbox8,
										R.id.checkbox9, R.id.checkbox10,
										R.id.checkbox11, R.id.checkbox12,
										R.id.checkbox13, R.id.checkbox14,
										R.id.checkbox15 }, smultivalue);
						// The street is selected by its position in streetList, so call 2 must
						// have filled that list first. An unknown street leaves the selection as
						// it was, and a null street ends in the caught exception.
						try {
							Spinner streetSp = (Spinner) mPageViews.get(1)
									.findViewById(R.id.street_sp);
							String street = cursor.getString(cursor
									.getColumnIndex("行政区划街道"));
							for (int i = 0; i < streetList.size(); i++) {
								if (street.equals(streetList.get(i))) {
									streetSp.setSelection(i, true);
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// From here on spinner changes start follow-up lookups in onItemSelected.
					bStrated = true; // 开始事件
				}

				break;
			default:
				break;
			}
			break;
		// Section result for the section mode: the rows become the list type the detail screen
		// expects and are handed over with a title resource and an information type.
		case 16:
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "取得楼栋信息");
				break;
			case 0:
				ObjPass obj = (ObjPass) msg.obj;
				if (obj != null) {
					Cursor cursor = obj.cursor;
					if (cursor.moveToFirst()) {
						List<NaGuanRenYuanInfor> renyuanList = new ArrayList<NaGuanRenYuanInfor>();
						// For these sections every column of the first row becomes a RowDataItem
						// keyed by its column name.
						if ("楼栋基本信息".equals(obj.stablename)
								|| "楼栋扩展信息".equals(obj.stablename)
								|| "楼栋消防信息".equals(obj.stablename)
								|| "楼栋管理人员信息".equals(obj.stablename)) {
							int icolcount = cursor.getColumnCount();
							for (int i = 0; i < icolcount; i++) {
								RowDataItem rowitem = new RowDataItem();
								String sFieldName = cursor.getColumnName(i);
								RowDataItem aitem = PublicTools.getRowDataItem(
										m_rowdatalist, sFieldName);
								if (aitem != null) {
									m_rowdatalist.remove(aitem);
								}
								rowitem.setFieldName(sFieldName);
								rowitem.setFieldValue(cursor.getString(i));
								m_rowdatalist.add(rowitem);
							}
						} else if ("楼栋业主信息".equals(obj.stablename)
								|| "楼栋房东信息".equals(obj.stablename)) {
							// Owner and landlord sections produce one person per cursor row; the
							// _id column supplies the serial number.
							int icount = cursor.getCount();
							for (int i = 0; i < icount; i++) {
								NaGuanRenYuanInfor rowitem = new NaGuanRenYuanInfor();
								rowitem.setFangDongLeiXing(cursor
										.getString(cursor
												.getColumnIndex("房东类型")));
								rowitem.setRenYuanLeiXing(cursor
										.getString(cursor
												.getColumnIndex("人员类型")));
								rowitem.setLiuShuiHao(cursor.getString(cursor
										.getColumnIndex("_id")));
								String sname = cursor.getString(cursor
										.getColumnIndex("姓名"));
								rowitem.setXingMing(sname);
								rowitem.setXingBie(cursor.getString(cursor
										.getColumnIndex("性别")));
								rowitem.setZhaoPian(cursor.getString(cursor
										.getColumnIndex("照片")));
								rowitem.setZhengJianLeiBie(cursor
										.getString(cursor
												.getColumnIndex("证件类别")));
								String sidnum = cursor.getString(cursor
										.getColumnIndex("证件号码"));
								rowitem.setZhengJianHaoMa(sidnum);
								rowitem.setZhengJianDiZhi(cursor.getString(cursor
										.getColumnIndex("证件地址")));
								rowitem.setZhengJianZhaoPian(cursor.getString(cursor
										.getColumnIndex("证件照片")));
								rowitem.setZhengJianZhaoPian2(cursor.getString(cursor
										.getColumnIndex("证件照片2")));
								rowitem.setLianXiDianHua(cursor.getString(cursor
										.getColumnIndex("联系电话")));
								rowitem.setLianXiDiZhi(cursor.getString(cursor
										.getColumnIndex("联系地址")));
								renyuanList.add(rowitem);
								cursor.moveToNext();
							}
						}

						// A section whose query returns no rows fails moveToFirst above, and no
						// detail screen opens.
						Intent intent = new Intent(LouDongXinXiActivity.this,
								LouDongXinXiXiangQingMainActivity.class);
						intent.putExtra("WorkItem", m_workeitem);
						if ("楼栋基本信息".equals(obj.stablename)) {
							intent.putExtra("CurFrmTitleResId",
									R.string.c040_loudongcaijijichuxinxi2);
							intent.putExtra("XinXiLeiXing", "基本");
						} else if ("楼栋扩展信息".equals(obj.stablename)) {
							intent.putExtra("CurFrmTitleResId",
									R.string.c040_loudongcaijikuozhanxinxi2);
							intent.putExtra("XinXiLeiXing", "扩展");
						} else if ("楼栋消防信息".equals(obj.stablename)) {
							intent.putExtra("CurFrmTitleResId",
									R.string.c040_loudongcaijixiaofangxinxi2);
							intent.putExtra("XinXiLeiXing", "消防");
						} else if ("楼栋业主信息".equals(obj.stablename)) {
							intent.putExtra("CurFrmTitleResId",
									R.string.c040_loudongcaijiyezhuxinxi2);
							intent.putExtra("XinXiLeiXing", "业主");
						} else if ("楼栋房东信息".equals(obj.stablename)) {
							intent.putExtra("CurFrmTitleResId",
									R.string.c040_loudongcaijifangdongxinxi2);
							intent.putExtra("XinXiLeiXing", "房东");
						} else if ("楼栋管理人员信息".equals(obj.stablename)) {
							intent.putExtra("CurFrmTitleResId",
									R.string.c040_loudongcaijianquanguanliren2);
							intent.putExtra("XinXiLeiXing", "消防安全管理人");
						}
						if ("楼栋基本信息".equals(obj.stablename)
								|| "楼栋扩展信息".equals(obj.stablename)
								|| "楼栋消防信息".equals(obj.stablename)
								|| "楼栋管理人员信息".equals(obj.stablename)) {
							// The manager section is sent as a row list like the building
							// sections, not as a person list; the raw casts fit the lists to the
							// Parcelable list extra.
							intent.putParcelableArrayListExtra("RowDataItem",
									(ArrayList) m_rowdatalist);
						} else if ("楼栋业主信息".equals(obj.stablename)
								|| "楼栋房东信息".equals(obj.stablename)) {
							intent.putParcelableArrayListExtra(
									"NaGuanRenYuanInfor",
									(ArrayList) renyuanList);
						}

						startActivity(intent);

					}
				}

				break;
			default:
				break;
			}
			break;
		// Grid list: column 0 is the name shown in the spinner and column 2 the grid number that
		// onItemSelected copies into wangge_sp_edit.
		case 11:
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "取得网格信息");
				break;
			case 0:
				ObjPass obj = (ObjPass) msg.obj;
				if (obj != null
						&& obj.cursorCount > 0) {
					String[] ss = new String[obj.cursorCount];
					Cursor cursor = obj.cursor;
					cursor.moveToFirst();
					List<Map<String, String>> items = new ArrayList<Map<String, String>>();
					for (int i = 0; i < obj.cursorCount; i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("wanggeming", cursor.getString(0)); // 网格名
						map.put("liushuihao", cursor.getString(2)); // 网格号
						items.add(map);
						cursor.moveToNext();
					}
					Spinner spwangge = (Spinner) mPageViews.get(1)
							.findViewById(R.id.wangge_sp);
					// These map keys must match the liushuihao lookup in onItemSelected, and the
					// dropdown shows both name and number.
					SimpleAdapter aaAdapterwangge = new SimpleAdapter(this,
							items,
							android.R.layout.simple_spinner_dropdown_item,
							new String[] { "wanggeming", "liushuihao" },
							new int[] { android.R.id.text1,
									android.R.id.text2 });
					aaAdapterwangge.setDropDownViewResource(R.layout.myspinnerlist);
					spwangge.setAdapter(aaAdapterwangge);
					spwangge.setOnItemSelectedListener(this);
					bStrated = true; // 开始事件

				}

				break;
			default:
				break;
			}
			break;
		// Community list from call 10, taken from column 0 of each row; a community choice then
		// starts the grid lookup.
		case 10:
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "取得社区信息");
				break;
			case 0:
				ObjPass obj = (ObjPass) msg.obj;
				if (obj != null
						&& obj.cursorCount > 0) {
					String[] aryshequ = new String[obj.cursorCount];
					Cursor cursor = obj.cursor;
					cursor.moveToFirst();
					for (int i = 0; i < obj.cursorCount; i++) {
						aryshequ[i] = cursor.getString(0);
						cursor.moveToNext();
					}

					Spinner spshequ = (Spinner) mPageViews.get(1)
							.findViewById(R.id.shequ_sp);
					ArrayAdapter<String> aaAdaptershequ = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item,
							aryshequ);
					aaAdaptershequ
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spshequ.setAdapter(aaAdaptershequ);
					spshequ.setOnItemSelectedListener(this);
					bStrated = true; // 开始事件

				}

				break;
			default:
				break;
			}
			break;
		// Calls 5 and 9 share this branch: a found address fills other_address_edit on page 1, and
		// a failure shows a toast. Only call 5 then starts the street load, so startup runs
		// location, then streets, then the selection-driven lookups.
		case 9:

		case 5:
			if (msg.arg1 == 0) {
				if (m_frmTitleResId > 0) {
					PublicTools.setActivityTitle(this, m_frmTitleResId);
				}

				ObjPass obj = (ObjPass) msg.obj;
				if (obj != null
						&& !TextUtils.isEmpty(obj.curplace)) {
					PublicTools.setTextViewText(mPageViews.get(1),
							R.id.other_address_edit, obj.curplace);
				}
			} else if (msg.arg1 == -1) {
				if (m_frmTitleResId > 0) {
					PublicTools.setActivityTitle(this, m_frmTitleResId);
				}

				PublicTools.displayLongToast((String) msg.obj);
			}

			if (msg.what == 5) {
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
						this, 0);
				cExecutor.setID(2);
				cExecutor.setCallId(2);
				cExecutor.setFormTitle(m_frmTitleResId);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();

			}

			break;

		// Save result of call 3. Success shows a dialog whose confirm closes the screen; failure
		// re-enables the clicked button and shows the error message.
		case 3:
			if (msg.arg1 == 0) {
				PublicTools.setActivityTitle(this, m_frmTitleResId);
				PublicTools.genMyWebDialog(this, "提示", (String) msg.obj,
						new PublicTools.DialogAsk() {
							@Override
							public boolean confirm() {
								LouDongXinXiActivity.this.finish();
								return false;
							}

							@Override
							public boolean cancel() {
								return false;
							}
						}, R.drawable.dialog_tip).show();
			} else if (msg.arg1 == -1) {
				((Button) findViewById(m_vid)).setEnabled(true);
				PublicTools.setActivityTitle(this, m_frmTitleResId);
				PublicTools.showMessage(this, (String) msg.obj, "保存出错", null);
			}
			break;

		// Turns attachment rows into AttachInfor entries in m_attaList. The local path depends on
		// 数据采集类型: 1 gives .jpg under ImagesPath, 2 .mp3 under the audio folder and 3 .mp4 under
		// dir_video; pictures also get a thumbnail file.
		case 4:
			if (msg.arg1 == 0) {

				PublicTools.setActivityTitle(this, m_frmTitleResId);
				
				ObjPass obj = (ObjPass) msg.obj;
				if (obj != null
						&& obj.cursor.moveToFirst()) {
					do {
						AttachInfor aitem = new AttachInfor();
						aitem.URL = obj.cursor
								.getString(obj.cursor
										.getColumnIndex("文件服务器路径"));
						aitem.sFileType = obj.cursor
								.getString(obj.cursor
										.getColumnIndex("数据采集类型"));
						// These defaults cover types other than 1 to 3, which end up as .jpg under
						// ImagesPath.
						String sext = ".jpg";
						String sfilepath = ImagesPath;
						if ("1".equalsIgnoreCase(aitem.sFileType)) {
							sext = ".jpg";
							sfilepath = ImagesPath;
						} else if ("2".equalsIgnoreCase(aitem.sFileType)) {
							sext = ".mp3";
							sfilepath = m_recordAudioPath;
						} else if ("3".equalsIgnoreCase(aitem.sFileType)) {
							sext = ".mp4";
							sfilepath = PublicTools.PATH_BPOWER + "dir_video/";
						}

						aitem.sFileName = obj.cursor
								.getString(obj.cursor
										.getColumnIndex("文件名或内容"));
						// The file name joins the stored name, an underscore and the genFileName
						// result, followed by the extension.
						String sFileName = String.format("%s_%s%s",
								aitem.sFileName, PublicTools.genFileName(), sext);
						aitem.sFilePath = String.format("%s%s", sfilepath,
								sFileName); // 保存文件路径

						if ("1".equalsIgnoreCase(aitem.sFileType)) {
							aitem.sSmallPicString = obj.cursor
									.getString(obj.cursor
											.getColumnIndex("缩略图"));
							aitem.sSmallPicPath = String.format("%s%s",
									SmallImagesPath, sFileName);
							PublicTools.convertStringToIcon(
									aitem.sSmallPicString, aitem.sSmallPicPath);
						}

						SimpleDateFormat formatter2 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						// The time stamp is the server date formatted as yyyy-MM-dd HH:mm:ss in
						// the default locale.
						aitem.Time = formatter2.format(PublicTools
								.getServerTime_Date());
						m_attaList.add(aitem);
					} while (obj.cursor.moveToNext());
				}

				Map<String, String> fileTypes = new HashMap<String, String>();
				fileTypes.put("图片", "1");

			}
			break;

		case 7:
			if (msg.arg1 == 0) {
				if ((Bitmap) msg.obj != null) {

				}
			} else if (msg.arg1 == -1) {
				m_bHideProgressDialog = false;
				PublicTools.showMessage(this, (String) msg.obj, "下载车辆照片出错");

			}
			break;
		// Street list from call 2: it fills streetList, which also becomes the adapter of the 综管所
		// spinner on page 2, and the street spinner on page 1.
		case 2:
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "取得街道信息");
				break;
			case 0:
				ObjPass obj = (ObjPass) msg.obj;
				if (obj != null
						&& obj.cursorCount > 0) {
					if (streetList == null)
						streetList = new ArrayList<String>();

					// Cleared before refilling, so a repeated call 2 does not append the names a
					// second time.
					if (streetList.size() > 0)
						streetList.clear();

					String[] aryjiedao = new String[obj.cursorCount];
					Cursor cursor = obj.cursor;
					cursor.moveToFirst();
					for (int i = 0; i < obj.cursorCount; i++) {
						aryjiedao[i] = cursor.getString(0);
						streetList.add(aryjiedao[i]);
						cursor.moveToNext();
					}

					if (streetList != null && streetList.size() > 0) {
						Spinner spzongguansuo = (Spinner) mPageViews.get(2)
								.findViewById(R.id.zongguansuo_sp);
						ArrayAdapter<String> aa = new ArrayAdapter<String>(
								this, android.R.layout.simple_spinner_item,
								streetList);
						aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spzongguansuo.setAdapter(aa);
						spzongguansuo.setOnItemSelectedListener(this);
					}

					// 街道赋值
					Spinner spjiedao = (Spinner) mPageViews.get(1)
							.findViewById(R.id.street_sp);
					ArrayAdapter<String> aaAdapterjiedao = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item,
							aryjiedao);
					aaAdapterjiedao
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spjiedao.setAdapter(aaAdapterjiedao);
					spjiedao.setOnItemSelectedListener(this);
					bStrated = true; // 开始事件

				}

				break;
			default:
				break;
			}
			break;

		// 业主、房东、消防安全管理人
		case 13:
			// Call 13 result, routed by the category echoed back in obj.srenyuanleibie.
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "取得业主信息");
				break;
			case 0:
				ObjPass obj = (ObjPass) msg.obj;
				if (obj != null
						&& obj.cursorCount > 0) {
					Cursor cursor = obj.cursor;
					if (cursor.moveToFirst()) {
						do {
							// Owner rows replace an entry with the same name and number, so
							// loading again after revisiting the page keeps one entry per person
							// instead of doubling the list.
							if ("业主".equals(obj.srenyuanleibie)) {
								NaGuanRenYuanInfor aitem = new NaGuanRenYuanInfor();
								aitem.setLeiBie("业主");
								aitem.setLiuShuiHao(cursor.getString(cursor
										.getColumnIndex("流水号")));
								String sname = cursor.getString(cursor
										.getColumnIndex("姓名"));
								aitem.setXingMing(sname);
								aitem.setXingBie(cursor.getString(cursor
										.getColumnIndex("性别")));
								aitem.setZhaoPian(cursor.getString(cursor
										.getColumnIndex("照片")));
								aitem.setZhengJianLeiBie(cursor.getString(cursor
										.getColumnIndex("证件类别")));
								String sidnum = cursor.getString(cursor
										.getColumnIndex("证件号码"));
								aitem.setZhengJianHaoMa(sidnum);
								aitem.setZhengJianDiZhi(cursor.getString(cursor
										.getColumnIndex("证件地址")));
								aitem.setZhengJianZhaoPian(cursor.getString(cursor
										.getColumnIndex("证件照片")));
								aitem.setZhengJianZhaoPian2(cursor.getString(cursor
										.getColumnIndex("证件照片2")));
								aitem.setLianXiDianHua(cursor.getString(cursor
										.getColumnIndex("联系电话")));
								aitem.setLianXiDiZhi(cursor.getString(cursor
										.getColumnIndex("联系地址")));
								NaGuanRenYuanInfor item = PublicTools
										.getNaGuanRenYuanInfor(
												m_naguanrenyuanAdapter_yezhu
														.getList(), sname,
												sidnum);
								if (item != null) {
									m_naguanrenyuanAdapter_yezhu
											.removeInfor(item);
								}
								m_naguanrenyuanAdapter_yezhu.addInfor(aitem);
							} else if ("房东".equals(obj.srenyuanleibie)) {
								NaGuanRenYuanInfor aitem = new NaGuanRenYuanInfor();
								aitem.setLeiBie("房东");
								aitem.setLiuShuiHao(cursor.getString(cursor
										.getColumnIndex("流水号")));
								aitem.setFangDongLeiXing(cursor
										.getString(cursor
												.getColumnIndex("房东类型")));
								aitem.setRenYuanLeiXing(cursor
										.getString(cursor
												.getColumnIndex("人员类型")));
								String sname = cursor.getString(cursor
										.getColumnIndex("姓名"));
								aitem.setXingMing(sname);
								aitem.setXingBie(cursor.getString(cursor
										.getColumnIndex("性别")));
								aitem.setZhaoPian(cursor.getString(cursor
										.getColumnIndex("照片")));
								aitem.setZhengJianLeiBie(cursor
										.getString(cursor
												.getColumnIndex("证件类别")));
								String sidnum = cursor.getString(cursor
										.getColumnIndex("证件号码"));
								aitem.setZhengJianHaoMa(sidnum);
								aitem.setZhengJianDiZhi(cursor.getString(cursor
										.getColumnIndex("证件地址")));
								aitem.setZhengJianZhaoPian(cursor.getString(cursor
										.getColumnIndex("证件照片")));
								aitem.setZhengJianZhaoPian2(cursor.getString(cursor
										.getColumnIndex("证件照片2")));
								aitem.setLianXiDianHua(cursor.getString(cursor
										.getColumnIndex("联系电话")));
								aitem.setLianXiDiZhi(cursor.getString(cursor
										.getColumnIndex("联系地址")));
								NaGuanRenYuanInfor item = PublicTools
										.getNaGuanRenYuanInfor(
												m_naguanrenyuanAdapter_fangdong
														.getList(), sname,
												sidnum);
								if (item != null) {
									m_naguanrenyuanAdapter_fangdong
											.removeInfor(item);
								}
								m_naguanrenyuanAdapter_fangdong.addInfor(aitem);
							} else if ("消防安全管理人".equals(obj.srenyuanleibie)) {
								// There is no manager list: each row overwrites the same page-6
								// fields, so with several rows the last one stays.
								PublicTools.setEditText(mPageViews.get(6),
										R.id.liushuihao_name_edit, cursor
												.getString(cursor
														.getColumnIndex("流水号")));
								PublicTools.setEditText(mPageViews.get(6),
										R.id.name_edit, cursor.getString(cursor
												.getColumnIndex("姓名")));
								PublicTools.setSpText(mPageViews.get(6),
										R.id.sex_sp, cursor.getString(cursor
												.getColumnIndex("性别")));

								PublicTools.setTextViewText(
										mPageViews.get(6),
										R.id.c040_txt_peoplecapture_iv_guanli,
										cursor.getString(cursor
												.getColumnIndex("照片")));
								ImageLoader.getInstance().displayImage(getZhaoPianPath(cursor.getString(cursor
												.getColumnIndex("照片"))),
												((ImageView) mPageViews.get(6)
														.findViewById(R.id.peoplecapture_iv_guanli)),
												getOptions());

								PublicTools.setSpText(mPageViews.get(6),
										R.id.idenType_sp, cursor
												.getString(cursor
														.getColumnIndex("证件类别")));
								PublicTools.setEditText(mPageViews.get(6),
										R.id.idenNumber_edit, cursor
												.getString(cursor
														.getColumnIndex("证件号码")));
								PublicTools.setEditText(mPageViews.get(6),
										R.id.idenAddress_edit, cursor
												.getString(cursor
														.getColumnIndex("证件地址")));

								PublicTools
										.setTextViewText(
												mPageViews.get(6),
												R.id.c040_txt_idencapture_zheng_iv_guanli,
												cursor.getString(cursor
														.getColumnIndex("证件照片")));

								PublicTools
										.setTextViewText(
												mPageViews.get(6),
												R.id.c040_txt_idencapture_fan_iv_guanli,
												cursor.getString(cursor
														.getColumnIndex("证件照片2")));

								ImageLoader
										.getInstance()
										.displayImage(
												getZhaoPianPath(cursor
														.getString(cursor
																.getColumnIndex("证件照片"))),
												((ImageView) mPageViews
														.get(6)
														.findViewById(R.id.idencapture_zheng_iv_guanli)),
												getOptions());

								ImageLoader
										.getInstance()
										.displayImage(
												getZhaoPianPath(cursor
														.getString(cursor
																.getColumnIndex("证件照片2"))),
												((ImageView) mPageViews
														.get(6)
														.findViewById(R.id.idencapture_fan_iv_guanli)),
												getOptions());

								PublicTools.setEditText(mPageViews.get(6),
										R.id.phone_edit, cursor
												.getString(cursor
														.getColumnIndex("联系电话")));
								PublicTools.setEditText(mPageViews.get(6),
										R.id.address_edit, cursor
												.getString(cursor
														.getColumnIndex("联系地址")));

							}

						} while (cursor.moveToNext());
					}

					bStrated = true; // 开始事件

				}

				break;
			default:
				break;
			}
			break;
		// 综管站
		case 14:
			// Station list for the chosen 综管所; a station choice then starts call 15 for groups.
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "取得综管站");
				break;
			case 0:
				ObjPass obj = (ObjPass) msg.obj;
				if (obj != null
						&& obj.cursorCount > 0) {
					String[] aryzongguanzhan = new String[obj.cursorCount];
					Cursor cursor = obj.cursor;
					cursor.moveToFirst();
					for (int i = 0; i < obj.cursorCount; i++) {
						aryzongguanzhan[i] = cursor.getString(cursor
								.getColumnIndex("站名"));
						cursor.moveToNext();
					}

					if (aryzongguanzhan != null
							&& aryzongguanzhan.length > 0) {

						Spinner spzongguanzhan = (Spinner) mPageViews.get(2)
								.findViewById(R.id.zongguanzhan_sp);
						ArrayAdapter<String> aaAdapterzongguanzhan = new ArrayAdapter<String>(
								this, android.R.layout.simple_spinner_item,
								aryzongguanzhan);
						aaAdapterzongguanzhan
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spzongguanzhan.setAdapter(aaAdapterzongguanzhan);
						spzongguanzhan.setOnItemSelectedListener(this);

					}

					bStrated = true; // 开始事件

				}

				break;
			default:
				break;
			}
			break;
		// 综管组
		case 15:
			// Group list for the chosen station and 综管所.
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "取得综管组");
				break;
			case 0:
				ObjPass obj = (ObjPass) msg.obj;
				if (obj != null) {
					if (obj.cursorCount > 0) {

						String[] aryzu = new String[obj.cursorCount];
						Cursor cursor = obj.cursor;
						cursor.moveToFirst();
						for (int i = 0; i < obj.cursorCount; i++) {
							aryzu[i] = cursor.getString(cursor
									.getColumnIndex("组名"));
							cursor.moveToNext();
						}

						if (aryzu != null && aryzu.length > 0) {
							Spinner spzu = (Spinner) mPageViews.get(2)
									.findViewById(R.id.zu_sp);
							ArrayAdapter<String> aaAdapterzu = new ArrayAdapter<String>(
									this, android.R.layout.simple_spinner_item,
									aryzu);
							aaAdapterzu
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spzu.setAdapter(aaAdapterzu);
						}
						bStrated = true; // 开始事件
					} else {
						// With no groups, a single empty item is installed, which clears groups
						// left over from an earlier station; bStrated is not set on this path.
						String aryzu[] = new String[1];
						aryzu[0] = "";
						Spinner spzu = (Spinner) mPageViews.get(2)
								.findViewById(R.id.zu_sp);
						ArrayAdapter<String> aaAdapterzu = new ArrayAdapter<String>(
								this, android.R.layout.simple_spinner_item,
								aryzu);
						aaAdapterzu
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spzu.setAdapter(aaAdapterzu);
					}

				}

				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the mode, then builds the matching screen. The URI host is taken first, and the
	 * WorkeItem extra is read only when the host is absent or empty. The form mode inflates the
	 * pages, wires listeners, popups and spinners, and ends by starting call 5 for the location.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		Uri uri = getIntent().getData();
		if (uri != null) {
			m_workeitem = uri.getHost();
		}
		m_frmTitleResId = R.string.c040_loudongcaiji;

		if (bundle != null) {
			if (m_workeitem == null || "".equals(m_workeitem)) {
				m_workeitem = bundle.getString("WorkeItem");
			}

			if ("w020401".equalsIgnoreCase(m_workeitem)) {
				m_frmTitleResId = R.string.c040_loudongcaiji;
			} else if ("w020402".equalsIgnoreCase(m_workeitem)) {
				m_frmTitleResId = R.string.c040_loudongcaijichaxun;
			}
			else if ("w020403".equalsIgnoreCase(m_workeitem)) {
				m_frmTitleResId = R.string.c040_loudongcaijichaxun;
				// Full prefixed building code built by the code screen before it opened this one.
				m_loudongbianma = bundle.getString("LouDongBianMa");
			}

			m_bHideProgressDialog = false;
		} else {
			m_bHideProgressDialog = false;
		}

		// A repeated commit from the same screen instance sends the same id.
		m_guid = PublicTools.generateUniqueID();

		m_res_array = PublicTools.file2String(new File(RES_ARRAY), "utf-8");
		if ("w020402".equalsIgnoreCase(m_workeitem)) {
			// The code screen uses the page-0 layout as its whole content, with the next button
			// relabelled as a query button.
			PublicTools.setActivityLayout(this,
					R.layout.c040_activity_codeinfo, m_frmTitleResId);
			((Button) findViewById(R.id.next_btn_codeinfo))
					.setText(R.string.c040_chaxun);
			((Button) findViewById(R.id.next_btn_codeinfo))
					.setOnClickListener(this);
			((RelativeLayout) findViewById(R.id.comm_title_back))
					.setOnClickListener(this);
			((ImageView) findViewById(R.id.jianzhuwubianma_iv))
			.setOnClickListener(this);
		}
		else if ("w020403".equalsIgnoreCase(m_workeitem)) {
			// Section screen: each section row starts a call-16 query, and the 任务 and 隐患 rows are
			// wired to onClick, whose branch for them is empty.
			PublicTools.setActivityLayout(this,
					R.layout.c040_loudong_search, m_frmTitleResId);
			
			((RelativeLayout) findViewById(R.id.comm_title_back))
			.setOnClickListener(this);
			((RelativeLayout) findViewById(R.id.c040_rlkuozhanxinxi))
					.setOnClickListener(this);
			
			((RelativeLayout) findViewById(R.id.c040_rljichuxinxi))
					.setOnClickListener(this);

			((RelativeLayout) findViewById(R.id.c040_rlxiaofangxinxi))
					.setOnClickListener(this);

			((RelativeLayout) findViewById(R.id.c040_rlyezhuxinxi))
					.setOnClickListener(this);

			((RelativeLayout) findViewById(R.id.c040_rlfangdongxinxi))
					.setOnClickListener(this);

			((RelativeLayout) findViewById(R.id.c040_rlanquanxinxi))
					.setOnClickListener(this);

			((RelativeLayout) findViewById(R.id.c040_rlrenwuxinxi))
					.setOnClickListener(this);

			((RelativeLayout) findViewById(R.id.c040_rlyinhuanxinxi))
					.setOnClickListener(this);
		}

		else if ("w020401".equalsIgnoreCase(m_workeitem)) {
			mInflater = LayoutInflater.from(this);

			mPageViews = new ArrayList<View>();
			mPageViews.add(mInflater.inflate(R.layout.c040_activity_codeinfo,
					null));
			mPageViews.add(mInflater.inflate(R.layout.c040_activity_baseinfo,
					null));
			mPageViews.add(mInflater.inflate(R.layout.c040_activity_fangwuinfo,
					null));
			mPageViews.add(mInflater.inflate(
					R.layout.c040_activity_xiaofanginfo, null));
			mPageViews.add(mInflater.inflate(R.layout.c040_activity_yezhuinfo,
					null));
			mPageViews.add(mInflater.inflate(
					R.layout.c040_activity_fangdonginfo, null));
			mPageViews.add(mInflater.inflate(
					R.layout.c040_activity_guanlireninfo, null));

			mMain = (FrameLayout) mInflater.inflate(
					R.layout.c040_loudongxinxicaijimain, null);
			mGroups = (LinearLayout) mMain.findViewById(R.id.c040_viewGroup);

			// The pager sits inside the main frame, which becomes the content view, so
			// activity-level findViewById also reaches views of the pages the pager currently
			// holds.
			mViewPager = (ViewPager) mMain.findViewById(R.id.c040_guidePages);
			mViewPager.setAdapter(mPageAdapter);
			// Both swipes and the setCurrentItem calls of the buttons pass through onPageSelected.
			mViewPager.setOnPageChangeListener(this);
			setContentView(mMain);

			PublicTools.setActivityTitle(mPageViews.get(0),
					R.string.c040_loudongcaijibianma);

			((RelativeLayout) mPageViews.get(0)
					.findViewById(R.id.comm_title_back))
					.setOnClickListener(this);
			((RelativeLayout) mPageViews.get(1)
					.findViewById(R.id.comm_title_back))
					.setOnClickListener(this);
			((RelativeLayout) mPageViews.get(2)
					.findViewById(R.id.comm_title_back))
					.setOnClickListener(this);
			((RelativeLayout) mPageViews.get(3)
					.findViewById(R.id.comm_title_back))
					.setOnClickListener(this);
			((RelativeLayout) mPageViews.get(4)
					.findViewById(R.id.comm_title_back))
					.setOnClickListener(this);
			((RelativeLayout) mPageViews.get(5)
					.findViewById(R.id.comm_title_back))
					.setOnClickListener(this);
			((RelativeLayout) mPageViews.get(6)
					.findViewById(R.id.comm_title_back))
					.setOnClickListener(this);

			((Button) mPageViews.get(0).findViewById(R.id.next_btn_codeinfo))
					.setOnClickListener(this);

			((Button) mPageViews.get(1).findViewById(R.id.last_btn_baseinfo))
					.setOnClickListener(this);
			((Button) mPageViews.get(1).findViewById(R.id.next_btn_baseinfo))
					.setOnClickListener(this);

			((Button) mPageViews.get(2).findViewById(R.id.last_btn_fangwuinfo))
					.setOnClickListener(this);
			((Button) mPageViews.get(2).findViewById(R.id.next_btn_fangwuinfo))
					.setOnClickListener(this);
			
			((Button) mPageViews.get(3).findViewById(R.id.last_btn_xiaofanginfo))
					.setOnClickListener(this);
			((Button) mPageViews.get(3).findViewById(R.id.next_btn_xiaofanginfo))
					.setOnClickListener(this);
			
			((Button) mPageViews.get(4).findViewById(R.id.last_btn_yezhuinfo))
			.setOnClickListener(this);
			((Button) mPageViews.get(4).findViewById(R.id.next_btn_yezhuinfo))
					.setOnClickListener(this);
			((Button) mPageViews.get(5).findViewById(R.id.last_btn_fangdonginfo))
					.setOnClickListener(this);
			((Button) mPageViews.get(5).findViewById(R.id.next_btn_fangdonginfo))
					.setOnClickListener(this);

			((Button) mPageViews.get(6).findViewById(R.id.last_btn_guanlireninfo))
			.setOnClickListener(this);
			((Button) mPageViews.get(6).findViewById(R.id.commit_btn))
					.setOnClickListener(this);
			((Button) mPageViews.get(6).findViewById(R.id.save_btn))
					.setOnClickListener(this);
			((Button) mPageViews.get(6).findViewById(R.id.savelist_btn))
					.setOnClickListener(this);
			//房东信息上添加权属人
			((ListViewForScrollView) mPageViews.get(5).findViewById(R.id.c040_fangdonglistview))
					.setOnItemClickListener(this);
			((Button) mPageViews.get(5).findViewById(R.id.c040_addpeople_btn_fangdong))
					.setOnClickListener(this);
			((Button) mPageViews.get(5).findViewById(R.id.c040_delete_btn_fangdong))
			.setOnClickListener(this);
			((Button) mPageViews.get(5).findViewById(R.id.c040_save_btn_fangdong))
					.setOnClickListener(this);
		
			
			//业主信息上添加物业管理人
			((ListViewForScrollView) mPageViews.get(4).findViewById(R.id.c040_yezhulistview))
			.setOnItemClickListener(this);
			((Button) mPageViews.get(4).findViewById(R.id.c040_addpeople_btn_yezhu))
					.setOnClickListener(this);
			((Button) mPageViews.get(4).findViewById(R.id.c040_delete_btn_yezhu))
			.setOnClickListener(this);
			((Button) mPageViews.get(4).findViewById(R.id.c040_save_btn_yezhu))
			.setOnClickListener(this);

			((EditText) mPageViews.get(4).findViewById(R.id.idenNumber_edit)).addTextChangedListener(this);
			((EditText) mPageViews.get(5).findViewById(R.id.idenNumber_edit)).addTextChangedListener(this);
			((EditText) mPageViews.get(6).findViewById(R.id.idenNumber_edit)).addTextChangedListener(this);
			((ImageView) mPageViews.get(1)
					.findViewById(R.id.address_icon))
					.setOnClickListener(this);
			((ImageView) mPageViews.get(0)
					.findViewById(R.id.jianzhuwubianma_iv))
					.setOnClickListener(this);
			((ImageView) mPageViews.get(1)
					.findViewById(R.id.loudongzhaopian_iv))
					.setOnClickListener(this);
			// Popups are built once here, and onClick shows the one anchored to the tapped image.
			m_popupMenu_loudong = new PopupMenu(this, mPageViews.get(1)
					.findViewById(R.id.loudongzhaopian_iv));
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.popupmenu,
					m_popupMenu_loudong.getMenu());
			m_popupMenu_loudong.setOnMenuItemClickListener(this);
			
			((ImageView) mPageViews.get(6)
					.findViewById(R.id.peoplecapture_iv_guanli))
					.setOnClickListener(this);
			((ImageView) mPageViews.get(6)
					.findViewById(R.id.idencapture_zheng_iv_guanli))
					.setOnClickListener(this);
			((ImageView) mPageViews.get(6)
					.findViewById(R.id.idencapture_fan_iv_guanli))
					.setOnClickListener(this);
			m_popupMenu_guanli = new PopupMenu(this,
					mPageViews.get(6).findViewById(R.id.peoplecapture_iv_guanli));
			menuInflater = getMenuInflater();
			menuInflater
					.inflate(R.menu.popupmenu, m_popupMenu_guanli.getMenu());
			m_popupMenu_guanli.setOnMenuItemClickListener(this);

			m_popupMenu_guanli_zheng = new PopupMenu(this,
					mPageViews.get(6).findViewById(R.id.idencapture_zheng_iv_guanli));
			menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.popupmenu,
					m_popupMenu_guanli_zheng.getMenu());
			m_popupMenu_guanli_zheng.setOnMenuItemClickListener(this);

			m_popupMenu_guanli_fan = new PopupMenu(this,
					mPageViews.get(6).findViewById(R.id.idencapture_fan_iv_guanli));
			menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.popupmenu,
					m_popupMenu_guanli_fan.getMenu());
			m_popupMenu_guanli_fan.setOnMenuItemClickListener(this);
			
			((ImageView) mPageViews.get(4)
					.findViewById(R.id.peoplecapture_iv_yezhu))
					.setOnClickListener(this);
			((ImageView) mPageViews.get(4)
					.findViewById(R.id.idencapture_zheng_iv_yezhu))
					.setOnClickListener(this);
			((ImageView) mPageViews.get(4)
					.findViewById(R.id.idencapture_fan_iv_yezhu))
					.setOnClickListener(this);
			m_popupMenu_yehu = new PopupMenu(this,
					mPageViews.get(4).findViewById(R.id.peoplecapture_iv_yezhu));
			menuInflater = getMenuInflater();
			menuInflater
					.inflate(R.menu.popupmenu, m_popupMenu_yehu.getMenu());
			m_popupMenu_yehu.setOnMenuItemClickListener(this);

			m_popupMenu_yehu_zheng = new PopupMenu(this,
					mPageViews.get(4).findViewById(R.id.idencapture_zheng_iv_yezhu));
			menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.popupmenu,
					m_popupMenu_yehu_zheng.getMenu());
			m_popupMenu_yehu_zheng.setOnMenuItemClickListener(this);

			m_popupMenu_yehu_fan = new PopupMenu(this,
					mPageViews.get(4).findViewById(R.id.idencapture_fan_iv_yezhu));
			menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.popupmenu,
					m_popupMenu_yehu_fan.getMenu());
			m_popupMenu_yehu_fan.setOnMenuItemClickListener(this);

			
			((ImageView) mPageViews.get(5)
					.findViewById(R.id.peoplecapture_iv_fangdong))
					.setOnClickListener(this);
			((ImageView) mPageViews.get(5)
					.findViewById(R.id.idencapture_zheng_iv_fangdong))
					.setOnClickListener(this);
			((ImageView) mPageViews.get(5)
					.findViewById(R.id.idencapture_fan_iv_fangdong))
					.setOnClickListener(this);
			m_popupMenu_fangdong = new PopupMenu(this,
					mPageViews.get(5).findViewById(R.id.peoplecapture_iv_fangdong));
			menuInflater = getMenuInflater();
			menuInflater
					.inflate(R.menu.popupmenu, m_popupMenu_fangdong.getMenu());
			m_popupMenu_fangdong.setOnMenuItemClickListener(this);

			m_popupMenu_fangdong_zheng = new PopupMenu(this,
					mPageViews.get(5).findViewById(R.id.idencapture_zheng_iv_fangdong));
			menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.popupmenu,
					m_popupMenu_fangdong_zheng.getMenu());
			m_popupMenu_fangdong_zheng.setOnMenuItemClickListener(this);

			m_popupMenu_fangdong_fan = new PopupMenu(this,
					mPageViews.get(5).findViewById(R.id.idencapture_fan_iv_fangdong));
			menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.popupmenu,
					m_popupMenu_fangdong_fan.getMenu());
			m_popupMenu_fangdong_fan.setOnMenuItemClickListener(this);

			((TextView) mPageViews.get(2).findViewById(
					R.id.weibaoShiJian_edit)).setOnClickListener(this);
			// Preset with the server time so the field is not empty before the picker is used.
			PublicTools.setTextViewText(mPageViews.get(2),
					R.id.weibaoShiJian_edit, PublicTools.getServerTime());

			// Adapters are created here, before any load can return and touch them.
			initNaGuanRenYuanList_FangDong();
			initNaGuanRenYuanList_YeZhu();
			
			// The page-3 spinners in this first group use bundled arrays directly; those set up
			// further down look in m_res_array first and fall back to the bundled array when the
			// named array is missing or empty.
			String[] aryanquantongdaozusai = getResources()
					.getStringArray(R.array.anquantongdaozusai);
			if (aryanquantongdaozusai != null && aryanquantongdaozusai.length > 0) {
				Spinner spanquantongdaozusai = (Spinner) mPageViews.get(3)
						.findViewById(R.id.anquantongdaozusai_sp);
				ArrayAdapter<String> aaAdapteranquantongdaozusai = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						aryanquantongdaozusai);
				aaAdapteranquantongdaozusai
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spanquantongdaozusai.setAdapter(aaAdapteranquantongdaozusai);
			}
			
			String[] aryjuzhuleixing = getResources().getStringArray(
					R.array.juzhuleixing);
			if (aryjuzhuleixing != null && aryjuzhuleixing.length > 0) {
				Spinner spjuzhuleixing = (Spinner) mPageViews.get(3)
						.findViewById(R.id.state_sp);
				ArrayAdapter<String> aaAdapterjuzhuleixing = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						aryjuzhuleixing);
				aaAdapterjuzhuleixing
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spjuzhuleixing.setAdapter(aaAdapterjuzhuleixing);
			}
			
			String[] aryjianzhuchanquanjishiyongqingkuang = getResources()
					.getStringArray(R.array.jianzhuchanquanjishiyongqingkuang);
			if (aryjianzhuchanquanjishiyongqingkuang != null
					&& aryjianzhuchanquanjishiyongqingkuang.length > 0) {
				Spinner spjianzhuchanquanjishiyongqingkuang = (Spinner) mPageViews
						.get(3).findViewById(R.id.shiyongqingkuang_sp);
				ArrayAdapter<String> aaAdapterjianzhuchanquanjishiyongqingkuang = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						aryjianzhuchanquanjishiyongqingkuang);
				aaAdapterjianzhuchanquanjishiyongqingkuang
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spjianzhuchanquanjishiyongqingkuang
						.setAdapter(aaAdapterjianzhuchanquanjishiyongqingkuang);
			}
			
			String[] aryjianzhuwuleixing = getResources().getStringArray(
					R.array.jianzhuwuleixing);
			if (aryjianzhuwuleixing != null && aryjianzhuwuleixing.length > 0) {
				Spinner spjianzhuwuleixing = (Spinner) mPageViews.get(1)
						.findViewById(R.id.jianzhuwuType_sp);
				ArrayAdapter<String> aaAdapterjianzhuwuleixing = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						aryjianzhuwuleixing);
				aaAdapterjianzhuwuleixing
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spjianzhuwuleixing.setAdapter(aaAdapterjianzhuwuleixing);
			}
			
			String[] aryjianzhufenlei = getResources().getStringArray(
					R.array.jianzhufenlei);
			if (aryjianzhufenlei != null && aryjianzhufenlei.length > 0) {
				Spinner spjianzhufenlei = (Spinner) mPageViews.get(3)
						.findViewById(R.id.jianzhuType_sp);
				ArrayAdapter<String> aaAdapterjianzhufenlei = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						aryjianzhufenlei);
				aaAdapterjianzhufenlei
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spjianzhufenlei.setAdapter(aaAdapterjianzhufenlei);
			}
			
			String[] aryyibanjianzhu = getResources().getStringArray(
					R.array.yibanjianzhu);
			if (aryyibanjianzhu != null && aryyibanjianzhu.length > 0) {
				Spinner spyibanjianzhu = (Spinner) mPageViews.get(3)
						.findViewById(R.id.yibanjianzhu_sp);
				ArrayAdapter<String> aaAdapteryibanjianzhu = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						aryyibanjianzhu);
				aaAdapteryibanjianzhu
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spyibanjianzhu.setAdapter(aaAdapteryibanjianzhu);
			}
			
			String[] aryxuexiao = getResources().getStringArray(
					R.array.xuexiao);
			if (aryxuexiao != null && aryxuexiao.length > 0) {
				Spinner spxuexiao = (Spinner) mPageViews.get(3)
						.findViewById(R.id.xuejiao_sp);
				ArrayAdapter<String> aaAdapterxuexiao = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						aryxuexiao);
				aaAdapterxuexiao
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spxuexiao.setAdapter(aaAdapterxuexiao);
			}
			
			String[] aryyiranyibaoweixianwupchangsuo = getResources()
					.getStringArray(R.array.yiranyibaoweixianwupchangsuo);
			if (aryyiranyibaoweixianwupchangsuo != null
					&& aryyiranyibaoweixianwupchangsuo.length > 0) {
				Spinner spyiranyibaoweixianwupchangsuo = (Spinner) mPageViews
						.get(3).findViewById(R.id.yiran_sp);
				ArrayAdapter<String> aaAdapteryiranyibaoweixianwupchangsuo = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						aryyiranyibaoweixianwupchangsuo);
				aaAdapteryiranyibaoweixianwupchangsuo
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spyiranyibaoweixianwupchangsuo
						.setAdapter(aaAdapteryiranyibaoweixianwupchangsuo);
			}
			
			String[] aryteshujianzhu = getResources().getStringArray(
					R.array.teshujianzhu);
			if (aryteshujianzhu != null && aryteshujianzhu.length > 0) {
				Spinner spteshujianzhu = (Spinner) mPageViews.get(3)
						.findViewById(R.id.teshujianzhu_sp);
				ArrayAdapter<String> aaAdapterteshujianzhu = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						aryteshujianzhu);
				aaAdapterteshujianzhu
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spteshujianzhu.setAdapter(aaAdapterteshujianzhu);
			}
			
			String[] aryqita = getResources().getStringArray(
					R.array.qita);
			if (aryqita != null && aryqita.length > 0) {
				Spinner spqita = (Spinner) mPageViews.get(3)
						.findViewById(R.id.qita_sp);
				ArrayAdapter<String> aaAdapterqita = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						aryqita);
				aaAdapterqita
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spqita.setAdapter(aaAdapterqita);
			}
			
			
			// 建筑物状况
			String[] aryjianzhuzhuangtai = PublicTools.getStringArray(
					m_res_array, "jianzhuzhuangtai");
			if (aryjianzhuzhuangtai == null || aryjianzhuzhuangtai.length < 1) {
				aryjianzhuzhuangtai = getResources().getStringArray(
						R.array.jianzhuzhuangtai);
			}
			Spinner spjianzhuzhuangtai = (Spinner) mPageViews.get(1)
					.findViewById(R.id.jianzhustate_sp);
			ArrayAdapter<String> aaAdapterjianzhuzhuangtai = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryjianzhuzhuangtai);
			aaAdapterjianzhuzhuangtai
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spjianzhuzhuangtai.setAdapter(aaAdapterjianzhuzhuangtai);

			// 视频监控
			String[] aryshipinjiankong = PublicTools.getStringArray(
					m_res_array, "shipinjiankong");
			if (aryshipinjiankong == null || aryshipinjiankong.length < 1) {
				aryshipinjiankong = getResources().getStringArray(
						R.array.shipinjiankong);
			}
			Spinner spshipinjiankong = (Spinner) mPageViews.get(2)
					.findViewById(R.id.jiankong_sp);
			ArrayAdapter<String> aaAdaptershipinjiankong = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryshipinjiankong);
			aaAdaptershipinjiankong
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spshipinjiankong.setAdapter(aaAdaptershipinjiankong);

			// 楼梯类型
			String[] aryloutileixing = PublicTools.getStringArray(m_res_array,
					"loutileixing");
			if (aryloutileixing == null || aryloutileixing.length < 1) {
				aryloutileixing = getResources().getStringArray(
						R.array.loutileixing);
			}
			Spinner sploutileixing = (Spinner) mPageViews.get(2).findViewById(
					R.id.loutiType_sp);
			ArrayAdapter<String> aaAdapterloutileixing = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryloutileixing);
			aaAdapterloutileixing
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sploutileixing.setAdapter(aaAdapterloutileixing);

			// 建筑物性质
			String[] aryjianzhuwuxingzhi = PublicTools.getStringArray(
					m_res_array, "jianzhuwuxingzhi");
			if (aryjianzhuwuxingzhi == null || aryjianzhuwuxingzhi.length < 1) {
				aryjianzhuwuxingzhi = getResources().getStringArray(
						R.array.jianzhuwuxingzhi);
			}
			Spinner spjianzhuwuxingzhi = (Spinner) mPageViews.get(1)
					.findViewById(R.id.jianzhuwu_sp);
			ArrayAdapter<String> aaAdapterjianzhuwuxingzhi = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryjianzhuwuxingzhi);
			aaAdapterjianzhuwuxingzhi
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spjianzhuwuxingzhi.setAdapter(aaAdapterjianzhuwuxingzhi);

			// 权利证书类型
			String[] arychanquanzhengleixing = PublicTools.getStringArray(
					m_res_array, "chanquanzhengleixing");
			if (arychanquanzhengleixing == null
					|| arychanquanzhengleixing.length < 1) {
				arychanquanzhengleixing = getResources().getStringArray(
						R.array.chanquanzhengleixing);
			}
			Spinner spchanquanzhengleixing = (Spinner) mPageViews.get(2)
					.findViewById(R.id.chanquanType_sp);
			ArrayAdapter<String> aaAdapterchanquanzhengleixing = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					arychanquanzhengleixing);
			aaAdapterchanquanzhengleixing
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spchanquanzhengleixing.setAdapter(aaAdapterchanquanzhengleixing);

			// 结构
			String[] aryjiegou = PublicTools
					.getStringArray(m_res_array, "jiegou");
			if (aryjiegou == null || aryjiegou.length < 1) {
				aryjiegou = getResources().getStringArray(R.array.jiegou);
			}
			Spinner spjiegou = (Spinner) mPageViews.get(1).findViewById(
					R.id.jiegou_sp);
			ArrayAdapter<String> aaAdapterjiegou = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, aryjiegou);
			aaAdapterjiegou
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spjiegou.setAdapter(aaAdapterjiegou);

			// 设计用途
			String[] aryshejiyongtu = PublicTools.getStringArray(m_res_array,
					"shejiyongtu");
			if (aryshejiyongtu == null || aryshejiyongtu.length < 1) {
				aryshejiyongtu = getResources().getStringArray(
						R.array.shejiyongtu);
			}
			Spinner spshejiyongtu = (Spinner) mPageViews.get(1).findViewById(
					R.id.shejiyongtu_sp);
			ArrayAdapter<String> aaAdaptershejiyongtu = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, aryshejiyongtu);
			aaAdaptershejiyongtu
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spshejiyongtu.setAdapter(aaAdaptershejiyongtu);

			// 使用情况
			String[] aryshiyongqingkuang = PublicTools.getStringArray(
					m_res_array, "shiyongqingkuang");
			if (aryshiyongqingkuang == null || aryshiyongqingkuang.length < 1) {
				aryshiyongqingkuang = getResources().getStringArray(
						R.array.shiyongqingkuang);
			}
			Spinner spshiyongqingkuang = (Spinner) mPageViews.get(1)
					.findViewById(R.id.shiyongqingkuang_sp);
			ArrayAdapter<String> aaAdaptershiyongqingkuang = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryshiyongqingkuang);
			aaAdaptershiyongqingkuang
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spshiyongqingkuang.setAdapter(aaAdaptershiyongqingkuang);

			// 使用用途
			String[] aryshiyongyongtu = PublicTools.getStringArray(m_res_array,
					"shiyongyongtu");
			if (aryshiyongyongtu == null || aryshiyongyongtu.length < 1) {
				aryshiyongyongtu = getResources().getStringArray(
						R.array.shiyongyongtu);
			}
			Spinner spshiyongyongtu = (Spinner) mPageViews.get(1)
					.findViewById(R.id.shiyongyongtu_sp);
			ArrayAdapter<String> aaAdaptershiyongyongtu = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryshiyongyongtu);
			aaAdaptershiyongyongtu
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spshiyongyongtu.setAdapter(aaAdaptershiyongyongtu);

			// 建筑类型
			String[] aryjianzhuleixing = PublicTools.getStringArray(m_res_array,
					"jianzhuleixing");
			if (aryjianzhuleixing == null || aryjianzhuleixing.length < 1) {
				aryjianzhuleixing = getResources().getStringArray(
						R.array.jianzhuleixing);
			}
			Spinner spjianzhuleixing = (Spinner) mPageViews.get(1)
					.findViewById(R.id.jianzhuType_sp);
			ArrayAdapter<String> aaAdapterjianzhuleixing = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryjianzhuleixing);
			aaAdapterjianzhuleixing
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spjianzhuleixing.setAdapter(aaAdapterjianzhuleixing);

			// 消防车道
			String[] aryxiaofangchedao = PublicTools.getStringArray(m_res_array,
					"xiaofangchedao");
			if (aryxiaofangchedao == null || aryxiaofangchedao.length < 1) {
				aryxiaofangchedao = getResources().getStringArray(
						R.array.xiaofangchedao);
			}
			Spinner spxiaofangchedao = (Spinner) mPageViews.get(3)
					.findViewById(R.id.chedao_sp);
			ArrayAdapter<String> aaAdapterxiaofangchedao = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryxiaofangchedao);
			aaAdapterxiaofangchedao
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spxiaofangchedao.setAdapter(aaAdapterxiaofangchedao);

			// 消防车道类型
			String[] aryxiaofangchedaoleixing = PublicTools.getStringArray(
					m_res_array, "xiaofangchedaoleixing");
			if (aryxiaofangchedaoleixing == null
					|| aryxiaofangchedaoleixing.length < 1) {
				aryxiaofangchedaoleixing = getResources().getStringArray(
						R.array.xiaofangchedaoleixing);
			}
			Spinner spxiaofangchedaoleixing = (Spinner) mPageViews.get(3)
					.findViewById(R.id.chedaoType_sp);
			ArrayAdapter<String> aaAdapterxiaofangchedaoleixing = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryxiaofangchedaoleixing);
			aaAdapterxiaofangchedaoleixing
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spxiaofangchedaoleixing.setAdapter(aaAdapterxiaofangchedaoleixing);

			// 易燃物品场所
			String[] aryyiranwupinchangsuo = PublicTools.getStringArray(
					m_res_array, "yiranwupinchangsuo");
			if (aryyiranwupinchangsuo == null
					|| aryyiranwupinchangsuo.length < 1) {
				aryyiranwupinchangsuo = getResources().getStringArray(
						R.array.yiranwupinchangsuo);
			}
			Spinner spyiranwupinchangsuo = (Spinner) mPageViews.get(3)
					.findViewById(R.id.changsuo_sp);
			ArrayAdapter<String> aaAdapteryiranwupinchangsuo = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryyiranwupinchangsuo);
			aaAdapteryiranwupinchangsuo
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spyiranwupinchangsuo.setAdapter(aaAdapteryiranwupinchangsuo);

			// 消防控制室
			String[] aryxiaofangkongzhishi = PublicTools.getStringArray(
					m_res_array, "xiaofangkongzhishi");
			if (aryxiaofangkongzhishi == null
					|| aryxiaofangkongzhishi.length < 1) {
				aryxiaofangkongzhishi = getResources().getStringArray(
						R.array.xiaofangkongzhishi);
			}
			Spinner spxiaofangkongzhishi = (Spinner) mPageViews.get(3)
					.findViewById(R.id.kongzhishi_sp);
			ArrayAdapter<String> aaAdapterxiaofangkongzhishi = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryxiaofangkongzhishi);
			aaAdapterxiaofangkongzhishi
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spxiaofangkongzhishi.setAdapter(aaAdapterxiaofangkongzhishi);

			// 消防水源
			String[] aryxiaofangshuiyuan = PublicTools.getStringArray(
					m_res_array, "xiaofangshuiyuan");
			if (aryxiaofangshuiyuan == null || aryxiaofangshuiyuan.length < 1) {
				aryxiaofangshuiyuan = getResources().getStringArray(
						R.array.xiaofangshuiyuan);
			}
			Spinner spxiaofangshuiyuan = (Spinner) mPageViews.get(3)
					.findViewById(R.id.shuyuan_sp);
			ArrayAdapter<String> aaAdapterxiaofangshuiyuan = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryxiaofangshuiyuan);
			aaAdapterxiaofangshuiyuan
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spxiaofangshuiyuan.setAdapter(aaAdapterxiaofangshuiyuan);

			// 性别
			String[] aryxingbie = PublicTools.getStringArray(m_res_array,
					"xingbie");
			if (aryxingbie == null || aryxingbie.length < 1) {
				aryxingbie = getResources().getStringArray(R.array.xingbie);
			}
			Spinner spxingbie = (Spinner) mPageViews.get(4).findViewById(
					R.id.sex_sp);
			ArrayAdapter<String> aaAdapterxingbie = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, aryxingbie);
			aaAdapterxingbie
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spxingbie.setAdapter(aaAdapterxingbie);

			// 证件类型
			String[] aryzhengjianleixing = PublicTools.getStringArray(
					m_res_array, "zhengjianleixing");
			if (aryzhengjianleixing == null || aryzhengjianleixing.length < 1) {
				aryzhengjianleixing = getResources().getStringArray(
						R.array.zhengjianleixing);
			}
			Spinner spzhengjianleixing = (Spinner) mPageViews.get(4)
					.findViewById(R.id.idenType_sp);
			ArrayAdapter<String> aaAdapterzhengjianleixing = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryzhengjianleixing);
			aaAdapterzhengjianleixing
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spzhengjianleixing.setAdapter(aaAdapterzhengjianleixing);
			
			// 性别
			aryxingbie = PublicTools.getStringArray(m_res_array,
					"xingbie");
			if (aryxingbie == null || aryxingbie.length < 1) {
				aryxingbie = getResources().getStringArray(R.array.xingbie);
			}
			// Pages 4, 5 and 6 share the ids sex_sp and idenType_sp, so each page's spinner is
			// looked up and filled separately.
			Spinner spxingbie1 = (Spinner) mPageViews.get(6).findViewById(
					R.id.sex_sp);
			ArrayAdapter<String> aaAdapterxingbie1 = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, aryxingbie);
			aaAdapterxingbie1
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spxingbie1.setAdapter(aaAdapterxingbie1);

			// 证件类型
			aryzhengjianleixing = PublicTools.getStringArray(
					m_res_array, "zhengjianleixing");
			if (aryzhengjianleixing == null || aryzhengjianleixing.length < 1) {
				aryzhengjianleixing = getResources().getStringArray(
						R.array.zhengjianleixing);
			}
			Spinner spzhengjianleixing1 = (Spinner) mPageViews.get(6)
					.findViewById(R.id.idenType_sp);
			ArrayAdapter<String> aaAdapterzhengjianleixing1 = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryzhengjianleixing);
			aaAdapterzhengjianleixing1
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spzhengjianleixing1.setAdapter(aaAdapterzhengjianleixing1);

			// 房东类型
			String[] aryfangdongleixing = PublicTools.getStringArray(
					m_res_array, "fangdongleixing");
			if (aryfangdongleixing == null || aryfangdongleixing.length < 1) {
				aryfangdongleixing = getResources().getStringArray(
						R.array.fangdongleixing);
			}
			Spinner spfangdongleixing = (Spinner) mPageViews.get(5)
					.findViewById(R.id.fangdongType_sp);
			ArrayAdapter<String> aaAdapterfangdongleixing = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryfangdongleixing);
			aaAdapterfangdongleixing
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spfangdongleixing.setAdapter(aaAdapterfangdongleixing);

			// 人员类别
			String[] aryrenyuanleixing = PublicTools.getStringArray(
					m_res_array, "renyuanleibie");
			if (aryrenyuanleixing == null || aryrenyuanleixing.length < 1) {
				aryrenyuanleixing = getResources().getStringArray(
						R.array.renyuanleibie);
			}
			Spinner sprenyuanleixing = (Spinner) mPageViews.get(5)
					.findViewById(R.id.renyuanType_sp);
			ArrayAdapter<String> aaAdapterrenyuanleixing = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryrenyuanleixing);
			aaAdapterrenyuanleixing
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sprenyuanleixing.setAdapter(aaAdapterrenyuanleixing);

			// 选择性别
			aryxingbie = PublicTools.getStringArray(m_res_array,
					"xingbie");
			if (aryxingbie == null || aryxingbie.length < 1) {
				aryxingbie = getResources().getStringArray(R.array.xingbie);
			}
			Spinner spxingbie2 = (Spinner) mPageViews.get(5).findViewById(
					R.id.sex_sp);
			ArrayAdapter<String> aaAdapterxingbie2 = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, aryxingbie);
			aaAdapterxingbie2
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spxingbie2.setAdapter(aaAdapterxingbie2);

			// 证件类型
			aryzhengjianleixing = PublicTools.getStringArray(
					m_res_array, "zhengjianleixing");
			if (aryzhengjianleixing == null || aryzhengjianleixing.length < 1) {
				aryzhengjianleixing = getResources().getStringArray(
						R.array.zhengjianleixing);
			}
			Spinner spzhengjianleixing2 = (Spinner) mPageViews.get(5)
					.findViewById(R.id.idenType_sp);
			ArrayAdapter<String> aaAdapterzhengjianleixing2 = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryzhengjianleixing);
			aaAdapterzhengjianleixing2
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spzhengjianleixing2.setAdapter(aaAdapterzhengjianleixing2);

			// 房屋是否出租
			String[] aryfangwushifouchuzu = PublicTools.getStringArray(
					m_res_array, "fangwushifouchuzu");
			if (aryfangwushifouchuzu == null
					|| aryfangwushifouchuzu.length < 1) {
				aryfangwushifouchuzu = getResources().getStringArray(
						R.array.fangwushifouchuzu);
			}
			Spinner spfangwushifouchuzu = (Spinner) mPageViews.get(2)
					.findViewById(R.id.shifouchuzu_sp);
			ArrayAdapter<String> aaAdapterfangwushifouchuzu = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					aryfangwushifouchuzu);
			aaAdapterfangwushifouchuzu
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spfangwushifouchuzu.setAdapter(aaAdapterfangwushifouchuzu);

			// Selections reported for the adapters just set start no requests until a load sets
			// this flag again.
			bStrated = false;

			// Call 5 reads the GPS position and resolves an address, and its handler then starts
			// the street load.
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);

			cExecutor.setFormTitle(m_frmTitleResId);
			cExecutor.setID(5);
			cExecutor.setCallId(5);
			cExecutor.setTaskSubmit(false);
			cExecutor.start();
		}

	}

    /**
     * Starts call 3: the body is built from the pages on the worker thread and submitted directly,
     * not queued for background transfer.
     */
    private void saveData() {
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        cExecutor.setID(3);
        cExecutor.setCallId(3);
        cExecutor.setFormTitle(m_frmTitleResId);
        cExecutor.setTaskSubmit(false);
        cExecutor.start();
    }

    /**
     * Starts call 1 with the building serial and background submit switched on; handleGui shows
     * only a failure of call 1.
     */
    private void refreshData() {
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        cExecutor.setID(1);
        cExecutor.setCallId(1);
        cExecutor.setFormTitle(m_frmTitleResId);
        cExecutor.setParam("楼栋信息流水号", m_LouDongId);
        cExecutor.setTaskSubmit(true);
        cExecutor.start();
    }

    @Override
    public void onBackPressed() {
        m_nCloseAction = -1;
        // In the form mode, back asks for confirmation because the pages hold unsaved input; the
        // other modes close at once.
        if ("w020401".equalsIgnoreCase(m_workeitem)) {
            Dialog mydialog = PublicTools.genMyWebDialog(this, "提示", "所有数据将会清空，请确保所有数据已经保存，是否退出？", new PublicTools.DialogAsk() {
                @Override
                public boolean confirm() {
                    LouDongXinXiActivity.this.finish();
                    return false;
                }
                @Override
                public boolean cancel() {
                    return false;
                }
            }, R.drawable.dialog_tip);
            mydialog.show();
        } else
            super.onBackPressed();
    }

    /**
     * Starts call 2 with the building serial and the given 指令状态; onTuiSongNotify passes 4 after
     * the user confirms a cancel notice.
     */
    private void endrenwu(int zhilingzhuangtai) {
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        cExecutor.setParam("楼栋信息流水号", m_LouDongId);
        cExecutor.setParam("指令状态", zhilingzhuangtai);
        cExecutor.setFormTitle(m_frmTitleResId);
        cExecutor.setID(2);
        cExecutor.setCallId(2);
        cExecutor.start();
    }

    private void startonclicksub() {
        // Task states 3 and 4 mean the task is already finished
        if (m_RenWuZhuangTai == 4 || m_RenWuZhuangTai == 3) {
            PublicTools.displayLongToast("本次任务已经结束，请选择未完成的任务!");
            return;
        }
        PublicTools.showMessage(this, "是否接受任务？(请务必卸载或关闭省电软件)", "询问", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    //点击事件的响应
    @Override
    public void onClick(View v)
    {
        // Dispatch first checks how the view's class name ends, as TextView, RelativeLayout,
        // ImageView or Button, and only then its id, so an EditText or any class whose name ends
        // otherwise falls through untouched.
        m_vid=v.getId();
        String sclassname = v.getClass().toString();
        if(sclassname.endsWith("TextView")){
            if(m_vid==R.id.weibaoShiJian_edit){
                DatePickerDialog.OnDateSetListener listen1 = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The date is read from the picker view, whose month is zero-based, hence
                        // the +1: day 5 of the third month becomes the year followed by -03-05
                        // 00:00:00.
                        String month=String.format("%02d", view.getMonth()+1);
                        String day=String.format("%02d", view.getDayOfMonth());
                        String time=view.getYear()+"-"+month+"-"+day+" 00:00:00";
                        PublicTools.setTextViewText(mPageViews.get(2), R.id.weibaoShiJian_edit, time);
                    }
                };
                if (mTimeDialog == null) {
					Calendar calendar = Calendar.getInstance();
					mTimeDialog = new DatePickerDialog(this, R.style.AppTheme_Dialog, listen1,
							calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
				}
				mTimeDialog.show();
            }

        }else if(sclassname.endsWith("RelativeLayout")){
            // Each section row starts call 16 with its own query number and table name; handleGui
            // uses the table name to choose the title and extras for the detail screen.
            if(m_vid==R.id.c040_rlkuozhanxinxi){
            	GetParamOrSubmitExecutor cExecutor =new GetParamOrSubmitExecutor(this,0);
            	cExecutor.setFormTitle(m_frmTitleResId);
                cExecutor.setID(16);
                cExecutor.setCallId(16);
                cExecutor.setQueryId(20402);
                cExecutor.setQueryParam(m_loudongbianma);
                cExecutor.setQueryTableName("楼栋扩展信息");
                cExecutor.setTaskSubmit(false);
                cExecutor.start();
            }else if(m_vid==R.id.c040_rljichuxinxi){
            	GetParamOrSubmitExecutor cExecutor =new GetParamOrSubmitExecutor(this,0);
            	cExecutor.setFormTitle(m_frmTitleResId);
                cExecutor.setID(16);
                cExecutor.setCallId(16);
                cExecutor.setQueryId(20401);
                cExecutor.setQueryParam(m_loudongbianma);
                cExecutor.setQueryTableName("楼栋基本信息");
                cExecutor.setTaskSubmit(false);
                cExecutor.start();
            }else if(m_vid==R.id.c040_rlxiaofangxinxi){
            	GetParamOrSubmitExecutor cExecutor =new GetParamOrSubmitExecutor(this,0);
            	cExecutor.setFormTitle(m_frmTitleResId);
                cExecutor.setID(16);
                cExecutor.setCallId(16);
                cExecutor.setQueryId(20403);
                cExecutor.setQueryParam(m_loudongbianma);
                cExecutor.setQueryTableName("楼栋消防信息");
                cExecutor.setTaskSubmit(false);
                cExecutor.start();
            }else if(m_vid==R.id.c040_rlyezhuxinxi){
            	GetParamOrSubmitExecutor cExecutor =new GetParamOrSubmitExecutor(this,0);
            	cExecutor.setFormTitle(m_frmTitleResId);
                cExecutor.setID(16);
                cExecutor.setCallId(16);
                cExecutor.setQueryId(20404);
                cExecutor.setQueryParam(m_loudongbianma);
                cExecutor.setQueryTableName("楼栋业主信息");
                cExecutor.setTaskSubmit(false);
                cExecutor.start();
            }else if(m_vid==R.id.c040_rlfangdongxinxi){
            	GetParamOrSubmitExecutor cExecutor =new GetParamOrSubmitExecutor(this,0);
            	cExecutor.setFormTitle(m_frmTitleResId);
                cExecutor.setID(16);
                cExecutor.setCallId(16);
                cExecutor.setQueryId(20405);
                cExecutor.setQueryParam(m_loudongbianma);
                cExecutor.setQueryTableName("楼栋房东信息");
                cExecutor.setTaskSubmit(false);
                cExecutor.start();
            }else if(m_vid==R.id.c040_rlanquanxinxi){
            	GetParamOrSubmitExecutor cExecutor =new GetParamOrSubmitExecutor(this,0);
            	cExecutor.setFormTitle(m_frmTitleResId);
                cExecutor.setID(16);
                cExecutor.setCallId(16);
                cExecutor.setQueryId(20406);
                cExecutor.setQueryParam(m_loudongbianma);
                cExecutor.setQueryTableName("楼栋管理人员信息");
                cExecutor.setTaskSubmit(false);
                cExecutor.start();
            }else if(m_vid==R.id.c040_rlrenwuxinxi || m_vid==R.id.c040_rlyinhuanxinxi){

            }else if(m_vid==R.id.comm_title_back){//返回键
            	// In the form mode the title back button goes one page back while m_curPageIndex
            	// is between 1 and 6, and on page 0 falls through to the confirm dialog of
            	// onBackPressed.
            	if("w020401".equals(m_workeitem)){
                    if(m_curPageIndex>0 && m_curPageIndex<7){
                        mViewPager.setCurrentItem(m_curPageIndex-1);
                    }else{
                        onBackPressed();
                    }
                }else if("w020402".equals(m_workeitem) || "w020403".equals(m_workeitem)) {
                    onBackPressed();
                }else{
                    onBackPressed();
                }
            }

        }else if(sclassname.endsWith("ImageView")){
            // Photo slots open their popup; the menu choice then acts on the m_vid stored above.
            if(m_vid==R.id.idencapture_fan_iv_fangdong){
                m_popupMenu_fangdong_fan.show();
            }else if(m_vid==R.id.idencapture_zheng_iv_fangdong){
                m_popupMenu_fangdong_zheng.show();
            }else if(m_vid==R.id.peoplecapture_iv_fangdong){
            	m_popupMenu_fangdong.show();
            }else if(m_vid==R.id.idencapture_fan_iv_yezhu){
                m_popupMenu_yehu_fan.show();
            }else if(m_vid==R.id.idencapture_zheng_iv_yezhu){
                m_popupMenu_yehu_zheng.show();
            }else if(m_vid==R.id.peoplecapture_iv_yezhu){
            	m_popupMenu_yehu.show();
            }else if(m_vid==R.id.idencapture_fan_iv_guanli){
                m_popupMenu_guanli_fan.show();
            }else if(m_vid==R.id.idencapture_zheng_iv_guanli){
                m_popupMenu_guanli_zheng.show();
            }else if(m_vid==R.id.peoplecapture_iv_guanli){
            	m_popupMenu_guanli.show();
            }else if(m_vid==R.id.loudongzhaopian_iv){
            	m_popupMenu_loudong.show();
            }else if(m_vid==R.id.jianzhuwubianma_iv){
                // The scanner answers under this id, which equals the m_vid just stored, so
                // onActivityResult accepts its result.
                Intent intent = new Intent(this,CaptureActivity.class);
                startActivityForResult(intent,R.id.jianzhuwubianma_iv);
            }else if(m_vid==R.id.address_icon){
            	// The current coordinates are the starting point of the map; it returns result
            	// code 20 with lat and lng extras.
            	Intent intentMap = new Intent(this,Map_MarkPos_Activity.class);
                intentMap.putExtra("tagMap", true);
                intentMap.putExtra("QueryX",m_dblLng);
                intentMap.putExtra("QueryY",m_dblLat);
                String stitle="确认地点";
                intentMap.putExtra("FormTitle", stitle);
                startActivityForResult(intentMap, m_vid);
            }
        }else if(sclassname.endsWith("Button")){
        	// Clearing happens on confirm and leaves the owner list untouched; with the serial now
        	// empty, the next save adds a new owner instead of replacing one.
        	if(m_vid==R.id.c040_addpeople_btn_yezhu){
                //添加人员列表
                PublicTools.genMyWebDialog(this, "提示","数据将会清空，请确保数据已经保存？",new PublicTools.DialogAsk() {
                    @Override
                    public boolean confirm() {
                    	//流水号设置为空
                        PublicTools.setEditText(mPageViews.get(4), R.id.liushuihao_name_edit,"");
                        //姓名设置为空
                        PublicTools.setEditText(mPageViews.get(4), R.id.name_edit,"");
                        //性别默认选中“男”
                        PublicTools.setSpText(mPageViews.get(4), R.id.sex_sp,"男");
                        //照片设置为空
                        PublicTools.setTextViewText(mPageViews.get(4), R.id.c040_txt_peoplecapture_iv_yezhu,"");
                        PublicTools.setImageViewImg(mPageViews.get(4), R.id.peoplecapture_iv_yezhu,R.drawable.c040_yezhuicon);
                        //证件类型默认选中“请选择”
                        PublicTools.setSpText(mPageViews.get(4), R.id.idenType_sp,"请选择");
                        //证件号码设置为空
                        PublicTools.setEditText(mPageViews.get(4), R.id.idenNumber_edit,"");
                        //证件地址设置为空
                        PublicTools.setEditText(mPageViews.get(4), R.id.idenAddress_edit,"");
                        //证件照片设置为空
                        PublicTools.setImageViewImg(mPageViews.get(4), R.id.idencapture_zheng_iv_yezhu,R.drawable.c040_zhengicon);
                        PublicTools.setImageViewImg(mPageViews.get(4), R.id.idencapture_fan_iv_yezhu,R.drawable.c040_fanicon);
                        PublicTools.setTextViewText(mPageViews.get(4), R.id.c040_txt_idencapture_zheng_iv_yezhu,"");
                        PublicTools.setTextViewText(mPageViews.get(4), R.id.c040_txt_idencapture_fan_iv_yezhu,"");
                        //联系方式设置为空
                        PublicTools.setEditText(mPageViews.get(4), R.id.phone_edit,"");
                        //联系地址设置为空
                        PublicTools.setEditText(mPageViews.get(4), R.id.address_edit,"");
                        return false;
                    }
                    @Override
                    public boolean cancel() {
                        return false;
                    }
                } ,R.drawable.dialog_tip).show();
            }else if(m_vid==R.id.c040_delete_btn_yezhu){//业主信息的删除
                //删除
                String sname=PublicTools.getEditText(mPageViews.get(4), R.id.name_edit);
                // Deletion finds the entry by the name and number in the fields, not by a selected
                // list position; without a match nothing is removed or cleared.
                String sidnum=PublicTools.getEditText(mPageViews.get(4), R.id.idenNumber_edit);

                NaGuanRenYuanInfor item=PublicTools.getNaGuanRenYuanInfor(m_naguanrenyuanAdapter_yezhu.getList(),sname,sidnum);
                if(item!=null){
                    //删除业主信息
                	m_naguanrenyuanAdapter_yezhu.removeInfor(item);

                    //流水号设置为空
                    PublicTools.setEditText(mPageViews.get(4), R.id.liushuihao_name_edit,"");
                    //姓名设置为空
                    PublicTools.setEditText(mPageViews.get(4), R.id.name_edit,"");
                    //性别默认选中“男”
                    PublicTools.setSpText(mPageViews.get(4), R.id.sex_sp,"男");
                    //照片设置为空
                    PublicTools.setTextViewText(mPageViews.get(4), R.id.c040_txt_peoplecapture_iv_yezhu,"");
                    PublicTools.setImageViewImg(mPageViews.get(4), R.id.peoplecapture_iv_yezhu,R.drawable.c040_yezhuicon);
                    //证件类型默认选中“请选择”
                    PublicTools.setSpText(mPageViews.get(4), R.id.idenType_sp,"请选择");
                    //证件号码设置为空
                    PublicTools.setEditText(mPageViews.get(4), R.id.idenNumber_edit,"");
                    //证件地址设置为空
                    PublicTools.setEditText(mPageViews.get(4), R.id.idenAddress_edit,"");
                    //证件照片设置为空
                    PublicTools.setImageViewImg(mPageViews.get(4), R.id.idencapture_zheng_iv_yezhu,R.drawable.c040_zhengicon);
                    PublicTools.setImageViewImg(mPageViews.get(4), R.id.idencapture_fan_iv_yezhu,R.drawable.c040_fanicon);
                    PublicTools.setTextViewText(mPageViews.get(4), R.id.c040_txt_idencapture_zheng_iv_yezhu,"");
                    PublicTools.setTextViewText(mPageViews.get(4), R.id.c040_txt_idencapture_fan_iv_yezhu,"");
                    //联系方式设置为空
                    PublicTools.setEditText(mPageViews.get(4), R.id.phone_edit,"");
                    //联系地址设置为空
                    PublicTools.setEditText(mPageViews.get(4), R.id.address_edit,"");
                }

            }else if(m_vid==R.id.c040_save_btn_yezhu){//业主信息的保存
                //保存
                boolean bcheck=false;

                // Seven fields must be non-empty, then the number must fit the pattern of the
                // chosen document type; types without a pattern here pass.
                bcheck= checkValueNull(PublicTools.getEditText(mPageViews.get(4), R.id.name_edit),"业主姓名");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getSpText(mPageViews.get(4), R.id.sex_sp),"业主性别");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getSpText(mPageViews.get(4), R.id.idenType_sp),"业主证件类型");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(4), R.id.idenNumber_edit),"业主证件号码");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(4), R.id.idenAddress_edit),"业主证件地址");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(4), R.id.phone_edit), "业主联系电话");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(4), R.id.address_edit),"业主联系地址");
                if(bcheck)return;

                String sidtype=PublicTools.getSpText(mPageViews.get(4), R.id.idenType_sp) ;
                // The type text picks the matches overload and its zjlb; 护照, for example, uses
                // zjlb 1.
                if("身份证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(4), R.id.idenNumber_edit))){
                        PublicTools.displayLongToast("请输入合法的业主证件号码！");
                        return;
                    }
                }else if("港澳居民来往内地通行证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(4), R.id.idenNumber_edit),0)){
                        PublicTools.displayLongToast("请输入合法的业主证件号码！");
                        return;
                    }
                }else if("护照".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(4), R.id.idenNumber_edit),1)){
                        PublicTools.displayLongToast("请输入合法的业主证件号码！");
                        return;
                    }
                }else if("香港身份证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(4), R.id.idenNumber_edit),2)){
                        PublicTools.displayLongToast("请输入合法的业主证件号码！");
                        return;
                    }
                }else if("台湾居民来往大陆通行证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(4), R.id.idenNumber_edit),3)){
                        PublicTools.displayLongToast("请输入合法的业主证件号码！");
                        return;
                    }
                }else if("组织机构代码证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(4), R.id.idenNumber_edit),4)){
                        PublicTools.displayLongToast("请输入合法的业主证件号码！");
                        return;
                    }
                }

                // The owner record is rebuilt from the page fields, with the two landlord-only
                // fields set empty.
                NaGuanRenYuanInfor aitem=new NaGuanRenYuanInfor();
                aitem.setLeiBie("业主");
                aitem.setFangDongLeiXing("");
                aitem.setRenYuanLeiXing("");
                String sliushuihao=PublicTools.getEditText(mPageViews.get(4), R.id.liushuihao_name_edit);
                aitem.setLiuShuiHao(sliushuihao);
                String sname=PublicTools.getEditText(mPageViews.get(4), R.id.name_edit);
                aitem.setXingMing(sname);
                aitem.setXingBie(PublicTools.getSpText(mPageViews.get(4), R.id.sex_sp));
                aitem.setZhaoPian(PublicTools.getTextViewText(mPageViews.get(4), R.id.c040_txt_peoplecapture_iv_yezhu));
                aitem.setZhengJianLeiBie(PublicTools.getSpText(mPageViews.get(4), R.id.idenType_sp));
                String sidnum=PublicTools.getEditText(mPageViews.get(4), R.id.idenNumber_edit);
                aitem.setZhengJianHaoMa(sidnum);
                aitem.setZhengJianDiZhi(PublicTools.getEditText(mPageViews.get(4), R.id.idenAddress_edit));
                aitem.setZhengJianZhaoPian(PublicTools.getTextViewText(mPageViews.get(4), R.id.c040_txt_idencapture_zheng_iv_yezhu));
                aitem.setZhengJianZhaoPian2(PublicTools.getTextViewText(mPageViews.get(4), R.id.c040_txt_idencapture_fan_iv_yezhu));
                aitem.setLianXiDianHua(PublicTools.getEditText(mPageViews.get(4), R.id.phone_edit));
                aitem.setLianXiDiZhi(PublicTools.getEditText(mPageViews.get(4), R.id.address_edit));

                // An entry found by name, number and serial is removed before the new one is
                // added, so an edited owner moves to the end of the list.
                NaGuanRenYuanInfor item=PublicTools.getNaGuanRenYuanInfor(m_naguanrenyuanAdapter_yezhu.getList(),sname,sidnum,sliushuihao);
                if(item!=null ||  !TextUtils.isEmpty(aitem.getLiuShuiHao())){
                    //删除业主信息
                	//业主信息的修改，因此直接删除原来的，继续新增
                	m_naguanrenyuanAdapter_yezhu.removeInfor(item);
                }

                //新增业主信息
                m_naguanrenyuanAdapter_yezhu.addInfor(aitem);

                PublicTools.displayToast(this,"保存成功！");
            }else if(m_vid==R.id.c040_addpeople_btn_fangdong){
                //添加人员列表
                PublicTools.genMyWebDialog(this, "提示","数据将会清空，请确保数据已经保存？",new PublicTools.DialogAsk() {
                    // Landlord clearing also resets the two landlord spinners to 一房东 and 包租人.
                    @Override
                    public boolean confirm() {
                    	//房东类型默认选中“一房东”
                        PublicTools.setSpText(mPageViews.get(5), R.id.fangdongType_sp,"一房东");
                        //人员类型默认选中“包租人”
                        PublicTools.setSpText(mPageViews.get(5), R.id.renyuanType_sp,"包租人");

                    	//流水号设置为空
                        PublicTools.setEditText(mPageViews.get(5), R.id.liushuihao_name_edit,"");
                        //姓名设置为空
                        PublicTools.setEditText(mPageViews.get(5), R.id.name_edit,"");
                        //性别默认选中“男”
                        PublicTools.setSpText(mPageViews.get(5), R.id.sex_sp,"男");
                        //照片设置为空
                        PublicTools.setTextViewText(mPageViews.get(5), R.id.c040_txt_peoplecapture_iv_fangdong,"");
                        PublicTools.setImageViewImg(mPageViews.get(5), R.id.peoplecapture_iv_fangdong,R.drawable.c040_fangdongicon);
                        //证件类型默认选中“请选择”
                        PublicTools.setSpText(mPageViews.get(5), R.id.idenType_sp,"请选择");
                        //证件号码设置为空
                        PublicTools.setEditText(mPageViews.get(5), R.id.idenNumber_edit,"");
                        //证件地址设置为空
                        PublicTools.setEditText(mPageViews.get(5), R.id.idenAddress_edit,"");
                        //证件照片设置为空
                        PublicTools.setImageViewImg(mPageViews.get(5), R.id.idencapture_zheng_iv_fangdong,R.drawable.c040_zhengicon);
                        PublicTools.setImageViewImg(mPageViews.get(5), R.id.idencapture_fan_iv_fangdong,R.drawable.c040_fanicon);
                        PublicTools.setTextViewText(mPageViews.get(5), R.id.c040_txt_idencapture_zheng_iv_fangdong,"");
                        PublicTools.setTextViewText(mPageViews.get(5), R.id.c040_txt_idencapture_fan_iv_fangdong,"");
                        //联系方式设置为空
                        PublicTools.setEditText(mPageViews.get(5), R.id.phone_edit,"");
                        //联系地址设置为空
                        PublicTools.setEditText(mPageViews.get(5), R.id.address_edit,"");
                        return false;
                    }
                    @Override
                    public boolean cancel() {
                        return false;
                    }
                } ,R.drawable.dialog_tip).show();
            }else if(m_vid==R.id.c040_delete_btn_fangdong){//房东信息的删除
                //删除
                String sname=PublicTools.getEditText(mPageViews.get(5), R.id.name_edit);
                String sidnum=PublicTools.getEditText(mPageViews.get(5), R.id.idenNumber_edit);

                // Same name-and-number lookup as the owner delete.
                NaGuanRenYuanInfor item=PublicTools.getNaGuanRenYuanInfor(m_naguanrenyuanAdapter_fangdong.getList(),sname,sidnum);
                if(item!=null){
                    //删除房东信息
                	m_naguanrenyuanAdapter_fangdong.removeInfor(item);

                	//房东类型默认选中“一房东”
                    PublicTools.setSpText(mPageViews.get(5), R.id.fangdongType_sp,"一房东");
                    //人员类型默认选中“包租人”
                    PublicTools.setSpText(mPageViews.get(5), R.id.renyuanType_sp,"包租人");

                    //流水号设置为空
                    PublicTools.setEditText(mPageViews.get(5), R.id.liushuihao_name_edit,"");
                    //姓名设置为空
                    PublicTools.setEditText(mPageViews.get(5), R.id.name_edit,"");
                    //性别默认选中“男”
                    PublicTools.setSpText(mPageViews.get(5), R.id.sex_sp,"男");
                    //照片设置为空
                    PublicTools.setTextViewText(mPageViews.get(5), R.id.c040_txt_peoplecapture_iv_fangdong,"");
                    PublicTools.setImageViewImg(mPageViews.get(5), R.id.peoplecapture_iv_fangdong,R.drawable.c040_fangdongicon);
                    //证件类型默认选中“请选择”
                    PublicTools.setSpText(mPageViews.get(5), R.id.idenType_sp,"请选择");
                    //证件号码设置为空
                    PublicTools.setEditText(mPageViews.get(5), R.id.idenNumber_edit,"");
                    //证件地址设置为空
                    PublicTools.setEditText(mPageViews.get(5), R.id.idenAddress_edit,"");
                    //证件照片设置为空
                    PublicTools.setImageViewImg(mPageViews.get(5), R.id.idencapture_zheng_iv_fangdong,R.drawable.c040_zhengicon);
                    PublicTools.setImageViewImg(mPageViews.get(5), R.id.idencapture_fan_iv_fangdong,R.drawable.c040_fanicon);
                    PublicTools.setTextViewText(mPageViews.get(5), R.id.c040_txt_idencapture_zheng_iv_fangdong,"");
                    PublicTools.setTextViewText(mPageViews.get(5), R.id.c040_txt_idencapture_fan_iv_fangdong,"");
                    //联系方式设置为空
                    PublicTools.setEditText(mPageViews.get(5), R.id.phone_edit,"");
                    //联系地址设置为空
                    PublicTools.setEditText(mPageViews.get(5), R.id.address_edit,"");
                }

            }else if(m_vid==R.id.c040_save_btn_fangdong){//房东信息的保存
                //保存
                boolean bcheck=false;

                // Nine fields must be non-empty, two more than for owners because of the
                // landlord-type and person-type spinners.
                bcheck= checkValueNull(PublicTools.getSpText(mPageViews.get(5), R.id.fangdongType_sp),"房东类型");
                if(bcheck)return;

                bcheck= checkValueNull(PublicTools.getSpText(mPageViews.get(5), R.id.renyuanType_sp),"人员类型");
                if(bcheck)return;

                bcheck= checkValueNull(PublicTools.getEditText(mPageViews.get(5), R.id.name_edit),"房东姓名");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getSpText(mPageViews.get(5), R.id.sex_sp),"房东性别");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getSpText(mPageViews.get(5), R.id.idenType_sp),"房东证件类型");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(5), R.id.idenNumber_edit),"房东证件号码");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(5), R.id.idenAddress_edit),"房东证件地址");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(5), R.id.phone_edit), "房东联系电话");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(5), R.id.address_edit),"房东联系地址");
                if(bcheck)return;

                String sidtype=PublicTools.getSpText(mPageViews.get(5), R.id.idenType_sp) ;
                if("身份证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(5), R.id.idenNumber_edit))){
                        PublicTools.displayLongToast("请输入合法的房东证件号码！");
                        return;
                    }
                }else if("港澳居民来往内地通行证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(5), R.id.idenNumber_edit),0)){
                        PublicTools.displayLongToast("请输入合法的房东证件号码！");
                        return;
                    }
                }else if("护照".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(5), R.id.idenNumber_edit),1)){
                        PublicTools.displayLongToast("请输入合法的房东证件号码！");
                        return;
                    }
                }else if("香港身份证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(5), R.id.idenNumber_edit),2)){
                        PublicTools.displayLongToast("请输入合法的房东证件号码！");
                        return;
                    }
                }else if("台湾居民来往大陆通行证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(5), R.id.idenNumber_edit),3)){
                        PublicTools.displayLongToast("请输入合法的房东证件号码！");
                        return;
                    }
                }else if("组织机构代码证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(5), R.id.idenNumber_edit),4)){
                        PublicTools.displayLongToast("请输入合法的房东证件号码！");
                        return;
                    }
                }

                // Built like the owner record, but with 类别 房东 and the two landlord spinner values.
                NaGuanRenYuanInfor aitem=new NaGuanRenYuanInfor();
                aitem.setLeiBie("房东");
                aitem.setFangDongLeiXing(PublicTools.getSpText(mPageViews.get(5), R.id.fangdongType_sp));
                aitem.setRenYuanLeiXing(PublicTools.getSpText(mPageViews.get(5), R.id.renyuanType_sp));
                aitem.setLiuShuiHao(PublicTools.getEditText(mPageViews.get(5), R.id.liushuihao_name_edit));
                String sname=PublicTools.getEditText(mPageViews.get(5), R.id.name_edit);
                aitem.setXingMing(sname);
                aitem.setXingBie(PublicTools.getSpText(mPageViews.get(5), R.id.sex_sp));
                aitem.setZhaoPian(PublicTools.getTextViewText(mPageViews.get(5), R.id.c040_txt_peoplecapture_iv_fangdong));
                aitem.setZhengJianLeiBie(PublicTools.getSpText(mPageViews.get(5), R.id.idenType_sp));
                String sidnum=PublicTools.getEditText(mPageViews.get(5), R.id.idenNumber_edit);
                aitem.setZhengJianHaoMa(sidnum);
                aitem.setZhengJianDiZhi(PublicTools.getEditText(mPageViews.get(5), R.id.idenAddress_edit));
                aitem.setZhengJianZhaoPian(PublicTools.getTextViewText(mPageViews.get(5), R.id.c040_txt_idencapture_zheng_iv_fangdong));
                aitem.setZhengJianZhaoPian2(PublicTools.getTextViewText(mPageViews.get(5), R.id.c040_txt_idencapture_fan_iv_fangdong));
                aitem.setLianXiDianHua(PublicTools.getEditText(mPageViews.get(5), R.id.phone_edit));
                aitem.setLianXiDiZhi(PublicTools.getEditText(mPageViews.get(5), R.id.address_edit));

                // Same remove-then-add rule as the owner save.
                NaGuanRenYuanInfor item=PublicTools.getNaGuanRenYuanInfor(m_naguanrenyuanAdapter_fangdong.getList(),sname,sidnum,aitem.getLiuShuiHao());
                if(item!=null || !TextUtils.isEmpty(aitem.getLiuShuiHao())){
                    //删除房东信息
                	m_naguanrenyuanAdapter_fangdong.removeInfor(item);
                }

                //新增房东信息
                m_naguanrenyuanAdapter_fangdong.addInfor(aitem);

                PublicTools.displayToast(this,"保存成功！");
            }else if(m_vid==R.id.next_btn_codeinfo){//下一步

            	// In the code screen the query opens another instance of this activity, whose URI
            	// host selects the section screen; the code is checked the same way as in the form
            	// mode.
            	if("w020402".equals(m_workeitem)){
                    // the code is checked as w020401 checks it: not empty, 13 characters
                    String bianhao=PublicTools.getTextViewText(this, R.id.jianzhuwubianma_edit);
                    if(checkValueNull(bianhao,"楼栋编码") || checkValueLength(bianhao,"楼栋编码",13))return;
                    Intent intent=new Intent("welnonor.com.gktapp.w020400_firemanage.LouDongXinXiActivity",Uri.parse("calltype://w020403"));
                    intent.putExtra("WorkItem","w020403");

                    // Same prefixed code the form builds, passed on as LouDongBianMa.
                    String sloudongbianma=String.format("%s%s",PublicTools.getTextViewText(this, R.id.view2),PublicTools.getTextViewText(this,R.id.jianzhuwubianma_edit));
                    intent.putExtra("LouDongBianMa",sloudongbianma);

                    startActivity(intent);
                }else if("w020401".equals(m_workeitem)){
                    //检查楼栋编码是否为空及其长度
                    String bianhao=PublicTools.getTextViewText(mPageViews.get(0), R.id.jianzhuwubianma_edit);
                    boolean bcheck=checkValueNull(bianhao,"楼栋编码");
                    if(bcheck)return;

                    bcheck=checkValueLength(bianhao,"楼栋编码",13);
                    if(bcheck)return;

                    //页面切换
                    m_curPageIndex=1;
                    // m_curPageIndex was set to 1 just before this call, so onPageSelected sees 1
                    // < 1 as false and starts no call 12 of its own; the load below is the only
                    // one.
                    mViewPager.setCurrentItem(1);
                    //设置标题
                    PublicTools.setActivityTitle(mPageViews.get(1), R.string.c040_loudongcaijijichuxinxi);

                    //从服务器获取信息
                    if(bianhao!=null && !"".equals(bianhao)){
                    	GetParamOrSubmitExecutor cExecutor=new GetParamOrSubmitExecutor(this,0);
                        cExecutor.setID(12);
                        cExecutor.setCallId(12);
                        cExecutor.setFormTitle(m_frmTitleResId);
                        cExecutor.setLouDongBianMa(String.format("%s%s",PublicTools.getTextViewText(mPageViews.get(0), R.id.view2),bianhao));
                        cExecutor.setTaskSubmit(false);
                        cExecutor.start();
                    }
                }
            }else if(m_vid==R.id.next_btn_baseinfo){
                // The same checks onPageSelected applies when page 1 is left by swipe, but here a
                // failure keeps the user on the page.
                String stemp;
                boolean bcheck=false;
                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.jianzhustate_sp);
                bcheck=checkValueNull(stemp,"建筑状态");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.street_sp);
                bcheck=checkValueNull(stemp,"街道");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.shequ_sp);
                bcheck=checkValueNull(stemp,"社区");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.wangge_sp);
                bcheck=checkValueNull(stemp,"网格");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(1), R.id.address_edit)+PublicTools.getEditText(mPageViews.get(1), R.id.other_address_edit),"门牌地址或者其它地址");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.jianzhuwu_sp);
                bcheck=checkValueNull(stemp,"建筑物性质");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.jianzhuwuType_sp);
                bcheck=checkValueNull(stemp,"建筑物类型");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.jiegou_sp);
                bcheck=checkValueNull(stemp,"结构");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.shejiyongtu_sp);
                bcheck=checkValueNull(stemp,"设计用途");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.shiyongqingkuang_sp);
                bcheck=checkValueNull(stemp,"使用情况");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.shiyongyongtu_sp);
                bcheck=checkValueNull(stemp,"使用用途");
                if(bcheck)return;

                stemp=PublicTools.getEditText(mPageViews.get(1), R.id.loucengup_edit);
                bcheck=checkValueNull(stemp,"地面楼层数");
                if(bcheck)return;

                stemp=PublicTools.getEditText(mPageViews.get(1), R.id.loucengdown_edit);
                bcheck=checkValueNull(stemp,"地下楼层数");
                if(bcheck)return;

                //页面切换
                m_curPageIndex=2;
                mViewPager.setCurrentItem(2);
                //设置标题
                PublicTools.setActivityTitle(mPageViews.get(2), R.string.c040_loudongcaijikuozhanxinxi);
            }else if(m_vid==R.id.next_btn_fangwuinfo){
            	String stemp;
                boolean bcheck=false;
                // Page-2 checks, the same ones onPageSelected applies on a swipe.
                stemp=PublicTools.getSpText(mPageViews.get(2), R.id.zongguansuo_sp);
                bcheck=checkValueNull(stemp,"综管所");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(2), R.id.zongguanzhan_sp);
                bcheck=checkValueNull(stemp,"综管站");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(2), R.id.chanquanType_sp);
                bcheck=checkValueNull(stemp,"产权证类型");
                if(bcheck)return;

                //页面切换
                m_curPageIndex=3;
                mViewPager.setCurrentItem(3);
                //设置标题
                PublicTools.setActivityTitle(mPageViews.get(3), R.string.c040_loudongcaijixiaofangxinxi);
            }else if(m_vid==R.id.next_btn_xiaofanginfo){
                String stemp;
                boolean bcheck=false;
                stemp=PublicTools.getSpText(mPageViews.get(3), R.id.kongzhishi_sp);
                bcheck=checkValueNull(stemp,"消防控制室");
                if(bcheck)return;

                //页面切换
                m_curPageIndex=4;
                // As with the code page, the index is raised before the move, so onPageSelected
                // checks page 3 but does not repeat call 13.
                mViewPager.setCurrentItem(4);
                //设置标题
                PublicTools.setActivityTitle(mPageViews.get(4), R.string.c040_loudongcaijiyezhuxinxi);

                //从服务器获取信息
                String bianhao=PublicTools.getTextViewText(mPageViews.get(1), R.id.loudongliushuihao_edit);
                // Without a serial, the owner list keeps its current entries.
                if(bianhao!=null && !"".equals(bianhao)){
                	GetParamOrSubmitExecutor cExecutor=new GetParamOrSubmitExecutor(this,0);
                    cExecutor.setID(13);
                    cExecutor.setCallId(13);
                    cExecutor.setFormTitle(m_frmTitleResId);
                    cExecutor.setParam("楼栋信息流水号",String.format("%s",PublicTools.getTextViewText(mPageViews.get(1), R.id.loudongliushuihao_edit)));
                    cExecutor.setRenYuanLeiBie("业主");
                    cExecutor.setTaskSubmit(false);
                    cExecutor.start();
                }
            }else if(m_vid==R.id.next_btn_yezhuinfo){

                //页面切换
                m_curPageIndex=5;
                // No check of the owner page before moving on.
                mViewPager.setCurrentItem(5);
                //设置标题
                PublicTools.setActivityTitle(mPageViews.get(5), R.string.c040_loudongcaijifangdongxinxi);

                //从服务器获取信息
                String bianhao=PublicTools.getTextViewText(mPageViews.get(1), R.id.loudongliushuihao_edit);
                if(bianhao!=null && !"".equals(bianhao)){
                	GetParamOrSubmitExecutor cExecutor=new GetParamOrSubmitExecutor(this,0);
                    cExecutor.setID(13);
                    cExecutor.setCallId(13);
                    cExecutor.setFormTitle(m_frmTitleResId);
                    cExecutor.setParam("楼栋信息流水号",String.format("%s",PublicTools.getTextViewText(mPageViews.get(1), R.id.loudongliushuihao_edit)));
                    cExecutor.setRenYuanLeiBie("房东");
                    cExecutor.setTaskSubmit(false);
                    cExecutor.start();
                }
            }else if(m_vid==R.id.next_btn_fangdonginfo){
            	//页面切换
                m_curPageIndex=6;
                mViewPager.setCurrentItem(6);
                //设置标题
                PublicTools.setActivityTitle(mPageViews.get(6), R.string.c040_loudongcaijianquanguanliren);

                //从服务器获取信息
                GetParamOrSubmitExecutor cExecutor=new GetParamOrSubmitExecutor(this,0);
                // The manager load starts even with an empty serial, like its onPageSelected
                // counterpart.
                cExecutor.setID(13);
                cExecutor.setCallId(13);
                cExecutor.setFormTitle(m_frmTitleResId);
                cExecutor.setParam("楼栋信息流水号",String.format("%s",PublicTools.getTextViewText(mPageViews.get(1), R.id.loudongliushuihao_edit)));
                cExecutor.setRenYuanLeiBie("消防安全管理人");
                cExecutor.setTaskSubmit(false);
                cExecutor.start();
            }else if(m_vid==R.id.last_btn_baseinfo){
                //页面切换
                m_curPageIndex=0;
                // Back buttons lower m_curPageIndex, so a later forward swipe passes the
                // m_curPageIndex < location test and loads that page again; call 13 replaces
                // persons by name and number, so the lists do not grow from this.
                mViewPager.setCurrentItem(0);
                //设置标题
                PublicTools.setActivityTitle(mPageViews.get(0), R.string.c040_loudongcaijibianma);
            }else if(m_vid==R.id.last_btn_fangwuinfo){
            	//页面切换
                m_curPageIndex=1;
                mViewPager.setCurrentItem(1);
                //设置标题
                PublicTools.setActivityTitle(mPageViews.get(1), R.string.c040_loudongcaijijichuxinxi);
            }else if(m_vid==R.id.last_btn_xiaofanginfo){
            	//页面切换
                m_curPageIndex=2;
                mViewPager.setCurrentItem(2);
                //设置标题
                PublicTools.setActivityTitle(mPageViews.get(2), R.string.c040_loudongcaijikuozhanxinxi);
            }else if(m_vid==R.id.last_btn_yezhuinfo){
            	//页面切换
                m_curPageIndex=3;
                mViewPager.setCurrentItem(3);
                //设置标题
                PublicTools.setActivityTitle(mPageViews.get(3), R.string.c040_loudongcaijixiaofangxinxi);
            }else if(m_vid==R.id.last_btn_fangdonginfo){
            	//页面切换
                m_curPageIndex=4;
                mViewPager.setCurrentItem(4);
                //设置标题
                PublicTools.setActivityTitle(mPageViews.get(4), R.string.c040_loudongcaijiyezhuxinxi);
            }else if(m_vid==R.id.last_btn_guanlireninfo){
            	//页面切换
                m_curPageIndex=5;
                mViewPager.setCurrentItem(5);
                //设置标题
                PublicTools.setActivityTitle(mPageViews.get(5), R.string.c040_loudongcaijifangdongxinxi);
            }else if(m_vid==R.id.commit_btn){
            	// Repeats the page 1 to 3 checks, validates the manager fields and number, then
            	// needs at least one saved owner and one saved landlord. Details typed on pages 4
            	// or 5 but not saved are not submitted, because genParams_loudongxinxicaiji reads
            	// the two adapters.
            	boolean bcheck=false;
                String stemp;
                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.jianzhustate_sp);
                bcheck=checkValueNull(stemp,"建筑状态");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.street_sp);
                bcheck=checkValueNull(stemp,"街道");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.shequ_sp);
                bcheck=checkValueNull(stemp,"社区");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.wangge_sp);
                bcheck=checkValueNull(stemp,"网格");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(1), R.id.address_edit)+PublicTools.getEditText(mPageViews.get(1), R.id.other_address_edit),"门牌地址或者其它地址");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.jianzhuwu_sp);
                bcheck=checkValueNull(stemp,"建筑物性质");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.jianzhuwuType_sp);
                bcheck=checkValueNull(stemp,"建筑物类型");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.jiegou_sp);
                bcheck=checkValueNull(stemp,"结构");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.shejiyongtu_sp);
                bcheck=checkValueNull(stemp,"设计用途");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.shiyongqingkuang_sp);
                bcheck=checkValueNull(stemp,"使用情况");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(1), R.id.shiyongyongtu_sp);
                bcheck=checkValueNull(stemp,"使用用途");
                if(bcheck)return;

                stemp=PublicTools.getEditText(mPageViews.get(1), R.id.loucengup_edit);
                bcheck=checkValueNull(stemp,"地面楼层数");
                if(bcheck)return;

                stemp=PublicTools.getEditText(mPageViews.get(1), R.id.loucengdown_edit);
                bcheck=checkValueNull(stemp,"地下楼层数");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(2), R.id.zongguansuo_sp);
                bcheck=checkValueNull(stemp,"综管所");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(2), R.id.zongguanzhan_sp);
                bcheck=checkValueNull(stemp,"综管站");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(2), R.id.chanquanType_sp);
                bcheck=checkValueNull(stemp,"产权证类型");
                if(bcheck)return;

                stemp=PublicTools.getSpText(mPageViews.get(3), R.id.kongzhishi_sp);
                bcheck=checkValueNull(stemp,"消防控制室");
                if(bcheck)return;

                //业主信息、房东信息不应该进行非空的检查

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(6), R.id.name_edit),"消防安全管理人员姓名");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getSpText(mPageViews.get(6), R.id.sex_sp),"消防安全管理人员性别");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getSpText(mPageViews.get(6), R.id.idenType_sp),"消防安全管理人员证件类型");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(6), R.id.idenNumber_edit),"消防安全管理人员证件号码");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(6), R.id.idenAddress_edit),"消防安全管理人员证件地址");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(6), R.id.phone_edit), "消防安全管理人员联系电话");
                if(bcheck)return;

                bcheck=checkValueNull(PublicTools.getEditText(mPageViews.get(6), R.id.address_edit),"消防安全管理人员联系地址");
                if(bcheck)return;

                String sidtype=PublicTools.getSpText(mPageViews.get(6), R.id.idenType_sp) ;
                if("身份证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(6), R.id.idenNumber_edit))){
                        PublicTools.displayLongToast("请输入合法的消防安全管理人员证件号码！");
                        return;
                    }
                }else if("港澳居民来往内地通行证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(6), R.id.idenNumber_edit),0)){
                        PublicTools.displayLongToast("请输入合法的消防安全管理人员证件号码！");
                        return;
                    }
                }else if("护照".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(6), R.id.idenNumber_edit),1)){
                        PublicTools.displayLongToast("请输入合法的消防安全管理人员证件号码！");
                        return;
                    }
                }else if("香港身份证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(6), R.id.idenNumber_edit),2)){
                        PublicTools.displayLongToast("请输入合法的消防安全管理人员证件号码！");
                        return;
                    }
                }else if("台湾居民来往大陆通行证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(6), R.id.idenNumber_edit),3)){
                        PublicTools.displayLongToast("请输入合法的消防安全管理人员证件号码！");
                        return;
                    }
                }else if("组织机构代码证".equals(sidtype)){
                    if(!matches(PublicTools.getEditText(mPageViews.get(6), R.id.idenNumber_edit),4)){
                        PublicTools.displayLongToast("请输入合法的消防安全管理人员证件号码！");
                        return;
                    }
                }

                //保存数据
                if(m_naguanrenyuanAdapter_yezhu.getList().size()<1){
                	// Commit ends with a toast here and saves nothing.
                	PublicTools.displayLongToast("请采集并保存业主信息！");
                }else if(m_naguanrenyuanAdapter_fangdong.getList().size()<1){
                	PublicTools.displayLongToast("请采集并保存房东信息！");
                }else{
                	//数据保存
                    saveData();
                }
            }
        }
    }

	/**
	 * Handles three kinds of result, all keyed by the request code matching m_vid: the map pick, a
	 * photo from camera or browser, and a scanned code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != m_vid)
			return;
		if (m_vid == R.id.address_icon) {
			try {
				// A parse failure of the returned strings is logged and the result dropped.
				if (resultCode == 20 && data != null && data.getExtras() != null) {
					Bundle b = data.getExtras();
					String sLat = b.getString("lat");
					String sLng = b.getString("lng");
					m_dblLat = Double.valueOf(sLat);
					m_dblLng = Double.valueOf(sLng);
					// With both coordinates at or above 1, call 9 skips the GPS read and only
					// resolves the chosen point to an address.
					GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(LouDongXinXiActivity.this, 0);
					cExecutor.setFormTitle(m_frmTitleResId);
					cExecutor.setID(9);
					cExecutor.setCallId(9);
					cExecutor.setCurLat(m_dblLat);
					cExecutor.setCurLng(m_dblLng);
					cExecutor.setTaskSubmit(false);
					cExecutor.start();
				}
			} catch (Exception e) {
				LogUtil.d(getClass().getSimpleName(), e.toString());
				return;
			}
		} else if (m_vid == R.id.loudongzhaopian_iv || m_vid == R.id.peoplecapture_iv_guanli
				|| m_vid == R.id.idencapture_zheng_iv_guanli || m_vid == R.id.idencapture_fan_iv_guanli
				|| m_vid == R.id.peoplecapture_iv_yezhu || m_vid == R.id.idencapture_zheng_iv_yezhu
				|| m_vid == R.id.idencapture_fan_iv_yezhu || m_vid == R.id.peoplecapture_iv_fangdong
				|| m_vid == R.id.idencapture_zheng_iv_fangdong || m_vid == R.id.idencapture_fan_iv_fangdong) {
			// -1 is Activity.RESULT_OK; a cancelled camera or browser returns here, leaving the
			// slot's stored path without a written file.
			if (resultCode != -1 || resultCode != -1)
				return;
			// The slot's text view holds the write target stored by onMenuItemClick, and pageindex
			// names the page whose image view shows the result.
			String sFullFileImageName = "";
			int pageindex = 1;
			if (m_vid == R.id.loudongzhaopian_iv) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(1),
						R.id.c040_txt_loudongzhaopian_iv);
				pageindex = 1;
			} else if (m_vid == R.id.peoplecapture_iv_guanli) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(6),
						R.id.c040_txt_peoplecapture_iv_guanli);
				pageindex = 6;
			} else if (m_vid == R.id.idencapture_zheng_iv_guanli) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(6),
						R.id.c040_txt_idencapture_zheng_iv_guanli);
				pageindex = 6;
			} else if (m_vid == R.id.idencapture_fan_iv_guanli) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(6),
						R.id.c040_txt_idencapture_fan_iv_guanli);
				pageindex = 6;
			} else if (m_vid == R.id.peoplecapture_iv_yezhu) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(4),
						R.id.c040_txt_peoplecapture_iv_yezhu);
				pageindex = 4;
			} else if (m_vid == R.id.idencapture_zheng_iv_yezhu) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(4),
						R.id.c040_txt_idencapture_zheng_iv_yezhu);
				pageindex = 4;
			} else if (m_vid == R.id.idencapture_fan_iv_yezhu) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(4),
						R.id.c040_txt_idencapture_fan_iv_yezhu);
				pageindex = 4;
			} else if (m_vid == R.id.peoplecapture_iv_fangdong) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(5),
						R.id.c040_txt_peoplecapture_iv_fangdong);
				pageindex = 5;
			} else if (m_vid == R.id.idencapture_zheng_iv_fangdong) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(5),
						R.id.c040_txt_idencapture_zheng_iv_fangdong);
				pageindex = 5;
			} else if (m_vid == R.id.idencapture_fan_iv_fangdong) {
				sFullFileImageName = PublicTools.getTextViewText(mPageViews.get(5),
						R.id.c040_txt_idencapture_fan_iv_fangdong);
				pageindex = 5;
			}

			Bitmap bmp = null;
			// Camera: the bitmap comes from the file named by the returned Uri, else from the
			// small bitmap in the data extra, else from the file the camera was asked to write.
			if (m_paizhaoordaoru == 0) {
				if (data == null)
					bmp = PicUtils.getBitmapFromFile(new File(sFullFileImageName),
							StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(
							Bitmap.Config.ARGB_8888, true);
				else {
					Uri uriphoto = data.getData();
					if (uriphoto != null)
						bmp = PicUtils.getBitmapFromFile(new File(uriphoto.getPath()),
								StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(
								Bitmap.Config.ARGB_8888, true);
					else {
						Bundle extras = data.getExtras();
						if (extras != null) {
							bmp = (Bitmap) extras.get("data");
						}
					}
				}
				// 回调intent中没有取到图片时，从拍照文件读取
				if (bmp == null)
					bmp = PicUtils.getBitmapFromFile(new File(sFullFileImageName),
							StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(
							Bitmap.Config.ARGB_8888, true);
			} else if (m_paizhaoordaoru == 1) {
				// 导入选择图片后返回处理数据
				List<String> result = data.getStringArrayListExtra("data");
				// Browser: only the first returned path is decoded.
				if (!TextUtils.isEmpty(result.get(0))) {
					bmp = PicUtils.getBitmapFromFile(new File(result.get(0)),
							StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(
							Bitmap.Config.ARGB_8888, true);
				}
			}

			// Without a bitmap the stored path stays, but no attachment is added.
			if (bmp == null) {
				PublicTools.displayLongToast("导入失败，请重新导入！");
				return;
			}

			// write
			FileOutputStream outputStream = null;
			// Both sources are encoded again as JPEG at quality 80 into the slot's path, so the
			// form refers to its own copy under ImagesPath.
			try {
				File out = new File(sFullFileImageName);
				outputStream = new FileOutputStream(out);
			} catch (final FileNotFoundException e) {
				outputStream = null;
			}
			if (outputStream != null) {
				// The attachment takes the view id as ID and the full path as both path and name.
				// It is added only after the file exists, and taking a slot's photo again adds
				// another entry instead of replacing the first.
				AttachInfor aitem = new AttachInfor();
				aitem.ID = m_vid;
				aitem.sFilePath = sFullFileImageName;
				aitem.sFileName = sFullFileImageName;
				aitem.sFileType = "1";

				boolean result = bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
				try {
					outputStream.close();
				} catch (IOException e) {
				}
				if (result) {
					if (new File(sFullFileImageName).exists()) {
						PublicTools
								.setImageViewImg(mPageViews.get(pageindex), m_vid, bmp);
						m_attaList.add(aitem);
					}
				}
			}

		} else if (m_vid == R.id.jianzhuwubianma_iv) {
			//调用扫一扫模块，分析信息，导入
			if (resultCode != -1 || data == null)
			{
				PublicTools.displayLongToast("扫描信息失败");
				return ;
			}
            // The scanned text is reread from its ISO-8859-1 bytes as UTF-8, or as GB2312 when
            // isSpecialCharacter reports false, and getLouDongBianMa cuts the code out of the
            // chosen string.
            String resultStr = data.getStringExtra("codedContent");
            String GB_Str = "";
            try {
                String UTF_Str = new String(resultStr.getBytes("ISO-8859-1"), "UTF-8");
                boolean is_cN = StringUtils.isChineseCharacter(UTF_Str);
                is_cN = StringUtils.isSpecialCharacter(resultStr);
                if(is_cN == false){

                    GB_Str = new String(resultStr.getBytes("ISO-8859-1"), "GB2312");
                }
                // The cut code goes to the code field of the current layout: the content view in
                // the code screen, page 0 in the form mode.
                if ("w020402".equals(m_workeitem)) {
                    if(is_cN) {
                        PublicTools.setTextViewText(this, R.id.jianzhuwubianma_edit,getLouDongBianMa(UTF_Str));
                    }else{PublicTools.setTextViewText(this, R.id.jianzhuwubianma_edit,getLouDongBianMa(GB_Str));}
                } else if ("w020401".equals(m_workeitem)) {
                    if (is_cN) {
                        PublicTools.setTextViewText(mPageViews.get(0), R.id.jianzhuwubianma_edit,
                                getLouDongBianMa(UTF_Str));
                    } else {PublicTools.setTextViewText(mPageViews.get(0), R.id.jianzhuwubianma_edit,
                            getLouDongBianMa(GB_Str));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (StringIndexOutOfBoundsException e) {
                // Reached through getLouDongBianMa when the scanned text is too short.
                PublicTools.displayLongToast("数据解析错误");
            }
    }
	}

	// 建筑物编码处理
	private String getLouDongBianMa(String sSrc) {
		// Keeps the 13 characters at indices 6 to 18. For example, a 25-character code yields
		// characters 7 to 19. Input shorter than 19 characters throws
		// StringIndexOutOfBoundsException, which the scan result handler shows as a parse error.
		return sSrc.substring(6, 19);
	}

	/**
	 * Updates 任务结束时间 in m_rowdatalist through setRowDataItemValue.
	 */
	private void setJieshushijian(String s) {
		PublicTools.setRowDataItemValue(m_rowdatalist, "任务结束时间", s);
	}

	private String getZhaoPianPath(String uri) {
		String sRet = "";
		if (uri == null)
			sRet = "";
		else if (uri.contains("http:"))
			sRet = uri;
		else
			sRet = "file://" + uri;
		return sRet;
	}

	/**
	 * Draws red 20-pixel bold text into bmp itself, so bmp must be mutable; a null bitmap or text
	 * returns without drawing.
	 */
	private void setTextToBmp(Bitmap bmp, String txt, int ntop) {
		if (bmp == null || txt == null)
			return;
		Canvas canvasTmp = new Canvas(bmp);
		canvasTmp.drawColor(Color.TRANSPARENT);
		Paint p = new Paint(); // 建立画笔
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		p.setColor(Color.RED);
		p.setTypeface(font); // 设置字体
		/* 设置画笔的字型大小，单位为px */
		p.setTextSize(20);
		/* 使Canvas将要印制的图片于绘图工具bitpaint合并 */
		canvasTmp.drawBitmap(bmp, 0, 0, p);
		/* 在图片的(20, ntop)绘制文字 */
		if (bmp.getWidth() >= bmp.getHeight()) {
			// Landscape or square images get the text at (20, ntop); portrait ones draw it along a
			// vertical path from the top-left corner, with ntop minus the width as vertical
			// offset.
			canvasTmp.drawText(txt, 20f, ntop, p);
		} else {
			/* 建立Path资源来存放路线 */
			Path path = new Path();
			/* 设置路线 */
			path.lineTo(0, 500);
			/* 设置文字路线以及偏移量 */
			canvasTmp.drawTextOnPath(txt, path, 20f, ntop - bmp.getWidth(), p);
		}

		/* 保存并恢复画布状态 */
		canvasTmp.save(Canvas.ALL_SAVE_FLAG);
		canvasTmp.restore();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Chains lookups from spinner choices once bStrated is set: a street starts call 10 for
	 * communities, a community call 11 for grids, a 综管所 call 14 for stations and a station call 15
	 * for groups, while a grid choice just copies its number.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (bStrated == true) {
			if (parent.getId() == R.id.wangge_sp) { // 这个是网格专用
				// Only the grid spinner holds maps, built in handleGui for call 11; the other
				// spinners hold strings.
				String str = (String) ((Map<String, Object>) parent.getItemAtPosition(pos)).get("liushuihao");
				PublicTools.setEditText(mPageViews.get(1), R.id.wangge_sp_edit, str);
			} else if (parent.getId() == R.id.street_sp) {
				// Selecting the 综管所 at the street's index fires this listener again for that
				// spinner, which starts call 14.
				final Spinner spzongguansuo = (Spinner) mPageViews.get(2).findViewById(R.id.zongguansuo_sp);
				spzongguansuo.setOnItemSelectedListener(this);
				String street = ((TextView) view).getText().toString();
				for (int i = 0; i < streetList.size(); i++) {
					if (street.equals(streetList.get(i))) {
						spzongguansuo.setSelection(i, true);
						break;
					}
				}
				// 街道选择后按街道发起请求
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(10);
				cExecutor.setCallId(10);
				cExecutor.setFormTitle(m_frmTitleResId);
				cExecutor.setJieDao(street);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			} else if (parent.getId() == R.id.shequ_sp) {
				// 社区选择后按街道和社区发起请求
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(11);
				cExecutor.setCallId(11);
				cExecutor.setFormTitle(m_frmTitleResId);
				String shequ = ((TextView) view).getText().toString();
				// The street is read from the page-1 spinner at this moment, not carried over from
				// the call-10 request.
				String street = PublicTools.getSpText(mPageViews.get(1), R.id.street_sp);
				cExecutor.setJieDao(street);
				cExecutor.setSheQu(shequ);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			} else if (parent.getId() == R.id.zongguansuo_sp) {
				String sitemvalue = ((TextView) view).getText().toString();
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(14);
				cExecutor.setCallId(14);
				cExecutor.setFormTitle(m_frmTitleResId);
				cExecutor.setSuoMing(sitemvalue);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			} else if (parent.getId() == R.id.zongguanzhan_sp) {
				String sitemvalue = ((TextView) view).getText().toString();
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(15);
				cExecutor.setCallId(15);
				cExecutor.setFormTitle(m_frmTitleResId);
				cExecutor.setZhanMing(sitemvalue);
				cExecutor.setSuoMing(PublicTools.getSpText(mPageViews.get(2), R.id.zongguansuo_sp));
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	// 推送信息响应helper
	public void onTuiSongNotify(TuiSongDataItem item) {
		// Push notices are handled only for w020002 and w020112, so in the three modes of this
		// screen nothing happens.
		if ("w020002".equalsIgnoreCase(m_workeitem)) {
			String squxiaoyuanyin = item.getQuXiaoYuanYin();
			if (squxiaoyuanyin != null && !"".equalsIgnoreCase(squxiaoyuanyin)) {
				PublicTools.showMessage(this, squxiaoyuanyin, "取消任务", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming ends the task through endrenwu with 4 as 指令状态.
						endrenwu(4);
					}
				});
			}
		} else if ("w020112".equalsIgnoreCase(m_workeitem)) {
			String sshenqingquxiaoyuanyin = item.getShenQingQuXiaoYuanYin();
			String sfankuineirong = item.getFanKuiNeiRong();
			String shint = "";
			String smsg = "";
			if (sshenqingquxiaoyuanyin != null && !"".equalsIgnoreCase(sshenqingquxiaoyuanyin)) {
				smsg = sshenqingquxiaoyuanyin;
				shint = "申请取消任务";
			} else if (sfankuineirong != null && !"".equalsIgnoreCase(sfankuineirong)) {
				smsg = sfankuineirong;
				shint = "反馈内容";
			}
			// When neither text is set, the dialog still opens with an empty title and message.
			PublicTools.showMessage(this, smsg, shint, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					refreshData();
				}
			});
		}
	}

	/**
	 * Returns true and shows '<name>不能为空' for an empty string, and callers stop at the first true.
	 * A null value throws NullPointerException instead of being reported.
	 */
	private boolean checkValueNull(String svalue, String sfield) {
		if (svalue.length() < 1) {
			PublicTools.displayLongToast(String.format("%s不能为空", sfield));
			return true;
		}
		return false;
	}

	/**
	 * Returns true and shows '请输入正确的<name>' unless the length is exact, for example a 12-character
	 * building code when 13 is expected.
	 */
	private boolean checkValueLength(String svalue, String sfield, int length) {
		if (svalue.length() != length) {
			PublicTools.displayLongToast(String.format("请输入正确的%s", sfield));
			return true;
		}
		return false;
	}

    /**
     * Runs one remote job off the UI thread, chosen by callThreadType. Every message is posted
     * with what = callThreadType + 100. In the shown calls the first int is 1 for progress text, 0
     * for a result or success, and -1 for a failure text. Cancellation is posted with what = 100
     * and makes internalRun return -1.
     *
     * Carries the parameters of one background request. The setters only store values, so every
     * value must be set before start().
     */
    class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor{
        /**
         * Coordinates for call 9. Call 5 leaves them at 0, which makes internalRun read a GPS
         * position.
         */
        private double curlat;
        private double curlng;
        private int frmTitleResId;
        /**
         * Passed to the submit packet in call 3, where true switches the success text to the
         * background-transfer message.
         */
        private boolean bBackTaskSubmit = false;//是否采用后台提交
        private String workeitem = "";
        private String liushuihao = "";
        private int callThreadType=0;
        /**
         * Address resolved inside calls 5 and 9.
         */
        private String curPlace="";
        private String imgurl="";
        private String sjiedao="";
        private String sshequ="";
        private String sloudongbianma="";
        private String srenyuanleibie="";
        private String ssuoming="";
        private String szhanming="";
        /**
         * Query text, number and table name for call 16, set by the section rows.
         */
        private String squeryparam="";
        private String stablename = "";
        private int queryid=0;
		private String sParamType;
		private String sParamContex;
		private int zhilingzhuangtai = 0;
		private int tasktype = 0;
		private String fromplace = "";
		private boolean bMap = false;
		private String color = "";

		/**
		 * Every caller in this class passes the activity itself as iProc, together with flags 0.
		 */
		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), LouDongXinXiActivity.this, iProc, nFlags);
		}

		public void setLouDongBianMa(String value) {
			sloudongbianma = value;
		}

		public void setJieDao(String value) {
			sjiedao = value;
		}

		public void setSheQu(String value) {
			sshequ = value;
		}

		public void setChePaiColor(String value) {
			color = value;
		}

		public void setParamType(String value) {
			sParamType = value;
		}

		public void setParamContex(String value) {
			sParamContex = value;
		}

		public void setHasMap(boolean value) {
			bMap = value;
		}

		public void setImageUrl(String value) {
			imgurl = value;
		}

		public void setCurLng(double value) {
			curlng = value;
		}

		public void setCurLat(double value) {
			curlat = value;
		}

		public void setCurPlace(String value) {
			curPlace = value;
		}

		public void setFromPlace(String value) {
			fromplace = value;
		}

		public void setParam(String key, String value) {
			// Keys other than 楼栋信息流水号 are ignored.
			if ("楼栋信息流水号".equals(key)) {
				liushuihao = value;
			}
		}

		public void setParam(String key, int value) {
			// Keys other than 指令状态 are ignored.
			if ("指令状态".equals(key)) {
				zhilingzhuangtai = value;
			}
		}

		public void setTaskSubmit(boolean value) {
			bBackTaskSubmit = value;
		}

		public void setCallId(int value) {
			callThreadType = value;
		}

		public void setWorkItem(String value) {
			// A null work item keeps the previous value.
			if (value != null) {
				workeitem = value;
			}
		}

		public void setTaskType(int value) {
			tasktype = value;
		}

		public void setFormTitle(int value) {
			frmTitleResId = value;
		}

		public void setRenYuanLeiBie(String value) {
			srenyuanleibie = value;
		}

		public void setSuoMing(String value) {
			ssuoming = value;
		}

		public void setZhanMing(String value) {
			szhanming = value;
		}

		public void setQueryId(int value) {
			queryid = value;
		}

		public void setQueryParam(String value) {
			squeryparam = value;
		}

		public void setQueryTableName(String value) {
			stablename = value;
		}

        // 转义SQL字符串中的单引号
        private String escapeSql(String value) {
            // Doubles single quotes for the quoted literals of the hand-built SQL, so O'Neil
            // becomes O''Neil. Null is returned as null, which String.format then writes as the
            // text null.
            return value == null ? null : value.replace("'", "''");
        }

        /**
         * Runs on the worker thread. A branch posts a progress text, then a result object or
         * failure text, with what set to the call id plus 100. It returns -1 after a cancellation
         * and 0 otherwise, and an exception inside the switch becomes a failure message for the
         * same call id.
         */
        @Override
        protected int internalRun() {
            // Resolved before the try, so a missing title resource would throw outside the
            // handler; every caller here sets one.
            String debugTag = getResources().getString(frmTitleResId);
            try {
                switch(callThreadType)
                {
                    case 1://楼栋编码
                    {
                        StringBuffer sErrMsg=new StringBuffer();
                        String shint = "查询楼栋编码信息";
                        sendUserMessage(callThreadType +100,String.format("正在%s...",shint),
                                1,0);
                        int icount = m_dbresult.queryDb(this,"移动数据提供者","数据查询",String.format("%1$s",sloudongbianma),10157,
                                sErrMsg,"楼栋编码信息");
                        // Any count from 0 up is success, including an empty result; handleGui
                        // checks cursorCount itself.
                        if(icount>-1)
                        {
                            Cursor cursor = m_dbresult.getCursor();
                            ObjPass obj =new ObjPass();
                            obj.cursor = cursor;
                            obj.callThreadType = callThreadType;
                            obj.cursorCount = icount;
                            obj.frmTitleResId = frmTitleResId;
                            obj.workeitem = workeitem;
                            obj.sloudongbianma = sloudongbianma;

                            sendUserMessage(callThreadType+100,obj,0,0);
                        }
                        else
                        {
                            PublicTools.logDebug(debugTag,String.format("%s失败，原因：%s",shint,sErrMsg));
                            sendUserMessage(callThreadType+100,String.format("%s失败，原因：%s",shint,sErrMsg),-1,0);
                        }
                    }
                        break;
                    case 2://街道
                    {
                        StringBuffer sErrMsg=new StringBuffer();
                        String shint = "查询街道信息";
                        sendUserMessage(callThreadType +100,String.format("正在%s...",shint),
                                1,0);

                        // An empty parameter asks for the whole street list.
                        int icount = m_dbresult.queryDb(this,"移动数据提供者",
                                "数据查询","",
                                10070,sErrMsg,"街道");
                        if(icount>-1)
                        {
                            Cursor cursor = m_dbresult.getCursor();
                            ObjPass obj =new ObjPass();
                            obj.cursor = cursor;
                            obj.callThreadType = callThreadType;
                            obj.cursorCount = icount;
                            obj.frmTitleResId = frmTitleResId;
                            obj.workeitem = workeitem;
                            obj.sjiedao = sjiedao;
                            obj.sshequ = sshequ;
                            sendUserMessage(callThreadType+100,obj,0,0);
                        }
                        else
                        {
                            PublicTools.logDebug(debugTag,String.format("%s失败，原因：%s",shint,sErrMsg));
                            sendUserMessage(callThreadType+100,String.format("%s失败，原因：%s",shint,sErrMsg),
                                    -1,0);
                        }
                    }
                        break;
                    case 3://保存楼栋信息
                    {
                        StringBuffer sErrMsg=new StringBuffer();

                        // Stays -1 when building or submitting throws, so the failure text below
                        // is sent.
                        int iret = -1;
                        String shint = "调度数据采集";

                        PublicTools.logDebug(shint,String.format("正在保存%s数据...",shint));
                        sendUserMessage(callThreadType +100,
                                String.format("正在保存%s数据...",shint),1,0);
                        try {
                            String strGongNengXiang ="楼栋信息采集";

                            if(m_bCancel)
                            {
                                sendUserMessage(100,"数据提交已被您取消",0,0);
                                return -1;
                            }
                            OneSubmitGenRpcDataPacket rpcdata = null;

                            try {
                                // The packet gets the fixed function name, the generated body and
                                // m_guid as its id.
                                rpcdata = new OneSubmitGenRpcDataPacket("楼栋信息采集",
                                        genParams_loudongxinxicaiji(), "", null, "",
                                        "", m_guid);
                            } catch (Exception e) {
                                sendUserMessage(callThreadType +100,
                                        String.format("保存%s数据失败，原因：%s",strGongNengXiang,e.getMessage()),-1,0);
                                // A failure while building the body posts the error and leaves the
                                // switch without submitting.
                                break;
                            }

                            // All attachments collected on this screen are sent with the submit.
                            if (m_attaList != null)
                                rpcdata.setAttach(m_attaList);

                            if(m_bCancel)
                            {
                                sendUserMessage(100,"数据提交已被您取消",0,0);
                                return -1;
                            }

                            rpcdata.setTaskSubmit(bBackTaskSubmit);
                            rpcdata.setGongNengXiang(m_workeitem);
                            rpcdata.setGuZhangID("");
                            // 提交数据
                            iret = rpcdata.rpcSaveData(this, sErrMsg);


                            if(m_bCancel)
                            {
                                sendUserMessage(100,"数据提交已被您取消",0,0);
                                return -1;
                            }
                            if(m_bCancel)
                            {
                                sendUserMessage(100,"数据提交已被您取消",0,0);
                                return -1;
                            }
                        } catch (Exception e) {
                            // The exception is only logged; reporting happens through iret below.
                            ClientConst.logBS(String.format("%s:保存%s数据失败，原因：%s",
                                    "楼栋信息采集","楼栋信息采集",
                                    sErrMsg.toString()));
                            if(BPowerObject._DEBUG)
                                ClientConst.logMsg(String.format("%s:保存%s数据失败，原因：%s",
                                        "楼栋信息采集","楼栋信息采集",
                                        sErrMsg.toString()));
                        }

                        if(iret == 0)
                        {
                            if(bBackTaskSubmit)
                            {
                                PublicTools.logDebug("楼栋信息采集",
                                        String.format("%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
                                                        "楼栋信息采集"));
                                sendUserMessage(callThreadType +100,
                                        String.format("%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
                                                "楼栋信息采集"),0,0);
                            }
                            else {
                                PublicTools.logDebug("楼栋信息采集",
                                        String.format("%s信息已成功提交至服务器!", "楼栋信息采集"));
                                sendUserMessage(callThreadType +100,
                                        String.format("%s信息已成功提交至服务器!", "楼栋信息采集"),0,0);
                            }
                        }
                        else {
                            PublicTools.logDebug("楼栋信息采集",
                                    String.format("保存%s数据失败，原因：%s", "楼栋信息采集", sErrMsg.toString()));
                            sendUserMessage(callThreadType +100,
                                    String.format("保存%s数据失败，原因：%s", "楼栋信息采集", sErrMsg.toString()),-1,0);
                        }
                    }
                        break;
                    case 4:
                    {
                        // Lists the building's stored attachments with a direct SQL query into a
                        // local dataset; handleGui turns the rows into AttachInfor entries.
                        if(ClientKernel.getKernel()!=null) {
                            PublicTools.logDebug("LouDongXinXiActivity", "正在查询数据是否已经采集...");
                            sendUserMessage(callThreadType + 100, "正在查询数据是否已经采集...", 1, 0);

                            StringBuffer sParam = new StringBuffer();
                            sParam.append("select 数据采集编号,数据采集类型,文件名或内容,文件服务器路径 ");
                            sParam.append(" from 调度数据采集对象表");
                            sParam.append(String.format(" where (楼栋信息流水号='%s')",escapeSql(m_LouDongId)));
                            AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "调度数据采集对象表", null);
                            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.ReleaseType = 1;

                            if (m_bCancel) {
                                sendUserMessage(100, "查询数据否已经采集已被您取消", 0, 0);
                                return -1;
                            }
                            int icount = remoteQuery(cQryParam, 30);
                            if (m_bCancel) {
                                sendUserMessage(100, "查询数据否已经采集已被您取消", 0, 0);
                                return -1;
                            }
                            if (icount > -1) {
                                Cursor cursor = cExport.query(new String[]{"_id"}, null);
                                ObjPass obj =new ObjPass();
                                obj.cursor = cursor;
                                obj.callThreadType = callThreadType;
                                obj.cursorCount = icount;
                                sendUserMessage(callThreadType+100,obj,0,0);
                            } else {
                                PublicTools.logDebug("LouDongXinXiActivity", String.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg));
                                sendUserMessage(callThreadType + 100, String.format("获取附件数量失败，原因：%s",
                                        cQryParam.ErrMsg), -1, 0);
                            }
                        }
                    }
                        break;
                    case 5:
                    case 9:
                    {
                        if(ClientKernel.getKernel()!=null) {
                            // Both values below 1 means no coordinates were given: call 5 arrives
                            // with 0 and reads a GPS position, writing m_dblLat and m_dblLng,
                            // while call 9 arrives with the map choice.
                            if(curlat<1.0&&curlng<1.0)
                            {
                                BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                                ClientKernel.getMobile().getGPSInfo(cGPSInfo);
                                m_dblLat = cGPSInfo.Latitude;
                                m_dblLng = cGPSInfo.Longitude;
                                curPlace=cGPSInfo.GPSAddr;
                            }
                            // When no address came with the GPS reading, a reverse lookup by
                            // longitude and latitude is tried.
                            if(TextUtils.isEmpty(curPlace)) {
                                curPlace = PublicTools.getBaiduAddressByLngLat(String.valueOf(m_dblLng), String.valueOf(m_dblLat));
                            }
                            ObjPass obj =new ObjPass();
                            obj.callThreadType = callThreadType;
                            // An empty address becomes a failure message rather than an empty
                            // result.
                            if (!TextUtils.isEmpty(curPlace)) {
                                obj.curplace = curPlace;
                                sendUserMessage(callThreadType + 100, obj, 0, 0);
                            } else {
                                sendUserMessage(callThreadType + 100,
                                        "获取地址信息失败", -1, 0);
                            }
                        }
                    }
                        break;
                    case 7://获取远程图片
                        Bitmap bmp = PublicTools.getRemoteImage(imgurl);
                        if(bmp!=null) {
                            sendUserMessage(callThreadType +100,bmp,0,0);
                        }
                        else
                        {
                            sendUserMessage(callThreadType +100,"获取车辆照片失败",-1,0);
                        }

                        break;
                    case 10:
                    {
                        StringBuffer sErrMsg=new StringBuffer();
                        String shint = "查询社区信息";
                        sendUserMessage(callThreadType +100,String.format("正在%s...",shint),
                                1,0);
                        // Communities of the street held in sjiedao.
                        int icount = m_dbresult.queryDb(this,"移动数据提供者","数据查询",sjiedao,10071,sErrMsg,"社区");
                        if(icount>-1)
                        {
                            Cursor cursor = m_dbresult.getCursor();
                            ObjPass obj =new ObjPass();
                            obj.cursor = cursor;
                            obj.callThreadType = callThreadType;
                            obj.cursorCount = icount;
                            obj.frmTitleResId = frmTitleResId;
                            obj.workeitem = workeitem;
                            obj.sjiedao = sjiedao;
                            obj.sshequ = sshequ;
                            sendUserMessage(callThreadType+100,obj,0,0);
                        }
                        else
                        {
                            PublicTools.logDebug(debugTag,String.format("%s失败，原因：%s",shint,sErrMsg));
                            sendUserMessage(callThreadType+100,String.format("%s失败，原因：%s",shint,sErrMsg),-1,0);
                        }
                    }
                        break;
                    case 11:
                    {
                        StringBuffer sErrMsg=new StringBuffer();
                        String shint = "查询网格信息";
                        sendUserMessage(callThreadType +100,String.format("正在%s...",shint),
                                1,0);
                        // The parameter names both parts, for example street=X,shequ=Y for street
                        // X and community Y.
                        int icount = m_dbresult.queryDb(this,"移动数据提供者",
                                "数据查询",String.format("street=%1$s,shequ=%2$s",sjiedao,sshequ),
                                10157,sErrMsg,"网格");
                        if(icount>-1)
                        {
                            Cursor cursor = m_dbresult.getCursor();
                            ObjPass obj =new ObjPass();
                            obj.cursor = cursor;
                            obj.callThreadType = callThreadType;
                            obj.cursorCount = icount;
                            obj.frmTitleResId = frmTitleResId;
                            obj.workeitem = workeitem;
                            obj.sjiedao = sjiedao;
                            obj.sshequ = sshequ;
                            sendUserMessage(callThreadType+100,obj,0,0);
                        }
                        else
                        {
                            PublicTools.logDebug(debugTag,String.format("%s失败，原因：%s",shint,sErrMsg));
                            sendUserMessage(callThreadType+100,String.format("%s失败，原因：%s",shint,sErrMsg),-1,0);
                        }
                    }
                        break;
                    case 12:
                    case 13:
                    case 14:
                    case 15: {
                        // Calls 12 to 15 share one path: the SQL is built by call id, run remotely
                        // into a local dataset named after the table, and the cursor is passed on
                        // with the inputs handleGui needs.
                        String shint = "获取楼栋采集信息";
                        PublicTools.logDebug(debugTag,String.format("正在%s...",shint));
                        sendUserMessage(callThreadType +100,String.format("正在%s...",shint),1,0);

                        if(ClientKernel.getKernel()!=null)
                        {
                            PublicTools.logDebug(debugTag,String.format("正在%s...",shint));
                            sendUserMessage(callThreadType +100,String.format("正在%s...",shint),1,0);

                            StringBuffer sParam = new StringBuffer();
                            String stable = "楼栋信息采集表";
                            // Columns are aliased to the names the call-12 handler reads, for
                            // example b.地面层数 as 总楼层地面层数, and the serial also appears as _id.
                            if(callThreadType==12) {//楼栋信息采集
                                sParam.append("select  b.流水号 as _id,b.流水号,");
                                sParam.append(" b.建筑物编码,b.正面照片 as 楼栋正面照,b.所 as 管理机构综管所,b.站 as 管理机构综管站,b.组 as 管理机构组,b.建筑物类型,");
                                sParam.append(" b.街道 as 行政区划街道,b.社区 as 行政区划社区,b.网格名,b.网格ID,b.建筑状态,b.警务室,b.管理员,");
                                sParam.append(" b.普通房屋间套数,b.公共空间间套数,b.总建筑面积,b.地面层数 as 总楼层地面层数,b.地下层数 as 总楼层地下层数,b.地址信息 as 地址信息门牌地址 ");
                                sParam.append(", b.其它地址 as 地址信息其它地址,b.产权证地址,b.产权证类型 ");
                                sParam.append(", b.建筑物名称,b.消防电梯数,b.专职消防民警,b.电梯维保情况,b.车位数,b.物业管理单位,b.联系人,b.联系电话,b.结构,b.设计用途,b.使用情况,b.使用用途,b.建筑类型 ");
                                sParam.append(", b.是否满足出租情况,b.消防电梯位置,b.消防车道,b.消防车道类型,b.消防车道最小宽度,b.防火间距,b.水池大小,b.易燃易危爆险物品场所,b.消防控制室,b.位置,b.维保单位,b.消防水源,b.电动车充电设施数 ");
                                sParam.append(", b.备注,b.填报单位,b.登记时间,b.登记人,b.管理机构,b.门禁数,b.视频监控,b.视频探头数,b.电梯数,b.电梯类型,b.电梯维保日期,b.建筑物性质,b.楼梯类型,b.建筑状态,b.建筑消防设施 ");
                                sParam.append(", b.居住类型,b.毗邻情况,b.建筑产权单位,b.楼栋长,b.所属派出所,b.社区民警,b.占地面积,b.建筑高度,b.标准层面积,b.地上面积,b.地下面积,b.建筑物产权及使用情况,b.建筑分类 ");
                                sParam.append(", b.一般建筑,b.学校,b.易燃易爆危险物品场所,b.特殊建筑,b.其他,b.安全通道阻塞 ");
                                sParam.append(" from 楼栋信息 b  ");
                                sParam.append(String.format(" where (b.建筑物编码='%s')", escapeSql(sloudongbianma)));
                                stable = "楼栋信息采集表";
                            }
                            else if(callThreadType==13) {//消防纳管人员
                                // Joins the building-person link table with the person table for
                                // one building serial and one category, so a row is one person in
                                // one role.
                                sParam.append("select  b.流水号 as _id,b.流水号,");
                                sParam.append(" a.类别,a.房东类型,a.人员类型,");
                                sParam.append(" b.姓名,b.性别,b.照片,b.联系电话,b.手机号码,b.证件类别,b.证件号码,");
                                sParam.append(" b.证件照片,b.证件照片2,b.证件地址,b.联系地址 ");
                                sParam.append(" from 楼栋相关人员 a , 消防纳管人员 b");
                                sParam.append(String.format(" where  (a.楼栋流水号='%s') and (a.类别='%s') and (a.人员流水号=b.流水号)", escapeSql(liushuihao),escapeSql(srenyuanleibie)));
                                stable = "消防纳管人员";
                            }
                            else if(callThreadType==14) {//综管站
                                // Stations of one 综管所.
                                sParam.append("select  b.综管站流水号 as _id,b.综管站流水号,");
                                sParam.append(" b.站名,b.所名 ");
                                sParam.append(" from 综管站 b");
                                sParam.append(String.format(" where  (b.所名='%s')", escapeSql(ssuoming)));
                                stable = "综管站";
                            }
                            else if(callThreadType==15) {//综管组
                                sParam.append("select  b.综管组流水号 as _id,b.综管组流水号,");
                                sParam.append(" b.组名,b.站名,b.所名 ");
                                sParam.append(" from 综管组 b");
                                sParam.append(String.format(" where  (b.所名='%s') and (b.站名='%s')", escapeSql(ssuoming),escapeSql(szhanming)));
                                stable = "综管组";
                            }
                            AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", stable, null);
                            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.ReleaseType = 1;
                            cQryParam.MaxRows = 100;

                            if (m_bCancel) {
                                sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }
                            int icount = remoteQuery(cQryParam,30);
                            if (m_bCancel) {
                                sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }
                            if (icount > -1) {
                                Cursor cursor = cExport.query(new String[]{"_id"}, null);
                                ObjPass obj =new ObjPass();
                                obj.cursor = cursor;
                                obj.callThreadType = callThreadType;
                                obj.cursorCount = icount;
                                obj.frmTitleResId = frmTitleResId;
                                obj.workeitem = workeitem;
                                obj.sloudongbianma = sloudongbianma;
                                obj.sliushuihao = liushuihao;
                                obj.srenyuanleibie = srenyuanleibie;

                                sendUserMessage(callThreadType+100,obj,0,0);
                            } else {
                                PublicTools.logDebug(debugTag,String.format("%s失败，原因：%s",shint,cQryParam.ErrMsg));
                                sendUserMessage(callThreadType+100,String.format("%s失败，原因：%s",shint,cQryParam.ErrMsg),
                                        -1,0);
                            }
                        }
                    }
                    break;
                    case 16://查询楼栋信息
                    {
                        StringBuffer sErrMsg=new StringBuffer();
                        String shint = "查询楼栋信息";
                        sendUserMessage(callThreadType +100,String.format("正在%s...",shint),
                                1,0);
                        // Query number, parameter and table name all come from the tapped section
                        // row.
                        int icount = m_dbresult.queryDb(this,"移动数据提供者","数据查询",squeryparam,queryid,sErrMsg,stablename);
                        if(icount>-1)
                        {
                            Cursor cursor = m_dbresult.getCursor();
                            ObjPass obj =new ObjPass();
                            obj.cursor = cursor;
                            obj.callThreadType = callThreadType;
                            obj.cursorCount = icount;
                            obj.frmTitleResId = frmTitleResId;
                            obj.workeitem = workeitem;
                            obj.squeryparam = squeryparam;
                            obj.queryid = queryid;
                            obj.stablename = stablename;

                            sendUserMessage(callThreadType+100,obj,0,0);
                        }
                        else
                        {
                            PublicTools.logDebug(debugTag,String.format("%s失败，原因：%s",shint,sErrMsg));
                            sendUserMessage(callThreadType+100,String.format("%s失败，原因：%s",shint,sErrMsg),
                                    -1,0);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
            catch (Exception e) {
                // An exception from any branch ends here as a failure text for the current call
                // id.
                PublicTools.logDebug(debugTag, String.format("远程调用异常，原因：%s", e.getMessage()));
                sendUserMessage(callThreadType+100,String.format("远程调用异常，原因：%s",
                        e.getMessage()),-1,0);
            }
            return 0;
        }
    }

	/**
	 * Built once and cached. Empty URIs show the building icon and failures the error drawable;
	 * images are cached in memory and on disk, decoded as RGB_565 and scaled exactly, and the view
	 * is reset before each load so a reused view does not keep an old photo.
	 */
	private DisplayImageOptions getOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.c040_loudongicon)
					.showImageOnFail(R.drawable.error_url).cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.resetViewBeforeLoading(true).build();
		}
		return options;
	}

    /**
     * Result holder posted as msg.obj. Fields are filled per call id, so a handler reads just the
     * ones its call sets, such as cursor and cursorCount for queries or curplace for the location
     * calls.
     */
    class ObjPass implements Serializable {
        private static final long serialVersionUID = -8669881590375802342L;
        public int iResult;
        public String sHint;
        public int tasktype;
        public int callThreadType = 0;
        public int frmTitleResId = 0;
        public int zhilingzhuangtai=0;
        public String workeitem="";
        public Cursor cursor=null;
        /**
         * Row count reported by the query; handlers size their arrays and loops with it.
         */
        public int cursorCount=0;
        public String sKaishiShijian="";
        public String sJieShuShijian="";
        public int daohangwancheng=0;
        public String sParamType;
        public String sParamContex;
        public BPowerGPSInfo fromgpsinfo=null;
        public String curplace="";
        public String fromplace="";
        public double tolng=0.0;
        public double tolat=0.0;
        public String sjiedao="";
        public String sshequ="";
        public String sloudongbianma = "";
        public String sliushuihao = "";
        /**
         * Category echoed from call 13; handleGui uses it to choose the target list or page.
         */
        public String srenyuanleibie = "";
        public boolean bMap;
        public double dLat;
        public double dLng;
        public long iCid;
        public long iLac;
        public long iMnc;
        /**
         * Private, yet handleGui reads stablename, since an enclosing class may access private
         * members of its inner class.
         */
        private String squeryparam = "";
        private String stablename = "";
        private int queryid=0;
    }


}
