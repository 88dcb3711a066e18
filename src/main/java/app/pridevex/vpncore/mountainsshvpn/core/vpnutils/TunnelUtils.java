package app.pridevex.vpncore.mountainsshvpn.core.vpnutils;

import java.io.IOException;
import java.io.OutputStream;

import unnamed.StringDecoder;

/** Fills a custom connect payload and sends a payload that is marked to go out in several parts. */
public class TunnelUtils {

    public static final String hostPortToken = StringDecoder.decode("", "");
    public static final String hostToken = StringDecoder.decode("", "");
    public static final String portToken = StringDecoder.decode("", "");
    public static final String crlfToken = StringDecoder.decode("", "");
    public static final String splitToken = StringDecoder.decode("", "");

    public static String formatCustomPayload(String host, int port, String payload) {
        return payload.replace(hostPortToken, host + ":" + port)
                .replace(hostToken, host)
                .replace(portToken, String.valueOf(port))
                .replace(crlfToken, "\r\n");
    }

    // Writes each part of a request that holds the split mark on its own; false when there is no mark.
    public static boolean injectSplitPayload(String request, OutputStream out) throws IOException {
        if (!request.contains(splitToken)) {
            return false;
        }
        for (String part : request.split(java.util.regex.Pattern.quote(splitToken))) {
            out.write(part.getBytes());
            out.flush();
        }
        return true;
    }
}
