/*
 * Carries remote-executor events as Android messages to a BPowerKernelWaitCallback, so events sent
 * from any thread are delivered on the thread whose Looper this Handler is bound to. Each send
 * method puts the request id in arg1 and the rest in arg2 or obj. handleMessage unpacks the same
 * layout into the matching callback method, always passing the stored executor. Codes from 100 up
 * are user messages; other unmatched codes are dropped.
 */
package bpower.mobile.android;

import android.os.Handler;
import android.os.Message;

import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.packet.BPowerPacket;

public class BPowerRPCHandler extends Handler
{
	private BPowerRemoteExecutor m_cExec;
	private BPowerKernelWaitCallback m_iProc;

	// 消息定义
	public final static int MSG_RPC_EXEC_ERROR = -1;
	public final static int MSG_RPC_EXEC_BEG = 1;
	public final static int MSG_RPC_EXEC_WAIT = 2;
	public final static int MSG_RPC_EXEC_DONE = 3;
	public final static int MSG_RPC_EXEC_PROG = 4;
	public final static int MSG_RPC_EXEC_TIP = 5;
	public final static int MSG_RPC_EXEC_USER = 100;			// 为了避免定义重叠，用户自己定义的消息从100开始定义

	/**
	 * 构造
	 */
	public BPowerRPCHandler(BPowerRemoteExecutor cExec,
			BPowerKernelWaitCallback iProc)
	{
		m_cExec = cExec;
		m_iProc = iProc;
	}

	/**
	 * 处理消息
	 */
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_RPC_EXEC_BEG: // 开始
			// With a null callback, each message is taken off the queue and does nothing.
			if (m_iProc != null)
			{
				m_iProc.onREBegin(m_cExec, msg.arg1);
			}
			break;
		case MSG_RPC_EXEC_WAIT: // 进行 
			if (m_iProc != null)
			{
				m_iProc.onREWait(m_cExec, msg.arg1, msg.arg2);
			}
			break;
		case MSG_RPC_EXEC_DONE:	// 结束
			if (m_iProc != null)
			{
				m_iProc.onREDone(m_cExec, msg.arg1, (BPowerPacket) msg.obj);
			}
			break;
		case MSG_RPC_EXEC_ERROR: // 出错
			if (m_iProc != null)
			{
				m_iProc.onREError(m_cExec, msg.arg1, msg.arg2,
						(String) msg.obj);
			}
			break;
		case MSG_RPC_EXEC_PROG: // 进度
			if (m_iProc != null)
			{
				// The action travels in obj as an Integer and is unboxed here, while the progress
				// travels in arg2; see sendProgress.
				m_iProc.onREProgress(
						m_cExec,
						msg.arg1, (Integer) msg.obj, msg.arg2);
			}
			break;
		case MSG_RPC_EXEC_TIP:	// 提示
			if (m_iProc != null)
			{
				m_iProc.onReTip(
						m_cExec,
						msg.obj, msg.arg1, msg.arg2);
			}
			break;
		default: // 用户消息
		{
			// Codes below 100 that match no case, such as 0 or 6, are ignored.
			if (msg.what >= MSG_RPC_EXEC_USER)
			{
				// 为了消息统一处理, 指定为私有消息
				if (m_iProc != null)
				{
					m_iProc.onREUser(m_cExec, msg.what, msg.obj, msg.arg1,
							msg.arg2);
				}
			}
		}
			break;
		}
		super.handleMessage(msg);
	}

	public boolean sendBegin(int nID)
	{
		Message cMsg = Message.obtain();
		cMsg.what = MSG_RPC_EXEC_BEG;
		cMsg.arg1 = nID;
		// Each send returns sendMessage's result, which is false when the Looper is quitting and
		// the message is dropped.
		return (sendMessage(cMsg));
	}

	public boolean sendWait(int nID, int nFlags)
	{
		Message cMsg = Message.obtain();
		cMsg.what = MSG_RPC_EXEC_WAIT;
		cMsg.arg1 = nID;
		cMsg.arg2 = nFlags;
		return (sendMessage(cMsg));
	}

	public boolean sendDone(int nID, BPowerPacket cResult)
	{
		Message cMsg = Message.obtain();
		cMsg.what = MSG_RPC_EXEC_DONE;
		cMsg.arg1 = nID;
		cMsg.obj = cResult;
		return (sendMessage(cMsg));
	}

	public boolean sendError(int nID, int nCode, String sError)
	{
		Message cMsg = Message.obtain();
		cMsg.what = MSG_RPC_EXEC_ERROR;
		cMsg.arg1 = nID;
		cMsg.arg2 = nCode;
		cMsg.obj = sError;
		return (sendMessage(cMsg));
	}

	public boolean sendProgress(int nID, int nAction, int nProgress)
	{
		Message cMsg = Message.obtain();
		cMsg.what = MSG_RPC_EXEC_PROG;
		cMsg.arg1 = nID;
		cMsg.obj = new Integer(nAction);
		cMsg.arg2 = nProgress;
		return (sendMessage(cMsg));
	}

	public boolean sendUserMessage(int nWhat, Object cObj, int nArg1, int nArg2)
	{
		boolean bResult = false;
		// Codes below 100 are refused and false is returned without sending, so user traffic
		// cannot be mistaken for the built-in events.
		if (nWhat >= MSG_RPC_EXEC_USER)
		{
			// 仅仅允许私有消息
			Message cMsg = Message.obtain();
			cMsg.what = nWhat;
			cMsg.arg1 = nArg1;
			cMsg.arg2 = nArg2;
			cMsg.obj = cObj;
			bResult = sendMessage(cMsg);
		}
		return (bResult);
	}
}
