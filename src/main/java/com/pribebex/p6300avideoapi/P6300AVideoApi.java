/*
 * Wraps a native video encoder and decoder in two nested classes, each holding an int handle that
 * the native library allocates. The static block loads the library only when
 * UctApi.isSuportSpeakerSwitch() returns true. Most wrapper methods check both the load flag and
 * the handle, and return false or -1 instead of calling native code when either is missing.
 * Callers construct an Encoder or Decoder, call doStart to push configuration values and start,
 * then encode or decode buffers, call doStop, and finally call realse. realse frees the handle and
 * sets it to 0, so later calls fail without reaching native code.
 */
package com.pribebex.p6300avideoapi;

import android.util.Log;
import android.view.Surface;

import com.android.uct.UctApi;

/**
 * Java interface to the native P6300A video encoder and decoder.
 */
public class P6300AVideoApi
{
	private static final String TAG = "P6300AVideoApi";
	/**
	 * Stays false if the device check fails or if loading throws, which turns every native-backed
	 * wrapper call into a failure return.
	 */
	private static boolean isLoadLibSucc = false;
	/* Encoder/decoder video types */
	public static final int VIDEO_TYPE_H263 = 1;
	public static final int VIDEO_TYPE_H264 = 2;
	public static final int VIDEO_TYPE_MPEG4 = 3;
	
