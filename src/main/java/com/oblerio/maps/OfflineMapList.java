/*
 * Reads summary data from the fixed 100-byte header of each offline map file. The header holds a
 * GB2312 code of up to 16 bytes at offset 24, a GB2312 title of up to 32 bytes at offset 40, and a
 * centre as two little-endian floats at offsets 72 and 76. loadMapFiles builds one entry per file
 * name by prefixing basePath, which must end with a separator.
 */
package com.oblerio.maps;

import android.graphics.PointF;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class OfflineMapList {
	public static class OfflineMapInfo{
		public PointF center;//center
		public String title;//gb2312
		public String code;//gb2312
		private OfflineMapInfo(String path){
			File file = new File(path);
			if(!file.exists()){
				Log.v("offline", path+"not exist");
			}
			else
			{
				try {
					FileInputStream in = new FileInputStream(file);
					byte[] header = new byte[100];
					// When fewer than 100 bytes are read, or the file is missing, title, code and
					// center stay null.
					if(in.read(header)<header.length){
						in.close();
					}else
					{
						in.close();
						int len = stringLength(header,40,32);
						this.title = new String(header,40,len,"gb2312");
						
						len = stringLength(header,24,16);
			            this.code = new String(header,24,len,"gb2312");
			            
			            this.center = new PointF();
			            this.center.x = readFloat(header, 72);
			            this.center.y = readFloat(header, 76);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
	};
	private String basePath;
	OfflineMapInfo[] maps;
	
	/**
	 * Counts bytes up to the first zero byte, maxLength, or the end of the buffer; for example,
	 * bytes 'A','B',0 give 2.
	 */
	public static int stringLength(byte[] buffer,int offset,int maxLength){
		int len = 0;
		for(int i = offset;i<buffer.length;i++){
			if(buffer[i] == 0)break;
			len++;
			if(len>=maxLength){
				len = maxLength;
				break;
			}
		}
		return len;
	}
	
	/**
	 * Little-endian: bytes 00 00 80 3F give bits 0x3F800000, which is 1.0f.
	 */
	public static float readFloat(byte[] buffer,int offset){
		int v	=((buffer[offset+3]&0xff)<<24) +
				((buffer[offset+2]&0xff)<<16)+
				((buffer[offset+1]&0xff)<<8)+
				(buffer[offset]&0xff);
		return Float.intBitsToFloat(v);
	}
	
	/**
	 * Big-endian, with each byte first mapped to 0..255; for example, 00 00 01 02 gives 258.
	 */
	private static int readInt(byte[] buffer,int offset){
		short[] data = new short[4];
		for(int i =0;i<4;i++)
		{
			if(buffer[i+offset]>=0)
			{
				data[i] = (short)buffer[i+offset];
			}
			else
			{
				data[i] = (short)(buffer[i+offset]+256);
			}
		}
		int v = data[3]+(data[2]<<8)+(data[1]<<16)+(data[0]<<24);
		return v;
	}
	
	public OfflineMapList(String basePath)
	{
		this.basePath = basePath;
	}
	
	public void loadMapFiles(String[] files){
		if(files!=null)
		{
			// Replaces any earlier array; a null argument leaves maps unchanged.
			maps = new OfflineMapInfo[files.length];
			for(int i =0;i<maps.length;i++){
				maps[i] = new OfflineMapInfo(this.basePath+files[i]);
			}
		}	
	}
}
