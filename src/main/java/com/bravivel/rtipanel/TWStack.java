package com.bravivel.rtipanel;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

// ----------------------------------------------------------------------------
// TWStack
// 
// The TWStack class acts as a wrapper to the JNI library, converting the
// JNI callbacks into messages Notifications which are then sent to the
// UI.   The class also provides numerous functions for call into
// the JNI.   When changes in Wifi, Cell connectivity availablility occurs,
// the JNI interface is called on the UI thread in order to avoid having
// to interface with the native threads.
// ----------------------------------------------------------------------------

public class TWStack {
	// ------------------------------------------------------------------------
	// Constants related to the operation of the class
	// ------------------------------------------------------------------------
	private final class Constants {
		// Dynamic SystemVar database types
		static final int k_APP_DB_DATA_TYPE_BOOLEAN 	= 6;
		static final int k_APP_DB_DATA_TYPE_IMAGE 		= 5;
		static final int k_APP_DB_DATA_TYPE_INT16S 		= 2;
		static final int k_APP_DB_DATA_TYPE_INT16U 		= 3;
		static final int k_APP_DB_DATA_TYPE_INT32S 		= 7;
		static final int k_APP_DB_DATA_TYPE_INT32U 		= 8;
		static final int k_APP_DB_DATA_TYPE_INT8S 		= 0;
		static final int k_APP_DB_DATA_TYPE_INT8U 		= 1;
		static final int k_APP_DB_DATA_TYPE_INVALID 	= 9;
		static final int k_APP_DB_DATA_TYPE_STRING 		= 4;
			
		// Page flags
		static final int k_APP_SYSTEM_CHANGE_PAGE_FLAG_NOHISTORY	= 0x01;
		static final int k_APP_SYSTEM_CHANGE_PAGE_FLAG_WAKE_UP		= 0x02;
		
		// tunnel constants
		static final int k_DEFAULT_TCP_PORT = 4110;
		/**
		 * These are the lengths Configure requires for usrHash, rndIn and epid.
		 */
		static final int k_TT_CLIENT_ID_HASH_BYTE_LENGTH = 20;
		static final int k_TT_RANDOM_DATA_BYTE_LENGTH = 20;
		static final int k_EID_BYTE_LENGTH = 8;    
		static final int k_RTI_ADDRESS_INVALID = 255;
		
		// Enumerated tunnel states
		static final int k_TUNNEL_CONNECTED = 0;
		static final int k_TUNNEL_DISCONNECTED = 1;
		static final int k_TUNNEL_PASSWORD_REQUEST = 2;
		static final int k_TUNNEL_NO_LICENSE = 5;
		static final int k_TUNNEL_PASSWORD_INCORRECT = 6;
		static final int k_TUNNEL_AUTHENTICATE_TIMEOUT = 7;
		
		// Eth-TCP events
		static final int k_ETHTCP_CONNECTED = 0;
		static final int k_ETHTCP_DISCONNECTED = 1;
		
		// File proxy types
		static final int k_FP_PROXY_EVENT_GETMETA_RESPONSE = 0;
		static final int k_FP_PROXY_EVENT_GETFILE_RESPONSE_FIRST_DATA_BLOCK = 1;
		static final int k_FP_PROXY_EVENT_GETFILE_RESPONSE_DATA_BLOCK = 2;
		static final int k_FP_PROXY_EVENT_GETFILE_RESPONSE_EOF = 3;
		static final int k_FP_PROXY_EVENT_TIMEOUT = 4;
		static final int k_FP_PROXY_EVENT_META_CHANGE_NOTIFY = 5;
		
		// Database constants
		static final int k_SYSVAR_ID_TUNNEL_STATE = 64850;
		static final int k_SYSVAR_ID_TUNNEL_ADDRESS_USED = 64851;
		static final int k_SYSVAR_ID_TUNNEL_CONNECTED_MODE = 64857;
		static final int k_SYSVAR_ID_TUNNEL_CONNECTED_LAN = 64858;
		static final int k_SYSVAR_ID_TUNNEL_CONNECTED_WAN = 64859;
		static final int k_SYSVAR_ID_TUNNEL_CONNECTED_CELL = 64860;
		static final int k_SYSVAR_ID_TUNNEL_NOT_CONNECTED = 64861;
		static final int k_SYSVAR_ID_PCM8_0_SENSE_BASE = 64100;
		static final int k_SYSVAR_ID_LOCAL_FLAGS_BASE = 63800;
		static final int k_SYSVAR_ID_LOCAL_BASE = 64500;
		static final int k_SYSVAR_ID_SAVE_PASSWORD_ON = 64852;
		
		// timers constants
		static final int k_LANDISCOVERY_THRESHOLD = 6;
		static final int k_LANDISCOVERY_INTERVAL = 2000;
		static final int k_LOCALVARUPDATE_INTERVAL = 1000;
		static final int k_BLACKOUT_INTERVAL = 1000;
		static final int k_BACKGROUND_INTERVAL = 1000;
		static final int k_BACKGROUND_TIMEOUT = 120;
	}

	// ------------------------------------------------------------------------
	// Elements of an internal TWStackNotification
	// ------------------------------------------------------------------------
	private final class TWStackNotificationElement {
		static final String k_NOTIFYTYPE = "NotifyType";
		static final String k_RTIADDRESS = "RTIAddress";
		static final String k_IPADDRESS = "IPAddress";
		static final String k_MACADDRESS = "MACAddress";
		static final String k_EPID = "EPID";
		static final String k_TUNNEL_EVENT_TYPE = "TunnelEventType";
		static final String k_FILEPROXY_EVENT_TYPE = "FileProxyEventType";
		static final String k_HOSTNAME = "Hostname";
		static final String k_FILEHANDLE = "FileHandle";
		static final String k_FILEDATA = "FileData";
		static final String k_FILEVERSION = "FileVersion";
		static final String k_FILESIZE = "FileSize";
		static final String k_RXBYTES = "RBytes";
		static final String k_FILENAME = "FileName";
	}

	// ------------------------------------------------------------------------
	// Internal TWStackNotification type definition
	// ------------------------------------------------------------------------
	private enum TWStackNotificationType {
		NOTIFY_TYPE_NONE,
		NOTIFY_TYPE_ALL,
		NOTIFY_TYPE_DISCOVERY_ELEMENT,
		NOTIFY_TYPE_TUNNEL_EVENT,
		NOTIFY_TYPE_FILEPROXY_EVENT,
		NOTIFY_TYPE_DISCOVERY_TIMEOUT,
		NOTIFY_TYPE_LOCALVAR_TIMEOUT,
		NOTIFY_TYPE_BLACKOUT_TIMEOUT,
		NOTIFY_TYPE_BACKGROUND_TIMEOUT;

		static TWStackNotificationType fromInt(int x) {
			// This indexes values(), so a value outside 0..8 throws
			// ArrayIndexOutOfBoundsException.
			return values()[x];
		}
	}
	
	// ------------------------------------------------------------------------
	// Interned structure definitions
	// ------------------------------------------------------------------------
	public static class ServerInfo {
		public String name;
		public byte[] ipaddr;
		int discoveredCnt;
		
		int rtiAddress;
		byte[] macaddr;
		byte[] epid;
		
		/**
		 * Keys missing from the bundle come back as 0 or null.
		 */
		void FromBundle(Bundle elements) {
			rtiAddress = elements.getInt(TWStackNotificationElement.k_RTIADDRESS);
			ipaddr = elements.getByteArray(TWStackNotificationElement.k_IPADDRESS);
			macaddr = elements.getByteArray(TWStackNotificationElement.k_MACADDRESS);
			epid = elements.getByteArray(TWStackNotificationElement.k_EPID);
			name = elements.getString(TWStackNotificationElement.k_HOSTNAME);
		}
		
		/**
		 * The count is in discovery ticks; HandleDiscoveryTimeout decrements it.
		 */
		void ResetCount() {
			discoveredCnt = Constants.k_LANDISCOVERY_THRESHOLD;
		}
		
		/**
		 * Every field must match. A server that changes IP, MAC, RTI address or host name shows up
		 * as a new entry, and the old one ages out.
		 */
		boolean Compare(ServerInfo svr) {
			if (!CompareByteArray(svr.epid, epid)) return false;
			if (!CompareByteArray(svr.ipaddr, ipaddr)) return false;
			if (!CompareByteArray(svr.macaddr, macaddr)) return false;
			if (svr.rtiAddress != rtiAddress) return false;
			if (!svr.name.equals(name)) return false;
			return true;
		}
		
		boolean CompareByteArray(byte[] l, byte[] r) {
			// Lengths are compared first, so arrays of different sizes are never indexed past
			// their end.
			if (l.length != r.length) return false;
			for (int i = 0; i < l.length; i++)
				if (l[i] != r[i]) return false;
			return true;
		}
		
		boolean CompareEID(byte[] checkeid) {
			return CompareByteArray(epid, checkeid);
		}
	}
	
	public static class SubscriptionInfo {
		public int sysvarid;
		public int rtiAddress;
	}
	
	public static class DriverParameterInfo {
		public int intValue;
		public boolean boolValue;
		public String stringValue;
		private int type;
		
		public void SetType(SysVarType newType) {
			// type holds the SysVarType ordinal, so the order of SysVarType decides the code that
			// goes with each parameter.
			if (type != newType.ordinal())
				type = newType.ordinal();
		}
	}
	
	private static class FileTransferInfo {
		int fp_handle;
		FileOutputStream writer;
	}
	
	// ------------------------------------------------------------------------
	// SysVarType enumeration
	// ------------------------------------------------------------------------
    public enum SysVarType {
    	SYSVAR_UNKNOWN,
    	SYSVAR_STRING,
    	SYSVAR_BOOL,
    	SYSVAR_INT,
    	SYSVAR_IMAGE,
    }

	// ------------------------------------------------------------------------
	// SystemVar List Event Flags
	// ------------------------------------------------------------------------
	public final class ListEventFlag
	{
		public static final int k_SysVarListEventFlagNewList			= 0x0001;
		public static final int k_SysVarListEventFlagAppend				= 0x0002;
		public static final int k_SysVarListEventFlagInsert				= 0x0004;
		public static final int k_SysVarListEventFlagRemove				= 0x0008;
		public static final int k_SysVarListEventFlagRemoveEnd  			= 0x0010;
		public static final int k_SysVarListEventFlagRemoveAll   			= 0x0020;
		public static final int k_SysVarListEventFlagModify 				= 0x0040;
		public static final int k_SysVarListEventFlagSetIndexes    			= 0x0080;
		/**
		 * The client flags sit above bit 15, clear of the list event flags, so both kinds can be
		 * combined in one value.
		 */
		public static final int k_SysVarListEventFlagClientSetWindow		= 0x10000;
		public static final int k_SysVarListEventFlagClientSetMarked  		= 0x20000;
		public static final int k_SysVarListEventFlagClientSetUnmarked 		= 0x40000;
	}

	// ------------------------------------------------------------------------
	// Device Types
	// ------------------------------------------------------------------------
	public final class DeviceType
	{
		public static final int k_DEVICE_TYPE_ANDROID_TABLET						= 3;
		public static final int k_DEVICE_TYPE_ANDROID_PHONE							= 7;
	}

	// ------------------------------------------------------------------------
	// Notification type definition
	// ------------------------------------------------------------------------
    public enum NotificationType {
    	NOTIFY_TYPE_NONE,
        NOTIFY_TYPE_ALL,
        NOTIFY_TYPE_SYSVAR_CHANGE,
        NOTIFY_TYPE_DEVICE_REQUEST,
        NOTIFY_TYPE_TUNNEL_CONNECTED,
        NOTIFY_TYPE_TUNNEL_DISCONNECTED,
        NOTIFY_TYPE_TUNNEL_NO_LICENSE,
        NOTIFY_TYPE_TUNNEL_PASSWORD_INCORRECT,
        NOTIFY_TYPE_TUNNEL_PASSWORD_REQUEST,
        NOTIFY_TYPE_TUNNEL_AUTHENTICATE_TIMEOUT,
        NOTIFY_TYPE_ETHTCP_CONNECTED,
        NOTIFY_TYPE_ETHTCP_DISCONNECTED,
        NOTIFY_TYPE_DISCOVERY_LIST_CHANGE,
        NOTIFY_TYPE_FILEPROXY_METADATA_RESPONSE,
        NOTIFY_TYPE_FILEPROXY_FILE_FIRSTBLOCK,
        NOTIFY_TYPE_FILEPROXY_FILE_NEXTBLOCK,
        NOTIFY_TYPE_FILEPROXY_FILE_EOF,
        NOTIFY_TYPE_FILEPROXY_TIMEOUT,
        NOTIFY_TYPE_CHANGE_PAGE,
        NOTIFY_TYPE_BEEP,
        NOTIFY_TYPE_SYSVAR_LIST_CHANGE;
        
