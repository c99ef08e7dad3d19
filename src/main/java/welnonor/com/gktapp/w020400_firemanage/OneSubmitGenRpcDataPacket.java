/*
 * Builds one upload call to the 数据同步 function of the 移动业务管理器 module, then either sends it at once
 * or queues it as a background task. The constructors and setters fill the fields. rpcSaveData
 * reads each kept attachment file into a binary parameter, describes all of them in an XML
 * attachment list, wraps sFunc and sParam with the IMSI and GUID through genParam, and branches on
 * bTaskSubmit. On a direct call it returns the server's result code and writes any error text into
 * the caller's buffer. For 保存任务指令 it also splits the reply into a new sFaultID and the
 * comma-joined sUrls that getUrl returns. Setters must run before rpcSaveData to affect the
 * packet.
 */
package welnonor.com.gktapp.w020400_firemanage;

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

public class OneSubmitGenRpcDataPacket
{
	// 负责处理任务指令的移动业务函数名
	private static final String FN_MW_FAULTSUBMIT = "业务提交";
	// 数据同步
	private static final String FN_MW_SHUJUTONGBU = "数据同步";
	// 用来处理数据同步的移动业务模块名 移动业务管理器
	private static final String OBJ_MWM_MANAGER = "移动业务管理器";
	// 功能名，同时用作参数包中的标签名
	private String sFunc;

	// 用来保存上传数据，放在功能名标签内的sParam中
	private String sParam;

	private String sSetpName;

	/**
	 * After a successful 保存任务指令 call this is overwritten by the first segment of the server reply;
	 * getsFaultID reads it back.
	 */
	private String sFaultID;
	// 不为空时代替guid用于后台任务名
	private String sGuZhangID = "";

	private String sCallformtype = "";
	private String sEventID;

	private String sGuid;
	
	private String sLuming = "";
	
	private String sSheshileixing = "";
	
	private String sGongNengXiang;
	
	/**
	 * Lat through Time default to 0 or empty and are overwritten with the first attachment's
	 * values during rpcSaveData.
	 */
	private String Lat = "0";
	
	private String Lng = "0";
	
	private String Mnc = "0";
	
	private String Lac = "0";
	
	private String Cid = "0";
	
	private String Time = "";
	
	/**
	 * Holds only attachments whose URL is null or empty; the constructors and setAttach drop
	 * entries that have a URL, so the packet carries no file for them.
	 */
	private List<AttachInfor> attaList = new ArrayList<AttachInfor>();
	
	/**
	 * When true, rpcSaveData queues the packet with the client kernel and returns 0 without
	 * contacting the server.
	 */
	private boolean bTaskSubmit = false;
	
	private String sUrls = "";

	// 构造函数 sFunc 保存业务提交参数 sParam 保存args 包体，不包含功能项 setpName 保存步骤名称 attachList
	// 附件列表属性 sGuid 唯一标识号 sFaultID 故障编号 sEventID 事件编号
	public OneSubmitGenRpcDataPacket(String sFunc, String sParam,
			String setpName, List<AttachInfor> attachList, 
			String sFaultID,String sEventID, String sGuid)
	{
		this.sFunc = sFunc;
		this.sParam = sParam;
		this.sSetpName = setpName;
		if (attachList != null)
		{
			int nCount = attachList.size();
			for (int i = 0; i < nCount; i++)
			{
				AttachInfor  aItem = (AttachInfor)attachList.get(i);
				if (aItem.URL == null || "".equalsIgnoreCase(aItem.URL))
				{
					this.attaList.add(aItem);
				}
			}
		}
		this.sFaultID = sFaultID;
		this.sEventID = sEventID;
		this.sGuid = sGuid;
	}
	
	public OneSubmitGenRpcDataPacket(String sFunc, String sParam,
			String setpName, List<AttachInfor> attachList, 
			String sFaultID,String sEventID, String sGuid, String callformtype)
	{
		this.sFunc = sFunc;
		this.sParam = sParam;
		this.sSetpName = setpName;
		if (attachList != null)
		{
			int nCount = attachList.size();
			for (int i = 0; i < nCount; i++)
			{
				AttachInfor  aItem = (AttachInfor)attachList.get(i);
				if (aItem.URL == null || "".equalsIgnoreCase(aItem.URL))
				{
					this.attaList.add(aItem);
				}
			}
		}
		this.sFaultID = sFaultID;
		this.sEventID = sEventID;
		this.sGuid = sGuid;
		this.sCallformtype=callformtype;
	}
	
	public void setFunc(String value) 
	{
		this.sFunc = value;
	}
	
	public void setParam(String value) 
	{
		this.sParam = value;
	}
	
	public String getUrl(){
		return this.sUrls;
	}
		
