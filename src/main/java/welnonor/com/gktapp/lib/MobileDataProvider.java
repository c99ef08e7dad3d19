/*
 * Acts as a client-side go-between for one screen or component and a remote server, reached
 * through a shared RPC executor. Each remote method builds a packet naming a module and function,
 * sends it through rpc(), and on success copies the reply into instance fields that callers read
 * back through the getters. queryDb exports returned data streams into local tables and exposes
 * the rows through getCursor(), while the vehicle lookups fill the shared sResultContent array
 * with formatted display lines. GPS and cell readings come from the device kernel, not the server,
 * and a few static helpers cover bitmap encoding, coordinate conversion and array search.
 */
package welnonor.com.gktapp.lib;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Base64;

import bpower.common.delphi.Delphi;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;
import bpower.mobile.rpc.BPowerRPCRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 用于远程访问服务器资料,放入类似中介者功能
 */
public class MobileDataProvider {

	/**
	 * Timeout passed to every remoteCall made by rpc(); it is static, so changing it affects all
	 * instances at once.
	 */
	public static int DEF_WAIT_SECONDS = 0;

	private static final String TAG_DB = "QueryDbResult";

	private String sClientParam;// 客户端参数
	/**
	 * Cursor from the most recent queryDb on any thread; getCursor() falls back to it only when
	 * the calling thread has not run a query itself.
	 */
	private Cursor ds;// 数据集
	/** Each thread's own last rows: screens run several queries at once through one provider. */
	private final ThreadLocal<Cursor> m_cThreadDs = new ThreadLocal<Cursor>();
	private InputStream imgeStream;// 地图或图片
	private int nStreamCnt;	
	private String sTitle;

	// GPS经纬度
	private double dblLat;
	private double dblLng;
	private String sGetGpsTime;
	// 基站
	private String sGetCellTime;
	private long iMnc;
	private long iLac;
	private long iCid;
	// getVehiclePos
	private int nStatus;// 状态
	private double fSpeed;
	private String sVehList;// 车辆列表

	/**
	 * Eleven display lines (indices 0 to 10) that both vehicle-position methods overwrite in
	 * place; getResultContent hands out this same array, so a later lookup changes what earlier
	 * callers hold.
	 */
	private String[] sResultContent = new String[10 + 1];

	public String[] getResultContent() {
		return sResultContent;
	}

	private double fDiff;

	private InputStream mapStream;

	private Context m_context;

	public MobileDataProvider(Context context) {
		m_context = context;
	}

	/**
	 * Returns the reply packet, or null when the call throws or the executor returns nothing; in
	 * both cases a message is appended to sErrMsg, so callers only need a null check.
	 */
	private BPowerPacket rpc(BPowerRPCThreadExecutor cExecutor,
			BPowerPacket cPkt, StringBuffer sErrMsg) {
		BPowerPacket cResult = null;
		try {
			BPowerRPCRequest cRequest = new BPowerRPCRequest();
			cRequest.Packet = cPkt;
			cResult = cExecutor.remoteCall(cRequest, false, DEF_WAIT_SECONDS);
			if (cResult == null)
				sErrMsg.append(BPowerCode.getErrorMessage(cRequest.ErrorCode));

		} catch (Exception e) {
			sErrMsg.append(e.getMessage());
		}
		return cResult;
	}

	/**
	 * The packet's own error text wins; the message derived from the result code is appended only
	 * when sErrMsg is still empty, so text left there by an earlier step suppresses it.
	 */
	private void handleErrMsg(BPowerPacket result, StringBuffer sErrMsg) {
		String sMsg = result.getBPErrMsg();
		if (sMsg != null)
			sErrMsg.append(sMsg);
		sMsg = BPowerCode.getHResultMessage(result.getResultItem());
		if (sMsg != null) {
			if (sErrMsg.length() < 1)
				sErrMsg.append(sMsg);
		}
	}

	public String getClientParam() {
		return sClientParam;
	}
	
	public Cursor getCursor() {
		// Prefers the cursor this thread stored during its own queryDb, so parallel queries
		// through one provider do not see each other's rows.
		return m_cThreadDs.get() != null ? m_cThreadDs.get() : ds;
	}

	public InputStream getImgeStream() {
		return imgeStream;
	}

	public double getLat() {
		return dblLat;
	}

	public double getLng() {
		return dblLng;
	}

