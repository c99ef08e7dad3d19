/*
 * Builds request packets for the remote object named OBJ_MWM_MANAGER, sends them, and turns each
 * reply into an int result plus text appended to caller-supplied StringBuffers. Each public method
 * names a function constant in newFuncCall and adds its parameters with addParam. It then sends
 * the packet through rpc, which returns null and appends a reason to sErrMsg when no reply comes
 * back. On a reply, a result item of zero leads the method to append named reply items to its
 * output buffers, and any other value goes through handleErrMsg. checkIn and FaultFinish can
 * instead queue the packet as a background task and return 0 at once. HandleEvent and GetTestScore
 * store a Cursor in the shared static dataset field, so getCursor must be read after the call and
 * before the next one replaces it.
 */
package welnonor.com.gktapp.lib;

import android.database.Cursor;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;
import bpower.mobile.rpc.BPowerRPCRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Every member is static, and dataset is the only field that changes, so all callers of
 * HandleEvent, GetTestScore and getCursor share one cursor slot.
 */
public class MobileWorkManager {
	/**
	 * Every packet built here passes this string to newFuncCall as the object name, paired with
	 * one of the function-name constants below.
	 */
	public static final String OBJ_MWM_MANAGER = "移动业务管理器";

	/**
	 * Function names passed to newFuncCall as the second argument; checkIn and FaultFinish also
	 * embed their constant in the description of a queued task.
	 */
	public final static String FN_MW_OBJREG = "对象登记";
	public final static String FN_MW_CHECKIN = "签到";
	public final static String FN_MW_SAVEEVENT = "上报事件";
	public final static String FN_MW_BAOCUNRENWUZHILING = "保存任务指令";
	public final static String FN_MW_SAVECASE = "案件登记";
	public final static String FN_MW_FAULTREPORT = "故障报修";
	public final static String FN_MW_FAULTUPDATE = "故障更新";
	public final static String FN_MW_FAULTASSIGN = "故障分派";
	public final static String FN_MW_FAULTFLOW = "故障流转";
	public final static String FN_MW_FAULTACCEPT = "接障处理";
	public final static String FN_MW_FAULTRESPONSE = "故障响应";
	public final static String FN_MW_FAULTREPAIR = "故障修复";
	public final static String FN_MW_FAULTCHECK = "故障验收";
	public final static String FN_MW_FAULTREJECT = "故障拒收";
	public final static String FN_MW_FAULTFINISH = "故障办结";
	public final static String FN_MW_FAULTUPDOUTSY = "故障更新外系统";
	public final static String FN_MW_FAULTOUTSYS = "故障退回外系统";
	public final static String FN_MW_FAULTWITHDRAW = "故障退回";
	public final static String FN_MW_COMPLAINTSIGN = "投诉流程签收";
	public final static String FN_MW_COMPLAINTTREAT = "投诉流程处理";
	public final static String FN_MW_TABLEQUERY = "跨系统台帐查询";
	public final static String FN_MW_EXECWEBSERVICE = "执行网络服务";
	public final static String FN_MW_GETPARAM = "跨系统取参数";
	public final static String FN_MW_SAVEEVENTATT = "保存事件附件";
	public final static String FN_MW_GETHandleEvent = "取待处理业务";
	public final static String FN_MW_GETTESTSCORE = "取检测评分";
	public final static String FN_MW_GETTESTPLAN = "取检测计划模板定义";
	public final static String FN_MW_LISTTESTPLAN = "取检测计划列表";
	public final static String FN_MW_TESTSCORE = "检测评分";
	public final static String FN_MW_SAVEATTACH = "保存附件";
	public final static String FN_MW_GETATTACH = "取附件";

	public final static String FN_MW_SHJUCAIJI = "数据采集";
	public final static String FN_MW_LOUDONGXINXICAIJI = "楼栋信息采集";
	public final static String FN_MW_JIANCHAXIANGXINXICAIJI = "检查项信息采集";
	public final static String FN_MW_DIAODUSHJUCAIJI = "调度数据采集";

	public final static String FN_MW_LAWBREAK = "违法案件";
	public final static String FN_MW_LUNEITINGCHE = "路内停车";
	public final static String FN_MW_MANXINGJIAOTONG = "慢行交通";
	public final static String FN_MW_YONGDUBAOGAO = "拥堵报告";
	public final static String FN_MW_DOSUBMIT = "业务提交";

