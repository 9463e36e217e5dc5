package ast.android.streamworksmobile.streamworksconnector.ssl;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Singleton class that provides access to the keystore.
 */
public class SWKeyStore {

    public static String TAG = SWKeyStore.class.getSimpleName();

    private final static String KEYSTORE_DIR       = "keystore";
    private final static String KEYSTORE_FILE      = "keystore.bks";
    private final static char[] keyStorePassword   = "SWKeystore".toCharArray();

    private static SWKeyStore   instance           = null;
    private KeyStore            appKeyStore;
    private File                keyStoreFile;

    /**
     * Only entry point to get a keystore instance.
     * @param context Context of the app
     * @return a SWKeyStore instance
     */
    public static SWKeyStore getInstance(Context context) {
        // Created on the first call only; later calls ignore their context argument and return the
        // same instance.
        if (instance == null) {
            instance = new SWKeyStore(context);
        }
        return instance;
    }

    /**
     * Constructor. Loads the keystore or creates an empty one if it wasn't found.
     * @param context Context of the app
     */
    private SWKeyStore(Context context) {
        File keyStoreDir = context.getDir(KEYSTORE_DIR, Context.MODE_PRIVATE);
        // The file sits in the app's private directory, so each app has its own store.
        keyStoreFile = new File(keyStoreDir + File.separator + KEYSTORE_FILE);
        appKeyStore = loadAppKeyStore();
    }

    /**
     * Loads the certificates store or creates an empty one if it wasn't found.
     * @return a KeyStore instance
     */
    private KeyStore loadAppKeyStore()  {

        KeyStore keyStore = null;

        // Try to create a KeyStore instance
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        } catch (KeyStoreException e) {
            Log.e(TAG, "An error occurred while trying to open the keystore", e);
            // When no KeyStore instance can be created, null is returned and appKeyStore stays
            // null.
            return keyStore;    // Return null
        }

        // Initialize to an empty keystore
        try {
            // Runs before the file load so that a missing file on first launch, logged below,
            // still leaves an initialized, empty store.
            keyStore.load(null, null);
        } catch (NoSuchAlgorithmException | CertificateException | IOException e) {
            Log.e(TAG, "An error occurred while trying to load an empty keystore", e);
        }

        // Try to load the keystore from a file
        InputStream keyStoreStream = null;
        try {
            keyStoreStream = new FileInputStream(keyStoreFile);
            // The password must match the one used in keyStoreUpdated, or a saved file will not
            // load here.
            keyStore.load(keyStoreStream, keyStorePassword);
        } catch (NoSuchAlgorithmException | CertificateException | IOException e) {
            Log.e(TAG, "An error occurred while trying to open the keystore from file: " + keyStoreFile, e);
        } finally {
            if (keyStoreStream != null) {
                try {
                    keyStoreStream.close();
                } catch (IOException e) {
                    Log.v(TAG, "Exception while closing keystore file input stream: " + keyStoreFile, e);
                }
            }
        }
        return keyStore;
    }

    /**
     * Add or update a certificate on the keystore.
     * @param certAlias Name or alias of the certificate
     * @param certificate Certificate to add to the keystore
     */
    public void storeCert(String certAlias, Certificate certificate) {
        try {
            appKeyStore.setCertificateEntry(certAlias, certificate);
        } catch (KeyStoreException e) {
            Log.e(TAG, "storeCert(" + certificate + ")", e);
            return;
        }
        // Every successful add rewrites the whole file; a failed add returns before touching the
        // disk.
        keyStoreUpdated();
    }

    /**
     * Add or update a X509 certificate on the keystore.
     * @param x509cert X509 certificate to add to the keystore
     */
    public void storeCert(X509Certificate x509cert) {
        // The subject DN is used as the alias, so a later certificate with the same subject
        // replaces the earlier entry.
        storeCert(x509cert.getSubjectDN().toString(), x509cert);
    }

    /**
     * Saves the in memory keystore to disk.
     */
    private void keyStoreUpdated() {
        FileOutputStream outStream = null;
        try {
            // Save the keystore to disk
            outStream = new FileOutputStream(keyStoreFile);
            // Writes the complete in-memory store. Failures are only logged, so memory and disk
            // can differ until the next successful save.
            appKeyStore.store(outStream, keyStorePassword);
        } catch (Exception e) {
            Log.e(TAG, "An exception occurred while trying to save the keystore to: " + keyStoreFile, e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "An exception occurred while trying to save the keystore to: " + keyStoreFile, e);
                }
            }
        }
    }

    /**
     * Finds if a certificate is already on the keystore.
     * @param x509cert X509 certificate
     * @return true when a certificate is contained in the keystore
     */
    public boolean isCertKnown(X509Certificate x509cert) {
        try {
            // The lookup matches on the certificate itself, not on the alias it was stored under.
            // A keystore error counts as unknown.
            return (appKeyStore.getCertificateAlias(x509cert) != null);
        } catch (KeyStoreException e) {
            return false;
        }
    }


}
