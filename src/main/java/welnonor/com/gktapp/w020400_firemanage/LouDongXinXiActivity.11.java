package welnonor.com.gktapp.w020400_firemanage;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.MobileDataProvider;
import welnonor.com.gktapp.lib.PublicTools;
import java.io.Serializable;
import java.util.List;

public class LouDongXinXiActivity extends BPowerRPCActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener ,TextWatcher {
    /**
     * Set as the function item on every case 3 submit.
     */
    private String m_workeitem;
    private List<AttachInfor> m_attaList;
    private MobileDataProvider m_dbresult;

    /**
     * Written from the worker thread in cases 5 and 9 when no coordinates were passed in.
     */
    private double m_dblLat;//纬度，移动设备当前纬度
    private double m_dblLng;//经度，移动设备当前经度
    /**
     * Used as the building serial filter in case 4.
     */
    private String m_LouDongId;
    /**
     * Passed as the id of the submit packet in case 3.
     */
    private String m_guid;
    /**
     * Runs one remote job off the UI thread, chosen by callThreadType. Every message is posted
     * with what = callThreadType + 100. In the shown calls the first int is 1 for progress text, 0
     * for a result or success, and -1 for a failure text. Cancellation is posted with what = 100
     * and makes internalRun return -1.
     */
    class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor{
        private double curlat;
        private double curlng;
        private int frmTitleResId;
        /**
         * Defaults to a direct, foreground submit.
         */
        private boolean bBackTaskSubmit = false;//是否采用后台提交
        private String workeitem = "";
        private String liushuihao = "";
        /**
         * 0 and any other unhandled value fall to default, so nothing is posted at all.
         */
        private int callThreadType=0;
        private String curPlace="";
        private String imgurl="";
        private String sjiedao="";
        private String sshequ="";
        private String sloudongbianma="";
        private String srenyuanleibie="";
        private String ssuoming="";
        private String szhanming="";
        private String squeryparam="";
        private String stablename = "";
        private int queryid=0;

        // 转义SQL字符串中的单引号
        private String escapeSql(String value) {
            // Doubles each single quote so the value stays one SQL string literal inside '%s'. For
            // example, a'b becomes a''b. Null comes back unchanged, and String.format then writes
            // it as the text null.
            return value == null ? null : value.replace("'", "''");
        }

