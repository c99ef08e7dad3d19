package bpower.mobile.android;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRPCExecutor;
import bpower.mobile.packet.BPowerPacket;

/**
 * 基于BPowerRPCExecutor的远程任务执行器. <br>
 * 
 * 远程调用的各个事件(onREBegin, onREWait, onREDone, onREError)以及用户消息
 * 都通过BPowerRPCHandler转发给远程调用事件处理监听器.
 * 
 * @see BPowerRPCHandler
 * 
 */
public class AndroidRPCExecutor extends BPowerRPCExecutor 
{
    /**
     * 保存Handler, 用于远程执行时的事件处理.
     */
    private BPowerRPCHandler m_cHandler;
    
    /**
     * Taken from bit 0 of nFlags in the constructor.
     */
    private boolean m_bSendWait;
    
    /**
     * 构造
     * 
     * @param cKernel 内核对象
     * @param iProc 远程调用事件处理监听器
     * @param nFlags 位1: 发送onREWait Message; 否则不发送
     */
    public AndroidRPCExecutor(
            BPowerKernel cKernel, 
            BPowerKernelWaitCallback iProc, 
            int nFlags)
    {
        super(cKernel, iProc);
        // Only bit 0 matters here. For example, 1 or 3 sends wait messages, while 0 or 2 does not.
        m_bSendWait = ((nFlags & 1) != 0);
        m_cHandler = new BPowerRPCHandler(this, iProc);
 
    }
    
    /* 开始远程过程调用时, 该方法被最先执行.
     * @see bpower.mobile.kernel.BPowerRemoteExecutor#onREBegin(int)
     */
    @Override
    public boolean onREBegin(int nID)
    {
        // Begin is always posted. The return value lets the caller abort the call once m_bCancel
        // is set.
        m_cHandler.sendBegin(nID);
        return !m_bCancel;
    }
    
    /* 等待远程调用执行结果.
     * @see bpower.mobile.kernel.BPowerRemoteExecutor#onREWait(int, int)
     */
    @Override
    public boolean onREWait(int nID, int nFlags)
    {
        // Without the flag, no wait message is posted, but the return value still reports
        // cancellation.
        if (m_bSendWait)
        {
            m_cHandler.sendWait(nID, nFlags);
        }
        return !m_bCancel;
    }

    /* 远程调用执行完毕
     * @see bpower.mobile.kernel.BPowerRemoteExecutor#onREDone(int, bpower.mobile.packet.BPowerPacket)
     */
    @Override
    public void onREDone(int nID, BPowerPacket cResult)
    {
        // Results and errors reach the listener through m_cHandler rather than by calling iProc
        // directly.
        m_cHandler.sendDone(nID, cResult);
    }
    
    /* 远程过程调用出现错误时的处理.
     * @see bpower.mobile.kernel.BPowerRemoteExecutor#onREError(int, int, java.lang.String)
     */
    @Override
    public void onREError(int nID, int nCode, String sError)
    {
        m_cHandler.sendError(nID, nCode, sError);
    }
    
    /**
     * 发送用户信息.
     * 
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


}
