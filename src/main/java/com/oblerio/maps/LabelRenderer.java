/*
 * Draws map labels onto an off-screen ARGB bitmap, labelBitmap: plain text, point-of-interest
 * icons with names, and road names placed one character at a time. The constructor sizes the
 * bitmap through OnSizeChanged and loads an icon sheet from assets chosen by screen density. All
 * drawing methods share one Paint, so each sets its own size, typeface and color before drawing.
 * SetFont must run before DrawPoiText or DrawRoadName, because those read colors and size from
 * fontStyle, whose color arrays start as null. The class also queues map downloads on a
 * DownloadManager and offers GB2312 conversion and zlib inflation helpers.
 */
package com.oblerio.maps;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * 绘制图层对象
 *
 */
public class LabelRenderer {
	public Bitmap labelBitmap;//定义图层中文本
	private Paint paint = null;//定义画笔
	Canvas labelCanvas;
	public Bitmap iconsBitmap;//定义图层中的POI图标
	/**
	 * Icon cell size in pixels. It stays 20 until an icon sheet loads.
	 */
	public int iconSize = 20;
	/**
	 * The icon sheet holds 14 square cells per row. A cell's side is the sheet width / 14, so a
	 * 280-pixel-wide sheet gives 20-pixel icons.
	 */
	private static int iconColumns = 14;
	public String serverUrl = "";//定义服务器的链接
	DownloadManager loader;//定义地图下载器
	public FontStyle fontStyle;//定义字体的样式
	/**
	 * Static, so it is shared by every instance and the last constructed renderer's handler wins.
	 * invalideSreen reads it, so a renderer must be constructed before that method is called.
	 */
	public static Handler handler = null;//定义图层的消息操作器

