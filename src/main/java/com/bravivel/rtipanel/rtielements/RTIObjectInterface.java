/*
 * Defines the calls that every panel element handles: layout placement, visibility, system
 * variable and orientation changes, network state, and button-event behaviour. The owning panel
 * drives elements only through these methods.
 */
package com.bravivel.rtipanel.rtielements;

import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.bravivel.rtipanel.RTIDeviceSize;
import com.bravivel.rtipanel.activities.RTIMainPanelActivity;

public interface RTIObjectInterface {
	/**
	 * Called when a system variable's value changes; the element reads the values it depends on
	 * itself.
	 */
	public void sysvarChanged(int sysvar);
	
	public boolean shouldSustain();
	
	public void orientationChanged(int iNewOrientation);
		
	public Rect getViewRect();

	public void addToRelativeLayout(RTIMainPanelActivity mainActivity, RelativeLayout rlMain, int iOrientation, RTIDeviceSize panelDeviceSize);
	
	// clean up any processing that may be going on
	public void stopProcessing();
	
	/**
	 * Implementations start or stop their network work in these two calls.
	 */
	public void networkConnected();
	
	public void networkDisconnected();
	
	public void setInactive(boolean bInactive);
	
	public boolean sendButtonEvents();
	
	public boolean getDelayButtonDown();
	
	public void setDelayButtonDown(boolean delayButtonDown);
}
