/*
 * Builds request packets for one remote object, named by OBJ_MOBILE_MANAGER, that stores and
 * answers position, cell-tower and user data. Each public method fills a new BPowerPacket with
 * newFuncCall and named parameters. It then either sends the packet synchronously through a
 * BPowerRPCThreadExecutor or queues it as a background task on ClientKernel. After a synchronous
 * call it reads the numeric result item and, on zero, copies named reply items into
 * caller-supplied StringBuffer or Var holders; a missing reply is reported as 57345. The rpc and
 * handleErrMsg helpers serve only the three executor-taking reporting methods, while the lookup
 * and save methods call remoteCall with the packet directly.
 */
package welnonor.com.gktapp.lib;

import bpower.common.Var;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.rpc.BPowerRPCRequest;

import java.util.ArrayList;

public class MobileManager {
	/**
	 * Remote object name passed as the first argument of every newFuncCall in this class; each
	 * FN_MP_ constant below is a function name on that object and is sent as the second argument.
	 */
	private static final String OBJ_MOBILE_MANAGER = "移动设备管理器";

	private static final String FN_MP_SETUSERSTAT = "设置状态";
    public static final String FN_MP_REPORTGPS = "上报GPS";	
    public static final String FN_MP_REPORTGPSLIST = "批量上报GPS";
    public static final String FN_MP_REPORTTASKGPS = "上报任务轨迹";
    private static final String FN_MP_GETPOS = "查询用户位置";
    private static final String FN_MP_SAVEPOS = "保存位置";
    private static final String FN_MP_GetUserInfo = "取用户信息";
    private static final String FN_MP_GETADDRESS = "根据经纬度查位置";
    private static final String FN_MP_GETADDRESS1 = "根据经纬度查位置及路名";
    private static final String FN_MP_GETBSADDR = "取基站位置描述";
    private static final String FN_MP_GETBSLATLNG = "取基站经纬度坐标";
    private static final String FN_MP_SAVEBSADDR = "保存基站位置描述";    
    private static final String FN_MP_SAVEBSLATLNG = "保存基站经纬度坐标";
  	/**
  	 * Wait argument for remoteCall, read only inside rpc; the direct remoteCall calls further down
  	 * pass a literal 0, so changing this value affects only reportGps, reportGpsList and
  	 * reportTaskGps when they call synchronously.
  	 */
  	private static final int DEF_WAIT_SECONDS = 0;

	// Synchronous remote call; on failure the error text is appended to sErrMsg
	private static BPowerPacket rpc(BPowerRPCThreadExecutor cExecutor, BPowerPacket cPkt, StringBuffer sErrMsg) {
		// Stays null when remoteCall throws as well as when it returns null, so callers see the
		// same null in both cases and only sErrMsg tells them apart.
		BPowerPacket cResult = null;
        try {
        	// Wrapping the packet in a BPowerRPCRequest, instead of passing the packet as the
        	// other methods do, leaves ErrorCode readable after the call; it is turned into text
        	// when no reply comes back.
        	BPowerRPCRequest cRequest=new BPowerRPCRequest();
        	cRequest.Packet=cPkt;
            cResult= cExecutor.remoteCall(cRequest,false,DEF_WAIT_SECONDS);
            if (cResult==null) {
    			sErrMsg.append(BPowerCode.getErrorMessage(cRequest.ErrorCode));
            }
        } catch (Exception e) {
			sErrMsg.append(e.getMessage());
        }
        return cResult;
	}
	
	/**
	 * Collects error text for a reply with a non-zero result: the server's BP error message first,
	 * then the text for the numeric result code, but only if the buffer is still empty.
	 */
	private static void handleErrMsg(BPowerPacket result, StringBuffer sErrMsg) {
		String sMsg;
        sMsg = result.getBPErrMsg();
        if (sMsg != null) {
        	sErrMsg.append(sMsg);
        }
        
		// The buffer belongs to the caller, so text already in it also suppresses the result-code
		// text. For example, if getBPErrMsg returns "x", the buffer length becomes 1 and the
		// result-code message is skipped.
		sMsg = BPowerCode.getHResultMessage(result.getResultItem());
		if(sMsg != null && sErrMsg.length() < 1) {
			sErrMsg.append(sMsg);
		}
	}
	
