/*
 * Runs a native executable as a child process on its own thread, feeding it a JSON configuration
 * rebuilt from the settings and reacting to every line it prints. run() finds the binary in the
 * app's native library directory, resolves the config's host field to an IP address, rebuilds a
 * second field around that address, writes the result to the app's files directory and launches
 * the process. Two StreamGobblers send stdout and stderr lines to handleOutputLine, whose markers
 * start the VPN service, request a restart, or end the session through the listener and
 * interrupt(). interrupt() destroys the process and kills the binary before the normal thread
 * interrupt.
 */
package unnamed;

import android.content.Intent;

import app.pridevex.vpncore.mountainsshvpn.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.mountainsshvpn.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;
import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;

import java.net.InetAddress;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"SameParameterValue", "BooleanMethodIsAlwaysInverted", "ResultOfMethodCallIgnored"})
public class CoreProcessThread
        extends Thread
        implements SettingsStrings {

    public interface OnExitListener {
        void onExit();
    }

    public final static String logTag = StringDecoder.decode("", "");

    // process is set by run() and cleared by interrupt(). preferences is static, so each new
    // instance overwrites the value seen by all instances.
    public final PrideVexService service;
    public Process process;
    public static SettingsManager preferences;

    // Set in run() once the executable is found, and used by interrupt() to kill the binary by its
    // path.
    public File binaryFile;
    public final OnExitListener listener;

    public CoreProcessThread(PrideVexService service, OnExitListener processEndListener) {
        this.service = service;
        preferences = SettingsManager.getInstance(service);
        // Null is rejected here, at construction, so the exit paths can call onExit() without a
        // null check.
        this.listener = Objects.requireNonNull(processEndListener);
    }

    // Runs on both gobbler threads, once for each line, so two calls can overlap. Markers are
    // checked in order and only the first match acts; the second and third checks use the
    // lower-cased line.
    private void handleOutputLine(final String line) {
        if (line.contains(StringDecoder.decode("", ""))) {
            Logger.warn(logTag, service.getResources().getString(ResourceIds.connectingStatus));
            // Reads element 1 of the split, so the line must contain the separator. The configured
            // value is replaced with FileUtils.makePadding's form of it before logging.
            log(line
                    .split(StringDecoder.decode("", ""))[1]
                    .replace(preferences.resolveValue(pathText36),
                    FileUtils.makePadding(preferences.resolveValue(pathText36)))
                    .replace(StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""))
                    .replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), " "));

            log(String.format(StringDecoder.decode("", ""), preferences.getTunnelType(),
                    service.getResources().getString(ResourceIds.connectingStatus)));
            // The VPN service is started only after the process reports the connected marker.
            service.startVpnService(true);
        } else if (line.toLowerCase().contains(StringDecoder.decode("", ""))) {
            log(StringDecoder.decode("", ""));
            // Sends an Intent with a restart action and a message extra back to the same service
            // class instead of acting directly.
            service.startService(
                    new Intent(service, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""),
                                    service.getResources().getString(ResourceIds.restartMessage))
            );
        } else if (line.toLowerCase().contains(StringDecoder.decode("", ""))) {
            // Both stop branches end logging, notify the listener, then interrupt(), which tears
            // the child process down.
            Logger.logStop();
            log(preferences.getTunnelType() + StringDecoder.decode("", ""));
            listener.onExit();
            interrupt();
        } else if (line.contains(StringDecoder.decode("", ""))) {
            Logger.logStop();
            log(StringDecoder.decode("", ""));
            listener.onExit();
            interrupt();
        }
    }

    // Creates the file if it is missing, then truncates it (append is false) and writes. An
    // IOException is swallowed, so callers cannot detect a failed write.
    public static void writeText(File to, String text) {
        try {
            if (!to.exists()) to.createNewFile();
            try (FileWriter fileWriter = new FileWriter(to, false)) {
                fileWriter.write(text);
            }
        } catch (IOException ignored) {
        }
    }

    // Lines are dropped unless the network is available and debug logging is on.
    public void log(final String data) {
        if (!AppUtils.isNetworkAvailable(service) || !Logger.isDebug()) return;
        Logger.log(data);
    }

    /**
     * @return config file
     */
    public final File writeConfigFile(File configPath, String configString) {
        File config = new File(configPath, StringDecoder.decode("", ""));
        // An old config is removed so the file always holds only the new configuration.
        if (config.exists()) config.delete();

        writeText(config, configString);

        // A log file in the same directory is created empty if absent; it is not written here.
        File logFile = new File(configPath, StringDecoder.decode("", ""));

        if (!logFile.exists())
            try {
                logFile.createNewFile();
            } catch (Exception ignored) {
            }
        return config;
    }


    // Destroys the process, kills the binary by path, then interrupts the thread. Each step has
    // its own try, so a failure in one does not skip the next. Fields are nulled, so a repeated
    // call only reaches super.interrupt().
    @Override
    public void interrupt() {
        try {
            if (process != null) {
                process.destroy();
                process = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (binaryFile != null) {
                VpnUtils.killProcess(binaryFile);
                binaryFile = null;
            }
        } catch (Exception ignored) {
        }

        super.interrupt();
    }

    @Override
    public void run() {
        try {
            StringBuilder cmd = new StringBuilder();
            String exePath = service.getApplicationInfo().nativeLibraryDir;

            // Returns without calling the listener when there is no library directory or no
            // executable.
            if (exePath == null) return;

            binaryFile = new File(exePath, StringDecoder.decode("", ""));
            if (!binaryFile.exists()) {
                return;
            }
            // Missing JSON keys throw JSONException, which the last catch only prints.
            String builtConfig = preferences.buildConfigString();
            JSONObject json = new JSONObject(builtConfig);
            String remoteIpEncoded = json.getString(StringDecoder.decode("", ""));
            // Keeps the text before the first separator, then swaps in the value from
            // resolveValue(pathText36) for the placeholder.
            remoteIpEncoded = remoteIpEncoded.split(StringDecoder.decode("", ""))[0];
            String remoteIpEncodedDecoded = remoteIpEncoded.replace(StringDecoder.decode("", ""),
                    preferences.resolveValue(pathText36));
            // getByName does a DNS lookup on this thread. UnknownHostException is an IOException,
            // so a failed lookup reaches the IOException catch and calls onExit().
            String remoteIpDecoded = InetAddress.getByName(remoteIpEncodedDecoded).getHostAddress();

            String remoteSnie = json.getString(StringDecoder.decode("", ""));
            // The new value is the resolved address, then a decoded joiner, then the second
            // segment of the original field. That field must contain the separator.
            String snieDecoded = remoteIpDecoded + StringDecoder.decode("", "");
            snieDecoded += remoteSnie.split(StringDecoder.decode("",  ""))[1];

            json.put(StringDecoder.decode("", ""), snieDecoded);

            String decodedConfig = json.toString();
            // The resolved address is stored encrypted before the process is launched.
            preferences.setStringP0(FileUtils.encryptText(remoteIpDecoded));

            File configPath = service.getFilesDir();

            File configFile = writeConfigFile(configPath, decodedConfig);

            // Runtime.exec(String) splits the command on whitespace, so the binary and config
            // paths must contain no spaces to stay single arguments.
            cmd.append(binaryFile.getCanonicalPath())
                    .append(StringDecoder.decode("", "") + configFile.getPath()
                            + StringDecoder.decode("", ""));

            process = Runtime.getRuntime().exec(cmd.toString());

            if (process == null) return;

            Logger.warn(logTag,
                    service.getResources().getString(ResourceIds.processStarted));

            // One listener serves both streams, so a marker is recognised whether it arrives on
            // stdout or stderr.
            StreamGobbler.OnLineListener streamListener = this::handleOutputLine;

            Thread outputGobbler = new StreamGobbler(
                    process.getInputStream(),
                    streamListener);

            Thread errorGobbler = new StreamGobbler(
                    process.getErrorStream(),
                    streamListener);

            outputGobbler.start();
            errorGobbler.start();

            // Blocks until the child exits. A normal exit returns without calling onExit(); that
            // call comes from the stop markers or from an IOException. InterruptedException is
            // caught and ignored.
            process.waitFor();

        } catch (IOException e) {
            listener.onExit();
        } catch (InterruptedException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
