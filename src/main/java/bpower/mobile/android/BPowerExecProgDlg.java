/*
 * Shows a progress prompt for a remote executor, using a Dialog and view ids taken from a map. The
 * dialog and executor are linked both ways: the dialog holds the executor, and the executor's
 * custom object points back at the dialog. Text is a fixed first message plus an updatable second
 * one. Each view change is posted through the Activity's runOnUiThread, so worker threads can
 * drive it. The cancel button or dismiss breaks the link.
 */
package bpower.mobile.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bpower.common.delphi.Delphi;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerRemoteExecutor;

import java.util.Map;

/**
 * ExecProgDlg, 提供客户端的执行进度提示
 */
public class BPowerExecProgDlg
{
	private Context ctx;
	private Dialog progressDialog;
	private TextView message_content;
	/**
	 * MSG_UPDATE, 主消息标志
	 */
	private final static int MSG_UPDATE = 1;
	/**
	 * m_cExec, 关联的执行器
	 */
	private BPowerRemoteExecutor m_cExec;
	/**
	 * m_cUpdater, 更新对象
	 */
	ProgressUpdater m_cUpdater;
	/**
	 * m_sMessage1, 显示的前信息, 一般是执行器的Message
	 * m_sMessage2, 显示的后信息, 更新的信息
	 */
	private String m_sMessage1, m_sMessage2;

	/**
	 * ProgressUpdater-内部类
	 */
	private class ProgressUpdater extends Handler
	{
		/**
		 * The implicit Handler constructor binds to the Looper of the thread running the outer
		 * constructor, so the dialog must be built on a thread that has one.
		 */
		public ProgressUpdater()
		{
		}

		/**
		 * 响应信息.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_UPDATE:
				// Passing -1 and null leaves m_sMessage2 unchanged and just redraws the two
				// current messages.
				setProgressMessage(-1, null);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 构建一个进度提示框
	 * 
	 * @param context
	 *            应用的上下文:直接传当前的Activity
	 * @param cExec
	 *            远程执行器对象
	 * @param bCanCancel
	 *            是否显示取消按钮
	 */
	public BPowerExecProgDlg(Context context, BPowerRemoteExecutor cExec,
			boolean bCanCancel, Map<String, Object> ress)
	{
		this(context, cExec, cExec.getTitle(), cExec.getMessage(), bCanCancel,
				cExec.getShowProgress(), ress);
	}

	/**
	 * 构建一个进度提示框
	 * 
	 * @param context
	 *            应用的上下文:直接传当前的Activity
	 * @param cExec
	 *            远程执行器对象
	 * @param sTitle
	 *            标题
	 * @param sMsg
	 *            内容
	 * @param bCanCancel
	 *            是否显示取消按钮
	 */
	public BPowerExecProgDlg(Context context, BPowerRemoteExecutor cExec,
			String sTitle, String sMsg, boolean bCanCancel,
			Map<String, Object> ress)
	{
		this(context, cExec, sTitle, sMsg, bCanCancel,
				cExec.getShowProgress(), ress);
	}