        /**
         * Listeners decode the NotifyType ordinal here. Valid values run from 0 to 20, and any
         * other value throws.
         */
        public static NotificationType fromInt(int x) {
            return values()[x];
        }
    }
    
    public final class NotificationElement {
    	public static final String k_SYSVARID = "SysvarID";
    	public static final String k_SYSVARINDEX = "SysvarIndex";
    	public static final String k_WINDOWTOP = "WindowTop";
    	public static final String k_LISTFLAGS = "ListFlags";
    	public static final String k_LISTCOUNT = "ListCount";
    	public static final String k_DEVICELIST = "Devicelist";
    	public static final String k_PAGEINDEX = "PageIndex";
    	static final String k_PAGEFRAME = "PageFrame";
    	public static final String k_SAVEPAGEINHISTORY = "SavePageInHistory";
    	public static final String k_BEEPINDEX = "BeepIndex";
    	static final String k_WAKEUPIDLE = "WakeUpIdle";
    	public static final String k_NOTIFYTYPE = "NotifyType";
    	public static final String k_FILEVERSION = "FileVersion";
    	public static final String k_FILESIZE = "FileSize";
    	public static final String k_FILEBYTESRX = "FileBytesRx";
    	public static final String k_FILENAME = "FileName";
    }

	// ------------------------------------------------------------------------
	// The following definitions describe the kind of connection which we
	// have.  This influences the way we display the state of the connection
	// ------------------------------------------------------------------------
    public enum ConnectMode {
    	CONNECT_MODE_NONE,
    	CONNECT_MODE_CELL_WAN,
    	CONNECT_MODE_WIFI_WAN,
    	CONNECT_MODE_LAN;
    	
        static ConnectMode fromInt(int x) {
            return values()[x];
        }
    }

	// ------------------------------------------------------------------------
	// State of the TWStack
	// ------------------------------------------------------------------------
	public enum OperationMode {
    	OPERATION_MODE_UNCONFIGURED,
    	OPERATION_MODE_CONFIGURING,
    	OPERATION_MODE_CONFIGURED;
	}

	// ------------------------------------------------------------------------
	// Static class members
	// ------------------------------------------------------------------------
	private static ArrayList<ServerInfo> m_discoveryList;
	private static ArrayList<SubscriptionInfo> m_localVars;
	private static byte[] m_randomData;
	private static byte[] m_eid;
	private static ConnectivityManager m_connectivityManager;
	private static RTIApplication m_rtiApplication;
	private static byte[] m_deviceID;
	private static boolean m_isInitialized = false;
	private static ArrayList<HandlerInfo> m_handlers;
	private static boolean m_bWifiAvailable;
	private static boolean m_bCellAvailable;
	private static boolean m_bTunnelConnected;
	private static boolean m_bLanDiscoveryStarted;
	private static int m_switchingBlackoutTimerActive;
	private static String m_serverLANAddress;
	private static boolean m_bWasScanning;
	private static boolean m_bInactive;
	private static String m_serverWANAddress;
	private static int m_serverWANPort;
	private static OperationMode m_operationMode;
	private static boolean m_DEBUG_NETSWITCH;
	private static boolean m_DEBUG_TWSTACK;
	private static boolean m_DEBUG_SHOWTIMINGS; 
	private static ConnectMode m_connectMode;
	private static TWStackMessageHandler m_stackMessageHandler;
	private static boolean m_bLocalUpdateTimerSent;
	private static ArrayList<FileTransferInfo> m_fileXfers;
	private static Bundle m_lastSentFileProxyBundle;
	private static int m_backgroundTimerActive;
	private static long m_iEnterForegroundTime;
	private static long m_iWifiAvailableTime;
	private static long m_iCellAvailableTime;
	private static long m_iLANServerFoundTime;
	private static long m_iConfigureTime;
	
	// ------------------------------------------------------------------------
	// Class initializer
	// ------------------------------------------------------------------------
	static {
		// The library is loaded when the class is first used, before any native method can be
		// called.
		System.loadLibrary("TWStack-jni");
	}
	
	// ------------------------------------------------------------------------
	// InternalHandlerInfo class definition
	// ------------------------------------------------------------------------
	private static class HandlerInfo {
		Handler msgHandler;
		NotificationType msgType;
	}

	// ------------------------------------------------------------------------
	// static void Initialize
	// This method initializes the TWStack interface code.   The first part
	// sets up the state of the class, the second initializes the native
	// stack and creates the device ID hash.
	// ------------------------------------------------------------------------
	public static boolean Initialize(ConnectivityManager connectivityManager, RTIApplication application,
			String devID, int deviceType) {
		m_connectMode = ConnectMode.CONNECT_MODE_NONE;
		m_operationMode = OperationMode.OPERATION_MODE_UNCONFIGURED;
		m_bWifiAvailable = false;
		m_bCellAvailable = false;
		m_bTunnelConnected = false;
		m_bLanDiscoveryStarted = false;
		m_switchingBlackoutTimerActive = 0;
		m_backgroundTimerActive = -1;
		m_bInactive = false;
		m_bWasScanning = false;
		m_DEBUG_TWSTACK = false;
		m_DEBUG_NETSWITCH = true;
		m_DEBUG_SHOWTIMINGS = false;
		m_serverWANAddress = "";
		m_serverWANPort = 0;
		m_serverLANAddress = "";
		m_handlers = new ArrayList<HandlerInfo>();
		m_discoveryList = new ArrayList<ServerInfo>();
		m_localVars = new ArrayList<SubscriptionInfo>();
		m_fileXfers = new ArrayList<FileTransferInfo>();
		m_stackMessageHandler = new TWStackMessageHandler();
		m_connectivityManager = connectivityManager;
		m_rtiApplication = application;
		m_eid = new byte[Constants.k_EID_BYTE_LENGTH];
		m_randomData = new byte[Constants.k_TT_RANDOM_DATA_BYTE_LENGTH];
		m_lastSentFileProxyBundle = null;
		m_iLANServerFoundTime = 0;
		m_iWifiAvailableTime = 0;
		m_iEnterForegroundTime = 0;
		m_iConfigureTime = 0;
		
		TWStackJniInitialize(deviceType, false, 4);

		// The device ID hash is made once here. It is sent with every client configuration,
		// including the cleared one in UnconfigureStack.
		m_deviceID = TWStackJniCreateSHA1(devID);
		
		// This runs before m_isInitialized is set, but only after every field above exists. In
		// UNCONFIGURED mode it only updates the Wi-Fi and cell flags and the scanning state.
		NetworkConnectivityChange();
		m_isInitialized = true;
		
		return true;
	}

	// ------------------------------------------------------------------------
	// static void Uninitialize
	// This method tears down the TWStack thread and interface
	// ------------------------------------------------------------------------
	public static boolean Uninitialize() {
		return TWStackJniUninitialize();
	}

	// ------------------------------------------------------------------------
	// public static void Configure
	// This method is called to configure the TWStack interface.   This is
	// typically called after a successful device request has occurred and the
	// system knows which device we're looking at.
	// ------------------------------------------------------------------------
	public static boolean Configure(String wanURL, int wanPort, int rtiAddr, byte[] usrHash, byte[] rndIn, byte[] srvHash, byte[] usrData, byte[] epid) {
		// clear out the server info
		m_serverWANAddress = "";
		m_serverLANAddress = "";
		m_serverWANPort = 0;
		
		// A null URL becomes empty. An empty URL leaves m_serverWANAddress empty, which later
		// blocks downgrades to either WAN mode.
		if ((wanURL == null) || (wanURL == ""))
			wanURL = "";
		
		if (m_DEBUG_TWSTACK)
			Log.i("TWStack", "Configure() - using address " + wanURL);
		
		if (m_DEBUG_SHOWTIMINGS)
			m_iConfigureTime = java.lang.System.currentTimeMillis();
			
		if (!wanURL.equals("")) {
			m_serverWANAddress = wanURL;
			m_serverWANPort = wanPort;
		}

		// All byte arrays must be non-null, since their lengths are read directly. epid must be 8
		// bytes, rndIn and usrHash 20 bytes, and srvHash and usrData non-empty. Otherwise nothing
		// is sent to the stack, the mode is unchanged, and the server addresses stay cleared.
		if ((epid.length == Constants.k_EID_BYTE_LENGTH) && (rndIn.length == Constants.k_TT_RANDOM_DATA_BYTE_LENGTH) 
				&& (usrHash.length == Constants.k_TT_CLIENT_ID_HASH_BYTE_LENGTH) && (srvHash.length != 0)
				&& (usrData.length != 0)) {
			// save the configuration data
			m_randomData = rndIn;
			// m_randomData and m_eid keep references to the caller's arrays. The Arrays.fill in
			// UnconfigureStack later zeroes the arrays passed in here.
			m_eid = epid;
			
			// set up the security parms in the stack
			TWStackJniSetServerData(srvHash, m_randomData);
			TWStackJniSetClientData(usrData, usrHash, m_deviceID, rtiAddr, m_eid);
			TWStackJniEthTCPxSetRTIAddress(rtiAddr);
			
			boolean bConfigureWithAddresses = false;
			ConnectMode configMode = GetLastConnectMode();
			if (configMode != ConnectMode.CONNECT_MODE_NONE) {
				m_connectMode = configMode;
				if (m_DEBUG_TWSTACK)
					Log.i("TWStack", "Configure using last connect mode of " + m_connectMode);
				
				// When LAN is restored with a saved address, the first connect goes to that
				// address on port 4110 in LAN mode. The WAN URL stays in m_serverWANAddress for a
				// later downgrade.
				if (m_connectMode == ConnectMode.CONNECT_MODE_LAN) {
					String lastAddress = GetLastUsedLANAddress();
					if (lastAddress != "") {
						m_serverLANAddress = lastAddress;
						if (m_DEBUG_TWSTACK)
							Log.i("TWStack", "Cconfigure using last LAN address " + m_serverLANAddress);
						bConfigureWithAddresses = true;
						// connect to the last LAN address for now
						wanURL = lastAddress;
						wanPort = Constants.k_DEFAULT_TCP_PORT;
					}
				}
				// The 10-unit blackout gives the restored mode about 10 s before CheckNetworkMode
				// may move away from it, except for a move to LAN.
				EnterSwitchingBlackout(10, "configure");
			} else {
				if (m_bWifiAvailable) {
					m_connectMode = ConnectMode.CONNECT_MODE_WIFI_WAN;
				} else {
					m_connectMode = ConnectMode.CONNECT_MODE_CELL_WAN;
				}
			}
			// Addresses reach the stack before the mode becomes CONFIGURED. The CheckNetworkMode
			// call below reconsiders the connect mode only once it is CONFIGURED.
			TWStackJniSetAddresses(wanURL, wanPort, bConfigureWithAddresses);
			
			// set the mode for the stack
			m_operationMode = OperationMode.OPERATION_MODE_CONFIGURED;
			
			// see if we need to assume a different mode
			CheckNetworkMode();
			
			if (m_DEBUG_TWSTACK)
				Log.i("TWStack", "Configure with address " + wanURL + ", COMPLETE.");
			return true;
		}
		Log.i("TWStack", "Configure with address " + wanURL + ", FAILED!!");
		return false;
	}

	public static boolean Unconfigure() {
		if (m_DEBUG_TWSTACK)
			Log.i("TWStack", "Unconfigure begin");
		
		UnconfigureStack();
		
		// set the mode for the stack
		m_operationMode = OperationMode.OPERATION_MODE_UNCONFIGURED;
		
		CheckNetworkMode();
		
		if (m_DEBUG_TWSTACK)
			Log.i("TWStack", "Unconfigure complete");
		
		return true;
	}

	public static boolean Configuring(String wanURL, int wanPort) {
		if (m_DEBUG_TWSTACK)
			Log.i("TWStack", "Configuring begin");
		
		// UnconfigureStack runs before the URL check. A call with no address still clears the
		// previous configuration, but returns false and leaves m_operationMode unchanged.
		UnconfigureStack();
		
		if (wanURL == null || wanURL == "") {
			if (m_DEBUG_TWSTACK)
				Log.i("TWStack", "Configuring FAILED, no address.");
			return false;
		}
		
		if (m_DEBUG_TWSTACK)
			Log.i("TWStack", "Configuring with addr " + wanURL + ", port " + wanPort);
		
		if (m_bWifiAvailable) {
			m_connectMode = ConnectMode.CONNECT_MODE_WIFI_WAN;
		} else {
			m_connectMode = ConnectMode.CONNECT_MODE_CELL_WAN;
		}
		TWStackJniSetAddresses(wanURL, wanPort, false);
		
		// set the mode for the stack
		m_operationMode = OperationMode.OPERATION_MODE_CONFIGURING;
		
		CheckNetworkMode();

		if (m_DEBUG_TWSTACK)
			Log.i("TWStack", "Configuring complete.");
		
		return true;
	}

	public static boolean EnterDevice(String newDevice) {
		TWStackJniEnterDevice(newDevice);
		return true;
	}

