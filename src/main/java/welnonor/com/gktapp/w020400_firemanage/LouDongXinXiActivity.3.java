package welnonor.com.gktapp.w020400_firemanage;

import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import com.nostra13.universalimageloader.core.ImageLoader;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.MobileDataProvider;
import welnonor.com.gktapp.lib.PublicTools;
import java.util.ArrayList;

public class LouDongXinXiActivity extends BPowerRPCActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, TextWatcher {

	private ArrayList<View> mPageViews = null; // 保存页面的集合
	private int m_curPageIndex; // 页面序号，用于判断显示在哪个页面
	private MobileDataProvider m_dbresult = null;
	
	private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_yezhu = null;
	private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_fangdong = null;

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Lookup runs only on the owner (4), landlord (5) and manager (6) pages, and only once the
		// changed text is at least 15 characters long; both the ID number and the name fields must
		// be non-empty.
		if((m_curPageIndex == 4 || m_curPageIndex == 5 || m_curPageIndex == 6) && s.length() >= 15){//修改业主，房东，管理员的身份证号码
			EditText edt = (EditText)mPageViews.get(m_curPageIndex).findViewById(R.id.idenNumber_edit);
			if(edt != null){
				EditText edtname = (EditText)mPageViews.get(m_curPageIndex).findViewById(R.id.name_edit);
				
				String sidnum = edt.getText().toString();
				if(TextUtils.isEmpty(sidnum) || edtname == null)
					return;
				String sname = edtname.getText().toString();
				if(TextUtils.isEmpty(sname))
					return;
				
				// An owner already in the owner list only triggers a warning; otherwise a matching
				// landlord record is copied into the owner page. The landlord page does the same
				// the other way round.
				switch(m_curPageIndex){
				case 4://业主
					NaGuanRenYuanInfor item = PublicTools.getNaGuanRenYuanInfor(this.m_naguanrenyuanAdapter_yezhu.getList(), sname, sidnum);
					if(item != null){
						PublicTools.displayLongToast("已经存在相同的业主信息！");
					}
					else{//查看房东信息里面有没有
						item = PublicTools.getNaGuanRenYuanInfor(this.m_naguanrenyuanAdapter_fangdong.getList(), sname, sidnum);
						if(item != null){
							// Each photo name is written to its hidden text view as well as loaded
							// into the image view, so both stay in step.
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
				case 5://房东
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
				// The manager page gives no duplicate warning. It searches owners first, then
				// landlords, and copies the first match.
				case 6://管理员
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
		Message msgdata = new Message();
		// Codes from the remote executor arrive 100 higher than the GUI message codes. For
		// example, 105 is handled as 5.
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
		double dLng      = -1;                   // 经度数据
		double dLat      = -1;                   // 纬度数据
		String sGetGpsTime  = "";                // GPS数据的获取时间
		// A return of 0 means the GPS read succeeded. On any other result, -1 coordinates and an
		// empty time are formatted and passed back.
		if (m_dbresult.getGPSData("") == 0) {
			dLng = m_dbresult.getLng();
			dLat = m_dbresult.getLat();
			sGetGpsTime = m_dbresult.getGpsTime();
		}
		String sCurPos  = getString(R.string.gps_format_gps_weizhi, dLng, dLat, sGetGpsTime);
		
		// The values are appended, not assigned, so callers must pass empty buffers. Otherwise the
		// text builds up and later parsing fails.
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
		long iMnc    = -1;                   // 移动网络代码
		long iLac    = -1;                   // 位置区域码
		long iCid    = -1;                   // 基站编号
		String sGetCellTime = "";
		
		// A return of 0 means the cell read succeeded. On any other result, all three codes come
		// back as -1.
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
		// A position counts if either coordinate lies strictly between 0 and 360, or any cell code
		// is positive. Zero and the -1 failure markers therefore count as absent.
		return (dLng >  0 && dLng < 360) 
				|| (dLat >  0 && dLat < 360) 
				|| nMnc  >  0 || nLac  >  0 || nCellid  >  0;
	}
	
	/**
	 * 获取当前gps或定位点的经纬度或基站信息
	 */
	private String getThisGpsOrCellIdPos(StringBuffer slng, StringBuffer slat, StringBuffer siMnc, StringBuffer siLac, StringBuffer siCid){
		// GPS is tried first. The cell buffers are filled only when the GPS result is rejected, so
		// after a usable fix they stay untouched.
		String sHint = getGpsPos(slng, slat);
		double dLng = 0, dLat = 0;
		
		// If parsing fails, the coordinate stays at 0, which the validity check treats as absent.
		// That forces the cell fallback.
		try{
			dLng = Double.valueOf(slng.toString());
			dLat = Double.valueOf(slat.toString());
		}
		catch(Exception e){}
		
		// -1 is passed for the cell codes so that only the GPS coordinates decide whether to fall
		// back.
		if(!isValidCurPos(dLng, dLat, -1, -1, -1)){
			sHint = getCellIdPos(siMnc, siLac, siCid);
		}
		return sHint;
	}
	
}
