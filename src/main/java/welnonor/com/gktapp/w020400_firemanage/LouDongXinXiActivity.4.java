package welnonor.com.gktapp.w020400_firemanage;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.PublicTools;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for collecting building information across several pages. Its request body is produced by
 * genParams_loudongxinxicaiji.
 */
public class LouDongXinXiActivity extends BPowerRPCActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, TextWatcher {

    /**
     * Landlord list. Its entries are copied first into the merged personnel list.
     */
    private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_fangdong; // 纳管人员列表适配器
    /**
     * Owner list. Its entries are either folded into a matching landlord or appended after the
     * landlords.
     */
    private NaGuanRenYuanAdpter m_naguanrenyuanAdapter_yezhu; // 纳管人员列表适配器
    /**
     * Sent as the building longitude without any formatting here.
     */
    private double m_dblLng;// 经度
    private double m_dblLat;// 纬度

    /**
     * Pages are read by fixed index: 0 holds the building code parts, 1 and 2 the basic and
     * management fields, 3 the fire facility fields, and 6 the fire safety manager. Reordering or
     * removing pages changes which views these lookups hit.
     */
    private ArrayList<View> mPageViews; // 所有分页数据

    /*** 生成楼栋信息采集请求数据 */
    private String genParams_loudongxinxicaiji() {
        StringBuffer sParams = new StringBuffer();
        sParams.append("<楼栋信息>");

        sParams.append("<数据项>");
        sParams.append(PublicTools.genParam("楼栋经度", m_dblLng));
        sParams.append(PublicTools.genParam("楼栋纬度", m_dblLat));// 经纬度
        sParams.append(PublicTools.genParam("安全通道阻塞", PublicTools.getSpText(mPageViews.get(3), R.id.anquantongdaozusai_sp)));
        sParams.append(PublicTools.genParam("采集时间", PublicTools.getServerTime()));// 时间
        sParams.append(PublicTools.genParam("流水号", PublicTools.getTextViewText(mPageViews.get(1), R.id.loudongliushuihao_edit))); // 流水号
        // The building code is the text of view2 followed directly by the code field, with no
        // separator. For example, prefix "44" and code "0123" give "440123".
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
        String swanggeid = PublicTools.getEditText(mPageViews.get(1),
                R.id.wangge_sp_edit);
        // A blank or null grid ID is sent as "0", so this field is never empty.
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
        // All fifteen checkboxes on page 3 are read into one value, so adding a facility checkbox
        // means adding its id to this array.
        String sitem = PublicTools.getMultiCheckBoxText(mPageViews.get(3), new int[]{R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4, R.id.checkbox5, R.id.checkbox6, R.id.checkbox7, R.id.checkbox8, R.id.checkbox9, R.id.checkbox10, R.id.checkbox11, R.id.checkbox12, R.id.checkbox13, R.id.checkbox14, R.id.checkbox15});
        sParams.append(PublicTools.genParam("建筑消防设施", sitem));// 建筑消防设施
        sParams.append(PublicTools.genParam("消防水源", PublicTools.getSpText(mPageViews.get(3), R.id.shuyuan_sp)));
        sParams.append(PublicTools.genParam("水池大小", PublicTools.getEditText(mPageViews.get(3), R.id.shuyuanmianji_edit)));// 水池大小
        sParams.append(PublicTools.genParam("电动车充电设施数", PublicTools.getEditText(mPageViews.get(3), R.id.chongdianshu_edit)));
        sParams.append("</数据项>");

        // The building block is closed before the personnel block opens. The two blocks are
        // siblings in the returned string.
        sParams.append("</楼栋信息>");

        //合并人员列表
        List<NaGuanRenYuanInfor> hebingrenyuanList = new ArrayList<NaGuanRenYuanInfor>();
        // Set when a merged person matches the manager on page 6. When it is set, the standalone
        // manager entry at the end is skipped.
        boolean isPass = false;
        int i = 0;
        //房东与业主
        int icount_fangdong = m_naguanrenyuanAdapter_fangdong.getCount();
        int icount_yezhu = m_naguanrenyuanAdapter_yezhu.getCount();

        // The manager's name and ID number are read once here and compared against every merged
        // person below.
        String sname_guanli = PublicTools.getEditText(mPageViews.get(6), R.id.name_edit);
        String sidname_guanli = PublicTools.getEditText(mPageViews.get(6), R.id.idenNumber_edit);

        for (i = 0; i < icount_fangdong; i++) {
            NaGuanRenYuanInfor item = m_naguanrenyuanAdapter_fangdong
                    .getItem(i);
            // The merged list holds new copies, not the adapter's own items. Replacing or
            // relabelling entries below never touches what the adapters display.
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
            // At this point indices 0 to icount_fangdong-1 hold exactly the landlord copies. The
            // in-place replacement below keeps both size and order, so i stays valid.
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
                    // The new label is built from item, and item is not reassigned inside this
                    // loop. If a second owner record also matches, it rebuilds from the original,
                    // so the ";业主" suffix appears only once.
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
                    // Remove at i followed by add at i swaps the entry in place and keeps the
                    // landlord order. For example, landlords [A] and owners [A, C] end as [A with
                    // ";业主", C].
                    hebingrenyuanList.add(i, aitem);
                } else{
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
                    //收集业主信息
                    hebingrenyuanListTemp.add(aitem);
                }
            }
        }

        //合并收集的业主
        int hebingcount = hebingrenyuanListTemp.size();
        // Collected owners are appended after all landlords, so the output lists landlords first
        // and then owners.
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
        // Every merged entry is checked, not only the first. Each entry whose name and ID both
        // match the manager is relabelled in place with ";消防安全管理人", and isPass is set.
        for (i = 0; i < icount_hebing; i++) {
            NaGuanRenYuanInfor item = hebingrenyuanList.get(i);
            String sname = item.getXingMing();
            String sidname = item.getZhengJianHaoMa();

            // This uses the same exact name and ID rule as the owner match. A manager entered with
            // a different spelling or ID therefore produces a separate standalone entry further
            // below.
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

        sParams.append("<消防纳管人员>");
        //合并后的
        icount_hebing = hebingrenyuanList.size();
        // Each merged person becomes one 数据项 inside 消防纳管人员, in merged-list order.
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
            sParams.append("<数据项>");
            sParams.append(PublicTools.genParam("流水号", PublicTools.getEditText(mPageViews.get(6), R.id.liushuihao_name_edit)));
            sParams.append(PublicTools.genParam("类别", "消防安全管理人"));
            sParams.append(PublicTools.genParam("姓名", PublicTools.getEditText(mPageViews.get(6), R.id.name_edit)));
            sParams.append(PublicTools.genParam("性别", PublicTools.getSpText(mPageViews.get(6), R.id.sex_sp)));
            // The photo and ID photo fields take the text of the views named ..._guanli, not of
            // any image.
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

}
