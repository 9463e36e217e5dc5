/*
 * Shows the logout layout and leaves all three message and content handlers empty, so anything
 * delivered to them is ignored.
 */
package ast.android.streamworksmobile.activity.impl;

import android.os.Bundle;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.activity.StandardActivity;

public class LogoutActivity extends StandardActivity {

	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.logout);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processMessage(String message) {
		
	}

	@Override
	public void processContents(Object[] objectContents) {
		
	}

    @Override
    public void processStringContents(String[] stringContents) {
    }

}
