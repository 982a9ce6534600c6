package com.bravivel.rtipanel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// *****************************************************************************
///
/// @class Netfind
///
/// @desc Static class for the Netfind module.  This class wraps the native
///       Netfind code: it sets up and tears down the module, sends responses
///       and forwards incoming requests to the registered Java handlers.
///
// *****************************************************************************
public class Netfind
{
  // *****************************************************************************
  // Private members
  // *****************************************************************************

  //  List of the Handlers to be notified of Netfind events
  private static ArrayList<Handler> m_handlers;

  //  Unique strings for the JSON request objects
  public static final String strNetfind_netfindCommand = "netfindCommand";

  public static final String strNetfind_deviceInfo          = "deviceInfo";
  public static final String strNetfind_requestKey           = "requestKey";
  public static final String strNetfind_requestValue         = "requestValue";
  public static final String strNetfind_version           = "version";
  public static final String strNetfind_model           = "model";
  public static final String strNetfind_deviceName           = "deviceName";

  public static final String strNetfind_result              = "result";
  public static final String strNetfind_success             = "success";
  public static final String strNetfind_unknown             = "unknown";
  public static final String strNetfind_error               = "error";
  
  public static final String strNetfind_invalidKey             = "invalidKey";
  public static final String strNetfind_OTAUpdateAvailable             = "OTAUpdateAvailable";

  public static final String strNetfind_systemFileUpdate    = "systemFileUpdate";
  public static final String strNetfind_filePath            = "filePath";
  public static final String strNetfind_FirmwareUpdate      = "firmwareUpdate";
  public static final String strNetfind_invalidCommand      = "invalidCommand";
  public static final String strNetfind_installOTAUpdate    = "installOTAUpdate";
  public static final String strNetfind_OTAMessageFilter    = "RTI.intent.action.MSG";

  //  Database version
  private static final int DATABASE_VERSION = 1;
  public static final String strNetfind_appUpdateShellScript = "/data/user/0/com.bravivel.rtipanel/files/rtipanel.sh";

  // *******************************************************
  // Private members (ssh key files)
  // *******************************************************
  private static String strRsaKeyPub = "ssh_host_rsa_key.pub";
  private static String strRsaKey = "ssh_host_rsa_key";
  private static String strDsaKeyPub = "ssh_host_dsa_key.pub";
  private static String strDsaKey = "ssh_host_dsa_key";
  private static String strSrcKeyPath = "ssh/";
  private static String strDstKeyPath = "/data/user/0/com.bravivel.rtipanel/ssh/";

  public final class NetfindNotificationElement
  {
    public static final String k_JSONREQUEST = "JSONRequest";
  }

  public enum NotificationType
  {
    NETFIND_SYSTEM_FILE,
    NETFIND_INSTALL_FILE,
    NETFIND_JSON;
    public static NotificationType fromInt( int i )
    {
      return NotificationType.values()[i];
    }
  }


  // *****************************************************************************
  // Public members (set the position of the device)
  // *****************************************************************************
  public static boolean SetDeviceLocation( String strLocation )
  {
    NetfindJniSetDeviceLocation( strLocation );
    return true;
  }


  /**
   * SendResponse - to send a JSON response
   *
   * @param strResponse JSON response text
   * @return true if the response was sent
   */
  public static boolean SendResponse(String strResponse)
  {
    Log.i("RTIFirmware", "SendResponse() - response = " + strResponse);

    // Send the response over Netfind
    if(!NetfindJniSendResponse(strResponse))
    {
      Log.i("RTIFirmware", "SendResponse() FAILED!");
      return false;
    }

    Log.i("RTIFirmware", "SendResponse() complete!");
    return true;
  }


  // *****************************************************************************
  // Public native methods
  // *****************************************************************************
  private static native boolean NetfindJniInitialize( int iDeviceType, boolean bEnableSecurity );

  private static native boolean NetfindJniSendResponse(String strResponse);

