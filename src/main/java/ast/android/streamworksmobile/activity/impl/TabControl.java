/*
 * Builds a one-tab host whose tab, tagged "functions", starts FunctionsActivity from an intent,
 * and routes the options menu through the ids 1 to 3. onCreateOptionsMenu adds the three items.
 * onOptionsItemSelected matches the same ids and calls the matching method on whatever activity
 * the tab shows.
 */
package ast.android.streamworksmobile.activity.impl;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import ast.android.streamworksmobile.R;

/**
 * Home screen opened by a successful login. It hosts FunctionsActivity as its tab and hands the
 * options menu to it.
 */
public class TabControl extends TabActivity {

	/**
	 * These ids are shared by onCreateOptionsMenu and onOptionsItemSelected, so a change to one
	 * side has to be made on the other; an unmatched id falls through to the super call.
	 */
	private static final int MENU_SETTINGS = 1;
	private static final int MENU_HELP = 2;
	private static final int MENU_LOGOUT = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_control);

		TabHost tabHost = getTabHost();
		// AppDriver looks the tab up by the tag "functions", so the tag has to stay as it is.
		tabHost.addTab(tabHost.newTabSpec("functions")
				.setIndicator(getString(R.string.streamworks_mobile))
				.setContent(new Intent(this, FunctionsActivity.class)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.settings);
		menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.help);
		menu.add(Menu.NONE, MENU_LOGOUT, Menu.NONE, R.string.logout);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The cast needs the tab's current activity to be a FunctionsActivity; it runs before the
		// switch, so it runs for every item.
		FunctionsActivity functions = (FunctionsActivity) getCurrentActivity();
		switch (item.getItemId()) {
		case MENU_SETTINGS:
			functions.gotoSettingsView();
			return true;
		case MENU_HELP:
			functions.gotoHelpView();
			return true;
		case MENU_LOGOUT:
			functions.performLogout();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
