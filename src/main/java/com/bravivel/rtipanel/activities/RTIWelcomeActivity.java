package com.bravivel.rtipanel.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bravivel.rtipanel.Netfind;
import com.bravivel.rtipanel.R;
import com.bravivel.rtipanel.RTIApplication;
import com.bravivel.rtipanel.RTIDatabaseCache;
import com.bravivel.rtipanel.RTIDeviceInfo;
import com.bravivel.rtipanel.RTIFileUtilities;
import com.bravivel.rtipanel.RTIModel;
import com.bravivel.rtipanel.TWStack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * This activity is the Welcome screen that gives users options for connecting
 * to a Central Server or using the demo mode.
 */
public class RTIWelcomeActivity extends Activity
{
    private static final int					kSplashDelay 						= 1000;
    private static final int					kSplashMessageLaunchMainPanel 		= 1;
    private static final int					kSplashMessageDisplayWelcome		= 2;

    private static final int					kiStartupCheckForFirmwareUpdate 		= 1;
    private static final int					kiStartupCheckForFirmwareUpdate_Delay 	= 2000;

    private static final class RequestCodes
    {
    	//	Stating value. No Activity Started
    	private static final int kNone = 0;
    	
        private static final int kMainPanel 		= 1;
        private static final int kMainPanelDemo 	= 2;
        private static final int kDeviceSelect 		= 3;
        private static final int kDownloadProgress 	= 4;
        private static final int kPassword 			= 5;
        private static final int kMainPanelSplash	= 6;
    }

    // Old Device Info
    private static RTIDeviceInfo			m_deviceInfo = new RTIDeviceInfo();
    
    // Real, no physical, DPI (not to be confused with DisplayMetrics.densityDpi)
    private static float					m_fXDPI = 0;
    private static float					m_fYDPI = 0;
    
    //	Current Requesting Code of Activities being started within
    //	this Activity
    private int								m_iCurrentRequestCode = 0;
    private final String					kCurrentRequestCodeKey = "current_request_code";

