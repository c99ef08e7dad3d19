/*
 * Writes timestamped log lines to a file under external storage and copies them to Logcat.
 * getStream opens the file stream on the first write. At that point it moves an oversized file to
 * a ".bak" copy. Every write path uses that one stream under one reentrant lock. A single error
 * flag blocks all file writes; storage being unavailable, a failed open, a failed write or close()
 * sets it, and only open() clears it. Each line is encoded to UTF-8 by hand into a buffer capped
 * at 8 KB, so a longer line is cut at a character boundary.
 */
package bpower.mobile.android;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import bpower.mobile.common.BPowerLogger;
import bpower.mobile.common.BPowerObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/* 日志文件处理器（文件和Logcat）*/
public class BPowerAndroidLogger extends BPowerObject implements BPowerLogger {

	/* 单条日志写入文件的最大字节数 */
	private static final int MAX_UTF_LOG_SIZE = 1024 * 8;
	
	/* 日志时间格式 */
	private static final String LOG_TIME_FMT = "yyyyMMddkkmmss";
	
	/* 路径 */
	public static String PATH_BPOWER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bpowergkt/";
	
	/* 锁定 */
	private final ReentrantLock m_cLock = new ReentrantLock(); 
	
	/**
	 * getStream fills in the full path; it stays null until an open attempt gets past the storage
	 * check.
	 */
	private String			m_sFullFileName;
	private String 			m_sFileName;
	/**
	 * Once true, logToFile, logMsg and getStream do nothing until open() resets it.
	 */
	private boolean         m_bLogError;
	/**
	 * Size in bytes at which the existing file is rotated; zero or a negative value turns rotation
	 * off.
	 */
	private int 			m_nBakSize;
	private FileOutputStream m_cLogFile;
	
	/* 日志文件名，文件备份大小 */
	public BPowerAndroidLogger(String sFileName, int nBakSize) {
		m_nBakSize = nBakSize;
		m_sFileName = sFileName;
	}
	
	/* 获得日志文件名 */
	public String getFileName() {
		return m_sFileName;
	}
	
	/* 获得日志文件完全限定名 */
	public String getFullFileName() {
		return m_sFullFileName; 
	}
	
	/* 日志文件是否出错 */
	public boolean logFileError () {
		return m_bLogError;
	}
	
	/* 锁定 */
	public final boolean lock(long nWaitMS) {
		boolean bLocked = false;
		try {
			// Returns false when the wait runs out or the thread is interrupted, because the
			// exception is swallowed.
			bLocked = m_cLock.tryLock(nWaitMS, TimeUnit.MILLISECONDS);
		} 
		catch (Exception e){
		}
		return bLocked;
	}
	
	/* 锁定 */
	public final void lock() {
		m_cLock.lock();
	}
	
	/* 解锁 */
	public final void unlock() {
		m_cLock.unlock();
	}
	
