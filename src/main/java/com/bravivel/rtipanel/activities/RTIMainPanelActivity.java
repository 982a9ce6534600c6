/*
 * Runs the panel screen: it opens either the configured database or a copied demo database, builds
 * a view for each page from RTIModel, and turns touches on its controls into trigger codes,
 * sounds, page links and local commands. It also reacts to messages that TWStack and Netfind post
 * to its handlers. onCreate picks the database and configures the connection. onResume (or the end
 * of the demo copy) registers the message handlers and shows currentPage, and onPause removes them
 * and closes the database, so notifications are handled only while the activity is in the
 * foreground. Navigation keeps the shown page and a history list in static fields that are also
 * written to the saved instance state. The activity ends by setting a result code, with
 * ResultIntentKeys extras, that tells its caller whether to reconfigure, fetch a newer system
 * file, or restart with a file already delivered.
 */
package com.bravivel.rtipanel.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;

import com.bravivel.rtipanel.Netfind;
import com.bravivel.rtipanel.R;
import com.bravivel.rtipanel.RTIApplication;
import com.bravivel.rtipanel.RTIBacklightControl;
import com.bravivel.rtipanel.RTIConstants;
import com.bravivel.rtipanel.RTIDatabaseCache;
import com.bravivel.rtipanel.RTIDeviceSize;
import com.bravivel.rtipanel.RTIDynamicImageCache;
import com.bravivel.rtipanel.RTIEthernetInfo;
import com.bravivel.rtipanel.RTIFileUtilities;
import com.bravivel.rtipanel.RTIMainPanelView;
import com.bravivel.rtipanel.RTIModel;
import com.bravivel.rtipanel.RTISysvarConstants;
import com.bravivel.rtipanel.TWStack;
import com.bravivel.rtipanel.rtielements.RTIBarGraph;
import com.bravivel.rtipanel.rtielements.RTIButton;
import com.bravivel.rtipanel.rtielements.RTIObjectInterface;
import com.bravivel.rtipanel.rtielements.RTIRTSPVideo;
import com.bravivel.rtipanel.rtielements.RTISwipeView;
import com.bravivel.rtipanel.rtielements.RTISwitch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************
 * class RTIMainPanelActivity
 *
 * Main panel activity.
 *
 ******************************************************************************/
public class RTIMainPanelActivity extends Activity implements SeekBar.OnSeekBarChangeListener
{
    //==========================================================================
    // Public Class Members
    public static final int RESULT_RECONFIGURE = 1;
    /**
     * Custom result codes passed to setResult; they differ from Activity.RESULT_OK (-1) and
     * RESULT_CANCELED (0), which this class also returns on some paths.
     */
    public static final int RESULT_EXITAPP = 2;
    public static final int RESULT_RESTART_WITH_NEW_SYSTEM_FILE = 3;
    /**
     * Time in milliseconds (15 seconds) the page background must be held before the release opens
     * the reconfigure dialog; see the background branch of mOnTouchListener.
     */
    public static final int kLongPressReconfigureTime = 15000;

    //==========================================================================
    // public dynamic image cache for all activities
    public static RTIDynamicImageCache dynamicImageCache = new RTIDynamicImageCache();

    //==========================================================================
    // RequestCodes - request codes for intents launched by this activity
    private final class RequestCodes
    {
        /**
         * Request code used when starting RTIPasswordActivity; onActivityResult matches on it, and
         * any other code is ignored there.
         */
        private static final int kPassword = 1;
    }

    //==========================================================================
    // ResultIntentKeys - keys for the result intent returned by this activity
    public final class ResultIntentKeys
    {
        /**
         * The first three keys carry the server's file version, name and size when it differs from
         * the cached database version; the last two carry the source and destination paths for a
         * systemFileUpdate netfind command.
         */
        public static final String kServerVersion = "server_version";
        public static final String kServerFileName = "server_filename";
        public static final String kServerFileSize = "server_filesize";
        public static final String kNewSystemFileSourceFileName = "system_source_filename";
        public static final String kNewSystemFileDestFileName = "system_dest_filename";
    }

    //==========================================================================
    // RequestIntentKeys - keys for the intent that starts this activity
    public final class RequestIntentKeys
    {
        /**
         * Boolean extra; when true the activity copies and opens the demo database instead of the
         * configured one, and shows the demo menu.
         */
        public static final String kDemoDatabase = "demo_database";
    }

    //==========================================================================
    // Private types and constants
    private static final String kSavedInstanceDataKey_CurrentPage = "current_page";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate so the page and its
     * history survive a recreate.
     */
    private static final String kSavedInstanceDataKey_PageStack = "page_stack";

    // pageStack trimming values
    private static final int kiPageStackTrimAtLimit = 150;
    /**
     * Once the history grows past 150 entries (that is, reaches 151), the oldest entries are
     * dropped until 100 remain, so the trim runs about once every 50 page changes.
     */
    private static final int kiPageStackTrimToLimit = 100;

    /**
     * CheckForFirmwareUpdateHandler acts only on a message whose what equals this value.
     */
    private static final int kiStartupCheckForFirmwareUpdate = 1;
    private static final int kiStartupCheckForFirmwareUpdate_Delay = 2000;

    //==========================================================================
    // Private Instance members
    private static int currentPage;
    /**
     * These are static, so the current page, its history, the shown view and the sound player are
     * shared by all instances in the process; onCreate resets currentPage to 0 and reloads or
     * replaces pageStack.
     */
    private static ArrayList<Integer> pageStack;
    /**
     * Null until the first page has been built, for example while the demo database is still being
     * copied; several methods check for that.
     */
    private static RTIMainPanelView currentView;
    /**
     * Created on the first beep and then reused; playWavFile stops and resets it before each new
     * clip.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Built once by handleLicenseNotification and reused, so repeated license notifications never
     * stack up dialogs.
     */
    private AlertDialog licenseAlertDialog = null;

    /**
     * Captured when the class loads, before onResume installs defaultExceptionHandler, so the
     * logging handler can pass each crash on to the handler that was there first.
     */
    private static final Thread.UncaughtExceptionHandler systemExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.UncaughtExceptionHandler defaultExceptionHandler = new Thread.UncaughtExceptionHandler()
    {
        public void uncaughtException(Thread t, Throwable e) {
            System.out.println("RTiPanel: Uncaught exception: " + e);
            Log.i("RTIPanel", "!!!!!!!!  RTIMain - uncaughtException() : " + e);
            // then the system's handler reports the crash and ends the process
            if (systemExceptionHandler != null)
                systemExceptionHandler.uncaughtException(t, e);
        }
    };

    /**
     * Set from the launch intent in onCreate; it picks the demo or normal menu for both the
     * options menu and the long-press popup.
     */
    private static boolean m_bDemoDatabase = false;
    /**
     * Set true on every path that finishes the activity with a result; onPause then skips
     * TWStack.LeavingForeground, and onResume sets it back to false.
     */
    private static boolean m_bReturningToWelcomeScreen = false;

    /**
     * m_buttonToProcessDown holds a button whose press is deferred by 150 ms; m_ignoreWakeupbutton
     * holds the view made unclickable while a touch only wakes the screen.
     */
    private View       m_buttonToProcessDown = null;
    private View       m_ignoreWakeupbutton = null;
    /**
     * Set true only by mBGLongPressRunnable after the background has been held for
     * kLongPressReconfigureTime; the ACTION_UP branch reads and clears it.
     */
    boolean mBGLongPressDetected = false;
    final Handler mBGLongPresshandler = new Handler();
    Runnable mBGLongPressRunnable = new Runnable()
    {
        public void run()
        {
            mBGLongPressDetected = true;
        }
    };

    //==========================================================================
    // RTI Object message handlers
    private MainPanelMessageHandler stackMessageHandler = null;
    /**
     * Recreated and registered by AddStackMessageHandlers and removed by
     * RemoveStackMessageHandlers together with stackMessageHandler.
     */
    private MainPanelNetfindMessageHandler netfindMessageHandler = null;

    //==========================================================================
    // Demo copy asynch task
    private RTICopyDatabaseTask demoCopyTask = null;

    //==========================================================================
    // Backlight control and touch processing
    RTIBacklightControl backlightControl = new RTIBacklightControl();

    //==========================================================================
    // Utility routine to get the size of the visible display frame
    private boolean getCurrentDeviceInfo(RTIDeviceSize deviceInfo)
    {
        // The returned size is the window's visible display frame, the area left after system
        // decorations, not the full display; with no window the frame stays empty and both sizes
        // are 0. The method returns true in every case.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Rect appFrame = new Rect();
        Window window= getWindow();
        if ( window != null )
        {
            // Fills appFrame with the part of the screen the window can currently draw in.
            window.getDecorView().getWindowVisibleDisplayFrame(appFrame);
        }

        deviceInfo.iWidth = appFrame.width();
        deviceInfo.iHeight = appFrame.height();

        return true;
    }

