/*
 * Shows dispatch messages from a cursor as a chat. Rows whose 用户编号 matches the logged-in user's
 * number from ClientKernel (ignoring case) appear on the sender side; others appear on the
 * receiver side with the sender's name. newView builds a ConversationDetailHolderView and stores
 * it as the view's tag, and bindView reads it back and fills the time, name and body. bindView
 * then stores the whole row as a string under the R.id.query_data tag key, so the holder tag is
 * kept. When the cursor content changes, the list is scrolled to its end.
 */
package welnonor.com.gktapp.w020001_diaoduguanli.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.w020001_diaoduguanli.handler.DisplayHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class C021_ShouFaRenWuMainAdapter extends CursorAdapter {
	private Context context;
	private ListView lv;// 便于刷新数据 重新定位到这个list最后一条数据
	private DisplayHandler handler;

	public C021_ShouFaRenWuMainAdapter(Context context, Cursor c,
			boolean autoRequery, ListView lv) {
		super(context, c, autoRequery);
		this.context = context;
		this.lv = lv;
	}

	@Override
	protected void onContentChanged() {
		super.onContentChanged();
		if (lv != null) {
			lv.setSelection(lv.getCount());
		}
	}

	/**
	 * Holds the holder last built or bound. Each row keeps its own holder in its tag, so this
	 * field only carries it within one call.
	 */
	private ConversationDetailHolderView mHolder;

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		mHolder = new ConversationDetailHolderView();

		View view = View.inflate(context, R.layout.conversation_detail_item,
				null);
		mHolder.tvDate = (TextView) view.findViewById(R.id.time);

		mHolder.receiveView = view.findViewById(R.id.ll_receiver);// 接受它人的信息
		mHolder.tvReceiveBody = (TextView) view.findViewById(R.id.msg_r);
		mHolder.tv_other = (TextView) view.findViewById(R.id.receiver);

		mHolder.sendView = view.findViewById(R.id.ll_sender);
		mHolder.tvSendBody = (TextView) view.findViewById(R.id.msg_s);
		mHolder.tv_me = (TextView) view.findViewById(R.id.sender);

		view.setTag(mHolder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		mHolder = (ConversationDetailHolderView) view.getTag();

		if (cursor != null && cursor.getCount() > 0) {
			String body = null;
			String time = null;
			String man = null;

			// 指令类型 must hold an integer; a missing or non-numeric value makes Integer.parseInt
			// throw out of bindView.
			int taskType = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("指令类型")));
			body = cursor.getString(cursor.getColumnIndex("指令内容"));

			man = cursor.getString(cursor.getColumnIndex("发送人"));
			time = cursor.getString(cursor.getColumnIndex("新增时间"));
			// Times in yyyy-MM-dd HH:mm:ss are shown as a clock time if they fall today and as a
			// date otherwise, both in the device's format; a row from an earlier day shows only
			// its date. A string that fails to parse is shown as stored, and a null or "null"
			// value shows 时间null.
			if (time != null && !"null".equalsIgnoreCase(time)) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date date = sdf.parse(time);
					long time_long = date.getTime();

					if (DateUtils.isToday(time_long)) {// 是不是当天
						time = DateFormat.getTimeFormat(context).format(
								time_long);// 根据系统设定时间显示
					} else {
						time = DateFormat.getDateFormat(context).format(
								time_long);// 根据系统设定时间显示
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else {
				time = "时间null";
			}

			String userNum = cursor.getString(cursor.getColumnIndex("用户编号"));

			// 他人发送的
			if (!ClientKernel.getKernel().getUserNum().equalsIgnoreCase(userNum)) {
				mHolder.receiveView.setVisibility(View.VISIBLE);
				mHolder.sendView.setVisibility(View.GONE);
				mHolder.tv_other.setText(man + ":");

				setBody(mHolder.tvReceiveBody, body, taskType);
			} else {
				mHolder.receiveView.setVisibility(View.GONE);
				mHolder.sendView.setVisibility(View.VISIBLE);
				mHolder.tv_me.setText(":" + man);

				setBody(mHolder.tvSendBody, body, taskType);
			}

			// set time

			mHolder.tvDate.setText(time);

			// Every column is joined as name=value separated by #, with values passed through
			// PublicTools.handleNullValue.
			StringBuffer sData = new StringBuffer();
			String value = null;
			for (int i = 0; i < cursor.getColumnCount(); i++) {

				value = cursor.getString(i);
				value = PublicTools.handleNullValue(value);
				if (i == 0) {
					sData.append(cursor.getColumnName(i) + "=" + value);
				} else {
					sData.append("#" + cursor.getColumnName(i) + "=" + value);
				}
			}
			// Uses a keyed tag so the holder stored by newView under the plain tag is not
			// replaced.
			view.setTag(R.id.query_data, sData.toString());

		}
	}

	/**
	 * Types 0 to 2 show a fixed underlined blue label in place of the body. Type 3 shows the body
	 * in black with the paint flags cleared, so an underline left from a reused view goes away.
	 * Any other type leaves the text view as it was.
	 */
	private void setBody(TextView tvReceiveBody, String body, int taskType) {
		switch (taskType) {
		case 0:// 一般调度
			tvReceiveBody.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvReceiveBody.setTextColor(Color.BLUE);
			tvReceiveBody.setText("一般调度指令");

			break;
		case 1:// 任务调度
			tvReceiveBody.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvReceiveBody.setTextColor(Color.BLUE);
			tvReceiveBody.setText("任务调度指令");

			break;
		case 2:// 预警
			tvReceiveBody.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvReceiveBody.setTextColor(Color.BLUE);
			tvReceiveBody.setText("预警消息");

			break;
		case 3:// 消息
			tvReceiveBody.getPaint().setFlags(0);
			tvReceiveBody.setTextColor(Color.BLACK);
			tvReceiveBody.setText(body);

			break;

		default:
			break;
		}
	}

	/**
	 * Holds the views of one message row, found once in newView so bindView needs no lookups.
	 */
	public class ConversationDetailHolderView {

		public TextView tvDate;
		public View receiveView;
		public TextView tvReceiveBody;
		public TextView tv_other;
		public View sendView;
		public TextView tvSendBody;
		public TextView tv_me;
	}
}
