package welnonor.com.gktapp.w020400_firemanage;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.customui.ListViewForScrollView;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.File;
import java.util.ArrayList;

/**
 * One activity serves three work items, chosen by m_workeitem. w020401 is a seven-page ViewPager
 * form, w020402 is the code page on its own with a query button, and w020403 is a search layout
 * with section rows. This instance is the only listener for clicks, page changes, spinner
 * selections, list item clicks, popup menu clicks and text changes on every page. TextWatcher
 * callbacks receive no view, so the three idenNumber_edit fields on pages 4, 5 and 6 cannot be
 * told apart from the callback arguments.
 */
public class LouDongXinXiActivity extends BPowerRPCActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, TextWatcher {

	/**
	 * This is the URI host or the "WorkeItem" extra. It may be null when neither is present, and
	 * then no layout branch matches.
	 */
	private String m_workeitem;
	/**
	 * The popup menus are created only for w020401 and stay null for the other work items.
	 */
	private PopupMenu m_popupMenu_loudong;
	private PopupMenu m_popupMenu_guanli;
	private PopupMenu m_popupMenu_guanli_zheng;
	private PopupMenu m_popupMenu_guanli_fan;
	private PopupMenu m_popupMenu_yehu;
	private PopupMenu m_popupMenu_yehu_zheng;
	private PopupMenu m_popupMenu_yehu_fan;
	private PopupMenu m_popupMenu_fangdong;
	private PopupMenu m_popupMenu_fangdong_zheng;
	private PopupMenu m_popupMenu_fangdong_fan;
	/**
	 * This holds a new value from PublicTools.generateUniqueID on each onCreate.
	 */
	private String m_guid;
	private boolean bStrated;
	private int m_frmTitleResId;
	/**
	 * This is set only for w020403, from the LouDongBianMa extra.
	 */
	private String m_loudongbianma;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The work item comes from the data URI host first. The "WorkeItem" extra is read only
		// when the host is null or empty. Example: a URI host of w020402 together with an extra of
		// w020401 gives w020402.
		Bundle bundle = getIntent().getExtras();
		Uri uri = getIntent().getData();
		if (uri != null) {
			m_workeitem = uri.getHost();
		}
		// This is the default title. The title and m_loudongbianma are resolved only when extras
		// exist. An item named only by the URI, with no extras, keeps this title: w020402 launched
		// that way shows c040_loudongcaiji, not the query title.
		m_frmTitleResId = R.string.c040_loudongcaiji;

		if (bundle != null) {
			if (m_workeitem == null || "".equals(m_workeitem)) {
				m_workeitem = bundle.getString("WorkeItem");
			}

			// The literal is on the left, so a null m_workeitem matches no branch. Case is
			// ignored, so "W020401" matches too.
			if ("w020401".equalsIgnoreCase(m_workeitem)) {
				m_frmTitleResId = R.string.c040_loudongcaiji;
			} else if ("w020402".equalsIgnoreCase(m_workeitem)) {
				m_frmTitleResId = R.string.c040_loudongcaijichaxun;
			}
			else if ("w020403".equalsIgnoreCase(m_workeitem)) {
				m_frmTitleResId = R.string.c040_loudongcaijichaxun;
				// Only w020403 reads LouDongBianMa. For every other item m_loudongbianma stays
				// null, and it stays null here too when the extra is absent.
				m_loudongbianma = bundle.getString("LouDongBianMa");
			}

			// The flag is set to false on both paths, so the presence of extras does not change
			// it.
			m_bHideProgressDialog = false;
		} else {
			m_bHideProgressDialog = false;
		}

		// A new ID is generated on every onCreate, including when the activity is recreated. It is
		// not restored from savedInstanceState.
		m_guid = PublicTools.generateUniqueID();

