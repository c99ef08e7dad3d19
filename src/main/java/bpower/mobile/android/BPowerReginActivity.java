/*
 * Abstract Activity base that fetches the shared client kernel on create and forwards each later
 * lifecycle step to the matching kernel callback, skipping the call when no kernel was returned.
 */
package bpower.mobile.android;

import android.app.Activity;
import android.os.Bundle;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;

/**
 * Android Kernel基类, 继承自Activity
 * 
 */
public abstract class BPowerReginActivity extends Activity
{
	protected BPowerKernel m_cKernel;

	/**
	 * onCreate, 系统初始化，由派生类的onCreate重载之
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The kernel is assigned right after the platform call, so subclasses that call
		// super.onCreate first can use m_cKernel afterwards.
		super.onCreate(savedInstanceState);

		//m_cKernel是个单例, 注意
		m_cKernel = ClientKernel.getKernel();
	}

	/**
	 * onPostCreate, 初始化之后调用
	 * 
	 * @param savedInstanceState
	 */
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * onStart, 系统启动
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if (m_cKernel != null)
		{
			m_cKernel.onSysStart();
		}
	}

	/**
	 * onRestart, 系统重新启动
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (m_cKernel != null)
		{
			m_cKernel.onSysRestart();
		}
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// The shared BPowerBaseActivity.ActivityLevel rises by one while this activity is resumed
		// and drops back in onPause, so each resume and pause pair leaves it balanced.
		BPowerBaseActivity.ActivityLevel++;
		if (m_cKernel != null)
		{
			m_cKernel.onSysResume();
		}
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		BPowerBaseActivity.ActivityLevel--;
		if (m_cKernel != null)
		{
			m_cKernel.onSysPause();
		}
	}

	/**
	 * onStop
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (m_cKernel != null)
		{
			m_cKernel.onSysStop();
		}
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (m_cKernel != null)
		{
			m_cKernel.onSysDestroy();
		}
	}
}
