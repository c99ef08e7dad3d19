/*
 * Records camera video with MediaRecorder into a local socket pipe and parses the recorded stream
 * on a background thread, handing each length-prefixed frame to a listener. The helper registers
 * itself as the surface's callback, so each surface change restarts recording and surface
 * destruction stops it. startVideoRecord first tears down any previous session, then opens a
 * camera and configures the recorder with the pipe's write descriptor. Only after the recorder
 * starts does it launch VideoParseThread on the pipe's read side. The parser skips container boxes
 * until it reaches the mdat box, then repeatedly reads a 4-byte big-endian length followed by that
 * many frame bytes.
 */
package com.android.uct.client;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

public class UCTMp4VideoRecorderHelper implements SurfaceHolder.Callback{
	private SurfaceHolder holder;
	private IMp4VideoRecorderListener listener;
	/**
	 * Becomes true only after prepare, start and the parser thread launch all succeed; cleared on
	 * IOException and by stopVideoRecorder.
	 */
	protected volatile boolean isRecorderStarted = false;
	protected Object lock = new Object();
	private VideoParseThread mThread;
	/**
	 * The recorder writes through this pipe's output descriptor and the parser thread reads its
	 * input stream.
	 */
	private UctLocalSocketPipe pipe = new UctLocalSocketPipe("UctVideoUp");
	private MediaRecorder mMediaRecorder ;
	private Camera camera = null;
	
	public interface IMp4VideoRecorderListener{
		/**
		 * The shown parser passes the same reused buffer for every frame and always passes false
		 * for first, so a listener that keeps the bytes must copy them before returning.
		 */
		void onVideoFrameData(byte[] outData, int size, boolean first);
	}
	
	/**
	 * 构造函数
	 * @param holder 视频需要显示的surface holder
	 */
	public UCTMp4VideoRecorderHelper(IMp4VideoRecorderListener listener,SurfaceHolder holder) {
		// Recording does not begin here; it starts when the registered surface reports a change.
		mMediaRecorder = new MediaRecorder();
		this.holder = holder;
		this.listener = listener;
		holder.addCallback(this);
	}
	public void startVideoRecord(SurfaceHolder holder, boolean openFront) {
		// stopVideoRecorder also releases the camera and sets it to null, so the block below opens
		// a camera again on every start.
		stopVideoRecorder();
		// stopVideoRecorder释放了录制器，需要重新创建
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
		}
		
