/*
 * Help screen that loads a fixed online help page into a WebView after the layout is set and
 * StandardActivity's setup has run; it ignores messages and all content callbacks.
 */
package ast.android.streamworksmobile.activity.impl;

import android.os.Bundle;
import android.webkit.WebView;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.activity.StandardActivity;

public class HelpActivity extends StandardActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.help_screen);
		super.onCreate(savedInstanceState);
		
		WebView helpView = (WebView) findViewById(R.id.helpView);
		helpView.loadUrl("http://www.helpdocs.example/fileadmin/apps/help/help.html");
		
	}

	
	

	@Override
	public void processMessage(String message) {
		
	}
	@Override
	public void processStringContents(String[] stringContents) {
		
	}
	@Override
	public void processContents(Object[] objectContents) {
		
	}
}
