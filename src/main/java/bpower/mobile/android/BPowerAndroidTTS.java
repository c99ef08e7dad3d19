/*
 * Keeps one process-wide TextToSpeech engine in static state and creates it on first use.
 * createTTS builds the engine, which starts up asynchronously, and the init listener marks it
 * ready. speakText speaks only once the engine is ready and the default mode allows it. Errors
 * lower the default mode, and a lowered mode blocks further speech.
 */
package bpower.mobile.android;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import bpower.common.delphi.Delphi;
import bpower.mobile.common.BPowerObject;

import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class BPowerAndroidTTS extends BPowerObject {

	private static TextToSpeech m_cTTS;
	private static boolean m_bTTSReady;
	private static Locale      m_cLocale;
	/**
	 * Starts at 0, so nothing is created or spoken until setDefaultTTSMode raises it above zero.
	 */
	private static int         m_nDefaultTTSMode;
	private static final ReentrantLock m_cLock = new ReentrantLock(); 
	
	public static final int TTS_MODE_ERROR     = -2; // 错误之后
	public static final int TTS_MODE_CRITICAL  = -3; // 严重错误（发生异常）之后
	
	public static final int TTS_MODE_NO_ENGINE = -1; // 没有引擎
	public static final int TTS_MODE_DISABLED  = 0;  // 禁止使用
	public static final int TTS_MODE_ENABLED   = 1;  // 可用
	public static final int TTS_MODE_HIGH      = 2;  // 高
	public static final int TTS_MODE_DEFAULT   = 0;  // 缺省
	public static final int TTS_MODE_VERY_HIGH = 3;  // 超高
	public static final int TTS_MODE_MUST      = 4;  // 必须
	
	private static TextToSpeech.OnInitListener m_cTTSInitListener = new TextToSpeech.OnInitListener() {
		
		@Override
		public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
            	if(m_cLocale != null) {
            		m_cTTS.setLanguage(m_cLocale);
            	}
            	m_bTTSReady = true;
            } 
		}
		
	};
	
	public static TextToSpeech createTTS(Context cCtx, Locale cLoc, boolean bForce) {
		TextToSpeech cTTS = null;
		if(m_nDefaultTTSMode <= TTS_MODE_DISABLED) return cTTS;
		// Recreates the engine when none exists, when forced, or when a different locale is asked
		// for. speakText passes null, so it never triggers the locale case.
		if((m_cTTS == null || bForce || (cLoc != null && !m_cLocale.equals(cLoc))) && cCtx != null) {
			m_cLocale = cLoc;
			if(m_cLocale == null) {
				m_cLocale = Locale.CHINA;
			}
			// Until onInit reports success, isTTSReady is false and speakText returns false, so
			// the text is dropped.
			m_bTTSReady = false;
			try {
				m_cTTS = new TextToSpeech(cCtx, m_cTTSInitListener);
			}
			catch(Exception e) {
				m_nDefaultTTSMode = TTS_MODE_CRITICAL;
			}
		}
		cTTS = m_cTTS;
		return cTTS;
	}
	
	public static boolean isTTSReady() {
		return m_bTTSReady;
	}
	
	public static void lock() {
		m_cLock.lock();
	}
	
	public static void unlock() {
		m_cLock.unlock();
	}

	public static int getDefaultTTSMode() {
		return m_nDefaultTTSMode;
	}

	public static void setDefaultTTSMode(int nMode) {
		// ERROR and higher modes can be overwritten, but once the mode is CRITICAL it stays there.
		if(m_nDefaultTTSMode >= TTS_MODE_ERROR)
			m_nDefaultTTSMode = nMode;
	}
	
	public static boolean speakText(Context cCtx, String sText, int nMinMode) {
		boolean Result = false;
		// Example: default mode 2 with nMinMode 1 speaks, but nMinMode 2 does not. MUST skips this
		// test, yet createTTS still returns null when the default mode is zero or less.
		if(nMinMode >= TTS_MODE_MUST || BPowerAndroidTTS.getDefaultTTSMode() > nMinMode) {
			if(Delphi.Length(sText) > 0) {
				TextToSpeech cTTS = createTTS(cCtx, null, false);
				if(cTTS != null && isTTSReady()) {
					lock();
					try {
						// QUEUE_FLUSH drops anything still queued so the newest text is heard at
						// once.
						int nRet = cTTS.speak(sText, TextToSpeech.QUEUE_FLUSH, null);
						if(nRet == TextToSpeech.ERROR) {
							m_nDefaultTTSMode = TTS_MODE_ERROR;
						}
						Result = nRet == TextToSpeech.SUCCESS;
					}
					catch(Exception e) {
						m_nDefaultTTSMode = TTS_MODE_CRITICAL;
					}
					unlock();
				}
			}
		}
		return Result;
	}
}
