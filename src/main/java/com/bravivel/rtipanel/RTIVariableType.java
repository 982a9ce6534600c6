/*
 * Five variable types, converted from stored integers by ordinal, with 0 being TWUnknown.
 */
package com.bravivel.rtipanel;

public enum RTIVariableType {
	TWUnknown,
	TWString,
	TWBool,
	TWInteger,
	TWImage;
	
	/**
	 * Any int outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	public static RTIVariableType fromInt(int x) {
	     return values()[x];
	}
}