		// This file is read for every work item, before the layout branch. The keyed
		// PublicTools.getStringArray lookups in the w020401 branch use it.
		m_res_array = PublicTools.file2String(new File(RES_ARRAY), "utf-8");
		// w020402 shows the first page layout alone and relabels next_btn_codeinfo as the query
		// button. The click handler sees the same view id here as on page 0 of w020401.
		if ("w020402".equalsIgnoreCase(m_workeitem)) {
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
			// w020403 uses the search layout, and every section row is routed to onClick.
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

			// The add order fixes the page indices used below: 0 codeinfo, 1 baseinfo, 2
			// fangwuinfo, 3 xiaofanginfo, 4 yezhuinfo, 5 fangdonginfo, 6 guanlireninfo. Inserting
			// or reordering a page shifts every get(n) and breaks the casts and lookups that
			// follow. Pages are inflated without a parent, so layout_ attributes on each root are
			// not applied at inflation.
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

			// w020401 builds its own container and calls setContentView directly. It does not use
			// setActivityLayout, because each page carries its own title bar and back row.
			mMain = (FrameLayout) mInflater.inflate(
					R.layout.c040_loudongxinxicaijimain, null);
			mGroups = (LinearLayout) mMain.findViewById(R.id.c040_viewGroup);

			mViewPager = (ViewPager) mMain.findViewById(R.id.c040_guidePages);
			mViewPager.setAdapter(mPageAdapter);
			mViewPager.setOnPageChangeListener(this);
			setContentView(mMain);

			// The page layouts share view ids such as comm_title_back, idenNumber_edit, sex_sp and
			// idenType_sp. Every lookup in this branch therefore goes through a page view from
			// mPageViews. The activity's own findViewById would reach only one of the copies.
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
			// All ten popup menus inflate the same R.menu.popupmenu and report to this one
			// listener. A clicked MenuItem therefore carries the same ids whichever menu it came
			// from; only the anchor image differs.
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
			// The field is prefilled with the server time at creation, and taps on it go to
			// onClick.
			PublicTools.setTextViewText(mPageViews.get(2),
					R.id.weibaoShiJian_edit, PublicTools.getServerTime());

			initNaGuanRenYuanList_FangDong();
			initNaGuanRenYuanList_YeZhu();
			
			// The spinners from here on use bundled arrays only. When an array is empty, its
			// spinner is left with no adapter.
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
				// A spinner with id shiyongqingkuang_sp also sits on page 1, fed from the
				// shiyongqingkuang key. This one is on page 3 and fed from
				// jianzhuchanquanjishiyongqingkuang.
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
				// The id jianzhuType_sp also exists on page 1, filled from jianzhuleixing. This
				// one is on page 3 and filled from jianzhufenlei. Only the page view decides which
				// spinner is meant.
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
			// From here on the spinners prefer the c040_array.xml entry for the key. A null or
			// zero-length result falls back to the bundled array. Nothing is checked after the
			// fallback, so every spinner in this group gets an adapter.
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
			// This is the page-1 shiyongqingkuang_sp, which is separate from the page-3 spinner
			// with the same id.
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
			// This is the page-1 jianzhuType_sp, which is separate from the page-3 spinner with
			// the same id.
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
			// Pages 4, 5 and 6 each have their own sex_sp and idenType_sp. Each spinner gets its
			// own adapter, built from a fresh lookup of the same key.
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

			// The flag is reset before the executor starts, and only this branch touches it here.
			bStrated = false;

			// The executor starts last, only for w020401, so every page, menu and spinner built
			// above already exists when it runs.
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);

			// The executor shows the same title resource that was resolved for this activity.
			cExecutor.setFormTitle(m_frmTitleResId);
			cExecutor.setID(5);
			cExecutor.setCallId(5);
			// The executor is configured with setTaskSubmit(false) and the same value, 5, for both
			// ID and call id.
			cExecutor.setTaskSubmit(false);
			cExecutor.start();
		}

	}

	/**
	 * This is the path of the array file read in onCreate. Its keyed entries take precedence over
	 * the bundled R.array lists.
	 */
	public static final String RES_ARRAY = PublicTools.PATH_BPOWER
			+ "c040_array.xml";
	private LayoutInflater mInflater;
	/**
	 * The page list is built only for w020401, and its index order is fixed by the add calls in
	 * onCreate.
	 */
	private ArrayList<View> mPageViews;
	/**
	 * This holds the text of RES_ARRAY, read once per onCreate.
	 */
	private String m_res_array;
	private FrameLayout mMain;
	private LinearLayout mGroups;
	private PagerAdapter mPageAdapter;
	private ViewPager mViewPager;
}
