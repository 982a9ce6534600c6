/*
 * Asks for a password and returns it, together with the save-password checkbox state, with
 * RESULT_OK; Cancel returns RESULT_CANCELED. The launching intent sets the checkbox's starting
 * state and whether a tunnel-authentication timeout closes the screen with RESULT_TIMEOUT. A fresh
 * handler is registered for that timeout on each resume and dropped on each pause, so only the
 * foreground screen reacts. A second checkbox switches the field between hidden and visible text.
 */
package com.bravivel.rtipanel.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bravivel.rtipanel.R;
import com.bravivel.rtipanel.TWStack;

public class RTIPasswordActivity extends Activity {
	
	/**
	 * Activity.RESULT_FIRST_USER, so it cannot clash with RESULT_OK or RESULT_CANCELED.
	 */
	public static final int RESULT_TIMEOUT = RESULT_FIRST_USER;
	
	/**
	 * Recreated on every resume and set to null on every pause, so each foreground period uses its
	 * own handler instance.
	 */
	private PasswordMessageHandler passwordMessageHandler = null;
	
	/**
	 * Comes from the intent, and defaults to true. When it is false no handler is registered, and
	 * handleMessage checks it again before finishing.
	 */
	private boolean m_bReturnOnTimeout = true;
	
	class PasswordMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			TWStack.NotificationType notifyCode = TWStack.NotificationType.fromInt(bundle.getInt("NotifyType"));
			
			if(m_bReturnOnTimeout && notifyCode == TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_AUTHENTICATE_TIMEOUT) {
				Intent intent = new Intent();
				setResult(RESULT_TIMEOUT, intent);
				finish();
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);

        // Get intent that launched this activity.
    	Intent intent = getIntent();

        if( intent != null) {
			m_bReturnOnTimeout = intent.getBooleanExtra(RequestIntentKeys.kReturnOnTimeout, true);
        	// Defaults to false, so the save checkbox starts unchecked unless the caller asks
        	// otherwise.
        	boolean bSavePassword = intent.getBooleanExtra(RequestIntentKeys.kSavePassword, false);
        	CheckBox savePasswordCheckBox = findViewById(R.id.savePasswordCheckbox);
        	if(savePasswordCheckBox != null)
        		savePasswordCheckBox.setChecked(bSavePassword);
        }

        CheckBox showPasswordCheckBox = findViewById(R.id.showPasswordCheckbox);
		if( showPasswordCheckBox != null ) {
			// Every start shows the password hidden, whatever state the checkbox had before.
			showPasswordCheckBox.setChecked(false);
			showPasswordCheckBox.setOnCheckedChangeListener(mOnCheckedChangedListener);
		}
		
		Button cancelButton = findViewById(R.id.passwordCancelButton);

		if( cancelButton != null )
			cancelButton.setOnClickListener(mOnCancelListener);
		
		Button okButton = findViewById(R.id.passwordOkButton);

		if( okButton != null )
			okButton.setOnClickListener(mOnOKListener);
	}

    @Override
    public void onPause() {
    	super.onPause();
    	RemoveStackMessageHandlers();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	AddStackMessageHandlers();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

	private void RemoveStackMessageHandlers()
	{
		TWStack.RemoveMessageHandler(passwordMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_AUTHENTICATE_TIMEOUT);
		passwordMessageHandler = null;
	}
	
	private void AddStackMessageHandlers()
	{
		passwordMessageHandler = new PasswordMessageHandler();
		
		// The handler object is always created, but it is registered only when timeouts should
		// close the screen.
		if(m_bReturnOnTimeout)
			TWStack.AddMessageHandler(passwordMessageHandler, TWStack.NotificationType.NOTIFY_TYPE_TUNNEL_AUTHENTICATE_TIMEOUT);
	}
	
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {
	      public void onCheckedChanged(CompoundButton button, boolean bChecked) {
				if( button instanceof CheckBox ) {
					EditText passwordTextView = findViewById(R.id.passwordTextView);
					if( passwordTextView == null )
						return;
					// The cursor position is read before the input type changes and restored
					// afterwards, so toggling visibility leaves the caret where it was.
					int cursorPos = passwordTextView.getSelectionStart();
					if(((CheckBox)button).isChecked()) {
						// Visible-password text shows the characters; the plain password variation
						// below masks them again.
						passwordTextView.setInputType(
								InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
					} else {
						passwordTextView.setInputType(
								InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
					}
					Selection.setSelection(passwordTextView.getText(), cursorPos);
				}
	      }
	};
	
	// Create an anonymous implementation of OnClickListener
	private View.OnClickListener mOnCancelListener = new View.OnClickListener() {
	      public void onClick(View v) {
	    	  try {
		    	  setResult(Activity.RESULT_CANCELED, null);
		    	  finish();
	    	  } catch( Exception e ){
	    		  e.printStackTrace();
	    	  }
	      }
	};
	
	// Create an anonymous implementation of OnClickListener
	private View.OnClickListener mOnOKListener = new View.OnClickListener() {
	      public void onClick(View v) {
	    	  try {
				Intent intent = new Intent();
	
				EditText passwordTextView = findViewById(R.id.passwordTextView);
				
				// Without the password field the click returns with no result, and the screen
				// stays open.
				if(passwordTextView == null) {
					return;
				}
				else {
					boolean bSavePassword = false;
					CheckBox savePasswordCheckbox = findViewById(R.id.savePasswordCheckbox);
					if(savePasswordCheckbox != null) {
						bSavePassword = savePasswordCheckbox.isChecked();
					}
					
					// The typed text goes under password and the checkbox state under
					// save_password; a missing checkbox reports false.
					intent.putExtra(ResultIntentKeys.kPassword, passwordTextView.getText().toString());
					intent.putExtra(ResultIntentKeys.kSavePassword, bSavePassword);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
	    	  } catch( Exception e ){
	    		  e.printStackTrace();
	    	  }
	      }
	};
	
	public final class RequestIntentKeys {
		/**
		 * This key only sets the checkbox's starting state; the result reports what the user left
		 * checked.
		 */
		public static final String kSavePassword = "save_password";
		public static final String kReturnOnTimeout = "return_on_timeout";
	}
	
	public final class ResultIntentKeys {
		public static final String kPassword = "password";
		/**
		 * Same string as the request key, so a caller can read the result with either constant.
		 */
		public static final String kSavePassword = "save_password";
	}
    
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
