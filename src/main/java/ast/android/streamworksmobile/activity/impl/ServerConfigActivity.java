/*
 * Lets the user enter a server URL and port, checks both, and stores them through AppSetting under
 * SERVER and PORT. Saved values fill the fields on creation. saveServerConfig calls validateInput
 * first and only on success saves the lowercased values and opens the login screen; otherwise it
 * shows the error text.
 */
package ast.android.streamworksmobile.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.animation.AnimationProvider;
import ast.android.streamworksmobile.setting.AppSetting;

/**
 * Class represents a activity where server and port configuration is allowed.
 *
 */
public class ServerConfigActivity extends Activity {

	/**
	 * Written by validateInput and shown by saveServerConfig; it stays empty unless the server URL
	 * fails the pattern.
	 */
	private String validationMessage = "";
	private EditText et = null;
	private TextView tv;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_config_screen);

		final EditText etServer = (EditText) findViewById(R.id.edit_server);
		etServer.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( etServer.getText().length() == 0 ) {
					etServer.setText("https://");
					etServer.setSelection(8);
				}
				// Returning false leaves the touch unconsumed, so the field still handles it
				// normally.
				return false;
			}
		});

		initView();
	}

	private void initView() {
		tv = (TextView) findViewById(R.id.header_simple_lable);
		tv.setText(R.string.streamworks_mobile);

		String value = AppSetting.getValue(this, "SERVER");
		if (value != null) {
			et = (EditText) findViewById(R.id.edit_server);
			et.setText(value);
		}
		value = AppSetting.getValue(this, "PORT");
		if (value != null) {
			et = (EditText) findViewById(R.id.edit_port);
			et.setText(value);
		}

	}

	public void addToServerAdress( View view ) {
		EditText etServer = (EditText) findViewById(R.id.edit_server);
		if( etServer.getText().length() == 0 ) {
			etServer.setText("https://");
			etServer.setSelection(8);
		}
	}

	/**
	 * Save server configuration
	 */
	public void saveServerConfig(View view) {

		tv = (TextView) findViewById(R.id.text_server_config_validation_failure);
		if (!validateInput()) {
			tv.setText(validationMessage);
		} else {
			// After a pass validationMessage is empty, so this clears an error left from an
			// earlier attempt.
			tv.setText(validationMessage);

			et = (EditText) findViewById(R.id.edit_server);
			String serverString = et.getText().toString().toLowerCase();
			AppSetting.setValue(this, "SERVER",
					serverString);

			et = (EditText) findViewById(R.id.edit_port);
			String portString = et.getText().toString().toLowerCase();
			AppSetting.setValue(this, "PORT", portString);
			

			Intent intent = new Intent(getBaseContext(), LoginActivity.class);
			// If a LoginActivity is already in the back stack, the activities above it are closed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * This method validate the text field and show errors in the text fields if any field contain errors.
	 *
	 * @return {@code TRUE} if both inputs are correct filled.
	 * 		   {@code FALSE} otherwice.
	 */
	private boolean validateInput() {
		validationMessage = "";
		boolean valid = true;
		et = (EditText) findViewById(R.id.edit_server);
		
		String serverString = et.getText().toString().toLowerCase();
		if (serverString == null || serverString.equals("")) valid = false;
        if (!serverString.matches("\\b(https?|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")) {
            valid = false;
            validationMessage = getResources().getString(R.string.malformed_url);
        }
		// Both fields are checked on every call, so both can be flagged at once.
		if( !valid ) 
			AnimationProvider.runValidationWarningAnimationOn(this, et);

		et = (EditText) findViewById(R.id.edit_port);
		String portString = et.getText().toString();
		// Only digits pass, for example 8443; an empty field or 84a3 is animated but sets no
		// message.
		if (portString == null || portString.equals("") || !portString.matches("\\d+")) {
			valid = false;
			AnimationProvider.runValidationWarningAnimationOn(this, et);
		}

		return valid;
	}
}
