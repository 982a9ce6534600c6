package com.bravivel.rtipanel;

/**
 * Filled by RTIModel.getBacklightInfo. iTimeout is in seconds, and each level goes unchanged to
 * setBrightness.
 */
public class RTIBacklightInfo {

	//basic info about how the backlight should behave
	public boolean bALSEnabled;
	public boolean bIgnoreFirstPress;
	public boolean bProximityEnabled;
	public int iTimeout;
	public int iLevelActive;
	public int iLevelIdle;
	public int iLevelALSActiveBright;
	public int iLevelALSActiveDark;
	public int iLevelALSIdleBright;
	public int iLevelALSIdleDark;

	
}