    private View.OnClickListener			mGetStartedListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	try { 
	                	m_iCurrentRequestCode = RequestCodes.kDeviceSelect;
	                	
	                    final Intent intent = new Intent(v.getContext(), RTIServerListActivity.class);
	                    
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                    RTIWelcomeActivity.this.startActivityForResult(intent, RequestCodes.kDeviceSelect);
	                    RTIWelcomeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                	} catch (Exception ex) {
                		ex.printStackTrace();
                	}
                }
            };
    private View.OnClickListener			mDemoModeListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	try {
						LaunchMainPanelActivity( true );
                	} catch (Exception ex) {
                		ex.printStackTrace();
                	}
                }
            };
    private View.OnClickListener			mDeviceInfoListener = new View.OnClickListener() {
            @Override
            public void onClick( final View v ) {
            	DeviceInfoTask deviceInfoTask = new DeviceInfoTask();
            	
            	deviceInfoTask.bDemoMode = false;
            	deviceInfoTask.bLaunchMainPanel = false;
            	
            	deviceInfoTask.execute();
            }
        };
    
    private WelcomeMessageHandler	welcomeMessageHandler = null;		// Handle all messages from the Client Stack
    private WelcomeNetfindMessageHandler netfindMessageHandler = null;
    
	/**
	 * 	Since the Splash needs to wait a specified amount of time once we've
	 * finished initializing the Activity, we'll need use a Handler to do
	 * some messaging.
	 * 
	 * 	Also, we only display one of two messages. One is to launch the 
	 * MainPanelActivity. The second is to show the Welcome Screen. The
	 * welcome screen itself will kick off a processes to extract additional
	 * information about the device when buttons are pressed.
	 */
    private Handler	splashHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch (msg.what)
    		{
    		case kSplashMessageLaunchMainPanel :
    			Log.i( "RTIFirmware", "handleMessage( kSplashMessageLaunchMainPanel ) - calling LaunchMainPanelActivity()" );
    			
    			LaunchMainPanelActivity(false);
    			break;

    		case kSplashMessageDisplayWelcome:
    			// Set the View with the Welcome onscreen
    			try { 
	                setContentView(R.layout.welcome);
	
	                findViewById(R.id.getStartedButton).setOnClickListener(mGetStartedListener);
	                findViewById(R.id.demoModeButton).setOnClickListener(mDemoModeListener);
	                findViewById(R.id.deviceInfoButton).setOnClickListener(mDeviceInfoListener);
	                
	                final TextView version = findViewById(R.id.textViewWelcomeVersion);
	
	                if (version != null) {
	                    final PackageManager pkgMgr = getPackageManager();
	
	                    if (pkgMgr != null) {
	                        try {
	                            version.setText("v"+pkgMgr.getPackageInfo(getPackageName(), 0).versionName);
	                        } catch (PackageManager.NameNotFoundException ex) {
	                        }
	                    }
	                }
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
    	
    			break;
    		}
    		
    		super.handleMessage(msg);
    	};
    };	    
    
    private Handler	CheckForFirmwareUpdateHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		if ( msg.what == kiStartupCheckForFirmwareUpdate ) {
    			Netfind.HandleStartupCheckForFirmwareUpdate( RTIWelcomeActivity.this );
    		}
    		
    		super.handleMessage(msg);
    	}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
        	//	On next call to onResume() the Welcome screen only shall be displayed;
        	m_iCurrentRequestCode = savedInstanceState.getInt( kCurrentRequestCodeKey, RequestCodes.kNone );
        }
       
        /*
         *	If a recent database exists and there is no pending
         * request code in the working, then perform the Default
         * database Action. This is either the splash or the auto
         * load the database. The default action won't be called
         * if there is already a request code that has been set.
         */
        if (		RTIDatabaseCache.hasDatabase(this)
        		&& 	m_iCurrentRequestCode == RequestCodes.kNone ) {
        	// Set the Current Require Code to be the Default, which is intially the Splash
        	m_iCurrentRequestCode = RequestCodes.kMainPanelSplash;
        	
        	final Message msg = new Message();
        	int delayMillis = 0;
        	
        	msg.what = kSplashMessageLaunchMainPanel;
        	
        	if (!RTIApplication.m_bSplashShown) {
	        	super.setContentView(R.layout.splash);
            
        		RTIApplication.m_bSplashShown = true;
            
        		delayMillis = kSplashDelay;
        	}
        	
        	splashHandler.sendMessageDelayed(msg, delayMillis);
        }
    }
    
    @Override 
    public void onDestroy()
    {
    	super.onDestroy();
    	splashHandler.removeCallbacksAndMessages(null);
    }

    @Override 
    public void onPause() {
    	super.onPause();
    	
    	RemoveStackMessageHandlers();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	//	Do All necessary Adds and Removes for Handlers, etc...
    	switch ( m_iCurrentRequestCode ) {
    	//	Do not add any handlers
    	case RequestCodes.kMainPanel :
    	case RequestCodes.kMainPanelSplash :
    		
    		break;
    		
    	//	Handle all possible cases as defined
    	default:
    		AddStackMessageHandlers();
    		
    		//	Set the Delay to handle the Welcome Screen
    		final Message msg = new Message();
    		int delayMillis = 0;
    		
    		msg.what = kSplashMessageDisplayWelcome;
    		
    		//	Check to see if the Splash should be set for the first time
        	if (!RTIApplication.m_bSplashShown) {
	        	super.setContentView(R.layout.splash);
	            
        		RTIApplication.m_bSplashShown = true;
	            
        		delayMillis = kSplashDelay;
        	}
        	        	
        	splashHandler.sendMessageDelayed(msg, delayMillis);
        	
    		break;
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	m_iCurrentRequestCode = RequestCodes.kNone;
    	
        if (requestCode == RequestCodes.kMainPanel) {
            if (resultCode == Activity.RESULT_OK) {
                final String serverFilename = data.getStringExtra("server_filename");
                final byte[] serverVersion = data.getByteArrayExtra("server_version");
                final int serverFilesize = data.getIntExtra("server_filesize", 0);
    
                handleFileVersionNotification(serverFilename, serverVersion, serverFilesize);
            } else if (resultCode == RTIMainPanelActivity.RESULT_RESTART_WITH_NEW_SYSTEM_FILE) {
                // Load a new system file in place of the current database
                RTIModel.openDatabase(this, RTIDatabaseCache.getDatabaseName());
                RTIModel.closeDatabase(this, true);
    
                final String sourceFilename = data.getStringExtra("system_source_filename");
                final String destFilename = data.getStringExtra("system_dest_filename");
    
                RTIFileUtilities.CopyFile(sourceFilename, destFilename);
                RTIFileUtilities.DeleteFile(sourceFilename);
    
                TWStack.Unconfigure();
    
                LaunchMainPanelActivity( false );
            } else if (resultCode == RTIMainPanelActivity.RESULT_RECONFIGURE) {
                // Reconfigure: the downloaded project is dropped
                RTIDatabaseCache.clearDatabase(this);
            } else if (resultCode == RTIMainPanelActivity.RESULT_EXITAPP) {
                // Terminate the application
                System.exit(0);
            } else {
                TWStack.LeavingForeground();
                
                finish();
            }
        } else if (requestCode == RequestCodes.kPassword) {
            if (resultCode == Activity.RESULT_OK) {
                passwordEntered(data.getStringExtra("password"), data.getBooleanExtra("save_password", false));
            } else if (resultCode == RTIPasswordActivity.RESULT_TIMEOUT) {
                // Authentication timed out
                handleAuthenticateTimeout();
            } else {
                cancelPassword();
            }
        } else if (requestCode == RequestCodes.kMainPanelDemo) {
            RTIDatabaseCache.clearCache(this);
        } else if (requestCode == RequestCodes.kDownloadProgress) {
            downloadDidFinish((resultCode == Activity.RESULT_OK));
        } else if (requestCode == RequestCodes.kDeviceSelect) {
            if ( resultCode == Activity.RESULT_OK) {
				// Clear the old cache
                RTIDatabaseCache.clearCache(this);

                TWStack.EnterDevice(data.getStringExtra("device"));
            } else if (resultCode == RTIServerListActivity.RESULT_TIMEOUT) {
                // Authentication timed out
                handleAuthenticateTimeout();
            }
        }
    }
    
	/**
	 * @param nOrientation - Accepted Device Orientation Values
	 * 	1 - Return TRUE if Device was rotated to Portrait
	 * 	2 - Return TRUE if Device was rotated to Landscape
	 * 
	 * @return
	 * 	TRUE 	- The device is in the Desired Orientation Mode
	 * 	FALSE 	- The device is NOT in the Desired Orientation Mode
	 */
	private boolean IsConfiguration( int nOrientation ) 
	{
		final DisplayMetrics dmMetrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics( dmMetrics );
		
		Rect rectVisibleFrame = new Rect();
		Window window = getWindow();
		
		if ( window != null ) {
			window.getDecorView().getWindowVisibleDisplayFrame( rectVisibleFrame );
		}
		
		if ( nOrientation == Configuration.ORIENTATION_PORTRAIT ) {
			if (rectVisibleFrame.width() > rectVisibleFrame.height() ) {
				return false;
			} else if (dmMetrics.widthPixels > dmMetrics.heightPixels) {
				return false;
			}
		} else {
			if (rectVisibleFrame.width() < rectVisibleFrame.height() ) {
				return false;
			} else if (dmMetrics.widthPixels < dmMetrics.heightPixels) {
				return false;
			}
		}
			
		return ( true );
	}
	
	/**
	 * 	This callback is only called once the Orientation has been performed. At this
	 * point, a Alert Dialog will show to the user about the Device Information
	 * that has been acquired. 
	 */
    private void OrientationComplete( boolean bLaunchMainPanel, boolean bDemoMode ) {
		try {
			Log.i( "DeviceSize", "Device Size Calculations complete, storing resolution to cache: " + m_deviceInfo.iPortraitHeight + ", " + m_deviceInfo.iPortraitWidth + ", " + m_deviceInfo.iLandscapeHeight + ", " + m_deviceInfo.iLandscapeWidth );
			
			// Now launch the MainPanelActivity once everything else has completed
			if ( bLaunchMainPanel ) {
				Log.i( "DeviceSize", "Device Size Calculations complete, now launching Main Activity" );
				
				LaunchMainPanelActivity(bDemoMode);

			} else {
				// Set the View with the From Welcome Screen onscreen
				setContentView(R.layout.welcome);
		
				findViewById(R.id.getStartedButton).setOnClickListener(mGetStartedListener);
	            findViewById(R.id.demoModeButton).setOnClickListener(mDemoModeListener);
	            findViewById(R.id.deviceInfoButton).setOnClickListener(mDeviceInfoListener);
				
				// Finally set the textview
				{
	                final TextView version = findViewById(R.id.textViewWelcomeVersion);
			
	                if (version != null) {
	                    final PackageManager pkgMgr = getPackageManager();
			
	                    if (pkgMgr != null) {
	                        try {
	                            version.setText("v"+pkgMgr.getPackageInfo(getPackageName(), 0).versionName);
	                        } catch (PackageManager.NameNotFoundException ex) {
	                        }
	                    }
	                }
				}
				
				//	Display the Device Information within an Alert
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				String sStringType = "Tablet";
				
				//	Get the Device Type
				if ( RTIApplication.m_iDeviceType == TWStack.DeviceType.k_DEVICE_TYPE_ANDROID_PHONE ) {
					sStringType = "Phone";
				}
				
				String sDeviceInfo = 	getString(R.string.device_info_device)
										+ Build.MANUFACTURER + "-" + Build.MODEL
										+ getString( R.string.device_info_device_type )
										+ sStringType;
				
				sDeviceInfo += getString( R.string.device_info_portrait_width ) + m_deviceInfo.iPortraitWidth
								+ getString( R.string.device_info_portrait_height ) + m_deviceInfo.iPortraitHeight
								+ getString( R.string.device_info_landscape_width ) + m_deviceInfo.iLandscapeWidth
								+ getString( R.string.device_info_landscape_height ) + m_deviceInfo.iLandscapeHeight;
				
				// Now based on the DPI or densityDPI, map this value accordingly
				if ( m_deviceInfo.iDPI < 140 ) {
					sDeviceInfo += getString( R.string.device_info_density_low );
				} else if ( m_deviceInfo.iDPI < 200 ) {
					sDeviceInfo += getString( R.string.device_info_density_medium );
				} else if ( m_deviceInfo.iDPI < 279 ) {
					// This is an exception for a SONY Tablet with no correct DPI values
					if ( m_fXDPI > 0 && m_fXDPI < 175 ) {
						if ( m_fYDPI < 175 && m_fYDPI > 0 ) {
							if ( m_deviceInfo.iPortraitWidth == 600 && m_deviceInfo.iLandscapeWidth == 1024 ) {
								sDeviceInfo += getString( R.string.device_info_density_medium );
							} else {
								sDeviceInfo += getString( R.string.device_info_density_high );
							}
						} else {
							sDeviceInfo += getString( R.string.device_info_density_high );	
						}
					} else {
						sDeviceInfo += getString( R.string.device_info_density_high );	
					}
				} else {
					sDeviceInfo += getString( R.string.device_info_density_extra_high );
				}
				
				alertBuilder.setMessage( sDeviceInfo )
						.setCancelable(false)
		                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                    public void onClick(final DialogInterface dialog, int id) {
		                        dialog.cancel();
		                    }
		                })
		                .setNeutralButton("Detail...", new DialogInterface.OnClickListener() {
		                    public void onClick( final DialogInterface dialog, int id ) {
		                    	
		                    }
		                });
		                 
				final AlertDialog alertDialog = alertBuilder.create();
		
				if (alertDialog != null) {
					alertDialog.setTitle("Device Information");
					alertDialog.setIcon(R.drawable.icon);
					alertDialog.show();
					
					final Button detailButton = alertDialog.getButton( DialogInterface.BUTTON_NEUTRAL );

	                detailButton.setOnClickListener(new View.OnClickListener() {
	                    public void onClick(final View v) {
	                    	AlertDialog.Builder dialog = new AlertDialog.Builder(RTIWelcomeActivity.this);
	
	                		final DisplayMetrics dm = new DisplayMetrics();
	
	                		getWindowManager().getDefaultDisplay().getMetrics(dm);

	                		/* This is finding the Size of the Device, using the larger of densityDpi and the real DPI */
	                		float fXDensity = dm.densityDpi > dm.xdpi ? dm.densityDpi : dm.xdpi;
	                		float fYDensity = dm.densityDpi > dm.ydpi ? dm.densityDpi : dm.ydpi;
	                		float x = dm.widthPixels / fXDensity;
	                		float y = dm.heightPixels / fYDensity;
	                		
	                		/*	The x and y values are the sides of a Right Triangle in inches.
	                		 * 	The Pythagorean Theorem gives the hypotenuse, the screen diagonal.
	                		 */
	                		double screenInches = Math.sqrt(x * x + y * y);

	                		/*	This is finding the Telephony Type of the Device */
	                		TelephonyManager tm = (TelephonyManager) RTIWelcomeActivity.this.getSystemService(Context.TELEPHONY_SERVICE);		
	                		int nTelephonyType = 0;
	                		
	                		if ( tm != null ) {
	                			if ( tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ) {
	                				nTelephonyType = TWStack.DeviceType.k_DEVICE_TYPE_ANDROID_PHONE;
	                			}
	                		}
	                		
	                    	dialog.setMessage( 	getString( R.string.device_info_detail_size )
	                    						+ String.format( "%.2f in", screenInches )
	                    						+ getString( R.string.device_info_detail_width )
	                    						+ dm.widthPixels
	                    						+ getString( R.string.device_info_detail_height )
	                    						+ dm.heightPixels
	                    						+ getString( R.string.device_info_detail_densitydpi )
	                    						+ dm.densityDpi
	                    						+ getString( R.string.device_info_detail_xdpi )
	                    						+ String.format( "%.2f", dm.xdpi )
	                    						+ getString( R.string.device_info_detail_ydpi )
	                    						+ String.format( "%.2f", dm.ydpi )
	                    						+ getString( R.string.device_info_detail_telephony )
	                    						+ nTelephonyType )
	                    			.setCancelable(false)
	                    			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    				public void onClick(final DialogInterface dialog, int id) {
	                    					dialog.cancel();
	                    				}
	                    			});

	        				final AlertDialog alertDialog = dialog.create();
	                		
	            			if (alertDialog != null) {
	            				alertDialog.setTitle("Device Info. Detail");
	            				alertDialog.setIcon(R.drawable.icon);
	            				alertDialog.show();
	            			}
	                    }
	                });
				}
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
    
    private void handleFileVersionNotification(final String serverFilename, final byte[] serverVersion, final int serverFilesize) {
        if (Arrays.equals(serverVersion, RTIDatabaseCache.getDatabaseVersion())) {
            LaunchMainPanelActivity( false );
        } else {
            if (m_iCurrentRequestCode == RequestCodes.kNone) {
                m_iCurrentRequestCode = RequestCodes.kDownloadProgress;
                
                final Intent intent = new Intent(this, RTIDownloadProgressActivity.class);
    
                intent.putExtra("server_filename", serverFilename);
                intent.putExtra("server_version", serverVersion);
                intent.putExtra("server_filesize", serverFilesize);
    
                startActivityForResult(intent, RequestCodes.kDownloadProgress);
            }
        }
    }
    
    private void downloadDidFinish(final boolean didSucceed) {
        if (didSucceed) {
            LaunchMainPanelActivity( false );
        } else {
            TWStack.Unconfigure();
    
            RTIDatabaseCache.clearDatabase(this);
        }
    }
    
    private void handlePasswordRequest() {
        final byte[] encryptedPassword = RTIDatabaseCache.getPassword();
    
        if (encryptedPassword.length > 0) {
            TWStack.EnterEncryptedPassword(encryptedPassword);
        } else {
            m_iCurrentRequestCode = RequestCodes.kPassword;
            
            final Intent intent = new Intent(this, RTIPasswordActivity.class);
    
            intent.putExtra("return_on_timeout", true);
            intent.putExtra("save_password", RTIDatabaseCache.getSavePasswordFlag());
    
            startActivityForResult(intent, RequestCodes.kPassword);
        }
    }
    
    private void handleIncorrectPassword() {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        
        alertBuilder.setMessage("The password you entered is not correct. Please try again.").setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
    
                m_iCurrentRequestCode = RequestCodes.kPassword;
                
                final Intent intent = new Intent(RTIWelcomeActivity.this, RTIPasswordActivity.class);
    
                intent.putExtra("return_on_timeout", true);
                intent.putExtra("save_password", RTIDatabaseCache.getSavePasswordFlag());
    
                startActivityForResult(intent, RequestCodes.kPassword);
            }
        });
    
        final AlertDialog alertDialog = alertBuilder.create();
        
        if (alertDialog != null) {
            alertDialog.setTitle("Incorrect Password");
            alertDialog.setIcon(R.drawable.icon);
            alertDialog.show();
        }
    }
    
    private void passwordEntered(final String password, final boolean savePasswordFlag) {
        final byte[] encryptedPassword = TWStack.EncryptPassword(password);
    
        if (savePasswordFlag) {
            RTIDatabaseCache.setPassword(encryptedPassword);
        } else {
            RTIDatabaseCache.clearPassword();
        }
    
        RTIDatabaseCache.setSavePasswordFlag(savePasswordFlag);
    
        TWStack.EnterEncryptedPassword(encryptedPassword);
    }
    
    private void cancelPassword() {
        if (TWStack.GetOperationMode() != TWStack.OperationMode.OPERATION_MODE_CONFIGURED) {
            TWStack.Unconfigure();
        }
    }
    
    private void handleAuthenticateTimeout() {
        if (TWStack.GetOperationMode() != TWStack.OperationMode.OPERATION_MODE_CONFIGURED) {
            TWStack.Unconfigure();
            
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            
            alertBuilder.setMessage("The configuration process has terminated prematurely.").setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alertDialog = alertBuilder.create();
            
            if (alertDialog != null) {
                alertDialog.setTitle("Configuration Error");
                alertDialog.setIcon(R.drawable.icon);
                alertDialog.show();
            }
        }
    }
    
    private void handleLicenseNotification() {
        if (TWStack.GetOperationMode() != TWStack.OperationMode.OPERATION_MODE_CONFIGURED) {
            TWStack.Unconfigure();
        }
    
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        
        alertBuilder.setMessage(R.string.license_error_msg).setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
    
        final AlertDialog alertDialog = alertBuilder.create();
        
        if (alertDialog != null) {
            alertDialog.setTitle(R.string.license_error_title);
            alertDialog.setIcon(R.drawable.icon);
            alertDialog.show();
        }
    }
    
    /**
     * Netfind Message Handler class that is an autonomous
     * class to process Netfind messages received from the
     * Server. This type of class allows us to Enable and
     * Disable handling of messages.
     */
    class WelcomeNetfindMessageHandler extends Handler
    {
    	boolean m_bProcessMessages = false;
    	
		@Override
		public void handleMessage(Message msg) {
			
			if ( !m_bProcessMessages )
			{
				//	Per our current Mode, this handler does not process firmware messages
				Log.i( "RTIFirmware", "WelcomeNetfindMessageHandler() - not processing messages right now" );
				return;
			}
			
			try
			{
				final String kstrJSONRequest = msg.getData().getString("JSONRequest");
	    		JSONObject jsonObj = new JSONObject( kstrJSONRequest );		
	    		
	    			// Each JSON Request has a "netfindCommand" representing, well the actual commnand we need to perform
	    		String command = jsonObj.getString( "netfindCommand" );
	    		
	    		Log.i( "RTIFirmware", "WelcomeNetfindMessageHandler() - command = " + command );
	    		
	    		switch ( command )
	    		{
	    			case "firmwareUpdate":
	    				if ( Netfind.HandleFirmwareUpdateCommand( RTIWelcomeActivity.this, jsonObj, command ) )
	    				{
	    					// Terminate the RTIWelcomeActivity
	    					RTIWelcomeActivity.this.finish();
	    				}
	    				
	    				break;
					case "systemFileUpdate":
						JSONObject responseObj = new JSONObject();
						
						//	No error, so just return that command was successful
						responseObj.put( "netfindCommand", command );
						responseObj.put( "result", "success" );
						
						Netfind.SendResponse( responseObj.toString() );
						
						final Intent fileIntent = new Intent();
						
			            final String destFilename = RTIDatabaseCache.getDatabaseFilePath( getApplicationContext() );
			            final String sourceFilename = jsonObj.getString("filePath");

			            RTIFileUtilities.CopyFile(sourceFilename, destFilename);
			            RTIFileUtilities.DeleteFile(sourceFilename);
						
						LaunchMainPanelActivity( false );
						
						break;
					case "requestValue":
						String requestKey = jsonObj.getString( "requestKey" );
						
						switch ( requestKey )
						{
							case "OTAUpdateAvailable":
								//	Check for updates to the APK using the RECEIVER method
								IntentFilter intentFilter = new IntentFilter();
								
								intentFilter.addAction("RTI.intent.action.MSG");
								
								OTAResponseReceiver otaReceiver = new OTAResponseReceiver();
								
								RTIWelcomeActivity.this.registerReceiver( otaReceiver, intentFilter );
								
								Netfind.LaunchAPK( RTIWelcomeActivity.this, "com.zyk.ota", 1 );
								
								break;
							case "deviceInfo":
								Netfind.HandleDeviceInfoRequest( RTIWelcomeActivity.this, command, requestKey );
								
								break;					
							default:
								// We have received an unknown and thus unsupported Key
								JSONObject unknownObj = new JSONObject();
								
								unknownObj.put( "netfindCommand", command );
								unknownObj.put( "requestKey", requestKey );
								unknownObj.put( "result", "invalidKey" );
								
								Netfind.SendResponse( unknownObj.toString() );
								
								break;
						}
						break;					
					default:
						// We have received an unknown and thus unsupported Command
						JSONObject unknownObj = new JSONObject();
						
						unknownObj.put( "netfindCommand", command );
						unknownObj.put( "result", "invalidCommand" );
						
						Netfind.SendResponse( unknownObj.toString() );
						break;
	    		}
			}
			catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}    	
    }
    
    /**
     * Handler for the Client Stack notifications. It is hooked up and
     * unhooked through AddStackMessageHandlers() and
     * RemoveStackMessageHandlers(), and only processes messages while
     * hooked up.
     */
    class WelcomeMessageHandler extends Handler 
    {
    	/**
    	 * 	Any newly created handler naturally shall be by default 
    	 * considered to not process any messages. The purpose of
    	 * this flag is naturally so that we know whether this
    	 * handler is actually hooked up. 
    	 */
    	boolean	m_bProcessMessages = false; 
    	
        @Override
        public void handleMessage(final Message msg) {
        	
        	// If we aren't hooked up to the processing system, then simply return
        	if ( !m_bProcessMessages ) {
        		return;
        	}
        	
            final Bundle data = msg.getData();
            final TWStack.NotificationType notify = TWStack.NotificationType.fromInt(data.getInt("NotifyType"));
    
            if (notify == TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_METADATA_RESPONSE) {
                final String serverFilename = data.getString("FileName");
                final byte[] serverVersion = data.getByteArray("FileVersion");
                final int serverFilesize = data.getInt("FileSize");
    
                handleFileVersionNotification(serverFilename, serverVersion, serverFilesize);
            } else if (notify == TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_PASSWORD_REQUEST) {
                handlePasswordRequest();
            } else if (notify == TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_NO_LICENSE) {
                handleLicenseNotification();
            } else if (notify == TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_PASSWORD_INCORRECT) {
                handleIncorrectPassword();
            } else if (notify == TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_AUTHENTICATE_TIMEOUT) {
                handleAuthenticateTimeout();
            }

            super.handleMessage(msg);
        }
    }

	/**
	 * Receives the response of the OTA update checker and passes it on to Netfind.
	 */
	public class OTAResponseReceiver extends BroadcastReceiver
	{
		@Override 
		public void onReceive( Context context, Intent intent ) 
		{
			RTIWelcomeActivity.this.unregisterReceiver( this );
			Netfind.HandleOTAResponse( intent );
		}
	}
	
	/**
	 * 	Unhook the Client Stack message handler.
	 */
    private void RemoveStackMessageHandlers() {
    	// Remove all the message handlers
        if ( welcomeMessageHandler != null ) {
        	welcomeMessageHandler.m_bProcessMessages = false;
        	
            TWStack.RemoveMessageHandler(welcomeMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_METADATA_RESPONSE);
            TWStack.RemoveMessageHandler(welcomeMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_PASSWORD_REQUEST);
            TWStack.RemoveMessageHandler(welcomeMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_NO_LICENSE);
            TWStack.RemoveMessageHandler(welcomeMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_PASSWORD_INCORRECT);
            TWStack.RemoveMessageHandler(welcomeMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_AUTHENTICATE_TIMEOUT);
            Netfind.RemoveMessageHandler(netfindMessageHandler);
            netfindMessageHandler.m_bProcessMessages = false;
            
            welcomeMessageHandler = null;
        }
    }
    
    private void AddStackMessageHandlers() {
    	// Allocated the welcomeMessageHandler if not done
    	if ( welcomeMessageHandler == null ) {
    		welcomeMessageHandler = new WelcomeMessageHandler();
    	}
    	
		if ( netfindMessageHandler == null ) {
			netfindMessageHandler = new WelcomeNetfindMessageHandler();
		}
		
    	// Add the Handlers only if made
        if ( welcomeMessageHandler != null ) {
        	TWStack.AddMessageHandler(welcomeMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_METADATA_RESPONSE);
        	TWStack.AddMessageHandler(welcomeMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_PASSWORD_REQUEST);
            TWStack.AddMessageHandler(welcomeMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_NO_LICENSE);
            TWStack.AddMessageHandler(welcomeMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_PASSWORD_INCORRECT);
            TWStack.AddMessageHandler(welcomeMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_AUTHENTICATE_TIMEOUT);
            Netfind.AddMessageHandler(netfindMessageHandler);
            netfindMessageHandler.m_bProcessMessages = true;
            
            welcomeMessageHandler.m_bProcessMessages = true;
        }
    }
    
    /**
     * The Welcome screen does not perform any screen orientation changes
     * of its own here.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	//	Do not do or change anything here on the Welcome Screen. We can't guarantee
    	//	the activity will still be around
    }       

    @Override
    protected void onSaveInstanceState( Bundle icicle ) {
    	super.onSaveInstanceState( icicle );
    	// Retained the current Request Code in order for the Welcome to 
    	// not be occasionally drawn as a results of some callback coming
    	// back to the Activity.
    	icicle.putInt( kCurrentRequestCodeKey, m_iCurrentRequestCode );
    }
    
	/**
	 * 	Determine the rough information about the Device and allow us to easily know
	 * the basic information about all devices. The rough method has its pros and
	 * cons as some devices change so we must be concerned with overlays being faked
	 * out by Android.
	 */
    private void getRoughDeviceInfo() {
		DisplayMetrics dmMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		
		display.getMetrics( dmMetrics );
		
		Rect rectVisibleFrame = new Rect();
		Window window = getWindow();
		
		if ( window != null ) {
			window.getDecorView().getWindowVisibleDisplayFrame( rectVisibleFrame );
		}
		
		int nVisiblePixelsHorizontal = 0;
		int nVisiblePixelsVertical = 0;
		
		if ( rectVisibleFrame.width() > rectVisibleFrame.height() ) {
			/**	If current Orientation reports as being a Landscape, then keep
			 * 	the Height and Width as they are.
			 */
			nVisiblePixelsHorizontal = rectVisibleFrame.width();
			nVisiblePixelsVertical = rectVisibleFrame.height();
		} else {
			/**	This looks a little strange but keep in mind if the rectVisibleFrame
			 * 	for Some reason returned a Portrait orientation then recognize this
			 * 	as rect.height=the horizontal size. The rect.width=the vertical size.
			 */
			nVisiblePixelsHorizontal = rectVisibleFrame.height();
			nVisiblePixelsVertical = rectVisibleFrame.width();
		}
		
		//	The larger side is horizontal, the smaller side is vertical.
		int nPixelHorizontal = 0;
		int nPixelVertical = 0;
		
		if ( dmMetrics.widthPixels > dmMetrics.heightPixels ) {
			//	If the DisplayMetrics properties actually reports width/height correctly do the math
			nPixelHorizontal = dmMetrics.widthPixels;
			nPixelVertical = dmMetrics.heightPixels;
		} else {
			/**	If the dmMetrics report a screen dimension that is portrait,
			 * 	then these values need to be swapped. 
			 */
			nPixelHorizontal = dmMetrics.heightPixels;
			nPixelVertical = dmMetrics.widthPixels;			
		}
		
		// Try to use reflection to get the REAL height and width of the device.
		try
		{
			int nRealWidth = 0, nRealHeight = 0;
		    Method method;
		    
		    method = Display.class.getMethod( "getRawWidth" );
		    
		    Integer rawWidth = (Integer)method.invoke( display );
		    
		    method = Display.class.getMethod( "getRawHeight" );
		    
		    Integer rawHeight = (Integer)method.invoke( display );

		    nRealHeight = rawHeight.intValue();
		    nRealWidth = rawWidth.intValue();
		    
		    if ( nRealHeight > nRealWidth ) {
		    	// Keep the larger side as the width
		    	nRealHeight = nRealWidth;
		    	nRealWidth = rawHeight.intValue();
		    }
			
			//	Compare these decisions and try to determine the 
			//	real height and width of this device?
			if ( nRealWidth > nPixelHorizontal ) {
				nPixelHorizontal = nRealWidth;
			}
			
			if ( nRealHeight > nPixelVertical ) {
				nPixelVertical = nRealHeight;
			}
		} catch ( SecurityException se ) {  
			//	The raw dimensions are not available; keep the DisplayMetrics values.
		} catch ( NoSuchMethodException nsme ) {
		} catch ( IllegalArgumentException iae ) {
		} catch ( IllegalAccessException iae1 ) {
		} catch ( InvocationTargetException ite ) {
		}
			
		//	The status bar height is the larger difference between the screen
		//	size and the visible frame, e.g. Screen Height of 1184 and StatusBar
		//	Height of 38 gives portrait visible pixels of 1184-38 = 1146
		int nStatusBarHeight = nPixelHorizontal - nVisiblePixelsHorizontal;
		int nStatusBarHeightTest = nPixelVertical - nVisiblePixelsVertical;
		
		if ( nStatusBarHeightTest > nStatusBarHeight ) {
			nStatusBarHeight = nStatusBarHeightTest;
		}
		
		if ( nStatusBarHeight < 0 ) {
			nStatusBarHeight = 0;
		}
		
		m_deviceInfo.iPortraitWidth = nPixelVertical;
		m_deviceInfo.iPortraitHeight = nPixelHorizontal - nStatusBarHeight;
		m_deviceInfo.iLandscapeWidth = nPixelHorizontal;
		m_deviceInfo.iLandscapeHeight = nPixelVertical - nStatusBarHeight;
    }
    
    /**
     * 	This method actually launches the RTIMainPanelActivity in 
     * demo or normal mode.
     */
    private void LaunchMainPanelActivity( boolean bDemoMode ) {
    	// Finally launch the MainPanelActivity
		final Intent intent = new Intent(this, RTIMainPanelActivity.class);
		
		intent.putExtra( "demo_database", bDemoMode );

		if ( bDemoMode ) {
			m_iCurrentRequestCode = RequestCodes.kMainPanelDemo;
			
			startActivityForResult(intent, RequestCodes.kMainPanelDemo);
		} else {
			m_iCurrentRequestCode = RequestCodes.kMainPanel;
			
			startActivityForResult(intent, RequestCodes.kMainPanel);
		}
	}
    
    /**
     * This AsyncTask rotates the device to both orientations to get the
     * device information in each of them. Once the orientation changes have
     * been completed, OrientationComplete() is called.
     */
    private class DeviceInfoTask extends AsyncTask<Void, Void, Void> {
    	boolean	bDemoMode = false;
    	boolean	bLaunchMainPanel = false;
    	
    	//	Informative method to tell everyone if we can even get info
    	private boolean getDeviceInfo( int nOrientation ) {
			// Get the Physical Height of the Device
			final DisplayMetrics dmMetrics = new DisplayMetrics();
			
			getWindowManager().getDefaultDisplay().getMetrics( dmMetrics );
			
			// Now fill the actual horizontal/vertical resolution
			m_deviceInfo.iDPI = dmMetrics.densityDpi;

			// Set the Real DPI Values
			m_fXDPI = dmMetrics.xdpi;
			m_fYDPI = dmMetrics.ydpi;
			
			/* Rect is the actual rectangular area of the display device e.g. the STATUS BAR Overlay
			 * may reduce the actual value recognized on the Tablet device. */
			Rect rectVisibleFrame = new Rect();
			Window window = getWindow();
			
			if ( window != null ) {
				window.getDecorView().getWindowVisibleDisplayFrame(rectVisibleFrame );
			}
			
			if ( nOrientation == Configuration.ORIENTATION_PORTRAIT ) {
				if (rectVisibleFrame.width() > rectVisibleFrame.height() ) {
					return false;
				} else if (dmMetrics.widthPixels > dmMetrics.heightPixels) {
					return false;
				}
			} else {
				if (rectVisibleFrame.width() < rectVisibleFrame.height() ) {
					return false;
				} else if (dmMetrics.widthPixels < dmMetrics.heightPixels) {
					return false;
				}
			}
	
			if ( nOrientation == Configuration.ORIENTATION_PORTRAIT ) {
				m_deviceInfo.iPortraitHeight = rectVisibleFrame.height();
				m_deviceInfo.iPortraitWidth = rectVisibleFrame.width();
			} else {
				m_deviceInfo.iLandscapeHeight = rectVisibleFrame.height();
				m_deviceInfo.iLandscapeWidth = rectVisibleFrame.width();
			}
			
			return ( true );
    	}
    	
        @Override
        protected void onProgressUpdate(Void... values) {
            setContentView(R.layout.demo_copy_progress);
    		((TextView) RTIWelcomeActivity.this.findViewById(R.id.downloadTextView)).setText("");
        }
        
        @Override
        protected void onPreExecute() {
        	// 	Use the Download View as an interim to make this look better
        	// than just having the screen pause for a few seconds.
            publishProgress();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            try {
            	publishProgress();
            	
            	/*	Save the original state of the device, for the 
            	 * 	sake of the automatic rotation to attain the
            	 * 	real size of the device.
            	 */
        		int	nOrientation = 0;

        		m_deviceInfo.iPortraitWidth = 0;
        		m_deviceInfo.iPortraitHeight = 0;
        		m_deviceInfo.iLandscapeWidth = 0;
        		m_deviceInfo.iLandscapeHeight = 0;
        		m_deviceInfo.iDPI = 0;
        		m_fXDPI = 0;
        		m_fYDPI = 0;

        		Configuration config = RTIWelcomeActivity.this.getResources().getConfiguration();
        		
        		/*  Get the current rotation of the display so that it can be restored later. */
        		int apiVersion = android.os.Build.VERSION.SDK_INT;
        		if ( apiVersion > android.os.Build.VERSION_CODES.FROYO ) {
        			nOrientation = ( (WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        		}
        		
        		getDeviceInfo( config.orientation );
        		
        		int origConfig = config.orientation;
        		int nTargetOrientation;
        		
        		// Now cause the device to match the resource requested
        		if ( config.orientation == Configuration.ORIENTATION_PORTRAIT ) {
        			nTargetOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        			
                	RTIWelcomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        		} else {
        			nTargetOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        			
        			RTIWelcomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        		}
        		
    			int nWaitForOrientation = 0;
    			
    			while ( nWaitForOrientation++ < 10 ) {
    				// This allows a bit more latency as some devices are a little slow to rotate
    				if ( getDeviceInfo( nTargetOrientation ) ) {
    					break;
    				}
    				
    				Thread.sleep(100);
    			}

    			if ( origConfig == Configuration.ORIENTATION_PORTRAIT ) {
        			if ( nOrientation == Surface.ROTATION_0 || nOrientation == Surface.ROTATION_270 ) {
        				RTIWelcomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        			} else {
        				RTIWelcomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        			}
        		} else {
        			if ( nOrientation == Surface.ROTATION_0 || nOrientation == Surface.ROTATION_90 ) {
        				RTIWelcomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        			} else {
        				RTIWelcomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        			}
        		}
    			
    			nWaitForOrientation = 0;
    			
    			while ( nWaitForOrientation++ < 10 ) {
    				// This allows a bit more latency as some devices are a little slow to rotate
    				if ( IsConfiguration( origConfig ) ) {
    					break;
    				}
    				
    				Thread.sleep(100);
    			}
            } catch ( InterruptedException ex ) {
            	ex.printStackTrace();
            } catch ( Exception ex ) {
            	ex.printStackTrace();
            }
            
            return ( null );
        }
        
        @Override
        protected void onPostExecute( Void v ) {
        	// Reset the Orientation back to the starting Point
        	RTIWelcomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        	
        	RTIWelcomeActivity.this.OrientationComplete( bLaunchMainPanel, bDemoMode );
        }
    }
}
