package welnonor.com.gktapp.w020400_firemanage;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import bpower.mobile.lib.RowDataItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.PublicTools;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 楼栋信息对话框
 *
 */

public class LouDongXinXiActivity extends BPowerRPCActivity implements
	ViewPager.OnPageChangeListener, View.OnClickListener,
	AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
	PopupMenu.OnMenuItemClickListener, TextWatcher { 

	/**
	 * Indexed by page. This class reads pages 1, 2, 3 and 6.
	 */
	private ArrayList<View> mPageViews;

	private String m_workeitem; // 工作项

	private int m_frmTitleResId;

	/**
	 * The owner and landlord lists are kept in separate adapters. Case 13 adds to one or the other
	 * based on srenyuanleibie.
	 */
	private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_yezhu;
	private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_fangdong;

	private int m_vid;

	private List<AttachInfor> m_attaList; // 附件列表

	/**
	 * This stays null until it is assigned elsewhere. Case 16 adds to it without a null check.
	 */
	private List<RowDataItem> m_rowdatalist = null;
	
	/**
	 * Paths end with "/" because file names are appended with plain string formatting in case 4.
	 */
	private String m_recordAudioPath = PublicTools.PATH_BPOWER + "dir_audio/";
	/**
	 * Thumbnails for downloaded images are written here, using the same file name as the full
	 * image.
	 */
	public static final String SmallImagesPath = PublicTools.PATH_BPOWER
			+ "dir_smallimg/";

	private static final String ImagesPath = PublicTools.PATH_BPOWER
			+ "dir_img/";

	/**
	 * Set to true once a lookup result has been placed into its views.
	 */
	private boolean bStrated;
	private List<String> streetList;

	/**
	 * Handles result messages by msg.what. arg1 is 0 for success and -1 for failure; on failure
	 * obj holds the error text. Most success results carry an ObjPass with a cursor. Pages 1, 2, 3
	 * and 6 of mPageViews must already exist when a success result arrives, because views are
	 * looked up on them by index.
	 */
	private void handleGui(Message msg) {

		switch (msg.what) {
		case 0:
			PublicTools.displayLongToast((String) msg.obj);
			break;
		case 1:
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "查询出错");
				break;
			default:
				break;
			}
			break;
		case 12:
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "取得楼栋编码信息");
				break;
			case 0:
				ObjPass obj = (ObjPass) msg.obj;
				// Views are filled from the first row only. A null obj or zero rows leaves every
				// field untouched and bStrated unchanged.
				if (obj != null
						&& obj.cursorCount > 0) {
					Cursor cursor = obj.cursor;

					if (cursor.moveToFirst()) {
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

						PublicTools.setSpText(mPageViews.get(1), R.id.shequ_sp,
								cursor.getString(cursor.getColumnIndex("行政区划社区")));

						PublicTools.setSpText(mPageViews.get(1), R.id.wangge_sp,
								cursor.getString(cursor.getColumnIndex("网格名")));

						PublicTools.setEditText(
								mPageViews.get(1), R.id.wangge_sp_edit,
								cursor.getString(cursor.getColumnIndex("网格ID")));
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

						// From here on the fields belong to page 2, and from the setSpText3 calls
						// on they belong to page 3. diantiNumber_edit exists on both pages 2 and 3
						// and is filled from different columns.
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

						// This writes the same field as the line above it, from the same column.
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
						// Fields on page 3 go through setSpText3 with the string array resource
						// that lists the spinner's choices.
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
						try {
							Spinner streetSp = (Spinner) mPageViews.get(1)
									.findViewById(R.id.street_sp);
							String street = cursor.getString(cursor
									.getColumnIndex("行政区划街道"));
							// The index i is used directly as the street_sp position, so this
							// relies on streetList having the same order as that spinner's
							// adapter. Case 2 fills both from the same cursor in the same order.
							// If case 2 has not run yet, streetList is null and the exception is
							// caught, so the street stays unselected. A null street value ends the
							// same way.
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

					// Set only after a building record with at least one row has been processed.
					bStrated = true; // 开始事件
				}

				break;
			default:
				break;
			}
			break;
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
						// These two table groups must stay in step with the checks below, which
						// decide which extra carries the data.
						if ("楼栋基本信息".equals(obj.stablename)
								|| "楼栋扩展信息".equals(obj.stablename)
								|| "楼栋消防信息".equals(obj.stablename)
								|| "楼栋管理人员信息".equals(obj.stablename)) {
							int icolcount = cursor.getColumnCount();
							// Only the first row is read, and every column of it becomes a
							// name/value item. m_rowdatalist starts out null, so it must be
							// created before a what 16 result for these four tables arrives.
							for (int i = 0; i < icolcount; i++) {
								RowDataItem rowitem = new RowDataItem();
								String sFieldName = cursor.getColumnName(i);
								RowDataItem aitem = PublicTools.getRowDataItem(
										m_rowdatalist, sFieldName);
								if (aitem != null) {
									// Any entry with the same field name is removed before adding,
									// so m_rowdatalist holds one item per field name and the
									// newest value wins. The list is not cleared between messages,
									// so fields from a table loaded earlier stay in it and are
									// sent along with the next table.
									m_rowdatalist.remove(aitem);
								}
								rowitem.setFieldName(sFieldName);
								rowitem.setFieldValue(cursor.getString(i));
								m_rowdatalist.add(rowitem);
							}
						} else if ("楼栋业主信息".equals(obj.stablename)
								|| "楼栋房东信息".equals(obj.stablename)) {
							int icount = cursor.getCount();
							// Every row is read. moveToNext comes at the end of the loop body, so
							// the first pass reads the row set by moveToFirst above.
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

						// The table name picks the screen title, the XinXiLeiXing value and the
						// extra that carries the data. For a table name outside these lists, only
						// WorkItem is sent.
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
							// The raw cast needs the list to really be an ArrayList at run time,
							// or it throws ClassCastException. renyuanList always is one.
							// m_rowdatalist is only declared as a List.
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
						// Column 0 is read as the grid name and column 2 as its number. Column 1
						// is not used.
						map.put("wanggeming", cursor.getString(0)); // 网格名
						map.put("liushuihao", cursor.getString(2)); // 网格号
						items.add(map);
						cursor.moveToNext();
					}
					Spinner spwangge = (Spinner) mPageViews.get(1)
							.findViewById(R.id.wangge_sp);
					SimpleAdapter aaAdapterwangge = new SimpleAdapter(this,
							items,
							android.R.layout.simple_spinner_dropdown_item,
							new String[] { "wanggeming", "liushuihao" },
							new int[] { android.R.id.text1,
									android.R.id.text2 });
					// The closed spinner uses simple_spinner_dropdown_item with both name and
					// number bound. The open list uses myspinnerlist.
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
						// The community name is taken from the first column of each row.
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
		case 9:

		// Case 9 falls through into this case. Both set the title and fill the other-address field
		// from curplace, but only what 5 goes on to start the executor with ID 2 and call id 2.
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

		case 3:
			if (msg.arg1 == 0) {
				PublicTools.setActivityTitle(this, m_frmTitleResId);
				// On a successful save, confirming the dialog closes this activity. Cancelling
				// leaves it open.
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

		case 4:
			if (msg.arg1 == 0) {

				PublicTools.setActivityTitle(this, m_frmTitleResId);
				
				ObjPass obj = (ObjPass) msg.obj;
				// When obj is not null, its cursor must not be null either. An empty cursor adds
				// no attachments.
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
						String sext = ".jpg";
						String sfilepath = ImagesPath;
						// Type "1" is an image (.jpg), "2" is audio (.mp3) and "3" is video
						// (.mp4). Any other type keeps the .jpg extension and image folder set
						// just above.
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

						// The attachment time comes from PublicTools.getServerTime_Date() and is
						// formatted as yyyy-MM-dd HH:mm:ss. It is not read from the device clock.
						SimpleDateFormat formatter2 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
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
		case 2:
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "取得街道信息");
				break;
			case 0:
				ObjPass obj = (ObjPass) msg.obj;
				if (obj != null
						&& obj.cursorCount > 0) {
					// streetList is kept and refilled in place rather than replaced, because case
					// 12 later reads it to select the street.
					if (streetList == null)
						streetList = new ArrayList<String>();

					if (streetList.size() > 0)
						streetList.clear();

					String[] aryjiedao = new String[obj.cursorCount];
					Cursor cursor = obj.cursor;
					cursor.moveToFirst();
					for (int i = 0; i < obj.cursorCount; i++) {
						// The street name is taken from the first column. The same value goes into
						// both the array and streetList, which keeps their positions aligned.
						aryjiedao[i] = cursor.getString(0);
						streetList.add(aryjiedao[i]);
						cursor.moveToNext();
					}

					if (streetList != null && streetList.size() > 0) {
						// The same street list also feeds zongguansuo_sp on page 2. That adapter
						// wraps streetList itself, so the next clear() in this case changes its
						// data until a new adapter is set.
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
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "取得业主信息");
				break;
			case 0:
				ObjPass obj = (ObjPass) msg.obj;
				if (obj != null
						&& obj.cursorCount > 0) {
					Cursor cursor = obj.cursor;
					// Each row is routed by obj.srenyuanleibie, which is the same for every row of
					// one result.
					if (cursor.moveToFirst()) {
						do {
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
								// An existing owner with the same name and ID number is removed
								// first, so loading the same person again replaces the entry
								// instead of adding a duplicate.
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
								// Same replace-by-name-and-ID-number rule as for owners, applied
								// to the landlord adapter.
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
								// A single safety manager is shown on page 6. If several rows come
								// back, each row overwrites these fields and only the last row
								// remains on screen.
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
								// The raw photo value goes into the text view above, and this call
								// loads the image through getZhaoPianPath.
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

					// Set after any non-empty person result, whichever role it was.
					bStrated = true; // 开始事件

				}

				break;
			default:
				break;
			}
			break;
		// 综管站
		case 14:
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
						// Station names are read by the column name "站名" rather than by position.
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
			switch (msg.arg1) {
			case -1:

				PublicTools.showMessage(this, (String) msg.obj, "取得综管组");
				break;
			case 0:
				ObjPass obj = (ObjPass) msg.obj;
				// A null obj does nothing. Zero rows still resets the group spinner in the else
				// branch.
				if (obj != null) {
					if (obj.cursorCount > 0) {

						String[] aryzu = new String[obj.cursorCount];
						Cursor cursor = obj.cursor;
						cursor.moveToFirst();
						for (int i = 0; i < obj.cursorCount; i++) {
							// Group names are read by the column name "组名".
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
						// On an empty result the group spinner gets one empty entry, so groups
						// from an earlier selection are not left in the list. bStrated is not set
						// on this path.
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

}
