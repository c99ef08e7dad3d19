/*
 * Polls a traffic service every five minutes on a Timer thread and parses the returned XML into
 * the shared links array. After each successful parse it notifies the caller's Handler with a
 * message whose arg1 is updateCode. useWebLink chooses which of the two service URLs the next poll
 * requests. start must run before stop, which cancels both the task and the timer, and the parsed
 * array is reused across polls rather than rebuilt.
 */
package com.oblerio.android.maps;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TrafficUpdater {
	private static final int CONNECT_TIMEOUT = 20*1000;
	private static final int SOCKET_TIMEOUT = 20*1000;
	static String WEB_LINK_URL = "http://traffic.example/weblink.do?cityid=1";
	static String GSLINK_URL = "http://traffic.example/gslkservicev2/gslink.do?cityid=1&city=0";
	public boolean useWebLink;
	
	/**
	 * One link's state, stored at its seq position in links; parseLinks resets itsId, level and
	 * congestion before each update, but it reads only itsId and congestion from the XML.
	 */
	public static class TrafficLink {
		public int index = 0;
		public int itsId = -1;
		public int level = 0;
		public int congestion = 0;
	}
	
	public TrafficLink[] links;
	private Handler handler = null;

	public TrafficUpdater(Handler handler) {
		this.handler = handler;
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
		httpGet = new HttpGet();
	}

	/**
	 * Placed in arg1 of every update message sent to the handler.
	 */
	public static final int updateCode = 30;
	
	Timer timer = null;
	TimerTask updateTask;
	HttpClient httpClient;
	HttpParams httpParams;
	HttpGet httpGet;
	
	public boolean parseLinks(InputStream ins) {
		boolean ret = false;
		int iCounts = 0;
		int event;
		String levelString = "";
		
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(ins, "UTF-8");
			event = xpp.getEventType();
			// Returns false without reading if the parser does not begin at the document start.
			// Otherwise it returns true only when the whole document parses; a missing attribute
			// reaches parseInt as null and throws NumberFormatException, which yields false.
			if (event != XmlPullParser.START_DOCUMENT)
				return ret;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					levelString = levelString + ";" + xpp.getName();
					if (levelString.compareToIgnoreCase(";ITSList;ITSSET") == 0) {
						String counts = xpp.getAttributeValue(null, "ITSLinkCount");
						iCounts = Integer.parseInt(counts);
						if (iCounts < 0) return ret;
						// The array only grows: a count of 5 arriving after a count of 8 keeps all
						// 8 slots, and existing entries are cleared so that links absent from this
						// update read itsId -1 and congestion 0.
						if (links == null || iCounts > links.length) links= new TrafficLink[iCounts];
						for (int i = 0; i < links.length; i ++) {
							if (links[i] != null) {
								links[i].congestion = 0;
								links[i].itsId = -1;
								links[i].level = 0;
							}
						}
					} else if (levelString.compareToIgnoreCase(";ITSList;ITSSET;ITSLink") == 0) {
						// Unlike the route XML, seq here is used directly as a 0-based index, and
						// out-of-range values are skipped.
						String index = xpp.getAttributeValue(null, "seq");
						int iIndex = Integer.parseInt(index);
						if (links == null || iIndex < 0 || iIndex >= links.length) break;
						if (links[iIndex] == null) links[iIndex] = new TrafficLink();
						String id = xpp.getAttributeValue(null, "ItsID");
						links[iIndex].itsId = Integer.parseInt(id);
						String congestion = xpp.getAttributeValue(null, "Congestion");
						links[iIndex].congestion = Integer.parseInt(congestion);
					}
					break;
				case XmlPullParser.END_TAG:
					// Drops the last ";name" segment to return to the parent path.
					levelString = levelString.substring(0, levelString.lastIndexOf(';'));
					break;
				}
				event = xpp.next(); //下一个事件
			}
			ret = true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public boolean start() {
		updateTask = new TimerTask() {
			
			@Override
			public void run() {
				// useWebLink is read on every run, so changing it takes effect at the next poll.
				if (useWebLink)
					httpGet.setURI(URI.create(WEB_LINK_URL));
				else httpGet.setURI(URI.create(GSLINK_URL));
				// A new client is built for each poll, while the request and its parameters are
				// reused.
				httpClient = new DefaultHttpClient(httpParams);
				InputStream is = null;
				try {
					HttpResponse rsp = httpClient.execute(httpGet);
					is = rsp.getEntity().getContent();
					// Only 2xx responses are parsed, and the handler receives nothing when parsing
					// fails.
					if (rsp.getStatusLine().getStatusCode() <= 299 && rsp.getStatusLine().getStatusCode() >= 200) {
							if (parseLinks(is)) {
								Message msg =  handler.obtainMessage();
								msg.arg1 = updateCode;
								handler.sendMessage(msg);
							}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		
		timer = new Timer();
		// The first run is immediate, and later runs follow every 300000 ms, which is five
		// minutes.
		timer.schedule(updateTask, 0, 300000);
		return true;
	}
	
	public void stop() {
		// Both fields are set to null afterwards, so every call to stop needs a start before it.
		updateTask.cancel();
		timer.cancel();
		timer = null;
		updateTask = null;
	}
}
