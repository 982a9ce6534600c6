/*
 * Static helpers for the panel app: text commands sent over Android local sockets, file copy and
 * delete, CR LF normalization and a lazily loaded asset font. Ethernet setup runs through two
 * overloads. The public one turns an RTIEthernetInfo into either "dhcp" or a comma-separated
 * static string. The private one sends that string only when it differs from the one cached in
 * RTIDatabaseCache, and updates the cache after a successful write. The cached font and the line
 * separator are static state shared by all callers.
 */
package com.bravivel.rtipanel;

import android.content.Context;
import android.graphics.Typeface;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class RTIFileUtilities {
	private static String strNewLine = System.getProperty("line.separator", "\n");		// Default to "\n" if the property is not set
	/**
	 * Filled on the first successful getRTIFont call; a failed load leaves it null, so the next
	 * call tries again.
	 */
	private static Typeface rtiFont = null;
	
	/*
	 * Commands are not executed via the shell; they are sent over a local socket
	 * to a server which executes them as root.
	 */
	public static void RunShellCommand(String cmd)
	{
		LocalSocket localsocket = new LocalSocket();
		try
		{
			// Uses Android's reserved socket namespace. The bytes go out in the platform default
			// charset with no terminator, and any failure is only printed, so callers never learn
			// whether the command was sent.
			LocalSocketAddress localsocketaddress = new LocalSocketAddress("su_server", LocalSocketAddress.Namespace.RESERVED);
			localsocket.connect(localsocketaddress);
			localsocket.getOutputStream().write(cmd.getBytes());
			localsocket.getOutputStream().flush();
			localsocket.getOutputStream().close();
		}
		catch( IOException e)
		{
			e.printStackTrace();
			try { localsocket.close(); } catch (IOException e2) { }
		}
	}
	
	/**
	 * Creates the destination's parent directories first, then copies the whole source; returns
	 * false if either file cannot be opened or the copy throws.
	 */
	public static boolean CopyFile(String strSourceFilePath, String strDestinationFilePath) {
		try {
			File destination = new File(strDestinationFilePath);
			File parent = new File(destination.getParent());
			parent.mkdirs();
		
			try (FileChannel inChannel = new FileInputStream(strSourceFilePath).getChannel();
				 FileChannel outChannel = new FileOutputStream(strDestinationFilePath).getChannel()) {
				// Copies from offset 0 through the source size read at this moment; opening the
				// FileOutputStream has already truncated any existing destination.
				inChannel.transferTo(0, inChannel.size(), outChannel);
			}
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		catch(IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Unlike the path overload, this creates no directories. It opens the source and then the
	 * destination separately, so a missing source returns false before the destination is touched.
	 */
	public static boolean CopyFile(File source, File destination) {
		
		FileChannel inChannel;
		FileChannel outChannel;
		try {
			inChannel = new FileInputStream(source).getChannel();
		} catch (FileNotFoundException e1) {
			return false;
		}
		try {
			outChannel = new FileOutputStream(destination).getChannel();
		} catch (FileNotFoundException e1) {
			// The input channel is already open here and try-with-resources has not begun, so it
			// must be closed by hand.
			try { inChannel.close(); } catch (IOException e2) { }
			return false;
		}
		// Java 9 form of try-with-resources over already-open channels; both are closed when the
		// block ends, output before input.
		try (inChannel; outChannel) {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		catch(IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static boolean DeleteFile(String strFilePath) {
		File file = new File(strFilePath);
		// Returns false when the file does not exist or cannot be removed; a directory is removed
		// only when it is empty.
		return file.delete();
	}
	
	// Need to turn CR LF into just the System New Line
	public static String replaceCRLFWithSystemNewLine(String strIn) {
		// Null passes through and only CR LF pairs change, so with "\n" as the separator
		// "a\r\nb\rc" becomes "a\nb\rc" and the lone CR stays.
		if(strIn != null)
			return strIn.replace("\r\n", strNewLine);
		else return null;
	}
	
	public static Typeface getRTIFont(Context context)
	{
		if(rtiFont == null)
		{
			try
			{
				// The asset path is the folder string resource followed directly by the file name
				// resource with nothing between, so the folder resource must end in its separator.
				rtiFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.fonts_assets_folder) + context.getString(R.string.rtisym_ttf));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return rtiFont;
	}

	
    /**
     * Returns false only when strConfig equals the cached string; otherwise it returns true even
     * if the socket write failed. LocalSocketAddress(String) puts this address in the abstract
     * namespace.
     */
    private static boolean ethernetConfig( String strConfig )
	{
		String oldConfigString = RTIDatabaseCache.getCurrentEthernetConfigString();
		Log.i("RTIFirmware", "ethernetConfig() - configuring with string = " + strConfig + ";  old string = " + oldConfigString);

		// Early out if it's the same string - we already got the command!
		if( strConfig.equals(oldConfigString) )
		{
			Log.i("RTIFirmware", "ethernetConfig() - no-op, config string didnt change!");
			return false;
		}
			
		LocalSocket localsocket = new LocalSocket();
		try
		{
			LocalSocketAddress localsocketaddress = new LocalSocketAddress("com.zyk.ethernetconfig.localsocket");
			localsocket.connect(localsocketaddress);
			localsocket.getOutputStream().write(strConfig.getBytes());
			localsocket.getOutputStream().flush();
			localsocket.getOutputStream().close();
			// The string is cached only after the write succeeds, so a failed send leaves the old
			// string and the same config is tried again on the next call.
			RTIDatabaseCache.setCurrentEthernetConfigString(strConfig);
		}
		catch( Exception e )
		{
			try { localsocket.close(); } catch (IOException e2) { }
		}
		
		return true;
	}
	
	//! ethernetConfig() - determine the ethernet configuration by how the eth struct is set up
	static public boolean ethernetConfig( RTIEthernetInfo eth )
	{
        if( eth.bDHCPEnabled || 
        		eth.iStaticIPAddress == 0 || 
        		eth.iStaticNetMask == 0 || 
        		eth.iStaticGateway == 0 )
        	return ethernetConfig("dhcp");
        else
        {
	    	String addr = String.format("%d.%d.%d.%d", ((eth.iStaticIPAddress >> 24) & 0xff), ((eth.iStaticIPAddress >> 16) & 0xff), ((eth.iStaticIPAddress >> 8) & 0xff), ((eth.iStaticIPAddress >> 0) & 0xff));
	    	String mask = String.format("%d.%d.%d.%d", ((eth.iStaticNetMask >> 24) & 0xff), ((eth.iStaticNetMask >> 16) & 0xff), ((eth.iStaticNetMask >> 8) & 0xff), ((eth.iStaticNetMask >> 0) & 0xff));
	    	String gway = String.format("%d.%d.%d.%d", ((eth.iStaticGateway >> 24) & 0xff), ((eth.iStaticGateway >> 16) & 0xff), ((eth.iStaticGateway >> 8) & 0xff), ((eth.iStaticGateway >> 0) & 0xff));
	    	String dns = String.format("%d.%d.%d.%d", ((eth.iStaticDNSAddress1 >> 24) & 0xff), ((eth.iStaticDNSAddress1 >> 16) & 0xff), ((eth.iStaticDNSAddress1 >> 8) & 0xff), ((eth.iStaticDNSAddress1 >> 0) & 0xff));
        	return ethernetConfig( addr + "," + mask + "," + gway + "," + dns );
        }
	}
	
}