	/* 获得Stream */
	public final FileOutputStream getStream() {
		FileOutputStream stream = null;
		if (!m_bLogError) {
			if (m_cLogFile == null) {
				boolean 		bSDCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);  //判断sd卡是否存在 
				boolean 		bMMCCardExist = fileExist (PATH_BPOWER + "html/login.html");
				boolean 		zipExist = fileExist(PATH_BPOWER + "html.zip");
				// Logging goes ahead if the card is mounted or either marker file exists under
				// PATH_BPOWER; the error flag is set only when all three checks fail.
				if (!bSDCardExist && !bMMCCardExist && !zipExist) {
					m_bLogError = true;
					return stream;
				}
				try {
					// The path is fixed at open time, so a later change to PATH_BPOWER only
					// affects a stream opened after close() and open().
					m_sFullFileName =  PATH_BPOWER + m_sFileName;
					System.out.println("m_sFullFileName is " + m_sFullFileName);
					File cFile = new File(m_sFullFileName);
					if(cFile.exists()) {
						long nSize = cFile.length();
						// Example: with nBakSize 1048576 and a 1.2 MB file, the file is renamed to
						// name.bak, replacing any earlier backup, and a new file is started. If
						// renameTo fails, the same path is reopened and appending continues.
						if(m_nBakSize > 0 && nSize >= m_nBakSize) {
							File cFileBak = new File(m_sFullFileName + ".bak");
							try {
								if(cFileBak.exists()) {
									cFileBak.delete();
								}
								cFile.renameTo(cFileBak);
								cFile = new File(m_sFullFileName);
							}
							catch(Exception dd) {
							}
						}
					}
					// Opens in append mode so lines from earlier runs are kept.
					m_cLogFile = new FileOutputStream(cFile, true);
				} catch (Exception e) {
					m_bLogError = true;
					m_cLogFile = null;
				}
			}
			stream = m_cLogFile;
		}
		return stream;
	}
	
	/* 打开日志文件 */
	public final boolean open() {
		boolean bResult = false;
		// Clears the error flag only when no stream is held, so open() after close() reruns the
		// storage check and rotation.
		if (m_cLogFile == null) {
			m_bLogError = false;
			getStream();
		}
		bResult = !m_bLogError;
		return bResult;
	}
	
	/* 关闭日志文件 */
	public final void close() {
		// Setting the flag stops later writes from reopening the file on their own.
		m_bLogError = true;
		if (m_cLogFile != null) {
			try {
				m_cLogFile.close();
			} catch (Exception e) {
			}
			m_cLogFile = null;
		}
	}
	
	/* 计算按UTF-8编码所需的字节数 */
	public static long countUTFBytes(String sText) {
		int nSize = 0;
		int nLen = sText.length();
		int nCode;
		for(int i=0; i<nLen; i++) {
			nCode = (int)sText.charAt(i);
			// A zero char falls to the two-byte branch, and chars above 0x7FF, each surrogate half
			// included, count as three bytes. This matches writeUTFBytesToBuffer byte for byte.
			// Example: "a中" gives 1 + 3 = 4.
			if(nCode > 0 && nCode <= 0x7F)
				nSize++;
			else if(nCode <= 0x7FF)
				nSize += 2;
			else nSize += 3;
		}
		return nSize;
	}
	
	/* 按UTF-8编码写入缓冲区，返回写入后的偏移 */
	public static int writeUTFBytesToBuffer(String sText, byte[] buff, int nOffset) throws IOException {
		int nLen = sText.length();
		// Each char needs at least one byte, so more chars than free bytes can never fit.
		if(nLen > buff.length - nOffset)
			nLen = buff.length - nOffset;
		
		int nCode;
		for(int i=0; i<nLen; i++) {
			nCode = (int)sText.charAt(i);
			int nNeed = (nCode > 0 && nCode <= 0x7F) ? 1 : (nCode <= 0x7FF ? 2 : 3);
			// Stops before a char that would overflow instead of writing part of it. Example: "中a"
			// into a 3-byte buffer writes E4 B8 AD and returns 3.
			if(nOffset + nNeed > buff.length)
				break;  // 缓冲区已满，截断
			if(nCode > 0 && nCode <= 0x7F)
				buff[nOffset++] = (byte)nCode;
			else if(nCode <= 0x7FF) {
				buff[nOffset++] = (byte)(0xC0 | ((nCode >> 6) & 0x1F));
				buff[nOffset++] = (byte)(0x80 | (nCode & 0x3F));
			}
			else {
				buff[nOffset++] = (byte)(0xE0 | ((nCode >> 12) & 0x0F));
				buff[nOffset++] = (byte)(0x80 | ((nCode >> 6) & 0x3F));
				buff[nOffset++] = (byte)(0x80 | (nCode & 0x3F));
			}
		}
		return nOffset;
	}
	
	/* 写日志到文件 */
	public final void logToFile(String tag, String msg) {
		if(!m_bLogError) {
			if(m_cLogFile == null) {
				getStream();
				if(m_bLogError) return;
			}
			
			String sLine = String.format("%s %s: %s\n", 
					DateFormat.format(LOG_TIME_FMT, System.currentTimeMillis()).toString(), 
					tag, msg);
			
			doLog(sLine);
		}
	}
	
	/* 写日志到文件 */
	public final void logMsg(String sMsg) {
		if(!m_bLogError) {
			if(m_cLogFile == null) {
				getStream();
				if(m_bLogError) return;
			}
			
			String sLine = String.format("%s %s\n", 
					DateFormat.format(LOG_TIME_FMT, System.currentTimeMillis()).toString(), 
					sMsg);
			
			doLog(sLine);
		}
	}
	
	/* 写日志 */
	private void doLog(String sMsg) {
		// Sizing the buffer with countUTFBytes makes it exact for lines up to 8192 bytes;
		// writeUTFBytesToBuffer cuts longer lines.
		long nLen = BPowerAndroidLogger.countUTFBytes(sMsg);
		if(nLen > MAX_UTF_LOG_SIZE) {
			nLen = MAX_UTF_LOG_SIZE;
		}
		byte[] buff = new byte[(int)nLen];
		
		// The lock keeps writes from different threads in order, so lines do not interleave in the
		// file.
		this.lock();
		try {
			int nBytes = BPowerAndroidLogger.writeUTFBytesToBuffer(sMsg, buff, 0) ;
			m_cLogFile.write(buff, 0, nBytes);
			m_cLogFile.flush();
		}
		catch(Exception e) {
			// A failed write turns off file logging until open() is called.
			m_bLogError = true;
			e.printStackTrace();
		}
		this.unlock();
	}
	
	/* 写Logcat的调试信息 */
	@Override
	public final int log(String tag, String msg) {
		logToFile(tag, msg);
		// The Logcat tag is always "BPOWER", with the caller's tag put into the text; the method
		// returns what Log.d returns.
		return Log.d("BPOWER", tag + ": " + msg);
	}

	/* 写Logcat的错误信息 */
	@Override
	public final int logErr(String tag, String msg) {
		logToFile(tag, msg);
		return Log.e("BPOWER", tag + ": " + msg);
	}

	@Override
	public final void logException(String tag, Throwable ex, boolean bCritical) {
		// getStream returns null while file logging is off; in that case neither the file nor
		// Logcat gets the exception.
		if(getStream() != null) {
			try {  // 尝试写日志错误不往外抛
				logMsg(String.format("%s exception: %s", tag, ex.getLocalizedMessage()));
				PrintStream cPrn;
				try {
					// Wraps the shared log stream with auto-flush so the stack trace lands right
					// after the message line.
					cPrn = new PrintStream(m_cLogFile, true, "utf-8");
				} catch (UnsupportedEncodingException e) {
					cPrn = new PrintStream(m_cLogFile, true);
				}
				ex.printStackTrace(cPrn);
			}
			catch(Exception e) {
			}
			
			// A critical exception closes the file, which also sets the error flag, so no more
			// lines are written until open().
			if(bCritical) {
				close();
			}
			
			Log.e(tag, ex.getLocalizedMessage(), ex);
		}
	}
	
	/**
	 * Plain existence check that getStream uses for its marker files.
	 */
	public static Boolean fileExist (String sFileName) {
		File f = new File (sFileName);
		return f.exists();
	}
}
