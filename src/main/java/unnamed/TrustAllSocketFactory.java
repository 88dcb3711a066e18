/*
 * An SSLSocketFactory that makes no new connection: it layers TLS over the existing
 * TunnelThread.tunnelSocket, using a context whose trust manager accepts any chain. openSocket
 * stores the TLS socket in the static TunnelThread.sslTunnelSocket, sets its protocols and
 * attaches a listener that logs handshake details. Only the two overloads taking a String host do
 * this, and both return that shared field, so each call replaces it. The other overloads return
 * null. TunnelThread.tunnelSocket must be connected before either working overload is called.
 */
package unnamed;

import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.AbstractCollection;
import java.util.Collections;
import java.util.LinkedHashSet;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllSocketFactory
        extends SSLSocketFactory {

    /**
     * Created when the instance is created, before the constructor body runs; the constructor's
     * NoSuchAlgorithmException covers this call.
     */
    public final SSLContext sslContext = SSLContext.getInstance(StringDecoder.decode("", ""));

    /**
     * Both check methods return without throwing, so no chain or auth type is rejected.
     */
    public class TrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }


        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }


        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }

    public TrustAllSocketFactory()
            throws KeyManagementException, NoSuchAlgorithmException {
        sslContext.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Empty arrays are reported here whatever the context actually supports.
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // The given socket s is not used; openSocket always layers over TunnelThread.tunnelSocket.
        openSocket(host, port, autoClose);

        return TunnelThread.sslTunnelSocket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
        return null;
    }


    @Override
    public Socket createSocket(InetAddress host, int port) {
        return null;
    }


    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port)
            throws IOException {

        // autoClose is true here, so closing the TLS socket also closes TunnelThread.tunnelSocket.
        openSocket(host, port, true);

        return TunnelThread.sslTunnelSocket;
    }

    public final void openSocket(String host, int port, boolean autoClose)
            throws IOException {

        TunnelThread.sslTunnelSocket = (SSLSocket) sslContext.getSocketFactory()
                .createSocket(TunnelThread.tunnelSocket, host, port, autoClose);

        // LinkedHashSet keeps the insertion order and drops duplicate protocol names.
        AbstractCollection<String> enabledProtocols = new LinkedHashSet<>();
        String tlsVersion = StringDecoder.decode("", "");

        // A decoded version that matches neither decoded value becomes the only enabled protocol.
        // Otherwise the socket's default list is kept.
        if (!tlsVersion.equals(StringDecoder.decode("", ""))
                && !tlsVersion.equals(StringDecoder.decode("", ""))) {
            enabledProtocols.add(tlsVersion);
        } else {
            Collections.addAll(enabledProtocols,
                    TunnelThread.sslTunnelSocket.getEnabledProtocols());
        }

        TunnelThread.sslTunnelSocket.setEnabledProtocols(enabledProtocols
                .toArray(new String[enabledProtocols.size()]));

        // Handshake details are logged when the handshake completes, on startHandshake() or the
        // first read or write, not during this method.
        TunnelThread.sslTunnelSocket.addHandshakeCompletedListener(
                new HandshakeListener(host, port, TunnelThread.sslTunnelSocket));
    }

    /**
     * Captures the host and port so the log can show where the handshake went.
     */
    public class HandshakeListener implements HandshakeCompletedListener {
        public final SSLSocket socket;
        public final String host;
        public final int port;

        public HandshakeListener(String host, int port, SSLSocket socket) {
            this.host = host;
            this.port = port;
            this.socket = socket;
        }

        @Override
        public void handshakeCompleted(HandshakeCompletedEvent event) {

            Logger.log(StringDecoder.decode("", ""));
            // Logs the session protocol, the host in FileUtils.makePadding form, the port and the
            // negotiated cipher suite.
            Logger.log(StringDecoder.decode("", "") + event.getSession().getProtocol() +
                    StringDecoder.decode("", "") + FileUtils.makePadding(host) +
                    StringDecoder.decode("", "") + port +
                    StringDecoder.decode("", "") + event.getCipherSuite() +
                    StringDecoder.decode("", ""));
            Logger.log(StringDecoder.decode("", "") + event.getSession().getCipherSuite());
            Logger.log(StringDecoder.decode("", "") + event.getSession().getProtocol());
            Logger.log(StringDecoder.decode("", ""));
        }
    }
}
