/*
 * Runs the login screen, prefilled with the stored server, port and user, and sends a login
 * through networkBinder once the server, user and password fields are all non-empty. When
 * processContents receives a certificate exception, a dialog shows the certificate's subject,
 * issuer and validity, explains why it was not accepted, and offers to trust it. Accepting sets
 * the certificate for the session, also stores it through SWKeyStore when it is trusted by
 * default, and calls doLogin again. Messages from processMessage appear as warning toasts.
 */
package ast.android.streamworksmobile.activity.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ast.android.streamworksmobile.R;
import ast.android.streamworksmobile.activity.StandardActivity;
import ast.android.streamworksmobile.animation.AnimationProvider;
import ast.android.streamworksmobile.setting.AppSetting;
import ast.android.streamworksmobile.setting.RuntimeSetting;
import ast.android.streamworksmobile.streamworksconnector.ssl.CertificateNotTrustedException;
import ast.android.streamworksmobile.streamworksconnector.ssl.SWKeyStore;

import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public class LoginActivity extends StandardActivity {

    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login_screen);

        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        TextView servertextfield = (TextView) findViewById(R.id.text_server);
        EditText usertextfield = (EditText) findViewById(R.id.edit_user);
        EditText passwordtextfield = (EditText) findViewById(R.id.edit_password);

        String server;
        String port;
        String user;

        initAppSettings();

        server = AppSetting.getValue(this, "SERVER");
        port = AppSetting.getValue(this, "PORT");

        // The server view is only filled when both stored values are non-empty, for example
        // "host:8443".
        if (server != null && !server.equals("") && port != null && !port.equals("")) {
            servertextfield.setText(server + ":" + port);
        }
        user = AppSetting.getValue(this, "USER");

        // Any stored user, even an empty one, is put in the field and moves focus to the password
        // field.
        if (user != null) {
            usertextfield.setText(user);

            passwordtextfield.requestFocus();
        }
    }

    /**
     * Records the installed version code under VERSION on every start. If the package lookup
     * fails, 0 is stored instead.
     */
    private void initAppSettings() {
        Integer versionCode;

        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }

        AppSetting.setValue(this, "VERSION", versionCode.toString());
    }

    public void configServer(View view) {
        Log.i(LoginActivity.class.getSimpleName(), "server configt klicked");

        Intent intent = new Intent(this, ServerConfigActivity.class);
        startActivity(intent);
    }

    public void loginButtonClicked(View view) {
        doLogin();
    }

    public void doLogin() {
        // Services are bound before networkBinder is used further down.
        bindToServices();

        processMessage("");

        // The user name is saved before validation, so it is remembered even when no login is
        // sent.
        AppSetting.setValue(this, "USER", ((EditText) findViewById(R.id.edit_user)).getText().toString());

        if (validateSettings()) {
            // Server and port come from stored settings, not from the server text view. The
            // password is read straight from its field and is not stored.
            networkBinder.doLogin(this, AppSetting.getValue(this, "SERVER"), AppSetting.getValue(this, "PORT"), AppSetting.getValue(this, "USER"), ((EditText) findViewById(R.id.edit_password)).getText().toString());

            Log.i(LoginActivity.class.getSimpleName(), "after login");
        }
    }

    /**
     * Checks all three fields without stopping at the first empty one, so every empty field gets
     * the warning animation. text_server is filled only by initView, so it stays empty unless both
     * server and port are stored.
     */
    private boolean validateSettings() {
        TextView textview;
        boolean valid = true;

        for (int i : new int[]{R.id.text_server, R.id.edit_user, R.id.edit_password}) {
            textview = (TextView) findViewById(i);

            if (textview.getText().toString().equals("")) {
                valid = false;
                AnimationProvider.runValidationWarningAnimationOn(this, textview);
            }

        }
        return valid;
    }

    /**
     * Non-empty messages are shown as a long toast with the warning string as a prefix.
     */
    public void processMessage(String message) {
        if (message != null && !message.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.warning) + " - " + message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void processContents(Object[] objectContents) {
        // Only the first entry is examined, and it has to be a certificate exception to open the
        // trust dialog.
        if ((objectContents != null) && (objectContents.length != 0) && (objectContents[0] instanceof CertificateException)) {
            showTrustCertificateDialog((CertificateNotTrustedException) objectContents[0]);
        }
    }

    /**
     * The negative button only cancels. The positive button depends on isTrustedByDefault: "trust"
     * sets the session certificate and also passes it to SWKeyStore.storeCert, while "trust once"
     * only sets it in RuntimeSetting. Both then dismiss the dialog and run doLogin again.
     */
    private void showTrustCertificateDialog(@NonNull final CertificateNotTrustedException exception) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.title_trust_certificate_dialog)).setCancelable(true).setNegativeButton(R.string.no_trust, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setView(getTrustCertificateDialogView(exception));

        if (exception.isTrustedByDefault()) {
            dialog.setPositiveButton(R.string.trust, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    RuntimeSetting.setSessionCertificate(exception.getCertificate());
                    SWKeyStore.getInstance(LoginActivity.this).storeCert(exception.getCertificate());
                    dialog.dismiss();
                    doLogin();
                }
            });
        } else {
            dialog.setPositiveButton(R.string.trust_once, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    RuntimeSetting.setSessionCertificate(exception.getCertificate());
                    dialog.dismiss();
                    doLogin();
                }
            });
        }

        dialog.show();

    }

    /**
     * Fills the subject, issuer and validity fields, then shows one info or warning view. When the
     * certificate is not trusted by default, the exception's cause is read as a
     * CertificateException to pick the warning, and the trust-once note is shown as well.
     */
    private View getTrustCertificateDialogView(@NonNull CertificateNotTrustedException exception) {
        X509Certificate cert = exception.getCertificate();
        View dialogView = View.inflate(this, R.layout.dialog_trust_certificate, null);
        TextView issuedTo = (TextView) dialogView.findViewById(R.id.issuedToText);
        TextView issuedBy = (TextView) dialogView.findViewById(R.id.issuedByText);
        TextView validFrom = (TextView) dialogView.findViewById(R.id.validFromText);
        TextView validUntil = (TextView) dialogView.findViewById(R.id.validUntilText);

        issuedTo.setText(formatPrincipalName(cert.getSubjectX500Principal().getName()));
        issuedBy.setText(formatPrincipalName(cert.getIssuerX500Principal().getName()));
        validFrom.setText(cert.getNotBefore().toString());
        validUntil.setText(cert.getNotAfter().toString());

        if (exception.isTrustedByDefault())
        {
            dialogView.findViewById(R.id.confirmedByCAInfo).setVisibility(View.VISIBLE);
        }
        else
        {
            CertificateException defaultException = (CertificateException)exception.getCause();

            // getClass equality matches only a plain CertificateException, not subclasses such as
            // the not-yet-valid and expired ones checked next.
            if (defaultException.getClass() == CertificateException.class && defaultException.getCause() instanceof CertPathValidatorException)
            {
                dialogView.findViewById(R.id.notConfirmedByCAWarning).setVisibility(View.VISIBLE);
            }
            else if (defaultException instanceof CertificateNotYetValidException)
            {
                // Both validity problems share the certificateExpiredWarning view; only the
                // colored date differs.
                validFrom.setTextColor(getResources().getColor(R.color.raspberry_red));
                dialogView.findViewById(R.id.certificateExpiredWarning).setVisibility(View.VISIBLE);
            }
            else if (defaultException instanceof CertificateExpiredException)
            {
                validUntil.setTextColor(getResources().getColor(R.color.raspberry_red));
                dialogView.findViewById(R.id.certificateExpiredWarning).setVisibility(View.VISIBLE);
            }
            else
            {
                TextView unknownProblemWarning = (TextView) dialogView.findViewById(R.id.certificateUnknownProblem);
                unknownProblemWarning.setVisibility(View.VISIBLE);
                // For any other cause, the deepest exception's message is inserted into the
                // unknown-problem text.
                String message = getRootCause(defaultException).getLocalizedMessage();
                unknownProblemWarning.setText(getString(R.string.warning_certificate_unknown_problem, message));
            }

            dialogView.findViewById(R.id.trustCertificateOnceInfo).setVisibility(View.VISIBLE);
        }

        return dialogView;
    }

    /**
     * Follows getCause down the chain and returns the last throwable, or t itself when it has no
     * cause.
     */
    private Throwable getRootCause(Throwable t) {
        return t.getCause() != null ? getRootCause(t.getCause()) : t;
    }

    /**
     * Turns a distinguished name into one "key: value" line per component. For example,
     * CN=host,O=Org becomes "CN: host" and "O: Org" on two lines. The value is the text between
     * the first and second "=".
     */
    private String formatPrincipalName(String name) {
        String[] components = splitAtUnescapedCommas(name);
        StringBuilder result = new StringBuilder("");

        for (int i = 0; i < components.length; i++) {
            result.append(components[i].split("=")[0]).append(": ").append(components[i].split("=")[1]);

            if (i < components.length - 1) {
                result.append("\n");
            }
        }

        return result.toString();
    }

    /**
     * Splits on commas not preceded by a backslash, then turns each escaped comma into a plain
     * one. For example, CN=a\, b,O=c gives "CN=a, b" and "O=c".
     */
    private String[] splitAtUnescapedCommas(@NonNull String str) {
        String[] components = str.split("(?<!\\\\),");
        for (int i = 0; i < components.length; i++) {
            components[i] = components[i].replace("\\,", ",");
        }
        return components;
    }


    @Override
    public void processStringContents(String[] stringContents) {
    }
}