	public String getGpsTime() {
		return sGetGpsTime;
	}

	public String getTitle() {
		return sTitle;
	}

	public String getCellTime() {
		return sGetCellTime;
	}

	public long getMnc() {
		return iMnc;
	}

	public long getLac() {
		return iLac;
	}

	public long getCid() {
		return iCid;
	}

	public int getStatus() {
		return nStatus;
	}

	public double getSpeed() {
		return fSpeed;
	}

	public double getDiff() {
		return fDiff;
	}

	public InputStream getMapStream() {
		return mapStream;
	}

	private int nTotal;
	private int nFree;
	private int nBusy;

	public int getTotal() {
		return nTotal;
	}

	public int getFree() {
		return nFree;
	}

	public int getBusy() {
		return nBusy;
	}

	public String getVehList() {
		// Normalises a missing list to an empty string so callers never get null, and stores that
		// empty string back into the field.
		if (sVehList == null)
			sVehList = "";
		return sVehList;
	}

	/**
	 * The three getItemAs helpers turn absent reply items into "", 0 or 0.0 instead of failing, so
	 * a missing field reads as an empty or zero value.
	 */
	private final String getItemAsString(BPowerPacket cResult, String sName) {
		return cResult.getItemAsStringDefault(sName, "");
	}

	private final int getItemAsInt(BPowerPacket cResult, String sName) {
		return cResult.getItemAsIntDefault(sName, 0);
	}
	private final double getItemAsDouble(BPowerPacket cResult, String sName) {
		return cResult.getItemAsDoubleDefault(sName, 0.0d);
	}
	/**
	 * QueryDb
	 * 
	 * @param cExecutor
	 *            RPC执行器
	 * @param sModName
	 *            模块名
	 * @param sFuncName
	 *            方法名
	 * @param sParam
	 *            参数
	 * @param QryID
	 *            查询ID，整数
	 * @param sErrMsg
	 *            返回错误信息
	 * @param stablename
	 *            数据表名
	 * @return -1 RPC调用失败， -2 查询未返回数据流
	 */

