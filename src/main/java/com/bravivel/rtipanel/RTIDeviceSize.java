package com.bravivel.rtipanel;

/**
 * The size of the panel's drawing area in pixels.
 */
public class RTIDeviceSize {
	public int iWidth;
	public int iHeight;
}
