/*
 * Opens a tunnel to a target host and port through an HTTP proxy, serving as the trilead SSH
 * library's ProxyData. openConnection connects plain TCP to the proxy and passes the socket to
 * VPNTunnelService.protect. When an SNI name is set, it wraps that socket in TLS through
 * openTlsSocket. It then writes the request from buildConnectRequest, which is either a custom
 * payload or a host:port request line with optional base64 credentials. Unless skipHandshakeReply
 * is set, it reads the proxy's status line; for any code other than 200 it reads the remaining
 * headers, logs them and checks the line's form. The socket field holds the live connection and is
 * what close shuts.
 */
package unnamed;

import app.pridevex.vpncore.mountainsshvpn.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;
import app.pridevex.vpncore.mountainsshvpn.service.VPNTunnelService;
import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;

import com.trilead.ssh2.ProxyData;
import com.trilead.ssh2.crypto.Base64;
import com.trilead.ssh2.transport.ClientServerHello;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpProxyData implements ProxyData {

    public final String proxyHost;
    public final int proxyPort;
    public final String user;
    public final String password;
    public final String payload;
    public final String sniHost;

    public final PrideVexService service;

    /**
     * When true, openConnection returns as soon as the request is sent and reads no proxy reply at
     * all.
     */
    public boolean skipHandshakeReply = false;

    /**
     * Set by openConnection. It starts as the raw proxy connection and is replaced by the TLS
     * socket when sniHost is set, so openTlsSocket depends on it already being connected.
     */
    public Socket socket;

    public HttpProxyData(String proxyHost, int proxyPort, String user, String password, String payload, String sniHost, boolean skipHandshakeReply, PrideVexService service) {
        // Only a null host or a negative port is rejected. Port zero and null user, password,
        // payload, sniHost or service pass, but a null service fails later in openConnection's log
        // after the request is sent.
        if (proxyHost == null) {throw new IllegalArgumentException(StringDecoder.decode("", ""));} else if (proxyPort < 0) {throw new IllegalArgumentException(StringDecoder.decode("", ""));}

        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.user = user;
        this.password = password;
        this.payload = payload;
        this.skipHandshakeReply = skipHandshakeReply;
        this.sniHost = sniHost;
        this.service = service;
    }

    public final void log(String message) {
        Logger.log(message);
    }

    /**
     * Layers TLS over the already connected socket field instead of dialling again. The
     * createSocket call uses the layered form whose last argument, in SSLSocketFactory, closes the
     * underlying socket together with the TLS one.
     */
    public final SSLSocket openTlsSocket(String host, int port, String sniHost) throws IOException {
        try {
            TrustManager[] trustAll = new TrustManager[] {
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
                    public void checkClientTrusted(X509Certificate[] xcs, String string) {}
                    public void checkServerTrusted(X509Certificate[] xcs, String string) {}
                }
            };

            SSLContext sc = SSLContext.getInstance(StringDecoder.decode("", ""));
            sc.init(null, trustAll, new SecureRandom());

            SSLSocket sock = (SSLSocket) new DelegatingSocketFactory().createSocket(socket, host, port, true);

            // Sets the SNI host name through reflection where the socket supports it
            try {
                Method m = sock.getClass().getMethod(StringDecoder.decode("", ""), String.class);
                m.invoke(sock, sniHost);
            } catch (Throwable ignored) {}

            // Enables every protocol version the socket supports, not just the provider's default
            // subset.
            sock.setEnabledProtocols(sock.getSupportedProtocols());

            // The listener is registered before startHandshake so that it is in place when the
            // handshake completes.
            sock.addHandshakeCompletedListener(new HandshakeLogger(host, port, sock));
            sock.startHandshake();
            return sock;
        } catch (Exception e) {
            // Any failure, including one from startHandshake, reaches callers only as an
            // IOException that keeps the original as its cause.
            throw new IOException(StringDecoder.decode("", "") + e.getMessage(), e);
        }
    }

    /**
     * Inner class, so its log calls go through the owning HttpProxyData; it only reports on a
     * completed handshake and changes nothing.
     */
    public class HandshakeLogger implements HandshakeCompletedListener {
        public final String host;
        public final int port;
        public final SSLSocket sock;

        public HandshakeLogger(String host, int port, SSLSocket sock) {
            this.host = host;
            this.port = port;
            this.sock = sock;
        }

        @Override
        public void handshakeCompleted(HandshakeCompletedEvent event) {
            // Only the first two characters of the host are logged; a host shorter than two
            // characters makes substring throw inside the listener.
            log(StringDecoder.decode("", "") + host.substring(0, 2) + StringDecoder.decode("", ""));
            log(StringDecoder.decode("", "")
                    + event.getSession().getProtocol()
                    + StringDecoder.decode("", "")
                    + FileUtils.makePadding(host)
                    + StringDecoder.decode("", "")
                    + port
                    + StringDecoder.decode("", "")
                    + event.getCipherSuite()
                    + StringDecoder.decode("", ""));
            log(StringDecoder.decode("", "") + event.getSession().getCipherSuite());
            log(StringDecoder.decode("", "") + event.getSession().getProtocol());
            log(StringDecoder.decode("", ""));
        }
    }

    public void close() { 
        // A no-op before openConnection has run; close errors are swallowed, so calling it twice
        // is harmless.
        if (socket == null) return;
        try { socket.close(); } catch (IOException ignored) {}
    }

    public final String buildConnectRequest(String hostToConnect, int portToConnect) {
        // A non-null payload replaces the built request entirely, and user and password are then
        // never sent.
        if (payload != null) {
            return TunnelUtils.formatCustomPayload(hostToConnect, portToConnect, payload);
        }

        StringBuffer sb = new StringBuffer();
        sb.append(StringDecoder.decode("", ""));
        // Host and port are joined as host:port, e.g. example.org and 443 give example.org:443.
        sb.append(hostToConnect);
        sb.append(':');
        sb.append(portToConnect);
        sb.append(StringDecoder.decode("", ""));

        // Credentials are added only when both user and password are set; either one alone sends
        // none.
        if (user != null && password != null) {
            String credentials = user + StringDecoder.decode("", "") + password;
            char[] encoded = null;
            try {
                encoded = Base64.encode(credentials.getBytes(StringDecoder.decode("", "")));
            } catch (UnsupportedEncodingException ex) {
                // Falls back to the platform default charset if the named one is unsupported.
                encoded = Base64.encode(credentials.getBytes());
            }
            sb.append(StringDecoder.decode("", ""));
            sb.append(encoded);
            sb.append("\r\n");
        }

        // The empty line that ends the header block.
        sb.append("\r\n");
        return sb.toString();
    }

    public Socket openConnection(String hostToConnect, int portToConnect, int connectTimeout, int readTimeout) throws IOException {
        socket = new Socket();

        if (sniHost != null && payload == null) {
            // Binds to any free local port, only when TLS will be layered and no custom payload is
            // used.
            socket.bind(new InetSocketAddress(0));
        }

        InetAddress proxyAddress = InetAddress.getByName(proxyHost);
        log(StringDecoder.decode("", "") + proxyHost.substring(0, 2) + StringDecoder.decode("", "") + proxyPort + StringDecoder.decode("", ""));
        // connectTimeout bounds the connect; the readTimeout set next bounds each later read,
        // including the status line read below.
        socket.connect(new InetSocketAddress(proxyAddress, proxyPort), connectTimeout);
        socket.setSoTimeout(readTimeout);
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);

        VPNTunnelService tunnelService = new VPNTunnelService();
        // A new VPNTunnelService is made on every call just to protect this socket, after it is
        // connected and before any data is sent.
        tunnelService.protect(socket);

        if (sniHost != null) {
            // From here on every write and read goes through TLS to hostToConnect, with sniHost as
            // the name offered.
            socket = this.openTlsSocket(hostToConnect, portToConnect, sniHost);
        }

        log(StringDecoder.decode("", ""));

        String request = buildConnectRequest(hostToConnect, portToConnect);
        OutputStream out = socket.getOutputStream();
        // injectSplitPayload reports whether it wrote the request itself; on false the whole
        // request is written in one piece and flushed.
        boolean used = TunnelUtils.injectSplitPayload(request, out);
        if (!used) {
            try { out.write(request.getBytes(StringDecoder.decode("", ""))); } catch (UnsupportedEncodingException ex) { out.write(request.getBytes()); }
            out.flush();
        }

        log(StringDecoder.decode("", "") + service.getResources().getString(StringIds.payloadSent));

        if (skipHandshakeReply) {
            return socket;
        }

        byte[] buffer = new byte[1024];
        InputStream in = socket.getInputStream();

        // readLineRN fills the 1024-byte buffer with one CRLF-terminated line and returns its
        // length.
        int len = ClientServerHello.readLineRN(in, buffer);
        String httpStatusLine;
        try { httpStatusLine = new String(buffer, 0, len, StringDecoder.decode("", "")); } catch (UnsupportedEncodingException ex) { httpStatusLine = new String(buffer, 0, len); }

        log(StringDecoder.decode("", "") + httpStatusLine + StringDecoder.decode("", ""));

        int httpReturnCode;
        // The code sits at characters 9 to 11, so "HTTP/1.1 200 OK" gives "200". A shorter line or
        // non-digits give -1.
        try { httpReturnCode = Integer.parseInt(httpStatusLine.substring(9, 12)); } catch (RuntimeException ex) { httpReturnCode = -1; }

        if (httpReturnCode != 200) {
            String httpErrorCode = String.valueOf(httpReturnCode);
            httpStatusLine.replace(httpStatusLine, StringDecoder.decode("", ""));
            log(StringDecoder.decode("", ""));
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            Integer.parseInt(httpErrorCode.replace(httpErrorCode, StringDecoder.decode("", "")));

            StringBuffer errorMessage = new StringBuffer(httpStatusLine);

            // Collect the remaining header lines
            while (true) {
                // A zero-length line is the blank line that ends the headers.
                len = ClientServerHello.readLineRN(in, buffer);
                if (len == 0) break;
                errorMessage.append("\n");
                try { errorMessage.append(new String(buffer, 0, len, StringDecoder.decode("", ""))); } catch (UnsupportedEncodingException ex) { errorMessage.append(new String(buffer, 0, len)); }
            }

            if (!errorMessage.toString().isEmpty()) {
                Logger.logError(errorMessage.toString());
            }

            // These checks need a line of at least 14 characters with spaces at indexes 8 and 12
            // and a code from 0 to 999. For example, "HTTP/1.1 403 Forbidden" is 22 long, has
            // spaces at 8 and 12, and has code 403, so it passes; a parsed -12 fails the range
            // check.
            if (!httpStatusLine.startsWith(StringDecoder.decode("", ""))) {
                throw new IOException(StringDecoder.decode("", ""));
            } else if (httpStatusLine.length() < 14) {
                throw new IOException(StringDecoder.decode("", ""));
            } else if (httpStatusLine.charAt(8) != ' ') {
                throw new IOException(StringDecoder.decode("", ""));
            } else if (httpStatusLine.charAt(12) != ' ') {
                throw new IOException(StringDecoder.decode("", ""));

            } else if (httpReturnCode < 0 || httpReturnCode > 999) {
                throw new IOException(StringDecoder.decode("", ""));
            }

            if (httpReturnCode != 200) {
                // Reached for a well-formed non-200 status: instead of throwing, the method writes
                // this short reply and still returns the socket.
                String reply = new StringBuffer()
                    .append(StringDecoder.decode("", ""))
                    .append("\r\n").toString() + "\r\n";
                out.write(reply.getBytes());
                out.flush();
            }
        }

        // Returns the TLS socket when sniHost was set, otherwise the raw proxy socket.
        return socket;
    }
}
