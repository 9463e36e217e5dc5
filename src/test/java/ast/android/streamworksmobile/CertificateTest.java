/*
 * Runs the https login against RestServer's certificate and checks the trust dialog the login
 * screen shows. Each test builds an AppDriver and then points SERVER and PORT at the server's
 * https port. The five notes of the dialog are read as a string of visibility flags in NOTES
 * order. The cases are a certificate found in no trust store, trusted only for one session; a
 * certificate placed in the default trust store through javax.net.ssl properties, trusted and then
 * stored; and the expiry and unknown-problem notes, driven by passing exceptions straight to
 * processContents.
 */
package ast.android.streamworksmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;

import ast.android.streamworksmobile.activity.impl.LoginActivity;
import ast.android.streamworksmobile.activity.impl.StatusViewSearchActivity;
import ast.android.streamworksmobile.activity.impl.StatusViewStreamsListActivity;
import ast.android.streamworksmobile.activity.impl.TabControl;
import ast.android.streamworksmobile.setting.AppSetting;
import ast.android.streamworksmobile.streamworksconnector.ssl.CertificateNotTrustedException;
import ast.android.streamworksmobile.streamworksconnector.ssl.SWKeyStore;
import stubs.RestServer;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

    /**
     * This order sets the positions in shownNotes: for example "01001" means the not-confirmed
     * warning and the trust-once info are shown.
     */
    private static final int[] NOTES = {R.id.confirmedByCAInfo, R.id.notConfirmedByCAWarning, R.id.certificateExpiredWarning,
            R.id.certificateUnknownProblem, R.id.trustCertificateOnceInfo};

    private AppDriver driver;

    private void startHttps(RestServer server) throws Exception {
        driver = new AppDriver(server);
        // These settings replace the http SERVER and PORT that the AppDriver constructor wrote.
        AppSetting.setValue(driver.app, "SERVER", "https://127.0.0.1");
        AppSetting.setValue(driver.app, "PORT", String.valueOf(server.getHttpsPort()));
    }

    @After
    public void tearDown() {
        driver.server.stop();
        // These system properties are JVM-wide, so clearing them keeps one test's trust store from
        // reaching the next test.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    private AlertDialog loginUntilTrustDialog() throws Exception {
        driver.login("mobile1", "debug123");
        // The wait ends when the latest alert is no longer the progress dialog, or when a screen
        // start is queued, so a login that skips the question also ends the wait. peek leaves the
        // intent queued for the assertion below.
        driver.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || shadowOf(driver.app).peekNextStartedActivity() != null);
        assertNull("logged in without asking", shadowOf(driver.app).peekNextStartedActivity());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The notes of the trust dialog that are shown, as 1 for shown and 0 for gone. */
    private static String shownNotes(View dialog) {
        StringBuilder shown = new StringBuilder();
        for (int note : NOTES) {
            shown.append(dialog.findViewById(note).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return shown.toString();
    }

    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void certificateNotConfirmedByACaCanBeTrustedForOneSession() throws Exception {
        startHttps(new RestServer().start(0, 0));
        AlertDialog dialog = loginUntilTrustDialog();
        View view = dialog.getWindow().getDecorView();
        // The issued-to text lists the subject's CN, O and C, one per line.
        assertEquals("CN: localhost\nO: Stand-in, Test Server\nC: DE", text(view, R.id.issuedToText));
        // The valid-until text is the Date.toString() of the certificate's notAfter.
        assertEquals(driver.server.getCertificate().getNotAfter().toString(), text(view, R.id.validUntilText));
        assertEquals("01001", shownNotes(view));
        assertEquals(driver.app.getString(R.string.trust_once), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TabControl home = driver.awaitStarted(TabControl.class);
        // a search more than a second later makes a new connection in the session
        Thread.sleep(1100);
        // Reaching the streams list proves that a later connection in the same session was
        // accepted without asking again.
        driver.functions(home).findViewById(R.id.btn_goto_statusview).performClick();
        driver.awaitStarted(StatusViewSearchActivity.class).doSearch(null);
        driver.awaitStarted(StatusViewStreamsListActivity.class);
        // After the logout, the second login below has to show "01001" again, so the trust from
        // the trust-once choice does not outlast the session.
        driver.chooseMenu(home, R.string.logout);
        driver.awaitStarted(LoginActivity.class);
        Thread.sleep(1100);

        assertEquals("01001", shownNotes(loginUntilTrustDialog().getWindow().getDecorView()));
    }

    @Test
    public void certificateTrustedByDefaultIsStoredAndNotAskedForAgain() throws Exception {
        RestServer server = new RestServer().start(0, 0);
        // An in-memory PKCS12 store holding only the server certificate is written to a file with
        // the password changeit and set as the default trust store before the driver starts.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", server.getCertificate());
        File file = File.createTempFile("trusted", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trusted.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        startHttps(server);

        AlertDialog dialog = loginUntilTrustDialog();
        // Only the confirmed-by-CA info is shown, and the button reads trust instead of trust
        // once.
        assertEquals("10000", shownNotes(dialog.getWindow().getDecorView()));
        assertEquals(driver.app.getString(R.string.trust), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TabControl home = driver.awaitStarted(TabControl.class);
        assertTrue(SWKeyStore.getInstance(driver.app).isCertKnown(server.getCertificate()));
        driver.functions(home);
        driver.chooseMenu(home, R.string.logout);
        driver.awaitStarted(LoginActivity.class);

        // The second login reaches the home screen while the latest alert is still the progress
        // dialog, which shows that no trust dialog was opened.
        driver.login("mobile1", "debug123");
        driver.awaitStarted(TabControl.class);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void dialogWarnsOfExpiryAndOfAnUnknownProblem() throws Exception {
        startHttps(new RestServer().start(0, 0));
        LoginActivity login = driver.launch();

        // A CertificateNotTrustedException wrapping an expiry gives "00101": the expired warning
        // and the trust-once info, with the valid-until text in raspberry_red.
        login.processContents(new Object[] {new CertificateNotTrustedException(driver.server.getCertificate(), new CertificateExpiredException("expired"))});
        View expired = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("00101", shownNotes(expired));
        assertEquals(driver.app.getColor(R.color.raspberry_red), ((TextView) expired.findViewById(R.id.validUntilText)).getCurrentTextColor());

        // A generic CertificateException gives "00011", and the note ends with the wrapped
        // IllegalStateException's own message, not its class name.
        login.processContents(new Object[] {new CertificateNotTrustedException(driver.server.getCertificate(),
                new CertificateException(new IllegalStateException("no revocation data")))});
        View unknown = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("00011", shownNotes(unknown));
        assertEquals("The certificate could not be checked: no revocation data", text(unknown, R.id.certificateUnknownProblem));
    }
}