  // *****************************************************************************
  private static native boolean NetfindJniSetDeviceInfo( int iModelCode,
                                                         int iMajorVersion,
                                                         int iMinorVersion,
                                                         String strModel,
                                                         String strDeviceName,
                                                         String strAssetsPath );

  private static native boolean NetfindJniSetDeviceLocation( String strLocation );

  private static native boolean NetfindJniUninitialize();

  // *****************************************************************************
  // Public members
  // *****************************************************************************
  public static boolean Initialize( ConnectivityManager cm,
                                    RTIApplication app,
                                    String strUniqueId,
                                    int iDeviceType,
                                    int iModelCode,
                                    int iMajorVersion,
                                    int iMinorVersion,
                                    String strModel,
                                    String strDeviceName,
                                    String strAssetsPath )
  {
    Context appContext = app.getApplicationContext();
    //  setup users home directory for ssh keys when using the ssh daemon
    File fDstDir = new File(strDstKeyPath);
    if (! fDstDir.exists())
    {
      fDstDir.mkdir();
      fDstDir.setWritable(true);
    }
    copyFiles cpFiles = new copyFiles();
    try
    {
      cpFiles.copyKeys(appContext, strSrcKeyPath + strDsaKey, strDstKeyPath + strDsaKey);
      cpFiles.copyKeys(appContext, strSrcKeyPath + strDsaKeyPub, strDstKeyPath + strDsaKeyPub);
      cpFiles.copyKeys(appContext, strSrcKeyPath + strRsaKey, strDstKeyPath + strRsaKey);
      cpFiles.copyKeys(appContext, strSrcKeyPath + strRsaKeyPub, strDstKeyPath + strRsaKeyPub);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    //  Security is enabled: the native module takes commands only from authenticated clients
    boolean bEnableSecurity = true;

    //  Create the list of Netfind handlers
    m_handlers = new ArrayList<>();

    NetfindJniInitialize( iDeviceType, bEnableSecurity );
    NetfindJniSetDeviceInfo(iModelCode, iMajorVersion, iMinorVersion, strModel, strDeviceName, strAssetsPath);

    return true;
  }


  // *****************************************************************************
  public static boolean Uninitialize()
  {
    NetfindJniUninitialize();
    return true;
  }

  // *****************************************************************************
  /// @method RemoveMessageHandler
  /// @desc   Removes a Netfind message handler
  // *****************************************************************************
  public static void RemoveMessageHandler(Handler handler)
  {
    for(int i = 0; i < m_handlers.size(); i++)
    {
      //  If we found the handler, remove it
      if(m_handlers.get(i) == handler)
      {
        Log.i("RTIFirmware", "RemoveMessageHandler - Removing handler ");

        m_handlers.remove(i);
        break;
      }
    }
  }

  // *****************************************************************************
  /// @method AddMessageHandler
  /// @desc   Add a new message handler for the listener to be notified of
  ///         Netfind events
  // *****************************************************************************
  public static void AddMessageHandler(Handler handler)
  {
    //  Don't add it if it already exists
    for(int i = 0; i < m_handlers.size(); i++)
    {
      // If we found the handler, just return - handler has already been added...
      if(m_handlers.get(i) == handler)
      {
        Log.i("RTIFirmware", "AddMessageHandler - Handler " + handler + " already exists");
        return;
      }
    }

    //  Add this handler to the list
    m_handlers.add(handler);

    Log.i("Netfind", "AddMessageHandler - adding handler " + handler);
  }

  // *****************************************************************************
  public static void SendNetfindNotification( Bundle bundle )
  {
    //  Just log out if there aren't any handlers
    if( m_handlers.size() == 0 )
    {
      Log.i("RTIFirmware", "SendNetfindNotification() - no handlers!!");
    }

    //  Loop through and notify all handlers
    for ( int i = 0; i < m_handlers.size(); i++ )
    {
      Message message = Message.obtain();
      message.setData( new Bundle( bundle ) );
      Log.i("RTIFirmware", "SendNetfindNotification() - sending to handler - " + i );
      m_handlers.get( i ).sendMessage( message );
    }
  }

  // *****************************************************************************
  /// @method OnNetfindEvent
  /// @desc is called by the native Netfind code.
  ///       it is used to forward along the server requests (JSON) to Android
  ///       for processing
  ///
  /// @param strIncoming  - incoming JSON request
  // *****************************************************************************
  private static void OnNetfindEvent( int iResource, int iModelCode, String strIncoming )
  {
    //  Log out request info
    Log.i("RTIFirmware", "OnNetfindEvent() - request = " + strIncoming);

    //  Send notification with JSON data
    Bundle bundle = new Bundle();
    bundle.putString(NetfindNotificationElement.k_JSONREQUEST, strIncoming);
    SendNetfindNotification(bundle);
  }

  public static void HandleOTAResponse(Intent cIntent)
  {
    Log.i("RTIFirmware", "HandleOTAResponse()");
    
    if(cIntent.getAction().equals( strNetfind_OTAMessageFilter ))
    {
      int iMode = cIntent.getIntExtra( "GetMode", 0 );
      Log.i("RTIFirmware", "HandleOTAResponse() - mode = " + iMode );
      
      //  Report whether an OTA update is available (mode 1)
      JSONObject json = new JSONObject();
      try
      {
        json.put( strNetfind_netfindCommand, strNetfind_requestValue );
        json.put( strNetfind_requestKey, strNetfind_OTAUpdateAvailable );
        json.put( strNetfind_requestValue, iMode == 1 );
        json.put( strNetfind_result, strNetfind_success );
      }
      catch( JSONException e )
      {
        e.printStackTrace();
      }
      
      //  Send the response to the client
      SendResponse( json.toString() );
    }
  }
  
  // *****************************************************************************
  /// @method RunUpdateShellScript
  /// @desc   Copy the update shell script from assets and run it
  ///
  /// @param cContext
  ///
  // *****************************************************************************
  public static void RunUpdateShellScript(Context cContext)
  {
    //  Delete any existing app shell script that might be sitting around
    Log.i("RTIFirmware", "RunUpdateShellScript() - deleting existing shell script - " + strNetfind_appUpdateShellScript);
    RTIFileUtilities.DeleteFile( strNetfind_appUpdateShellScript );

    //  Get the new script
    File fScript = new File( strNetfind_appUpdateShellScript );
    if(!fScript.exists())
    {
      try
      {
        //  Copy it in from assets
        Log.i("RTIFirmware", "RunUpdateShellScript() - Copying shell script from Assets");
        InputStream isScript = cContext.getAssets().open("rtipanel.sh");
        byte[] buffer = new byte[isScript.available()];
        isScript.read(buffer);
        isScript.close();

        FileOutputStream fos = new FileOutputStream(fScript);
        fos.write(buffer);
        fos.close();
      }
      catch( Exception e )
      {
        Log.i("RTIFirmware", "RunUpdateShellScript() - exception copying shell script from assets - " + e.getMessage() );
        throw new RuntimeException(e);
      }
    }

    //  Make the script executable
    Log.i("RTIFirmware", "RunUpdateShellScript() - running shell command: chmod +x " + strNetfind_appUpdateShellScript );
    RTIFileUtilities.RunShellCommand("chmod +x " + strNetfind_appUpdateShellScript);

    //  Run the script
    Log.i("RTIFirmware", "RunUpdateShellScript() - running shell command: sh " + strNetfind_appUpdateShellScript );
    RTIFileUtilities.RunShellCommand("sh " + strNetfind_appUpdateShellScript);
  }

  public static void LaunchAPK(Context context, String strPkgName, int iLaunchMode)
  {
    Log.i("RTIFirmware", "LaunchAPK() - packageName = " + strPkgName + ", mode = " + iLaunchMode );

    Intent queryIntent = new Intent();
    queryIntent.setPackage(strPkgName);
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> activities = packageManager.queryIntentActivities(queryIntent, 0);
    Collections.sort(activities, new ResolveInfo.DisplayNameComparator(packageManager));

    if( activities.size() > 0 )
    {
      ActivityInfo activityInfo = activities.get(0).activityInfo;
      ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);

      Intent startIntent = new Intent( Intent.ACTION_MAIN );
      startIntent.putExtra("REQUEST_MODE", iLaunchMode);
      startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      startIntent.setComponent(componentName);
      context.startActivity(startIntent);
    }
  }

