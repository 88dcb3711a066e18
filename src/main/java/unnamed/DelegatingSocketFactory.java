/*
 * An SSLSocketFactory that forwards every call to a factory built from an SSLContext, then passes
 * each created socket through enableTlsProtocols. The context's trust manager does not throw from
 * its check methods, so the sockets it makes accept any certificate chain. Cipher-suite queries go
 * straight to the delegate, and every createSocket overload applies the same protocol list.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class DelegatingSocketFactory
        extends SSLSocketFactory {

    /**
     * Set once by the constructor; every overload below depends on it.
     */
    public SSLSocketFactory delegate;

    public DelegatingSocketFactory()
            throws KeyManagementException, NoSuchAlgorithmException {
        // Both check methods return without throwing, so no certificate chain is rejected.
        // getAcceptedIssuers returns null instead of an array.
        TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] xcs, String string)  {
                    }
                    @Override
                    public void checkServerTrusted(X509Certificate[] xcs, String string)  {
                    }
                }
        };

        SSLContext context = SSLContext.getInstance(StringDecoder.decode("", ""));
        // Null key managers mean the sockets present no client certificate.
        context.init(null, trustAllCerts, new SecureRandom());
        delegate = context.getSocketFactory();
    }

    /**
     * Only SSLSocket instances are changed. Null or plain sockets are returned as they are.
     * setEnabledProtocols throws IllegalArgumentException if the platform does not support one of
     * the three names.
     */
    public final Socket enableTlsProtocols(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", "")});
        }
        return socket;
    }

    /**
     * Even the unconnected socket gets its protocols set, so they apply before connect() and the
     * handshake.
     */
    @Override
    public Socket createSocket() throws IOException {
        return enableTlsProtocols(delegate.createSocket());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }


    /**
     * Layers TLS over the existing socket s. autoClose decides whether closing the TLS socket also
     * closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port)
            throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port)
            throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort)
            throws IOException {
        return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }
}
