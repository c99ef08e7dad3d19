/*
 * Base activity that gets the shared kernel on create and passes each lifecycle event on to it. It
 * also counts resumed activities in a static counter shared with the tab base class. It offers
 * empty hooks for page messages that subclasses override, and returns the element list of an
 * attached cursor-to-object helper.
 */
package bpower.mobile.android;

import android.app.Activity;
import android.os.Bundle;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.ComCursor2Obj;

public class BPowerBaseActivity extends Activity {
	
	protected BPowerKernel m_cKernel;
	/**
	 * This class and BPowerBaseTabActivity raise it in onResume and lower it in onPause, so it
	 * counts activities that are between those two callbacks.
	 */
	public static int ActivityLevel = 0;
	public static boolean g_bDefaultHideProgress = false;
			
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The kernel may be null, so each forwarding call below checks it first.
        m_cKernel = ClientKernel.getKernel();
    }

    public void back() 
    {
    	System.out.println("rpc back");
    	// Goes through onBackPressed so a subclass that handles the back key also handles this
    	// call.
    	onBackPressed();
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
		++ActivityLevel;
		if(m_cKernel != null) {
			m_cKernel.onSysResume();
		}
	}
	
	@Override
    protected void onPause()
    {
        super.onPause();
        --ActivityLevel;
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
	
	public ComCursor2Obj comCursor2Obj;		
	
	public void callFunction(String name,String webMessage){
	}
	
	public void getMessage(String name,String webMessage){
	}
	
	 public void setMessage(String col,String message){
	}
	 
	 public String getElementObject(String name){
		 return "";
	 }	
	 
	 public String getElementList(){
		 // Returns an empty string when no helper is attached.
		 if (comCursor2Obj!=null){
			 return comCursor2Obj.getElementObjStr();
		 }
		 return "";
	 }

	 public void listSelect(String result){
	 }

}
