/*
 * Main menu screen. Its button handlers open the status-view search, the incident search, the
 * settings screen and the help screen, and performLogout sends a logout request through the
 * inherited network binder. Every screen is started from the application context with
 * FLAG_ACTIVITY_NEW_TASK. Both search screens also get the RuntimeSetting mandators under the
 * MANDATORS extra. A message is shown as a long toast that starts with the warning string, and the
 * content callbacks do nothing.
 */
package ast.android.streamworksmobile.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.activity.StandardActivity;
import ast.android.streamworksmobile.setting.RuntimeSetting;

public class FunctionsActivity extends StandardActivity {
	
	private TextView tv;
	private int activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.functions_screen);
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * The target screen is chosen by the clicked view's id; a view that matches neither id starts
	 * nothing.
	 */
	public void performFunction(View view) {
		if (view.getId() == R.id.btn_goto_statusview) {
			Intent intent = new Intent(getBaseContext(),
					StatusViewSearchActivity.class);
			intent.putExtra("MANDATORS", RuntimeSetting.getMandators());
			// Starting an activity from the application context, rather than from an Activity,
			// needs FLAG_ACTIVITY_NEW_TASK; the other navigation methods set it for the same
			// reason.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(intent);
		}
		if (view.getId() == R.id.btn_goto_incidentview) {
			Intent intent = new Intent(getBaseContext(),
					IncidentViewSearchActivity.class);
			intent.putExtra("MANDATORS", RuntimeSetting.getMandators());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(intent);
		}
	}

	@Override
	public void processMessage(String message) {
		// Null or empty messages are dropped, so a warning toast never appears without text.
		if (message != null && !message.equals("")) {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.warning) + " - " + message,
					Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void processStringContents(String[] stringContents) {
		
	}
	@Override
	public void processContents(Object[] objectContents) {
		
	}
	
	
	public void performLogout() {
		networkBinder.doLogout(this);
	}
	public void gotoSettingsView() {
		Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(intent);
	}
	public void gotoHelpView() {
		Intent intent = new Intent(getBaseContext(), HelpActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(intent);
	}
}
