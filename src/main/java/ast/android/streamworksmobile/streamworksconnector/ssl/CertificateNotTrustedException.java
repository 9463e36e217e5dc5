package ast.android.streamworksmobile.streamworksconnector.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Exception thrown when a received certificate is not trusted, either by the default
 * TrustManager or by the app's keystore.
 */
public class CertificateNotTrustedException extends CertificateException {

    /**
     * The leaf certificate that was rejected, kept so callers can show or store it.
     */
    private X509Certificate certificate;

    public CertificateNotTrustedException(X509Certificate certificate, Throwable throwable) {
        super("Certificate was not trusted by default TrustManager", throwable);
        this.certificate = certificate;
    }

    public CertificateNotTrustedException(X509Certificate certificate) {
        super("Certificate is not trusted by the app", null);
        this.certificate = certificate;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Only the one-argument constructor passes a null cause, so a null cause means the default
     * TrustManager accepted the chain and only the app keystore rejected it.
     */
    public boolean isTrustedByDefault() {
        return (getCause() == null);
    }

}