  public static boolean HandleFirmwareUpdateCommand(Context context, JSONObject json, String strCmd) throws JSONException, InterruptedException
  {
    Log.i("RTIFirmware", "HandleFirmwareUpdateCommand() - we have a request to update firmware!");
    Log.i("RTIFirmware", "HandleFirmwareUpdateCommand() - sending response to client requesting the update");
    JSONObject responseJSON = new JSONObject();
    responseJSON.put( strNetfind_netfindCommand, strCmd );
    responseJSON.put( strNetfind_result, strNetfind_success );
    SendResponse(responseJSON.toString());

    Log.i("RTIFirmware", "HandleFirmwareUpdateCommand() - response sent, sleep 500ms");
    Thread.sleep(500);

    //  If this was an OTA update type, set the appropriate flag
    if( json.getBoolean( strNetfind_installOTAUpdate ) )
    {
      Log.i("RTIFirmware", "HandleFirmwareUpdateCommand() - OTA update requested, setting true flag into the DB cache (install on next startup)" );
      RTIDatabaseCache.setStartupInstallOTAUpdate(true);
    }

    //  Set the script path in the DB cache
    // Delete the file on the next startup
    Log.i("RTIFirmware", "HandleFirmwareUpdateCommand() - setting script path in DB cache and Delete as OP, delete the APK on startup (after its installed)" );
    RTIDatabaseCache.setStartupInstallFile(json.getString( strNetfind_filePath ));
    RTIDatabaseCache.setStartupInstallFileOperation(2);

    Log.i("RTIFirmware", "HandleFirmwareUpdateCommand() - installing the APK now (should cause app to startup when complete)" );
    RunUpdateShellScript( context );

    return true;
  }