	/**
	 * Set only by HandleEvent and GetTestScore, and only when their dataset export succeeds; it is
	 * null until then, and a failed export leaves the earlier cursor in place.
	 */
	private static Cursor dataset = null;

	/**
	 * Returns the stored reference itself, which may be null if no load has succeeded yet.
	 */
	public static Cursor getCursor() {
		return dataset;
	}

	/**
	 * Every call made through rpc passes this value as the wait argument of remoteCall, together
	 * with false as the second argument.
	 */
	private final static int DEF_WAIT_SECONDS = 0;

	/**
	 * Returns the reply packet, or null on failure; in both failure cases the reason is appended
	 * to sErrMsg rather than replacing it, so text already in the buffer stays. The public methods
	 * map a null return to the code 57345.
	 */
	private static BPowerPacket rpc(BPowerRPCThreadExecutor cExecutor, BPowerPacket cPkt, StringBuffer sErrMsg) {
		BPowerPacket cResult = null;
		try {
			BPowerRPCRequest cRequest = new BPowerRPCRequest();
			cRequest.Packet = cPkt;
			cResult = cExecutor.remoteCall(cRequest, false, DEF_WAIT_SECONDS);
			if (cResult == null) {
				// The request's ErrorCode is read after remoteCall returns and is turned into text
				// by BPowerCode.getErrorMessage.
				sErrMsg.append(BPowerCode.getErrorMessage(cRequest.ErrorCode));
			}
		} catch (Exception e) {
			// getMessage can be null, and StringBuffer.append then adds the four letters "null".
			sErrMsg.append(e.getMessage());
		}
		return cResult;
	}

	/**
	 * The server's own error text always goes in first. The text derived from the result code is
	 * added only while the buffer is still empty, so at most one of the two usually lands.
	 * Example: with an empty buffer, server text null and code text "y", the buffer ends as "y";
	 * with server text "x" it ends as "x" and "y" is dropped.
	 */
	private static void handleErrMsg(BPowerPacket result, StringBuffer sErrMsg) {
		String sMsg = result.getBPErrMsg();
		if (sMsg != null) {
			sErrMsg.append(sMsg);
		}
		sMsg = BPowerCode.getHResultMessage(result.getResultItem());
		if (sMsg != null) {
			if (sErrMsg.length() < 1) {
				sErrMsg.append(sMsg);
			}
		}

	}

	/**
	 * Uploads one file for sQianID. With bTaskSubmit true the packet is queued instead of sent,
	 * and the method returns 0 without a reply, so sURL stays untouched. Otherwise it calls the
	 * server synchronously and appends the returned sURL on success.
	 */
	public static int checkIn(BPowerRPCThreadExecutor cExecutor, String sQianID, double fLat, double fLng, int nMNC, int nLAC,
			int nCellID, String sFileName, boolean bTaskSubmit, String sGongNengXiang, StringBuffer sURL, StringBuffer sErrMsg) {
		BPowerPacket cPkt = new BPowerPacket();

		// 加入文件内容流
		cPkt.setSendFlags(1);
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_CHECKIN);
		cPkt.addParam("sQianID", sQianID);
		// Only the name part returned by ExtractFileName is sent as sFileName, while the stream
		// below is opened from the full path.
		cPkt.addParam("sFileName", SysUtils.ExtractFileName(sFileName));
		try {
			// Opening the stream before reading the size means a missing file fails here and lands
			// in the catch before anything is sent.
			FileInputStream cStream = new FileInputStream(sFileName);
			// FileSize is narrowed to int, so both the length given to addBinParam and the
			// nFileSize parameter wrap for files of 2 GiB or more.
			int nSize = (int) SysUtils.FileSize(sFileName);
			cPkt.addBinParam("pFileStream", cStream, nSize);
			cPkt.addParam("nFileSize", nSize);
		} catch (Exception e) {
			e.printStackTrace();
			sErrMsg.append(e.toString());
			// A fixed code for local file errors, distinct from 57345, which means the remote call
			// yielded no reply; the exception text is in sErrMsg.
			return -2147467259;
		}

