/*
 * Builds a business-submit call to the mobile business manager on the server, packing local
 * attachment files as binary streams plus an XML-like attachment list and a parameter block, then
 * either queues it as a background task or sends it at once over RPC. Callers fill the fields
 * through a constructor and setters, then call rpcSaveData. That method reads location and time
 * from the first attachment, rewrites time tags inside sParam, and only then builds the parameter
 * block from those fields. An immediate call returns the server result code and appends error text
 * to the caller's buffer; a saved task instruction also updates sFaultID and getUrl from the
 * reply.
 */
package welnonor.com.gktapp.w020001_diaoduguanli;

import bpower.common.delphi.SysUtils;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.rpc.BPowerRPCRequest;

import welnonor.com.gktapp.lib.AttachInfor;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GenRpcDataPacket {

    /**
     * Wait time passed both to the remote call and to the queued task, so both paths use zero.
     */
    private static final int DEF_WAIT_SECONDS = 0;

    // 对象名
    private static final String OBJ_MWM_MANAGER = "移动业务管理器";
    // 接口方法名
    private static final String FN_MW_FAULTSUBMIT = "业务提交";

    // 上来的参数
    private String sFunc;
    private String sParam;
    private String sSetpName;
    private String sFaultID;
    private String sEventID;
    private String sGuid;

    private String sGongNengXiang;
    /**
     * When left empty, the queued task name falls back to sGuid.
     */
    private String sGuZhangID = "";
    /**
     * Only the value w006200 changes behaviour: it adds the 报障时间 tag to the time rewrite in
     * rpcSaveData.
     */
    private String sCallformtype = "";
    private String sLuming = "";
    private String sSheshileixing = "";

    // sParam里的信息
    private String Lat = "0";
    private String Lng = "0";
    private String Mnc = "0";
    private String Lac = "0";
    private String Cid = "0";
    /**
     * Time is what gets written into the time tags of sParam; like Lat, Lng, Mnc, Lac and Cid it
     * is copied from the first attachment, so with no attachments it stays empty and the
     * coordinates keep 0.
     */
    private String Time = "";

    // 附件信息列表
    private List< AttachInfor > attaList = new ArrayList< AttachInfor >();

    // 是否放入任务队列提交
    private boolean bTaskSubmit = false;

    /**
     * Filled only after a successful immediate 保存任务指令 call; otherwise it stays empty.
     */
    private String sUrls = "";

    /**
     * Keeps only attachments whose URL is null or empty, so items that already have an address are
     * dropped; a null list leaves attaList empty.
     */
    public GenRpcDataPacket(String sfunc, String sparam, String ssetpname, List<AttachInfor> atta, String sfaultid,
                            String seventID, String sguid, String callformtype) {
        sFunc = sfunc;
        sParam = sparam;
        sSetpName = ssetpname;
        if (atta != null) {
            int icount = atta.size();
            for (int i = 0; i < icount; i++) {
                AttachInfor aitem = atta.get(i);
                // 只上传本地图片
                if (aitem.URL == null || "".equalsIgnoreCase(aitem.URL))
                    attaList.add(aitem);
            }
        }
        sFaultID = sfaultid;
        sEventID = seventID;
        sGuid = sguid;
        // w006200 需要特别处理
        sCallformtype = callformtype;
    }

    /**
     * Leaves sCallformtype empty, so the 报障时间 rewrite never runs for packets built this way.
     */
    public GenRpcDataPacket(String sfunc, String sparam, String ssetpname, List<AttachInfor> atta, String sfaultid,
                            String seventID, String sguid) {
        sFunc = sfunc;
        sParam = sparam;
        sSetpName = ssetpname;
        if (atta != null) {
            int icount = atta.size();
            for (int i = 0; i < icount; i++) {
                AttachInfor aitem = atta.get(i);
                // 只上传本地图片
                if (aitem.URL == null || "".equalsIgnoreCase(aitem.URL))
                    attaList.add(aitem);
            }
        }
        sFaultID = sfaultid;
        sEventID = seventID;
        sGuid = sguid;
    }

    public void setFunc(String value) {
        sFunc = value;
    }

    public void setParam(String value) {
        sParam = value;
    }

    public String getUrl() {return sUrls;}

    /**
     * Appends to attaList rather than replacing it, with the same URL filter as the constructors,
     * so calling it after a constructor that got attachments adds to them.
     */
    public void setAttach(List< AttachInfor > atta) {
        if (atta != null) {
            int icount = atta.size();
            for (int i = 0; i < icount; i++) {
                AttachInfor aitem = atta.get(i);
                // 只上传本地图片
                if (aitem.URL == null || "".equalsIgnoreCase(aitem.URL))
                    attaList.add(aitem);
            }
        }
    }

    public void setSetpName(String value) {
        sSetpName = value;
    }

    public void setFaultID(String value) {
        sFaultID = value;
    }

    public String getsFaultID(){
        return sFaultID;
    }

    public void setGuZhangID(String value) {
        sGuZhangID = value;
    }

    public void setEventID(String value) {
        sEventID = value;
    }

    public void setGuid(String value) {
        sGuid = value;
    }

    public void setTaskSubmit(boolean value) {
        bTaskSubmit = value;
    }

    public void setGongNengXiang(String value) {
        sGongNengXiang = value;
    }

    public void setLuMing(String value) {
        sLuming = value;
    }

    public void setSheShiLeiXing(String value) {
        sSheshileixing = value;
    }

    /**
     * Replaces the body of every matching tag in sParam with Time, using a non-greedy pattern so
     * several tags are each handled on their own; <响应时间>x</响应时间> with Time T1 becomes
     * <响应时间>T1</响应时间>. sParam must be non-null, and if the tag is absent sParam is left unchanged.
     */
    private void replaceReportTime(String tag) {
        System.out.println(">>>>>>>> before tag is " + sParam);
        String front = "<" + tag + ">";
        String end = "</" + tag + ">";
        sParam = sParam.replaceAll("<" + tag + ">" + ".*?" + "</" + tag + ">", front + Time + end);
        System.out.println(">>>>>>>> after tag is " + sParam);
    }

    /**
     * Wraps the current fields in a 参数 block whose inner element is named after sFunc; it reads
     * the location fields and sParam, so it gives the updated values only when called after the
     * attachment loop in rpcSaveData.
     */
    private String genParam() {
        StringBuffer sparam = new StringBuffer();
        sparam.append("<参数>")
                .append("<IMSI>").append(ClientConst.getLoginIMSI()).append("</IMSI>")
                .append("<GUID>").append(sGuid).append("</GUID>")
                .append("<功能>").append(sFunc).append("</功能>")
                .append("<").append(sFunc).append(">")
                .append("<Lat>").append(Lat).append("</Lat>")
                .append("<Lng>").append(Lng).append("</Lng>")
                .append("<MNC>").append(Mnc).append("</MNC>")
                .append("<LAC>").append(Lac).append("</LAC>")
                .append("<CellID>").append(Cid).append("</CellID>")
                .append("<sParam>").append(sParam).append("</sParam>")
                .append("<Flags>0</Flags>")
                .append("<FaultID>").append(sFaultID).append("</FaultID>")
                .append("<EventID>").append(sEventID).append("</EventID>")
                .append("</").append(sFunc).append(">")
                .append("</参数>");
        return sparam.toString();
    }

    /**
     * Returns 0 when queued or when the server result item is 0, otherwise the server's result; it
     * returns a fixed negative code if an attachment file cannot be opened, and 57345 if the RPC
     * gives no result. Error text always goes into sErrMsg.
     */
    public int rpcSaveData(BPowerRPCThreadExecutor cExecutor, StringBuffer sErrMsg) {

        System.out.println("rpcSaveData");
        int nResult = -1;
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTSUBMIT);

        // 附件列表
        StringBuffer sAttachList = new StringBuffer();
        sAttachList.append("<附件列表>");
        int icount = 0;
        if (attaList != null)
            icount = attaList.size();
        // Each attachment becomes a numbered binary param, pFileStream1 for index 0 and so on,
        // plus one 附件 entry in the list.
        for (int i = 0; i < icount; i++) {
            AttachInfor aitem = attaList.get(i);
            int nFileSize = 0;
            try {
                FileInputStream cStream = new FileInputStream(aitem.sFilePath);
                nFileSize = (int) SysUtils.FileSize(aitem.sFilePath);
                cPkt.addBinParam(String.format("pFileStream%s", i + 1), cStream, nFileSize);
            } catch (Exception e) {
                e.printStackTrace();
                sErrMsg.append(e.toString());
                // Stops at the first file that fails to open, before anything is sent.
                return -2147467259;
            }

            // Only the first attachment supplies location and time for the parameter block.
            if (i == 0) {
                Lat = aitem.Lat;
                Lng = aitem.Lng;
                Mnc = aitem.Mnc;
                Lac = aitem.Lac;
                Cid = aitem.Cid;
                Time = aitem.Time;
            }

            // The rewrite repeats on every pass but with the same Time, so the result matches a
            // single run.
            if ("w006200".equals(sCallformtype)) {
                replaceReportTime("报障时间");
            }
            replaceReportTime("响应时间");
            replaceReportTime("修复时间");

            sAttachList.append("<附件>")
                    .append("<Lat>").append(aitem.Lat).append("</Lat>")
                    .append("<Lng>").append(aitem.Lng).append("</Lng>")
                    .append("<MNC>").append(aitem.Mnc).append("</MNC>")
                    .append("<LAC>").append(aitem.Lac).append("</LAC>")
                    .append("<CellID>").append(aitem.Cid).append("</CellID>")
                    .append("<StepName>").append(sSetpName).append("</StepName>")
                    .append("<Time>").append(aitem.Time).append("</Time>")
                    .append("<FileName>").append(aitem.sFileName).append("</FileName>")
                    .append("<FileSize>").append(nFileSize).append("</FileSize>")
                    .append("<FileType>").append(aitem.sFileType).append("</FileType>")
                    .append("<Memo></Memo>").append("<Flags>0</Flags>")
                    .append("<SmallPicString>")
                    .append(aitem.sSmallPicString)
                    .append("</SmallPicString>")
                    .append("</附件>");
        }
        sAttachList.append("</附件列表>");
        System.out.println("the attach is " + sAttachList.toString());
        // Both text params are added after the loop because the loop sets the fields that genParam
        // reads.
        cPkt.addParam("sAttachList", sAttachList.toString());

        // 参数列表
        cPkt.addParam("sParam", genParam());
        System.out.println("the sparam is " + genParam());

        // Queued path: the packet goes to the kernel as a one-item task list, and the method
        // reports 0 without waiting for the server.
        if (bTaskSubmit) {
            ArrayList< BPowerPacket > cPktList = new ArrayList< BPowerPacket >();
            cPktList.add(cPkt);

            // The task name is sGongNengXiang and sGuZhangID, or sGuid when that is empty, joined
            // by an underscore. The description starts with month, day, hour and minute as two
            // digits each, then sLuming, sSheshileixing and sFunc joined by underscores.
            ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(),
                    String.format("%s_%s", sGongNengXiang, "".equals(sGuZhangID) ? sGuid : sGuZhangID),
                    String.format("%s_%s_%s_%s",
                            String.format("%1$tm%1$td%1$tH%1$tM", new Date()), sLuming, sSheshileixing, sFunc),
                    "", DEF_WAIT_SECONDS, cPktList, true);
            nResult = 0;
        } else {
            BPowerRPCRequest cRequest = new BPowerRPCRequest();
            cRequest.Packet = cPkt;


            PublicTools.logDebug("RpcSaveData", "远程调用RpcSaveData...");
            // rpc returns null on failure and has already written the reason into sErrMsg.
            BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
            if (cResult == null)
                return 57345;

            nResult = cResult.getResultItem();
            if (nResult == 0) {

                PublicTools.logDebug("RpcSaveData", "远程调用RpcSaveData成功");
                // 判断是保存任务指令还是报障
                if ("保存任务指令".equals(sFunc)){
                    // The reply's sFaultID holds the new fault ID followed by semicolon-separated
                    // parts: F1;a;b gives sFaultID F1 and sUrls a,b. With a single part only
                    // sFaultID changes.
                    String sret = cResult.getItemAsString("sFaultID");
                    String[] ret = sret.split(";");
                    if (ret != null && ret.length >= 2){
                        StringBuffer sb = new StringBuffer();
                        for (int i = 1; i < ret.length; i++) {
                            sb.append(ret[i]).append(",");
                        }
                        sUrls = sb.substring(0,sb.length()-1);
                    }
                    sFaultID = ret[0];
                }

            } else
                handleErrMsg(cResult, sErrMsg);
        }
        return nResult;
    }

    /**
     * Returns null when the executor gives no result, after appending the message for the
     * request's error code; exceptions are caught, their message is appended and logged, and null
     * is returned as well.
     */
    private BPowerPacket rpc(BPowerRPCThreadExecutor cExecutor, BPowerPacket cPkt, StringBuffer sErrMsg) {
        BPowerPacket cResult = null;
        try {
            BPowerRPCRequest cRequest = new BPowerRPCRequest();
            cRequest.Packet = cPkt;
            cResult = cExecutor.remoteCall(cRequest, false, DEF_WAIT_SECONDS);
            if (cResult == null) {
                sErrMsg.append(BPowerCode.getErrorMessage(cRequest.ErrorCode));
            }
        } catch (Exception e) {
            sErrMsg.append(e.getMessage());
            PublicTools.logDebug("RpcSaveData", e.getMessage());
        }
        return cResult;
    }

    /**
     * Appends the server's error text first; the message for the result code is added only if
     * sErrMsg is still empty, so any text already in the caller's buffer also suppresses it.
     */
    private void handleErrMsg(BPowerPacket result, StringBuffer sErrMsg) {
        String sMsg = result.getBPErrMsg();
        if (sMsg != null) {
            sErrMsg.append(sMsg);
        }

        sMsg = BPowerCode.getHResultMessage(result.getResultItem());
        if (sMsg != null && sErrMsg.length() < 1) {
            sErrMsg.append(sMsg);
        }
        PublicTools.logDebug("RpcSaveData", sErrMsg.toString());
    }
}
