/*
 * Turns a longitude and latitude into a readable address by querying a reverse-geocoding web
 * service and decoding its JSON with JsonAddressDecode. When that gives nothing, it falls back to
 * a second lookup through PublicTools. The road name goes back through the caller's StringBuffer,
 * and the address is the return value.
 */
package welnonor.com.gktapp.map;

import welnonor.com.gktapp.lib.GPSConvetor;
import welnonor.com.gktapp.lib.PublicTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParserException;

public class MapUtils {
	/**
	 * A null or empty first result triggers the fallback, which first passes the coordinates
	 * through GPSConvetor.gcj2wgs. An IOException from either lookup gives null.
	 */
	public static String getYiXingWangOrBaiDuAddressByLngLat(String lng, String lat, StringBuffer road) {
		String address = null;
		try {
			address = getYiXingWangAddressByLngLat(lng, lat, road);
			if (address == null || "".endsWith(address)) {
				double[] temp = GPSConvetor.gcj2wgs(Double.parseDouble(lng), Double.parseDouble(lat));
				address = PublicTools.getBaiduAddressByLngLat(temp[0] + "", temp[1] + "");
			}

		} catch (IOException e1) {
			address = null;
		}
		return address;
	}

	/**
	 * 根据经纬度取路名[同时取得行政区信息]
	 */
	public static String getYiXingWangAddressByLngLat(String lng, String lat, StringBuffer road) throws IOException {
		String sformate = "http://www.t-gis.com/regeocode/coder.html?lon=%1$s&lat=%2$s&ver=1.0";
		URL myURL = null;
		try {
			myURL = new URL(String.format(sformate, lng, lat));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		String returnText = null;
		InputStreamReader insr = null;
		BufferedReader br = null;
		try {
			URLConnection httpsConn = myURL.openConnection();
			if (httpsConn == null) {
				return returnText;
			}
			insr = new InputStreamReader(httpsConn.getInputStream(), "UTF-8");
			br = new BufferedReader(insr);
			String s = readerToString(br);
			JsonAddressDecode jsonitem = new JsonAddressDecode();
			jsonitem.setAddressJson(s);
			String status;
			status = jsonitem.getProperty("status");
			// Only a status of "0" counts as success; otherwise returnText stays null, which makes
			// the combined lookup try the fallback.
			if ("0".equalsIgnoreCase(status)) {
				try {
					returnText = jsonitem.getProperty("format_info");
					road.append(jsonitem.getRoad());
				} catch (Exception e) {
					returnText = null;
				}
			}
		} catch (IOException e) {
		} finally {
			if (insr != null) {
				insr.close();
			}
			if (br != null) {
				br.close();
			}
		}
		// Connection and read errors are caught above and ignored, so they also return null.
		return returnText;
	}

	public static String getBaiduAddressByLngLat(String lng, String lat)
			throws IOException {
		String sformate = "http://api.map.baidu.com/geocoder?output=xml&location=%1$s,%2$s&key=%3$s";
		// The service expects latitude before longitude, so lat fills the first slot of location.
		URL url = new URL(String.format(sformate, lat, lng,
				"YOUR_BAIDU_MAP_KEY"));
		URLConnection connection = url.openConnection();
		// Enabling output, then opening and closing the output stream, sends an empty request body
		// before the response is read.
		connection.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(
				connection.getOutputStream(), "utf-8");
		out.flush();
		out.close();
		InputStream l_urlStream;
		l_urlStream = connection.getInputStream();
		BufferedReader l_reader = new BufferedReader(new InputStreamReader(
				l_urlStream));
		String saddress = "";
		try {
			// An XML parse error leaves the empty default address.
			saddress = PublicTools.getValue(l_reader, "formatted_address");
		} catch (XmlPullParserException e) {
		}
		return saddress;
	}
	/**
	 * Joins all lines with their line breaks removed; the JSON parser does not need them.
	 */
	public static String readerToString(BufferedReader is) throws IOException {
		BufferedReader in = new BufferedReader(is);
		StringBuffer buffer = new StringBuffer();
		String line = "";
		while ((line = in.readLine()) != null) {
			buffer.append(line);
		}

		return buffer.toString();
	}
}
