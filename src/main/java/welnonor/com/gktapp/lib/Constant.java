/*
 * Bridge object for a WebView page. back, exposed through @JavascriptInterface, posts to the
 * handler so the activity's back runs on the handler's thread rather than the calling JavaScript
 * thread. Each constructor fills only one of activity and rpcActivity.
 */
package welnonor.com.gktapp.lib;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import bpower.mobile.android.BPowerBaseActivity;
import welnonor.com.gktapp.android.BPowerRPCActivity;

public class Constant{
	public BPowerBaseActivity activity;
	public String isDialog = "";
	public Handler handler;
	
	public Constant(BPowerBaseActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** The same bridge for a screen that makes remote calls (the patrol screen). */
	public BPowerRPCActivity rpcActivity;

	public Constant(BPowerRPCActivity activity, Handler handler) {
		this.rpcActivity = activity;
		this.handler = handler;
	}
	
	public String getIsDialog(){
		return this.isDialog;
	}
	
	public boolean isDialog(){		
		System.out.println("isdialog is "+isDialog);
		// Only the exact string "true" counts; "TRUE" or "" give false.
		return "true".equals(this.isDialog);
	}
	
	public void setIsDialog (String is){
		System.out.println("setidlog");
		this.isDialog = is;
	}
	/**
	 * 通过 handler 调用 activity 的返回方法
	 */
	@JavascriptInterface
	public void back(){
		System.out.println("back");
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Falls back to rpcActivity whenever the plain-activity constructor was not the
				// one used.
				if (activity != null) activity.back(); else rpcActivity.back();
			}
		});
	}
	
}
