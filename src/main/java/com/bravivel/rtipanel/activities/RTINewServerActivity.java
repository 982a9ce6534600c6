/*
 * Asks for a new server address and, on Save, returns the typed text under the extra "address"
 * with RESULT_OK.
 */
package com.bravivel.rtipanel.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravivel.rtipanel.R;

public class RTINewServerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.server_list_new_server);
	    
	    Button newServerButton = findViewById(R.id.newServerSaveButton);
	    if( newServerButton != null)
	    	newServerButton.setOnClickListener(mNewServerOnClickListener);
	}

	private View.OnClickListener mNewServerOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Intent intent = new Intent();
				
				TextView serverAddressTextView = findViewById(R.id.newServerAddressTextView);
				
				// If the address field is missing, the click does nothing and the screen stays
				// open; an exception is printed and also leaves it open.
				if(serverAddressTextView != null) {
					intent.putExtra("address", serverAddressTextView.getText().toString());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			} catch( Exception e ){
				e.printStackTrace();
			}
		}
	};
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
