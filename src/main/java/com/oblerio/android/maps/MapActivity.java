/*
 * Activity base for screens that hold one map view. Subclasses bind the view once, and the
 * activity then forwards resume to it and releases it on destroy.
 */
package com.oblerio.android.maps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class MapActivity extends Activity 
{
	public static final int STEP_NONE = 0;
	public static final int STEP_SMALL = 20;
	public static final int STEP_MEDIUM = 50;
	public static final int STEP_LARGE = 100;
	private MapView mapView=null;
	protected void onCreate(Bundle savedInstanceState)
    {
		MapSettings.setContext(this);		
        super.onCreate(savedInstanceState);
    }
    
	/**
	 * Requires bindMapView to have been called first.
	 */
	protected boolean isLocationDisplayed()
	{
		return mapView.mapEngine.hasLocationOverlay();
	}

    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }
    
    protected void onDestroy()
    {
    	// Releasing and clearing the field lets the view go with the activity and allows a new
    	// binding afterwards.
    	if(mapView!=null)
    	{
    		mapView.release();
    		mapView=null;
    	}
        super.onDestroy();
    }
    /**
     * Only the first binding sticks; later calls are ignored until onDestroy clears the field.
     */
    protected void bindMapView(MapView mapView)
    {
    	if(this.mapView==null)
    	{	
    		this.mapView=mapView;
    	}
    }
    protected void onPause() 
	{ 
		super.onPause(); 
	}
    
    protected void onResume()
    {
    	if(mapView!=null)
    	{
    		// The map view resumes before the activity's own onResume runs.
    		mapView.onResume();
    	}
    	super.onResume();
    }
}