	/**
	 * 构建一个进度提示框
	 * 
	 * @param context
	 *            应用的上下文:直接传当前的Activity
	 * @param cExec
	 *            远程执行器对象
	 * @param sTitle
	 *            标题
	 * @param sMsg
	 *            内容
	 * @param bCanCancel
	 *            是否显示取消按钮
	 * @param bShowProgress
	 *            是否显示进度条
	 */
	public BPowerExecProgDlg(Context context, BPowerRemoteExecutor cExec,
			String sTitle, String sMsg, boolean bCanCancel,
			boolean bShowProgress, Map<String, Object> ress)
	{
		ctx = context;
		progressDialog = (Dialog) ress.get("dialog");

		// Each id is unboxed from the map, so a missing "cancel", "title" or "content" key throws
		// NullPointerException.
		int cancel = (Integer) ress.get("cancel");
		Button cancel_btn = (Button) progressDialog.findViewById(cancel);

		int title = (Integer) ress.get("title");
		TextView message_title_tv = (TextView) progressDialog
				.findViewById(title);

		int content = (Integer) ress.get("content");
		message_content = (TextView) progressDialog.findViewById(content);

		if (BPowerObject._DEBUG)
		{
			BPowerObject.g_iLog.log(this.getClass().getSimpleName(), "Created");
		}

		setExecutor(cExec);
		if (Delphi.Length(sTitle) > 0)
		{
			message_title_tv.setText(sTitle);
		} else
		{
			message_title_tv.setText("请稍后");
		}
		if (Delphi.Length(sMsg) <= 0)
		{
			sMsg = "数据通信中……";
		}
		message_content.setText(sMsg);
		// The given message becomes the fixed first part and the second part starts empty, so a
		// redraw before any update shows the message followed by a space and newline.
		m_sMessage1 = sMsg;
		m_sMessage2 = "";
		
		m_cUpdater = new ProgressUpdater();

		progressDialog.setCanceledOnTouchOutside(false);
		cancel_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_cExec != null)
				{
					m_cExec.doCancel();

					// The link is cleared through whatever dialog the executor currently points
					// to, which unlinks both sides even if that dialog is not this one.
					BPowerExecProgDlg cProgDlg = (BPowerExecProgDlg) m_cExec
							.getCustomObject();
					if (cProgDlg != null)
					{
						m_cExec.setCustomObject(null);
						cProgDlg.setExecutor(null);
					}
				}
				// The dialog closes even when no executor is linked.
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * 设置进度条关联的执行器
	 * 
	 * @param cExec
	 *            执行器对象
	 */
	public void setExecutor(BPowerRemoteExecutor cExec)
	{
		// The old executor is only unlinked if it still points back here, so a link already taken
		// over by another dialog is left alone.
		if (m_cExec != null && m_cExec.getCustomObject() == this)
		{
			m_cExec.setCustomObject(null);
		}
		m_cExec = cExec;
		if (m_cExec != null)
		{
			m_cExec.setCustomObject(this);
		}
	}

	/**
	 * 获取当前的执行器
	 * 
	 * @return 返回执行器对象
	 */
	public BPowerRemoteExecutor getExecutor()
	{
		return m_cExec;
	}

	/**
	 * 销毁当前的Dialog
	 */
	public void dismiss()
	{
		((Activity) ctx).runOnUiThread(new Runnable()
		{
			public void run()
			{
				progressDialog.dismiss();
			}
		});
		// The unlink runs at once, while the dismissal may run later on the UI thread.
		setExecutor(null);
	}

	/**
	 * 设置提示信息,用于显示执行过程中的反馈信息
	 * 
	 * @param nPercent
	 *            当前进度
	 * @param sMsg
	 *            提示消息
	 */
	public void setProgressMessage(int nPercent, String sMsg)
	{
		// The second message changes only for a non-negative percent with non-null text, and the
		// percent itself is not displayed; e.g. with m_sMessage1 "Loading", the call (50, "3/10")
		// shows "Loading \n3/10".
		if (nPercent >= 0 && sMsg != null)
		{
			m_sMessage2 = sMsg;
		}
		
		((Activity) ctx).runOnUiThread(new Runnable()
		{
			public void run()
			{
				message_content.setText(String.format("%s \n%s", m_sMessage1,
						m_sMessage2));
			}
		});
	}

	/**
	 * 设置消息1, 一般用于显示标题信息
	 * 
	 * @param sMsg
	 *            提示消息
	 */
	public void setMessage1(String sMsg)
	{
		// Like setMessage2, this only stores the text; call invalidate or setProgressMessage to
		// show it.
		m_sMessage1 = sMsg;
	}

	/**
	 * 设置消息2, 一般用于显示输出信息
	 * 
	 * @param sMsg
	 *            提示消息
	 */
	public void setMessage2(String sMsg)
	{
		m_sMessage2 = sMsg;
	}

	/**
	 * invalidate, 用于更新
	 */
	public void invalidate()
	{
		// Routing through m_cUpdater lets any thread request a redraw, which the handler performs
		// by calling setProgressMessage(-1, null).
		Message cMsg = m_cUpdater.obtainMessage();
		cMsg.what = MSG_UPDATE;
		m_cUpdater.sendMessage(cMsg);
	}

	/**
	 * show 显示
	 */
	public void show()
	{
		((Activity) ctx).runOnUiThread(new Runnable()
		{
			public void run()
			{
				progressDialog.show();
			}
		});
	}
}
