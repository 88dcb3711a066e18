/*
 * A thread that reads a process stream line by line and passes each line to its listener until the
 * stream ends. A read error ends the thread silently, and the try-with-resources closes the
 * stream.
 */
package app.pridevex.vpncore.mountainsshvpn.core.vpnutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads a process stream line by line and hands each line to its listener. */
public class StreamGobbler extends Thread {

    public interface OnLineListener {
        void onLine(String line);
    }

    public final InputStream inputStream;
    public final OnLineListener listener;

    public StreamGobbler(InputStream inputStream, OnLineListener listener) {
        this.inputStream = inputStream;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Decodes with the platform default charset.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                listener.onLine(line);
            }
        } catch (IOException ignored) {
        }
    }
}