	/* Configuration keys */
	public static final int P6300AVideoCfg_TYPE = 100;
	public static final int P6300AVideoCfg_WIDTH = 101;
	public static final int P6300AVideoCfg_HEIGHT = 102;
	public static final int P6300AVideoCfg_ENC_FRAME_RATE = 103;
	public static final int P6300AVideoCfg_ENC_BIT_RATE = 104;
	public static final int P6300AVideoCfg_ENC_IFRAME_STEP = 105;
	public static final int P6300AVideoCfg_ENC_PROFILE = 106;
	public static final int P6300AVideoCfg_END = 1000;

	
	static
	{
		// Catching Throwable also covers errors such as UnsatisfiedLinkError, so a missing library
		// leaves the flag false instead of failing class initialization.
		try
		{
			// the native library is only loaded on devices that support speaker switching
			if(UctApi.isSuportSpeakerSwitch())
			{
				System.loadLibrary("P6300AVideoApi");
				// Set only after loadLibrary returns, so it is never true for a library that
				// failed to load.
				isLoadLibSucc = true;
			}
		}
		catch (Throwable e)
		{
			Log.i(TAG, "load P6300AVideoApi fail:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	 /**
	  * Each method after the Alloc calls takes the int handle returned by an Alloc call; the
	  * wrappers treat a handle of 0 as having no native object.
	  */
	 static native int VideoEncoderAlloc();
	 static native int VideoEncoderSetCfg(int nHandle,int cfg,int value);
	 static native int VideoEncoderStart(int nHandle);
	 static native int VideoEncoderStop(int nHandle);
	 static native int VideoEncoderEncode(int nHandle,byte[] src,int srcLen,byte[] dst,int DstlenLimit);
	 static native int VideoEncoderRelease(int nHandle);
	 static native int VideoEncoderIsIFrame(int nHandle);
	 static native int VideoEncoderSetDisplayString(int nHandle,int x,int y,byte[] str,
													int lineID,int displayMode,int flag);
	 
	 
	 static native int VideoEncoderEnableRecord(int nHandle,int enableRecord);
	 static native int VideoEncoderSetRecordPara(int nHandle,String userName,int secondsPerFile
			 									,int isExternalStorageCard);
	 
	 
	 static native int VideoDecoderAlloc();
	 static native int VideoDecodersetSurface(int nHandle,android.view.Surface surface);
	 static native int VideoDecoderSetCfg(int nHandle,int cfg,int value);
	 static native int VideoDecoderStart(int nHandle);
	 static native int VideoDecoderStop(int nHandle);
	 static native int VideoDecoderDecode(int nHandle,byte[] src,int srcLen,byte[] dst,int DstlenLimit);
	 static native int VideoDecoderRelease(int nHandle);
	 
	 public static class Encoder
	 {
		 /**
		  * A value of 0 means the handle was never allocated or has been released.
		  */
		 private int m_nativeHandle = 0;
		 public Encoder()
		 {
			 Log.i(TAG, "Encoder Encoder");
			 if(isLoadLibSucc)
			 {
				 // If the library is not loaded, the handle stays 0.
				 m_nativeHandle = VideoEncoderAlloc();
			 }
		 }
		 
		public int SetDisplayString(int x,int y,byte[] str,int lineID,int displayMode,int flag)
		{
			// Only the handle is checked here; a nonzero handle can only come from
			// VideoEncoderAlloc, which runs only after the library has loaded.
			if(0 == m_nativeHandle)
			{
				return -1;
			}
			return VideoEncoderSetDisplayString(m_nativeHandle,x,y,str,lineID,displayMode,flag);
		}

		public void realse()
		{
			Log.i(TAG, "Encoder realse");
			if(isLoadLibSucc && 0 != m_nativeHandle)
			{
				VideoEncoderRelease(m_nativeHandle);
				// Resetting to 0 makes a second realse, and any later call, skip the native code.
				m_nativeHandle = 0;
			}
		}
		public boolean doStart(int type,int w,int h,int frameRate,int bitRate,int iFrameStep,int profile)
		{
			boolean isSucc = false;
			Log.i(TAG, "Encoder doStart type:" + type + " w:" + w + " h:" + h + " frameRate:"
					+ frameRate + " bitRate:" + bitRate + " iFrameStep:" + iFrameStep + " profile:" + profile);
			
			if(isLoadLibSucc && 0 != m_nativeHandle)
			{
				// The return values of the SetCfg calls are ignored; only a 0 from
				// VideoEncoderStart counts as success. For example, doStart(VIDEO_TYPE_H264, 640,
				// 480, ...) sends value 2 under key 100, 640 under 101 and 480 under 102.
				VideoEncoderSetCfg(m_nativeHandle,P6300AVideoCfg_TYPE,type);
				VideoEncoderSetCfg(m_nativeHandle,P6300AVideoCfg_WIDTH,w);
				VideoEncoderSetCfg(m_nativeHandle,P6300AVideoCfg_HEIGHT,h);
				VideoEncoderSetCfg(m_nativeHandle,P6300AVideoCfg_ENC_FRAME_RATE,frameRate);
				VideoEncoderSetCfg(m_nativeHandle,P6300AVideoCfg_ENC_BIT_RATE,bitRate);
				VideoEncoderSetCfg(m_nativeHandle,P6300AVideoCfg_ENC_IFRAME_STEP,iFrameStep);
				VideoEncoderSetCfg(m_nativeHandle,P6300AVideoCfg_ENC_PROFILE,profile);
				if(0 == VideoEncoderStart(m_nativeHandle))
				{
					isSucc = true;
				}
			}
			return isSucc;
		}
		 
		public boolean doStop()
		{
			boolean isSucc = false;
			Log.i(TAG, "Encoder doStop");
			if(isLoadLibSucc && 0 != m_nativeHandle)
			{			
				if(0 == VideoEncoderStop(m_nativeHandle))
				{
					isSucc = true;
				}
			}
			return isSucc;
		}
		 
		public boolean isLastIFrame()
		{
			if(isLoadLibSucc && 0 != m_nativeHandle)
			{			
				int i = VideoEncoderIsIFrame(m_nativeHandle);
				// Only a positive native result counts as an I-frame; 0 and negative values give
				// false.
				return (i>0);
			}
			return false;
		}
		 
		 /**
		  * Encodes srcLen bytes of src into dst.
		  * Returns -1 when the encoder is not available, otherwise the native result.
		  */
		 public int encode(byte[] src,int srcLen,byte[] dst)
		 {
			if(isLoadLibSucc && 0 != m_nativeHandle)
			{
				// The full capacity of dst is offered as the output limit; a null dst throws
				// NullPointerException here.
				return VideoEncoderEncode(m_nativeHandle,src,srcLen,dst,dst.length);
			}
			return -1;
		 }
		 
			 public boolean setRecordFlag(int recordFlag)
			 {
				 Log.i(TAG, "Encoder setRecordFlag:" + recordFlag);
				 // Because && short-circuits, the native call runs only when the library is loaded
				 // and a handle exists.
				 return (isLoadLibSucc && 0 != m_nativeHandle && 
						 0 == VideoEncoderEnableRecord(m_nativeHandle,recordFlag));
			 }

			 /**
			  * Passes the recording parameters to the native encoder.
			  * Returns true when the native call returns 0.
			  */
			public boolean setRecordPara(String userName, int secondsPerFile, int isExternalStorageCard)
			{
				Log.i(TAG, "Encoder setRecordPara " + "username:" + userName + "  secondsPerFile:" + secondsPerFile + "  isExternalStorageCard:" + isExternalStorageCard);
				if(isLoadLibSucc && 0 != m_nativeHandle && 
						0 ==VideoEncoderSetRecordPara(m_nativeHandle,userName,secondsPerFile,isExternalStorageCard))
				{
					return true;
				}
				return false; 
			}

			 
	 }
	 
	 public static class Decoder
	 {
		 private int m_nativeHandle = 0;
		 public Decoder(android.view.Surface surface)
		 {
			 Log.i(TAG, "Decoder Decoder surface == null?" + (surface == null));
			 if(isLoadLibSucc)
			 {
				 // The result of VideoDecoderAlloc is not checked before the surface is attached
				 // to it.
				 m_nativeHandle = VideoDecoderAlloc();
				 if(surface != null)
				 {
					 VideoDecodersetSurface(m_nativeHandle,surface);
				 }
			 }
		 }

		public void realse()
		{
			Log.i(TAG, "Decoder realse");
			if(isLoadLibSucc)
			{			
				// The destroy message below is logged whenever the library is loaded, even if the
				// handle was already 0.
				if(0 != m_nativeHandle)
				{
					VideoDecoderRelease(m_nativeHandle);
					m_nativeHandle = 0;
				}
				Log.i(TAG, "Decoder destroy");
			}
		}
		public boolean doStart(int type,int w,int h)
		{
			boolean isSucc = false;
			Log.i(TAG, "Decoder doStart type:" + type + " w:" + w + " h:" + h);
			
			if(isLoadLibSucc && 0 != m_nativeHandle)
			{
				// The decoder receives only type, width and height; the encoder-only keys are not
				// sent.
				VideoDecoderSetCfg(m_nativeHandle,P6300AVideoCfg_TYPE,type);
				VideoDecoderSetCfg(m_nativeHandle,P6300AVideoCfg_WIDTH,w);
				VideoDecoderSetCfg(m_nativeHandle,P6300AVideoCfg_HEIGHT,h);
				if(0 == VideoDecoderStart(m_nativeHandle))
				{
					isSucc = true;
				}
			}
			return isSucc;
		}
		 
		public boolean doStop()
		{
			boolean isSucc = false;
			Log.i(TAG, "Decoder doStop");
			if(isLoadLibSucc && 0 != m_nativeHandle)
			{
				if(0 == VideoDecoderStop(m_nativeHandle))
				{
					isSucc = true;
				}
			}
			return isSucc;
		}
		 
		 /**
		  * Decodes srcLen bytes of src into dst.
		  * Returns -1 when the decoder is not available, otherwise the native result.
		  */
		 public int decode(byte[] src,int srcLen,byte[] dst)
		 {
			if(isLoadLibSucc && 0 != m_nativeHandle)
			{
				// As in encode, dst.length is the output limit, and the native result is returned
				// unchanged.
				return VideoDecoderDecode(m_nativeHandle,src,srcLen,dst,dst.length);
			}
			return -1;
		 }
		 
	public boolean SetSurface(android.view.Surface surface)
	{
		Log.i(TAG, "Decoder SetSurface surface== null?" + (surface == null));
		// Unlike the constructor, this method checks only the handle and passes a null surface
		// through to native code.
		if(0 != m_nativeHandle)
		{
			VideoDecodersetSurface(m_nativeHandle,surface);
			return true;
		}
		else
		{
			return false;
		}
	}
	 }
	
}
