/*
 * Tab-host version of BPowerBaseActivity: it gets the shared kernel on create and passes each
 * lifecycle event on to it when the kernel is present. It updates the same static ActivityLevel
 * counter in onResume and onPause, so resumed tab hosts and plain activities are counted together.
 */
package bpower.mobile.android;

import android.app.TabActivity;
import android.os.Bundle;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;

abstract public class BPowerBaseTabActivity extends TabActivity {
	
	protected BPowerKernel m_cKernel;
			
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_cKernel = ClientKernel.getKernel();
    }
	
	@Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }
	
	@Override
	protected void onStart()
	{
		super.onStart();
		if(m_cKernel != null) {
			m_cKernel.onSysStart();
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if(m_cKernel != null) {
			m_cKernel.onSysRestart();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Uses BPowerBaseActivity's counter rather than one of its own, so both base classes keep
		// a single count.
		++BPowerBaseActivity.ActivityLevel;
		if(m_cKernel != null) {
			m_cKernel.onSysResume();
		}
	}
	
	@Override
    protected void onPause()
    {
        super.onPause();
        --BPowerBaseActivity.ActivityLevel;
        if(m_cKernel != null) {
			m_cKernel.onSysPause();
		}
    }
	
	@Override
    protected void onStop()
    {
        super.onStop();
        if(m_cKernel != null) {
			m_cKernel.onSysStop();
		}
    }
	
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(m_cKernel != null) {
			m_cKernel.onSysDestroy();
		}
    }

}
