/*
 * Builds one submission packet for the RPC layer and either sends it at once or queues it as a
 * background task. Callers fill the fields through a constructor and the setters, then call
 * rpcSaveData. That method attaches each photo file as a binary stream, copies location and time
 * from the first photo, rewrites two time tags inside sParam, and wraps everything in the XML
 * built by genParam. The returned int is the server result, or an error code with the message
 * appended to the caller's buffer. In task mode it is 0 once the packet is queued.
 */
package welnonor.com.gktapp.caiji;

import android.content.Context;

import bpower.common.delphi.SysUtils;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.rpc.BPowerRPCRequest;

import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GenRpcDataPacket {
	private String sFunc;
	private String sParam;
	private String sSetpName;
	private List<PhotoItem> attaList;
	private String sFaultID;
	/**
	 * Left empty, this makes rpcSaveData build the task name from sGuid instead.
	 */
	private String sGuZhangID = "";
	private String sEventID;
	private String sGuid;
	private String sGongNengXiang;
	private String sCallformtype="";
	private String sLuming = "";
	private String sSheshileixing = "";
	/**
	 * These location values stay at "0" unless rpcSaveData copies them from the first attachment;
	 * genParam writes them as they stand.
	 */
	private String Lat = "0";
	private String Lng = "0";
	private String Mnc = "0";
	private String Lac = "0";
	private String Cid = "0";
	private String Time = "";
	private Context context;

	public GenRpcDataPacket(String sfunc, String sparam, String ssetpname, List<PhotoItem> atta, String sfaultid, String seventID,
			String sguid,Context ctx) {
		this.attaList = new ArrayList<PhotoItem>();
		this.sFunc = sfunc;
		this.sParam = sparam;
		this.sSetpName = ssetpname;
		// atta is stored as given, so a null list is kept and rpcSaveData then sends an empty
		// attachment list.
		this.attaList = atta;
		this.sFaultID = sfaultid;
		this.sEventID = seventID;
		this.sGuid = sguid;
		this.context=ctx;
	}

	public GenRpcDataPacket(String sfunc, String sparam, String ssetpname, List<PhotoItem> atta, String sfaultid, String seventID,
							String sguid,String callformtype) {
		this.attaList = new ArrayList<PhotoItem>();
		this.sFunc = sfunc;
		this.sParam = sparam;
		this.sSetpName = ssetpname;
		this.attaList = atta;
		this.sFaultID = sfaultid;
		this.sEventID = seventID;
		this.sGuid = sguid;
		this.sCallformtype=callformtype;
	}


	public void setFunc(String value) {
		this.sFunc = value;
	}

	public List<PhotoItem> getAttaList() {
		return attaList;
	}

	public void setAttaList(List<PhotoItem> attaList) {
		this.attaList = attaList;
	}

	public void setParam(String value) {
		this.sParam = value;
	}

	public void setSetpName(String value) {
		this.sSetpName = value;
	}

	public void setFaultID(String value) {
		this.sFaultID = value;
	}

	public void setGuZhangID(String value) {
		this.sGuZhangID = value;
	}

	public void setEventID(String value) {
		this.sEventID = value;
	}

	public void setGuid(String value) {
		this.sGuid = value;
	}

	/**
	 * When true, rpcSaveData queues the packet on the client kernel instead of making the remote
	 * call and waiting for a reply.
	 */
	private boolean bTaskSubmit = false;

	public void setTaskSubmit(boolean value) {
		this.bTaskSubmit = value;
	}

	public void setGongNengXiang(String value) {
		this.sGongNengXiang = value;
	}

	public void setLuMing(String value) {
		this.sLuming = value;
	}

	public void setSheShiLeiXing(String value) {
		this.sSheshileixing = value;
	}

	/**
	 * Zero is passed as the wait time both to the queued task and to remoteCall.
	 */
	private final static int DEF_WAIT_SECONDS = 0;

	private final static String OBJ_MWM_MANAGER = "移动业务管理器";

	private final static String FN_MW_FAULTSUBMIT = "业务提交";

	/**
	 * Replaces the text of every tag pair in sParam with Time. The lazy .*? keeps pairs apart, so
	 * with tag T and Time t, "<T>a</T>x<T>b</T>" becomes "<T>t</T>x<T>t</T>". Because . does not
	 * match line breaks, a pair split across lines is left unchanged.
	 */
	private void replaceReportTime(String tag) {
		String front = "<" + tag + ">";
		String end = "</" + tag + ">";
		this.sParam = this.sParam.replaceAll("<" + tag + ">.*?</" + tag + ">",
				front + this.Time + end);
	}

	/**
	 * Nests the location fields, sParam, FaultID and EventID in an element named after sFunc, so
	 * the result is well-formed only if sFunc is a valid XML name. sParam is inserted unescaped.
	 * The location values are only meaningful after the attachment loop in rpcSaveData has run.
	 */
	private String genParam() {
		StringBuffer sparam = new StringBuffer();
		sparam.append("<参数>")
		.append("<IMSI>").append(ClientConst.getLoginIMSI()).append("</IMSI>")
		.append("<GUID>").append(this.sGuid).append("</GUID>")
		.append("<功能>").append(this.sFunc).append("</功能>")
		.append("<").append(this.sFunc).append(">")
		.append("<Lat>").append(this.Lat).append("</Lat>")
		.append("<Lng>").append(this.Lng).append("</Lng>")
		.append("<MNC>").append(this.Mnc).append("</MNC>")
		.append("<LAC>").append(this.Lac).append("</LAC>")
		.append("<CellID>").append(this.Cid).append("</CellID>")
		.append("<sParam>").append(this.sParam).append("</sParam>")
        .append("<Flags>0</Flags>")
		.append("<FaultID>").append(this.sFaultID).append("</FaultID>")
		.append("<EventID>").append(this.sEventID).append("</EventID>")
		.append("</").append(this.sFunc).append(">")
		.append("</参数>");
		return sparam.toString();
	}

	public int rpcSaveData(BPowerRPCThreadExecutor cExecutor,
			StringBuffer sErrMsg) {
		int nResult = 0;
		BPowerPacket cPkt = new BPowerPacket();
	
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTSUBMIT);
		// 附件列表传入
		StringBuffer sAttachList = new StringBuffer();
		sAttachList.append("<附件列表>");
		// A null attachment list counts as zero attachments.
		int icount = 0;
		if (this.attaList != null)
			icount = this.attaList.size();
		for (int i = 0; i < icount; i++) {
			PhotoItem aitem = this.attaList.get(i);
			FileInputStream cStream;
			int nFileSize;
			try {
				cStream = new FileInputStream(aitem.getFullName());
				nFileSize = (int) SysUtils.FileSize(aitem.getFullName());
				// Stream keys are 1-based, so the third photo (i = 2) is added as pFileStream3.
				cPkt.addBinParam(String.format("pFileStream%s", i + 1), cStream,
						nFileSize);
			} catch (Exception e) {
				// Any failure to open or size a file ends the method here, before anything is sent
				// or queued.
				e.printStackTrace();
				sErrMsg.append(e.toString());
				// E_FAIL
				nResult = -2147467259;
				return nResult;
			}

			// 经纬度和时间
			if (i == 0) {
				this.Lat = "" + aitem.Lat;
				this.Lng = "" + aitem.Lng;
				this.Mnc = aitem.Mnc;
				this.Lac = aitem.Lac;
				this.Cid = aitem.Cid;
				this.Time = aitem.getTime();
			}
			// Runs once per attachment, but Time changes only when i == 0, so later calls write
			// the same value again. With no attachments, sParam is sent unchanged.
			replaceReportTime("响应时间");
			replaceReportTime("修复时间");

			sAttachList.append("<附件>").append("<Lat>").append(aitem.Lat)
					.append("</Lat>").append("<Lng>").append(aitem.Lng)
					.append("</Lng>").append("<MNC>").append(aitem.Mnc)
					.append("</MNC>").append("<LAC>").append(aitem.Lac)
					.append("</LAC>").append("<CellID>").append(aitem.Cid)
					.append("</CellID>").append("<StepName>")
					.append(sSetpName).append("</StepName>")
					.append("<Time>").append(aitem.getTime())
					.append("</Time>").append("<FileName>")
					.append(aitem.getFileName()).append("</FileName>")
					.append("<FileSize>").append(nFileSize)
					.append("</FileSize>").append("<FileType>")
					.append(aitem.getType()).append("</FileType>")
					.append("<Memo></Memo>").append("<Flags>0</Flags>")
					.append("</附件>");
		}
		sAttachList.append("</附件列表>");
		
		System.out.println("the attach is " + sAttachList.toString());

		cPkt.addParam("sAttachList", sAttachList.toString());
		// Must follow the loop so that genParam sees the location copied from the first photo.
		cPkt.addParam("sParam", genParam());
		System.out.println("the sparam is " + genParam());
		if (this.bTaskSubmit) {
			ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
			cPktList.add(cPkt);
			// With sGongNengXiang "A", an empty sGuZhangID and sGuid "G", the task name is "A_G".
			// The description starts with month, day, hour and minute as two digits each with no
			// separators, followed by the route name, facility type and sFunc.
			ClientKernel.getKernel().addTask(
					BPowerBGTask.generateUniqueID(),
					String.format(
							"%s_%s",
							this.sGongNengXiang,
							("".equals(sGuZhangID) ? this.sGuid : sGuZhangID)),
					String.format("%s_%s_%s_%s",
							String.format("%1$tm%1$td%1$tH%1$tM", new Date()),
							this.sLuming, this.sSheshileixing, this.sFunc), "",
					DEF_WAIT_SECONDS, cPktList, true);
		} else {
			BPowerRPCRequest cRequest = new BPowerRPCRequest();
			cRequest.Packet = cPkt;
			PublicTools.logDebug("RpcSaveData", "远程调用RpcSaveData...");
			BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
			// No reply packet arrived; rpc has already appended the reason to sErrMsg.
			if (cResult == null)
				nResult = 57345;
			else {
				nResult = cResult.getResultItem();
				// Any non-zero result item from the server counts as failure.
				if (nResult == 0)
					PublicTools.logDebug("RpcSaveData", "远程调用RpcSaveData成功");
				else
					handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * Exceptions are caught here, so the caller sees only null plus the message in sErrMsg.
	 */
	private BPowerPacket rpc(BPowerRPCThreadExecutor cExecutor,
			BPowerPacket cPkt, StringBuffer sErrMsg) {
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

	private void handleErrMsg(BPowerPacket result, StringBuffer sErrMsg) {
		String sBPErrMsg = result.getBPErrMsg();
		if (sBPErrMsg != null)
			sErrMsg.append(sBPErrMsg);

		// The HResult text is added only if the buffer is still empty, which also means text the
		// caller put there beforehand suppresses it.
		String sMsg = BPowerCode.getHResultMessage(result.getResultItem());
		if (sMsg != null)
			if (sErrMsg.length() < 1) {
				sErrMsg.append(sMsg);
			}
		PublicTools.logDebug("RpcSaveData", sErrMsg.toString());
	}

}