	public void setAttach(List<AttachInfor> attachList)
	{
		// Appends the URL-less items to those already kept; the existing list is not cleared
		// first.
		if (attachList != null)
		{
			int nCount = attachList.size();
			for (int i = 0; i < nCount; i++)
			{
				AttachInfor  aItem = (AttachInfor)attachList.get(i);
				if (aItem.URL == null || "".equalsIgnoreCase(aItem.URL))
				{
					this.attaList.add(aItem);
				}
			}
		}
	}
	
	public void setSetpName(String value) {
		this.sSetpName = value;
	}
	
	public void setFaultID(String value) {
		this.sFaultID = value;
		
	}
	public String getsFaultID(){
		return this.sFaultID;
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
	public void setTaskSubmit(boolean value)
	{
		this.bTaskSubmit = value;
	}
	
	public void setGongNengXiang(String value){
		
		this.sGongNengXiang = value ;
		
	}
	
	public void setLuMing(String value){
		
		this.sLuming = value ;
		
	}
	
	
	public void setSheShiLeiXing(String value){
		
		this.sSheshileixing = value ;
		
	}
	private void replaceReportTime(String tag){
		
		System.out.println(">>>>>>>> before tag is " + sParam);
		String front = "<" + tag + ">";
		String end = "</" + tag + ">";
		// The lazy match replaces the body of each tag pair on its own. With tag Time,
		// <Time>x</Time><Time>y</Time> becomes two elements each holding this.Time, rather than
		// one match spanning both.
		sParam = sParam.replaceAll("<" + tag + ">.*?</" + tag + ">", front + this.Time + end);
		System.out.println(">>>>>>>> after tag is " + sParam);
		
	}
	
	private String genParam(){
		
		
		StringBuffer sparam = new StringBuffer(); 
		// sFunc appears twice: as text inside 功能 and as the element name that wraps sParam. For
		// sFunc 保存任务指令 the inner part is <保存任务指令><sParam>…</sParam></保存任务指令>.
		sparam.append("<参数>")
			  .append("<IMSI>").append(ClientConst.getLoginIMSI()).append("</IMSI>")
		      .append("<GUID>").append(this.sGuid).append("</GUID>")
		      .append("<功能>").append(this.sFunc).append("</功能>")
		      .append("<").append(this.sFunc).append(">")
		      .append("<sParam>").append(this.sParam).append("</sParam>")
		      .append("</").append(this.sFunc).append(">")
		      .append("</参数>");
		return sparam.toString();
		
	}
	
	public int rpcSaveData(BPowerRPCThreadExecutor cExecutor, StringBuffer sErrMsg)
	{
		System.out.println("rpcSaveData");
		int nResult = 0;
		
		BPowerPacket cPkt = new BPowerPacket();
		// The remote function is fixed at 数据同步 whatever sFunc holds; sFunc travels only inside the
		// sParam envelope built by genParam.
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_SHUJUTONGBU);
		
		StringBuffer sAttachList = new StringBuffer();
		sAttachList.append("<附件列表>");
		int nFileSize;
		int nCount = 0;
		FileInputStream cStream;
		if (attaList != null)
			nCount = attaList.size();
		for (int i = 0; i < nCount; i++)
		{
			AttachInfor aItem = attaList.get(i);
			try
			{
				cStream = new FileInputStream(aItem.sFilePath);
				nFileSize = ((int) SysUtils.FileSize(aItem.sFilePath));
				// Binary parameters are numbered from 1, so the third attachment becomes
				// pFileStream3; the file size is cast to int.
				cPkt.addBinParam(String.format("pFileStream%s", i + 1),
						cStream, nFileSize);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				sErrMsg.append(e.toString());
				// A failure opening or sizing any file stops the whole call before anything is
				// sent; this fixed code is returned and the exception text is appended.
				nResult = -2147467259;
				return nResult;
			}
			if (i==0){
				
				this.Lat = aItem.Lat;
				this.Lng = aItem.Lng;
				this.Mnc = aItem.Mnc;
				this.Lac = aItem.Lac;
				this.Cid = aItem.Cid;
				this.Time = aItem.Time;
				
			}
			
			// Each entry's FileSize is the size measured above, so it matches the length given to
			// addBinParam.
			sAttachList.append("<附件>")
					.append("<Lat>").append(aItem.Lat).append("</Lat>")
					.append("<Lng>").append(aItem.Lng).append("</Lng>")
					.append("<MNC>").append(aItem.Mnc).append("</MNC>")
					.append("<LAC>").append(aItem.Lac).append("</LAC>")
					.append("<CellID>").append(aItem.Cid).append("</CellID>")
					.append("<Time>").append(aItem.Time).append("</Time>")
			        .append("<FileName>").append(aItem.sFileName).append("</FileName>")
					.append("<FileSize>").append(nFileSize).append("</FileSize>")
					.append("<FileType>").append(aItem.sFileType).append("</FileType>")
					.append("<Memo></Memo>").append("<Flags>0</Flags>")
					.append("</附件>");
		}
		sAttachList.append("</附件列表>");
		System.out.println("the attach is " + sAttachList.toString());
		cPkt.addParam("sAttachList", sAttachList.toString());
		cPkt.addParam("sParam", genParam());
		System.out.println("the sparam is " + genParam());
		
		if (bTaskSubmit)
		{
			ArrayList<BPowerPacket> taskList = new ArrayList<BPowerPacket>();
			taskList.add(cPkt);
			// The task name is sGongNengXiang, an underscore, then sGuZhangID, or sGuid when
			// sGuZhangID is empty. The caption starts with two digits each for month, day, hour
			// and minute, such as 03150930, followed by sLuming, sSheshileixing and sFunc joined
			// by underscores.
			ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(),
										     String.format("%s_%s", 
										    		 sGongNengXiang, "".equals(sGuZhangID) ? sGuid : sGuZhangID), 
										     String.format("%s_%s_%s_%s", String.format("%1$tm%1$td%1$tH%1$tM", new Date()),
										    		       sLuming,sSheshileixing,sFunc), "", 0, taskList, true);
		}
		else
		{
			BPowerRPCRequest cRequest = new BPowerRPCRequest();
			cRequest.Packet = cPkt;
			
			String sTag = "RpcSaveData";
			PublicTools.logDebug(sTag, "远程调用RpcSaveData...");
			
			BPowerPacket cResult = rpc(cExecutor,cPkt,sErrMsg);
			if (cResult == null)
			{
				// A null reply means the call itself failed, and rpc has already put the reason
				// into sErrMsg.
				nResult = 57345;
			}
			else
			{
				nResult = cResult.getResultItem();
				if (nResult == 0)
				{
					PublicTools.logDebug(sTag, "远程调用RpcSaveData成功");
					
					//上传成功后，返回的数据
					if("保存任务指令".equals(sFunc)){
						
						// The reply item is split on semicolons: the first segment becomes
						// sFaultID and the rest are joined with commas into sUrls. F1;u1;u2 gives
						// F1 and u1,u2, while a lone F1 updates only sFaultID and leaves sUrls as
						// it was.
						String sret = cResult.getItemAsString("sFaultID");
						String ret[] = sret.split(";");
						if(ret != null && ret.length >= 2){
							
							StringBuffer sb = new StringBuffer();
							
							for(int i = 1 ;i < ret.length;i++){
								
								sb.append(ret[i]).append(",");
								
							}
							// Cuts off the trailing comma left by the loop.
							this.sUrls = sb.substring(0, sb.length()-1);
							
						}
						
						sFaultID = ret[0];
					}
				}
				else
				{
					handleErrMsg(cResult, sErrMsg);
				}
			}
		}
		return nResult;
	}
	
	private BPowerPacket rpc(BPowerRPCThreadExecutor cExecutor, BPowerPacket cPkt, StringBuffer sErrMsg)
	{
		BPowerPacket cResult = null;
		
		try
		{
			BPowerRPCRequest cRequest = new BPowerRPCRequest();
			cRequest.Packet = cPkt;
			// A null result leaves its reason in the request's ErrorCode, which is turned into
			// text below.
			cResult = cExecutor.remoteCall(cRequest, false, DEF_WAIT_SECONDS);
			if(cResult == null)
			{
				sErrMsg.append(BPowerCode.getErrorMessage(cRequest.ErrorCode));
			}
		}
		catch(Exception e)
		{
			// Exceptions are not rethrown; the caller gets a null result and treats it as a failed
			// call.
			sErrMsg.append(e.getMessage());
			PublicTools.logDebug("RpcSaveData", e.getMessage());
		}
		return cResult;
	}
	
private void handleErrMsg(BPowerPacket result, StringBuffer sErrMsg)
{
	// 优先给出服务器返回的错误描述
	String sMsg = result.getBPErrMsg();
	if (sMsg != null)
	{
		sErrMsg.append(sMsg);
	}

	// 再分析错误码
	sMsg = BPowerCode.getHResultMessage(result.getResultItem());
	// Text from the result code is used only when the buffer is still empty. So a server message
	// takes precedence, and so does any text the caller had already put in the buffer.
	if ((sMsg != null) && (sErrMsg.length() < 1))
	{
		sErrMsg.append(sMsg);
	}
	PublicTools.logDebug("RpcSaveData", sErrMsg.toString());
}

	
	/**
	 * Passed to remoteCall as its wait time in seconds.
	 */
	private static final int DEF_WAIT_SECONDS = 0;
}
