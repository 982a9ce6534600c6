package com.bravivel.rtipanel;

/**
 * The device's density and its usable size in both orientations, as measured by the welcome
 * screen's device information task.
 */
public class RTIDeviceInfo {
	public int iDPI;
	public int iPortraitWidth;
	public int iPortraitHeight;
	public int iLandscapeWidth;
	public int iLandscapeHeight;
}