		int nResult;
		if (bTaskSubmit) {
			ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
			cPktList.add(cPkt);
			// Each call gets a fresh ID from generateUniqueID, so submitting twice queues two
			// tasks. Example: sGongNengXiang "A" and sQianID "7" give the names "A_7" and "A_7_"
			// followed by the FN_MW_CHECKIN text.
			ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(), String.format("%s_%s", sGongNengXiang, sQianID), String.format("%s_%s_%s", sGongNengXiang, sQianID, FN_MW_CHECKIN), "", 0,
					cPktList, true);
			// Zero here only means the packet was queued; the server's outcome is not known to
			// this method.
			nResult = 0;
		} else {
			BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
			// A null reply means rpc has already appended the reason to sErrMsg.
			if (cResult == null)
				nResult = 57345;
			else {

				// Any non-zero server result is returned to the caller unchanged, after its text
				// is collected.
				nResult = cResult.getResultItem();
				if (nResult == 0) {
					sURL.append(cResult.getItemAsString("sURL"));
				} else {
					handleErrMsg(cResult, sErrMsg);
				}
			}

		}
		return nResult;
	}

	/**
	 * Sends the position fields Lat, Lng, MNC, LAC and CellID with the free-form sParam, and on a
	 * zero result appends the server's sEventID to the caller's buffer.
	 */
	public static int SaveEvent(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParam,
			StringBuffer sEventID, StringBuffer sErrMsg) {
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_SAVEEVENT);
		cPkt.addParam("Lat", fLat);
		cPkt.addParam("Lng", fLng);
		cPkt.addParam("MNC", nMNC);
		cPkt.addParam("LAC", nLAC);
		cPkt.addParam("CellID", nCellID);
		cPkt.addParam("sParam", sParam);

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				sEventID.append(cResult.getItemAsString("sEventID"));
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * Uploads a file alone, with the same open, size and error handling as checkIn but always
	 * synchronously, and appends the returned sURL on success.
	 */
	public static int SaveAttach(BPowerRPCThreadExecutor cExecutor, String sFileName, StringBuffer sURL, StringBuffer sErrMsg) {
		BPowerPacket cPkt = new BPowerPacket();

		// 加入文件内容流
		cPkt.setSendFlags(1);
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_SAVEATTACH);
		cPkt.addParam("sFileName", SysUtils.ExtractFileName(sFileName));
		try {
			FileInputStream cStream = new FileInputStream(sFileName);
			int nSize = (int) SysUtils.FileSize(sFileName);
			cPkt.addBinParam("pFileStream", cStream, nSize);
			cPkt.addParam("nFileSize", nSize);
		} catch (Exception e) {
			e.printStackTrace();
			sErrMsg.append(e.toString());
			return -2147467259;
		}

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				sURL.append(cResult.getItemAsString("sURL"));
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * Same as the overload above, except that sServerTag is sent as sServer before the file
	 * parameters.
	 */
	public static int SaveAttach(BPowerRPCThreadExecutor cExecutor, String sServerTag, String sFileName, StringBuffer sURL,
			StringBuffer sErrMsg) {
		BPowerPacket cPkt = new BPowerPacket();

		// 加入文件内容流
		cPkt.setSendFlags(1);
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_SAVEATTACH);
		cPkt.addParam("sServer", sServerTag);
		cPkt.addParam("sFileName", SysUtils.ExtractFileName(sFileName));
		try {
			FileInputStream cStream = new FileInputStream(sFileName);
			int nSize = (int) SysUtils.FileSize(sFileName);
			cPkt.addBinParam("pFileStream", cStream, nSize);
			cPkt.addParam("nFileSize", nSize);
		} catch (Exception e) {
			e.printStackTrace();
			sErrMsg.append(e.toString());
			return -2147467259;
		}

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				sURL.append(cResult.getItemAsString("sURL"));
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * Attaches a file to an existing event identified by sEventID, with step name, time and
	 * position. sFileType, sMemo and dwFlags are added after the file, so a file error returns
	 * -2147467259 before they are ever set.
	 */
	public static int SaveEventAttach(BPowerRPCThreadExecutor cExecutor, String sEventID, String sStepName, String sTime, double fLat,
			double fLng, int nMNC, int nLAC, int nCellID, String sFileName, String sFileType, String sMemo, long dwFlags, StringBuffer sURL,
			StringBuffer sErrMsg) {
		BPowerPacket cPkt = new BPowerPacket();

		// 加入文件内容流
		cPkt.setSendFlags(1);
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_SAVEEVENTATT);
		cPkt.addParam("sEventID", sEventID);
		cPkt.addParam("Lat", fLat);
		cPkt.addParam("Lng", fLng);
		cPkt.addParam("MNC", nMNC);
		cPkt.addParam("LAC", nLAC);
		cPkt.addParam("CellID", nCellID);
		cPkt.addParam("sStepName", sStepName);
		cPkt.addParam("sTime", sTime);
		cPkt.addParam("sFileName", SysUtils.ExtractFileName(sFileName));
		try {
			FileInputStream cStream = new FileInputStream(sFileName);
			int nSize = (int) SysUtils.FileSize(sFileName);
			cPkt.addBinParam("pFileStream", cStream, nSize);
			cPkt.addParam("nFileSize", nSize);
		} catch (Exception e) {
			e.printStackTrace();
			sErrMsg.append(e.toString());
			return -2147467259;
		}
		cPkt.addParam("sFileType", sFileType);
		cPkt.addParam("sMemo", sMemo);
		cPkt.addParam("dwFlags", dwFlags);

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				sURL.append(cResult.getItemAsString("sURL"));
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * Downloads the item named by sURL into the caller's stream. The stream is flushed first, and
	 * a flush failure is only printed and does not stop the call. The stream is neither closed
	 * here nor rewound, so the data is written after whatever it already holds.
	 */
	public static int GetAttach(BPowerRPCThreadExecutor cExecutor, String sURL, int dwFlags, OutputStream cStream, StringBuffer sErrMsg) {
		BPowerPacket cPkt = new BPowerPacket();
		try {
			cStream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Downloads and ExecWebService use send flag 2, while the file uploads use 1.
		cPkt.setSendFlags(2);
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_GETATTACH);
		cPkt.addParam("sURL", sURL);
		cPkt.addParam("dwFlags", dwFlags);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				// The reply's binary item "aStream" carries the file content.
				BPowerPacketItemBinary cData = cResult.getBinaryItem("aStream");
				try {
					// An IOException while copying turns a zero server result into -2147467259, so
					// the caller sees failure even though the server succeeded; the stream may
					// then hold part of the data.
					cData.getValue(cStream);
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("e is " + e.getMessage());
					sErrMsg.append(e.toString());
					nResult = -2147467259;
				}
			} else {
				handleErrMsg(cResult, sErrMsg);
				System.out.println("errr");
			}
		}
		return nResult;
	}

	/**
	 * Registers a case from position and sParam. On success it appends two reply items: the case
	 * number, read from the item spelled "sCaseNo", and the event ID.
	 */
	public static int SaveCase(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParam,
			StringBuffer sCaseNO, StringBuffer sEventID, StringBuffer sErrMsg) {
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_SAVECASE);
		cPkt.addParam("Lat", fLat);
		cPkt.addParam("Lng", fLng);
		cPkt.addParam("MNC", nMNC);
		cPkt.addParam("LAC", nLAC);
		cPkt.addParam("CellID", nCellID);
		cPkt.addParam("sParam", sParam);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				// The reply key is spelled "sCaseNo", unlike the buffer name; it must match the
				// reply item name.
				sCaseNO.append(cResult.getItemAsString("sCaseNo"));
				sEventID.append(cResult.getItemAsString("sEventID"));
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * Reports a fault from position and sParam, and on success appends three reply items
	 * (sFaultID, sFaultNO, sEventID) to their buffers in that order.
	 */
	public static int FaultReport(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParam,
			StringBuffer sFaultID, StringBuffer sFaultNO, StringBuffer sEventID, StringBuffer sErrMsg) {
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTREPORT);
		cPkt.addParam("Lat", fLat);
		cPkt.addParam("Lng", fLng);
		cPkt.addParam("MNC", nMNC);
		cPkt.addParam("LAC", nLAC);
		cPkt.addParam("CellID", nCellID);
		cPkt.addParam("sParam", sParam);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				sFaultID.append(cResult.getItemAsString("sFaultID"));
				sFaultNO.append(cResult.getItemAsString("sFaultNO"));
				sEventID.append(cResult.getItemAsString("sEventID"));
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * Sends no position, only sParam and sFaultID; the caller learns only the result code and any
	 * error text.
	 */
	public static int FaultUpdate(BPowerRPCThreadExecutor cExecutor, String sParam, String sFaultID, StringBuffer sErrMsg) {
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTUPDATE);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sFaultID", sFaultID);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0) {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// dwFlags小于0时不发送该参数
	public static int FaultCallFunc(BPowerRPCThreadExecutor cExecutor, String sFuncName, double fLat, double fLng, int nMNC, int nLAC,
			int nCellID, String sParam, String sFaultID, long dwFlags, StringBuffer sErrMsg) {
		// Shared sender for the fault workflow steps: sFuncName picks the server function, and
		// every step sends position, sParam and sFaultID. The wrappers below differ only in the
		// constant they pass and in whether they forward dwFlags.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, sFuncName);
		cPkt.addParam("Lat", fLat);
		cPkt.addParam("Lng", fLng);
		cPkt.addParam("MNC", nMNC);
		cPkt.addParam("LAC", nLAC);
		cPkt.addParam("CellID", nCellID);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sFaultID", sFaultID);
		// Example: FaultAccept passes -1, so its packet never holds dwFlags, while FaultAssign
		// passes the caller's value through, so dwFlags of 3 is sent and -1 is left out.
		if (dwFlags >= 0) {
			cPkt.addParam("dwFlags", dwFlags);
		}
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0) {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// 故障分派
	public static int FaultAssign(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParam,
			String sFaultID, long dwFlags, StringBuffer sErrMsg) {
		// Forwards the caller's dwFlags, so a negative value still leaves the parameter out.
		return FaultCallFunc(cExecutor, FN_MW_FAULTASSIGN, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, dwFlags, sErrMsg);
	}

	// 接障处理
	public static int FaultAccept(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParam,
			String sFaultID, StringBuffer sErrMsg) {
		// -1 makes the packet for this step carry no dwFlags.
		return FaultCallFunc(cExecutor, FN_MW_FAULTACCEPT, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, -1, sErrMsg);
	}

	// 故障响应
	public static int FaultResponse(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParam,
			String sFaultID, StringBuffer sErrMsg) {
		// Same shape as FaultAccept: no dwFlags, only the function constant differs.
		return FaultCallFunc(cExecutor, FN_MW_FAULTRESPONSE, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, -1, sErrMsg);
	}

	// 故障修复
	public static int FaultRepair(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParam,
			String sFaultID, StringBuffer sErrMsg) {
		// No dwFlags is sent for this step either.
		return FaultCallFunc(cExecutor, FN_MW_FAULTREPAIR, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, -1, sErrMsg);
	}

	// 故障验收
	public static int FaultCheck(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParam,
			String sFaultID, long dwFlags, StringBuffer sErrMsg) {
		// Like FaultAssign, this step forwards the caller's dwFlags.
		return FaultCallFunc(cExecutor, FN_MW_FAULTCHECK, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, dwFlags, sErrMsg);
	}

	// 故障拒收
	public static int FaultReject(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParam,
			String sFaultID, StringBuffer sErrMsg) {
		// No dwFlags; only the function constant sets it apart from the other fixed-flag steps.
		return FaultCallFunc(cExecutor, FN_MW_FAULTREJECT, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, -1, sErrMsg);
	}

	// 故障退回
	public static int FaultWithDraw(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParam,
			String sFaultID, StringBuffer sErrMsg) {
		// No dwFlags; this step differs from FaultOutSys below, which goes directly rather than
		// through FaultCallFunc and sends no position.
		return FaultCallFunc(cExecutor, FN_MW_FAULTWITHDRAW, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, -1, sErrMsg);
	}

	// 故障退回外系统
	public static int FaultOutSys(BPowerRPCThreadExecutor cExecutor, String sParam, String sFaultID, StringBuffer sErrMsg) {
		// Sends only sParam and sFaultID, without position or flags.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTOUTSYS);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sFaultID", sFaultID);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0) {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// 故障办结
	public static int FaultFinish(BPowerRPCThreadExecutor cExecutor, String sParam, String sFaultID, boolean bTaskSubmit,
			String sGongNengXiang, String sGuZhnagID, StringBuffer sErrMsg) {
		// Like checkIn, bTaskSubmit queues the packet and returns 0 without a reply. sFaultID goes
		// into the packet, while sGuZhnagID is used only in the task names. Example: "B" and "9"
		// give "B_9" and "B_9_" followed by the FN_MW_FAULTFINISH text.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTFINISH);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sFaultID", sFaultID);
		int nResult;
		if (bTaskSubmit) {
			ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
			cPktList.add(cPkt);
			ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(), String.format("%s_%s", sGongNengXiang, sGuZhnagID), String.format("%s_%s_%s", sGongNengXiang, sGuZhnagID, FN_MW_FAULTFINISH), "", 0,
					cPktList, true);
			nResult = 0;
		} else {
			BPowerRPCRequest cReq = new BPowerRPCRequest();
			cReq.Packet = cPkt;
			BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
			if (cResult == null) {
				nResult = 57345;
			} else {
				nResult = cResult.getResultItem();
				if (nResult != 0) {
					handleErrMsg(cResult, sErrMsg);
				}
			}
		}

		return nResult;
	}

	// 故障更新外系统
	public static int FaultUpdateOutSys(BPowerRPCThreadExecutor cExecutor, String sFaultID, long dwParam, StringBuffer sErrMsg) {
		// Sends a numeric dwParam with the fault ID; dwParam is always added, whatever its value.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTUPDOUTSY);
		cPkt.addParam("dwParam", dwParam);
		cPkt.addParam("sFaultID", sFaultID);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0) {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// 投诉流程签收
	public static int ComplaintSign(BPowerRPCThreadExecutor cExecutor, String sParam, String sComplaintID, StringBuffer sErrMsg) {
		// Same request shape as ComplaintTreat, keyed by sComplaintID; only the function constant
		// differs.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_COMPLAINTSIGN);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sComplaintID", sComplaintID);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0) {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// 投诉流程处理
	public static int ComplaintTreat(BPowerRPCThreadExecutor cExecutor, String sParam, String sComplaintID, StringBuffer sErrMsg) {
		// On success nothing is appended; the caller gets only the result code.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_COMPLAINTTREAT);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sComplaintID", sComplaintID);
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0) {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// 跨系统台帐查询
	public static int OutSysTableQuery(BPowerRPCThreadExecutor cExecutor, String sSysID, String sAccName, String sParam, int nHandle,
			long dwFlags, StringBuffer sTableName, StringBuffer sErrMsg) {
		// On a zero result the reply must carry the binary item "cStream2". It is exported into a
		// local table under the name "outsystable", and the resulting table name is appended to
		// sTableName. Unlike HandleEvent, no cursor is stored.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_TABLEQUERY);
		cPkt.addParam("sSysID", sSysID);
		cPkt.addParam("sAccName", sAccName);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("nHandle", nHandle);
		cPkt.addParam("dwFlags", dwFlags);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				BPowerPacketItemBinary cData2 = cResult.getBinaryItem("cStream2");
				if (cData2 == null) {
					// This early return skips handleErrMsg, so sErrMsg gets no text and sTableName
					// stays empty.
					return -2147467259;
				}
				// The result is exported into a local table, whose name is handed back in
				// sTableName; a failed export returns the same code as a missing item.
				AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "outsystable", cPkt);
				// getAsDataset reports failure with a negative value; HandleEvent tests the same
				// condition as greater than -1.
				if (cData2.getAsDataset(cExport, false) < 0) {
					return -2147467259;
				}
				sTableName.append(cExport.getTableName());
			}
			// Only a non-zero server result reads the error text.
			if (nResult != 0) {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// 跨系统取参数
	public static int OutSysGetParam(BPowerRPCThreadExecutor cExecutor, String sSysID, String sParam, StringBuffer sValue, StringBuffer sErrMsg) {
		// sValue is appended only on a zero result; any other result only collects error text.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_GETPARAM);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sSysID", sSysID);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				sValue.append(cResult.getItemAsString("sValue"));
			}
			if (nResult != 0) {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// 检测评分
	public static int TestScore(BPowerRPCThreadExecutor cExecutor, String sParam, StringBuffer sErrMsg) {
		// Sends sParam and returns only the result code.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_TESTSCORE);
		cPkt.addParam("sParam", sParam);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0) {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// 取待处理业务,结果通过getCursor取得
	public static int HandleEvent(BPowerRPCThreadExecutor cExecutor, String sProcName, String sParam, StringBuffer sErrMsg) {
		// A missing "cStream" item returns -2, not the -2147467259 used by OutSysTableQuery. A
		// failed export is silent: the method still returns 0, and getCursor keeps giving the
		// earlier cursor or null.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_GETHandleEvent);
		cPkt.addParam("sProcName", sProcName);
		cPkt.addParam("sParam", sParam);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				BPowerPacketItemBinary cData = cResult.getBinaryItem("cStream");
				if (cData == null) {
					return -2;
				}
				// 取出Ｄataset,准备导出
				AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "dataset", cPkt);
				if (cData.getAsDataset(cExport, false) > -1) {
					// The new cursor replaces the reference in the shared field; the previous one
					// is no longer reachable through getCursor.
					dataset = cExport.query(null, null);
				}
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// 取检测计划模板定义
	public static int GetTestPlan(BPowerRPCThreadExecutor cExecutor, String sPlanName, StringBuffer sPlanDefine, StringBuffer sItemDefine,
			StringBuffer sErrMsg) {
		// On success it appends two reply items, the plan definition and the item definition, each
		// to its own buffer.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_GETTESTPLAN);
		cPkt.addParam("sPlanName", sPlanName);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				sPlanDefine.append(cResult.getItemAsString("sPlanDefine"));
				sItemDefine.append(cResult.getItemAsString("sItemDefine"));
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// 取检测评分,结果通过getCursor取得
	public static int GetTestScore(BPowerRPCThreadExecutor cExecutor, String sProcName, String sParam, StringBuffer sErrMsg) {
		// The same steps as HandleEvent with another function constant; both write the shared
		// dataset field, so whichever call finishes last decides what getCursor returns.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_GETTESTSCORE);
		cPkt.addParam("sProcName", sProcName);
		cPkt.addParam("sParam", sParam);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				BPowerPacketItemBinary cData = cResult.getBinaryItem("cStream");
				if (cData == null) {
					return -2;
				}
				// 取出Ｄataset,准备导出
				AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "dataset", cPkt);
				if (cData.getAsDataset(cExport, false) > -1) {
					dataset = cExport.query(null, null);
				}
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// 取检测计划列表
	public static int ListTestPlan(BPowerRPCThreadExecutor cExecutor, String sParam, StringBuffer sPlanList, StringBuffer sErrMsg) {
		// Appends the single reply item sPlanList on success.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_LISTTESTPLAN);
		cPkt.addParam("sParam", sParam);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				sPlanList.append(cResult.getItemAsString("sPlanList"));
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	// 故障流转
	public static int FaultToNextStep(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID,
			String sParam, String sFaultID, String sCurStep, String sNextStep, long dwFlags, StringBuffer sErrMsg) {
		// Moves a fault from sCurStep to sNextStep. Unlike FaultCallFunc, dwFlags is always added
		// here, even when negative.
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTFLOW);
		cPkt.addParam("Lat", fLat);
		cPkt.addParam("Lng", fLng);
		cPkt.addParam("MNC", nMNC);
		cPkt.addParam("LAC", nLAC);
		cPkt.addParam("CellID", nCellID);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sFaultID", sFaultID);
		cPkt.addParam("sCurStep", sCurStep);
		cPkt.addParam("sNextStep", sNextStep);
		cPkt.addParam("dwFlags", dwFlags);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		int nResult;
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0) {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}
	
	//执行网络服务
	public static int ExecWebService(BPowerRPCThreadExecutor cExecutor,String sUrl,String sAction,String sNSUri,String sHeader,String sRequest,
			StringBuffer sResponse,StringBuffer sErrMsg)
	{
        // Passes URL, action, namespace URI, header and request text to the server function
        // FN_MW_EXECWEBSERVICE, and on a zero result appends the reply item sResponse.
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.setSendFlags(2);
        cPkt.newFuncCall(OBJ_MWM_MANAGER,FN_MW_EXECWEBSERVICE);
        cPkt.addParam("sUrl", sUrl);
        cPkt.addParam("sAction", sAction);
        cPkt.addParam("sNSUri", sNSUri);
        cPkt.addParam("sHeader", sHeader);
        cPkt.addParam("sRequest", sRequest);

        BPowerRPCRequest cReq = new BPowerRPCRequest();
        cReq.Packet = cPkt;
        BPowerPacket cResult =rpc(cExecutor,cPkt, sErrMsg);
        int nResult;
        if(cResult==null){
            nResult = 57345;
        }
        else{
            nResult = cResult.getResultItem();
            // Only a zero result reads sResponse; otherwise the buffer stays as it was and sErrMsg
            // gets the error text.
            if(nResult == 0) {                
            	sResponse.append(cResult.getItemAsString("sResponse"));
            }
            else{
                handleErrMsg(cResult,sErrMsg);
            }
        }
        return nResult;	
	}
	

}
