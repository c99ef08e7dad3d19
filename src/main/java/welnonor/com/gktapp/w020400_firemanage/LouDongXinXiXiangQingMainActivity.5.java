package welnonor.com.gktapp.w020400_firemanage;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.PublicTools;
import java.util.List;

public class LouDongXinXiXiangQingMainActivity extends BPowerRPCActivity implements
    ViewPager.OnPageChangeListener,
    View.OnClickListener,
    AdapterView.OnItemClickListener {

    //建筑/房东详情 Adapter
    private LouDongXinXiXiangQingItemAdpter m_loudongxinxiitemAdapter;
    //纳管人员 Adapter
    private NaGuanRenYuanAdpter m_naguanrenyuanAdapter;

    /**
     * 加载 建筑/房东 详情数据
     * @param list
     */
    private void initXinXiXiangQing(List<RowDataItem> list) {
        ListView lvxinxixiangqing = (ListView) findViewById(R.id.c040_lvxinxixiangqing);
        m_loudongxinxiitemAdapter = new LouDongXinXiXiangQingItemAdpter(this);
        int icount = list.size();
        // The category is read once from the whole list, and it decides which fields are dropped
        // for every row.
        String sleixing = PublicTools.getRowDataItemValue(list, "类别");
        for (int i = 0; i < icount; i++) {
            //原始数据
            RowDataItem aitemsrc = list.get(i);
            String sfieldname = aitemsrc.getFieldName();
            String sfieldvalue = aitemsrc.getFieldValue();
            // Landlord rows keep 房东类型 and 人员类型, while all other categories drop them as well as
            // _id and 类别.
            if ("房东".equals(sleixing)) {
                if (("_id".equals(sfieldname) || "类别".equals(sfieldname)))
                    continue;
                //新數據
                RowDataItem aitem = new RowDataItem();
                aitem.setFieldName(sfieldname);
                // The raw value is stored as the hidden value before photo fields swap their
                // display text, so the original stays on the item.
                aitem.setFieldHideValue(sfieldvalue);
                //值优化
                if ("正面照片".equals(sfieldname) || "照片".equals(sfieldname)
                || "证件照片".equals(sfieldname) || "证件照片2".equals(sfieldname)){
                    // Only the shown text changes to a tap prompt; the hidden value still holds
                    // the photo data.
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
        // This activity handles item taps for both the detail list and the person list.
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
        // This binds to the same ListView as the details list, so whichever init method runs last
        // decides what that view shows.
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
        // A value that is not a number leaves state at -1. For 任务状态 that falls to the default, so
        // "abc" and "9" both show 未申报.
        int state = -1;
        try {
            state = Integer.parseInt(value);
        } catch (NumberFormatException E) {

        }
        // For any other type, the value is returned unchanged.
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

}
