package welnonor.com.gktapp.w020400_firemanage;

import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.customui.ListViewForScrollView;
import welnonor.com.gktapp.lib.PublicTools;
import java.util.ArrayList;

/**
 * Seven-page building form in a ViewPager. Moving to a page checks the page before it. If the
 * check fails, the pager goes back to that page. Some forward moves also start a background fetch.
 */
public class LouDongXinXiActivity extends BPowerRPCActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		PopupMenu.OnMenuItemClickListener, TextWatcher {

	private int m_frmTitleResId;
	/**
	 * Furthest page the user has reached. A fetch only runs when the new page is past this index,
	 * so swiping back and then forward again does not send the same request twice. A failed check
	 * lowers it again.
	 */
	private int m_curPageIndex = 0;// 当前页，用于防止重复提交tag
	private int lastPage;

	private ViewPager mViewPager;
	private ArrayList<View> mPageViews;

	private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_yezhu;
	private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_fangdong;

	private void initNaGuanRenYuanList_YeZhu() {
		// Page views are used by position: 0 code, 1 basic info, 2 extended info, 3 fire info, 4
		// owners, 5 landlords, 6 safety manager.
		ListViewForScrollView lvnaguanrenyuan_yezhu = (ListViewForScrollView) mPageViews
				.get(4).findViewById(R.id.c040_yezhulistview);
		// 创建动态的listadapter
		m_naguanrenyuanAdapter_yezhu = new NaGuanRenYuanAdpter(this);
		// The adapter starts out empty, and the list is shown even when it has no rows.
		lvnaguanrenyuan_yezhu.setAdapter(m_naguanrenyuanAdapter_yezhu);
		if (m_naguanrenyuanAdapter_yezhu != null
				&& m_naguanrenyuanAdapter_yezhu.getCount() == 0) {
			// do nothing
		}
		lvnaguanrenyuan_yezhu.setVisibility(View.VISIBLE);
	}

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

	@Override
	public void onPageSelected(int location) {
		if (lastPage > location) {

		} else if (lastPage < location) {

		}

		// This is updated before the switch. setCurrentItem below selects a different page, and
		// the pager then calls this method again for that page.
		lastPage = location;
		switch (location) {
		case 0:
			m_curPageIndex = 0;
			PublicTools.setActivityTitle(mPageViews.get(0),
					R.string.c040_loudongcaijibianma);
			break;
		case 1: {
			PublicTools.setActivityTitle(mPageViews.get(1),
					R.string.c040_loudongcaijijichuxinxi);
			String bianhao = PublicTools.getTextViewText(
					mPageViews.get(0), R.id.jianzhuwubianma_edit);
			// A failed code check sends the user back to page 0 and resets the furthest page
			// reached to 0.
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
				cExecutor.setID(12);
				cExecutor.setCallId(12);
				cExecutor.setFormTitle(m_frmTitleResId);
				// The building code sent is the prefix text in view2 followed by the typed code.
				// For example, "AB" and "123" give "AB123".
				cExecutor.setLouDongBianMa(String.format("%s%s",
						PublicTools.getTextViewText(mPageViews.get(0),
								R.id.view2), bianhao));
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			}
			break;
		}
		case 2:
			// All required fields on page 1 must pass before page 2 opens. The first field that
			// fails stops the check.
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
				m_curPageIndex = 2;
				PublicTools.setActivityTitle(mPageViews.get(2),
						R.string.c040_loudongcaijikuozhanxinxi);
			}
			break;
		case 3:
			// Page 2 must pass its checks before page 3 opens.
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
		case 4:
			// Page 3 must pass its check before the owner page opens. The owner list is then
			// fetched by the building serial number from page 1.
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
				if (bianhao != null && !"".equals(bianhao)
						&& m_curPageIndex < location) {
					m_curPageIndex = 4;
					// 提交任务
					GetParamOrSubmitExecutor cExecutor = this.new GetParamOrSubmitExecutor(
							this, 0);
					// Pages 4, 5 and 6 use the same call 13. Only the person category differs:
					// owner, landlord or fire safety manager.
					cExecutor.setID(13);
					cExecutor.setCallId(13);
					cExecutor.setFormTitle(m_frmTitleResId);
					cExecutor.setParam(
							"楼栋信息流水号",
							String.format("%s", PublicTools.getTextViewText(
									mPageViews.get(1),
									R.id.loudongliushuihao_edit)));
					cExecutor.setRenYuanLeiBie("业主");
					cExecutor.setTaskSubmit(false);
					cExecutor.start();
				}
			}
			break;
		case 5:
			PublicTools.setActivityTitle(mPageViews.get(5),
					R.string.c040_loudongcaijifangdongxinxi);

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
		case 6:
			PublicTools.setActivityTitle(mPageViews.get(6),
					R.string.c040_loudongcaijianquanguanliren);

			// Unlike pages 4 and 5, this fetch does not require a non-empty serial number.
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
		// Only lengths 15 and 18 can pass. Null input throws. The 18-character form allows a final
		// digit or uppercase letter, so a lowercase last letter fails.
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
		// Returns false for any zjlb outside 0 to 4. Null input throws.
		boolean result = false;
		if (zjlb == 0) {
			// One letter then 10 or 8 digits, for example "A12345678".
			result = regularExpression.matches("[A-Za-z]{1}([0-9]{10}|[0-9]{8})");
		} else if (zjlb == 1) {
			// "P" and 7 digits, or "G" and 8 digits. Only uppercase P and G are accepted.
			result = regularExpression.matches("(P\\d{7})|(G\\d{8})");
		} else if (zjlb == 2) {
			// A letter, 6 digits, and one bracketed character, for example "A123456(7)".
			result = regularExpression.matches("[A-Za-z]\\d{6}\\([0-9A-Za-z]\\)");
		} else if (zjlb == 3) {
			result = regularExpression.matches("[0-9]{8}");
		} else if (zjlb == 4) {
			// A 10-character value only matches with the hyphen: 8 + 1 + 1 = 10. Without the
			// hyphen the pattern covers 9 characters, so it can never match here.
			if (regularExpression.length() == 10) {
				result = regularExpression.matches("[0-9A-Za-z]{8}\\-?[0-9A-Za-z]");
			} else if (regularExpression.length() == 18) {
				// Lengths other than 10 and 18 stay false.
				result = regularExpression.matches("[0-9A-Za-z]{18}");
			}
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onItemClick(AdapterView<?> adpaterview, View view, int position,
			long id) {

		// Both lists share this listener, so the list is told apart by its view id. Each branch
		// fills only its own page's detail fields.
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

			// The raw photo value is written next to the image, not the path from getZhaoPianPath.
			// The value read back from this view is the stored one.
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

}
