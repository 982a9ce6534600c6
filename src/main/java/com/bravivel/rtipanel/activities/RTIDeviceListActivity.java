/*
 * Shows the devices reported by the stack for the server address passed in the launching intent,
 * and returns the device the user taps. onCreate configures the stack for that address and binds a
 * list view to the static deviceList. onResume registers the inner handler, and onPause removes
 * it. A device-request notification refills deviceList and refreshes the view. A
 * tunnel-authentication timeout ends the screen with RESULT_TIMEOUT. Tapping a text row returns
 * its text under ResultIntentKeys.kSDevice with RESULT_OK.
 */
package com.bravivel.rtipanel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravivel.rtipanel.R;
import com.bravivel.rtipanel.RTIConstants;
import com.bravivel.rtipanel.TWStack;

import java.util.ArrayList;
import java.util.List;

public class RTIDeviceListActivity extends Activity {

	public String name = null;
	
	public String address = null;
	
	public int delegate = 0;
	
	private DeviceListMessageHandler deviceListMessageHandler = new DeviceListMessageHandler(this);
	
	/**
	 * Static, so every instance of this activity shares it; onCreate clears it. The ArrayAdapter
	 * built in onCreate wraps this same list object, which is why handleDeviceListChange can
	 * refill it in place and then only notify the adapter.
	 */
	private static List<String> deviceList = new ArrayList<String>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		deviceList.clear();
	    // Get intent that launched this activity.
	    Intent myIntent = getIntent();
	    String address = myIntent.getStringExtra(RequestIntentKeys.kAddress);
	    String name = myIntent.getStringExtra(RequestIntentKeys.kName);
	    
	    setContentView(R.layout.device_list);

	    TextView deviceLabel = findViewById(R.id.deviceLabel);
	    if( deviceLabel != null ){
	    	// A null or empty name falls back to the address, so the label always shows one of the
	    	// two.
	    	if(name != null && !name.equalsIgnoreCase(""))
	    		deviceLabel.setText(name);
	    	else
	    		deviceLabel.setText(address);
	    }
	    
	    // The stack gets the passed address and the fixed panel port here; the handlers that
	    // receive its notifications are only added later, in onResume.
	    TWStack.Configuring(address, RTIConstants.RTIPANEL_STACK_PORT);

	    final ListView listView = findViewById(R.id.deviceListView);
	    listView.setAdapter(new ArrayAdapter<String>(this, R.layout.device_list_row, deviceList));
	    listView.setOnItemClickListener(mOnItemClickListener);
	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    }    
	
    @Override
    public void onPause() {
    	super.onPause();
    	// Handlers are removed on pause and added back on resume, so only a foreground instance
    	// reacts to device-list and timeout notifications.
    	RemoveStackMessageHandlers();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	AddStackMessageHandlers();
    }
    
    private void handleDeviceListChange(Bundle bundle)
    {
	    final ListView listView = findViewById(R.id.deviceListView);
	    if( listView == null )
	    	return;
	    
	    // A null or empty array leaves the list empty after the clear, so the view shows no rows
	    // rather than the previous ones.
	    String[] devices = bundle.getStringArray("Devicelist");
	    deviceList.clear();
	    if( devices != null && devices.length > 0 ){
	    	for( String device : devices ){
	    		deviceList.add(device);
	    	}
	    }
	    
	    // The cast holds because onCreate installed an ArrayAdapter, which is a BaseAdapter
	    // subclass.
	    BaseAdapter adapter = (BaseAdapter)listView.getAdapter();
	    adapter.notifyDataSetChanged();
    }
    
	// Create an anonymous implementation of OnItemClickListener
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
	      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			Intent intent = new Intent();
			
			// Only a TextView row produces a result; any other row view leaves the activity open
			// with nothing set.
			if( view instanceof TextView ){
				// getText returns a CharSequence, so the caller reads the device under kSDevice as
				// a CharSequence extra.
				intent.putExtra(ResultIntentKeys.kSDevice, ((TextView)view).getText());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
	      }
	};
	private void AddStackMessageHandlers()
	{
		TWStack.AddMessageHandler(deviceListMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_DEVICE_REQUEST);
		TWStack.AddMessageHandler(deviceListMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_AUTHENTICATE_TIMEOUT);
	}
	
	private void RemoveStackMessageHandlers()
	{
		TWStack.RemoveMessageHandler(deviceListMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_DEVICE_REQUEST);
		TWStack.RemoveMessageHandler(deviceListMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_AUTHENTICATE_TIMEOUT);
	}

	class DeviceListMessageHandler extends Handler
	{
		DeviceListMessageHandler(Activity activity) {
		}
		
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The type arrives as an int under NotifyType and is mapped back to the enum; any type
			// other than the two checked below is ignored.
			TWStack.NotificationType notifyCode = TWStack.NotificationType.fromInt(bundle.getInt("NotifyType"));
			
			if(notifyCode == TWStack.NotificationType.NOTIFY_TYPE_DEVICE_REQUEST) {
				handleDeviceListChange(bundle);
			} else if(notifyCode == TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_AUTHENTICATE_TIMEOUT) {
				Intent intent = new Intent();
				// RESULT_TIMEOUT differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
				// can tell a timeout apart.
				setResult(RESULT_TIMEOUT, intent);
				finish();
			}
		}
	};	
	
	public static final int RESULT_TIMEOUT = RESULT_FIRST_USER;
	
	public final class RequestIntentKeys {
		public static final String kAddress = "address";
		public static final String kName = "name";
	}
	
	public final class ResultIntentKeys {
		public static final String kSDevice = "device";
	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Applied after super so the closing uses the push-right animation instead of the default
    	// one.
    	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }	
}
