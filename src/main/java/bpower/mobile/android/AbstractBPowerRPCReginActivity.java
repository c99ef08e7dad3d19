/*
 * Base activity that links one remote executor to a progress dialog. onCreate takes the kernel
 * from ClientKernel and copies the global hide-progress default. onPostCreate then builds an
 * AndroidRPCExecutor that reports back to this activity, but only when a kernel exists. The
 * executor's events arrive through the callback methods: onREBegin opens a dialog on the UI
 * thread, onREProgress turns transfer stages into a percentage and a message, and onREDone and
 * onREError close the dialog. The dialog is always found through the executor's custom object, so
 * every dialog helper does nothing when that object is null.
 */
package bpower.mobile.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;

import java.util.Map;

/**
 * 带有远程调用支持及智能注册的Activity基类. <br>
 * 
 * 该类在BPowerReginActivity的基础上增加了远程调用处理的基本方法. 
 * 
 * 远程调用的基本方法可参照onREBegin, onREWait, onREDone, onREError, onREProgress方法.
 * onREBegin时显示进度对话框, onREDone和onREError时关闭进度对话框, 
 * onREProgress时更新进度对话框的进度和提示信息.
 */
public abstract class AbstractBPowerRPCReginActivity extends BPowerReginActivity implements
        BPowerKernelWaitCallback
{
    /**
     * Kernel对象
     */
    protected BPowerKernel m_cKernel;

    /**
     * 远程执行器
     */
    protected AndroidRPCExecutor m_cExec;
    
    /**
     * 回退键的处理方式. 
     * <0时, 直接执行默认的回退处理.
     * 其他值时, 清除远程执行器并关闭Activity.
     */
    protected int       m_nCloseAction;   

    /**
     * 进度对话框参数, 包含名称为dialog且值为Dialog的对象时才显示进度对话框. 
     */
    protected Map<String, Object> dialogParams;
    
    /**
     * 关闭进度条的标志
     */
    protected boolean  m_bHideProgressDialog;
    
    /**
     * 初始化进度对话框参数, 由子类实现.
     * @return 进度对话框参数
     */
    public abstract Map<String, Object> initProgressDialog(); 
    
    /**
     * Copying the shared default into a per-activity flag lets a subclass change it after
     * super.onCreate without affecting other activities.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.m_cKernel = ClientKernel.getKernel();
        
        m_bHideProgressDialog = BPowerBaseActivity.g_bDefaultHideProgress;
       
    }

    /**
     * The executor is built after the whole onCreate chain has run, so subclasses can set up state
     * first. An executor that already exists is kept, and no executor is made without a kernel.
     */
    @Override
    public void onPostCreate(Bundle icicle)
    {
        super.onPostCreate(icicle);
        if (m_cKernel == null)
            return;
        
        // 准备远程执行对象, 标志1: 发送等待通知
        if (m_cExec == null)
        {
            // Flag bit 1 makes the executor forward onREWait messages to this activity; without it
            // onREWait is never delivered.
            m_cExec = new AndroidRPCExecutor(m_cKernel, this, 1);
            m_cExec.setMaxWaitSecond(BPowerSystemParameters.DefMaxRPCWaitSec);
        }
    }

    /**
     * @see #onREProgress(BPowerRemoteExecutor, int, int, int)
     * 
     * @param cExec 远程执行器
     * @param nID 执行ID
     * @param nAction 动作属性
     * @param nProgress 进度
     * 
     */
    public void defaultOnREProgress(BPowerRemoteExecutor cExec, int nID, int nAction,
            int nProgress)
    {
        // Sending fills 0 to 25 percent of the bar and receiving fills 25 to 100. Compression,
        // decompression and the receive-size notice pass -1 instead of a percentage and only
        // change the text.
        switch (nAction)
        {
        case 0:     // 准备接收数据，准备接收的数据大小，字节为单位
            String sMsg = String.format("准备接收数据  %d 字节", nProgress);
            setWaitDialogProgress(cExec, -1, sMsg);
            break;

        case 1:     // 正在接收, 接受进度 0到100的百分比
            if (nProgress >= 100)
                sMsg = "接收完成, 正在处理结果数据";
            else
                sMsg = String.format("正在接收数据 %d %%", nProgress);

            // The receive percentage is mapped into the 25 to 100 band. For example, 40 becomes
            // 40*3/4+25 = 55, and 100 becomes 100.
            nProgress = nProgress * 3 / 4 + 25;
            setWaitDialogProgress(cExec, nProgress, sMsg);
            break;

        case 2:    // 正在解压缩, 传入解压缩进度.
            sMsg = String.format("正在解压数据 %d", nProgress);
            setWaitDialogProgress(cExec, -1, sMsg);
            break;

        case 3:      // 正在压缩, 传入压缩进度.
            sMsg = String.format("正在压缩数据 %d", nProgress);
            setWaitDialogProgress(cExec, -1, sMsg);
            break;

        case 4:      // 正在发送, 传入发送进度.
            if (nProgress >= 100)
            {
                sMsg = "发送完成, 等待接收";
                // The value is clamped to 100 so the send band ends exactly at 25.
                nProgress = 100;
            }
            else
            {
                sMsg = String.format("正在发送数据 %d %%", nProgress);
            }

            // Integer division maps sending into 0 to 25. For example, 60 becomes 15, and a
            // finished send becomes 25.
            nProgress = nProgress / 4;
            setWaitDialogProgress(cExec, nProgress, sMsg);
            break;

        default:
            // Positive action codes beyond 4 show the raw value as a percentage, clamped to 100.
            // Negative codes only update the message.
            if (nAction > 0)
            {
                if (nProgress >= 100)
                {
                    sMsg = "处理完毕";
                    nProgress = 100;
                }
                else
                {
                    sMsg = String.format("正在处理结果数据 %d %%", nProgress);
                }
                setWaitDialogProgress(cExec, nProgress, sMsg);
            }
            else
            {
                sMsg = String.format("正在处理结果数据 %d", nProgress);
                setWaitDialogProgress(cExec, -1, sMsg);
            }

            break;
        }
    }

    /**
     * When m_nCloseAction is negative the default back handling runs unchanged. Any other value,
     * including the field's default of 0, first clears the executor and drops the activity's
     * reference to it.
     */
    @Override
    public void onBackPressed()
    {
        if (m_nCloseAction < 0)
        {
            super.onBackPressed();
            return;
        }
        
        if (m_cExec != null)
        {
            m_cExec.clear();
            m_cExec = null;
        }
        
        finish();
        super.onBackPressed();

    }
    
    /* 远程调用开始时, 显示进度对话框
     * @see bpower.mobile.kernel.BPowerKernelWaitCallback#onREBegin(BPowerRemoteExecutor, int)
     */
    @Override
    public void onREBegin(BPowerRemoteExecutor cExec, int nID)
    {
        // When the hide flag is set no dialog is created, so the later progress and dismiss calls
        // find no dialog and do nothing.
        if (!m_bHideProgressDialog)
        {
            createWaitDialog(AbstractBPowerRPCReginActivity.this, cExec,
                    nID, cExec.getTitle(), cExec.getMessage(),
                    cExec.getShowProgress());
        }

    }

    /* 包装远程执行器的等待过程
     * @see bpower.mobile.kernel.BPowerKernelWaitCallback#onREWait(BPowerRemoteExecutor, int, int)
     */
    @Override
    public void onREWait(BPowerRemoteExecutor cExec, int nID, int nAction)
    {
       
    }

    /* 最后一次调用发生的事件, 关闭进度对话框
     * @see bpower.mobile.kernel.BPowerKernelWaitCallback#onREDone(bpower.mobile.kernel.BPowerRemoteExecutor, int, bpower.mobile.packet.BPowerPacket)
     */
    @Override
    public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult)
    {
        // Done and error both close the dialog, so each call started by onREBegin ends with its
        // dialog dismissed.
        dismissWaitDialog(cExec);
        
    }

    /* 包装远程执行器的错误事件, 关闭进度对话框
     * @see bpower.mobile.kernel.BPowerKernelWaitCallback#onREError(BPowerRemoteExecutor, int, int, java.lang.String)
     */
    @Override
    public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError)
    {
        dismissWaitDialog(cExec);
        
    }

    /* 自定义通信交互事件，保留使用
     * @see bpower.mobile.kernel.BPowerKernelWaitCallback#onREUser(BPowerRemoteExecutor, int, java.lang.Object, int, int)
     */
    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2)
    {
       
        
    }

    /* 包装远程执行器的进度事件
     * @see bpower.mobile.kernel.BPowerKernelWaitCallback#onREProgress(BPowerRemoteExecutor, int, int, int)
     */
    @Override
    public void onREProgress(BPowerRemoteExecutor cExec, int nID, int nAction, int nProgress)
    {
         defaultOnREProgress(cExec, nID, nAction, nProgress);
        
    }

    /* 供子类重载覆盖
     * @see bpower.mobile.kernel.BPowerKernelWaitCallback#onReTip(BPowerRemoteExecutor, java.lang.Object, int, int)
     */
    @Override
    public void onReTip(BPowerRemoteExecutor cExec, Object cUserData, int nWhat, int nID)
    {
        
        
    }
    
    /**
     * 创建新的进度条Dialog对话框
     * @param cCtx 语境对象
     * @param cExec 远程执行器
     * @param nID 执行ID
     * @param sTitle  标题
     * @param sMsg   信息
     * @param bProgress 进度条显示模式
     */
    public void createWaitDialog(
            final Context cCtx, 
            final BPowerRemoteExecutor cExec, 
            final int    nID, 
            final String sTitle, 
            final String sMsg, 
            final boolean bProgress )
    {
        // 语境对象不是Activity或正在关闭时返回
        if (!(cCtx instanceof Activity) || ((Activity) cCtx).isFinishing())
            return;
        
        // A dialog is shown only when dialogParams contains a Dialog under the key "dialog".
        // Without one nothing is shown and the activity runs without visible progress.
        if (dialogParams != null && dialogParams.get("dialog") instanceof Dialog)
        {
            // 不能在线程执行中动态生成dialog, 所以要交给UI主线程, 来代理执行创建 和显示的操作.
            ((Activity) cCtx).runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // The dialog is built with the executor so that later lookups through
                    // cExec.getCustomObject can reach it.
                    BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(cCtx, cExec, sTitle, sMsg, true,
                            dialogParams);
                    cProgDlg.show();
                }
            });
        }
    }
    
    /**
     * 关闭进度条Dialog对话框
     * @param cExec 远程执行器
     */
    public void dismissWaitDialog(BPowerRemoteExecutor cExec )
    {
        // The custom object is cast to BPowerExecProgDlg. A null object means no dialog was shown,
        // and the call is ignored.
        BPowerExecProgDlg cProgDlg = (BPowerExecProgDlg) cExec.getCustomObject();
        if (cProgDlg != null )
            cProgDlg.dismiss();
        

    }

    /**
     * 设置进度条Dialog对话框的进度条进度 和 显示的字符串
     * @param cExec 远程执行器
     * @param nPercent 百分比
     * @param sMsg   信息
     */
    public void setWaitDialogProgress(BPowerRemoteExecutor cExec,int nPercent, String sMsg)
    {
        // Progress updates follow the same lookup, so they have no effect while no dialog is
        // attached.
        BPowerExecProgDlg cProgDlg = (BPowerExecProgDlg) cExec.getCustomObject();
        if (cProgDlg != null)
            cProgDlg.setProgressMessage(nPercent, sMsg);
        
    }

}
