package bpower.mobile.android;

import android.app.Activity;
import android.os.Message;

import bpower.mobile.common.BPowerCode;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.packet.BPowerPacket;

/**
 * 基于BPowerRPCThreadExecutor的线程远程任务执行器. <br>
 * 
 * 线程执行的各个事件(onBegin, onWait, onDone, onError)被转换为远程调用事件, 
 * 并通过BPowerRPCHandler转发给远程调用事件处理监听器.
 * 
 * @see BPowerRPCHandler
 */
public class AndroidRPCThreadExecutor extends BPowerRPCThreadExecutor
{
    /**
     * 保存Handler, 用于远程执行时的事件处理.
     */
    protected BPowerRPCHandler m_cHandler;
    
    /**
     * 与其绑定的Activity
     */
    protected Activity m_cActivity;
    
    /**
     * 是否发送等待Message
     */
    private boolean m_bSendWait;
    
    /**
     * 是否不发送onREBegin的触发信息. 
     */
    private boolean m_bDoNotCallBegin;
    
    /* 线程执行的处理方法
     * @see bpower.mobile.kernel.BPowerRPCThreadExecutor#onBegin(int)
     */
    @Override
    protected boolean onBegin(int nID)
    {
        // Thread events are turned into remote-call events so that both executor types reach the
        // listener through the same handler path.
        return onREBegin(nID);
    }
    
    /* 线程执行的处理方法
     * @see bpower.mobile.kernel.BPowerRPCThreadExecutor#onWait(int)
     */
    @Override
    protected boolean onWait(int nID)
    {
        // The thread wait has no flags of its own, so 0 is passed.
        return onREWait(nID, 0);
    }
    
    /* 线程执行的处理方法
     * @see bpower.mobile.kernel.BPowerRPCThreadExecutor#onDone(int)
     */
    @Override
    protected void onDone(int nID)
    {
        // A thread run produces no packet, so listeners' onREDone must accept a null result.
        onREDone(nID, null);

    }

    /* 线程执行错误方法.
     * @see bpower.mobile.kernel.BPowerRPCThreadExecutor#onError(int)
     */
    @Override
    protected void onError(int nID)
    {
        // The explicit error text is preferred. Otherwise a message is looked up from
        // m_nErrorCode.
        String sError = m_sError;
        if (sError == null)
            sError = BPowerCode.getErrorMessage(m_nErrorCode);
        
        onREError(nID, m_nErrorCode, sError);
        

    }

    /**
     * 构造函数, 存储UI主线程对象.
     * 
     * @param cKernel 内核对象
     * @param cActivity UI主线程对象
     * @param iProc 远程调用事件处理监听器
     * @param nFlags 位1: 发送onREWait Message; 位2: 不发送onREBegin Message
     */
    public AndroidRPCThreadExecutor(
            BPowerKernel cKernel, 
            Activity cActivity,
            BPowerKernelWaitCallback iProc,
            int nFlags)
    {
        super(cKernel, iProc);
        m_cActivity = cActivity;
        m_bSendWait = ((nFlags & 1) != 0);
        // Bit 1 (value 2) suppresses begin. For example, nFlags 3 sends wait messages and skips
        // begin.
        m_bDoNotCallBegin = ((nFlags & 2) != 0);
        m_cHandler = new BPowerRPCHandler(this, iProc);
 
    }
    
    /**
     * 构造函数, 无主线程对象.
     * 
     * @param cKernel 内核对象
     * @param iProc 远程调用事件处理监听器
     * @param nFlags 位1: 发送onREWait Message; 位2: 不发送onREBegin Message
     */
    public AndroidRPCThreadExecutor(
            BPowerKernel cKernel, 
            BPowerKernelWaitCallback iProc,
            int nFlags)
    {
        // This constructor leaves m_cActivity null.
        super(cKernel, iProc);
        m_bSendWait = ((nFlags & 1) != 0);
        m_bDoNotCallBegin = ((nFlags & 2) != 0);
        m_cHandler = new BPowerRPCHandler(this, iProc);
 
    }
    
    /* 远程调用开始
     * @see bpower.mobile.kernel.BPowerRemoteExecutor#onREBegin(int)
     */
    @Override
    public boolean onREBegin(int nID)
    {
        // With begin suppressed, the listener's onREBegin never runs, so
        // AbstractBPowerRPCReginActivity shows no progress dialog. Cancellation is still reported.
        if (!m_bDoNotCallBegin)
            m_cHandler.sendBegin(nID);
        
        return !m_bCancel;
    }
    
    /* 等待远程调用执行结果
     * @see bpower.mobile.kernel.BPowerRemoteExecutor#onREWait(int, int)
     */
    @Override
    public boolean onREWait(int nID, int nFlags)
    {
        if (m_bSendWait)
        {
            m_cHandler.sendWait(nID, nFlags);
        }
        return !m_bCancel;
    }

    /* 远程调用执行完毕后触发
     * @see bpower.mobile.kernel.BPowerRemoteExecutor#onREDone(int, bpower.mobile.packet.BPowerPacket)
     */
    @Override
    public void onREDone(int nID, BPowerPacket cResult)
    {
        m_cHandler.sendDone(nID, cResult);
    }
    
    /* 远程调用出现错误时, 触发该事件.
     * @see bpower.mobile.kernel.BPowerRemoteExecutor#onREError(int, int, java.lang.String)
     */
    @Override
    public void onREError(int nID, int nCode, String sError)
    {
        m_cHandler.sendError(nID, nCode, sError);
    }
    
    /* 远程调用进度变化时执行该处理.
     * @see bpower.mobile.kernel.BPowerRemoteExecutor#onREProg(int, int, int)
     */
    @Override
    public void onREProg(int nID, int nAction, int nProgress)
    {
        // Progress is forwarded only by this executor. AndroidRPCExecutor does not override
        // onREProg.
        m_cHandler.sendProgress(nID, nAction, nProgress);
    }
    
    /**
     * 触发用户自定义消息.
     * @param nWhat 自定义整数
     * @param cObj 要发送的对象
     * @param nArg1 自定义整数1
     * @param nArg2 自定义整数2
     * @return 是否发送成功
     */
    @Override
    public boolean sendUserMessage(int nWhat, Object cObj, int nArg1, int nArg2)
    {
        return m_cHandler.sendUserMessage(nWhat, cObj, nArg1, nArg2);
    }

    /**
     * 向处理句柄发送自定义Message. 
     * @param nWhat 自定义整数
     * @param cObj 要发送的对象
     * @param nArg1 自定义整数1
     * @param nArg2 自定义整数2
     * @return 是否成功加入队列
     */
    public boolean sendMessage(int nWhat, Object cObj, int nArg1, int nArg2)
    {
        // A pooled Message is used, so all four fields are set explicitly. The result is false
        // when the handler does not queue the message.
        Message cMsg = Message.obtain();

        cMsg.what = nWhat;
        cMsg.arg1 = nArg1;
        cMsg.arg2 = nArg2;
        cMsg.obj = cObj;
        
        return m_cHandler.sendMessage(cMsg);

    }

}
