/*
 * Fetches one tile URL and writes the body to a cache file, refusing replies whose content type is
 * not an image. A 404 for an image tile, or a JPEG without the JFIF marker, leaves a small
 * placeholder file so that the path exists. Each call builds a new client from the shared params
 * and reuses the single HttpGet, so calls on one instance share that request.
 */
package com.oblerio.android.maps;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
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

public class TileDownloader {

	HttpClient client;
	HttpParams params;
	HttpGet request;
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int SOCKET_TIMEOUT = 20000;

	public TileDownloader() {
		params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		request = new HttpGet();
	}

	// check if the content-type is image, 
	// so we don't save html pages if the url was invalid
	// return 1 on success, -1 if the file already exists, -2 if url was invalid.
	public int download(Context context, String url, String destPath) throws ClientProtocolException, IOException {
		int retCode = 1;
		request.setURI(URI.create(url));
		client = new DefaultHttpClient(params);
		
		HttpResponse response = client.execute(request);
		InputStream inStream = response.getEntity().getContent();
		Header ct = response.getEntity().getContentType();
		int typeCode = TileMapSource.typeFromPath(destPath);
		// writeChars stores two bytes per character; retCode stays 1, so the caller treats the
		// placeholder as a finished tile.
		if (response.getStatusLine().getStatusCode() == 404 && typeCode == TileMapSource.TYPE_IMAGE) {
			File f = new File(destPath);			
			f.createNewFile();
			RandomAccessFile raf = new RandomAccessFile(destPath, "rw");
			raf.writeChars("no resource");
			raf.close();
			client = null;
		} else if(ct.getValue().indexOf("image") < 0) {
			client = null;
			retCode = -2;
		}else {
			byte[] buf = new byte[1024];
			int read = inStream.read(buf);
			// An empty body counts as an invalid URL.
			if (read < 0) {
				client = null;
				retCode = -2;
			} else {	
				File fout = new File(destPath);

				// createNewFile fails on an existing file, so a stored tile is never overwritten.
				if(!fout.createNewFile()) { 
					client = null;
					return -1; // file already exists. 
				}
				// Only the first chunk read is inspected, and the placeholder goes into the file
				// just created.
				if(typeCode == TileMapSource.TYPE_IMAGE && buf[0]== (byte)0xff &&buf[1]== (byte)0xd8) {
					if( buf[6] != 0x4a || buf[7] != 0x46 || buf[8] != 0x49 || buf[9] != 0x46) {// JPEG without a JFIF header: store a placeholder instead
						RandomAccessFile raf = new RandomAccessFile(destPath, "rw");
						raf.writeChars("no resource");
						raf.close();
						return retCode;
					}
				}

				FileOutputStream outStream = new FileOutputStream(fout);
				if (read >= 0)
				{
					try {
					outStream.write(buf, 0, read);
					while(read > -1){
						read = inStream.read(buf);
						if(read>0) {
							outStream.write(buf, 0, read);
						}
					}

					outStream.flush();
					outStream.close();
					} catch (IOException e) {
						try { outStream.close(); } catch (IOException ignored) { }
						fout.delete();
						client = null;
						throw e;
					}
					if (!fout.exists()) {

					}
				} else {
					outStream.close();
					client = null;
					fout.delete();
					retCode = -2;
				}
			}
		}
		client = null;
		return retCode;		
	}
}
