package welnonor.com.gktapp.w020400_firemanage;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.PopupMenu;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.map.e511.Map_MarkPos_Activity;
import welnonor.com.gktapp.qrcode.android.CaptureActivity;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Seven-page building collection form held in one ViewPager, with mPageViews indexed by page: 0
 * building code, 1 basic info, 2 extension info, 3 fire info, 4 owners, 5 landlords, 6 fire safety
 * manager. In w020401 mode the user steps through the pages. In w020402 mode the code is handed on
 * to a w020403 screen.
 */
public class LouDongXinXiActivity extends BPowerRPCActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,  PopupMenu.OnMenuItemClickListener, TextWatcher {

	private String m_workeitem;

	private double m_dblLng;
	private double m_dblLat;
	private int m_frmTitleResId;
	private int m_vid;
	private ViewPager mViewPager;//页卡内容
	private ArrayList<View> mPageViews;
	private DatePickerDialog mTimeDialog;
	private PopupMenu m_popupMenu_fangdong_zheng;
	private PopupMenu m_popupMenu_fangdong_fan;
	private PopupMenu m_popupMenu_fangdong;
	private PopupMenu m_popupMenu_yehu_zheng;
	private PopupMenu m_popupMenu_yehu_fan;
	private PopupMenu m_popupMenu_yehu;
	private PopupMenu m_popupMenu_guanli_zheng;
	private PopupMenu m_popupMenu_guanli_fan;
	private PopupMenu m_popupMenu_guanli;
	private PopupMenu m_popupMenu_loudong;
	private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_yezhu;
	private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_fangdong;
	private String m_loudongbianma;
	private int m_curPageIndex;