		if(camera == null)
        {
            if(openFront == false)
            {
            	camera = Camera.open();
            }
            else
            {
            	// getNumberOfCameras and getCameraInfo need API level 9, so older devices skip the
            	// front-camera search.
            	if(Build.VERSION.SDK_INT>=9)   
                {   
                    int numberOfCameras = Camera.getNumberOfCameras();  
                    for (int i = 0; i < numberOfCameras; i++)   
                    {   
                        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();   
                        Camera.getCameraInfo(i, cameraInfo);   
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)  
                        {   
                        	camera = Camera.open(i);   
                        }   
                    }
                }
                // Falls back to the default camera when no front-facing camera was found or the
                // API level is below 9.
                if(camera==null)
                {
                	camera = Camera.open();   
                }
            } 
        }
		// unlock hands the camera to the recorder and must come before setCamera.
		mMediaRecorder.reset();
		camera.unlock();
		mMediaRecorder.setCamera(camera);
		// MediaRecorder needs the source set before the output format, and the format before the
		// frame rate, size and encoder; reordering these calls throws IllegalStateException.
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mMediaRecorder.setVideoFrameRate(15);
		mMediaRecorder.setVideoSize(176, 144);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
		mMediaRecorder.setPreviewDisplay(holder.getSurface());
		// Zero disables both the duration and the file size limit, so recording runs until it is
		// stopped.
		mMediaRecorder.setMaxDuration(0);
		mMediaRecorder.setMaxFileSize(0);
		if (pipe.open()) {
			// The output descriptor is set only when the pipe opens successfully.
			mMediaRecorder.setOutputFile(pipe.getOutputFileDescriptor());
		}
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			// The parser is created after start so it reads from a stream the recorder is already
			// writing.
			mThread = new VideoParseThread(pipe.getInputStream(), listener);
			mThread.start();
			isRecorderStarted = true;
		} catch (IOException e) {
			isRecorderStarted = false;
		}
	}
	
    /**
     * 停止录制视频，释放资源
     */
    public void stopVideoRecorder() {
        if (mMediaRecorder != null) {
            // The recorder is reset before the camera is released, and released itself afterwards.
            mMediaRecorder.reset();
            if (camera != null) {
            	camera.unlock();
    	        camera.release();
    	        camera = null;
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mThread != null) {
            // The thread is only flagged, not joined; it exits after its current blocking read
            // returns or the stream ends, and its run method then closes the input stream.
            mThread.isStop = true;
            mThread = null;
        }
        isRecorderStarted = false;
    }

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
	}

	/**
	 * surface变化时开始录制
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
	        int height) {
		// Always asks for the default camera, and every surface change triggers a full stop and
		// restart.
		startVideoRecord(holder, false);
	}

	/**
	 * surface销毁时停止录制
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopVideoRecorder();
	}

	/**
     * Parsing video parse thread
     * 视频分析线程
     */
    private static class VideoParseThread extends Thread {
        /**
         * Is thread recycling flag
         * 线程回收标记
         */
        private volatile boolean isStop = false;
        /**
         * Stays true once the mdat header has been consumed, so later loop passes read frames
         * directly.
         */
        private volatile boolean locationSucc = false;
        /**
         * Listener
         * 监听器
         */
        private IMp4VideoRecorderListener listener;
        /**
         * Video buffer input stream
         * 视频数据缓冲流
         */
        private InputStream dataIps = null;

        /**
         * Constructors
         * @param dataIps Video buffer input stream
         * @param listener Listener
         */
        VideoParseThread(InputStream dataIps,IMp4VideoRecorderListener listener) {
            this.dataIps = dataIps;
            this.listener = listener;
        }
 
        /**
         * Big-endian: bytes 00 00 01 00 give 256.
         */
        private int readInt() throws IOException{
        	byte[] tmpData = new byte[4];
        	readData(tmpData, tmpData.length);
        	return ((tmpData[3] & 0xFF) | ((tmpData[2] & 0xFF) << 8)
        			|((tmpData[1] & 0xFF) << 16) | ((tmpData[0] & 0xFF) << 24));
        }

        private long readLong() throws IOException{
        	byte[] tmpData = new byte[8];
        	long retValue;
        	readData(tmpData, tmpData.length);
        	retValue = ((tmpData[7] & 0xFF) | ((tmpData[6] & 0xFF) << 8)
        			|((tmpData[5] & 0xFF) << 16) | ((long) (tmpData[4] & 0xFF) << 24));
        	retValue = retValue | ((long) (tmpData[3] & 0xFF) << 32) | ((long) (tmpData[2] & 0xFF) << 40)
        			| ((long) (tmpData[1] & 0xFF) << 48) | ((long) (tmpData[0] & 0xFF) << 56);
        	return retValue;
        }

        /**
         * read may return fewer bytes than asked, so this loops until len bytes are filled and
         * throws when the stream ends first; len must not exceed data.length.
         */
        private void readData(byte[] data,int len) throws IOException{
        	int number = 0;
        	int num = 0;
        	while (number < len) {
        		final int lost = len - number;
        		num =  dataIps.read(data, number, lost);
        		if (num < 0) {
        			throw new IOException("end of stream");
        		}
        		number += num;
        	}
        }
        
        // 是一个带有四个字符（通常是ASCII字符）的字符代码，用于标识数据格式中的嵌入块。
	    // 实际ASCII值是FOURCC代码的转换，例如“avc1”转换为： 1635148593
        private int FOURCC(char c1, char c2, char c3, char c4){  
            return (c1 & 0xFF) << 24 | (c2 & 0xFF) << 16 | (c3 & 0xFF) << 8  | (c4 & 0xFF);  
        }
 
        /**
         * Discards len bytes in chunks of at most 256; for example, 600 bytes are read as 256, 256
         * and 88.
         */
        private void skip(InputStream ips, long len) throws IOException {
        	long number = 0;
        	int num  = 0;
        	final byte[] data = new byte[256];
        	while (number < len) {
        		final long lost = len - number;
        		final int need = lost > data.length ? data.length : (int) lost;
        		num =  dataIps.read(data, 0, need);
        		if (num < 0) {
        			throw new IOException("end of stream");
        		}
        		number += num;
        	}
        }
 
        /**
         * Each box starts with a 4-byte size that includes its header, then a 4-byte type; a size
         * of 1 means a 64-bit size follows, making the header 16 bytes. A 24-byte box of another
         * type has 16 bytes skipped. A size below the header length, including 0, returns false,
         * and run waits and retries from the current stream position.
         */
        private boolean locationFirstFrameData() throws IOException {
            if (!locationSucc) {
                final int mdatChunkType = FOURCC('m', 'd', 'a', 't');
                
                // mdat分为header和数据区域组成
                long chunkSize = 0;
            	int  chunkType = 0;
            	// 块头长度，chunkSize包含块头
            	long headerSize = 8;

            	while (true) {
            		chunkSize = readInt();
			    	chunkType = readInt();
			    	headerSize = 8;
			    	if (chunkSize == 1) {
			    		// 存在拓展的mdat size
			    		chunkSize = readLong();
			    		headerSize = 16;
                        if (chunkSize<16) {
                            return false;
                        }
                    } else if (chunkSize < 8) {
                        return false;
			    	}
			    	
                    // 格式如下：
        		    // mdat size[4];         // 4字节，就是chunkSize        
        		    // char fcc[4];          // 4字节，就是chunkType，值为“mdat”，用于标识块类型
        		    
		    	    //当确认是mdat块时，直接跳出循环
			    	if (chunkType == mdatChunkType) {
			    		locationSucc = true;
			    		break;
			    	}
			    	else {
			    		// 跳过非mdat块的剩余部分
			    		skip(dataIps, chunkSize - headerSize);
			    	}
                }
            }
            // After success the stream sits at the start of the mdat payload.
            return true;
        }

        private int readFrame(byte[] data) throws IOException {
            // A length of 0 or less reads nothing and returns that value, which run ignores; a
            // length above the buffer size makes the read throw and ends the thread.
            final int h264length = readInt();
         	readData(data, h264length);
            return h264length;
        }

        /**
         * @see Runnable#run()
         */
        @Override
        public void run() {
            // Any Throwable, including end of stream, ends the loop, and finally always closes the
            // stream.
            try {
                final int buffer_size = 230400;
                int readLen = 0;
                final byte[] tmpData = new byte[buffer_size];
                
                while(!isStop) {
                    // Located to the header data
                    if (!locationFirstFrameData()) {
                        // wait requires holding this object's monitor; nothing in the shown code
                        // notifies it, so this acts as a one-second pause.
                        synchronized (this) {
                            wait(1000);
                        }
                        continue;
                    }

                    readLen = readFrame(tmpData);

                    if (readLen > 0 && listener != null) {
                        listener.onVideoFrameData(tmpData, readLen, false);
                    }
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            finally {
                if (dataIps != null) {
                    try {
                        dataIps.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
     }

}