	// ------------------------------------------------------------------------
	// public static void SetSustain
	// This method allows the callee to set the "sustain" indicator
	// in the stack
	// ------------------------------------------------------------------------
	public static boolean SetSustain(boolean bSustain) {
		return TWStackJniSetSustain(bSustain);
	}

	// ------------------------------------------------------------------------
	// public static void SendTriggerCode
	// Send a trigger code event to the RTI Processor
	// ------------------------------------------------------------------------
	public static boolean SendTriggerCode(int code, int value) {
		// send the trigger
		return TWStackJniSendTriggerCode(code, value);
	}

	// ------------------------------------------------------------------------
	// public static void SendDriverCommand
	// Send a command to a driver associated with this RTi Processor
	// The driver, the function's ordinal and the processor's RTI address
	// name the function.   Each member of the parameters array is a
	// DriverParameterInfo holding the value and its type.
	// ------------------------------------------------------------------------
	public static boolean SendDriverCommand(int driver, int ordinal, int processor,  
			boolean synchronous, DriverParameterInfo[] parameters) 
	{
		return TWStackJniSendDriverCommand(driver, ordinal, processor, 
				synchronous, parameters);
	}
	
	// ------------------------------------------------------------------------
	// public static void AddListSubscriptions
	// List variables don't support the normal subscription mechanism.  This 
	// call allows list variables to be subscribed. 
	// ------------------------------------------------------------------------
	public static boolean AddListSubscriptions(SubscriptionInfo[] svList) {
		int totalElements = svList.length;
		int numValidElements = 0;
		int[] sysVarIDs = new int[svList.length];
		int[] sysVarRTiAddresses = new int[svList.length];
		
		// See if we can add any
		if (totalElements > 0) {
			for (int iLoop = 0; iLoop < totalElements; iLoop++) {
				// A sysvarid of -1 marks an unused entry and is skipped. List subscriptions are
				// never routed to local handling.
				if (svList[iLoop].sysvarid != -1) {
					sysVarIDs[numValidElements] = svList[iLoop].sysvarid;
					sysVarRTiAddresses[numValidElements] = svList[iLoop].rtiAddress;
					numValidElements++;
				}
			}
		}
		
		// add the subscriptions
		TWStackJniAddListSubscriptions(numValidElements, sysVarIDs, sysVarRTiAddresses);
		
		// return the results
		return (true);
	}

	// ------------------------------------------------------------------------
	// public static void AddSubscriptions
	// This method adds a list of subscription values to the stack for 
	// subscription.   Local sysvars require special treatment (not via
	// stack) and are stored in the m_localVars list
	// ------------------------------------------------------------------------
	public static boolean AddSubscriptions(SubscriptionInfo[] svList) {
		int totalElements = svList.length;
		int numValidElements = 0;
		// The arrays are sized for the full input, but only the first numValidElements slots are
		// filled. The count passed to the stack marks where they end.
		int[] sysVarIDs = new int[svList.length];
		int[] sysVarRTiAddresses = new int[svList.length];
		
		// flush the list of local variable subscriptions
		m_localVars.clear();
		
		// See if we can add any
		if (totalElements > 0) {
			for (int iLoop = 0; iLoop < totalElements; iLoop++) {
				if (svList[iLoop].sysvarid != -1) {
					// Ids at or above 64500, and the flag range 63800–64099, are served locally by
					// the 1000 ms poll and never sent to the processor. Ids from 64100 to 64499
					// still go to the processor. Local entries keep rtiAddress 0.
					if ((svList[iLoop].sysvarid >= Constants.k_SYSVAR_ID_LOCAL_BASE) || 
							(IsSysvarLocalFlag(svList[iLoop].sysvarid))) {
						// we must deal with this locally
						SubscriptionInfo newElement = new SubscriptionInfo();
						newElement.sysvarid = svList[iLoop].sysvarid;
						newElement.rtiAddress = 0;
						m_localVars.add(newElement);
					} else {
						// we can use the rti
						sysVarIDs[numValidElements] = svList[iLoop].sysvarid;
						sysVarRTiAddresses[numValidElements] = svList[iLoop].rtiAddress;
						numValidElements++;
					}
				}
			}
		}
		
		// add the subscriptions that need to go to the RTi RTProcessor
		TWStackJniAddSubscriptions(numValidElements, sysVarIDs, sysVarRTiAddresses);
		
		// start updating the local variables
		if (m_localVars.size() > 0) {
			// m_bLocalUpdateTimerSent keeps a single local-variable timer chain. Without it, each
			// call would add another 1000 ms poll.
			if (!m_bLocalUpdateTimerSent) {
				m_bLocalUpdateTimerSent = true;
				SendTWStackNotification(TWStackNotificationType.NOTIFY_TYPE_LOCALVAR_TIMEOUT, null, Constants.k_LOCALVARUPDATE_INTERVAL);
			}
		}
		return (true);
	}
	
	public static void setListWindow(int listID, int windowBase, int windowSize) {
		TWStackJniClientSetWindow(listID, windowBase, windowSize);
	}

	public static int GetVariableIntValue(int sysvarID) {
		return TWStackJniGetDBEntryAsInt(sysvarID);
	}
	
	public static String GetVariableStringValue(int sysvarID) {
		return TWStackJniGetDBEntryAsString(sysvarID);
	}
	
	public static String GetVariableImageURLValue(int sysvarID) {
		// Decode the string first
		String filepath = Uri.decode(TWStackJniGetDBEntryAsURL(sysvarID));
		
		// Re-encode it, leaving the listed URL characters unescaped
		return Uri.encode(filepath, "_-!.~'()*,;:$&+=?/[]@");
	}
	
	public static boolean GetVariableBoolValue(int sysvarID) {
		return TWStackJniGetDBEntryAsBool(sysvarID);
	}
	
	public static SysVarType GetVariableType(int sysvarID) {
		// Before Initialize the native database is not queried and UNKNOWN is returned.
		if (!m_isInitialized)
			return SysVarType.SYSVAR_UNKNOWN;
		
		int dbtype = TWStackJniTwSvDbGetItemType(sysvarID);
		// All six integer widths map to SYSVAR_INT. k_APP_DB_DATA_TYPE_INVALID and any other code
		// fall to UNKNOWN.
		switch (dbtype) {
			case Constants.k_APP_DB_DATA_TYPE_BOOLEAN:
				return SysVarType.SYSVAR_BOOL;
			case Constants.k_APP_DB_DATA_TYPE_IMAGE:
				return SysVarType.SYSVAR_IMAGE;
			case Constants.k_APP_DB_DATA_TYPE_INT16S: 
			case Constants.k_APP_DB_DATA_TYPE_INT16U:
			case Constants.k_APP_DB_DATA_TYPE_INT32S:
			case Constants.k_APP_DB_DATA_TYPE_INT32U:
			case Constants.k_APP_DB_DATA_TYPE_INT8S: 	
			case Constants.k_APP_DB_DATA_TYPE_INT8U:	
				return SysVarType.SYSVAR_INT;
			case Constants.k_APP_DB_DATA_TYPE_STRING:
				return SysVarType.SYSVAR_STRING;	
			default:
				return SysVarType.SYSVAR_UNKNOWN;
		}
	}

	public static String GetItemListText(int varID, int index) {
		return TWStackJniGetItemListText(varID, index);
	}
	
	public static int GetItemListCount(int varID) {
		return TWStackJniGetItemListCount(varID);
	}
	
	public static ArrayList<ServerInfo> GetDiscoveryList() {
		// Callers get a copy of the list and cannot change it, but the ServerInfo objects are
		// shared.
		return new ArrayList<ServerInfo>(m_discoveryList);
	}

	public static byte[] EncryptPassword(String plainText) {
		return TWStackJniEncryptPassword(plainText);
	}
	
	public static boolean EnterEncryptedPassword(byte[] ePassword) {
		TWStackJniEnterEncryptedPassword(ePassword);
		return true;
	}

	private static boolean RequestFileMetaData() {
		// Every metadata request also starts a 10-unit blackout.
		EnterSwitchingBlackout(10, "requestFileMetaData");
		return TWStackJniTwFileProxyGetFileMeta();
	}
	
	public static boolean RequestDataFile(String remoteFN, String localFN) {
		FileTransferInfo newXfer = new FileTransferInfo();
		newXfer.fp_handle = -1;
		newXfer.writer = null;
		
		// Create the local file
		File newFile = new File(localFN);
		try {
			newFile.createNewFile();
		} catch (IOException e) {
			Log.i("TWStack", "Unable to create datafile " + e);
			return false;
		}
		
		// open it
		try {
			// FileOutputStream truncates an existing file, so createNewFile returning false for an
			// existing file is not treated as an error.
			newXfer.writer = new FileOutputStream(new File(localFN));
		} catch (IOException e) {
			Log.i("TWStack", "Unable to open datafile " + e);
			return false;
		}
	
		if (newXfer.writer == null) {
			Log.i("TWStack", "Unable to create file object");
			return false;
		}
		
		// A return of -1 means the transfer did not start.
		newXfer.fp_handle = TWStackJniTwFileProxyGetFile(remoteFN);
		if (newXfer.fp_handle == -1) {
			Log.i("TWStack", "Unable to start file xfer");
			try {
				newXfer.writer.close();
			} catch (IOException e) { 	}
			return false;
		}
		
		// remove any pending file transfer associated with this handle
		for (int loop = 0; loop < m_fileXfers.size(); loop++) {
			if (m_fileXfers.get(loop).fp_handle == newXfer.fp_handle) {
				try {
					m_fileXfers.get(loop).writer.close();
				} catch (IOException e) { 	}
				m_fileXfers.remove(loop);
				break;
			}
		}
		
		// add it to our list of pending transfers
		m_fileXfers.add(newXfer);
		
		return true;
	}
	
	public static boolean CancelFileActivities() {
		return TWStackJniTwFileProxyCancelAll();
	}
	
	public static void SetDBEntryAsBool(int sysvarID, boolean value) {
		TWStackJniSetDBEntryAsBool(sysvarID, value);
	}
	
	public static boolean GetDBEntryAsBool(int sysvarID) {
		return TWStackJniGetDBEntryAsBool(sysvarID);
	}
	
	public static void SetDBEntryAsInt(int sysvarID, int value) {
		TWStackJniSetDBEntryAsInt(sysvarID, value);
	}

	public static void SetDBEntryAsString(int sysvarID, String value) {
		TWStackJniSetDBEntryAsString(sysvarID, value);
	}
	
	public static OperationMode GetOperationMode() {
		return m_operationMode;
	}
	
	public static Bundle GetLastSentFileProxyBundle() {
		return m_lastSentFileProxyBundle;
	}
	
	public static ConnectMode GetConnectMode() {
		return m_connectMode;
	}
	

	// ------------------------------------------------------------------------
	// public static void AddMessageHandler
	// This method allows a message handler to be hooked in as a listener for
	// the TWStack information.   This allows us to use a single TWStack class
	// but to have multiple listeners associated with it
	// ------------------------------------------------------------------------
	public static synchronized void AddMessageHandler(Handler handler, NotificationType msgType) {
		boolean addIt = true;
		for (int loop = 0; loop < m_handlers.size(); loop++) {
			HandlerInfo info = m_handlers.get(loop);
			// A handler/type pair already present is not added again. The same handler may be
			// registered for several types, each as its own entry.
			if ((info.msgHandler == handler) && (info.msgType == msgType)) {
				addIt = false;
				break;
			}
		}

		if (addIt) {
			HandlerInfo newInfo = new HandlerInfo();
			newInfo.msgHandler = handler;
			newInfo.msgType = msgType;
			m_handlers.add(newInfo);
		}
	}

	public static synchronized void RemoveMessageHandler(Handler handler, NotificationType msgType) {
		for (int loop = 0; loop < m_handlers.size(); loop++) {
			HandlerInfo info = m_handlers.get(loop);
			// Only the exact handler/type pair is removed; registrations of the same handler for
			// other types stay.
			if ((info.msgHandler == handler) && (info.msgType == msgType)) {
				m_handlers.remove(loop);
				break;
			}
		}
	}

	// ------------------------------------------------------------------------
	// public static void LeavingForeground
	// This method is called to denote that we are to stop all activity
	// ------------------------------------------------------------------------
	public static void LeavingForeground() {
		// See if we are properly configured
		if (m_operationMode != OperationMode.OPERATION_MODE_CONFIGURED) {
			Log.i("TWStack", "LeavingForeground in wrong mode " + m_operationMode);
			return;
		}
		
		// m_bInactive makes CheckNetworkMode keep scanning off and refuse switches. It also stops
		// the local variable timer from requeuing.
		m_bInactive = true;
		
		// remember whether we were LAN scanning and then shut it off
		m_bWasScanning = m_bLanDiscoveryStarted;
		// The scanning state is remembered before StopLANDiscovery clears it, so
		// EnteringForeground resumes scanning only if it was running.
		if (m_DEBUG_NETSWITCH)
			Log.i("TWStack", "LeavingForeground() scanning(" + m_bWasScanning + ")...");
		
		m_backgroundTimerActive = Constants.k_BACKGROUND_TIMEOUT;
		SendTWStackNotification(TWStackNotificationType.NOTIFY_TYPE_BACKGROUND_TIMEOUT, null, Constants.k_BACKGROUND_INTERVAL);

		if (m_bLanDiscoveryStarted)
			StopLANDiscovery();
	}

