/*
 * Holds one attachment's file details together with the location and cell at the moment the record
 * is made. The constructor reads the GPS fix and the current cell, and the location fields keep
 * their "0" defaults when either read fails.
 */
package welnonor.com.gktapp.lib;

import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.lib.ClientKernel;

import java.io.Serializable;

public class AttachInfor implements Serializable
{
	private static final long serialVersionUID = -6682099278430536250L;
	public int       	ID = 0;
	public String 		sFilePath = "";
	public String 		sFileName = "";
	public String 		sFileType = "";
	public String 		Lat = "0";
	public String 		Lng = "0";
	public String 		Mnc = "0";
	public String 		Lac = "0";
	public String 		Cid = "0";
	public String 		Time = "";
	public String  		URL="";
	public String		sSmallPicString="";
	public String		sSmallPicPath="";
	public AttachInfor()
	{
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		if (PublicTools.getGPSInfo(cGPSInfo)) {
			// Five decimals, so a latitude of 22.543096 is stored as "22.54310".
			Lat = String.format("%.5f", cGPSInfo.Latitude);
			Lng = String.format("%.5f", cGPSInfo.Longitude);
		}
		BPowerCellItem cCell = new BPowerCellItem();
		if( ClientKernel.getMobile().getCurrentCell(cCell)==true ){
			Mnc = String.valueOf(cCell.Mnc);
			Lac = String.valueOf(cCell.Lac);
			Cid = String.valueOf(cCell.Cid);
		}
	}
}
