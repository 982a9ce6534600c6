/*
 * One row of a server list: a name and IP address, with Type holding one of the four kItemType
 * constants.
 */
package com.bravivel.rtipanel;

public class RTIServerListItem {
	final static public int kItemTypeServerInfo   = 0;
	final static public int kItemTypeManualInfo   = 1;
	final static public int kItemTypeServerLabel  = 2;
	final static public int kItemTypeManualLabel  = 3;
	
	public String name;
	public String ipaddr;
	public int    Type;
}
