/*
 * Downloads a named file from the server through the stack into the local database cache file, and
 * shows progress in percent. onCreate reads the file name, version bytes and total size from the
 * intent, requests the file, and registers the inner handler for four file notifications.
 * First-block and next-block notifications move the bar. End of file stores the version and
 * returns RESULT_OK. A timeout shows a dialog that returns RESULT_CANCELED. The cancel button
 * stops file activity and also returns RESULT_CANCELED.
 */
package com.bravivel.rtipanel.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bravivel.rtipanel.R;
import com.bravivel.rtipanel.RTIDatabaseCache;
import com.bravivel.rtipanel.RTIModel;
import com.bravivel.rtipanel.TWStack;

public class RTIDownloadProgressActivity extends Activity {

	private String filename;
	/**
	 * Expected size in bytes from the intent, 0 when the extra is absent; it is used only to scale
	 * progress.
	 */
	private int totalSize;

	/**
	 * Written to the database cache only when the end-of-file notification arrives, so a cancelled
	 * or timed-out download leaves the stored version as it was.
	 */
	private byte [] fileVersion = null;
	
	/**
	 * Built while the activity is constructed, on the main thread; with the no-argument Handler
	 * constructor its messages run there and may touch views.
	 */
	private DownloadProgressMessageHandler stackMessageHandler = new DownloadProgressMessageHandler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.download_progress);
	
			Button downloadCancelButton = findViewById(R.id.downloadCancel);
			downloadCancelButton.setOnClickListener(mOnClickListener);
	
			Intent requestIntent = getIntent();
			filename = requestIntent.getStringExtra(RequestIntentKeys.kServerFileName);
			fileVersion = requestIntent.getByteArrayExtra(RequestIntentKeys.kServerVersion);
			totalSize = requestIntent.getIntExtra(RequestIntentKeys.kServerFileSize, 0);
	
			View downloadProgressBar = findViewById(R.id.downloadProgressBar);
			// Progress is tracked in percent, so the maximum is 100 whatever the file size.
			if( downloadProgressBar != null && downloadProgressBar instanceof ProgressBar ) {
				((ProgressBar)downloadProgressBar).setMax(100);
			}
			
			// A null or empty file name cancels at once, without any request to the stack.
			if( filename != null && !filename.equalsIgnoreCase("")){
				// first, open the database...
				RTIModel.openDatabase(this, RTIDatabaseCache.getDatabaseName());
				// then close the database
				RTIModel.closeDatabase(this, true);
				
				// download the file into the database cache file
				String cacheFilePath = RTIDatabaseCache.getDatabaseFilePath(this);
				// The download writes into the same cache database file that was opened and closed
				// just above.
				TWStack.RequestDataFile(filename, cacheFilePath);
			}
			else {
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}
			
			// This also runs on the cancel path above, because finish does not end onCreate;
			// onDestroy removes the handlers again.
			AddStackMessageHandlers();
		} catch( Exception e ){
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		}
	}

	@Override
    public void onDestroy() {
    	super.onDestroy();

    	// Handlers are removed only here, not on pause, so progress and completion are still
    	// handled while the screen is in the background.
    	RemoveStackMessageHandlers();
    }
    
	// Create an anonymous implementation of OnClickListener
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
	      public void onClick(View v) {
	    	  try {
	    		// The stack is told to stop file transfers before the screen closes as cancelled;
	    		// if that call throws, the exception is printed and the screen stays open.
	    		TWStack.CancelFileActivities();
	    		
				setResult(Activity.RESULT_CANCELED, null);
				finish();
	    	  } catch( Exception e ){
	    		  e.printStackTrace();
	    	  }
	      }
	};
	
	private void handleFileProgressNotification(Bundle bundle)
	{
		View downloadProgressBar = findViewById(R.id.downloadProgressBar);
		if( downloadProgressBar != null && downloadProgressBar instanceof ProgressBar ) {
			int bytesReceived = bundle.getInt("FileBytesRx");
			ProgressBar progressBar = (ProgressBar)downloadProgressBar;
			// Float division keeps the fraction. For example, 512 of 2048 bytes gives 0.25, times
			// 100 and cast gives 25 percent. Integer division would stay at 0 until the last byte.
			progressBar.setProgress((int)(((float)bytesReceived / totalSize) * 100));
			progressBar.invalidate();
		}
	}
	
	private void handleFileEOFNotification(TWStack.NotificationType notifyCode)
	{
		View downloadProgressBar = findViewById(R.id.downloadProgressBar);
		if( downloadProgressBar != null && downloadProgressBar instanceof ProgressBar ) {
			ProgressBar progressBar = (ProgressBar)downloadProgressBar;
			// The bar is shown full before the version is stored and RESULT_OK is returned.
			progressBar.setProgress(100);
			progressBar.invalidate();
		}
		
		RTIDatabaseCache.setDatabaseVersion(fileVersion);
		setResult(Activity.RESULT_OK, null);
		finish();
	}
	
	private void handleFileTimeoutNotification(TWStack.NotificationType notifyCode)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With setCancelable(false), back and outside touches do not dismiss the dialog; its only
		// button closes it and returns RESULT_CANCELED.
		builder.setMessage("Unable to download configuration. Check your network connection and try again.")
			.setCancelable(false)
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					setResult(Activity.RESULT_CANCELED, null);
					finish();
				}
			});
		AlertDialog alert = builder.create();
		if( alert != null ){
			alert.setTitle("Network Error");
			alert.setIcon(R.drawable.icon);
			alert.show();
		}
	}
		
	private void RemoveStackMessageHandlers()
	{
		TWStack.RemoveMessageHandler(stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_FILE_FIRSTBLOCK);
		TWStack.RemoveMessageHandler(stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_FILE_NEXTBLOCK);
		TWStack.RemoveMessageHandler(stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_FILE_EOF);
		TWStack.RemoveMessageHandler(stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_TIMEOUT);
	}
	
	private void AddStackMessageHandlers()
	{
		TWStack.AddMessageHandler(stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_FILE_FIRSTBLOCK);
		TWStack.AddMessageHandler(stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_FILE_NEXTBLOCK);
		TWStack.AddMessageHandler(stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_FILE_EOF);
		TWStack.AddMessageHandler(stackMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_TIMEOUT);
	}
	
	class DownloadProgressMessageHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			TWStack.NotificationType notifyCode = TWStack.NotificationType.fromInt(bundle.getInt("NotifyType"));

			// First and next blocks both go to the progress handler, and any type not listed here
			// is ignored.
			if(notifyCode == TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_FILE_FIRSTBLOCK)
				handleFileProgressNotification(bundle);
			else if(notifyCode == TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_FILE_NEXTBLOCK)
				handleFileProgressNotification(bundle);
			else if(notifyCode == TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_FILE_EOF)
				handleFileEOFNotification(notifyCode);
			else if(notifyCode == TWStack.NotificationType.NOTIFY_TYPE_FILEPROXY_TIMEOUT)
				handleFileTimeoutNotification(notifyCode);
		}
	};

	public final class RequestIntentKeys {
		public static final String kServerFileName = "server_filename";
		public static final String kServerVersion = "server_version";
		public static final String kServerFileSize = "server_filesize";
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
