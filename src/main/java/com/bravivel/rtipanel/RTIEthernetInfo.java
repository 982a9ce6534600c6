package com.bravivel.rtipanel;

/**
 * The project's Ethernet settings for the dedicated panel. Addresses are held as 32-bit values,
 * most significant byte first.
 */
public class RTIEthernetInfo {
	public boolean bDHCPEnabled;
	public int iStaticIPAddress;
	public int iStaticNetMask;
	public int iStaticGateway;
	public int iStaticDNSAddress1;
	public int iStaticDNSAddress2;
}
