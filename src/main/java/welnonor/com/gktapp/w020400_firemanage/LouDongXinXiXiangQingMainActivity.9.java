package welnonor.com.gktapp.w020400_firemanage;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.MobileDataProvider;
import welnonor.com.gktapp.lib.MobileWorkManager;
import welnonor.com.gktapp.lib.PublicTools;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Building information detail screen. Its background task executor handles querying,
// saving check item data, image fetching and address-to-coordinate lookups.
public class LouDongXinXiXiangQingMainActivity extends BPowerRPCActivity
        implements ViewPager.OnPageChangeListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Local photos are stored in one subfolder per work item under this path.
     */
    private static final String ImagesPath_loudong = PublicTools.PATH_BPOWER + "dir_img/";
    private List<AttachInfor> m_attaList = new ArrayList<AttachInfor>();
    private ArrayList<View> mPageViews;
    private MobileDataProvider m_dbresult = new MobileDataProvider(this);
    private String m_guid;
    private String m_workeitem;
    /**
     * Result carrier from the executor to the UI handler. Which fields are filled depends on
     * callThreadType: the query sets cursor fields, the lookup sets tolng/tolat, and the image
     * fetch sets bmp, imgurl and sHint.
     */
    class  ObjPass implements Serializable{
        private static final long serialVersionUID = -8669881590375802342L;
        public Bitmap bmp;
        public int iResult;
        public String  sHint;
        public String sParamType;
        public String sParamContex;
        private String squeryparam = "";
        private String stablename = "";
        private int queryid = 0;
        public int callThreadType = 0;
        public int frmTitleResId = 0;
        public int zhilingzhuangtai = 0;
        public String workeitem = "";
        public int tasktype = 0;
        public Cursor cursor = null;
        public int cursorCount = 0;
        public String sKaishiShijian = "";
        public String sJieShuShijian = "";
        public int daohangwancheng = 0;
        public BPowerGPSInfo fromgpsinfo = null;
        public String toplace = "";
        public String fromplace = "";
        public double tolng = 0.0;
        public double tolat = 0.0;
        public String imgurl = "";

        public boolean bMap;
        public double dLng;
        public double dLat;
        public String sArea;
        public long iCid;
        public long iMnc;
        public long iLac;

        public ObjPass() {}
    }

    /**
     * Background worker for the screen. callThreadType picks the job: 1 query, 2 submit check
     * items, 3 fetch image, 4 address to coordinates. Set it and the matching setters before
     * running.
     */
    class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
        public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
            super(ClientKernel.getKernel(), LouDongXinXiXiangQingMainActivity.this, iProc, nFlags);
        }

        private int callThreadType = 0;
        private String renwuid = "";//任务编号
        private int zhilingzhuangtai = 0;//指令状态
        private boolean bBackTaskSubmit = false;
        private int tasktype = 0;
        private String workeitem = "";
        private int frmTitleResId;
        private String toplace = "";
        private String fromplace = "";
        private String imgurl = "";
        private boolean bMap = false;
        private String sParamType;
        private String sParamContex;
        private double tolng;
        private double tolat;
        private String sloudongdizhi;

        public  void setLouDongDiZhi(String louDongDiZhi){
            this.sloudongdizhi = louDongDiZhi;
        }
        public void setParamType(String sParamType) {
            this.sParamType = sParamType;
        }
        public void setParamContex(String sParamContex) {
            this.sParamContex = sParamContex;
        }

        public void setHasMap(boolean map) {
            this.bMap = map;
        }

        public void setImageUrl(String strUrl){
            this.imgurl = strUrl;
        }
        public void setToLng(double lng){
            this.tolng = lng;
        }
        public void setToLat(double lat){
            this.tolat = lat;
        }
        public void setToPlace(String value){
            this.toplace = value;
        }
        public void setFromPlace(String value){
            this.fromplace = value;
        }
        /**
         * Only the key "任务编号" is stored; other keys are ignored.
         */
        public void setParam(String sKey, String sValue) {
            if("任务编号".equals(sKey))
                renwuid = sValue;
        }

        /**
         * Only the key "指令状态" is stored; other keys are ignored.
         */
        public void setParam(String sKey, int iValue) {
            if("指令状态".equals(sKey))
                zhilingzhuangtai = iValue;

        }

        public void setTaskSubmit(boolean bValue) {
            bBackTaskSubmit = bValue;
        }

        public void setCallId(int typ) {
            callThreadType = typ;
        }

        /**
         * A null work item keeps the previous value, which starts as "".
         */
        public void setWorkItem(String value) {
            if(value != null)
                workeitem = value;
        }

        public void setTaskType(int value) {
            tasktype = value;
        }

        public void setFormTitle(int value) {
            frmTitleResId = value;
        }

        private String squeryparam = "";
        private String stablename = "";
        private int queryid = 0;
        public void setQueryParam(String value){
            squeryparam = value;
        }
        public void setQueryTableName(String value){
            stablename = value;
        }
        public void setQueryId(int value){
            queryid = value;
        }

        /**
         * Replies use message code callThreadType + 100 (1 gives 101, 2 gives 102), with the third
         * argument 1 for progress, 0 for success and -1 for failure. The method returns 0 except
         * when a cancelled submit returns -1.
         */
        protected int internalRun() {
            // frmTitleResId must name a string resource before the executor runs. It is read
            // outside the try, so its exception is not turned into a failure message.
            String debugTag = getResources().getString(frmTitleResId);
            try {
                switch (callThreadType) {
                    case 1://查询任务信息
                    {
                        StringBuffer sErrMsg = new StringBuffer();
                        String shint = "查询任务信息";
                        sendUserMessage(callThreadType + 100, String.format("正在%s...", shint), 1, 0);
                        int icount = m_dbresult.queryDb(this, "移动数据提供者", "数据查询",
                                squeryparam, queryid, sErrMsg, stablename);
                        // Zero rows still counts as success; only a negative count reports
                        // failure.
                        if (icount > -1) {
                            Cursor cursor = m_dbresult.getCursor();
                            // The query parameters go back with the cursor so the handler can tell
                            // which query produced it.
                            ObjPass obj = new ObjPass();
                            obj.cursor = cursor;
                            obj.callThreadType = callThreadType;
                            obj.cursorCount = icount;
                            obj.frmTitleResId = frmTitleResId;
                            obj.workeitem = workeitem;
                            obj.squeryparam = squeryparam;
                            obj.queryid = queryid;
                            obj.stablename = stablename;

                            sendUserMessage(callThreadType + 100, obj, 0, 0);
                        } else {
                            PublicTools.logDebug(debugTag, String.format("%s失败，原因：%s", shint, sErrMsg));
                            sendUserMessage(callThreadType + 100, String.format("%s失败，原因：%s", shint, sErrMsg), -1, 0);
                        }
                        break;
                    }
                    case 4://地址关联坐标
                    {
                        // No reply is sent for an empty address or when the lookup gives anything
                        // but two values, so callers must not wait for a 104 message. The lookup
                        // is scoped to the city "深圳".
                        if(!TextUtils.isEmpty(sloudongdizhi)){
                            double[] point = PublicTools.getAddFromBaidu(sloudongdizhi,"深圳");
                            if(point.length==2){
                                ObjPass obj = new ObjPass();
                                // Index 0 is taken as longitude and index 1 as latitude.
                                obj.tolng = point[0];
                                obj.tolat = point[1];
                                sendUserMessage(callThreadType + 100, obj, 0, 0);
                            }
                        }
                        break;
                    }
                    case 2://提交结果给服务器
                    {
                        StringBuffer sErrMsg = new StringBuffer();
                        PublicTools.logDebug("检查项信息采集", String.format("正在保存%s数据...", "检查项信息采集"));
                        sendUserMessage(callThreadType + 100, String.format("正在保存%s数据...", "检查项信息采集"), 1, 0);
                        int iret = -1;
                        try {
                            // Cancellation is checked before building, before saving and after
                            // saving. Cancel notices go out with code 100, not callThreadType +
                            // 100, and carry the success flag 0.
                            if (m_bCancel) {
                                sendUserMessage(100, "数据提交已被您取消", 0, 0);
                                return -1;
                            }
                            OneSubmitGenRpcDataPacket rpcdata = null;
                            try {
                                 rpcdata = new OneSubmitGenRpcDataPacket("检查项信息采集",
                                        genParams_jianchaxiangxinxi(),
                                        "", null,
                                        "",
                                        "",
                                        m_guid);
                            }catch(Exception ex){
                                sendUserMessage(callThreadType + 100,
                                        String.format("保存%s数据失败，原因：%s", "检查项信息采集", ex.getMessage()),-1,0);
                                // A failed packet build reports its own failure and leaves the
                                // switch, so the result handling below never sends a second
                                // message.
                                break;
                            }
                            // The activity's attachment list is attached by reference to the
                            // packet.
                            if (m_attaList != null)
                                rpcdata.setAttach(m_attaList);

                            if (m_bCancel) {
                                sendUserMessage(100, "数据提交已被您取消", 0, 0);
                                return -1;
                            }
                            // When true, the save is queued for background transfer and the
                            // success text tells the user to check the transfer manager.
                            rpcdata.setTaskSubmit(bBackTaskSubmit);
                            rpcdata.setGongNengXiang(m_workeitem);
                            rpcdata.setGuZhangID("");
                            iret = rpcdata.rpcSaveData(this, sErrMsg);
                            if (m_bCancel) {
                                sendUserMessage(100, "数据提交已被您取消", 0, 0);
                                return -1;
                            }

                            if (m_bCancel) {
                                sendUserMessage(100, "数据提交已被您取消", 0, 0);
                                return -1;
                            }

                        } catch (Exception e) {
                            ClientConst.logBS(String.format("%s:保存%s数据失败，原因：%s",
                                    "检查项信息采集", "检查项信息采集", sErrMsg.toString()));
                            if (BPowerObject._DEBUG)
                                ClientConst.logMsg(String.format("%s:保存%s数据失败，原因：%s",
                                        "检查项信息采集", "检查项信息采集", sErrMsg.toString()));
                        }

                        if (iret == 0) {
                            //检查结果不合格时上报事件
                            String sshifouhege = PublicTools.getSpText(mPageViews.get(0),R.id.reason_sp);
                            // Any spinner text other than exactly "合格", including an empty one,
                            // reports an event. This runs only after the save returned 0.
                            if(!"合格".equals(sshifouhege)){
                                doReportEventToWebApi();
                            }
                            if (bBackTaskSubmit) {
                                PublicTools.logDebug("检查项信息采集",
                                        String.format("%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!", "检查项信息采集"));
                                sendUserMessage(callThreadType + 100,
                                        String.format("%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!", "检查项信息采集"), 0, 0);
                            } else {
                                PublicTools.logDebug("检查项信息采集",
                                        String.format("%s信息已成功提交至服务器!", "检查项信息采集"));
                                sendUserMessage(callThreadType + 100,
                                        String.format("%s信息已成功提交至服务器!", "检查项信息采集"), 0, 0);
                            }
                        } else {
                            PublicTools.logDebug("检查项信息采集",
                                    String.format("保存%s数据失败，原因：%s", "检查项信息采集", sErrMsg.toString()));
                            sendUserMessage(callThreadType + 100,
                                    String.format("保存%s数据失败，原因：%s", "检查项信息采集", sErrMsg.toString()), -1, 0);
                        }
                        break;
                    }
                    case 3://获取真实图片
                    {
                        // Falls back to downloading the attachment only when the remote image
                        // gives null. The file goes to PATH_BPOWER + "dir_img/" + m_workeitem +
                        // "/" + uniqueId + ".jpg", using the activity's work item, not the
                        // executor's workeitem.
                        Bitmap bmp = PublicTools.getRemoteImage(imgurl);
                        if (bmp == null) {
                            StringBuffer sErrMsg = new StringBuffer();
                            String ImagesPath = String.format("%s%s/", ImagesPath_loudong, m_workeitem);
                            File dir = new File(ImagesPath);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            String sImageName = String.format("%s.%s", PublicTools.generateUniqueID(), "jpg");
                            String sFileName = String.format("%s%s", ImagesPath, sImageName);
                            File file = new File(sFileName);
                            OutputStream cStream = new FileOutputStream(file);
                            if (MobileWorkManager.GetAttach(this, imgurl, 0, cStream, sErrMsg) == 0) {
                                bmp = BitmapFactory.decodeFile(sFileName);
                            }
                        }
                        // A reply is always sent. The flag is -1 with sHint set when both sources
                        // gave no bitmap.
                        ObjPass obj = new ObjPass();
                        obj.imgurl = imgurl;
                        obj.bmp = bmp;
                        obj.sHint = "获取照片失败";
                        if (bmp != null) {
                            sendUserMessage(callThreadType + 100, obj, 0, 0);
                        } else {
                            sendUserMessage(callThreadType + 100, obj, -1, 0);
                        }
                        break;
                    }

                }
            } catch (Exception e) {
                PublicTools.logDebug(debugTag, String.format("远程调用异常，原因：%s", e.getMessage()));
                sendUserMessage(callThreadType + 100, String.format("远程调用异常，原因：%s", e.getMessage()), -1, 0);
            }
            return 0;
        }
    }


}