  public static void HandleStartupCheckForFirmwareUpdate(Context context)
  {
    //  Just logging for now
    Log.i("RTIFirmware", "HandleStartupCheckForFirmwareUpdate()");
  }

  public static void HandleDeviceInfoRequest( Context context, String strCmd, String strKey ) throws JSONException
  {
    //  Get the version name from the package manager
    PackageManager pm = context.getPackageManager();
    String strVersion = Netfind.strNetfind_unknown;
    String strModel = Netfind.strNetfind_unknown;
    String strDeviceName = Netfind.strNetfind_unknown;
    if( pm != null )
    {
      try
      {
        strVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
      }
      catch (PackageManager.NameNotFoundException e)
      {
        //  Do nothing
      }
    }

    //  Get the model name
    strModel = android.os.Build.MODEL;

    //  Get device name
    if (android.os.Build.MODEL.equals(context.getString(R.string.device_model_zykronix)))
    {
      strDeviceName = "KAx";
    }
    else
    {
      strDeviceName = Netfind.strNetfind_unknown;
    }

    //  Build the JSON and send the response
    JSONObject responseJSON = new JSONObject();
    responseJSON.put(Netfind.strNetfind_netfindCommand, strCmd);
    responseJSON.put(Netfind.strNetfind_requestKey, strKey);
    responseJSON.put(Netfind.strNetfind_result, Netfind.strNetfind_success);
    responseJSON.put(Netfind.strNetfind_version, strVersion);
    responseJSON.put(Netfind.strNetfind_model, strModel);
    responseJSON.put(Netfind.strNetfind_deviceName, strDeviceName);
    Netfind.SendResponse(responseJSON.toString());
  }
}
