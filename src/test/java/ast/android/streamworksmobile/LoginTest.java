/*
 * Drives the login flow against the server held by AppDriver: the launcher screen, the server
 * setup screen's input checks, warnings for empty fields, a refused password, a good login that
 * stores a token and the user's mandators, and a session that ends while the app is in use. Each
 * test gets a new driver in setUp and its server is stopped in tearDown.
 */
package ast.android.streamworksmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ast.android.streamworksmobile.activity.impl.LoginActivity;
import ast.android.streamworksmobile.activity.impl.ServerConfigActivity;
import ast.android.streamworksmobile.activity.impl.StatusViewSearchActivity;
import ast.android.streamworksmobile.activity.impl.TabControl;
import ast.android.streamworksmobile.setting.AppSetting;
import ast.android.streamworksmobile.setting.RuntimeSetting;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, also after a failed one, so each server is stopped.
        driver.server.stop();
    }

    @Test
    public void launcherShowsLoginScreenWithSavedServerAndUser() {
        // Saved before launch, so the login screen can read it on creation and prefill the user
        // field.
        AppSetting.setValue(driver.app, "USER", "mobile1");
        LoginActivity login = driver.launch();

        // The expected address is built from the driver's server port, so the test does not rely
        // on a fixed port.
        assertEquals("http://127.0.0.1:" + driver.server.getPort(), ((TextView) login.findViewById(R.id.text_server)).getText().toString());
        assertEquals("mobile1", ((EditText) login.findViewById(R.id.edit_user)).getText().toString());
        assertNotNull(login.findViewById(R.id.edit_password));
        assertTrue(login.findViewById(R.id.btn_login).isClickable());
    }

    @Test
    public void serverSetupRefusesBadInputAndSavesGoodPair() throws Exception {
        LoginActivity login = driver.launch();
        login.findViewById(R.id.text_server).performClick();
        ServerConfigActivity config = driver.awaitStarted(ServerConfigActivity.class);
        EditText server = config.findViewById(R.id.edit_server);
        EditText port = config.findViewById(R.id.edit_port);
        TextView message = config.findViewById(R.id.text_server_config_validation_failure);

        // A space makes the address unparsable, so the screen shows the malformed-URL message and
        // stays open.
        server.setText("127.0.0.1 nowhere");
        config.saveServerConfig(null);
        assertEquals(config.getString(R.string.malformed_url), message.getText().toString());

        server.setText("http://127.0.0.1");
        // With a valid address and a non-numeric port, the message is cleared, the port field is
        // animated instead and no activity starts.
        port.setText("80a");
        config.saveServerConfig(null);
        assertEquals("", message.getText().toString());
        assertNotNull(port.getAnimation());
        assertNull(shadowOf(driver.app).getNextStartedActivity());

        // Only a valid pair is saved; a new login screen opens and shows address and port joined
        // by a colon.
        port.setText("8081");
        config.saveServerConfig(null);
        LoginActivity back = driver.awaitStarted(LoginActivity.class);
        assertEquals("http://127.0.0.1:8081", ((TextView) back.findViewById(R.id.text_server)).getText().toString());
    }

    @Test
    public void emptyFieldsAreWarnedAndNoRequestIsSent() throws Exception {
        // With empty user and password, both input fields get an animation and the server text
        // does not.
        LoginActivity login = driver.login("", "");

        assertNotNull(login.findViewById(R.id.edit_user).getAnimation());
        assertNotNull(login.findViewById(R.id.edit_password).getAnimation());
        assertNull(login.findViewById(R.id.text_server).getAnimation());
        // Waits and runs pending tasks, so a request, had one been sent, would have had time to
        // open a screen or show a toast.
        Thread.sleep(300);
        driver.idle();
        assertNull(shadowOf(driver.app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        driver.login("mobile1", "wrong");

        // The test polls until a toast appears, then expects the reason phrase of the 401 status
        // after a "Warning - " prefix.
        driver.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Warning - Unauthorized", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(driver.app).getNextStartedActivity());
    }

    @Test
    public void rightCredentialsLoadTheMandatorsAndOpenHome() throws Exception {
        TabControl home = driver.loginAsMobile1();

        assertNotNull(home.getTabHost());
        // mobile1 gets three mandators, and the list keeps the order the server sends them in.
        assertEquals(3, RuntimeSetting.getMandators().size());
        assertEquals("demo01", RuntimeSetting.getMandators().get(0).getName());
        // A stored TOKEN shows that the login succeeded.
        assertNotNull(AppSetting.getValue(driver.app, "TOKEN"));
    }

    @Test
    public void expiredSessionShowsReasonAndBringsLoginBack() throws Exception {
        driver.loginAsMobile1();
        Intent intent = new Intent(driver.app, StatusViewSearchActivity.class);
        StatusViewSearchActivity search = driver.start(StatusViewSearchActivity.class, intent);
        // Clears every token on the server, so the app's next request gets 401.
        driver.server.endAllSessions();

        // The search fails because the session is gone; the app opens the login screen and toasts
        // the bare reason phrase, without the prefix used for a failed login.
        search.doSearch(null);

        driver.awaitStarted(LoginActivity.class);
        driver.waitUntil(() -> "Unauthorized".equals(ShadowToast.getTextOfLatestToast()));
    }
}
