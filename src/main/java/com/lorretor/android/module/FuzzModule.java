package com.lorretor.android.module;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Modules introduce an easy way to fork functionalities of the App. A module represent a feature of the App but can be used in all activities.
 * It also provides a non-fragment control on your activities lyfecycle.
 */
public abstract class FuzzModule
{
	/**
	 * Holds the context only between create or start or resume and pause; it is null after pause,
	 * stop and destroy.
	 */
	Context mContext;
	/**
	 * Gets called when the activity gets created.
	 * 
	 * @param context
	 * @param savedInstanceState
	 */
	public void onCreate (Context context, Bundle savedInstanceState) 
	{
		// Subclasses overriding this must call super or getContext stays null until onStart.
		mContext = context;
	};
	
	public void onPostCreate (Bundle savedInstanceState) 
	{

	}

	/**
	 * Gets called when thr activity gets started.
	 * @param context
	 */
	public void onStart (Context context) 
	{
		mContext = context;
	}
	
	/**
	 * Gets called when the activity gets resumed.
	 * @param context
	 */
	public void onResume (Context context) 
	{
		mContext = context;
	}
	
	/**
	 * Gets called when the activity gets paused.
	 * 
	 * @param context
	 */
	public void onPause (Context context) 
	{
		// Cleared on pause so a paused activity is not kept reachable through the module.
		mContext = null;
	}

	/**
	 * Gets called when the activity stops.
	 * @param context
	 */
	public void onStop (Context context) 
	{
		mContext = null;
	}

	/**
	 * Gets called when the activity gets destroyed.
	 * 
	 * @param context
	 */
	public void onDestroy (Context context) 
	{
		mContext = null;
	}
	
	/**
	 * Returns the Activity context
	 * @return The context
	 */
	public Context getContext ()
	{
		// Returns null outside the started-to-paused window and before onCreate.
		return mContext;
	}

	/**
	 * Empty method. Overwrite in order to respond to the activity onActivityResult callback.
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
    public void onActivityResult (int requestCode, int resultCode, Intent data) 
    {
    	
    }

	/**
	 * Empty method. Overwrite in order to override any callbacks to the Activity onTrimMemory.
	 * 
	 * @param level
	 */
	public void onTrimMemory (int level) 
	{

	}
	
	/**
	 * Empty method. Overwrite in order to override any callbacks to the Activity onSaveInstance.
	 * @param outState
	 */
    public void onSaveInstanceState(Bundle outState) 
    {
		
	}

	/**
	 * Empty method. Overwrite in order to override any callbacks to the Activity onLowMemory.
	 */
	public void onLowMemory () 
	{
		
	}

	/**
	 * Empty method. Overwrite in order to override any callbacks to the Activity onRestoreInstance.
	 * @param savedInstanceState
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		
	}

	/**
	 * Empty method. Overwrite in order to override any callbacks to the Activity onCreateOptionsMenu.
	 * @param menu
	 */
	public <T> void onCreateOptionsMenu(T menu) 
	{

	}

	/**
	 * Empty method. Overwrite in order to override any callbacks to the Activity onOptionsItemSelected.
	 * @param item
	 * @return
	 */
    public <MENUITEM> boolean onOptionsItemSelected (MENUITEM item) 
    {
    	// False means the module did not consume the item, so other handlers still get it.
    	return false;
	}

    /**
     * Empty method. Overwrite in order to override any callbacks to the Activity onConfigurationChanged.
     * @param newConfig
     */
	public void onConfigurationChanged(Configuration newConfig) 
	{
	}
}
