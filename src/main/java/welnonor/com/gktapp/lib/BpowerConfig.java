/*
 * Stores ip, port and imsi behind string keys matched without regard to case. An unknown key reads
 * as "" and is ignored on write, while a known key that was never set reads as null.
 */
package welnonor.com.gktapp.lib;

public class BpowerConfig{
	private String ip;
	private String port;
	private String imsi;

	public BpowerConfig(){

	}

	public String getValue(String skey){
		String sValue="";
		if( "ip".equalsIgnoreCase(skey)){
			sValue=ip;
		}else if("port".equalsIgnoreCase(skey)){
			sValue=port;
		}else if("imsi".equalsIgnoreCase(skey)){
			sValue=imsi;
		}
		return sValue;
	}

	public void setValue(String skey,String svalue){
		if( "ip".equalsIgnoreCase(skey)){
			ip=svalue;
		}else if("port".equalsIgnoreCase(skey)){
			port=svalue;
		}else if("imsi".equalsIgnoreCase(skey)){
			imsi=svalue;
		}
	}
	
}