        @Override
        protected int internalRun() {
            // Resolved before the try, so frmTitleResId must name a valid string resource before
            // the thread starts. An invalid id throws here and is not turned into a failure
            // message by the catch below.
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
                        // "%1$s" formats to the code itself. The same query id is used in case 11,
                        // and only the parameter string differs.
                        int icount = m_dbresult.queryDb(this,"移动数据提供者","数据查询",String.format("%1$s",sloudongbianma),10157,
                                sErrMsg,"楼栋编码信息");
                        // queryDb reports failure as -1. Zero rows still takes this branch and
                        // posts a cursor with cursorCount 0.
                        if(icount>-1)
                        {
                            // The cursor is handed to the receiver inside ObjPass and is not
                            // closed on this thread.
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

                        // Starts at -1 so that an exception thrown before rpcSaveData assigns a
                        // value still ends in the failure branch below.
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
                                rpcdata = new OneSubmitGenRpcDataPacket("楼栋信息采集",
                                        genParams_loudongxinxicaiji(), "", null, "",
                                        "", m_guid);
                            } catch (Exception e) {
                                sendUserMessage(callThreadType +100,
                                        String.format("保存%s数据失败，原因：%s",strGongNengXiang,e.getMessage()),-1,0);
                                // This break leaves the whole switch, not just the try, so the
                                // iret check below is skipped. The failure message just sent is
                                // the only report, and internalRun still returns 0.
                                break;
                            }

                            // Attachments are added only when a list exists. A null list submits
                            // without attachments.
                            if (m_attaList != null)
                                rpcdata.setAttach(m_attaList);

                            if(m_bCancel)
                            {
                                sendUserMessage(100,"数据提交已被您取消",0,0);
                                return -1;
                            }

                            // Decides which success message is shown below: queued for background
                            // transfer, or sent directly to the server.
                            rpcdata.setTaskSubmit(bBackTaskSubmit);
                            // Uses the activity's m_workeitem, not this executor's workeitem
                            // field.
                            rpcdata.setGongNengXiang(m_workeitem);
                            rpcdata.setGuZhangID("");
                            // 提交数据
                            iret = rpcdata.rpcSaveData(this, sErrMsg);


                            // This check runs after rpcSaveData has returned, so a cancel here
                            // reports cancellation even when iret is 0 and the data has already
                            // been sent or queued.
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
                            // iret 0 means success. With background submit this only means the
                            // task was queued.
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
                        // Without a kernel this case posts nothing, so the caller receives no
                        // result or failure message. Cases 5, 9 and 12 to 15 behave the same way.
                        if(ClientKernel.getKernel()!=null) {
                            PublicTools.logDebug("LouDongXinXiActivity", "正在查询数据是否已经采集...");
                            sendUserMessage(callThreadType + 100, "正在查询数据是否已经采集...", 1, 0);

                            StringBuffer sParam = new StringBuffer();
                            sParam.append("select 数据采集编号,数据采集类型,文件名或内容,文件服务器路径 ");
                            sParam.append(" from 调度数据采集对象表");
                            // Finds the collection records already stored for the building held in
                            // m_LouDongId.
                            sParam.append(String.format(" where (楼栋信息流水号='%s')",escapeSql(m_LouDongId)));
                            AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "调度数据采集对象表", null);
                            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.ReleaseType = 1;

                            // Cancel is checked both before and after the blocking remoteQuery, so
                            // a cancel made while the query runs discards its result.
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
                                // This cursor comes from cExport, the dataset the query parameter
                                // was built on, not from m_dbresult. No row limit is set for this
                                // query.
                                Cursor cursor = cExport.query(new String[]{"_id"}, null);
                                ObjPass obj =new ObjPass();
                                obj.cursor = cursor;
                                obj.callThreadType = callThreadType;
                                obj.cursorCount = icount;
                                // Unlike the other cursor results, only cursor, count and
                                // callThreadType are filled in. The receiver must not rely on the
                                // remaining fields here.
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
                            // Coordinates below 1.0 on both axes count as "not supplied", which
                            // includes any negative position. The fix is stored in the activity's
                            // m_dblLat and m_dblLng, not in curlat and curlng, and those two
                            // fields are what the address lookup below reads.
                            if(curlat<1.0&&curlng<1.0)
                            {
                                BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                                ClientKernel.getMobile().getGPSInfo(cGPSInfo);
                                m_dblLat = cGPSInfo.Latitude;
                                m_dblLng = cGPSInfo.Longitude;
                                curPlace=cGPSInfo.GPSAddr;
                            }
                            if(TextUtils.isEmpty(curPlace)) {
                                // This is the fallback when GPS gave no address or the fix was
                                // skipped. The argument order is longitude first, then latitude.
                                // An empty result is reported as a failure.
                                curPlace = PublicTools.getBaiduAddressByLngLat(String.valueOf(m_dblLng), String.valueOf(m_dblLat));
                            }
                            ObjPass obj =new ObjPass();
                            obj.callThreadType = callThreadType;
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
                        // imgurl must be set before the thread starts. A null bitmap is reported
                        // as a failure.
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
                        // The parameter is built as key=value pairs. For example, sjiedao "A" and
                        // sshequ "B" give street=A,shequ=B.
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
                    // Cases 12 to 15 share one path that builds the SQL, queries remotely and
                    // returns a cursor. Only the SELECT and the target table name differ between
                    // them.
                    case 15: {
                        String shint = "获取楼栋采集信息";
                        PublicTools.logDebug(debugTag,String.format("正在%s...",shint));
                        sendUserMessage(callThreadType +100,String.format("正在%s...",shint),1,0);

                        if(ClientKernel.getKernel()!=null)
                        {
                            PublicTools.logDebug(debugTag,String.format("正在%s...",shint));
                            sendUserMessage(callThreadType +100,String.format("正在%s...",shint),1,0);

                            StringBuffer sParam = new StringBuffer();
                            String stable = "楼栋信息采集表";
                            // Each SELECT aliases its key column as _id, the column the cursor
                            // below is opened with and the one Android cursor adapters require.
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
                                sParam.append("select  b.流水号 as _id,b.流水号,");
                                sParam.append(" a.类别,a.房东类型,a.人员类型,");
                                sParam.append(" b.姓名,b.性别,b.照片,b.联系电话,b.手机号码,b.证件类别,b.证件号码,");
                                sParam.append(" b.证件照片,b.证件照片2,b.证件地址,b.联系地址 ");
                                sParam.append(" from 楼栋相关人员 a , 消防纳管人员 b");
                                // The relation table is joined to the person table. liushuihao
                                // must hold the building serial and srenyuanleibie the person
                                // category.
                                sParam.append(String.format(" where  (a.楼栋流水号='%s') and (a.类别='%s') and (a.人员流水号=b.流水号)", escapeSql(liushuihao),escapeSql(srenyuanleibie)));
                                stable = "消防纳管人员";
                            }
                            else if(callThreadType==14) {//综管站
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
                                // Both the office name and the station name must match.
                                sParam.append(String.format(" where  (b.所名='%s') and (b.站名='%s')", escapeSql(ssuoming),escapeSql(szhanming)));
                                stable = "综管组";
                            }
                            AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", stable, null);
                            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.ReleaseType = 1;
                            // The result is capped at 100 rows.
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
                                // The query keys are echoed back so the receiver can tell which
                                // building and category this cursor belongs to.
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
                        // The query parameter, query id and table name all come from the caller.
                        // All three are returned in ObjPass so the receiver can repeat the same
                        // query.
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
                PublicTools.logDebug(debugTag, String.format("远程调用异常，原因：%s", e.getMessage()));
                sendUserMessage(callThreadType+100,String.format("远程调用异常，原因：%s",
                        e.getMessage()),-1,0);
            }
            // Every path other than cancellation returns 0, including failures.
            return 0;
        }
    }

    /**
     * This is the result carrier posted from the worker to the handler. Each case fills only its
     * own fields and the rest keep their defaults, so the receiver must branch on callThreadType
     * before reading anything.
     */
    class ObjPass implements Serializable {
        /**
         * Keep this value fixed while the serialized form of the class stays the same.
         */
        private static final long serialVersionUID = -8669881590375802342L;
        public int iResult;
        public String sHint;
        public int tasktype;
        public int callThreadType = 0;
        public int frmTitleResId = 0;
        public int zhilingzhuangtai=0;
        public String workeitem="";
        public Cursor cursor=null;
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
        public String srenyuanleibie = "";
        public boolean bMap;
        public double dLat;
        public double dLng;
        public long iCid;
        public long iLac;
        public long iMnc;
        private String squeryparam = "";
        private String stablename = "";
        private int queryid=0;
    }
}
