/*
 * Three image scaling modes, converted from stored integers by ordinal position.
 */
package com.bravivel.rtipanel;

public enum RTIImageScalingMode {
	RTIScaleAspectFit,
	RTIScaleToFill,
	RTIModeCenter;
	
	/**
	 * Maps 0, 1 and 2 to the constants in declared order; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static RTIImageScalingMode fromInt(int x) {
	     return values()[x];
	}
}
