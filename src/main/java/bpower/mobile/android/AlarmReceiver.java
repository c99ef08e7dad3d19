/*
 * Handles alarm broadcasts by asking the mobile object of a kernel, held in a static field, to
 * confirm its registration. The kernel must be stored before alarms arrive, or each broadcast is
 * ignored.
 */
package bpower.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bpower.mobile.kernel.BPowerKernel;

/**
 * Android闹钟机制公用监听接收类. <br>
 * 
 * 在使用该监听器时, 需要在启动注册管理器过程中或之前将启动内核传入.
 * 该对象接收到闹钟后, 转由移动管理器进行验证动作. 
 */
public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * 具备移动管理特性的内核对象的静态句柄.在使用该监听器时, 需要在启动注册管理器过程中或之前,
     * 将启动内核传入.
     */
    public static BPowerKernel m_cKernel; 
    
    /* 接收闹钟时发生的事件
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (m_cKernel != null)
        {
            m_cKernel.log("alarm");
            // The kernel's mobile object must be a BPowerAndroidMobile, or the cast throws.
            BPowerAndroidMobile cMobile = (BPowerAndroidMobile) m_cKernel.getMobile();
            if (cMobile != null)
                cMobile.confirmRegister();

        }
    }
}
