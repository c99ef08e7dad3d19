package welnonor.com.gktapp.w020400_firemanage;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import bpower.mobile.lib.RowDataItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.common.batchimport.ImageBrowseActivity;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.MobileDataProvider;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity hosts a multi-page building data collection form in a ViewPager. Photo fields are
 * filled either from the camera or from the image browser, chosen through a popup menu.
 */
public class LouDongXinXiActivity extends BPowerRPCActivity
		implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, TextWatcher {
	/**
	 * These are the page indexes in mPageViews. The photo handlers hard-code 1, 4, 5 and 6, so
	 * reordering the pages means updating those calls too.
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
	 * This is the root for full-size photos. Each photo kind gets its own subfolder under it,
	 * named from m_workeitem.
	 */
	private static final String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
	public static final String SmallImagesPath = PublicTools.PATH_BPOWER + "dir_smallimg/";
	private String m_recordAudioPath = PublicTools.PATH_BPOWER + "dir_audio/";
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	public static final String RES_ARRAY = PublicTools.PATH_BPOWER + "c040_array.xml";
	private int m_renwuzhouqi = 120; //任务周期
	private String m_workeitem;
	private int m_tasktype;
	private String m_LouDongId;
	double m_dLat = 0, m_dLng = 0;
	private double m_dblLat, m_dblLng;
	private List<RowDataItem> m_rowdatalist = new ArrayList<RowDataItem>();
	private int m_RenWuZhuangTai = 0 ;//任务状态
	// ViewPager对象
	private ViewPager mViewPager;

	// 主页面容器
	private FrameLayout mMain;
	// 要切换的View对象集合
	private ArrayList<View> mPageViews;

	private LinearLayout mGroups;

	private Intent m_intentservice;
	private int m_vid;
	private AlarmManager m_alarmManager;
	private DatePickerDialog mTimeDialog;
	private PendingIntent m_pendingIntent;
	private String m_guid;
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
	private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_fangdong; 	//房东
	private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_yezhu;		//业主
	private int m_curedit;
	private int m_frmTitleResId;
	private int lastPage;
	private DisplayImageOptions options;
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
	private List<AttachInfor> m_attaList = new ArrayList<AttachInfor>();
	private boolean m_bfanhuijian = false;

	/**
	 * The data provider is created with this activity at field initialisation, before onCreate
	 * runs.
	 */
	private MobileDataProvider m_dbresult = new MobileDataProvider(this);
	private String m_res_array = "";
	private boolean bStrated = false;
	private int m_curPageIndex = 0;
	private int m_paizhaoordaoru = 0;
	private List<String> streetList = new ArrayList<String>();
	// 填充ViewPager的数据适配器
	private PagerAdapter mPageAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		// The view itself is returned as the page key, which is why isViewFromObject can compare
		// by identity.
		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mPageViews.get(position));

			return mPageViews.get(position);
		}

		// This only detaches the view. It stays in mPageViews and is re-added when the page comes
		// back into range.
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

		// No pager state is saved, so the current page is not restored by the adapter itself.
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	};
	private LayoutInflater mInflater;
	private String m_loudongbianma = "";

	/**
	 * This handles the capture/import popup for the image view whose id is stored in m_vid. Both
	 * actions set the target field's path first and then start the activity that supplies the
	 * picture.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.paizhao: {
				// Records that the pending request is a camera capture (0) rather than an import
				// (1).
				m_paizhaoordaoru = 0;
				// Only these image views lead to a capture. For any other m_vid the item does
				// nothing apart from setting the flag above.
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
					// This starts at the root folder and gets the per-photo subfolder appended
					// below.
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
							// Each photo goes in its own subfolder under ImagesPath. For example,
							// with m_workeitem "A1" the building front photo becomes ImagesPath +
							// "A1_楼栋信息_正面照片/" + id + ".jpg".
							sPath = String.format("%s%s_%s_%s/", sPath,
									m_workeitem, "楼栋信息",
									"正面照片");
						}else if (m_vid == R.id.peoplecapture_iv_guanli){
                            // The managed-staff, owner and landlord branches share the same
                            // "消防纳管人员" folder for each photo kind, so their files are told apart
                            // only by the unique ID in the file name.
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
						// If anything above throws, this is never reached and the field below
						// receives an empty string. sPath keeps whatever value it had when the
						// exception happened.
						sFullFileImageName = String.format("%s%s", sPath,
								sImageName);

					} catch (Exception ex) {

					}
					// The page index must match the form that owns the field: 1 for the building
					// page, 4 for the owner page, 5 for the landlord page and 6 for the
					// managed-staff page, as in the page constants at the top of the class. The
					// path is written before the camera returns, so the field holds the planned
					// file name whatever the capture outcome.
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
						// When the block above succeeded, this is the same file as
						// sFullFileImageName. Any failure while building or starting the capture
						// intent is swallowed, so no camera opens but the field stays set.
						Uri uri = Uri.fromFile(new File(sPath, sImageName));
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						// m_vid doubles as the request code, so the result arrives keyed by the
						// image view that was tapped. Import uses the same code, and only
						// m_paizhaoordaoru tells the two actions apart.
						startActivityForResult(intent, m_vid);
					} catch (Exception ex) {

					}
                }
			}
			break;
			case R.id.daoru: {
				// Import also builds a file name and creates the target folder, and writes that
				// name into the field, even though the picture comes from the image browser.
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

		// Returns false for every item, including the two it handles.
		return false;
	}


}
