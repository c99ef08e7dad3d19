/*
 * Turns dispatch-instruction records into something the user can see or hear. displayAudio plays
 * an audio file on a background thread and deletes the file once playback completes, and
 * displayPic opens one local image in C001_ViewImages. handleTextBody reads the "指令类型" column to
 * choose which columns to show, then getListText walks the cursor's columns, passing each value
 * through switchValue to turn codes into labels. The worker thread and the completion callback
 * both lock the handler instance before touching mPlayer.
 */
package welnonor.com.gktapp.w020001_diaoduguanli.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;

import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.w020001_diaoduguanli.C001_ViewImages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/***
 * 此类是用于处理返回的调度指令信息的内容显示问题
 * 
 * 
 */
public class DisplayHandler {
	/** 一般调度指令 **/
	public static final int YIBANDIAODUZHILING = 0x00;
	/** 任务调度指令 **/
	public static final int RENWUDIAODUZHILING = 0x01;
	/** 预警消息 **/
	public static final int YUJINGXIAOXI = 0x02;
	/** 一般消息 **/
	public static final int YIBANXIAOXI = 0x03;
	/**
	 * Created lazily by displayAudio and set back to null by the completion callback, so the next
	 * call after a finished playback builds a fresh player.
	 */
	private MediaPlayer mPlayer;

	private Context context;

	public DisplayHandler(Context context) {
		super();
		this.context = context;
	}

	/***
	 * 播放音频文件，播放完毕后删除该文件
	 * */
	public void displayAudio(final String filePath) {
		// prepare() below blocks until the file is loaded, so the work runs off the calling
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (DisplayHandler.this) {
				if (mPlayer == null) {
					mPlayer = new MediaPlayer();
				}
				// A player that is still playing is reset to idle so it can take the new data
				// source; the listener set next then deletes the new file instead of the old one.
				if (mPlayer.isPlaying()) {
					mPlayer.reset();
				}
				// 设置播放完毕之后的监听
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								PublicTools.displayDebugToast(context, "播放结束");
								File file = new File(filePath);
								if (file.exists()) {
									file.delete();
								}
							}
						});
						synchronized (DisplayHandler.this) {
							// 完毕，释放掉资源
							mp.release();
							// The field is cleared only while it still refers to the player being
							// released, so a newer player is kept.
							if (mPlayer == mp) {
								mPlayer = null;
							}
						}
					}
				});

				try {
					mPlayer.setDataSource(filePath);
					mPlayer.prepare();
					mPlayer.start();
				} catch (IOException e) {
					System.out.println("播放失败！");
					// On failure the player returns to idle and stays in mPlayer for reuse;
					// playback never completed, so the file is not deleted.
					mPlayer.reset();
				}
				}
			}
		}).start();
	}
	
	public MediaPlayer getmPlayer(){
		return this.mPlayer;
	}

	/***
	 * 展示图片[单张]
	 * 
	 * @param filePath
	 * **/
	public void displayPic(String filePath) {
		Intent intentViewImage = new Intent(context, C001_ViewImages.class);
		// The viewer reads parallel one-element arrays: an empty url, the local file, start
		// position 0 and a count of 1.
		intentViewImage.putExtra("url", new String[] { "" });
		intentViewImage.putExtra("file", new String[] { filePath });
		intentViewImage.putExtra("position", 0);
		intentViewImage.putExtra("count", 1);
		context.startActivity(intentViewImage);
	}

	/**
	 * Returns null when the type column does not parse as an integer.
	 */
	public String handleTextBody(Cursor cursor) {
		StringBuffer valueForDisplay = new StringBuffer();
		String[] arrayName;
		int type = 0;

			try {
				type = Integer
						.parseInt(cursor.getString(cursor.getColumnIndex("指令类型")));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return null;
			}
	
		switch (type) {
		case YIBANDIAODUZHILING:
			arrayName = new String[] { "任务执行目的地", "指令内容", "指令类型" };
			break;

		case RENWUDIAODUZHILING:
			arrayName = new String[] { "是否有照片", "是否有视频", "是否有音频", "是否有文字",
					"照片数量", "文字长度", "任务执行目的地", "指令类型" };
			break;

		case YUJINGXIAOXI:
			arrayName = new String[] { "指令内容", "指令类型" };
			break;

		case YIBANXIAOXI:
			arrayName = new String[] { "指令内容", "指令类型" };
			break;

		// Unknown type codes show the same two columns as 预警消息 and 一般消息.
		default:
			arrayName = new String[] { "指令内容", "指令类型" };
			break;

		}

		valueForDisplay = getListText(arrayName, cursor);
		return valueForDisplay.toString();
	}

	/**
	 * Lines come out in the cursor's column order, not arrayName's order, and names with no
	 * matching column are skipped. Example: a type-0 row with columns 指令内容="go", 指令类型="0" gives
	 * "指令内容:go\n指令类型:一般调度指令".
	 */
	public StringBuffer getListText(String[] arrayName, Cursor cursor) {
		StringBuffer valueForDisplay = new StringBuffer();
		int tempCount = 0;
		List<String> listName = new ArrayList<String>();
		for (String str : arrayName) {
			listName.add(str);
		}

		String value = null;
		String field = null;
		for (int i = 0; i < cursor.getColumnCount(); i++) {

			field = cursor.getColumnName(i);
			value = cursor.getString(i);

			value = PublicTools.handleNullValue(switchValue(field, value));

			if (listName.contains(field)) {
				// tempCount only marks the first appended entry, so newlines go between entries
				// and never before the first one.
				if (tempCount == 0) {
					tempCount++;
					valueForDisplay.append(field + ":" + value);
				} else {
					valueForDisplay.append("\n" + field + ":" + value);
				}

			}
		}

		return valueForDisplay;
	}

	/**
	 * 根据字段转换得到的值
	 * 
	 * */
	public String switchValue(String field, String value) {
		// A null or non-numeric value makes parseInt throw NumberFormatException; state then stays
		// -1 and hits the error labels below.
		int state = -1;
		try {
			state = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			
		}
		
		if ("指令类型".equals(field)) {
			switch (state) {
			case YIBANDIAODUZHILING:
				value = "一般调度指令";
				break;
			case RENWUDIAODUZHILING:
				value = "任务调度指令";
				break;
			case YUJINGXIAOXI:
				value = "预警消息";
				break;
			case YIBANXIAOXI:
				value = "一般消息";
				break;

			default:
				value = "指令状态类型错误！";
				break;
			}
		} else if ("是否有音频".equals(field) || "是否有视频".equals(field)
				|| "是否有文字".equals(field) || "是否有照片".equals(field)) {
			// For flag columns 0 gives 否 and 1 gives 是, anything else gives 类型错误！; values of other
			// columns are returned unchanged.
			switch (state) {
			case 0:
				value = "否";
				break;
			case 1:
				value = "是";
				break;
			default:
				value = "类型错误！";
			}
		}

		return value;
	}

}