    //点击事件的响应
    @Override
    public void onClick(View v)
    {
        // One handler for every clickable view on all pages. m_vid keeps the id of the last
        // clicked view, and that id also serves as the request code for the map and scanner
        // screens.
        m_vid=v.getId();
        // Dispatch goes by the runtime class name suffix, so a handler below fires only if its
        // view's class name ends with the matching word. AppCompatTextView, AppCompatButton and
        // AppCompatImageView still match. Button is a TextView subclass, but its name ends in
        // "Button", so buttons never reach the TextView branch. Turning a row from RelativeLayout
        // into another layout, or an ImageView into an ImageButton, moves or drops its handler.
        String sclassname = v.getClass().toString();
        if(sclassname.endsWith("TextView")){
            if(m_vid==R.id.weibaoShiJian_edit){
                DatePickerDialog.OnDateSetListener listen1 = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // getMonth() is zero-based, hence the +1. Both parts are padded to two
                        // digits, e.g. month index 2 and day 7 give "03" and "07", and a fixed "
                        // 00:00:00" time is appended.
                        String month=String.format("%02d", view.getMonth()+1);
                        String day=String.format("%02d", view.getDayOfMonth());
                        String time=view.getYear()+"-"+month+"-"+day+" 00:00:00";
                        // The maintenance time field lives on page 2.
                        PublicTools.setTextViewText(mPageViews.get(2), R.id.weibaoShiJian_edit, time);
                    }
                };
                // The dialog is built once and reused. Only the first listener gets attached, and
                // later opens start from the last date shown rather than today.
                if (mTimeDialog == null) {
					Calendar calendar = Calendar.getInstance();
					mTimeDialog = new DatePickerDialog(this, R.style.AppTheme_Dialog, listen1,
							calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH));
				}
				mTimeDialog.show();
            }

        }else if(sclassname.endsWith("RelativeLayout")){
            if(m_vid==R.id.c040_rlkuozhanxinxi){
            	// All six detail rows send the same call (ID and call id 16) keyed by
            	// m_loudongbianma and differ only in query id and table name. Keep each query id
            	// paired with its table name when adding a row.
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
            	// In w020401 mode the title back button steps back one page from pages 1 to 6, and
            	// it leaves the screen only from page 0. It reads m_curPageIndex, not the pager's
            	// own position, so that index must stay in step with the pager.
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
            // The popup menus are used without a null check, so they must be built before these
            // images can be clicked.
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
                // The request code is the view id, so the result handler has to match on
                // R.id.jianzhuwubianma_iv.
                Intent intent = new Intent(this,CaptureActivity.class);
                startActivityForResult(intent,R.id.jianzhuwubianma_iv);
            }else if(m_vid==R.id.address_icon){
            	Intent intentMap = new Intent(this,Map_MarkPos_Activity.class);
                // The map screen receives the current coordinates, longitude as QueryX and
                // latitude as QueryY. Its result returns with R.id.address_icon as the request
                // code.
                intentMap.putExtra("tagMap", true);
                intentMap.putExtra("QueryX",m_dblLng);
                intentMap.putExtra("QueryY",m_dblLat);
                String stitle="确认地点";
                intentMap.putExtra("FormTitle", stitle);
                startActivityForResult(intentMap, m_vid);
            }
        }else if(sclassname.endsWith("Button")){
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
                String sidnum=PublicTools.getEditText(mPageViews.get(4), R.id.idenNumber_edit);

                // The entry is found by name and ID number only. With no match nothing is removed
                // and the form stays as it is, with no message.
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

                // Checks run in form order and stop at the first failing field. A true result from
                // checkValueNull abandons the save.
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
                // The number format is checked only for the listed ID types. The integer argument
                // picks the pattern, so the mapping of types to 0 to 4 has to stay in step with
                // matches(String,int). Any other type is saved with any non-empty number.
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

                // Owners have no landlord type or person type, so those fields are stored as empty
                // strings.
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

                // Unlike delete, this lookup also uses the serial number. A matching entry is
                // removed before the new one is added, so editing a saved owner replaces the entry
                // rather than duplicating it.
                NaGuanRenYuanInfor item=PublicTools.getNaGuanRenYuanInfor(m_naguanrenyuanAdapter_yezhu.getList(),sname,sidnum,sliushuihao);
                if(item!=null ||  !TextUtils.isEmpty(aitem.getLiuShuiHao())){
                    //删除业主信息
                	//业主信息的修改，因此直接删除原来的，继续新增
                	m_naguanrenyuanAdapter_yezhu.removeInfor(item);
                }

                //新增业主信息
                m_naguanrenyuanAdapter_yezhu.addInfor(aitem);

                // Saving only changes the adapter list. The commit button later requires at least
                // one entry in it.
                PublicTools.displayToast(this,"保存成功！");
            }else if(m_vid==R.id.c040_addpeople_btn_fangdong){
                //添加人员列表
                PublicTools.genMyWebDialog(this, "提示","数据将会清空，请确保数据已经保存？",new PublicTools.DialogAsk() {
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

                // Same lookup rule as the owner delete, by name and ID number only.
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

                // Landlords also need a landlord type and a person type before the shared person
                // checks run.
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

                NaGuanRenYuanInfor aitem=new NaGuanRenYuanInfor();
                aitem.setLeiBie("房东");
                // Apart from the two type spinners, a landlord record is filled field for field
                // like an owner record.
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

                // Same replace-on-edit rule as for owners, matching by name, ID number and serial
                // number.
                NaGuanRenYuanInfor item=PublicTools.getNaGuanRenYuanInfor(m_naguanrenyuanAdapter_fangdong.getList(),sname,sidnum,aitem.getLiuShuiHao());
                if(item!=null || !TextUtils.isEmpty(aitem.getLiuShuiHao())){
                    //删除房东信息
                	m_naguanrenyuanAdapter_fangdong.removeInfor(item);
                }

                //新增房东信息
                m_naguanrenyuanAdapter_fangdong.addInfor(aitem);

                PublicTools.displayToast(this,"保存成功！");
            }else if(m_vid==R.id.next_btn_codeinfo){//下一步

            	if("w020402".equals(m_workeitem)){
                    Intent intent=new Intent("welnonor.com.gktapp.w020400_firemanage.LouDongXinXiActivity",Uri.parse("calltype://w020403"));
                    intent.putExtra("WorkItem","w020403");

                    String sloudongbianma=String.format("%s%s",PublicTools.getTextViewText(this, R.id.view2),PublicTools.getTextViewText(this,R.id.jianzhuwubianma_edit));
                    intent.putExtra("LouDongBianMa",sloudongbianma);

                    startActivity(intent);
                }else if("w020401".equals(m_workeitem)){
                    //检查楼栋编码是否为空及其长度
                    String bianhao=PublicTools.getTextViewText(mPageViews.get(0), R.id.jianzhuwubianma_edit);
                    // The code must be non-empty and pass the length-13 rule in checkValueLength
                    // before the pager moves on.
                    boolean bcheck=checkValueNull(bianhao,"楼栋编码");
                    if(bcheck)return;

                    bcheck=checkValueLength(bianhao,"楼栋编码",13);
                    if(bcheck)return;

                    //页面切换
                    m_curPageIndex=1;
                    mViewPager.setCurrentItem(1);
                    //设置标题
                    PublicTools.setActivityTitle(mPageViews.get(1), R.string.c040_loudongcaijijichuxinxi);

                    //从服务器获取信息
                    if(bianhao!=null && !"".equals(bianhao)){
                    	GetParamOrSubmitExecutor cExecutor=new GetParamOrSubmitExecutor(this,0);
                        cExecutor.setID(12);
                        cExecutor.setCallId(12);
                        cExecutor.setFormTitle(m_frmTitleResId);
                        // The server load (ID 12) builds the code the same prefix-plus-code way as
                        // the w020402 hand-off.
                        cExecutor.setLouDongBianMa(String.format("%s%s",PublicTools.getTextViewText(mPageViews.get(0), R.id.view2),bianhao));
                        cExecutor.setTaskSubmit(false);
                        cExecutor.start();
                    }
                }
            }else if(m_vid==R.id.next_btn_baseinfo){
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

                // The two addresses are joined before the check, so filling either one is enough,
                // e.g. "" and "X" pass as "X".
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

                // Floor counts are checked only for presence, not for being numbers.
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
                mViewPager.setCurrentItem(4);
                //设置标题
                PublicTools.setActivityTitle(mPageViews.get(4), R.string.c040_loudongcaijiyezhuxinxi);

                //从服务器获取信息
                String bianhao=PublicTools.getTextViewText(mPageViews.get(1), R.id.loudongliushuihao_edit);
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
            	// Commit re-checks pages 1 to 3 because they can still be edited after moving
            	// forward. The manager on page 6 is validated straight from the form fields, since
            	// there is no list for it.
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


}