	public LabelRenderer(int width, int height, Handler aHandler,
			Context pContext) {
		// Runs before paint exists; it only touches the bitmap and canvas.
		OnSizeChanged(width, height);
		paint = new Paint();
		paint.setTypeface(Typeface.create("楷体", Typeface.NORMAL));
		paint.setAntiAlias(true);
		paint.setTextSize(16);
		handler = aHandler;
		loader = new DownloadManager(pContext, aHandler);
		fontStyle = new FontStyle();

		AssetManager assetManager = pContext.getAssets();
		try {
			String iconPath = "poiiconl.png";
			// The cast requires pContext to be an Activity. Density 2.0 or more picks
			// poiiconh.png, 1.5 up to 2.0 picks poiiconm.png, and anything lower keeps
			// poiiconl.png.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) pContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			if (dm.density >= 2.0) {
				iconPath = "poiiconh.png";
			} else if (dm.density >= 1.5) {
				iconPath = "poiiconm.png";
			}
			iconsBitmap = BitmapFactory.decodeStream(assetManager
					.open(iconPath));
			// If decoding fails, iconsBitmap stays null, iconSize keeps 20 and DrawPoiText draws
			// no icons.
			if (iconsBitmap != null) {
				iconSize = iconsBitmap.getWidth() / iconColumns;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	void OnSizeChanged(int width, int height) {
		// 清除原有label内容，重新分配label图层大小
		if (labelBitmap != null) {
			// Frees the old bitmap's pixels. The canvas is rebuilt afterwards so later drawing
			// targets the new bitmap, and earlier labels are lost.
			labelBitmap.recycle();
		}
		labelBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		labelCanvas = new Canvas(labelBitmap);
	}
	
	public static void invalideSreen(){
		// Posts message code 101 to the shared handler.
		Message m = handler.obtainMessage();
		m.what = 101;
		handler.sendMessage(m);
	}

	// 绘制文本信息
	public void drawText(String Text, int[] Pos, int[] TextColor, long lOption,
			int iFontSize) {
		// Pos needs at least four elements, but only the first two are drawn from. Pos[1] is
		// treated as the top of the text, so the baseline is moved down by the font size: y 50 at
		// size 16 draws at baseline 66.
		float[] pos = { Pos[0], Pos[1], Pos[2], Pos[3] };
		paint.setTextSize(iFontSize);
		// Any nonzero option centers the text on x; zero left-aligns it.
		if (lOption != 0) {
			paint.setTextAlign(Paint.Align.CENTER);
		} else {
			paint.setTextAlign(Paint.Align.LEFT);
		}
		paint.setColor(Color.rgb(TextColor[0], TextColor[1], TextColor[2]));
		labelCanvas.drawText(Text, pos[0], pos[1] + iFontSize, paint);
	}

	public void SetFont(String FaceName, int Size, int Outline, int Shadow,
			int[] nclr, int[] bclr) {
		// FaceName is ignored and the family is fixed. The color arrays are three-element RGB and
		// are stored by reference.
		fontStyle.normalColor = nclr;
		fontStyle.outlineWidth = Outline;
		fontStyle.boldColor = bclr;
		fontStyle.shadowWidth = Shadow;
		fontStyle.fontSize = Size;
		fontStyle.fontFamily = "宋体";
	}

	// 绘制文本信息
	public void DrawPoiText(String pName, int[] pos, int[] sign, int SPoint,
			int iIcon) {
		//绘制图标和中文名
		if (iconsBitmap != null && iIcon < 200) {
			// Picks the icon's cell in the sheet. For example, icon 30 gives row 30 / 14 = 2 and
			// column 30 % 14 = 2. The destination rectangle is the same size and centered on the
			// sign point, so the icon is drawn unscaled.
			int iSRCWidth = iconsBitmap.getWidth() / iconColumns;
			int iconRow = iIcon / iconColumns;
			int iconColumn = iIcon % iconColumns;

			Rect mSrcRect = new Rect(iconColumn * iSRCWidth, iconRow
					* iSRCWidth, (iconColumn + 1) * iSRCWidth, (iconRow + 1)
					* iSRCWidth);
			Rect mDestRect = new Rect(sign[0] - iSRCWidth / 2, sign[1]
					- iSRCWidth / 2, sign[0] + iSRCWidth / 2, sign[1]
					+ iSRCWidth / 2);
			labelCanvas.drawBitmap(iconsBitmap, mSrcRect, mDestRect, null);
		}
		
		//设置字体大小和样式，调整文本位置
		paint.setTextSize(fontStyle.fontSize);
		Typeface def = Typeface.create(fontStyle.fontFamily, Typeface.BOLD);
		paint.setTypeface(def);
		paint.setColor(Color.rgb(fontStyle.boldColor[0], fontStyle.boldColor[1], fontStyle.boldColor[2]));
		// This changes the caller's pos array: pos[1] goes from the text top to the baseline.
		pos[1] += fontStyle.fontSize;
		
		//图标编号为254时在首字处绘制圆点
		if (iIcon == 254) {
			// For icon 254, measures the bounds of the first character relative to the baseline,
			// shifts them to pos, and draws a radius-10 circle at their center. pName must not be
			// empty here.
			Rect bounds = new Rect(0, 0, 0, 0);
			paint.getTextBounds(pName, 0, 1, bounds);
			bounds.top += pos[1];
			bounds.right += pos[0];
			bounds.left += pos[0];
			bounds.bottom += pos[1];
			paint.setARGB(255, 40, 104, 244);
			labelCanvas.drawCircle((bounds.left + bounds.right) / 2f,
					(bounds.top + bounds.bottom) / 2f, 10, paint);
		}
		
		//绘制文本信息
		if (SPoint > 0) {
			// The first SPoint characters go on one line and the rest go fontSize + 2 pixels
			// lower, so at size 16 the second line sits 18 pixels down. SPoint must not exceed the
			// name's length.
			String strText1 = pName.substring(0, SPoint);
			String strText2 = pName.substring(SPoint);
			labelCanvas.drawText(strText1, pos[0], pos[1], paint);
			labelCanvas.drawText(strText2, pos[0], pos[1] + fontStyle.fontSize + 2,
					paint);
			// A bold pass is drawn first and a normal pass over the same positions; the wider bold
			// glyphs show around the normal ones.
			def = Typeface.create(fontStyle.fontFamily, Typeface.NORMAL);
			paint.setTypeface(def);
			paint.setColor(Color.rgb(fontStyle.normalColor[0], fontStyle.normalColor[1], fontStyle.normalColor[2]));
			labelCanvas.drawText(strText1, pos[0], pos[1], paint);
			labelCanvas.drawText(strText2, pos[0], pos[1] + fontStyle.fontSize + 2,
					paint);

		} else {
			labelCanvas.drawText(pName, pos[0], pos[1], paint);
			def = Typeface.create(fontStyle.fontFamily, Typeface.NORMAL);
			paint.setTypeface(def);
			paint.setColor(Color.rgb(fontStyle.normalColor[0], fontStyle.normalColor[1], fontStyle.normalColor[2]));
			labelCanvas.drawText(pName, pos[0], pos[1], paint);
		}
	}

	public void DrawRoadName(String pName, int[] pos) {
		paint.setTextSize(fontStyle.fontSize);
		// pos holds one x,y pair per character: character i uses pos[2i] and pos[2i+1], so pos
		// needs at least twice as many entries as the name has characters. Each glyph is shifted
		// half the font size left and down from its point.
		String[] strText = new String[pName.length()];
		for (int i = 0; i < pName.length(); ++i)
			strText[i] = pName.substring(i, i + 1);
		// The bold pass runs only when an outline width is set; the normal pass below always runs.
		if (fontStyle.outlineWidth > 0) {
			Typeface def = Typeface.create(fontStyle.fontFamily, Typeface.BOLD);
			paint.setTypeface(def);
			paint.setColor(Color.rgb(fontStyle.boldColor[0],fontStyle.boldColor[1],fontStyle.boldColor[2]));
			for (int i = 0; i < pName.length(); ++i) {	
				labelCanvas.drawText(strText[i], pos[0 + 2 * i] - fontStyle.fontSize/2, pos[1 + 2 * i] + fontStyle.fontSize/2,
						paint);
			}
		}
		Typeface def = Typeface.create(fontStyle.fontFamily, Typeface.NORMAL);
		paint.setTypeface(def);
		paint.setColor(Color.rgb(fontStyle.normalColor[0], fontStyle.normalColor[1], fontStyle.normalColor[2]));
		for (int i = 0; i < pName.length(); ++i) {	
			labelCanvas.drawText(strText[i], pos[0 + 2 * i] - fontStyle.fontSize/2, pos[1 + 2 * i] + fontStyle.fontSize/2,
					paint);
		}
	}
	
	//获取文本的外接矩形
	public void GetTextExtern(String strText,int iFontSize, float[] rc)
	{

		// iFontSize is not used: widths are measured in bold at size 16. One width per character
		// is written into rc, so rc needs at least strText.length() entries.
		Typeface def = Typeface.create("宋体",Typeface.BOLD);
		paint.setTypeface(def);
		paint.setTextSize(16);
		paint.getTextWidths(strText,rc);
		Rect bound = new Rect();
		paint.getTextBounds(strText, 0, strText.length(), bound);
	}
	public class FontStyle {
		String fontFamily;
		int[] normalColor;
		int[] boldColor;
		int shadowWidth;
		int outlineWidth;
		int fontSize;
	}

	public void ClearLable() {
		// Sets every pixel to fully transparent.
		labelBitmap.eraseColor(0);
	}

	/**
	 * Always returns 0. serverUrl must start with exactly "http:", so a URL starting with "https:"
	 * is only logged. A task is queued only when loader.findTask returns null for it.
	 */
	public int DownLoadMap(String strFileName, int Request) {
		int ret = 0;
		DownloadManager.DownloadTask newTask = new DownloadManager.DownloadTask();
		newTask.requestId = Request;
		if (serverUrl.indexOf("http:") != 0) {
			Log.e("E511Map", "Map sever is error");
		} else {
			newTask.url = serverUrl + strFileName;
			if (loader.findTask(newTask) == null) {
				loader.addTask(newTask);
			}
		}
		return ret;
	}

	/**
	 * Writes the first two bytes of the character's GB2312 encoding into outputBytes, which needs
	 * at least two slots. If the charset is unsupported, it writes 63, 63, which is "??".
	 */
	public void unicodeToGb(char inputChar, byte[] outputBytes) {
		char[] newChar = new char[1];
		newChar[0] = inputChar;
		String temp = new String(newChar);
		try {
			byte[] bytes = temp.getBytes("gb2312");
			outputBytes[0] = bytes[0];
			outputBytes[1] = bytes[1];
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			outputBytes[0] = 63;
			outputBytes[1] = 63;
		}
	}

	/**
	 * Decodes the bytes as GB2312 and returns the code of the first character. It returns 63 ('?')
	 * if the charset is unsupported.
	 */
	public int GbtoUnicode(byte[] inputBytes) {
		int iRet = 0;
		char retChar = '?';
		try {
			String temp = new String(inputBytes, "gb2312");
			retChar = temp.charAt(0);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		iRet = retChar;
		return iRet;
	}

	/**
	 * Inflates zlib data in a single call and returns the number of bytes written, which is capped
	 * by unzipData's length. It returns 0 on a format error.
	 */
	public int UnZipData(byte[] zipData, byte[] unzipData) {
		int iRet = 0;
		try {
			Inflater decompresser = new Inflater();
			decompresser.setInput(zipData);
			iRet = decompresser.inflate(unzipData);
			decompresser.end();
		} catch (DataFormatException ex) {
			ex.printStackTrace();
		}

		return iRet;
	}

}
