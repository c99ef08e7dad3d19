/*
 * Downloads the body of an HTTP GET as a byte array. The constructor builds one request object and
 * one client, both with 20-second connect and read timeouts. fetchBytes reuses that same request
 * and client on every call, so one instance handles one request at a time.
 */
package com.oblerio.maps;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * 抓取url数据的类
 *
 */
public class ByteFetcher {
	// 请求服务器的一些参数
	HttpGet getRequest;
	HttpClient httpClient;
	/**
	 * The timeouts are written into these params before the client is built from them in the
	 * constructor.
	 */
	HttpParams params = new BasicHttpParams();

	public ByteFetcher() {
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		getRequest = new HttpGet();
		httpClient = new DefaultHttpClient(params);
	}

	/**
	 * Both values are in milliseconds: 20 * 1000 = 20000, which is 20 seconds.
	 */
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int SOCKET_TIMEOUT = 20 * 1000;

	/**
	 * 根据URL地址抓取到byte流返回，地址为空或状态码不是2xx时返回null
	 */
	public byte[] fetchBytes(Context context, String url)
			throws ClientProtocolException, IOException {
		byte[] byteContent = null;
		if (url == null || url.equals("")) {
			return byteContent; // 提前结束程序
		}
		getRequest.setURI(URI.create(url));
		HttpResponse getResponse = httpClient.execute(getRequest);
		InputStream input = getResponse.getEntity().getContent();
		int status = getResponse.getStatusLine().getStatusCode();
		// The body is read only for statuses 200 through 299. Any other status, such as 404,
		// returns null without reading the body.
		if (status < HttpStatus.SC_MULTIPLE_CHOICES
				&& status >= HttpStatus.SC_OK) {
			ByteArrayBuffer content = new ByteArrayBuffer(1024);
			byte[] buffer = new byte[1024];
			int count;
			// Copies the body in 1024-byte chunks until read returns -1 at end of stream. A
			// zero-length read appends nothing.
			while ((count = input.read(buffer)) > -1) {
				content.append(buffer, 0, count);
			}
			byteContent = content.toByteArray();
		}
		return byteContent;
	}

}
