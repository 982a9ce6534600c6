package com.bravivel.rtipanel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class RTIApplication extends Application
{
  //  Device type passed to TabletWeb
  public static int m_iDeviceType = TWStack.DeviceType.k_DEVICE_TYPE_ANDROID_TABLET;

  //  Allows for keeping track of registration for events
  private static boolean m_bRegisteredForEvents = false;

  //  Build flavor names
  public final static String strBuildFlavor_Playstore = "Playstore";
  public final static String strBuildFlavor_Zykronix = "Zykronix";

  //  Detect a network connectivity change and notify TabletWeb
  private BroadcastReceiver ConnectivityChangeReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      TWStack.NetworkConnectivityChange();
    }
  };

  //  Allow the main activity to register for events, etc.
  public void RegisterForBroadcastReceivers()
  {
    //  If we are already registered, just return
    if( m_bRegisteredForEvents ) return;

    //  Register for the connectivity change receiver
    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    Log.i("RTIApplication", "Registering for network events");
    registerReceiver(ConnectivityChangeReceiver, filter);
    m_bRegisteredForEvents = true;
  }

  public void UnregisterForBroadcastReceivers()
  {
    //  If we are already unregistered, just return
    if( !m_bRegisteredForEvents ) return;

    //  Unregister the connectivity change receiver
    Log.i("RTIApplication", "Unregistering for network events");
    unregisterReceiver(ConnectivityChangeReceiver);
    m_bRegisteredForEvents = false;
  }

  // ***************************************************************
  // application lifecycle methods
  // ***************************************************************
  @Override
  public void onCreate()
  {
    super.onCreate();
    String strUniqueId = null;

    //  Set up the shared preferences cache
    RTIDatabaseCache.setPrefs( getSharedPreferences("RTIPanelAndroidCache", MODE_PRIVATE ));


    //  Get the installation - if its not installed, create a new one
    File file = new File(getFilesDir(), "INSTALLATION");
    try
    {
      if (!file.exists())
      {
        FileOutputStream out = new FileOutputStream(file);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
      }
      RandomAccessFile f = new RandomAccessFile(file, "r");
      byte[] bytes = new byte[(int) f.length()];
      f.readFully(bytes);
      f.close();
      strUniqueId = new String(bytes);
    }
    catch( Exception e )
    {
      throw new RuntimeException(e);
    }

    //  Get the display metrics
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if ( display != null )
    {
      display.getMetrics(dm);
    }

    float x = dm.densityDpi > dm.xdpi ? dm.densityDpi : dm.xdpi;
    float y = dm.densityDpi > dm.ydpi ? dm.densityDpi : dm.ydpi;

    //  Determine the screen diagonal in inches
    float width = dm.widthPixels / x;
    float height = dm.heightPixels / y;
    double dInches = Math.sqrt( ( width * width ) + ( height * height ) );
    if( dInches <= 6.0 )
    {
      //  Small screens are treated as handhelds
      m_iDeviceType = TWStack.DeviceType.k_DEVICE_TYPE_ANDROID_PHONE;
    }
    else if( dInches <= 7.0 )
    {
      //  Get the phone type
      TelephonyManager telephonyManager = (TelephonyManager)  getSystemService(Context.TELEPHONY_SERVICE);
      if( telephonyManager != null )
      {
        int iPhoneType = telephonyManager.getPhoneType();
        if (iPhoneType != TelephonyManager.PHONE_TYPE_NONE)
        {
          m_iDeviceType = TWStack.DeviceType.k_DEVICE_TYPE_ANDROID_PHONE;
        }
      }
    }

    TWStack.Initialize((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), this, strUniqueId, m_iDeviceType );

    //  Start Netfind for the set-up tool, with the device type and this build's version
    String[] version = BuildConfig.VERSION_NAME.split("\\.");
    Netfind.Initialize((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), this, strUniqueId, m_iDeviceType, m_iDeviceType,
        Integer.parseInt(version[0]), Integer.parseInt(version[1]), android.os.Build.MODEL, android.os.Build.DEVICE, getFilesDir().getPath());
  }

  // ***************************************************************
  // Public static members
  // ***************************************************************
  public static boolean m_bSplashShown = false;
}
