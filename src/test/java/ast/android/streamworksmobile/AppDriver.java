/*
 * Wires a Robolectric application to a RestServer. The constructor binds the real
 * NetworkServiceImpl through the shadow application, resets the static RuntimeSetting state and
 * points the SERVER and PORT settings at the server. The screen helpers build activities from the
 * intents the app queues on the shadow application, and they idle the main looper so that posted
 * work runs. waitUntil polls with real sleeps because the network work runs on other threads. The
 * driver never stops the server, so each test class does that itself.
 */
package ast.android.streamworksmobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import java.util.function.BooleanSupplier;

import stubs.RestServer;

import ast.android.streamworksmobile.activity.impl.FunctionsActivity;
import ast.android.streamworksmobile.activity.impl.LoginActivity;
import ast.android.streamworksmobile.activity.impl.TabControl;
import ast.android.streamworksmobile.service.impl.NetworkServiceImpl;
import ast.android.streamworksmobile.setting.AppSetting;
import ast.android.streamworksmobile.setting.RuntimeSetting;

/**
 * Does the host's part for the tests: registers the service for binding, starts the stand-in
 * server, builds the screens that the app starts and idles the main looper while workers run.
 */
public class AppDriver {

    public final Application app = RuntimeEnvironment.getApplication();
    public final RestServer server;
    public final NetworkServiceImpl.NetworkServiceBinder binder;

    public AppDriver() throws Exception {
        this(-1);
    }

    public AppDriver(int httpsPort) throws Exception {
        // The constructor reads the port back later with getPort() instead of using these
        // arguments.
        this(new RestServer().start(0, httpsPort));
    }

    public AppDriver(RestServer server) throws Exception {
        this.server = server;
        // The binder comes from the real service, set up by Robolectric. Tests can call it
        // directly, as HomeTest does with doBackgroundLogout.
        binder = (NetworkServiceImpl.NetworkServiceBinder) Robolectric.setupService(NetworkServiceImpl.class).onBind(null);
        // Any bindService call the app makes for this component then receives this same binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkServiceImpl.class), binder);
        // the app keeps its runtime state in statics, which outlive one test's application
        RuntimeSetting.getMandators().clear();
        RuntimeSetting.setStandardMandator(null);
        RuntimeSetting.setLastMandator(null);
        RuntimeSetting.setStreamName(null);
        RuntimeSetting.setAgent(null);
        RuntimeSetting.setReturnCode(null);
        RuntimeSetting.setSessionCertificate(null);
        RuntimeSetting.getReceivedIncidentIds().clear();
        // This sets plain http; CertificateTest overwrites SERVER and PORT after construction.
        AppSetting.setValue(app, "SERVER", "http://127.0.0.1");
        AppSetting.setValue(app, "PORT", String.valueOf(server.getPort()));
    }

    public void idle() {
        // Runs the tasks queued on the main looper right now, which includes results that worker
        // threads have posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Each round idles before checking, so results posted since the last round are
            // delivered first; the timeout is checked after the condition, so a condition that is
            // met at the deadline still passes.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Taps the date field and picks the given day in the dialog it opens, as the user would. */
    public void pickDate(Activity screen, int field, Calendar day) {
        screen.findViewById(field).performClick();
        // This needs the click to have opened a DatePickerDialog; any other dialog fails the cast.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, like the month argument of updateDate, so it is passed on
        // unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start, post-create and resume, and makes it
        // visible.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits until the app starts the given screen, then builds it from the started intent. */
    public <T extends Activity> T awaitStarted(Class<T> screen) throws InterruptedException {
        // A one-element array, because the lambda can only capture variables that are effectively
        // final.
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            // getNextStartedActivity removes the intent from the queue, so intents for other
            // screens that turn up while waiting are dropped.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(screen.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return start(screen, started[0]);
    }

    /** The home screen's hosted FunctionsActivity, built from its tab as the host would. */
    public FunctionsActivity functions(TabControl home) {
        // Takes the content intent of the tab tagged "functions" and builds the activity from it
        // here.
        Intent tab = shadowOf(shadowOf(home.getTabHost()).getSpecByTag("functions")).getContentAsIntent();
        FunctionsActivity functions = start(FunctionsActivity.class, tab);
        // Without this, getCurrentActivity() in TabControl.onOptionsItemSelected would not return
        // this instance, so chooseMenu only works after functions() has been called.
        shadowOf(home).setCurrentActivity(functions);
        return functions;
    }

    /** Picks the home menu's item with the given title, as the user would. */
    public void chooseMenu(TabControl home, int title) {
        RoboMenu menu = new RoboMenu(home);
        // The menu is filled by the screen's own onCreateOptionsMenu, so the titles come from the
        // same string resources.
        home.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(home.getString(title))) {
                home.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        // Reached only when no item's title matches the resolved string.
        fail("no menu item " + home.getString(title));
    }

    /** The status code that the server gives the current token. */
    public int sessionStatus() throws IOException {
        // Calls the server's MMandators.svc directly with the saved TOKEN; the tests expect 200
        // while logged in and 401 after a logout.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/MMandators.svc").openConnection();
        connection.setRequestProperty("AuthToken", AppSetting.getValue(app, "TOKEN"));
        return connection.getResponseCode();
    }

    public LoginActivity launch() {
        // The package's launcher intent starts the login screen the way the app icon would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (LoginActivity) start(LoginActivity.class, launcher);
    }

    public LoginActivity login(String user, String password) {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.edit_user)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        // The click only starts the login; callers wait for the outcome themselves, with
        // awaitStarted or a dialog check.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    public TabControl loginAsMobile1() throws InterruptedException {
        login("mobile1", "debug123");
        return awaitStarted(TabControl.class);
    }
}
