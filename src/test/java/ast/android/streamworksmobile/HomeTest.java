/*
 * Checks where the home screen leads after a login as mobile1: the two search buttons, the
 * settings screen and its mandator choice, the help page, logout from the menu, and the background
 * logout done by the service. setUp logs in and waits for TabControl. Tests that use the menu call
 * driver.functions first, so the menu reaches the hosted FunctionsActivity. Whether the session
 * has ended is checked on the server with driver.sessionStatus.
 */
package ast.android.streamworksmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import ast.android.streamworksmobile.activity.impl.FunctionsActivity;
import ast.android.streamworksmobile.activity.impl.HelpActivity;
import ast.android.streamworksmobile.activity.impl.IncidentViewSearchActivity;
import ast.android.streamworksmobile.activity.impl.LoginActivity;
import ast.android.streamworksmobile.activity.impl.LogoutActivity;
import ast.android.streamworksmobile.activity.impl.SettingsActivity;
import ast.android.streamworksmobile.activity.impl.StatusViewSearchActivity;
import ast.android.streamworksmobile.activity.impl.TabControl;
import ast.android.streamworksmobile.data.Mandator;
import ast.android.streamworksmobile.setting.RuntimeSetting;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private AppDriver driver;
    private TabControl home;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        home = driver.loginAsMobile1();
    }

    @After
    public void tearDown() {
        driver.server.stop();
    }

    @Test
    public void homeButtonsOpenTheSearchesWithTheMandators() throws Exception {
        FunctionsActivity functions = driver.functions(home);

        functions.findViewById(R.id.btn_goto_statusview).performClick();
        // Each click is read straight from the queue before the next one, so status is the first
        // intent and incident the second.
        Intent status = shadowOf(driver.app).getNextStartedActivity();
        functions.findViewById(R.id.btn_goto_incidentview).performClick();
        Intent incident = shadowOf(driver.app).getNextStartedActivity();

        assertEquals(StatusViewSearchActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(IncidentViewSearchActivity.class.getName(), incident.getComponent().getClassName());
        // The extra holds the three mandators that mobile1 has, the same ones listed in the
        // settings test.
        assertEquals(3, ((ArrayList<?>) incident.getSerializableExtra("MANDATORS")).size());
    }

    @Test
    public void chosenMandatorIsSavedAndSelectedAgainAfterTheNextLogin() throws Exception {
        driver.functions(home);
        driver.chooseMenu(home, R.string.settings);
        SettingsActivity settings = driver.awaitStarted(SettingsActivity.class);
        ListPreference mandators = (ListPreference) settings.findPreference("list_preference");
        // The entries come in the order the mandators are listed, so position 1 below is prod02.
        assertEquals(Arrays.asList("demo01", "prod02", "test03"), Arrays.asList(mandators.getEntries()));
        assertEquals("1.0", ((EditTextPreference) settings.findPreference("version")).getSummary().toString());
        assertEquals(TimeZone.getDefault().getDisplayName(), ((EditTextPreference) settings.findPreference("timezone")).getSummary().toString());

        // Opens the list's choice dialog; clickOnItem then picks position 1.
        mandators.performClick(settings.getPreferenceScreen());
        android.app.AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1);
        // the list posts its dismiss to the dialog's window, which Robolectric does not run
        choice.dismiss();
        driver.idle();
        // The value stored for prod02 is "2" while the clicked position is 1, so the saved value
        // is not the list index.
        assertEquals("2", driver.app.getSharedPreferences("StreamworksMobileSettings", Context.MODE_PRIVATE).getString("mandator", null));
        assertEquals("prod02", RuntimeSetting.getStandardMandator().getName());

        // Clearing the statics means the check after the next login can only pass if the login
        // restores the mandator from the saved preference.
        RuntimeSetting.setStandardMandator(null);
        RuntimeSetting.setLastMandator(null);
        driver.loginAsMobile1();
        assertEquals("prod02", RuntimeSetting.getStandardMandator().getName());
        Intent intent = new Intent(driver.app, StatusViewSearchActivity.class);
        StatusViewSearchActivity search = driver.start(StatusViewSearchActivity.class, intent);
        // A new status search has the saved mandator selected in its spinner.
        assertEquals("prod02", ((Mandator) ((Spinner) search.findViewById(R.id.spinner_madators)).getSelectedItem()).getName());
    }

    @Test
    public void helpLoadsTheHelpPage() throws Exception {
        driver.functions(home);
        driver.chooseMenu(home, R.string.help);
        HelpActivity help = driver.awaitStarted(HelpActivity.class);

        WebView page = help.findViewById(R.id.helpView);
        assertEquals("http://www.helpdocs.example/fileadmin/apps/help/help.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void logoutEndsTheSessionAndBringsLoginBack() throws Exception {
        driver.functions(home);
        // 200 before the logout, 401 after it, both checked on the server directly.
        assertEquals(200, driver.sessionStatus());

        driver.chooseMenu(home, R.string.logout);

        LoginActivity login = driver.awaitStarted(LoginActivity.class);
        // The login screen comes back with CLEAR_TOP, so the screens above it in the task are
        // removed.
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(401, driver.sessionStatus());
    }

    @Test
    public void backgroundLogoutEndsTheSessionOnTheLogoutScreen() throws Exception {
        LogoutActivity logout = driver.start(LogoutActivity.class, new Intent(driver.app, LogoutActivity.class));
        ViewGroup content = logout.findViewById(android.R.id.content);
        // The logout screen's content is a single TextView showing the logout string.
        assertEquals(logout.getString(R.string.logout), ((TextView) content.getChildAt(0)).getText().toString());

        // Calls the service through the bound binder, the same way the app would, handing it the
        // logout screen.
        driver.binder.doBackgroundLogout(logout);

        // Polls the server until the token is refused; a failing request only counts as not done
        // yet.
        driver.waitUntil(() -> {
            try {
                return driver.sessionStatus() == 401;
            } catch (Exception e) {
                return false;
            }
        });
        // Unlike a logout from the menu, the background logout starts no screen.
        assertNull(shadowOf(driver.app).getNextStartedActivity());
    }
}
