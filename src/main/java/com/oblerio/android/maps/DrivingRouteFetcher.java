/*
 * Downloads a driving route as XML over HTTP and turns it into an EDrivingRouteResult. fetchRoute
 * issues the GET and hands the body to parseRoute, which walks the XML with a pull parser and
 * fills in the result's length, duration and segments. Route elements supply each segment's street
 * names, turn data and guidance text in document order, and RShap elements then attach point
 * arrays to those same segments by sequence number. parsePoints separately converts an "x,y;x,y;"
 * text list into GeoPoints.
 */
package com.oblerio.android.maps;

import android.util.Xml;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;

public class DrivingRouteFetcher {
	
	/**
	 * Matches the attribute name ignoring case and returns an empty string when it is absent, so a
	 * missing numeric attribute makes the later Integer.parseInt throw instead of yielding a
	 * value.
	 */
	static String getAttribute(XmlPullParser xpp, String attribute) {
		for (int i = 0; i < xpp.getAttributeCount(); i ++) {
				if (xpp.getAttributeName(i).compareToIgnoreCase(attribute) == 0)
					return xpp.getAttributeValue(i);
		}
		return "";
	}
	
	private int parseRoute(InputStream is, EDrivingRouteResult ret) throws Exception {
		EDrivingSegment[] segments = null;
		GeoPoint[] points = null;
		
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(is, "UTF-8");
		int event = xpp.getEventType();
		// levelString holds the path of open tags joined by ';', for example ";RPResult;Time"
		// while inside Time, so each case compares the full path rather than only the tag name.
		String levelString = "";
		// index counts Route elements and advances on each Route end tag; RShap later overwrites
		// it with its own 1-based seq minus one.
		int index = 0;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				levelString = levelString + ";" + xpp.getName();
				if (levelString.compareToIgnoreCase(";RPResult;RouteInstruction;RouteDiscrip") == 0) {
					String counts = getAttribute(xpp, "count");
					int iCounts = Integer.parseInt(counts);
					segments = new EDrivingSegment[iCounts];
				} else if (levelString.compareToIgnoreCase(";RPResult;RouteInstruction;RouteDiscrip;Route") == 0) {
					// A Route beyond the declared count, or one that comes before any
					// RouteDiscrip, is skipped but still advances index at its end tag.
					if (segments == null || index < 0 || index >= segments.length) break;
					segments[index] = new EDrivingSegment();
					segments[index].setStreet(getAttribute(xpp, "name"));
					segments[index].setNextStreet(getAttribute(xpp, "enter"));
					String distance = getAttribute(xpp, "turndis");
					int idistance = Integer.parseInt(distance);
					segments[index].SetGuideDistance(idistance);
					String guideType = getAttribute(xpp, "turn");
					segments[index].SetTurnsType(guideType);
					String guide = getAttribute(xpp, "descrip");
					segments[index].setGuide(guide);
				} else if (levelString.compareToIgnoreCase(";RPResult;RouteInstruction;RouteShap;RShap") == 0) {
					// seq is 1-based, so seq 3 attaches points to segments[2]; if that segment was
					// never built, points is cleared and its Point children are ignored.
					index = Integer.parseInt(getAttribute(xpp, "seq"))-1;
					String counts = getAttribute(xpp, "count");
					int iCounts = Integer.parseInt(counts);
					if (segments == null || index < 0 || index >= segments.length || segments[index] == null) {
						points = null;
						break;
					}
					points = new GeoPoint[iCounts];
					segments[index].SetPoints(points);
				} else if (levelString.compareToIgnoreCase(";RPResult;RouteInstruction;RouteShap;RShap;Point") == 0) {
					// Point seq is also 1-based, and x and y are passed to GeoPoint exactly as
					// given.
					int idx = Integer.parseInt(getAttribute(xpp, "seq"))-1;
					if (points == null || idx < 0 || idx >= points.length) break;
					int x = Integer.parseInt(getAttribute(xpp, "x"));
					int y = Integer.parseInt(getAttribute(xpp, "y"));
					points[idx] = new GeoPoint(x,y);
				}
				break;
			case XmlPullParser.END_TAG:
				if (levelString.compareToIgnoreCase(";RPResult;RouteInstruction;RouteDiscrip;Route") == 0) {
					index ++;
				}
				// Removes the last ";name" segment so the path returns to the parent element.
				levelString = levelString.substring(0, levelString.lastIndexOf(";" + xpp.getName()));
				break;
			case XmlPullParser.TEXT:
				String value = xpp.getText();
				// Skips whitespace text of one or two characters that contains a newline, as
				// appears between tags.
				if (value.length() <= 2) {
					if (value.indexOf('\n') >= 0) break;
				}
				if (levelString.compareToIgnoreCase(";RPResult;Length") == 0) {
					ret.setLength(Integer.parseInt(value));
				} else if (levelString.compareToIgnoreCase(";RPResult;Time") == 0) {
					ret.setDuration(Integer.parseInt(value));
				}
			}
			event = xpp.next(); //下一个事件
		}
		// Any slot no Route filled stays null, and a document without RouteDiscrip leaves segments
		// itself null.
		ret.setSegments(segments);

		return 0;
	}
	
	/**
	 * Returns parseRoute's 0 on success, or -1 when the entity has no content type, when the
	 * status is neither 200 nor 206, or when any request or parse step throws.
	 */
	public int fetchRoute(String url, EDrivingRouteResult ret) {
		InputStream newRoute = null;
		int retCode = -1;
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet();
		
		httpGet.setURI(URI.create(url));
		try {
			HttpResponse rsp = httpClient.execute(httpGet);

			if (rsp.getEntity().getContentType() != null && (rsp.getStatusLine().getStatusCode() == HttpStatus.SC_OK 
					|| rsp.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT)) {
				newRoute = rsp.getEntity().getContent();
				retCode = parseRoute(newRoute, ret);
				newRoute.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retCode;
	}
	
	protected ArrayList<GeoPoint> parsePoints(String s) {
		double xc;
		double yc;
		GeoPoint pt;
		ArrayList<GeoPoint> ret;
		
		if (s == null || s.length() == 0)
			return null;
		
		ret = new ArrayList<GeoPoint>();
		while (s.length() != 0) {
			// Each pair must end with ';': "116.5,40.25;" gives x 116.5 and y 40.25 and becomes
			// GeoPoint(40250000, 116500000), with y passed first and both values truncated by the
			// int cast.
			String sub = s.substring(0, s.indexOf(';'));
			String ysc = sub.substring(sub.indexOf(',') + 1);
			String xsc = sub.substring(0, sub.indexOf(','));
			xc = Double.parseDouble(xsc);
			yc = Double.parseDouble(ysc);
			pt = new GeoPoint((int)(yc * 1e6), (int)(xc * 1e6));
			ret.add(pt);
			s = s.substring(s.indexOf(';') + 1);
		}
		if (ret.size() == 0)
			ret = null;
		
		return ret;
	}

}
