/*
 * Opens the given path or URI string in one fixed gallery viewer activity with a VIEW intent,
 * printing and swallowing any failure.
 */
package com.android.uct.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppCallUtils
{
	public static void SkimImage(Context context, String path)
	{
		try
		{
	        Intent intent = new Intent();
	        intent.setAction("android.intent.action.VIEW");
	        Uri uri = Uri.parse(path);
	        if(null!=uri)
	        {
		        intent.setData(uri);		        
		        // The explicit component limits the intent to that one activity, so startActivity
		        // throws if it is not installed and the catch below absorbs it.
		        intent.setClassName("com.android.gallery", "com.android.gallery.ui.SingleViewActivity");
		        context.startActivity(intent);
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