	// ------------------------------------------------------------------------
	// public static void EnteringForeground
	// This method is called to denote that the application is coming back to 
	// the foreground (and active).   Scanning and the stack are resumed and
	// a switching blackout is started.
	// ------------------------------------------------------------------------
	public static void EnteringForeground() {
		// See if we are properly configured
		if (m_operationMode != OperationMode.OPERATION_MODE_CONFIGURED) {
			Log.i("TWStack", "EnteringForeground in wrong mode " + m_operationMode);
			return;
		}
		
		if (m_DEBUG_SHOWTIMINGS) {
			m_iEnterForegroundTime = java.lang.System.currentTimeMillis();
		}
		
		if (m_DEBUG_NETSWITCH)
			Log.i("TWStack", "EnteringForeground() - scanning(" + m_bWasScanning + "), initializing m_iEnterForegroundTime to current time...");
		
		// Need to register again
		m_rtiApplication.RegisterForBroadcastReceivers();
		
		// Resume scanning if it was going before
		if (m_bWasScanning)
			StartLANDiscovery();
		
		// reset the inactive flag
		m_bInactive = false;
		
		// Set blackout
		EnterSwitchingBlackout(10, "EnteringForeground");

		// A counter of 0 means HandleBackgroundTimeout already disabled the stack, so only then is
		// it re-enabled. Setting -1 afterwards makes any still-queued background tick return
		// early.
		if (m_backgroundTimerActive == 0) {
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "Re-enabling stack after background");
			TWStackJniEnableStack(true);
		}
		m_backgroundTimerActive = -1;
		
