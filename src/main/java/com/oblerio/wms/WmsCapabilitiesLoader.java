/*
 * Fetches the capabilities document from a fixed URL with a blocking GET and parses it with
 * CapabilitiesParser. The result is published in the static serverInfo. loadCapabilities returns
 * true only when the status is 200, the content type contains "xml" and parsing succeeds;
 * otherwise it returns false.
 */
package com.oblerio.wms;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.SAXException;

/**
 * 加载服务器参数对象
 */
public class WmsCapabilitiesLoader {
	CapabilitiesListener listener; //定义服务器地址信息事件处理器
	/**
	 * Static, so it is shared by all loaders; each successful parse replaces it.
	 */
	public static WmsServerInfo serverInfo;//定义wms服务器信息
	private static final int CONNECT_TIMEOUT = 20 * 1000;//定义连接服务器超时时间
	private static final int SOCKET_TIMEOUT = 20 * 1000;//定义Socket超时时间
	private static final String CAPABILITIES_URL="http://203.0.113.10:8090/MAPSERVICE/smwms?VERSION=1.0.0&REQUEST=GetCapabilities&service=WMS";

	public WmsCapabilitiesLoader(CapabilitiesListener listener) {
		this.listener = listener;
	}

	// 请求服务器的一些参数

	public boolean loadCapabilities(){
		boolean rt=false;
		// Builds fresh params and a new client on every call, with 20-second connect and read
		// timeouts.
		HttpParams HTTP_PARAMS = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(HTTP_PARAMS, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(HTTP_PARAMS, SOCKET_TIMEOUT);
		HttpGet getRequest = new HttpGet();
		getRequest.setURI(URI.create(CAPABILITIES_URL));
		HttpClient httpClient = new DefaultHttpClient(HTTP_PARAMS);
		HttpResponse getResponse;
		try {
			// Network and protocol failures return false instead of throwing.
			getResponse = httpClient.execute(getRequest);
		} catch (ClientProtocolException e) {
			return rt;
		} catch (IOException e) {
			return rt;
		}
		
		InputStream is;
		try {
			is = getResponse.getEntity().getContent();
		} catch (IOException e) {
			return rt;
		}
		
		// Only exactly 200 is accepted, not other 2xx codes.
		if(getResponse.getStatusLine().getStatusCode()==200)
		{

			Header h =getResponse.getEntity().getContentType();
			// Matches by substring, so both text/xml and application/vnd.ogc.wms_xml pass. A
			// missing Content-Type header returns false.
			if(null!=h && h.getValue().indexOf("xml")>=0){
				try {
					CapabilitiesParser cp=new CapabilitiesParser();
					// The body is decoded as UTF-8.
					Xml.parse(is, Xml.Encoding.UTF_8, cp);
					// Assigned before close, so if close fails the new server info is kept but the
					// method returns false. On a parse error, serverInfo keeps its previous value.
					this.serverInfo=cp.serverInfo;
					is.close();						
				} catch (SAXException e) {
					e.printStackTrace();
					return rt;
				}catch (IOException e) {						
					return rt;
				}
				rt=true;
			}
		}
		
		return rt;
		
	}
}
