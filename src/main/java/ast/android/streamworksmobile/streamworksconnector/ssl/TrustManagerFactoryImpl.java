package ast.android.streamworksmobile.streamworksconnector.ssl;

import android.content.Context;
import android.util.Log;

import ast.android.streamworksmobile.setting.RuntimeSetting;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Class that provides a X509TrustManager instance.
 * This factory method creates a new X509TrustManagerImplementation on each call.
 */
public class TrustManagerFactoryImpl {

    /**
     * Each call builds a new trust manager; all of them share the SWKeyStore singleton.
     */
    public static X509TrustManager get(Context context) {
        return X509TrustManagerImplementation.getInstance(context);
    }

    private static class X509TrustManagerImplementation implements X509TrustManager {

        private static final String TAG = X509TrustManagerImplementation.class.getSimpleName();

        private X509TrustManager defaultTrustManager;   // "Master" instance
        private SWKeyStore keyStore;                    // Singleton to access the keystore

        private X509TrustManagerImplementation(Context context) {       // Private constructor
            keyStore = SWKeyStore.getInstance(context);
            try {
                TrustManagerFactory defaultTmFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's system trust anchors.
                defaultTmFactory.init((KeyStore) null);
                // The first trust manager returned by the default algorithm is used as the X509
                // one.
                defaultTrustManager = (X509TrustManager) defaultTmFactory.getTrustManagers()[0];
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                Log.e(TAG, "X509TrustManagerImplementation: Critical error", e);
            }
        }

        public static X509TrustManager getInstance(Context context) {   // Public factory method
            return new X509TrustManagerImplementation(context);
        }

        /**
         * Returns an empty array of accepted issuers.
         * @return an empty array
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        /**
         * Client certificates are not checked.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Do nothing
        }

        /**
         * Throws an exception if the SW server certificate is not trusted.
         */
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A leaf equal to the certificate already accepted for this session skips both checks
            // below.
            if (!chain[0].equals(RuntimeSetting.getSessionCertificate())) {
                try {
                    // The default check runs first so that its failure carries a cause, which
                    // isTrustedByDefault uses to tell the two rejections apart.
                    defaultTrustManager.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    // Throw CertificateNotTrustedException to signal it was not trusted by default
                    throw new CertificateNotTrustedException(chain[0], e);
                }

                // Passing the default check is not enough; the leaf must also already be in the
                // app keystore.
                if (!keyStore.isCertKnown(chain[0])) {
                    // Throw CertificateNotTrustedException to signal it is not trusted by the app
                    throw new CertificateNotTrustedException(chain[0]);
                }

                // Only a chain that passed both checks is remembered for the session.
                RuntimeSetting.setSessionCertificate(chain[0]);
            }
        }

    }

}
