/*
 * Tracks the device's usable network through ConnectivityManager for the dialer base class. The
 * chosen NetworkInfo and its type live in static fields, so every instance shares one current
 * connection. getActiveConnection picks a network. confirmConnection and onDialerStateChanged
 * refresh it by type, and notifyDisconnect clears it. Name, type and isConnected are all answered
 * from that cached object. totalReset turns mobile data off and on through reflective calls on the
 * manager, pausing after each step.
 */
package bpower.mobile.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.rpc.BPowerDialer;

import java.lang.reflect.Method;

/**
 * 基于Android系统连接管理的拨号工具. <br>
 * 
 * 通过ConnectivityManager获取当前有效的网络连接, 并维护连接状态.
 */
class BPowerAndroidDialer extends BPowerDialer
{

    //android网络管理器, 实现连接状态维护和管理
    ConnectivityManager m_cCM;
    
    //当前连接对象, 维护验证的连接信息
    public static NetworkInfo m_cCurNet;
    
    //当前网络类型, 与当前连接对象保持同步
    public static int m_nNetType;
    
    public BPowerAndroidDialer(Context cCtx, BPowerSystemParameters cParams)
    {
        super(cParams);
        // The manager comes from the supplied context, which must therefore provide the
        // connectivity service.
        this.m_cCM = (ConnectivityManager) cCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    
    /**
     * 获取移动数据连接的打开/关闭状态
     * 
     * @param bDefault  缺省返回值
     * @return  获得的移动数据状态, 返回打开或者关闭
     */
    public boolean getMobileDataEnabled(boolean bDefault)
    {
        try
        {
            // Uses reflection on a method that is not part of the public API. Any failure, such as
            // a missing method or a denied call, leaves the passed default as the result.
            Method method = m_cCM.getClass().getMethod("getMobileDataEnabled");
            if (method != null)
            {
                bDefault = (Boolean) method.invoke(m_cCM);
            }

        }
        catch (Exception e)
        {
        }
        return bDefault;
    }
    
    /**
     * 设置移动数据连接的打开/关闭状态
     * 
     * @param  on   打开或者关闭
     * @return  是否操作成功
     */
    public boolean setMobileDataEnabled(boolean on)
    {
        boolean bResult = false;
        try
        {
            // Returns true only when the reflective call completes without an exception.
            Method method = m_cCM.getClass().getMethod("setMobileDataEnabled", boolean.class);
            if (method != null)
            {
                method.invoke(m_cCM, on);
                bResult = true;
            }
        }
        catch (Exception e)
        {
        }
        return bResult;
    }
    
    /**
     * 激活有效的连接.<br>
     * 由系统连接参数进行实时验证.
     * 
     * @return 返回是否有可用的连接
     */
    @Override
	public boolean getActiveConnection()
    {
        boolean bResult = false;
        // The cache is cleared first, so if no connected network is found it stays null and the
        // method returns false.
        m_cCurNet = null; // 清空连接
        // The system's active network is preferred. Otherwise the first connected entry in
        // getAllNetworkInfo order is taken.
        NetworkInfo ni = m_cCM.getActiveNetworkInfo();
        if (ni != null && ni.isConnected())
        {
            m_cCurNet = ni;
            m_nNetType = m_cCurNet.getType();
            bResult = true;
        }
        else
        {
            NetworkInfo[] info = m_cCM.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].isConnected())
                    {
                        m_cCurNet = info[i];
                        m_nNetType = m_cCurNet.getType();
                        bResult = true;
                        break;
                    }
                }

            }

        }

        return bResult;
    }
    
    /**
     * 取得当前连接名称.
     * 
     * @return 连接名称
     */
    @Override
	public String getConnectionName()
    {
        // Produces "type name.extra info", for example "WIFI." followed by the extra info. When
        // there is no current network the result is an empty string.
        return m_cCurNet != null ? String.format("%s.%s", 
                m_cCurNet.getTypeName(), m_cCurNet.getExtraInfo()) : "";
    }

    /**
     * 获取当前连接类型
     * 
     * @return 连接类型, 无连接-1, 移动网络0, WIFI 1, 其他2
     */
	public int getConnectionType()
    {
        // The cached network is checked first because m_nNetType keeps its last value after a
        // disconnect.
        if (m_cCurNet == null)
            return -1;
        switch (m_nNetType)
        {
        
        case ConnectivityManager.TYPE_WIFI:
            return 1;
        case ConnectivityManager.TYPE_MOBILE:
            return 0;
        default:
            return 2;
        }
    }
    
    /**
     * 拨号状态发生变动, 重新验证连接
     * 
     */
    @Override
    public void onDialerStateChanged()
    {
        // The cached network is refreshed before the base class handles the state change.
        this.confirmConnection();
        
        super.onDialerStateChanged();
    }
    
    /**
     * 按当前网络类型重新获取连接对象, 找不到时清空当前连接.
     */
    public void confirmConnection()
    {
        // Runs only when a network was already chosen. It takes the first entry of the same type,
        // connected or not, and clears the cache when no entry of that type exists.
        if (m_cCurNet != null)
        {
            NetworkInfo[] info = m_cCM.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getType() == m_nNetType)
                    {
                        m_cCurNet = info[i];
                        m_nNetType = m_cCurNet.getType();
                        return;
                    }
                }

            }
            m_cCurNet = null;
        }
    }
    
    @Override
    public void notifyDisconnect()
    {
        m_cCurNet = null;
        
    }
    
    /* 移动网络时, 关闭再打开移动数据连接
     */
    @Override
	public void totalReset()
    {
        // m_nNetType is not reset by notifyDisconnect, so the reset still applies to a mobile
        // network after a disconnect. The calling thread blocks for up to four seconds, and
        // interruptions are ignored.
        if (m_nNetType == ConnectivityManager.TYPE_MOBILE)
        {
            if ( setMobileDataEnabled(false))
            {
                // 等待两秒
                try
                {
                    Thread.sleep(2 * 1000);
                }
                catch (Exception e)
                {
                }
                
                // Data is turned back on only if turning it off succeeded.
                if (setMobileDataEnabled(true))                
                {
                    // 等待两秒
                    try
                    {
                        Thread.sleep(2 * 1000);
                    }
                    catch (Exception e)
                    {
                        
                    }
                }
            }

        }
        
    }
    
    @Override
    public boolean isConnected()
    {
        // The cached NetworkInfo is asked again. No network, or an exception, gives false.
        boolean bResult = false;
        if (m_cCurNet != null)
        {
            try
            {
                bResult = m_cCurNet.isConnected();
            }
            catch (Exception e)
            {
            }
        }
        return bResult;
    }

}
