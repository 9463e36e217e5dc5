/*
 * Adapts a TLS SSLContext to Apache HttpClient's LayeredSocketFactory. The trust manager from
 * TrustManagerFactoryImpl is the only one in that context. The factory can create an unconnected
 * socket, connect it using the timeouts in HttpParams, or layer TLS over an existing socket. Both
 * connecting paths run the handshake before returning.
 */
package ast.android.streamworksmobile.streamworksconnector.ssl;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory of the https scheme. Its sockets check the server with
 * TrustManagerFactoryImpl, so an untrusted certificate ends the handshake with an
 * SSLHandshakeException whose cause is a CertificateNotTrustedException. Each session is
 * invalidated after its handshake, so that no later connection resumes it without that check.
 */
public class CustomSSLSocketFactory implements LayeredSocketFactory {

    private final SSLSocketFactory socketFactory;

    public CustomSSLSocketFactory(Context context) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null key managers means no client certificate is offered.
        sslContext.init(null, new TrustManager[] { TrustManagerFactoryImpl.get(context) }, new SecureRandom());
        socketFactory = sslContext.getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return socketFactory.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        // The cast needs any passed socket to be one made by createSocket().
        SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
        // Binding happens only when a local address or a positive port is asked for; Math.max
        // turns a negative port into 0, which lets the system choose one.
        if (localAddress != null || localPort > 0) {
            sslSocket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // The connect timeout is in milliseconds, and 0 means Socket.connect waits without limit;
        // the read timeout is set only after connecting.
        sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        // An explicit handshake makes a trust failure throw here, from the connect call, rather
        // than at the first read or write.
        sslSocket.startHandshake();
        sslSocket.getSession().invalidate();
        return sslSocket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over a socket that is already connected; with autoClose set, closing the TLS
        // socket also closes the one under it.
        SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(socket, host, port, autoClose);
        sslSocket.startHandshake();
        sslSocket.getSession().invalidate();
        return sslSocket;
    }

    @Override
    public boolean isSecure(Socket sock) {
        // Every socket this factory hands out is TLS, so the answer is true for any socket.
        return true;
    }
}