		if (m_localVars.size() > 0) {
			if (!m_bLocalUpdateTimerSent) {
				m_bLocalUpdateTimerSent = true;
				SendTWStackNotification(TWStackNotificationType.NOTIFY_TYPE_LOCALVAR_TIMEOUT, null, Constants.k_LOCALVARUPDATE_INTERVAL);
			}
		}
	}

	public static void NetworkConnectivityChange() {
		if (m_DEBUG_NETSWITCH)
			Log.i("TWStack", "NetworkConnectivityChange() event!!!!");

		boolean bWifi = false;
		boolean bCell = false;
		
		// see what the standard radio network "active" manager says about the connections
		NetworkInfo ni = m_connectivityManager.getActiveNetworkInfo();
		if (ni != null) {
			if ((ni.getType() == ConnectivityManager.TYPE_MOBILE) && ni.isConnected())
				bCell = true;
			
			if ((ni.getType() == ConnectivityManager.TYPE_WIFI) && ni.isConnected())
				bWifi = true;
			
			// Ethernet is treated as Wi-Fi, so a wired link can take the Wi-Fi WAN and LAN paths.
			if ((ni.getType() == ConnectivityManager.TYPE_ETHERNET) && ni.isConnected())
				bWifi = true;
		} else {
			// No active network, so check all of them
	   		NetworkInfo arry[] = m_connectivityManager.getAllNetworkInfo();

        	// With no active network every known network is scanned, and a network counts only in
        	// the CONNECTED state.
        	for (int loop = 0; loop < arry.length; loop++) {
        		if (m_DEBUG_NETSWITCH)
        			Log.i("RTIDebug", " net " + loop + 
        	        		" type " + arry[loop].getTypeName() + 
        	        		" state " + arry[loop].getState() +
        	        		" det state " + arry[loop].getDetailedState());
        		if ((arry[loop].getType() == ConnectivityManager.TYPE_MOBILE) && arry[loop].getState() == NetworkInfo.State.CONNECTED)
        			bCell = true;
        		
        		if ((arry[loop].getType() == ConnectivityManager.TYPE_WIFI) && arry[loop].getState() == NetworkInfo.State.CONNECTED)
        			bWifi = true;
        		
        		if ((arry[loop].getType() == ConnectivityManager.TYPE_ETHERNET) && arry[loop].getState() == NetworkInfo.State.CONNECTED)
        			bWifi = true;
        	}
		}
		
		if (m_DEBUG_NETSWITCH)
			Log.i("TWStack", "NetworkConnectivityChange() - bWifi = " + bWifi + "; bCell = " + bCell);
		
		boolean bConnectNow = false;
		boolean bCloseNow = false;
		
		if (m_DEBUG_NETSWITCH)
			Log.i("TWStack", "NetworkConnectivityChange() - m_bWifiAvailable = " + m_bWifiAvailable + 
					", m_bCellAvailable = " + m_bCellAvailable);
			
		// Any report with Wi-Fi or Ethernet up restarts a 10-unit blackout and asks for an
		// immediate connect, even when Wi-Fi was already up.
		if (bWifi) {
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "NetworkConnectivityChange() - Wifi now available (initializing m_iWifiAvailableTime)");
			m_bWifiAvailable = true;
			
			if (m_DEBUG_SHOWTIMINGS)
				m_iWifiAvailableTime = java.lang.System.currentTimeMillis();
			
			EnterSwitchingBlackout(10, "Wifi available");

			// we have a wifi connection, so try to connect now
			bConnectNow = true;
		} else {
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "NetworkConnectivityChange() - Wifi no longer available");
			
			m_bWifiAvailable = false;
			// if we were connected via wifi and we lose that connection, then
			// close the tunnel immediately
			if (((m_connectMode == ConnectMode.CONNECT_MODE_LAN) || (m_connectMode == ConnectMode.CONNECT_MODE_WIFI_WAN)) && m_bTunnelConnected)
				bCloseNow = true;
			
			// This blackout delays a downgrade to cell WAN by about 10 s. HandleBlackoutTimeout
			// performs it when the count reaches zero.
			EnterSwitchingBlackout(10, "Wifi not available");
		}
			
		// Cell is acted on only when its state changes. Gaining cell starts no blackout.
		if (m_bCellAvailable != bCell) {
			if (bCell) {
				if (m_DEBUG_NETSWITCH)
					Log.i("TWStack", "NetworkConnectivityChange() - cell now available!");
				
				// no switching blackout is entered here
				m_bCellAvailable = true;

				if (m_DEBUG_SHOWTIMINGS)
					m_iCellAvailableTime = java.lang.System.currentTimeMillis();
			} else {
				if (m_DEBUG_NETSWITCH)
					Log.i("TWStack", "NetworkConnectivityChange() - cell no longer available!");
				
				if (m_connectMode == ConnectMode.CONNECT_MODE_CELL_WAN) {
					// see if we have a tunnel connected and close that now
					if (m_bTunnelConnected) {
						// close the cell connection immediately
						bCloseNow = true;
					}
				}
				m_bCellAvailable = false;
			}
		}
		
		// Take any appropriate actions
		if (bCloseNow) {
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "NetworkConnectivityChange() - bCloseNew is true, calling TWStackJniTwTunnelCloseNow()!!!!!");
			
			TWStackJniTwTunnelCloseNow();
		}
		
		if (m_DEBUG_NETSWITCH)
			Log.i("TWStack", "NetworkConnectivityChange() - bCheckNetMode is true, calling CheckNetworkMode()!!!!!");
		
		// check to see if we need to use a new connect mode
		CheckNetworkMode();
		
		if (bConnectNow) {
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "NetworkConnectivityChange() - bConnectNow is true, calling TWStackJniTwTunnelConnectNow()!!!!!");
			
			// Connect immediately if not connected
			TWStackJniTwTunnelConnectNow();
		}
	}
	
	// ------------------------------------------------------------------------
	// private static void UnconfigureStack
	// This method clears any user-specific configuration from the stack.   
	// This is used just prior to configuring for a user - this resets any
	// old user information
	// ------------------------------------------------------------------------
	private static void UnconfigureStack() {
		// Clearing the saved LAN address means the next Configure cannot restore the LAN path. If
		// the last mode was LAN, it then connects through the WAN URL under a 10-unit blackout.
		m_serverWANAddress = "";
		m_serverWANPort = 0;
		SetLastUsedLANAddress("");
		
		Arrays.fill(m_randomData, (byte)0);
		Arrays.fill(m_eid, (byte)0);
		TWStackJniSetServerData(null, null);
		TWStackJniSetClientData(null, null, m_deviceID, 0, m_eid);
		// k_RTI_ADDRESS_INVALID marks that no processor address is set.
		TWStackJniEthTCPxSetRTIAddress(Constants.k_RTI_ADDRESS_INVALID);
		TWStackJniSetAddresses(null, 0, false);
		TWStackJniClearPassword();
	}
	
	private static void StartLANDiscovery() {
		if (!m_bLanDiscoveryStarted) {
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "StartLANDiscovery() - calling TWStackJniEnableLANDiscovery() and broadcasting...");
			// Enable the interface
			TWStackJniEnableLANDiscovery();
			m_bLanDiscoveryStarted = true;
			
			// and send the discovery broadcast
			TWStackJniSendLANDiscoveryBroadcast();
			
			// schedule the next timeout
			SendTWStackNotification(TWStackNotificationType.NOTIFY_TYPE_DISCOVERY_TIMEOUT, null, Constants.k_LANDISCOVERY_INTERVAL);
		}
		
	}
	
	private static void StopLANDiscovery() {
		if (m_bLanDiscoveryStarted) {
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "StopLANDiscovery() - clearing the discovery list and calling TWStackJniDisableLANDiscovery()");
			// flush the discovery list
			m_discoveryList.clear();
			
			// Disable the interface
			TWStackJniDisableLANDiscovery();
			m_bLanDiscoveryStarted = false;
		}
	}

	/**
	 * Turns LAN scanning on or off. When configured, it also picks the best connect mode and
	 * pushes the matching address to the stack. It runs after every change in network, tunnel,
	 * discovery, blackout or configuration state.
	 */
	private static void CheckNetworkMode() {
		// Decide if we need to change network modes or connect modes
		ConnectMode previousmode = m_connectMode;
		
		if (m_DEBUG_NETSWITCH)
			Log.i("TWStack", "+++ CheckNetworkMode()");
		
		// figure out if we need to be scanning.  If we are connected on the LAN, then 
		// no scanning.
		boolean bShouldBeScanning = true;
		
		if ((m_connectMode == ConnectMode.CONNECT_MODE_LAN) && m_bTunnelConnected) {
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "CheckNetworkMode() - CONNECT_MODE_LAN && m_bTunnelConnect, set shouldBeScanning = false");
			bShouldBeScanning = false;
		}
		
		// if we don't have a wifi connection, then we shouldn't be scanning
		if (!m_bWifiAvailable) {
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "CheckNetworkMode() - m_bWifiAvailable == false, set shouldBeScanning = false");
			bShouldBeScanning = false;
		}
		
		if (m_bInactive) {
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "CheckNetworkMode() - m_bInactive == true, set shouldBeScanning = false");
			bShouldBeScanning = false;
		}
		
		if (bShouldBeScanning) {
			// The debug ifs here and before StopLANDiscovery guard only the log line. The start
			// and stop calls always run and do nothing when m_bLanDiscoveryStarted already
			// matches.
			if (!m_bLanDiscoveryStarted)
				if (m_DEBUG_NETSWITCH)
					Log.i("TWStack", "CheckNetworkMode() - calling StartLANDiscovery()");
			// start the scanning
			StartLANDiscovery();
		} else {
			// stop scanning if we were scanning
			if (m_bLanDiscoveryStarted)
				if (m_DEBUG_NETSWITCH)
					Log.i("TWStack", "CheckNetworkMode() - calling StopLANDiscovery()");
			StopLANDiscovery();
		}
		
		// if we are in configured mode, see if we want to change to a new connection method
		if (m_operationMode == OperationMode.OPERATION_MODE_CONFIGURED) {
			// we are configured.   See if we need to changed connection modes
			
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "CheckNetworkMode() - m_operationMode == OperationMode.OPERATION_MODE_CONFIGURED");
			
			// first check and see if the discovery method thinks we should be using lan.
			// we know this to be the case if we have a discovery list entry with our eid in it
			boolean bFoundOnLan = false;
			ServerInfo lanServer = null;
			ConnectMode newConfiguredConnectMode;
			
			// With neither Wi-Fi nor cell available, the else branch still picks Wi-Fi WAN. This
			// method never chooses NONE, so it never resets the mode to NONE.
			if (!m_bWifiAvailable && m_bCellAvailable) {
				newConfiguredConnectMode = ConnectMode.CONNECT_MODE_CELL_WAN;
				if (m_DEBUG_NETSWITCH)
					Log.i("TWStack", "CheckNetworkMode() - setting newConfiguredConnectMode to CONNECT_MODE_CELL_WAN (but will check for lan now");
			} else {
				newConfiguredConnectMode = ConnectMode.CONNECT_MODE_WIFI_WAN;
				if (m_DEBUG_NETSWITCH)
					Log.i("TWStack", "CheckNetworkMode() - setting newConfiguredConnectMode to CONNECT_MODE_WIFI_WAN (but will check for lan now)");
			}
			
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "CheckNetworkMode() - going to search the discovery list, size = " + m_discoveryList.size());

			for (int loop = 0; loop < m_discoveryList.size(); loop++) {
				ServerInfo checkMe = m_discoveryList.get(loop);
				if (m_DEBUG_NETSWITCH)
					Log.i("TWStack", "CheckNetworkMode() - search comparing to " + (checkMe.ipaddr[0] & 0xff) + "." + (checkMe.ipaddr[1] & 0xff) +
							"." + (checkMe.ipaddr[2] & 0xff) + "." + (checkMe.ipaddr[3] & 0xff));
				// Only an entry carrying our own EID selects LAN; other processors in the list are
				// ignored here.
				if (checkMe.CompareEID(m_eid)) {
					bFoundOnLan = true;
					if (m_DEBUG_NETSWITCH)
						Log.i("TWStack", "CheckNetworkMode() - we found the server!!  (Initializing m_iLANServerFoundTime)");
					
					if (m_DEBUG_SHOWTIMINGS)
						m_iLANServerFoundTime = java.lang.System.currentTimeMillis();
					
					// construct an address for the server
					InetAddress svrAddr = null;
					try {
						svrAddr = InetAddress.getByAddress(checkMe.ipaddr);
					} catch (Exception e) {
					}

					// If the address bytes cannot form an InetAddress, the LAN address stays empty
					// and no upgrade to LAN happens.
					if (svrAddr != null)
						m_serverLANAddress = svrAddr.getHostAddress();
					else
						m_serverLANAddress = "";
					lanServer = checkMe;
					break;
				}
			}
			
			// Use LAN mode if our server is on the LAN, or if we are already
			// connected in LAN mode
			if (bFoundOnLan || ((m_connectMode == ConnectMode.CONNECT_MODE_LAN) && m_bTunnelConnected)) {
				newConfiguredConnectMode = ConnectMode.CONNECT_MODE_LAN;
				if (m_DEBUG_NETSWITCH)
					Log.i("TWStack", "CheckNetworkMode() - setting newConfiguredConnectMode to CONNECT_MODE_LAN!!");
			}
			
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "CheckNetworkMode - Search discovery list complete, bFoundOnLan = " + bFoundOnLan + ", newConfiguredConnectMode = " + newConfiguredConnectMode);
			
			// See if we are in a switching blackout
			boolean bAcceptSwitch = true;
			String blackReason = "";
			
			// While the blackout counter is above zero, every switch away from LAN and every move
			// between the two WAN modes is refused. Only a move from a non-LAN mode to LAN passes.
			// Each unit lasts one k_BLACKOUT_INTERVAL of 1000 ms, so a timeout of 10 holds for
			// about 10 s and 45 for about 45 s.
			if (m_switchingBlackoutTimerActive > 0) {
				if (m_DEBUG_NETSWITCH)
					blackReason = "CheckNetworkMode() - No switching because we are in a blackout";
				
				// Only a switch to LAN from another mode is allowed during a blackout
				if (m_connectMode == ConnectMode.CONNECT_MODE_LAN)
					bAcceptSwitch = false;
				else if (newConfiguredConnectMode == ConnectMode.CONNECT_MODE_LAN) {
					if (m_DEBUG_NETSWITCH)
						Log.i("TWStack", "CheckNetworkMode() - Blackout exception: moving to LAN");
				} else
					bAcceptSwitch = false;
			}
			
			// Switching is also refused while authenticating, while a file proxy transfer runs,
			// and while in the background. The authenticate-timeout and file-proxy-timeout events
			// call CheckNetworkMode again, so a refused switch gets retried.
			if (TWStackJniTwTunnelIsAuthenticating()) {
				if (m_DEBUG_NETSWITCH)
					blackReason = "CheckNetworkMode() - No switching because we are authenticating a connection";
				bAcceptSwitch = false;
			}
			if (TWStackJniTwFileProxyIsInProgress()) {
				if (m_DEBUG_NETSWITCH)
					blackReason = "CheckNetworkMode() - No switching because file proxy in progress";
				bAcceptSwitch = false;
			}
			if (m_bInactive) {
				if (m_DEBUG_NETSWITCH)
					blackReason = "CheckNetworkMode() - No switching because we are inactive";
				bAcceptSwitch = false;
			}

			if (newConfiguredConnectMode != m_connectMode) {
				if (m_DEBUG_NETSWITCH)
					Log.i("TWStack", "CheckNetworkMode() - new connection mode!! (old = " + m_connectMode + 
						"), new = " + newConfiguredConnectMode + ")");
				
				// ConnectMode is ranked by ordinal, from NONE (lowest) to LAN (highest), so a
				// smaller ordinal means a worse link. Reordering the enum changes which switches
				// count as downgrades. It also changes the codes stored by SetLastConnectMode.
				if (newConfiguredConnectMode.ordinal() < m_connectMode.ordinal()) {
					if (m_DEBUG_NETSWITCH)
						Log.i("TWStack", "CheckNetworkMode() - Network connect mode has gotten worse");
					
					// new, worse mode.   These are always taken, but 
					// there's a chance that we are in a blackout.   If that's the case, then we
					// don't do anything
					if (bAcceptSwitch) {
						// Any downgrade forgets the LAN address. The switch itself happens only
						// when a WAN address was configured; with none, m_connectMode stays as it
						// was.
						m_serverLANAddress = "";
						
						if (newConfiguredConnectMode == ConnectMode.CONNECT_MODE_WIFI_WAN) {
							if (m_serverWANAddress != "") {
								if (m_DEBUG_NETSWITCH)
									Log.i("TWStack", "CheckNetworkMode() - Switching connect mode from " + m_connectMode + " to " + newConfiguredConnectMode);
								m_connectMode = newConfiguredConnectMode;
								if (m_DEBUG_NETSWITCH)
									Log.i("TWStack", "CheckNetworkMode() - Now using address " + m_serverWANAddress + ", port " + m_serverWANPort + " in WAN WIFI mode");
								TWStackJniSetAddresses(m_serverWANAddress, m_serverWANPort, false);
								UpdateLocalConnectionVars();
							}
						} else if (newConfiguredConnectMode == ConnectMode.CONNECT_MODE_CELL_WAN) {
							if (m_serverWANAddress != "") {
								if (m_DEBUG_NETSWITCH)
									Log.i("TWStack", "CheckNetworkMode() - Switching connect mode from " + m_connectMode + " to " + newConfiguredConnectMode);
								m_connectMode = newConfiguredConnectMode;
								if (m_DEBUG_NETSWITCH)
									Log.i("TWStack", "CheckNetworkMode() - Now using address " + m_serverWANAddress + ", port " + m_serverWANPort + " in WAN CELL mode");
								TWStackJniSetAddresses(m_serverWANAddress, m_serverWANPort, false);
								UpdateLocalConnectionVars();
							}
						}
					} else {
						if (m_DEBUG_NETSWITCH)
							Log.i("TWStack", blackReason);
					}
				} else {
					if (m_DEBUG_NETSWITCH)
						Log.i("TWStack", "CheckNetworkMode() - Network connect mode has gotten better");
					
					// The new connection mode is different and better.   If
					// we aren't blacked out, then use it
					if (bAcceptSwitch) {
						if (newConfiguredConnectMode == ConnectMode.CONNECT_MODE_WIFI_WAN) {
							if (m_serverWANAddress != "") {
								if (m_DEBUG_NETSWITCH)
									Log.i("TWStack", "CheckNetworkMode() - Switching connect mode from " + m_connectMode + " to " + newConfiguredConnectMode);
								m_connectMode = newConfiguredConnectMode;
								if (m_DEBUG_NETSWITCH)
									Log.i("TWStack", "CheckNetworkMode() - Now using address " + m_serverWANAddress + ", port " + m_serverWANPort + " in WAN WIFI mode");
								TWStackJniSetAddresses(m_serverWANAddress, m_serverWANPort, false);
								UpdateLocalConnectionVars();
							}
						} else if (newConfiguredConnectMode == ConnectMode.CONNECT_MODE_LAN) {
							// An upgrade to LAN needs a resolved address; with an empty one the
							// mode does not change.
							if (m_serverLANAddress != "") {
								if (m_DEBUG_NETSWITCH)
									Log.i("TWStack", "CheckNetworkMode() - Switching connect mode from " + m_connectMode + " to " + newConfiguredConnectMode);
								m_connectMode = newConfiguredConnectMode;
								if (m_DEBUG_NETSWITCH)
									Log.i("TWStack", "CheckNetworkMode() - Now using address " + m_serverLANAddress + ", port " + Constants.k_DEFAULT_TCP_PORT + " in LAN mode");
								TWStackJniSetAddresses(m_serverLANAddress, Constants.k_DEFAULT_TCP_PORT, true);
								UpdateLocalConnectionVars();
							}
						}
					} else {
						if (m_DEBUG_NETSWITCH)
							Log.i("TWStack", blackReason);
					}
				}
			} else {
				if (m_DEBUG_NETSWITCH)
					Log.i("TWStack", "CheckNetworkMode() - same connection mode!! (m_connectMode = " + m_connectMode + ")");
				// check and see if we have a LAN connection
				if ((m_connectMode == ConnectMode.CONNECT_MODE_LAN) && !m_bTunnelConnected && (lanServer != null)) {
					// we're not connected. if there is a move to this network to make, then do it
					// and then go ahead and reconnect now
					if (m_DEBUG_NETSWITCH)
						Log.i("TWStack", "CheckNetworkMode() - LAN mode - going to connect now!!");
					
					// If we aren't blacked out, then use it
					if (bAcceptSwitch) {
						// find out what address we used before
						String currentAddress = TWStackJniTwTunnelGetAddressInUseAddress();
					
						// clear the LAN address if this is the same as the current address in use
						if (m_serverLANAddress.equals(currentAddress))
							m_serverLANAddress = "";
						
						if (m_serverLANAddress == "") {
							// construct an address for the server
							InetAddress svrAddr = null;
							try {
								svrAddr = InetAddress.getByAddress(lanServer.ipaddr);
							} catch (Exception e) {
							}
			
							if (svrAddr != null)
								m_serverLANAddress = svrAddr.getHostAddress();
							else
								m_serverLANAddress = "";
	
							if (m_DEBUG_NETSWITCH)
								Log.i("TWStack", "CheckNetworkMode() - calling TWStackJniSetAddresses() with " + m_serverLANAddress + ", port " + Constants.k_DEFAULT_TCP_PORT + " in LAN mode");
							TWStackJniSetAddresses(m_serverLANAddress, Constants.k_DEFAULT_TCP_PORT, true);
							UpdateLocalConnectionVars();
						}
					} else {
						if (m_DEBUG_NETSWITCH)
							Log.i("TWStack", blackReason);
					}
				} else {
					if (m_DEBUG_NETSWITCH)
						Log.i("TWStack", "CheckNetworkMode - no attempt to switch");
				}
			}
		}
	}
	
	private static void EnterSwitchingBlackout(int timeout, String from) {
		// A blackout timer message is posted only when no blackout is running. A later call just
		// overwrites the counter, so a call with 10 during a running 45 shortens it to 10 instead
		// of starting a second timer chain.
		if (m_switchingBlackoutTimerActive == 0) {
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "EnterSwitchingBlackout() - blackout = 0, calling SendTWStackNotification(NOTIFY_TYPE_BLACKOUT_TIMEOUT)");
			
			SendTWStackNotification(TWStackNotificationType.NOTIFY_TYPE_BLACKOUT_TIMEOUT, null, Constants.k_BLACKOUT_INTERVAL);
		}

		if (m_DEBUG_NETSWITCH)
			Log.i("TWStack", "!!!! EnterSwitchingBlackout() - setting blackout to " + timeout + ", from " + from);

		m_switchingBlackoutTimerActive = timeout;
	}
	
	public static synchronized void SendNotification(NotificationType message, Bundle elements) {
		for (int loop = 0; loop < m_handlers.size(); loop++) {
			HandlerInfo info = m_handlers.get(loop);
			// A listener registered both for NOTIFY_TYPE_ALL and for this type gets the message
			// twice.
			if ((info.msgType == NotificationType.NOTIFY_TYPE_ALL) || (info.msgType == message)) {
				Message msg = Message.obtain();
				
				Bundle newBundle;
				if (elements != null)
					newBundle = new Bundle(elements);
				else
					newBundle = new Bundle();
				
				// Each listener gets its own Bundle. The type travels as a NotificationType
				// ordinal, so the enum order is part of the contract with listeners.
				newBundle.putInt(NotificationElement.k_NOTIFYTYPE, message.ordinal());
				msg.setData(newBundle);
				info.msgHandler.sendMessage(msg);
			}
		}
	}
	
	private static void SendTWStackNotification(TWStackNotificationType msgType, Bundle elements, int delayMS) {
		Message msg = Message.obtain();
		
		Bundle newBundle;
		if (elements != null)
			newBundle = new Bundle(elements);
		else
			newBundle = new Bundle();
		
		// Both notify type keys are "NotifyType". Internal messages go only to
		// m_stackMessageHandler and are decoded with TWStackNotificationType.fromInt.
		newBundle.putInt(TWStackNotificationElement.k_NOTIFYTYPE, msgType.ordinal());
		msg.setData(newBundle);
		// Timers are one-shot delayed messages that each handler re-posts while its condition
		// holds.
		if (delayMS == 0)
			m_stackMessageHandler.sendMessage(msg);
		else
			m_stackMessageHandler.sendMessageDelayed(msg, delayMS);
	}
	
	private static void HandleDiscoveryElement(Bundle elements) {
		// if we are not scanning, then get out
		if (!m_bLanDiscoveryStarted)
			return;

		// convert from the bundle to a structure so that we can update the list
		ServerInfo info = new ServerInfo();
		info.FromBundle(elements);
		
		// See if we need to update or add to the list
		boolean addIt = true;
		for (int loop = 0; loop < m_discoveryList.size(); loop++) {
			ServerInfo check = 	m_discoveryList.get(loop);
			if (check.Compare(info)) {
				check.ResetCount();
				addIt = false;
				break;
			}
		}
		
		// add it if we need to 
		if (addIt) {
			info.ResetCount();
			m_discoveryList.add(info);
			
			// and notify the UI
			SendNotification(NotificationType.NOTIFY_TYPE_DISCOVERY_LIST_CHANGE, null);
	
			// See if we need to switch - this would be the case if we are configured and
			// see the correct epid associated with our device.
			if ((m_operationMode == OperationMode.OPERATION_MODE_CONFIGURED) && info.CompareEID(m_eid)) {
				if (m_DEBUG_NETSWITCH)
					Log.i("TWStack", "LAN server found!!!!!!!  (Initializing m_iLANServerFoundTime)");
				
				if (m_DEBUG_SHOWTIMINGS)
					m_iLANServerFoundTime = java.lang.System.currentTimeMillis();
				
				// disconnect immediately if not LAN
				if (m_connectMode != ConnectMode.CONNECT_MODE_LAN) {
					if (m_DEBUG_NETSWITCH)
						Log.i("TWStack", "Forcing active conns closed, conn mode " + m_connectMode);
					TWStackJniTwTunnelCloseNow();
				}
				
				CheckNetworkMode();
			}
		}
	}
	
	private static void HandleDiscoveryTimeout() {
		if (!m_bLanDiscoveryStarted)
			return;

		// See if any of the elements have timed out
		boolean bExecuteNetworkCheck = false;
		boolean bRemovedAny = false;
		int loop = 0;
		
		while (loop < m_discoveryList.size()) {
			ServerInfo check = 	m_discoveryList.get(loop);
			
			// An entry is dropped at the start of a tick once its count is zero, and the remaining
			// counts are decremented afterwards. ResetCount gives 6 and the interval is 2000 ms. A
			// server that stops answering is therefore removed on the seventh tick, about 14 s
			// after it was last heard.
			if (check.discoveredCnt <= 0) {
				Log.i("TWStack", "Removing host " + check.name + " from the discovery list");
				
				bRemovedAny = true;
				
				// Will need to check the connection state if this is the discovered
				// unit
				if ((m_operationMode == OperationMode.OPERATION_MODE_CONFIGURED) && check.CompareEID(m_eid))
					bExecuteNetworkCheck = true;
				
				m_discoveryList.remove(loop);
				// remove() shifts later entries down, so the scan restarts from the front rather
				// than skipping the entry that moved into this slot.
				loop = 0;
			} else {
				loop++;
			}
		}
		
		// decrement all counts
		loop = 0;
		while (loop < m_discoveryList.size()) {
			ServerInfo check = 	m_discoveryList.get(loop);
			if (check.discoveredCnt > 0)
				check.discoveredCnt--;
			loop++;
		}
		
		// If we have any entries removed from the discovery list, then we need to
		// notify the UI so that it can rebuild its display
		if (bRemovedAny)
			SendNotification(NotificationType.NOTIFY_TYPE_DISCOVERY_LIST_CHANGE, null);
		
		// See if we need to do a check of the network
		if (bExecuteNetworkCheck) {
			// The discovered unit is missing, which means that we
			// should enter a switch blackout and then check the network state
			EnterSwitchingBlackout(45, "lan processor missing");
			
			CheckNetworkMode();
		}
		
		// then send a new broadcast and requeue ourselves to check it again
		TWStackJniSendLANDiscoveryBroadcast();
		SendTWStackNotification(TWStackNotificationType.NOTIFY_TYPE_DISCOVERY_TIMEOUT, null, Constants.k_LANDISCOVERY_INTERVAL);
	}
	
	private static void HandleLocalVarTimeout() {
		// update the local variables that need updating
		for (int loop = 0; loop < m_localVars.size(); loop++) {
			SubscriptionInfo info = m_localVars.get(loop);
			UpdateLocalVariable(info.sysvarid);
		}
		
		// now requeue things to make sure we come back to update
		m_bLocalUpdateTimerSent = false;
		// The flag is cleared first so that it always records whether a timer is pending. In the
		// background no new timer is queued, and EnteringForeground restarts it.
		if (m_localVars.size() > 0) {
			if (!m_bInactive) {
				m_bLocalUpdateTimerSent = true;
				SendTWStackNotification(TWStackNotificationType.NOTIFY_TYPE_LOCALVAR_TIMEOUT, null, Constants.k_LOCALVARUPDATE_INTERVAL);
			}
		}
	}
	
	/**
	 * When the counter reaches zero, CheckNetworkMode runs and performs any switch the blackout
	 * held back.
	 */
	private static void HandleBlackoutTimeout() {
		if (m_switchingBlackoutTimerActive > 0)
			m_switchingBlackoutTimerActive--;
		
		if (m_switchingBlackoutTimerActive > 0) {
			Log.i("TWStack", "HandleBlackoutTimeout() - blackout = " + m_switchingBlackoutTimerActive + ", calling SendTWStackNotification(NOTIFY_TYPE_BLACKOUT_TIMEOUT)");
			SendTWStackNotification(TWStackNotificationType.NOTIFY_TYPE_BLACKOUT_TIMEOUT, null, Constants.k_BLACKOUT_INTERVAL);
		} else {
			Log.i("TWStack", "HandleBlackoutTimeout() - blackout = 0, calling CheckNetworkMode()");
			CheckNetworkMode();
		}
	}
	
	private static void HandleBackgroundTimeout() {
		// -1 means stopped; EnteringForeground and Initialize set it, and a tick that is still
		// queued is then ignored. 0 means the stack has already been disabled.
		if (m_backgroundTimerActive == -1) {
			Log.i("TWStack", "HandleBackgroundTimeout - timer was stopped");
			return;
		}
		
		if (m_backgroundTimerActive == 0) {
			Log.i("TWStack", "HandleBackgroundTimeout - timer is in weird state");
			return;
		}

		if (m_backgroundTimerActive > 0)
			m_backgroundTimerActive--;
		
		// k_BACKGROUND_TIMEOUT ticks of k_BACKGROUND_INTERVAL give 120 × 1000 ms. After about two
		// minutes in the background, receivers are unregistered and the stack is disabled, leaving
		// the counter at 0.
		if (m_backgroundTimerActive > 0)
			SendTWStackNotification(TWStackNotificationType.NOTIFY_TYPE_BACKGROUND_TIMEOUT, null, Constants.k_BACKGROUND_INTERVAL);
		else {
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "HandleBackgroundTimeout - shutting down stack");
			
			m_rtiApplication.UnregisterForBroadcastReceivers();
			TWStackJniEnableStack(false);
		}
	}
	
	private static void HandleTunnelEvent(Bundle elements) {
		int tunnelCB = elements.getInt(TWStackNotificationElement.k_TUNNEL_EVENT_TYPE);
		NotificationType newType = NotificationType.NOTIFY_TYPE_NONE;
		
		switch (tunnelCB) {
		case Constants.k_TUNNEL_CONNECTED:
			// ignore a repeated connect while already connected
			if (!m_bTunnelConnected) {
				newType = NotificationType.NOTIFY_TYPE_TUNNEL_CONNECTED;
				if (m_DEBUG_TWSTACK)
					Log.i("TWStack", "HandleTunnelEvent() - k_TUNNEL_CONNECTED - Tunnel callback - connected!!!!!!!!!!!!!!!!!!");
				
				// make the connect mode match the wifi availability at connect time
				if (!m_bWifiAvailable && (m_connectMode != ConnectMode.CONNECT_MODE_CELL_WAN)) {
					// The mode is made to match the network present when the tunnel came up. No
					// Wi-Fi means cell WAN; Wi-Fi present while marked cell WAN means Wi-Fi WAN.
					// LAN and Wi-Fi WAN are left alone while Wi-Fi is up.
					if (m_DEBUG_NETSWITCH)
						Log.i("TWStack", "Changing connect mode to WAN-CELL from " + m_connectMode + " because wifi not avail at connect time.");
					m_connectMode = ConnectMode.CONNECT_MODE_CELL_WAN;
				} else if (m_bWifiAvailable && (m_connectMode == ConnectMode.CONNECT_MODE_CELL_WAN)) {
					if (m_DEBUG_NETSWITCH)
						Log.i("TWStack", "Changing connect mode to WAN-WIFI from " + m_connectMode + " because wifi is avail at connect time.");
					m_connectMode = ConnectMode.CONNECT_MODE_WIFI_WAN;
				}
				
				if (m_DEBUG_SHOWTIMINGS) {
					if (m_connectMode == ConnectMode.CONNECT_MODE_CELL_WAN) { 
						Log.i("RTiRobotNetSwitchCell", "Connect time from cell available " + (java.lang.System.currentTimeMillis() - m_iCellAvailableTime));
						Log.i("RTiRobotFromEnterFG", "Connect time from enter foreground (C) " + (java.lang.System.currentTimeMillis() - m_iEnterForegroundTime));
						Log.i("RTiRobotFromConfigure", "Connect time from configure (C) " + (java.lang.System.currentTimeMillis() - m_iConfigureTime));
					} else {
						Log.i("RTiRobotNetSwitchWifi", "Connect time from wifi available " + (java.lang.System.currentTimeMillis() - m_iWifiAvailableTime));
						Log.i("RTiRobotFromEnterFG", "Connect time from enter foreground (W) " + (java.lang.System.currentTimeMillis() - m_iEnterForegroundTime));
						Log.i("RTiRobotFromConfigure", "Connect time from configure (W) " + (java.lang.System.currentTimeMillis() - m_iConfigureTime));
					}
					if (m_connectMode == ConnectMode.CONNECT_MODE_LAN)
						Log.i("RTiRobotFromLANSvrFound", "Connect time from LAN found " + (java.lang.System.currentTimeMillis() - m_iLANServerFoundTime));
				}
				
				// try to get some file metadata at this time
				RequestFileMetaData();
			
				if (m_DEBUG_TWSTACK)
					Log.i("TWStack", "HandleTunnelEvent() - k_TUNNEL_CONNECTED - setting m_bTunnelConnected to true!!!!!");
				// The flag is set only after RequestFileMetaData, so its 10-unit blackout is
				// already running when CheckNetworkMode below is called. It must also be set
				// before CheckNetworkMode and UpdateLocalConnectionVars, which both read it.
				m_bTunnelConnected = true;
				
				// save the current operating mode.  This is used to decide if we should connect in LAN
				// mode if the discovery code finds the correct EID on the LAN
				if (m_operationMode == OperationMode.OPERATION_MODE_CONFIGURED) {
					// The mode and LAN address are saved only when fully configured, so Configure
					// can restore them next time. A connect during CONFIGURING never overwrites
					// them.
					SetLastConnectMode(m_connectMode);
					SetLastUsedLANAddress(m_serverLANAddress);
					
					CheckNetworkMode();
				}

				// Now see if we are using the LAN address
				UpdateLocalConnectionVars();
			}
			break;
			
		case Constants.k_TUNNEL_DISCONNECTED:
			if (m_DEBUG_TWSTACK)
				Log.i("TWStack", "HandleTunnelEvent() - k_TUNNEL_DISCONNECTED");
			
			if (m_bTunnelConnected) {
				newType = NotificationType.NOTIFY_TYPE_TUNNEL_DISCONNECTED;
				if (m_DEBUG_TWSTACK)
					Log.i("TWStack", "Tunnel callback (disconnected), setting m_bTunnelConnected to false!!!");
				m_bTunnelConnected = false;
				
				TWStackJniTwSvClientUnsubscribe();
				
				// cancel all file activities
				TWStackJniTwFileProxyCancelAll();
				
				// If we are in LAN mode when we get the callback, then we should assume that
				// the state on the other side is bad
				if (m_connectMode == ConnectMode.CONNECT_MODE_LAN) {
					if (m_bWifiAvailable) {
						// enter a switch blackout before the network state is checked
						EnterSwitchingBlackout(45, "tunnel disconnect when LAN");
					}
				}

				if (m_DEBUG_TWSTACK)
					Log.i("TWStack", "HandleTunnelEvent() - k_TUNNEL_DISCONNECTED - calling CheckNetworkMode()");
				CheckNetworkMode();
				
				// Now see if we are using the LAN address
				UpdateLocalConnectionVars();
			}
			break;
			
		case Constants.k_TUNNEL_PASSWORD_REQUEST:
			newType = NotificationType.NOTIFY_TYPE_TUNNEL_PASSWORD_REQUEST;
			break;
			
		case Constants.k_TUNNEL_NO_LICENSE:
			newType = NotificationType.NOTIFY_TYPE_TUNNEL_NO_LICENSE;
			break;
			
		case Constants.k_TUNNEL_PASSWORD_INCORRECT:
			newType = NotificationType.NOTIFY_TYPE_TUNNEL_PASSWORD_INCORRECT;
			break;
			
		case Constants.k_TUNNEL_AUTHENTICATE_TIMEOUT:			
			if (m_DEBUG_TWSTACK)
				Log.i("TWStack", "HandleTunnelEvent() - k_TUNNEL_AUTHENTICATE_TIMEOUT - calling CheckNetworkMode()");
			newType = NotificationType.NOTIFY_TYPE_TUNNEL_AUTHENTICATE_TIMEOUT;
			// Authentication blocks switching, so the mode is checked again once it has timed out.
			CheckNetworkMode();
			break;
		}
		
		if (newType != NotificationType.NOTIFY_TYPE_NONE)
			SendNotification(newType, null);
	}
	
	private static void HandleFileProxyEvent(Bundle elements) {
		int fp_type = elements.getInt(TWStackNotificationElement.k_FILEPROXY_EVENT_TYPE);
		int fp_rxbytes = elements.getInt(TWStackNotificationElement.k_RXBYTES);
		int fp_filesize = elements.getInt(TWStackNotificationElement.k_FILESIZE);
		int fp_handle = elements.getInt(TWStackNotificationElement.k_FILEHANDLE);
		String fp_name = elements.getString(TWStackNotificationElement.k_FILENAME);
		byte[] fp_version = elements.getByteArray(TWStackNotificationElement.k_FILEVERSION);
		byte[] fp_data = elements.getByteArray(TWStackNotificationElement.k_FILEDATA);
		NotificationType newType = NotificationType.NOTIFY_TYPE_NONE;
		
		Bundle notifyBundle = null;
		
		switch (fp_type)
		{
		case Constants.k_FP_PROXY_EVENT_GETMETA_RESPONSE:
			// send the metadata that came back
			if (m_DEBUG_TWSTACK)
				Log.i("TWStack", "File Proxy event - METADATA");
			
			// save the bundle so that it can be retrieved later with
			// GetLastSentFileProxyBundle by a listener that missed the event
			notifyBundle = new Bundle();
			notifyBundle.putString(NotificationElement.k_FILENAME, fp_name);
			notifyBundle.putByteArray(NotificationElement.k_FILEVERSION, fp_version);
			notifyBundle.putInt(NotificationElement.k_FILESIZE, fp_filesize);

			// This Bundle is kept for GetLastSentFileProxyBundle and replaced by the next metadata
			// response. Listeners receive copies of it.
			m_lastSentFileProxyBundle = notifyBundle;
			newType = NotificationType.NOTIFY_TYPE_FILEPROXY_METADATA_RESPONSE;
			break;

		case Constants.k_FP_PROXY_EVENT_GETFILE_RESPONSE_FIRST_DATA_BLOCK:
			if (m_DEBUG_TWSTACK)
				Log.i("TWStack", "File Proxy event - FIRST DATA BLOCK  RX bytes " + fp_rxbytes);
			notifyBundle = new Bundle();
			notifyBundle.putInt(NotificationElement.k_FILEBYTESRX, fp_rxbytes);
			newType = NotificationType.NOTIFY_TYPE_FILEPROXY_FILE_FIRSTBLOCK;
			
			// save the data
			for (int loop = 0; loop < m_fileXfers.size(); loop++) {
				FileTransferInfo info = m_fileXfers.get(loop);
				if (info.fp_handle == fp_handle) {
					try {
						info.writer.write(fp_data);
					} catch (IOException e) {
						break;
					}
					break;
				}
			}
			break;
			
		case Constants.k_FP_PROXY_EVENT_GETFILE_RESPONSE_DATA_BLOCK:
			notifyBundle = new Bundle();
			notifyBundle.putInt(NotificationElement.k_FILEBYTESRX, fp_rxbytes);
			newType = NotificationType.NOTIFY_TYPE_FILEPROXY_FILE_NEXTBLOCK;
			
			// save the data
			for (int loop = 0; loop < m_fileXfers.size(); loop++) {
				FileTransferInfo info = m_fileXfers.get(loop);
				if (info.fp_handle == fp_handle) {
					try {
						info.writer.write(fp_data);
					} catch (IOException e) {
						break;
					}
					break;
				}
			}
			break;
			
		case Constants.k_FP_PROXY_EVENT_GETFILE_RESPONSE_EOF:
			if (m_DEBUG_TWSTACK)
				Log.i("TWStack", "File Proxy event - EOF  RX bytes " + fp_rxbytes);
			newType = NotificationType.NOTIFY_TYPE_FILEPROXY_FILE_EOF;
			
			// find if we have an open file associated with this handle and close it if we do
			for (int loop = 0; loop < m_fileXfers.size(); loop++) {
				FileTransferInfo info = m_fileXfers.get(loop);
				if (info.fp_handle == fp_handle) {
					// close the file and remove from our list of open file transfers
					try {
						// A close error is ignored; the transfer is forgotten either way.
						info.writer.close();
					} catch (IOException e) {	}
					m_fileXfers.remove(loop);
					break;
				}
			}
			break;
			
		case Constants.k_FP_PROXY_EVENT_TIMEOUT:
			if (m_DEBUG_TWSTACK)
				Log.i("TWStack", "File Proxy event - TIMEOUT " + fp_handle);
			newType = NotificationType.NOTIFY_TYPE_FILEPROXY_TIMEOUT;
			// A transfer in progress may have held back a network switch, so the mode is checked
			// again.
			CheckNetworkMode();
			break;
			
		case Constants.k_FP_PROXY_EVENT_META_CHANGE_NOTIFY:
			if (m_DEBUG_TWSTACK)
				Log.i("TWStack", "File Proxy event - META data changed");
			// No listener is notified here. The new metadata arrives later as GETMETA_RESPONSE,
			// and the request also starts a 10-unit blackout.
			RequestFileMetaData();
			break;
		}
		
		if (newType != NotificationType.NOTIFY_TYPE_NONE)
			SendNotification(newType, notifyBundle);
	}
	
	private static void UpdateLocalVariable(int svid)
	{
	    switch (svid)
	    {
	    case Constants.k_SYSVAR_ID_TUNNEL_STATE:
	    	TWStackJniSetDBEntryAsInt(svid, TWStackJniTwTunnelGetState());
	        break;
	        
	    case Constants.k_SYSVAR_ID_TUNNEL_ADDRESS_USED:
	    	TWStackJniSetDBEntryAsString(svid,TWStackJniTwTunnelGetAddressInUseAddress());
	        break;
	        
	    case Constants.k_SYSVAR_ID_TUNNEL_CONNECTED_MODE: 
	    {
	    	// Numeric code for the connection type, 0 when not connected
	        int tunnelMode = 0;
	        if (m_DEBUG_TWSTACK)
	        	Log.i("TWStack", "UpdateLocalVariable() - k_SYSVAR_ID_TUNNEL_CONNECTED_MODE, m_bTunnelConnected = " + m_bTunnelConnected + ", m_connectMode = " + m_connectMode);
	        if (m_bTunnelConnected) {
	            // The codes 3, 2 and 1 for LAN, Wi-Fi WAN and cell WAN, and 0 when not connected,
	            // are written out here. Reordering ConnectMode does not change them.
	            if (m_connectMode == ConnectMode.CONNECT_MODE_LAN)          
	                tunnelMode = 3; //"LAN";							
	            else if (m_connectMode == ConnectMode.CONNECT_MODE_WIFI_WAN)         
	                tunnelMode = 2; //"Wi-WAN";
	            else if (m_connectMode == ConnectMode.CONNECT_MODE_CELL_WAN)         
	                tunnelMode = 1; //"WAN";
	        }
	        TWStackJniSetDBEntryAsInt(svid, tunnelMode);
	    }
	        break;
	    
	    case Constants.k_SYSVAR_ID_TUNNEL_CONNECTED_LAN:
	    	{
		        boolean isLAN = false;
		        if ((m_bTunnelConnected) && (m_connectMode == ConnectMode.CONNECT_MODE_LAN))
		        	isLAN = true;
		        
		        TWStackJniSetDBEntryAsBool(svid, isLAN);
	    	}
	        break;
	        
	    case Constants.k_SYSVAR_ID_TUNNEL_CONNECTED_WAN:
	    	{
		        boolean isWAN = false;
		        if ((m_bTunnelConnected) && (m_connectMode == ConnectMode.CONNECT_MODE_WIFI_WAN))
		        	isWAN = true;
		        
		        TWStackJniSetDBEntryAsBool(svid, isWAN);
	    	}
	        break;
	        
	    case Constants.k_SYSVAR_ID_TUNNEL_CONNECTED_CELL:
	    	{
		        boolean isCELL = false;
		        if ((m_bTunnelConnected) && (m_connectMode == ConnectMode.CONNECT_MODE_CELL_WAN))
		        	isCELL = true;
		        
		        TWStackJniSetDBEntryAsBool(svid, isCELL);
	    	}
	        break;
	        
	    case Constants.k_SYSVAR_ID_TUNNEL_NOT_CONNECTED:
	    {
	    	// Bind bNotConnected to local database. 
	    	// This is the inverted value of "Tunnel Connected"		    		
	        if (m_DEBUG_TWSTACK)
	        	Log.i("TWStack", "UpdateLocalVariable() - k_SYSVAR_ID_TUNNEL_NOT_CONNECTED, m_bTunnelConnected = " + m_bTunnelConnected);
	        TWStackJniSetDBEntryAsBool(svid, !m_bTunnelConnected);
	    }	        	
	        break;
	    }	
	}
	
	/**
	 * Refreshes every tunnel sysvar except TUNNEL_STATE, which only the periodic poll updates.
	 */
	private static void UpdateLocalConnectionVars() {
		// This code updates the local tunnel state variables
		UpdateLocalVariable(Constants.k_SYSVAR_ID_TUNNEL_ADDRESS_USED);
		UpdateLocalVariable(Constants.k_SYSVAR_ID_TUNNEL_CONNECTED_MODE);
		UpdateLocalVariable(Constants.k_SYSVAR_ID_TUNNEL_CONNECTED_LAN);
		UpdateLocalVariable(Constants.k_SYSVAR_ID_TUNNEL_CONNECTED_WAN);
		UpdateLocalVariable(Constants.k_SYSVAR_ID_TUNNEL_CONNECTED_CELL);
		UpdateLocalVariable(Constants.k_SYSVAR_ID_TUNNEL_NOT_CONNECTED);
	}
	
	private static ConnectMode GetLastConnectMode() {
		ConnectMode result = ConnectMode.CONNECT_MODE_NONE;
		// -1 means no mode is stored, which gives NONE. Any other value is a ConnectMode ordinal,
		// and one outside 0..3 makes fromInt throw.
		int lastmode = RTIDatabaseCache.getLastConnectMode();
		if (lastmode != -1)
			result = ConnectMode.fromInt(lastmode);
		Log.i("TWStack", "GetLastConnectMode() - retrieved from database - " + result);
		return result;
	}

	private static String GetLastUsedLANAddress() {
		String result = RTIDatabaseCache.getLastUsedLANAddress();
		if (m_DEBUG_NETSWITCH)
			Log.i("TWStack", "GetLastUsedLANAddress() - retrieved from database - " + (result != null ? result : ""));
		return (result == null) ? "" : result;
	}
	
	private static void SetLastUsedLANAddress(String address) {
		RTIDatabaseCache.setLastUsedLANAddress(address);
	}
	
	private static void SetLastConnectMode(ConnectMode newMode) {
		// The mode is stored as its ordinal; GetLastConnectMode reverses this.
		RTIDatabaseCache.setLastConnectMode(newMode.ordinal());
	}
	
	// ------------------------------------------------------------------------
	// Native JNI connections
	// ------------------------------------------------------------------------
	private static native boolean TWStackJniInitialize(int deviceType, boolean stackAsService, int keyLen);
	private static native boolean TWStackJniUninitialize();
	private static native boolean TWStackJniTwTunnelConnectNow();
	private static native boolean TWStackJniTwTunnelCloseNow();
	private static native byte[] TWStackJniCreateSHA1(String key);
	private static native void TWStackJniSetAddresses(String addr, int port, boolean LanMode);
	private static native boolean TWStackJniSetDBEntryAsBool(int sysvarID, boolean db_value);
	private static native boolean TWStackJniSetDBEntryAsInt(int sysvarID, int db_value);
	private static native boolean TWStackJniSetDBEntryAsString(int sysvarID, String newEntry);
	private static native void  TWStackJniSetServerData(byte[] serverDevKey, byte[] randomData);
	private static native void  TWStackJniSetClientData(byte[] clientDevKey, byte[] clientDevID, byte[] clientID, int clientAddress, byte[] appDBEPID);
	private static native int   TWStackJniGetDeviceHeight(String deviceName);
	private static native int   TWStackJniGetDeviceWidth(String deviceName);
	private static native void  TWStackJniEnableEthXport();
	private static native void  TWStackJniDisableEthXport();
	private static native void  TWStackJniEthTCPxSetRTIAddress(int rtiAddr);
	private static native void 	TWStackJniEnableLANDiscovery();
	private static native void 	TWStackJniDisableLANDiscovery();
	private static native void 	TWStackJniSendLANDiscoveryBroadcast(); 
	private static native boolean   TWStackJniTwTunnelIsAuthenticating();
	private static native boolean   TWStackJniEnableStack(boolean bEnable);
	private static native int TWStackJniTwTunnelGetState();
	private static native String TWStackJniTwTunnelGetAddressInUseAddress();
	private static native boolean	TWStackJniGetDBEntryAsBool(int sysvarID);
	private static native int   TWStackJniGetDBEntryAsInt(int sysvarID);
	private static native String   TWStackJniGetDBEntryAsString(int sysvarID);
	private static native String TWStackJniGetDBEntryAsURL(int sysvarID);
	private static native void TWStackJniClientSetWindow(int listID, int windowBase, int windowSize);
	private static native boolean	TWStackJniSetSustain(boolean bTunnelNotRequired);
	private static native boolean	TWStackJniSendTriggerCode(int triggerCode, int triggerValue);
	private static native void 	TWStackJniClearPassword();
	private static native boolean TWStackJniSendDriverCommand(int driver, int ordinal, 
			int processor, boolean synchronous, DriverParameterInfo[] paramList);
	private static native void TWStackJniAddSubscriptions(int numVars, int[] sysvarIDArray, int[] sysvarRTIAddressArray);
	private static native void TWStackJniAddListSubscriptions(int numVars, int[] sysvarIDArray, int[] sysvarRTIAddressArray);
	private static native int TWStackJniTwSvDbGetItemType(int sysvarID);
	private static native String   TWStackJniGetItemListText(int sysvarID, int index);
	private static native int   TWStackJniGetItemListCount(int sysvarID);
	private static native boolean TWStackJniTwSvClientUnsubscribe();
	private static native boolean TWStackJniTwFileProxyGetFileMeta();
	private static native int TWStackJniTwFileProxyGetFile(String filename);
	private static native boolean TWStackJniTwFileProxyCancelAll();
	private static native boolean TWStackJniTwFileProxyIsInProgress();
	private static native byte[]  TWStackJniEncryptPassword(String plainText);
	private static native void 	TWStackJniEnterEncryptedPassword(byte[] ePassword);
	private static native void 	TWStackJniEnterDevice(String newDevice);

	// ------------------------------------------------------------------------
	// Dispatches the internal notifications queued by SendTWStackNotification
	// ------------------------------------------------------------------------
	public static void HandleMessage(Bundle theData) {
		// A bundle without the type key reads as 0, which is NOTIFY_TYPE_NONE, and is only logged.
		TWStackNotificationType notifyType = TWStackNotificationType.fromInt(theData.getInt(TWStackNotificationElement.k_NOTIFYTYPE));
		
		if (notifyType == TWStackNotificationType.NOTIFY_TYPE_DISCOVERY_ELEMENT) {
			HandleDiscoveryElement(theData);
		} else if (notifyType == TWStackNotificationType.NOTIFY_TYPE_DISCOVERY_TIMEOUT) {
			HandleDiscoveryTimeout();
		} else if (notifyType == TWStackNotificationType.NOTIFY_TYPE_LOCALVAR_TIMEOUT) {
			HandleLocalVarTimeout();
		} else if (notifyType == TWStackNotificationType.NOTIFY_TYPE_TUNNEL_EVENT) {
			HandleTunnelEvent(theData);
		} else if (notifyType == TWStackNotificationType.NOTIFY_TYPE_FILEPROXY_EVENT) {
			HandleFileProxyEvent(theData);
		} else if (notifyType == TWStackNotificationType.NOTIFY_TYPE_BLACKOUT_TIMEOUT) {
			HandleBlackoutTimeout();
		} else if (notifyType == TWStackNotificationType.NOTIFY_TYPE_BACKGROUND_TIMEOUT) {
			HandleBackgroundTimeout();
		} else {
			Log.i("TWStack", "!!!  No handler defined for HandleMessage");
		}
	}

	// ------------------------------------------------------------------------
	// The methods in the ASYNCH section are called from the stack on a thread
	// other than the main application thread.  The events are passed on as
	// messages so that they are handled on the receiving handler's thread.
	// ------------------------------------------------------------------------
	//
	// ------------------------ BEGIN ASYNCH INTERFACE ------------------------
	//
	private static void OnSysvarChanged(int sysvarID, int index) {
		Bundle elements = new Bundle();
		elements.putInt(NotificationElement.k_SYSVARID, sysvarID);
		// For an item list, the index is the row that changed.
		elements.putInt(NotificationElement.k_SYSVARINDEX, index);
		SendNotification(NotificationType.NOTIFY_TYPE_SYSVAR_CHANGE, elements);
	}

	private static void OnDiscovery(byte[] epid, int rtiAddress, byte[] ipAddr, int currentHeartbeat, byte[] macAddress, String hostname) {
		Bundle elements = new Bundle();
		elements.putInt(TWStackNotificationElement.k_RTIADDRESS, rtiAddress);
		elements.putByteArray(TWStackNotificationElement.k_IPADDRESS, ipAddr);
		elements.putByteArray(TWStackNotificationElement.k_MACADDRESS, macAddress);
		elements.putByteArray(TWStackNotificationElement.k_EPID, epid);
		elements.putString(TWStackNotificationElement.k_HOSTNAME, hostname);
		// Discovery, tunnel and file proxy callbacks arrive on a native thread and are re-posted
		// to m_stackMessageHandler. The lists and flags they change are therefore touched only on
		// that handler's thread. The other callbacks go straight to the listeners.
		SendTWStackNotification(TWStackNotificationType.NOTIFY_TYPE_DISCOVERY_ELEMENT, elements, 0);
	}

	private static void OnDeviceRequest(String[] deviceList) {
		Bundle elements = new Bundle();
		elements.putStringArray(NotificationElement.k_DEVICELIST, deviceList);
		SendNotification(NotificationType.NOTIFY_TYPE_DEVICE_REQUEST, elements);
	}

	private static void OnTunnel(int tunnelEvent) {
		Bundle elements = new Bundle();
		elements.putInt(TWStackNotificationElement.k_TUNNEL_EVENT_TYPE, tunnelEvent);
		// We send the tunnel messages asynchronously so that all non-critical changes
		// occur using a single thread
		SendTWStackNotification(TWStackNotificationType.NOTIFY_TYPE_TUNNEL_EVENT, elements, 0);
	}

	private static void OnEthTCP(int ethEvent) {
		NotificationType newType = NotificationType.NOTIFY_TYPE_NONE;
		switch (ethEvent) {
		case Constants.k_ETHTCP_CONNECTED:
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "OnEthTCP - k_ETHTCP_CONNECTED");
			newType = NotificationType.NOTIFY_TYPE_ETHTCP_CONNECTED;
			break;
			
		case Constants.k_ETHTCP_DISCONNECTED:
			if (m_DEBUG_NETSWITCH)
				Log.i("TWStack", "OnEthTCP - k_ETHTCP_DISCONNECTED");
			newType = NotificationType.NOTIFY_TYPE_ETHTCP_DISCONNECTED;
			break;
		}
		
		if (newType != NotificationType.NOTIFY_TYPE_NONE)
			SendNotification(newType, null);
	}

	private static void OnFileProxy(int eventType, int fproxy_handle,
			byte[] fproxy_data, byte[] fproxy_version, int fproxy_filesize,
			int fproxy_rxbytes, String fproxy_name) {
		
		Log.i("TWStack", "OnFileProxy - type " + eventType + 
				" handle " + fproxy_handle + 
				" filesize " + fproxy_filesize + 
				" rxBytes " + fproxy_rxbytes + 
				" filename " + fproxy_name);
		
		Bundle elements = new Bundle();
		elements.putInt(TWStackNotificationElement.k_FILEPROXY_EVENT_TYPE, eventType);
		elements.putInt(TWStackNotificationElement.k_FILEHANDLE, fproxy_handle);
		elements.putByteArray(TWStackNotificationElement.k_FILEDATA, fproxy_data);
		elements.putByteArray(TWStackNotificationElement.k_FILEVERSION, fproxy_version);
		elements.putInt(TWStackNotificationElement.k_FILESIZE, fproxy_filesize);
		elements.putInt(TWStackNotificationElement.k_RXBYTES, fproxy_rxbytes);
		elements.putString(TWStackNotificationElement.k_FILENAME, fproxy_name);
		// We send the fileproxy messages asynchronously so that all non-critical changes
		// occur using a single thread
		SendTWStackNotification(TWStackNotificationType.NOTIFY_TYPE_FILEPROXY_EVENT, elements, 0);
	}
	
	private static void OnChangePage(int pageIndex, int pageFrame, int theFlags) {
		Log.i("TWStack", "OnChangePage - pageIdx " + pageIndex + " frame " + pageFrame + " flags " + theFlags);

		Bundle elements = new Bundle();
		// For flags 0x03, SavePageInHistory is false and WakeUpIdle is true. For 0x00 they are
		// true and false.
		boolean noSaveHistory = (theFlags & Constants.k_APP_SYSTEM_CHANGE_PAGE_FLAG_NOHISTORY) == Constants.k_APP_SYSTEM_CHANGE_PAGE_FLAG_NOHISTORY;
		boolean wakeUpIdle = (theFlags & Constants.k_APP_SYSTEM_CHANGE_PAGE_FLAG_WAKE_UP) == Constants.k_APP_SYSTEM_CHANGE_PAGE_FLAG_WAKE_UP;
		elements.putInt(NotificationElement.k_PAGEINDEX, pageIndex);
		elements.putInt(NotificationElement.k_PAGEFRAME, pageFrame);
		elements.putBoolean(NotificationElement.k_SAVEPAGEINHISTORY, !noSaveHistory);
		elements.putBoolean(NotificationElement.k_WAKEUPIDLE, wakeUpIdle);
		SendNotification(NotificationType.NOTIFY_TYPE_CHANGE_PAGE, elements);
	}
	
	private static void OnBeep(int index) {
		Log.i("TWStack", "OnBeep - beepIdx " + index);

		Bundle elements = new Bundle();
		elements.putInt(NotificationElement.k_BEEPINDEX, index);
		SendNotification(NotificationType.NOTIFY_TYPE_BEEP, elements);
	}
	
	// Called when a system variable list has changed
	private static void OnSysVarListChange(int sysvarID, int theFlag, int listWindow, int listCount) {
		Log.i("TWStack", "OnListEvent - id " + sysvarID + " flags " + theFlag + " windowTop " + listWindow + " count " + listCount);

		Bundle elements = new Bundle();
		elements.putInt(NotificationElement.k_SYSVARID, sysvarID);
		elements.putInt(NotificationElement.k_LISTFLAGS, theFlag);
		elements.putInt(NotificationElement.k_WINDOWTOP, listWindow);
		elements.putInt(NotificationElement.k_LISTCOUNT, listCount);
		SendNotification(NotificationType.NOTIFY_TYPE_SYSVAR_LIST_CHANGE, elements);
	}
	
	private static boolean IsSysvarLocalFlag(int sysvarID) {
		// The range is half-open: 63800 and 64099 count as local flags, 64100 does not.
		return ((sysvarID >= Constants.k_SYSVAR_ID_LOCAL_FLAGS_BASE) && (sysvarID < Constants.k_SYSVAR_ID_PCM8_0_SENSE_BASE));
	}
}