	public int queryDb(BPowerRPCThreadExecutor cExecutor, String sModName,
			String sFuncName, String sParam, int QryID, StringBuffer sErrMsg,
			String stablename) {
		// Returns the sum of both export results: for example 5 from the first stream and 3 from
		// the second gives 8. It returns -1 when the RPC fails or the server reports an error
		// (Result never leaves -1), and -2 when a reported stream is missing.
		System.out.println("queryDb");
		// 初始化为-1，表示异常
		int Result = -1;
		int Result2 = 0;
		BPowerPacket cResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(sModName, sFuncName);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("QryID", QryID);
		PublicTools.logDebug(TAG_DB, "正在远程查询queryDb");
		cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (cResult != null) {
			// 远程调用成功
			if (cResult.getResultItem() == 0) {
				PublicTools.logDebug(TAG_DB, "远程查询queryDb成功");
				// The returned query ID is read but not kept.
				getItemAsInt(cResult, "QryID");
				int nStreams = nStreamCnt = getItemAsInt(cResult, "nStreamCnt");
				sTitle = getItemAsString(cResult, "sTitle");
				sClientParam = getItemAsString(cResult, "sClientParam");
				BPowerPacketItemBinary cData1 = cResult
						.getBinaryItem("cStream1");
				if (cData1 == null)
					return -2;
				// Every query is exported into the same local tables ("ds", "ds2"): one export and
				// the reading of its rows at a time, or another thread's export replaces the table
				// under a cursor that has not read it yet.
				synchronized (MobileDataProvider.class) {
					AndroidDatasetExport cExport1 = new AndroidDatasetExport(
							m_context, "", stablename, cPkt);
					Result = cData1.getAsDataset(cExport1, false);
					if (Result > -1) {
						ds = cExport1.query(new String[] { "_id" });
						ds.getCount(); // reads the rows now
						m_cThreadDs.set(ds);
					}
					// A second stream is read only when the server reports more than one. Its rows are
					// copied into the caller's table and the cursor is requeried so they appear in ds.
					if (nStreams > 1) {
						BPowerPacketItemBinary cData2 = cResult
								.getBinaryItem("cStream2");
						if (cData2 == null)
							return -2;
						AndroidDatasetExport cExport2 = new AndroidDatasetExport(
								m_context, "", "ds2", cPkt);
						Result2 = cData2.getAsDataset(cExport2, false);
						if (Result2 > 0) {
							// Rows are appended only when the second export reports a positive
							// result; zero or a negative value leaves the table as the first
							// stream produced it.
							cExport2.execSQL("insert into " + stablename + " select * from ds2");
							ds.requery();
							ds.getCount();
						}
					}
				}
			}
			// 远程调用失败
			else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return Result + Result2;
	}

	/**
	 * Same flow as the other queryDb, but always exports into the fixed table "ds" and passes the
	 * caller's sort order to the cursor query.
	 */
	public int queryDb(BPowerRPCThreadExecutor cExecutor, String sModName,
			String sFuncName, String sParam, int QryID, String orders,
			StringBuffer sErrMsg) {
		int Result = -1;
		int Result2 = 0;
		BPowerPacket cResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(sModName, sFuncName);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("QryID", QryID);
		cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (cResult != null) {
			// 远程调用成功
			if (cResult.getResultItem() == 0) {
				getItemAsInt(cResult, "QryID");
				int nStreams = nStreamCnt = getItemAsInt(cResult, "nStreamCnt");
				sTitle = getItemAsString(cResult, "sTitle");
				sClientParam = getItemAsString(cResult, "sClientParam");
				BPowerPacketItemBinary cData1 = cResult
						.getBinaryItem("cStream1");
				if (cData1 == null)
					return -2;
				synchronized (MobileDataProvider.class) { // one export at a time, as above
					AndroidDatasetExport cExport1 = new AndroidDatasetExport(
							m_context, "", "ds", cPkt);
					Result = cData1.getAsDataset(cExport1, false);
					if (Result > -1) {
						ds = cExport1
								.query(new String[] { "_id" }, orders);
						ds.getCount();
						m_cThreadDs.set(ds);
					}
					if (nStreams > 1) {
						BPowerPacketItemBinary cData2 = cResult
								.getBinaryItem("cStream2");
						if (cData2 == null)
							return -2;
						AndroidDatasetExport cExport2 = new AndroidDatasetExport(
								m_context, "", "ds2", cPkt);
						Result2 = cData2.getAsDataset(cExport2, false);
						if (Result2 > 0) {
							// The target table is hard-wired to "ds", matching the export table
							// used just above.
							cExport2.execSQL("insert into ds select * from ds2");
							ds.requery();
							ds.getCount();
						}
					}
				}
			}
			// 远程调用失败
			else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return Result + Result2;
	}

	/**
	 * 取出地图或图片的数据流
	 * 
	 * @param cExecutor
	 *            RPC执行器
	 * @param sModName
	 *            模块名
	 * @param sFuncName
	 *            方法名
	 * @param sKey
	 *            提交的图片KEY值
	 * @param nWidth
	 *            取得图片的宽度
	 * @param nHeight
	 *            取得图片的高度
	 * @param isImage
	 *            是否是图片
	 * @param sErrMsg
	 *            返回错误信息
	 * @return -1 RPC调用失败，-2 未返回数据流
	 */
	public int getDataToIStream(BPowerRPCThreadExecutor cExecutor,
			String sModName, String sFuncName, String sKey,String sURL, int nWidth,
			int nHeight, int dwFlags, boolean isImage, StringBuffer sErrMsg) {
		// The result is whatever getValue reports for the written stream, -1 on RPC or server
		// failure, or -2 when no "aStream" item comes back.
		int Result = -1;
		BPowerPacket cResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.setSendFlags(2);
		// An image request with dwFlags 0 is redirected to a fixed function that takes the key as
		// a URL; any other combination calls the caller's function.
		cPkt.newFuncCall(sModName, isImage&&dwFlags==0?"根据URL取图像":sFuncName);
		// Width and height are sent only for images; a non-image request sends just the key under
		// "sURL".
		if (isImage) {
			if (dwFlags==0) {
				cPkt.addParam("sURL", sKey);
				cPkt.addParam("dwFlags", dwFlags);
			}else {
				cPkt.addParam("sKey", sKey);	
				cPkt.addParam("dwFlags", dwFlags);
			}

			cPkt.addParam("nWidth", nWidth);
			cPkt.addParam("nHeight", nHeight);
		} else {
			cPkt.addParam("sURL", sKey);
		}
		cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (cResult == null)
			Result = -1;
		else {
			if (cResult.getResultItem() == 0) {
				BPowerPacketItemBinary cData = cResult
						.getBinaryItem("aStream");
				if (cData == null)
					Result = -2;
				else {
					OutputStream cOutStm = new ByteArrayOutputStream();
					try {
						Result = cData.getValue(cOutStm);
					} catch (IOException e) {
						e.printStackTrace();
					}
					imgeStream = new ByteArrayInputStream(
							((ByteArrayOutputStream) cOutStm).toByteArray());
				}
			} else
				handleErrMsg(cResult, sErrMsg);
		}
		return Result;
	}

	// 返回0标识成功，失败返回57345
	public int getGPSData(String formatedate) {
		// 57345 is the only failure code this method returns; every parse or range failure below
		// returns it unchanged.
		int i = 57345;
		String sGPS = ClientKernel.getKernel().getMobile()
				.getProperty("gpsinfo1");
		// The device property is a key=value list; a missing "state" gives null, which
		// Integer.valueOf rejects with NumberFormatException, so it counts as failure the same way
		// a state below 1 does.
		HashMap<String, String> cMap = Delphi.splitConnectionString(sGPS);
		String sValue = cMap.get("state");
		try {
			if (Integer.valueOf(sValue).intValue() < 1)
				return i;
		} catch (NumberFormatException ex) {
			return i;
		}
		sValue = cMap.get("lat");
		try {
			// dblLat is assigned before the range check, so a rejected value above 360 still
			// remains in the field after returning failure. A missing key makes parseDouble throw,
			// which the broad catch also treats as failure.
			dblLat = Double.parseDouble(sValue);
			if (dblLat > 360) return i;
		} catch (Exception ex) {
			return i;
		}
		sValue = cMap.get("long");
		try {
			dblLng = Double.parseDouble(sValue);
		} catch (Exception ex) {
			return i;
		}
		// The time string is taken as stored, without parsing or reformatting.
		sGetGpsTime = cMap.get("update");
		return 0;
	}

	// 返回0标识成功
	public int getCellData(String formatedate) {

		// Always returns 0; the cell IDs are copied from whatever the kernel fills into the item,
		// and the timestamp is the current time in the system's display format.
		BPowerCellItem cCellItem = new BPowerCellItem();
		ClientKernel.getMobile().getCurrentCell(cCellItem);
		iCid = cCellItem.Cid;
		iLac = cCellItem.Lac;
		iMnc = cCellItem.Mnc;
		SimpleDateFormat sDF = new SimpleDateFormat(ClientKernel
				.getSysParams().getDisplayDateTimeFormat());
		sGetCellTime = sDF.format(new Date());
		return 0;
	}

	public int getVehList(BPowerRPCThreadExecutor cExecutor, double X,

	double Y, long nWidth, long nHeight, long nMnc, long nLac, long nCellid,
			String sType,
			double fMaxSpeed, StringBuffer sErrMsg) {
		// Returns 0 on success, filling the count fields and the list string read by the getters,
		// or -1 when the call or server fails.
		int Result = -1;
		BPowerPacket cResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall("移动数据提供者", "获取车辆分布列表");
		cPkt.addParam("sType", sType);
		cPkt.addParam("nWidth", nWidth);
		cPkt.addParam("nHeight", nHeight);
		cPkt.addParam("fMaxSpeed", fMaxSpeed);
		cPkt.addParam("X", X);
		cPkt.addParam("Y", Y);
		cPkt.addParam("MNC", nMnc);
		cPkt.addParam("LAC", nLac);
		cPkt.addParam("Cellid", nCellid);
		cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (cResult == null)
			Result = -1;
		else {
			// A failed reply leaves the previous counts and list in place, so the getters keep
			// returning the last successful values.
			if (cResult.getResultItem() == 0) {
				nTotal = getItemAsInt(cResult, "nTotal");
				nFree = getItemAsInt(cResult, "nFree");
				nBusy = getItemAsInt(cResult, "nBusy");
				sVehList = getItemAsString(cResult, "sVehList");
				Result = 0;
			} else
				handleErrMsg(cResult, sErrMsg);
		}
		return Result;
	}
	public int getVehiclePosDist(BPowerRPCThreadExecutor cExecutor, double X,
			double Y,long nMnc,
			long nLac,
			long nCellid,
			String sType, String sText,boolean bPerson, StringBuffer sErrMsg) {
		// Returns 0 after filling all eleven sResultContent lines, or -1 on failure; dwFlags tells
		// the server whether the lookup is for a person (1) or a vehicle (0).
		int Result = -1;
		BPowerPacket cResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall("移动数据提供者", "获取车辆位置及距离");
		cPkt.addParam("sType", sType);
		cPkt.addParam("sNum", sText);
		cPkt.addParam("CallerX", X);
		cPkt.addParam("CallerY", Y);	
		cPkt.addParam("MNC", nMnc);	
		cPkt.addParam("LAC", nLac);
		cPkt.addParam("Cellid", nCellid);
		if (bPerson) cPkt.addParam("dwFlags", 1);
		else cPkt.addParam("dwFlags", 0);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (cResult == null)
			Result = -1;
		else {
			if (cResult.getResultItem() == 0) {
				nStatus = getItemAsInt(cResult, "nStatus");
				fSpeed = getItemAsDouble(cResult, "fSpeed");
				fDiff = getItemAsDouble(cResult, "fDiff");
				String sValue = getItemAsString(cResult, "sNum");
				// Splits only at the first ';': "A123;Org;X" gives name "A123" and organisation
				// "Org;X", and a value with no ';' leaves the organisation line empty.
				String[] sValues = sValue.split(";",2);
				String sName, sOrg, sTypeName;
				if (bPerson) {
					sName = "姓名:%s";
					sOrg = "单位:%s";
					sTypeName = "类别:%s";
				} else {
					sName = "车牌号:%s";
					sOrg = "公司:%s";
					sTypeName = "车类:%s";
				}
				sResultContent[0] = String.format(sName, sValues[0]);
				sResultContent[1] = String.format(sOrg,
						sValues.length > 1 ? sValues[1] : "");
				sResultContent[2] = String.format(sTypeName,
						getItemAsString(cResult, "sType"));
				// A negative distance from the server selects the fixed no-coordinates text
				// instead of a number; otherwise it is shown with three decimals, for example
				// 1.2346 km as "1.235".
				sResultContent[3] = fDiff < 0 ?
					String.format("距离:%s","无法获取本机坐标") :
					String.format("距离:%.3f(km)", fDiff);
				sResultContent[4] = String.format("位置:%s",
						getItemAsString(cResult, "sPosDesc"));
				String sStatu = "";
				// Only statuses 0 and 1 have labels; any other value yields an empty status line.
				if (bPerson) {
					if (nStatus == 0) sStatu = "空闲";
					else if (nStatus == 1) sStatu = "忙碌";
				} else {
					if (nStatus == 0) sStatu = "空车";
					else if (nStatus == 1) sStatu = "重车";
				}
				
				sResultContent[5] = String.format("状态:%s", sStatu);
				sResultContent[6] = String.format("速度:%.3f(km/h)", fSpeed);
				sResultContent[7] = String.format("方向:%s",
						getItemAsString(cResult, "sDir"));
				sResultContent[8] = String.format("坐标:%.6f，%.6f",
						getItemAsDouble(cResult, "X"),
						getItemAsDouble(cResult, "Y"));
				sResultContent[9] = String.format("获取时间:%s",
						getItemAsString(cResult, "sReportTime"));
				SimpleDateFormat formatter = 
					new SimpleDateFormat("HH:mm");
				sResultContent[10] = String.format("当前位置获取时间:%s",
						formatter.format(new java.util.Date()));
				Result = 0;
			} else
				handleErrMsg(cResult, sErrMsg);
		}
		return Result;
	}
	public int getVehiclePos(BPowerRPCThreadExecutor cExecutor,
			String sType, String sText,boolean bPerson, StringBuffer sErrMsg) {
		int Result = -1;
		BPowerPacket cResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall("移动数据提供者", "获取车辆位置");
		cPkt.addParam("sType", sType);
		cPkt.addParam("sNum", sText);
		if (bPerson) cPkt.addParam("dwFlags", 1);
		else cPkt.addParam("dwFlags", 0);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (cResult == null)
			Result = -1;
		else {
			if (cResult.getResultItem() == 0) {
				nStatus = getItemAsInt(cResult, "nStatus");
				fSpeed = getItemAsDouble(cResult, "fSpeed");
				String sValue = getItemAsString(cResult, "sNum");
				String[] sValues = sValue.split(";",2);
				String sName, sOrg, sTypeName;
				if (bPerson) {
					sName = "姓名:%s";
					sOrg = "单位:%s";
					sTypeName = "类别:%s";
				} else {
					sName = "车牌号:%s";
					sOrg = "公司:%s";
					sTypeName = "车类:%s";
				}
				sResultContent[0] = String.format(sName, sValues[0]);
				sResultContent[1] = String.format(sOrg,
						sValues.length > 1 ? sValues[1] : "");
				sResultContent[2] = String.format(sTypeName,
						getItemAsString(cResult, "sType"));
				sResultContent[3] = String.format("距离:%s","无法获取本机坐标");
				sResultContent[4] = String.format("位置:%s",
						getItemAsString(cResult, "sPosDesc"));
				String sStatu = "";
				if (bPerson) {
					if (nStatus == 0) sStatu = "空闲";
					else if (nStatus == 1) sStatu = "忙碌";
				} else {
					if (nStatus == 0) sStatu = "空车";
					else if (nStatus == 1) sStatu = "重车";
				}
				
				sResultContent[5] = String.format("状态:%s", sStatu);
				sResultContent[6] = String.format("速度:%.3f(km/h)", fSpeed);
				sResultContent[7] = String.format("方向:%s",
						getItemAsString(cResult, "sDir"));
				sResultContent[8] = String.format("坐标:%.6f，%.6f",
						getItemAsDouble(cResult, "X"),
						getItemAsDouble(cResult, "Y"));
				sResultContent[9] = String.format("获取时间:%s",
						getItemAsString(cResult, "sReportTime"));
				SimpleDateFormat formatter = 
					new SimpleDateFormat("HH:mm");
				sResultContent[10] = String.format("当前位置获取时间:%s",
						formatter.format(new java.util.Date()));
				Result = 0;
			} else
				handleErrMsg(cResult, sErrMsg);
		}
		return Result;
	}

	/*
	 * 将Bitmap转换为byte[]
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect on the output bytes.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 根据GPS经纬度计算百度经纬度
	 * 
	 * @param lng
	 *            经度
	 * @param lat
	 *            纬度
	 * @return res[0] 经度， res[1] 纬度
	 */
	public static String[] getBaiduLngLat(String lng, String lat)
			throws IOException {
		// Sends the raw longitude and latitude strings unencoded in the query string of a
		// coordinate-conversion web service.
		URL url = new URL("http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x=" + lng + "&y="
				+ lat);
		URLConnection connection = url.openConnection();
		connection.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(
				connection.getOutputStream(), "utf-8");
		out.flush();
		out.close();
		String sCurrentLine;
		String sTotalString;
		sCurrentLine = "";
		sTotalString = "";
		InputStream l_urlStream = connection.getInputStream();
		BufferedReader l_reader = new BufferedReader(new InputStreamReader(
				l_urlStream));
		while ((sCurrentLine = l_reader.readLine()) != null) {
			if (!sCurrentLine.equals(""))
				sTotalString += sCurrentLine;
		}
		// Expects a one-line object of exactly three comma-separated fields: the outer braces are
		// stripped, the first field's value must be "0", and the other two are quoted Base64
		// strings decoded into longitude and latitude. Any other shape leaves both slots of the
		// result null.
		String results[] = sTotalString.substring(1,
				sTotalString.length() - 1).split("\\,");
		String[] result = new String[2];
		if (results.length == 3) {
			if (results[0].split("\\:")[1].equals("0")) {
				String mapX = results[1].split("\\:")[1];
				String mapY = results[2].split("\\:")[1];
				mapX = mapX.substring(1, mapX.length() - 1);
				mapY = mapY.substring(1, mapY.length() - 1);
				result[0] = new String(Base64.decode(mapX, Base64.DEFAULT));
				result[1] = new String(Base64.decode(mapY, Base64.DEFAULT));
				
			}
		}
		return result;
	}

	/**
	 * Returns the index of the first element starting with sub, or -1 when none does or either
	 * argument is null; an empty sub matches index 0 of any non-empty array.
	 */
	public static int findArrayStartString(final String[] ary, final String sub) {
		int pos = -1;
		if (ary != null && sub != null) {
			int icount = ary.length;
			for (int i = 0; i < icount; i++) {
				if (ary[i].startsWith(sub)) {
					pos = i;
					break;
				}
			}
		}
		return pos;
	}
}