    //==========================================================================
    // Long press on the back button shows the context menu
    Handler backHandler = new Handler();
    /**
     * onKeyDown posts this after the long-press timeout and onKeyUp removes it, so it runs only
     * when Back is held at least that long. It shows a popup menu anchored to a 1x1 transparent
     * button added to the current view.
     */
    Runnable backButtonRunnable = new Runnable()
    {
        Button hiddenContextMenuButton;

        @Override
        public void run()
        {
            Log.i("RTIPanel", "RTIMain - backButtonRunnable::run() - long press on Back button");
            if (currentView == null)
                return;     // no panel yet (the demo project is still being copied)

            hiddenContextMenuButton = new Button(RTIMainPanelActivity.this);
            hiddenContextMenuButton.setBackgroundColor(Color.TRANSPARENT);
            RTIDeviceSize deviceInfo = new RTIDeviceSize();
            getCurrentDeviceInfo(deviceInfo);

            // add hidden button to the current view at the lower-right corner of screen
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
            // The anchor sits two pixels in from the bottom-right corner; for a 1080x1920 visible
            // frame the margins are 1078 and 1918.
            params.leftMargin = deviceInfo.iWidth - 2;
            params.topMargin = deviceInfo.iHeight - 2;
            currentView.addView(hiddenContextMenuButton, params);

            PopupMenu menu = new PopupMenu(RTIMainPanelActivity.this, hiddenContextMenuButton);
            // The normal menu's check marks and icons are set from the cached flags, as
            // onPrepareOptionsMenu does for the options menu.
            if( m_bDemoDatabase)
            {
                MenuInflater inflater = menu.getMenuInflater();
                inflater.inflate(R.menu.main_panel_demo_menu, menu.getMenu());
            }
            else
            {
                MenuInflater inflater = menu.getMenuInflater();
                inflater.inflate(R.menu.main_panel_menu, menu.getMenu());

                MenuItem item;
                item = menu.getMenu().findItem(R.id.menuSavePassword);
                boolean bSavePasswordFlag = RTIDatabaseCache.getSavePasswordFlag();
                item.setChecked(bSavePasswordFlag);
                if(bSavePasswordFlag)
                    item.setIcon(R.drawable.btn_check_buttonless_on);
                else
                    item.setIcon(R.drawable.btn_check_buttonless_off);

                item = menu.getMenu().findItem(R.id.menuScaleToDevice);
                boolean bScaleFlag = RTIDatabaseCache.getScaleToDeviceFlag();
                item.setChecked(bScaleFlag);
                if(bScaleFlag)
                    item.setIcon(R.drawable.btn_check_buttonless_on);
                else
                    item.setIcon(R.drawable.btn_check_buttonless_off);
            }

            // Choices go through onOptionsItemSelected so the popup and the options menu behave
            // alike; after a choice the anchor button is removed from the view.
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem)
                {
                    onOptionsItemSelected(menuItem);
                    currentView.removeView(hiddenContextMenuButton);
                    return true;
                }
            });
            menu.show();
        }
    };

    //==========================================================================
    // Touch listener for switches
    private View.OnTouchListener mOnTouchSwitchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Hands the event to the switch so it can update itself, then runs buttonWasPressed on
            // ACTION_UP. Switches get no release handling and no wake-up swallowing. Every event
            // is consumed, and any exception is printed and dropped.
            try
            {
                // special code for RTiSwitch
                if(view != null)
                    view.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
	                // Process button pressed
                    if( view instanceof RTISwitch)
                    {
                        buttonWasPressed(view);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }
    };

    //==========================================================================
    // Touch listener for all controls
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Shared by sustained buttons, swipe and video views and the page background. A touch
            // that only wakes the screen is swallowed. Otherwise object views get press and
            // release handling, and any other view (the page itself) runs the long-press
            // reconfigure timer.
            try
            {
                // wake up the screen on a touch event, and ignore the touch at the same time
                if( backlightControl.ScreenTouch())
                {
                    // Only a view that was clickable is remembered, so the delayed re-enable never
                    // makes a normally unclickable view clickable.
                    if( view.isClickable())
                        m_ignoreWakeupbutton = view;
                    view.setClickable( false);

                    // enable clickable after a slight delay
                    Handler handler = new Handler();
                    // After 50 ms the remembered view is clickable again, so this wake touch has
                    // no effect but the next touch works as usual.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if( m_ignoreWakeupbutton != null)
                                m_ignoreWakeupbutton.setClickable(true);
                        }
                    }, 50 /*50ms*/);
                    
                    // Returning false leaves the event unconsumed by this listener; the press and
                    // release code below is skipped for this touch.
                    return false;
                }

                // The listener consumes the event by returning true, so the view's own
                // onTouchEvent is called here so that it still updates its state.
                if( view != null)
                    view.onTouchEvent(event);
                if (view instanceof RTIObjectInterface)
                {
                    // get button interface to see if button needs to sustain and/or delay the button down
                    RTIObjectInterface buttonInterface = (RTIObjectInterface) view;

                    if (buttonInterface != null)
                    {
                        // A pending delayed press is sent before the release, so a tap shorter
                        // than 150 ms still produces press then release in that order.
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            synchronized (this)
                            {
                                if (m_buttonToProcessDown != null)
                                {
                                    buttonWasPressed(m_buttonToProcessDown);
                                    m_buttonToProcessDown = null;
                                }
                            }
                            buttonWasReleased(view);
                        }
                        else if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            // For delay-down buttons the press is held back 150 ms; if the gesture
                            // is cancelled first, nothing is sent.
                            if (buttonInterface.getDelayButtonDown())
                            {
                                synchronized (this)
                                {
                                    m_buttonToProcessDown = view;
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // The release path may already have sent and cleared
                                            // the deferred press; this check stops it being sent
                                            // twice.
                                            if (m_buttonToProcessDown != null)
                                            {
                                                buttonWasPressed(m_buttonToProcessDown);
                                                m_buttonToProcessDown = null;
                                            }
                                        }
                                    }, 150 /*150ms*/);
                                }
                            }
                            else
                                buttonWasPressed(view);
                        }
                        else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                        {
                            synchronized (this)
                            {
                                // Dropping the deferred press means a cancelled gesture, such as a
                                // scroll taking over, sends neither press nor release.
                                m_buttonToProcessDown = null;
                            }
                        }
                    }
                }
                else
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN )
                    {
                        // Each DOWN schedules the flag to be set 15 seconds later; the UP below
                        // removes it, so only a hold of at least that long leaves the flag set.
                        mBGLongPresshandler.postDelayed(mBGLongPressRunnable, kLongPressReconfigureTime);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        mBGLongPresshandler.removeCallbacks( mBGLongPressRunnable);
                        // The dialog opens on release, not when the timer fires, and the flag is
                        // cleared so the next touch starts again.
                        if( mBGLongPressDetected)
                        {
                            mBGLongPressDetected = false;
                            DisplayReconfigureAlertDialog();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }
    };

    // startup handler for checking if need to upgrade to latest production firmware from server
    private Handler CheckForFirmwareUpdateHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Asks Netfind to run its startup firmware check with this activity as context; other
            // message codes pass straight to the base handler.
            if (msg.what == kiStartupCheckForFirmwareUpdate)
            {
                // check for firmware upgrade
                Log.i("RTIFirmware", "Main - CheckForFirmwareUpdateHandler() - calling Netfind.HandleStartupCheckForFirmwareUpdate()");

                Netfind.HandleStartupCheckForFirmwareUpdate(RTIMainPanelActivity.this);
            }
            super.handleMessage(msg);
        }
    };

    //==========================================================================
    // Redo database as demo
    private void demoDBCopyComplete()
    {
        // Runs on the UI thread from RTICopyDatabaseTask.onPostExecute once a copy finishes
        // without being cancelled. It opens the demo database, starts the backlight and handlers,
        // applies orientation and shows currentPage; any failure sends the user back with
        // RESULT_RECONFIGURE.
        try
        {
            // reopen database and update stack configuration
            RTIModel.openDatabase(this, "rtipanel_demo.db");
            demoCopyTask = null;
            backlightControl.InitBacklight(this);

            // restart all the message handlers and orientation settings
            AddStackMessageHandlers();
            // Orientation from the model's bit flags: portrait only gives sensor portrait,
            // landscape only or neither gives sensor landscape, and both leaves the requested
            // orientation untouched so the device can rotate freely.
            boolean bPortrait = (RTIModel.getSupportedOrientations() & RTIConstants.RTIPANEL_ORIENTATION_PORTRAIT) != 0;
            boolean bLandscape = (RTIModel.getSupportedOrientations() & RTIConstants.RTIPANEL_ORIENTATION_LANDSCAPE) != 0;
            if( bPortrait)
            {   // if only portrait, then only set to portrait, otherwise allow autorotation
                if( !bLandscape)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            else
            {   // not portrait, so set to landscape
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            changeToPage(currentPage, false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            returnToWelcome(RESULT_RECONFIGURE);
        }
    }

    //==========================================================================
    // Handle license notification by alert message and canceling tunnel
    private void handleLicenseNotification()
    {
        // A license failure drops the connection whenever the stack is not in configured mode,
        // then shows the error dialog unless it is already visible; its Cancel button only closes
        // it.
        if(TWStack.GetOperationMode() != TWStack.OperationMode.OPERATION_MODE_CONFIGURED)
        {
            TWStack.Unconfigure();
        }

        if(licenseAlertDialog == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.license_error_msg)
                   .setCancelable(false)
                   .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                   {
                        public void onClick(DialogInterface dialog, int id)
                        {
                             dialog.cancel();
                        }
                   });
            licenseAlertDialog = builder.create();
            licenseAlertDialog.setTitle(R.string.license_error_title);
            licenseAlertDialog.setIcon(R.drawable.icon);
        }
        if( licenseAlertDialog != null)
            if( !licenseAlertDialog.isShowing())
                licenseAlertDialog.show();
    }

    //==========================================================================
    // onCreate - initialize activity
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Any exception during setup finishes the activity with RESULT_CANCELED through
        // returnToWelcome.
        try
        {
            super.onCreate(savedInstanceState);

            Window window = getWindow();
            window.setFormat(PixelFormat.RGBA_8888);
            window.addFlags( WindowManager.LayoutParams.FLAG_DITHER);

            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Only a default; a saved instance state below replaces it with the page that was
            // showing.
            currentPage = 0;    // default
            m_bDemoDatabase = false;
            if (getIntent() != null)
            {
                // A demo launch also marks the splash screens as shown in RTIApplication, so they
                // are skipped later.
                m_bDemoDatabase = getIntent().getBooleanExtra(RequestIntentKeys.kDemoDatabase, false);
                if( m_bDemoDatabase)
                    RTIApplication.m_bSplashShown = true;   // bypass splash screens if first run was demo mode
            }

            if(savedInstanceState != null)
            {
                currentPage = savedInstanceState.getInt(kSavedInstanceDataKey_CurrentPage);
                pageStack = savedInstanceState.getIntegerArrayList(kSavedInstanceDataKey_PageStack);
            }
            else
            {
                pageStack = new ArrayList<>();
            }

            // no title bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The progress layout appears only when no demo database file exists yet; the copy
            // task runs either way and ends in demoDBCopyComplete.
            if( m_bDemoDatabase)
            {   //this started as a demo database, so need to copy it
                if( demoCopyTask == null)
                {
                    if (!RTIModel.demoDatabaseExists(this))
                        setContentView(R.layout.demo_copy_progress);

                    RTICopyDatabaseTask task = new RTICopyDatabaseTask();
                    demoCopyTask = task;
                    task.execute();
                }
            }
            else
            {
                // A database that fails to open leaves nothing to show, so the user goes back to
                // reconfigure.
                if( !RTIModel.openDatabase(this, RTIDatabaseCache.getDatabaseName()))
                {   // can't open the existing database, so have to start over
                    returnToWelcome(RESULT_RECONFIGURE);
                    return;
                }

                // first time here, so initialize the connection.
                if(TWStack.GetOperationMode() != TWStack.OperationMode.OPERATION_MODE_CONFIGURED)
                {
                    // The gateway address may include a port, for example "host:5000" gives
                    // address "host" and port 5000, while a plain "host" keeps the default stack
                    // port.
                    String address = RTIModel.getGatewayAddress();
                    String [] addressArray = address.split(":");
                    int port = RTIConstants.RTIPANEL_STACK_PORT;
                    if( addressArray.length > 1)
                    {
                        address = addressArray[0];
                        // A port that is not a decimal number throws NumberFormatException, which
                        // the outer catch turns into RESULT_CANCELED.
                        port = Integer.parseInt(addressArray[1],10);
                    }

                    // start the tunnelworks client running
                    TWStack.Configure(address, port, RTIModel.getMyAddress(), RTIModel.getClientID(),
                                      RTIModel.getRandomData(), RTIModel.getServerKey(), RTIModel.getClientKey(),
                                      RTIModel.getMyEID());
                }
            }
        }
        catch(Exception e)
        {
            returnToWelcome(RESULT_CANCELED);
        }
    }

    //==========================================================================
    // onKeyUp - cancel the long-press timeout when the back key is released
    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event)
    {
        if( keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Releasing Back before the long-press timeout cancels the pending popup menu.
            backHandler.removeCallbacks( backButtonRunnable);
        }

        return super.onKeyUp(keyCode, event);
    }

    //==========================================================================
    // onKeyDown - detect back key and launch long-press timeout
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event)
    {
        if( keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back held for the system's long-press timeout opens the hidden popup menu; super
            // still gets the key, so normal back handling is not blocked.
            backHandler.postDelayed( backButtonRunnable, ViewConfiguration.getLongPressTimeout());
        }
        return super.onKeyDown(keyCode, event);
    }

    //==========================================================================
    // onDestroy - called when view is being destroyed
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases RTIModel's caches when the activity is destroyed.
        RTIModel.flushCaches(this);
    }

    //==========================================================================
    // onPause - called when activity is paused
    @Override
    public void onPause()
    {
        // Shutdown order matters: the backlight stops, any demo copy is cancelled, the view stops
        // sending control values, handlers are removed before the stack is told it is leaving the
        // foreground, and the database closes last.
        super.onPause();

        backlightControl.onPause(this);

        // shut down the copy database task if it's running
        if(demoCopyTask != null)
        {
            // The background copy keeps running until copyDemoDatabase returns; because the task
            // is flagged as cancelled, its onPostExecute then deletes the partial demo file
            // instead of opening it.
            demoCopyTask.stopCopy();
            demoCopyTask = null;
        }

        // stop queueing control values on the view
        if(currentView != null)
            currentView.stopControlProcessing();

        // remove stack message handlers and make sure TW stack knows it's offline
        RemoveStackMessageHandlers();

        if( !m_bReturningToWelcomeScreen)
            TWStack.LeavingForeground();

        RTIModel.closeDatabase(this, false);
    }

    //==========================================================================
    // onResume - called when activity is resumed from paused or stopped state
    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            // Cleared on each resume so that a later pause reports leaving the foreground again.
            m_bReturningToWelcomeScreen = false;
            boolean bDemoDatabase = false;
            if (getIntent() != null)
            {
                bDemoDatabase = getIntent().getBooleanExtra(RequestIntentKeys.kDemoDatabase, false);
            }
            // On first launch onCreate has already started the copy, so demoCopyTask is non-null
            // and none starts here; after a pause, which cancels and clears the task, a new copy
            // starts.
            if( bDemoDatabase)
            {   //this started as a demo database, so need to copy it
                if( demoCopyTask == null)
                {
                    if (!RTIModel.demoDatabaseExists(this))
                        setContentView(R.layout.demo_copy_progress);

                    RTICopyDatabaseTask task = new RTICopyDatabaseTask();
                    demoCopyTask = task;
                    task.execute();
                }
            }
            else
            {
                // The result is not checked here; later calls that fail on a closed database throw
                // into the catch, which finishes with RESULT_CANCELED.
                RTIModel.openDatabase(this, RTIDatabaseCache.getDatabaseName());
                backlightControl.InitBacklight(this);
                RTIEthernetInfo ethernetInfo = new RTIEthernetInfo();
                // Ethernet settings are applied only when the model provides them.
                if (RTIModel.getEthernetInfo(ethernetInfo))
                    RTIFileUtilities.ethernetConfig(ethernetInfo);

                // get the TWStack up and running on resume in case it was left paused on the prior onPause
                TWStack.EnteringForeground();

                // This can call finish, but finish does not stop this method, so the handlers are
                // still added and the page change still posted; onPause removes the handlers
                // again.
                CheckForFileVersionChange();

                AddStackMessageHandlers();

                boolean bPortrait = (RTIModel.getSupportedOrientations() & RTIConstants.RTIPANEL_ORIENTATION_PORTRAIT) != 0;
                boolean bLandscape = (RTIModel.getSupportedOrientations() & RTIConstants.RTIPANEL_ORIENTATION_LANDSCAPE) != 0;
                if( bPortrait)
                {   // if only portrait, then only set to portrait, otherwise allow autorotation
                    if( !bLandscape)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                else
                {   // not portrait, so set to landscape
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }

                // change to the current page after a short delay
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        changeToPage(currentPage, false);
                    }
                }, 60);

            }
        }
        catch(Exception e)
        {
            returnToWelcome(RESULT_CANCELED);
        }

        // handle any uncaught exceptions by logging them first
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
    }

    //==========================================================================
    // shouldAutorotateToInterfaceOrientation
    public boolean shouldAutorotateToInterfaceOrientation( int orientation)
    {
        // Not an Activity callback; it checks a Configuration orientation value against the
        // model's supported orientation flags and returns false for any other value.
        if( orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            return ((RTIModel.getSupportedOrientations() & RTIConstants.RTIPANEL_ORIENTATION_PORTRAIT) != 0);
        }
        else if( orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            return ((RTIModel.getSupportedOrientations() & RTIConstants.RTIPANEL_ORIENTATION_LANDSCAPE) != 0);
        }

        return false;
    }

    //==========================================================================
    // onLowMemory - called when OS indicates low memory
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Releases RTIModel's caches and the shared dynamic image cache when the system reports
        // low memory.
        RTIModel.flushCaches(this);
        RTIDynamicImageCache.flushCache();
    }

    //==========================================================================
    // createViewForPage() - create a view containing the objects for the
    // specified page
    private RTIMainPanelView createViewForPage( int page)
    {

        // Builds a page: loadPage returns the page's controls sized for the visible frame and
        // scale setting, each object gets the listener its type needs, its value and layout, and
        // then the page's sysvars, list sysvars and dynamic image sysvars are subscribed.
        RTIMainPanelView mainLayout = new RTIMainPanelView(this);
 
        // add a small 1x1 transparent button to the layout
        Button spaceButton = new Button(this);
        // A 1x1 transparent button added as the first child of every page.
        spaceButton.setWidth(1);
        spaceButton.setHeight(1);
        spaceButton.setBackgroundColor(Color.TRANSPARENT);
        mainLayout.addView( spaceButton, 1, 1);

        // load the page and get list of objects for the page
        Configuration config = getResources().getConfiguration();
        RTIDeviceSize deviceInfo = new RTIDeviceSize();
        getCurrentDeviceInfo( deviceInfo);
        boolean bScaleToDevice = RTIDatabaseCache.getScaleToDeviceFlag();
        // Layout depends on the current orientation, the scale-to-device flag and the visible
        // frame size, so changing any of them needs the page rebuilt.
        List<View> views = RTIModel.loadPage(this, this, page, config.orientation, bScaleToDevice, deviceInfo);

        // set background for page
        mainLayout.setBackground( page, config.orientation);

        // add each view after creating listeners for views that need such
        for( View view : views)
        {
            // Only views that implement RTIObjectInterface are set up and added; any other view
            // returned by loadPage is not placed on the page.
            if( view instanceof RTIObjectInterface)
            {
                try
                {
                    // add listeners for button touch
                    RTIObjectInterface buttonInterface = (RTIObjectInterface) view;
                    // The checks are in priority order: a sustained control gets mOnTouchListener
                    // even if it is a switch, and a view that matches none of the branches gets no
                    // touch listener here.
                    if( buttonInterface.shouldSustain())
                    {   // add touch listener for sustained buttons
                        view.setOnTouchListener( mOnTouchListener);
                    }
                    else if( view instanceof RTISwitch)
                    {   // add touch listener for switches
                        view.setOnTouchListener( mOnTouchSwitchListener);
                    }
                    else if( view instanceof RTIBarGraph)
                    {   // seek bar listener for bar graphs
                        RTIBarGraph barGraph = (RTIBarGraph)view;
                        barGraph.setOnSeekBarChangeListener( this);
                    }
                    else if( view instanceof RTISwipeView)
                    {
                        RTISwipeView swipeView = (RTISwipeView)view;
                        swipeView.Initialize( mOnTouchListener, backlightControl);
                    }
                    else if( view instanceof RTIRTSPVideo)
                    {
                        RTIRTSPVideo videoView = (RTIRTSPVideo)view;
                        videoView.ConstructPlayer( RTIMainPanelActivity.this, mOnTouchListener, backlightControl);
                    }

                    // make sure values are initially set for all objects on the page
                    buttonInterface.sysvarChanged( config.orientation);
                    buttonInterface.addToRelativeLayout(this, mainLayout, config.orientation, deviceInfo);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // subscribe to all sysvars on the page
        TWStack.SubscriptionInfo[] sysvars = RTIModel.getSysvarsForPage( page);
        // Subscribing as the page is built lets its values arrive while it is shown;
        // handleTCPConnectNotification repeats the first two subscriptions after a reconnect.
        TWStack.AddSubscriptions( sysvars);

        // subscribe to all list sysvars on the page
        TWStack.SubscriptionInfo[] listSysvars = RTIModel.getListSysvarsForPage( page);
        TWStack.AddListSubscriptions( listSysvars);

        // subscribe to all dynamic image sysvars on the page
        List<Integer> dynamicImageSysvars = RTIModel.getDynamicImageSysvarsForPage(page);
        dynamicImageCache.addSubscriptions( dynamicImageSysvars);

        return mainLayout;
    }

    //==========================================================================
    // changeToPage() - user or system triggered page change
    private void changeToPage( int newPage, boolean savePageInHistory)
    {
        // process back page navigation
        if( RTIConstants.RTIPANEL_PAGELINK_PREVIOUS == newPage)
        {
            // A previous-page link never adds to history; it pops the last entry, for example a
            // history of [0, 4, 7] returns to page 7 and leaves [0, 4], and an empty history goes
            // to page 0.
            savePageInHistory = false;
            if( pageStack.size() > 0)
            {   //get the page off the back of the stack
                newPage = pageStack.remove( pageStack.size()-1);
            }
            else
            {   // default to home page
                newPage = 0;
            }
        }

        // check page number against size of database
        int maxPage = RTIModel.getMaxPage();
        // Valid pages are 0 to maxPage - 1; an out-of-range page leaves the current view and
        // history unchanged and skips the sustain reset.
        if( newPage < 0 || newPage >= maxPage)
        {   // invalid page number
            return;
        }

        // create the new view
        RTIMainPanelView view = null;
        try
        {
            // A failure while building the page is treated as a null view.
            view = createViewForPage( newPage);
        }
        catch(Exception e)
        { }

        // add an on-touch listener to the view
        if( view != null)
            view.setOnTouchListener(mOnTouchListener);

        // if view couldn't be loaded, then there is a database problem and user should reconfigure
        if( view == null && currentView == null)
        {   // create and return error here
            returnToWelcome(RESULT_CANCELED);
        }

        if( view != null)
        {
            if( savePageInHistory)
            {
                // The page being left is pushed, not the new one, so a later previous-page link
                // returns to it.
                pageStack.add(currentPage);

                // trim the start of the pageStack if it exceeds threshold
                if( pageStack.size() > kiPageStackTrimAtLimit)
                {
                    // Removing index 0 drops the oldest history first.
                    while (pageStack.size() > kiPageStackTrimToLimit)
                    {
                        try
                        {
                            pageStack.remove(0);
                        }
                        catch(Exception e)
                        {
                            Log.i("RTIMainPanelActivity", "Exception trimming page stack list");
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }

            // currentPage changes only once the new view has been built.
            currentPage = newPage;

            // set the new view
            setContentView(view);
            // The new view is set as the content before the old one is stopped and emptied, so the
            // screen is never left without a view.
            if( currentView != null)
            {
                currentView.stopControlProcessing(); // doing this so that no control messages are sent for a view that is discarded
                currentView.removeAllViews();
            }
            currentView = view;         // make the new view the current view
        }

        // reset the sustain after a page change
        TWStack.SetSustain(false);
    }

    //==============================================================================
    // StartNewActivity()
    private void startNewActivity(String packageName, String className)
    {
        // packageName is first treated as an installed package and launched, using className as
        // the component when one is given; if no launch intent exists it is parsed as a URI and
        // opened with ACTION_VIEW. Nothing happens when no activity can handle the intent, and any
        // exception is ignored.
        Intent intent;

        try
        {
            // make an intent for loading the activity
            intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if( intent != null )
            {
                if( className.length() > 0)
                    intent.setComponent(new ComponentName(packageName, className));
            }
            else
            {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(packageName));
            }

            // if the activity exists, try to start it, otherwise do nothing
            List<ResolveInfo> act_list =  getPackageManager().queryIntentActivities(intent,0);
            if( act_list.size() > 0)
            {
                try
                {
                    // NEW_TASK starts the other app in its own task rather than on top of this
                    // activity's stack.
                    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                catch( ActivityNotFoundException ex)
                {
                    // activity could not be started, so ignore
                }
            }
        }
        catch( Exception e)
        {
            // activity could not be started, so ignore
        }
    }

    //==========================================================================
    // buttonWasPressed - take action on button having been pressed
    private void buttonWasPressed(View view)
    {
        // A press can do three independent things, in this order: send the button's trigger code
        // to its destination, play its beep, and follow its page link. A missing trigger code,
        // sound clip or link (-1 or null) just skips that step.
        int id = view.getId();
        int triggerCode;

        // Send DCL command for the button
        if( view instanceof RTIObjectInterface)
        {
            RTIObjectInterface buttonInterface = (RTIObjectInterface)view;
            // A trigger code goes out only when the control wants button events and the model has
            // a code for its id.
            if (buttonInterface.sendButtonEvents())
            {
                if ((triggerCode = RTIModel.getTriggerCodeForButton(id)) != -1)
                {
                    // The sustain state for this button is set before the trigger is sent; a
                    // release or a page change sets it back to false.
                    TWStack.SetSustain(buttonInterface.shouldSustain());
                    TWStack.SendTriggerCode(triggerCode, RTIModel.getDestinationAddressForButton(id));
                }
            }
        }

        // play any associated beep
        File beepFile = RTIModel.getSoundClipFile(this, id, true);
        if( beepFile != null)
        {
            playWavFile( beepFile);
        }

        // link to any associated page
        boolean [] savePageInHistory = new boolean[1];
        savePageInHistory[0] = true;
        int newPage;
        if( (newPage = RTIModel.getLinkedPageForButton(id, savePageInHistory)) != -1)
        {
            if( newPage != currentPage)
            {
                changeToPage(newPage, savePageInHistory[0]);
            }
        }
    }

    //==========================================================================
    // buttonWasReleased - take internal RTI action on button having been released
    private void buttonWasReleased(View view)
    {
        // On release, the button's control string selects a local command: close the panel, open
        // another app or URI, send or write logs, change volume, or start or stop video. A button
        // with no control string only has its sustain cleared.
        int id;
        RTIButton button = (RTIButton)view;
        if( button == null)
            return;

        // reset the sustain after a button release
        TWStack.SetSustain(false);

        id = button.getId();
        String controlString = RTIModel.getControlStringForButton(id);
        if (controlString == null)
        {
            return;
        }

        if (controlString.equalsIgnoreCase("IOS!CLOSEVIEW"))
        {
            // Closing the view unconfigures the stack and finishes with RESULT_RECONFIGURE.
            returnToWelcome(RESULT_RECONFIGURE);
        }
        else if (controlString.startsWith("OPENURL!"))
        {
            // Drops the 8-character "OPENURL!" prefix; "OPENURL!pkg!cls" gives package "pkg" and
            // class "cls", while a target with no '!' is a package or URI with an empty class
            // name.
            String openCommand = controlString.substring(8);

            // break out any parameters
            String packageName;
            String className;
            int separatorIndex = openCommand.indexOf("!");
            if( separatorIndex >= 0)
            {
                packageName = openCommand.substring(0, separatorIndex);
                className = openCommand.substring( separatorIndex + 1);
            }
            else
            {
                packageName = openCommand;
                className = "";
            }

            startNewActivity( packageName, className);
        }
        else if (controlString.startsWith("IOS!SENDLOGS"))
        {
            Log.i("RTIPanelAndroid", "IOS!SENDLOGS - sending log file");
            // Dumps the current log buffer to a file in the app's files directory; waitFor blocks
            // the UI thread until logcat exits so the file is complete before it is shared.
            File filelocation = new File(RTIMainPanelActivity.this.getFilesDir(), "logcat.txt");
            try
            {
                String path = filelocation.getAbsolutePath();
                Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-f", path }).waitFor();
            }
            catch (IOException | InterruptedException e)
            {
                e.printStackTrace();
            }

            String toEmail = "logs@example.com";
            Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The file is shared through the app's FileProvider authority with a read grant, so
            // the receiving app can open it without storage permission; the user picks the app
            // from a chooser.
            Uri path = FileProvider.getUriForFile(RTIMainPanelActivity.this.getApplicationContext(), "com.bravivel.rtipanel.myfileprovider", filelocation);
            myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            myIntent.putExtra(Intent.EXTRA_STREAM, path);
            myIntent.setType("text/plain");
            myIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
            myIntent.putExtra(Intent.EXTRA_SUBJECT, "RTiPanel Android LogCat Attachment");
            myIntent.putExtra(Intent.EXTRA_TEXT, "Please see the attached logcat.txt");
            startActivity(Intent.createChooser(myIntent, "RTiPanel LogCat Send"));
        }
        else if (controlString.startsWith("IOS!LOGMESSAGE"))
        {
            // Everything after the 14-character "IOS!LOGMESSAGE" prefix is logged as is, including
            // any separator right after the prefix.
            String message = controlString.substring(14);
            Log.i("RTIPanelAndroid", "IOS!USER MESSAGE: " + message);
        }
        else if( controlString.contentEquals( "INTERCOM!VOL_UP")
                 || controlString.contentEquals( "RTSP!VOL_UP"))
        {
            // RTSP commands always adjust the music stream; intercom commands use the music stream
            // only when some video on the page carries audio, and the voice call stream otherwise.
            boolean includesAudio = false;
            if( controlString.contentEquals( "RTSP!VOL_UP"))
                includesAudio = true;
            else
            {
                // look through the views to see if any includes an audio stream
                int numChildViews = currentView.getChildCount();
                for (int i = 0; i < numChildViews; i++)
                {
                    View childView = currentView.getChildAt(i);
                    if( childView instanceof RTIRTSPVideo)
                    {
                        RTIRTSPVideo rtspView = (RTIRTSPVideo)childView;
                        if( rtspView.includesAudio())
                            includesAudio = true;
                    }
                }
            }

            AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
            // Flag 0 changes the volume without showing the system volume panel.
            am.adjustStreamVolume( includesAudio ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0);
       }
        else if( controlString.contentEquals( "INTERCOM!VOL_DOWN")
                 || controlString.contentEquals( "RTSP!VOL_DOWN"))
        {
            boolean includesAudio = false;
            if( controlString.contentEquals( "RTSP!VOL_DOWN"))
                includesAudio = true;
            else
            {
                // look through the views to see if any includes an audio stream
                int numChildViews = currentView.getChildCount();
                for (int i = 0; i < numChildViews; i++)
                {
                    View childView = currentView.getChildAt(i);
                    if( childView instanceof RTIRTSPVideo)
                    {
                        RTIRTSPVideo rtspView = (RTIRTSPVideo)childView;
                        if( rtspView.includesAudio())
                            includesAudio = true;
                    }
                }
            }
            AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
            am.adjustStreamVolume( includesAudio ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0);
        }
        else if( controlString.startsWith( "INTERCOM!VOL_SET")
                 || controlString.startsWith( "RTSP!VOL_SET"))
        {
            boolean includesAudio = false;
            if( controlString.startsWith( "RTSP!VOL_SET"))
                includesAudio = true;
            else
            {
                // look through the views to see if any includes an audio stream
                int numChildViews = currentView.getChildCount();
                for (int i = 0; i < numChildViews; i++)
                {
                    View childView = currentView.getChildAt(i);
                    if( childView instanceof RTIRTSPVideo)
                    {
                        RTIRTSPVideo rtspView = (RTIRTSPVideo)childView;
                        if( rtspView.includesAudio())
                            includesAudio = true;
                    }
                }
            }

            AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
            int maxVolume = am.getStreamMaxVolume(includesAudio ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            // The percentage follows the first ':'; with a 15-step stream, "RTSP!VOL_SET:50" gives
            // round(15 * 50 / 100) = round(7.5) = 8. With no ':' the whole string is parsed and
            // throws NumberFormatException, which the calling touch listener catches.
            int volPercent = Integer.parseInt( controlString.substring( controlString.indexOf(':') + 1));
            int volLevel = Math.round((maxVolume * volPercent) / 100f);
            am.setStreamVolume( includesAudio ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL, volLevel, 0);

            // For the intercom voice stream, the percentage is also stored in the stack's VOIP
            // volume sysvar.
            if( !includesAudio)
            {
                // save off volume level as system variable
                TWStack.SetDBEntryAsInt(RTISysvarConstants.k_SYSVAR_ID_VOIP_VOLUME, volPercent);
            }
        }
        else if (controlString.startsWith("RTSP!PLAY"))
        {
            // go through views, and start playing the video
            int numChildViews = currentView.getChildCount();
            // Only direct children of the current view are checked; a swipe view forwards the
            // command to its own video children.
            for( int i = 0; i < numChildViews; i++)
            {
                View childView = currentView.getChildAt(i);
                if (childView instanceof RTIRTSPVideo)
                {
                    RTIRTSPVideo rtspView = (RTIRTSPVideo) childView;
                    rtspView.StartPlaying();
                } else if (childView instanceof RTISwipeView)
                {
                    RTISwipeView swipeView = (RTISwipeView) childView;
                    swipeView.StartChildPlaying();
                }
            }
        }
        else if (controlString.startsWith("RTSP!STOP"))
        {
            // go through views, and stop playing the video
            int numChildViews = currentView.getChildCount();
            for( int i = 0; i < numChildViews; i++)
            {
                View childView = currentView.getChildAt(i);
                if (childView instanceof RTIRTSPVideo)
                {
                    RTIRTSPVideo rtspView = (RTIRTSPVideo) childView;
                    // Stops every video on the page, and each swipe view stops its children.
                    rtspView.StopPlaying(true);
                } else if (childView instanceof RTISwipeView)
                {
                    RTISwipeView swipeView = (RTISwipeView) childView;
                    swipeView.StopChildPlaying();
                }
            }
        }
    }

    //==========================================================================
    // childControlTouchEvent - when a child control is touched, then send a touch event which is used to wake up the screen
    public boolean childControlTouchEvent(View view)
    {
        // wake up the screen on a touch event
        if( backlightControl.ScreenTouch())
        {
            // Called by child controls; it uses the same wake-up rule as mOnTouchListener. It
            // returns true when the touch only woke the screen and must be ignored, and false when
            // the control should handle it.
            if( view.isClickable())
                m_ignoreWakeupbutton = view;
            view.setClickable( false);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if( m_ignoreWakeupbutton != null)
                        m_ignoreWakeupbutton.setClickable(true);
                }
            }, 50 /*50ms*/);

            return true;
        }

        return false;
    }

    //==========================================================================
    // playWavFile - plays the given sound file
    private void playWavFile( File soundFile)
    {
        // Reuses the single static player: a playing clip is stopped and the player reset to idle,
        // which setDataSource needs, so a new beep cuts off the previous one. Any failure is
        // printed and the clip is skipped.
        try
        {
            FileInputStream fin = null;

            if (mediaPlayer == null)
            {
                mediaPlayer = new MediaPlayer();
            }
            else
            {
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.stop();
                }

                mediaPlayer.reset();
            }

            if( mediaPlayer != null)
            {
                // Load the sound into FileInputStream
                fin = new FileInputStream( soundFile);
                // Supply mp with inputstream
                mediaPlayer.setDataSource(fin.getFD());
                // The stream can be closed right after setDataSource returns because MediaPlayer
                // keeps its own handle to the file descriptor.
                fin.close();
                // prepare is synchronous, so start follows only after the clip is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();

            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //==========================================================================
    // handleSysvarChangeNotification() - handle a sysvar change notification
    private void handleSysvarChangeNotification( Bundle data)
    {
        // get the sysvar ID of the changed sysvar
        int sysvarID = data.getInt("SysvarID");

        // get a list of buttons for the sysvar
        List<Integer> buttonIDs = RTIModel.getButtonsForSysvar(sysvarID, currentPage);

        // Call the sysvarChanged method for each button
        Configuration config = getResources().getConfiguration();
        for( Integer button : buttonIDs)
        {
            View view = findViewById( button);
            if( view instanceof RTIObjectInterface)
            {
                RTIObjectInterface buttonInterface = (RTIObjectInterface) view;
                buttonInterface.sysvarChanged(config.orientation);
            }
        }
    }

    //==========================================================================
    // handleChangePageNotification() - handle a page change notification
    private void handleChangePageNotification( Bundle data)
    {
        // get new page from bundle
        int newPage = data.getInt("PageIndex");
        // Page numbers in this message are one-based and shifted to zero-based, for example 3
        // shows page 2; negative values pass through unchanged to changeToPage.
        if( newPage >= 0)
        {
            newPage--;
        }
        boolean savePageInHistory = data.getBoolean("SavePageInHistory");

        // change the page, and add old page to the stack
        changeToPage( newPage, savePageInHistory);
    }

    //==========================================================================
    // handleBeepNotification() - handle a beep notification
    private void handleBeepNotification( Bundle data)
    {
        // get beep index from bundle
        int beepIndex = data.getInt("BeepIndex");

        // find beep clip with the index
        File soundFile = RTIModel.getSoundClipFile(this, beepIndex, false);
        if( soundFile != null)
        {
            // play the clip
            playWavFile( soundFile);
        }
    }

    //==========================================================================
    // handleTCPConnectNotification() - handle a TCP connection notification
    private void handleTCPConnectNotification( Bundle data)
    {
        // subscribe to all sysvars for the current page
        TWStack.SubscriptionInfo[] sysvars = RTIModel.getSysvarsForPage( currentPage);
        // Subscriptions for the shown page are added again on each TCP connection so its values
        // are refreshed after a reconnect.
        TWStack.AddSubscriptions( sysvars);

        // subscribe to all list sysvars for the current page
        TWStack.SubscriptionInfo[] listSysvars = RTIModel.getListSysvarsForPage( currentPage);
        TWStack.AddListSubscriptions( listSysvars);
    }

    //==========================================================================
    // handlePasswordRequest() - request password
    private void handlePasswordRequest()
    {
        byte [] password = RTIDatabaseCache.getPassword();

        // A cached encrypted password is sent at once; otherwise RTIPasswordActivity is started
        // and its result arrives in onActivityResult.
        if( password.length > 0)
        {   // If a password exists in cache, then use it
            TWStack.EnterEncryptedPassword(password);
        }
        else
        {   // no password in cache, so get it from the user
            Intent intent = new Intent(this, RTIPasswordActivity.class);
            intent.putExtra( "return_on_timeout", false);
            intent.putExtra( "save_password", RTIDatabaseCache.getSavePasswordFlag());

            startActivityForResult( intent, RequestCodes.kPassword);
        }
    }


    //==========================================================================
    // handleIncorrectPassword() - get user to enter correct password
    private void handleIncorrectPassword()
    {
        // display password failed message, then ask for the password again
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog's only button both dismisses it and reopens password entry with the current
        // save-password setting.
        builder.setMessage(R.string.password_error_msg)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        Intent intent = new Intent(RTIMainPanelActivity.this, RTIPasswordActivity.class);
                        intent.putExtra("return_on_timeout", false);
                        intent.putExtra("save_password", RTIDatabaseCache.getSavePasswordFlag());
                        startActivityForResult(intent, RequestCodes.kPassword);
                    }
                });

        AlertDialog passwordErrorAlertDialog = builder.create();
        if( passwordErrorAlertDialog != null)
        {
            passwordErrorAlertDialog.setTitle( "Incorrect Password");
            passwordErrorAlertDialog.setIcon(R.drawable.icon);
            passwordErrorAlertDialog.show();
        }
    }

    //==========================================================================
    // passwordEntered() - user has entered the password, so save and enter it
    private void passwordEntered( String password, boolean bSavePassword)
    {
        try
        {
            // The password is encrypted once and the same bytes are cached (only if saving is on)
            // and sent; turning saving off also clears any stored copy. Failures are printed and
            // nothing is sent.
            byte[] byteArray = TWStack.EncryptPassword(password);

            // save off the password
            if (bSavePassword)
                RTIDatabaseCache.setPassword(byteArray);
            else
                RTIDatabaseCache.clearPassword();

            RTIDatabaseCache.setSavePasswordFlag(bSavePassword);
            TWStack.EnterEncryptedPassword(byteArray);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //==========================================================================
    // cancelPassword() - user has cancelled out of password entry; nothing to do
    private void cancelPassword()
    {}

    //==========================================================================
    // onBackPressed() - take action on back button
    public void onBackPressed()
    {
        try
        {
            // With history, Back pops to the previous page; with none it finishes with
            // RESULT_CANCELED and, unlike returnToWelcome, leaves the stack configured.
            if (pageStack.size() > 0)
                changeToPage(RTIConstants.RTIPANEL_PAGELINK_PREVIOUS, false);
            else
            {   // at the top of the p-stack, so navigate back to welcome screen
                Intent result = new Intent();
                setResult( RESULT_CANCELED, result);
                m_bReturningToWelcomeScreen = true;
                finish();
            }
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }
    }

    //==========================================================================
    // setOnSeekBarChangeListener.onProgressChanged - seek bar event
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Forwards every progress change, whether from the user or set by code, to the bar graph.
        if( seekBar instanceof RTIBarGraph)
        {
            RTIBarGraph barGraph = (RTIBarGraph)seekBar;
            barGraph.valueChanged( progress);
        }
    }

    //==========================================================================
    // setOnSeekBarChangeListener.onStartTrackingTouch - write barGraph value on touch
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        if( seekBar instanceof RTIBarGraph)
        {
            RTIBarGraph barGraph = (RTIBarGraph) seekBar;
            // Lets the bar graph know the user started dragging it.
            barGraph.touchDown();
        }
    }


    //==========================================================================
    // setOnSeekBarChangeListener.onStopTrackingTouch - set bar graph values
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if( seekBar instanceof RTIBarGraph)
        {
            RTIBarGraph barGraph = (RTIBarGraph) seekBar;
            // Lets the bar graph know the drag ended.
            barGraph.touchUp();
        }
    }

    //==========================================================================
    // RemoveStackMessageHandler - stop processing stack messages and remove the handler from the stack
    private void RemoveStackMessageHandlers()
    {
        // Processing is switched off before unregistering so that messages already queued on the
        // handler are ignored; the field is then cleared, so a second call does nothing.
        if( stackMessageHandler != null)
        {
            stackMessageHandler.m_bProcessMessages = false;
            TWStack.RemoveMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_SYSVAR_CHANGE);
            TWStack.RemoveMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_CHANGE_PAGE);
            TWStack.RemoveMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_BEEP);
            TWStack.RemoveMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_ETHTCP_CONNECTED);
            TWStack.RemoveMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_ETHTCP_DISCONNECTED);
            TWStack.RemoveMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_METADATA_RESPONSE);
            TWStack.RemoveMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_NO_LICENSE);
            TWStack.RemoveMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_PASSWORD_REQUEST);
            TWStack.RemoveMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_PASSWORD_INCORRECT);
            Netfind.RemoveMessageHandler( netfindMessageHandler);
            stackMessageHandler = null;
        }
    }

    //==========================================================================
    // AddStackMessageHandlers - add stack handler, and request change to stack message status
    private void AddStackMessageHandlers()
    {
        // Creates fresh handlers on each call and registers the same nine stack notification types
        // that RemoveStackMessageHandlers removes, plus the Netfind handler.
        stackMessageHandler = new MainPanelMessageHandler();
        // always add netfind message handler
        netfindMessageHandler = new MainPanelNetfindMessageHandler();

        if( stackMessageHandler != null)
        {
            TWStack.AddMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_SYSVAR_CHANGE);
            TWStack.AddMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_CHANGE_PAGE);
            TWStack.AddMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_BEEP);
            TWStack.AddMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_ETHTCP_CONNECTED);
            TWStack.AddMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_ETHTCP_DISCONNECTED);
            TWStack.AddMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_METADATA_RESPONSE);
            TWStack.AddMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_PASSWORD_REQUEST);
            TWStack.AddMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_PASSWORD_INCORRECT);
            TWStack.AddMessageHandler( stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_NO_LICENSE);
            Netfind.AddMessageHandler( netfindMessageHandler);
            // Enabled only after all registrations are in place.
            stackMessageHandler.m_bProcessMessages = true;
        }
    }

    //==========================================================================
    // onSaveInstanceState() - save the state when the activity is put into the background
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the shown page and its history so onCreate can restore them.
        super.onSaveInstanceState(outState);
        // Hang onto the current page and page stack
        outState.putInt( kSavedInstanceDataKey_CurrentPage, currentPage);
        outState.putIntegerArrayList( kSavedInstanceDataKey_PageStack, pageStack);
    }

    //==========================================================================
    // onActivityResult() - process result from activity
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data)
    {
        switch( requestCode)
        {
            case RequestCodes.kPassword:
            {
                // On RESULT_OK the password text and save choice come from the returned extras;
                // any other result calls cancelPassword, which does nothing.
                if( resultCode == RESULT_OK)
                {
                    String passwordString = data.getStringExtra("password");
                    boolean bSavePassword = data.getBooleanExtra("save_password", false);

                    passwordEntered(passwordString, bSavePassword);
                }
                else
                {
                    cancelPassword();
                }
                break;
            }
            default:
            {   // invalid request code
                break;
            }
        }
    }

    //==========================================================================
    // onCreateOptionsMenu() - create menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the options menu from XML

        if( m_bDemoDatabase)
        {
            // The demo menu is inflated in demo mode and the normal menu otherwise, matching the
            // long-press popup.
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_panel_demo_menu, menu);
        }
        else
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_panel_menu, menu);
        }

        return true;
    }

    //==========================================================================
    // onPrepareOptionsMenu() - prepare menu to appear on screen
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // set state of "save password" menu item based on cached flag
        MenuItem item;
        // findItem returns null when the inflated menu has no such item, so each item is updated
        // only if present.
        item = menu.findItem(R.id.menuSavePassword);
        if( item != null)
        {
            boolean bSavePassword = RTIDatabaseCache.getSavePasswordFlag();
            item.setChecked(bSavePassword);

            if(bSavePassword)
                item.setIcon(R.drawable.btn_check_buttonless_on);
            else
                item.setIcon(R.drawable.btn_check_buttonless_off);
        }

        // set state of "scale to device" menu item based on cached flag
        item = menu.findItem(R.id.menuScaleToDevice);
        if( item != null)
        {
            boolean bScaleToDevice = RTIDatabaseCache.getScaleToDeviceFlag();
            item.setChecked(bScaleToDevice);

            if(bScaleToDevice)
                item.setIcon(R.drawable.btn_check_buttonless_on);
            else
                item.setIcon(R.drawable.btn_check_buttonless_off);
        }

        return true;
    }


    //==========================================================================
    // onOptionsItemSelected() - handle menu selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.menuExitDemo:
            {   // return to welcome screen
                // Leaving the demo goes back to the welcome screen with RESULT_RECONFIGURE.
                returnToWelcome(RESULT_RECONFIGURE);
                return true;
            }

            case R.id.menuReconfigure:
            {   // reconfigure with new user id
                // Reconfiguring needs two confirmations; see DisplayReconfigureAlertDialog.
                DisplayReconfigureAlertDialog();
                return true;
            }

            case R.id.menuSavePassword:
            {   // save password on/off
                // The check state is toggled by hand; turning saving off also clears any stored
                // password, while turning it on saves nothing until the next password entry.
                if( item.isChecked())
                {
                    item.setIcon(R.drawable.btn_check_buttonless_off);
                    item.setChecked(false);

                    RTIDatabaseCache.setSavePasswordFlag(false);
                    RTIDatabaseCache.clearPassword();
                }
                else
                {
                    item.setIcon(R.drawable.btn_check_buttonless_on);
                    item.setChecked(true);

                    RTIDatabaseCache.setSavePasswordFlag(true);
                }
                return true;
            }

            case R.id.menuScaleToDevice:
            {   // scale to device on/off
                if( item.isChecked())
                {
                    item.setIcon(R.drawable.btn_check_buttonless_off);
                    item.setChecked(false);

                    RTIDatabaseCache.setScaleToDeviceFlag(false);
                }
                else
                {
                    item.setIcon(R.drawable.btn_check_buttonless_on);
                    item.setChecked(true);

                    RTIDatabaseCache.setScaleToDeviceFlag(true);
                }
                // redraw this current page
                changeToPage( currentPage, false);

                return true;
            }

            default:
            {
                // Any other item goes to the Activity default handling.
                return super.onOptionsItemSelected(item);
            }
        }
    }

    //==========================================================================
    // returnToWelcome() - unconfigure the stack and return to the welcome screen with the given result
    private void returnToWelcome(int resultCode)
    {
        // Used for reconfigure and for errors; unlike onBackPressed it also unconfigures the stack
        // before finishing.
        setResult(resultCode, new Intent());
        TWStack.Unconfigure();
        m_bReturningToWelcomeScreen = true;
        finish();
    }

    //==========================================================================
    // CheckForFileVersionChange() - return to the welcome screen if the server has a different system file version
    private void CheckForFileVersionChange()
    {
        // Uses the last file metadata bundle the stack has received and compares it with the
        // cached version in the same way as the metadata notification handler. Arrays.equals
        // treats two nulls as equal and a single null as different.
        Bundle data = TWStack.GetLastSentFileProxyBundle();
        if( data != null)
        {
            byte[] serverVersion = data.getByteArray("FileVersion");
            if (!Arrays.equals(serverVersion, RTIDatabaseCache.getDatabaseVersion()))
            {
                Intent result = new Intent();
                result.putExtra(ResultIntentKeys.kServerVersion, serverVersion);
                result.putExtra(ResultIntentKeys.kServerFileName, data.getString("FileName"));
                result.putExtra(ResultIntentKeys.kServerFileSize, data.getInt("FileSize"));
                setResult(RESULT_OK, result);
                m_bReturningToWelcomeScreen = true;
                finish();
            }
        }
    }

    //==========================================================================
    // DisplayReconfigureAlertDialog - display a alert dialog to user
    private void DisplayReconfigureAlertDialog()
    {
        // Alert with callbacks at this point
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Two dialogs must both be confirmed with Yes before the panel returns to reconfigure; No
        // on either one just closes it.
        builder.setMessage( R.string.reconfigure_warning_1);
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // display second warning
                AlertDialog.Builder builder = new AlertDialog.Builder(RTIMainPanelActivity.this);
                builder.setMessage( R.string.reconfigure_warning_2);
                builder.setNegativeButton(R.string.no, null);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        returnToWelcome(RESULT_RECONFIGURE);
                    }
                });
                AlertDialog reconfigureAlertDialog = builder.create();
                reconfigureAlertDialog.setTitle( R.string.reconfigure_warning_title);
                reconfigureAlertDialog.setIcon(R.drawable.icon);

                if( reconfigureAlertDialog != null)
                {
                    if (!reconfigureAlertDialog.isShowing())
                    {
                        reconfigureAlertDialog.show();
                    }
                }
            }
        });
        AlertDialog reconfigureAlertDialog = builder.create();
        reconfigureAlertDialog.setTitle( R.string.reconfigure_warning_title);
        reconfigureAlertDialog.setIcon(R.drawable.icon);

        if( reconfigureAlertDialog != null)
        {
            if (!reconfigureAlertDialog.isShowing())
            {
                reconfigureAlertDialog.show();
            }
        }
    }


    //==========================================================================
    // RTICopyDatabaseTask - asynchronous task for copying demo DB
    private class RTICopyDatabaseTask extends AsyncTask<String, Context, Void>
    {
        /**
         * Set only by stopCopy; onPostExecute reads it to delete the demo file instead of opening
         * it.
         */
        private boolean bCopyCancelled = false;

        protected void onPreExecute()
        {
        }

        // cancel the copy task
        void stopCopy()
        {
            bCopyCancelled = true;
            // Also sets RTIModel's static cancel flag for the copy running in doInBackground.
            RTIModel.m_bCancelFileCopy = true;
        }

        protected Void doInBackground(String... params)
        {
            try
            {
                // get the configuration
                Configuration config = getResources().getConfiguration();

                // Runs off the UI thread; failures are printed and onPostExecute still runs.
                RTIModel.copyDemoDatabase(RTIMainPanelActivity.this, config);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result)
        {
            try
            {
                // Runs on the UI thread after the copy: a cancelled copy's file is deleted,
                // otherwise the demo database is opened and shown.
                if( bCopyCancelled)
                {
                    String demoDatabaseFullFileName = RTIDatabaseCache.getDemoDatabaseFilePath(RTIMainPanelActivity.this);
                    RTIFileUtilities.DeleteFile( demoDatabaseFullFileName);
                }
                else
                    demoDBCopyComplete();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    //==========================================================================
    //==========================================================================
    class MainPanelMessageHandler extends Handler
    {
        /**
         * False until AddStackMessageHandlers finishes registering, and set false again by
         * RemoveStackMessageHandlers, so messages are handled only between those calls.
         */
        boolean m_bProcessMessages = false;

        //==========================================================================
        // MainPanelMessageHandler constructor
        MainPanelMessageHandler()
        {
        }

        @Override
        //==========================================================================
        // handleMessage() - handle a stack message
        public void handleMessage(Message msg)
        {
            if( !m_bProcessMessages)
                return;

            try
            {
                Bundle data = msg.getData();
                // The notification type arrives as an int in the message bundle and is mapped back
                // to the enum.
                TWStack.NotificationType nType = TWStack.NotificationType.fromInt( data.getInt("NotifyType"));

                switch( nType)
                {
                    case NOTIFY_TYPE_FILEPROXY_METADATA_RESPONSE:
                    {
                        byte[] serverVersion = data.getByteArray("FileVersion");
                        byte[] databaseVersion = RTIDatabaseCache.getDatabaseVersion();
                        // A different server version finishes with RESULT_OK and the server file
                        // details so the caller can download the new file.
                        if (!Arrays.equals(serverVersion, databaseVersion))
                        {
                            Intent result = new Intent();
                            result.putExtra(ResultIntentKeys.kServerVersion, serverVersion);
                            result.putExtra(ResultIntentKeys.kServerFileName, data.getString("FileName"));
                            result.putExtra(ResultIntentKeys.kServerFileSize, data.getInt("FileSize"));
                            setResult(RESULT_OK, result);
                            m_bReturningToWelcomeScreen = true;
                            finish();
                        }
                        break;
                    }

                    case NOTIFY_TYPE_ETHTCP_CONNECTED:
                    {
                        Log.i("RTIMainPanelActivity", "handlerMessage() - NOTIFY_TYPE_ETHTCP_CONNECTED");
                        // Resubscribes the shown page first, then tells the view the network is
                        // up.
                        handleTCPConnectNotification(data);

                        // Tell the currentView that it is connected
                        if (currentView != null)
                        {
                            currentView.networkConnected();
                        }
                        break;
                    }
                    case NOTIFY_TYPE_ETHTCP_DISCONNECTED:
                    {
                        Log.i("RTIMainPanelActivity", "handlerMessage() - NOTIFY_TYPE_ETHTCP_DISCONNECTED");
                        // Tell the currentView that it is disconnected
                        if (currentView != null)
                        {
                            // The view is told the network is down; subscriptions are left as they
                            // are.
                            currentView.networkDisconnected();
                        }
                        break;
                    }
                    case NOTIFY_TYPE_TUNNEL_CONNECTED:
                    {
                        Log.i("RTIMainPanelActivity", "handlerMessage() - NOTIFY_TYPE_TUNNEL_CONNECTED");
                        break;
                    }
                    case NOTIFY_TYPE_TUNNEL_DISCONNECTED:
                    {
                        Log.i("RTIMainPanelActivity", "handlerMessage() - NOTIFY_TYPE_TUNNEL_DISCONNECTED");
                        break;
                    }
                    case NOTIFY_TYPE_SYSVAR_CHANGE:
                    {
                        handleSysvarChangeNotification(data);
                        break;
                    }
                    case NOTIFY_TYPE_BEEP:
                    {
                        handleBeepNotification(data);
                        break;
                    }
                    case NOTIFY_TYPE_CHANGE_PAGE:
                    {
                        handleChangePageNotification(data);
                        break;
                    }
                    case NOTIFY_TYPE_TUNNEL_NO_LICENSE:
                        handleLicenseNotification();
                        break;

                    case NOTIFY_TYPE_TUNNEL_PASSWORD_REQUEST:
                    {
                        handlePasswordRequest();
                        break;
                    }

                    case NOTIFY_TYPE_TUNNEL_PASSWORD_INCORRECT:
                    {   // Unable to establish connection to tunnel w/credentials
                        handleIncorrectPassword();
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }



    //==========================================================================
    //==========================================================================
    class MainPanelNetfindMessageHandler extends Handler
    {
        /**
         * Starts true and is never changed in this class, so messages are handled for as long as
         * the handler is registered with Netfind.
         */
        boolean m_bProcessMessages = true;

        //==========================================================================
        // MainPanelNetfindMessageHandler constructor
        MainPanelNetfindMessageHandler()
        {
        }

        @Override
        //==========================================================================
        // handleMessage() - netfind message handler
        public void handleMessage(Message msg)
        {
            if (!m_bProcessMessages)
            {
                Log.i("RTIFirmware", "MainPanelNetfindMessageHandler() - not processing messages right now");
                return;
            }

            // Kept as "unknown" in the error reply when the request fails before the command has
            // been read.
            String sCommand = "unknown";
            try
            {
                Bundle data = msg.getData();
                // process JSON request data
                String jsonRequest = data.getString("JSONRequest");

                // A missing or malformed request throws here and falls to the catch, which replies
                // with result "error".
                JSONObject jsonObject = new JSONObject(jsonRequest);
                sCommand = jsonObject.getString("netfindCommand");

                Log.i("RTIFirmware", "MainPanelNetfindMessageHandler() - command = " + sCommand);

                switch( sCommand)
                {
                    case "firmwareUpdate":
                    {
                        Netfind.HandleFirmwareUpdateCommand( RTIMainPanelActivity.this, jsonObject, sCommand);
                        break;
                    }

                    case "systemFileUpdate":
                    {
                        Intent newSystemFileIntent = new Intent();

                        // The activity finishes with RESULT_RESTART_WITH_NEW_SYSTEM_FILE, passing
                        // the delivered file's path and the database path it should replace;
                        // success is reported to Netfind before finish.
                        String destPath = RTIDatabaseCache.getDatabaseFilePath( getApplicationContext());
                        newSystemFileIntent.putExtra( ResultIntentKeys.kNewSystemFileSourceFileName, jsonObject.getString("filePath"));
                        newSystemFileIntent.putExtra( ResultIntentKeys.kNewSystemFileDestFileName, destPath);
                        setResult(RESULT_RESTART_WITH_NEW_SYSTEM_FILE, newSystemFileIntent);
                        m_bReturningToWelcomeScreen = true;

                        JSONObject replyObj = new JSONObject();
                        replyObj.put("netfindCommand", sCommand);
                        replyObj.put("result", "success");

                        Netfind.SendResponse(replyObj.toString());

                        finish();
                        break;
                    }

                    case "requestValue":
                    {
                        String sRequestKey = jsonObject.getString("requestKey");
                        switch( sRequestKey)
                        {
                            case "deviceInfo":
                            {
                                Netfind.HandleDeviceInfoRequest(RTIMainPanelActivity.this, sCommand, sRequestKey);
                                break;
                            }
                            case "OTAUpdateAvailable":
                            {
                                // Registers a one-time receiver for the reply broadcast, then
                                // launches an external app through Netfind; the answer is
                                // forwarded from OTAResponseReceiver.
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("RTI.intent.action.MSG");
                                OTAResponseReceiver receiver = new OTAResponseReceiver();

                                RTIMainPanelActivity.this.registerReceiver(receiver, filter);
                                Netfind.LaunchAPK(RTIMainPanelActivity.this, "com.zyk.ota", 1);
                                break;
                            }

                            default:
                            {
                                // An unknown request key gets an "invalidKey" reply echoing the
                                // key.
                                JSONObject replyObj = new JSONObject();
                                replyObj.put("netfindCommand", sCommand);
                                replyObj.put("requestKey", sRequestKey);
                                replyObj.put("result", "invalidKey");

                                Netfind.SendResponse(replyObj.toString());
                                break;
                            }
                        }
                        break;
                    }

                    default:
                    {
                        // An unknown command gets an "invalidCommand" reply.
                        JSONObject replyObj = new JSONObject();
                        replyObj.put("netfindCommand", sCommand);
                        replyObj.put("result", "invalidCommand");

                        Netfind.SendResponse(replyObj.toString());
                    }
                }
            }
            catch (Exception e)
            {
                JSONObject errorObj = new JSONObject();
                try
                {
                    errorObj.put("netfindCommand", sCommand);
                    errorObj.put("result", "error");

                    Netfind.SendResponse(errorObj.toString());
                    e.printStackTrace();
                }
                catch (JSONException e1)
                {
                    // Builds the error reply by hand when JSONObject.put itself fails.
                    Netfind.SendResponse("{ \"netfindCommand\":" + sCommand + ", \"result\":\"error\" }");
                    e1.printStackTrace();
                }
            }
        }
    }

    //==========================================================================
    //==========================================================================
    public class OTAResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Unregisters itself first, so each registration handles a single broadcast before the
            // intent is passed to Netfind.
            RTIMainPanelActivity.this.unregisterReceiver(this);
            Netfind.HandleOTAResponse(intent);
        }
    }
}