    /**
     * Reports one position with cell identifiers, extra parameters and statuses. With bTaskSubmit
     * true the packet is queued, cExecutor is not used, 0 is returned and sPlanidRet stays
     * untouched. Otherwise the call is synchronous and, on a zero result, the reply's sPlanID item
     * is appended to sPlanidRet.
     */
    public static int reportGps(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParams, int nUserStatus, int nGPSStatus, 
    		boolean bTaskSubmit, String sGongNengXiang, String splanid, StringBuffer sPlanidRet, 
    		StringBuffer sErrMsg) 
    {
    	System.out.println("UserStatus:" + nUserStatus);
       
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_REPORTGPS);
        cPkt.addParam("Lat", fLat);
        cPkt.addParam("Lng", fLng);
        cPkt.addParam("MNC", nMNC);
        cPkt.addParam("LAC", nLAC);
        cPkt.addParam("CellID", nCellID);    
        cPkt.addParam("sParams", sParams);
        cPkt.addParam("UserStatus", nUserStatus);
        cPkt.addParam("GPSStatus", nGPSStatus);
        
        int nResult;
        
	    if (bTaskSubmit) {
    		ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
		    cPktList.add(cPkt);
		    
		    // The task id comes from generateUniqueID; the next two arguments join the function
		    // name and plan id. With sGongNengXiang "A" and splanid "12" they are "A_12" and
		    // "A_12_" followed by the report label.
		    ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(),
	    			String.format("%s_%s", sGongNengXiang, splanid), 
	    			String.format("%s_%s_%s", sGongNengXiang, splanid, "上报GPS"), "", 0, cPktList, true);
		    // 0 here only means the task was queued; the server's answer is not seen by this
		    // method.
		    nResult = 0;
	    } else {
	        BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
	       
	    	if (cResult==null) {
	    		// Same code every method in this class returns when no reply object is available.
	    		nResult = 57345; 
	    	} else  {
    	        nResult = cResult.getResultItem();
		    	if (nResult != 0) {
		    		handleErrMsg(cResult, sErrMsg);
		    	} else {
		    		// Reached only on a zero result, so the plan id is appended only after a
		    		// successful synchronous call.
		    		sPlanidRet.append(cResult.getItemAsString("sPlanID"));
		    	}
	    	}
	    }
	    
	    return nResult;
    }
    
    
    /**
     * Queue-only variant with no executor and no plan-id output. It never writes sErrMsg and
     * always returns 0.
     */
    public static int reportGps(double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParams, int nUserStatus, int nGPSStatus,
    		String sGongNengXiang, String splanid, StringBuffer sErrMsg) 
    {
    	System.out.println("UserStatus:" + nUserStatus);
       
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_REPORTGPS);
        cPkt.addParam("Lat", fLat);
        cPkt.addParam("Lng", fLng);
        cPkt.addParam("MNC", nMNC);
        cPkt.addParam("LAC", nLAC);
        cPkt.addParam("CellID", nCellID);    
        cPkt.addParam("sParams", sParams);
        cPkt.addParam("UserStatus", nUserStatus);
          cPkt.addParam("GPSStatus", nGPSStatus);
        
        {
    		ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
		    cPktList.add(cPkt);
		    // BPowerObject._DEBUG chooses between plain addTask and addTaskWithFlags with flags 7.
		    // The other arguments are identical, so the task keys match those built by the
		    // executor overload.
		    if(BPowerObject._DEBUG){
			    ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(),
		    			String.format("%s_%s", sGongNengXiang, splanid), 
		    			String.format("%s_%s_%s", sGongNengXiang, splanid, "上报GPS"), "", 0, cPktList, true);
		    }else{
		    	 ClientKernel.getKernel().addTaskWithFlags(BPowerBGTask.generateUniqueID(),
			    			String.format("%s_%s", sGongNengXiang, splanid), 
			    			String.format("%s_%s_%s", sGongNengXiang, splanid, "上报GPS"), "", 0, cPktList, true,
			    			7);
		    }
	    } 
	    return  0;
    }
    
    /**
     * Sends a batch of positions already packed into sParams as a single parameter. It uses the
     * same queue-or-call split as reportGps, but a successful synchronous reply yields only the
     * result code.
     */
    public static int reportGpsList(BPowerRPCThreadExecutor cExecutor, 
    		String sParams, boolean bTaskSubmit,
    		String sGongNengXiang, String splanid, 
    		StringBuffer sErrMsg) 
    {
    	 BPowerPacket cPkt = new BPowerPacket();
         cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_REPORTGPSLIST);        
         cPkt.addParam("sParams", sParams);
         
         int nResult;
	     if (bTaskSubmit) {
    		 ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
		     cPktList.add(cPkt);
		    
		     ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(),
		    			String.format("%s_%s", sGongNengXiang, splanid), 
		    			String.format("%s_%s_%s", sGongNengXiang, splanid, "批量上报GPS"), "", 0, cPktList, true);
		     nResult = 0;
	     } else {
	         BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
			    	
		     if (cResult==null) {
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
    
    /**
     * Queue-only batch variant. It never writes sErrMsg, always returns 0, and has the same _DEBUG
     * switch between addTask and addTaskWithFlags as the queue-only reportGps.
     */
    public static int reportGpsList(String sParams, String sGongNengXiang, String splanid, 
    		StringBuffer sErrMsg) 
    {
    	 BPowerPacket cPkt = new BPowerPacket();
         cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_REPORTGPSLIST);        
         cPkt.addParam("sParams", sParams);
	     
		 ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
		 cPktList.add(cPkt);
		 
		 if(BPowerObject._DEBUG){
			    ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(),
		    			String.format("%s_%s", sGongNengXiang, splanid), 
		    			String.format("%s_%s_%s", sGongNengXiang, splanid, "批量上报GPS"), "", 0, cPktList, true);
		    }else{
		    	 ClientKernel.getKernel().addTaskWithFlags(BPowerBGTask.generateUniqueID(),
			    			String.format("%s_%s", sGongNengXiang, splanid), 
			    			String.format("%s_%s_%s", sGongNengXiang, splanid, "批量上报GPS"), "", 0, cPktList, true, 7);
		    }
		     
		 return 0;
    }
    
    /**
     * Reports a task track packed into sParams. The task key uses srenwuid in place of a plan id.
     * On a zero synchronous result the reply item sKaiShiOrJieShuShiJian is appended to
     * sKaishiOrJieShuShijian; the queued path leaves it untouched.
     */
    public static int reportTaskGps(BPowerRPCThreadExecutor cExecutor, 
    		String sParams, boolean bTaskSubmit, 
    		String sGongNengXiang, String srenwuid, 
    		StringBuffer sKaishiOrJieShuShijian, 
    		StringBuffer sErrMsg) 
    {
    	 BPowerPacket cPkt = new BPowerPacket();
         cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_REPORTTASKGPS);        
         cPkt.addParam("sParams", sParams);
         int nResult;
         if (bTaskSubmit) {
     		ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
		     cPktList.add(cPkt);
		    
		     ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(),
		    			String.format("%s_%s", sGongNengXiang, srenwuid), 
		    			String.format("%s_%s_%s", sGongNengXiang, srenwuid, "上报任务轨迹"), "", 0, cPktList, true);
		     nResult = 0;
		 } else {
	         BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
			    	
		     if (cResult==null) {
		    	 nResult = 57345; 
		     } else {
			     nResult = cResult.getResultItem();
			     if (nResult != 0) {
			        	 handleErrMsg(cResult, sErrMsg);
			     } else {
			    	 // The reply item name differs in letter case from the buffer parameter; the
			    	 // string literal is what is looked up in the reply.
			    	 sKaishiOrJieShuShijian.append(cResult.getItemAsString("sKaiShiOrJieShuShiJian"));
			     }
		     }
		}
        
	    return nResult;
    	
    }
    
    /**
     * Queue-only task-track variant. Unlike the other two queue-only overloads, it always uses
     * plain addTask, with no _DEBUG branch and no flags, and it returns 0.
     */
    public static int reportTaskGps(String sParams, 
    		String sGongNengXiang, String srenwuid, 
    		StringBuffer sErrMsg) 
    {
    	 BPowerPacket cPkt = new BPowerPacket();
         cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_REPORTTASKGPS);        
         cPkt.addParam("sParams", sParams);
         
     	 ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
	     cPktList.add(cPkt);
	    
	     ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(),
	    			String.format("%s_%s", sGongNengXiang, srenwuid), 
	    			String.format("%s_%s_%s", sGongNengXiang, srenwuid, "上报任务轨迹"), "", 0, cPktList, true);
	     return 0;
    	
    }
    
    /**
     * Stores a position and statuses directly on the server. Exceptions from remoteCall are caught
     * and dropped, so any failure shows only as the 57345 return with no message.
     */
    public static int SavePos(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng,
    		int nMNC, int nLAC, int nCellID, int nUserStatus, int nGPSStatus) {
    	System.out.println("UserStatus:" + nUserStatus);
        BPowerPacket cPkt = new BPowerPacket();
        
        cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_SAVEPOS);
        cPkt.addParam("Lat", fLat);
        cPkt.addParam("Lng", fLng);
        cPkt.addParam("MNC", nMNC);
        cPkt.addParam("LAC", nLAC);
        cPkt.addParam("CellID", nCellID);        
        cPkt.addParam("UserStatus", nUserStatus);
        cPkt.addParam("GPSStatus", nGPSStatus);
        
    	BPowerPacket cResult = null;
        try {
            cResult= cExecutor.remoteCall(cPkt,false,0);
        } catch (Exception e) {
        }
        return (cResult==null ? 57345:cResult.getResultItem());
    }
    
    
    /**
     * The Var holders are both input and output. The Mobile and UserName values are sent as query
     * parameters and, on a zero result, are overwritten with the reply's values along with Lat,
     * Lng, UserStatus and ReportedTime. There is no try block, so an exception from remoteCall
     * reaches the caller.
     */
    public static int GetLastPos(BPowerRPCThreadExecutor cExecutor, 
    		Var<String> Mobile, Var<String> UserName, 
    		Var<Double> Lat, Var<Double> Lng, Var<Long> UserStatus, Var<String> ReportedTime) {
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_GETPOS);
        cPkt.addParam("Mobile", (String) Mobile.getValue());
        cPkt.addParam("UserName", (String) UserName.getValue());
        
        BPowerPacket cResult=cExecutor.remoteCall(cPkt,false,0);
        
        int nResult;
        if (cResult==null) {
        	nResult = 57345; 
        } else {
	        nResult = cResult.getResultItem();
	        if (nResult == 0) {
	        	Mobile.setValue(cResult.getItemAsString("Mobile"));
	            UserName.setValue(cResult.getItemAsString("UserName"));
	            // Numeric items are read by the index that findItemIndex returns for the name,
	            // while string items are read by name directly.
	            Lat.setValue(cResult.getItemAsDouble(cResult.findItemIndex("Lat")));
	            Lng.setValue(cResult.getItemAsDouble(cResult.findItemIndex("Lng")));
	            UserStatus.setValue(cResult.getItemAsLong(cResult.findItemIndex("UserStatus")));
	            ReportedTime.setValue(cResult.getItemAsString("ReportedTime"));
	        }
        }
        return nResult;
    }
    
    
    /**
     * Looks up a user by number. On a zero result it appends six reply fields to the given
     * buffers. An exception from remoteCall adds its message to sErrMsg and leads to the 57345
     * return.
     */
    public static int GetUserInfoByNo(BPowerRPCThreadExecutor cExecutor,
    		String sUserNo, StringBuffer sUserName, StringBuffer sUserOrg, StringBuffer sPhone,
    		StringBuffer sDuty, StringBuffer sIMEI, StringBuffer sIMSI, StringBuffer sErrMsg) 
    {
    	BPowerPacket cPkt = new BPowerPacket();
        cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_GetUserInfo);        
        cPkt.addParam("UserNo", sUserNo);
	     
        BPowerPacket cResult = null;
	    try {
	    	cResult = cExecutor.remoteCall(cPkt,false, 0);
	    } catch (Exception e) {
			sErrMsg.append(e.getMessage());
	    }
	    int nResult;
	    if (cResult == null) {
	    	nResult = 57345; 
	    } else {
	        nResult = cResult.getResultItem();
	        if (nResult == 0) {
	            sUserName.append(cResult.getItemAsString("UserName"));
	        	sUserOrg.append(cResult.getItemAsString("UserOrg"));
	        	sPhone.append(cResult.getItemAsString("Phone"));
	        	sDuty.append(cResult.getItemAsString("Duty"));
	        	sIMEI.append(cResult.getItemAsString("IMEI"));
	        	sIMSI.append(cResult.getItemAsString("IMSI"));	
	        }
		    // Runs for any non-null reply, so the server's BP error message is appended to sErrMsg
		    // on success as well as on failure.
		    sErrMsg.append(cResult.getBPErrMsg());
	    }
        return nResult;
    }
    
    /**
     * Converts a latitude/longitude pair to an address through the remote call. Exceptions are
     * dropped, so failure gives 57345 and leaves sAddress unchanged.
     */
    public static int GetAddress(BPowerRPCThreadExecutor cExecutor, double lat, 
    		double lng, StringBuffer sAddress) {
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_GETADDRESS);
        cPkt.addParam("Lat", lat);
        cPkt.addParam("Lng", lng);
        
        BPowerPacket cResult = null;
        try {
            cResult = cExecutor.remoteCall(cPkt,false,0);
        } catch (Exception e) {
        }
        int nResult;
        if (cResult == null) {
        	nResult = 57345; 
        } else {
	        nResult = cResult.getResultItem();
	        if (nResult == 0) {
	            sAddress.append(cResult.getItemAsString("sAddress"));
	        }
        }
        return nResult;
    }
    
    /**
     * Same flow as GetAddress, but calls the function that also returns a road; both items are
     * appended only on a zero result.
     */
    public static int GetAddress1(BPowerRPCThreadExecutor cExecutor, double lat,
    		double lng, StringBuffer sAddress, StringBuffer sRoad) {
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_GETADDRESS1);
        cPkt.addParam("Lat", lat);
        cPkt.addParam("Lng", lng);
        
        BPowerPacket cResult = null;
        try {
            cResult = cExecutor.remoteCall(cPkt,false,0);
        } catch (Exception e) {
        }
        int nResult;
        if (cResult == null) {
        	nResult = 57345; 
        } else {
	        nResult = cResult.getResultItem();
	        if (nResult == 0) {
	            sAddress.append(cResult.getItemAsString("sAddress"));
	            sRoad.append(cResult.getItemAsString("sRoad"));
	        }
        }
        return nResult;
    }
    
    /**
     * Looks up the stored description of a cell identified by the MNC, LAC and CellID triple, the
     * same parameter names reportGps and SavePos send. Exceptions are dropped, as in GetAddress.
     */
    public static int GetBSAddr(BPowerRPCThreadExecutor cExecutor, int MNC, int LAC,
    		int CellID, StringBuffer sAddress) {
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_GETBSADDR);
        cPkt.addParam("MNC",  MNC);
        cPkt.addParam("LAC",  LAC);
        cPkt.addParam("CellID",  CellID);
        
        BPowerPacket cResult = null;
        try {
            cResult = cExecutor.remoteCall(cPkt,false,0);
        } catch (Exception e) {
        }
        int nResult;
        if (cResult == null) {
        	nResult = 57345; 
        } else {
	        nResult = cResult.getResultItem();
	        if (nResult == 0) {
	            sAddress.append(cResult.getItemAsString("sAddress"));
	        }
        }
        return nResult;
    }

    /**
     * Cell-to-coordinate lookup. Lat and Lng are written only on a zero result, and exceptions
     * from remoteCall are not caught here.
     */
    public static int GetBSLatLng(BPowerRPCThreadExecutor cExecutor, int MNC, int LAC, 
    		int CellID, Var<Double> Lat, Var<Double> Lng) {
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_GETBSLATLNG);
        cPkt.addParam("MNC",  MNC);
        cPkt.addParam("LAC",  LAC);
        cPkt.addParam("CellID",  CellID);
        
        BPowerPacket cResult = cExecutor.remoteCall(cPkt,false,0);
        int nResult;
        if (cResult == null) {
        	nResult = 57345; 
        } else {
	        nResult = cResult.getResultItem();
	        if (nResult == 0) {
	            Lat.setValue(cResult.getItemAsDouble(cResult.findItemIndex("Lat")));
	            Lng.setValue(cResult.getItemAsDouble(cResult.findItemIndex("Lng")));
	        }
        }
        return nResult;
    }
    
    /**
     * Saves a cell description. The flags go out under the parameter name "dwFlags", whereas
     * SaveBSLatLng sends "dwFlag", so each spelling is part of its own request. Only the result
     * code comes back.
     */
    public static int SaveBSAddr(BPowerRPCThreadExecutor cExecutor, int MNC, int LAC, 
    		 int CellID, String sAddress, long dwFlags){
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_SAVEBSADDR);
        cPkt.addParam("MNC",  MNC);
        cPkt.addParam("LAC",  LAC);
        cPkt.addParam("CellID",  CellID);
        cPkt.addParam("sAddress",  sAddress);
        cPkt.addParam("dwFlags",  dwFlags);
        
        BPowerPacket cResult = cExecutor.remoteCall(cPkt, false, 0);
        
        return (cResult==null ? 57345:cResult.getResultItem());
    } 
    
    /**
     * Saves coordinates for a cell. It returns 57345 on a null reply and otherwise the result
     * code; an exception from remoteCall reaches the caller.
     */
    public static int SaveBSLatLng(BPowerRPCThreadExecutor cExecutor, int nMNC, int nLAC,
    		int nCellID, double fLat, double fLng, long dwFlag) {
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_SAVEBSLATLNG);
        cPkt.addParam("MNC",  nMNC);
        cPkt.addParam("LAC",  nLAC);
        cPkt.addParam("CellID",  nCellID);
        cPkt.addParam("Lat",  fLat);
        cPkt.addParam("Lng",  fLng);
        cPkt.addParam("dwFlag", dwFlag);
        
        BPowerPacket cResult = cExecutor.remoteCall(cPkt, false, 0);
        return (cResult==null ? 57345:cResult.getResultItem());

    }
    
    /**
     * Sends a status value together with the current cell and coordinates. The reply's BP error
     * message is appended to sErrMsg whatever the result code; sErrMsg is left alone only when
     * there is no reply.
     */
    public static int SetUserStatus(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, 
    		int nMNC, int nLAC, int nCellID,long dwStatus, StringBuffer sErrMsg) {
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_SETUSERSTAT);
        
        cPkt.addParam("MNC",  nMNC);
        cPkt.addParam("LAC",  nLAC);
        cPkt.addParam("CellID",  nCellID);
        cPkt.addParam("Lat",  fLat);
        cPkt.addParam("Lng",  fLng);
        
        cPkt.addParam("dwStatus",  dwStatus);
        
        BPowerPacket cResult = cExecutor.remoteCall(cPkt, false, 0);
        
        int nResult;
        if (cResult == null) {
        	nResult = 57345;
        } else {
        	nResult = cResult.getResultItem();
        	sErrMsg.append(cResult.getBPErrMsg());
        }
        
        return nResult;
    } 
}
