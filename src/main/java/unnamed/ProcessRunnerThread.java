/*
 * Runs a native executable from the app's native library directory with arguments taken from
 * settings, feeding each line of its stdout and stderr to handleLine on two StreamGobbler threads.
 * handleLine passes matching lines to logOutput, and on one marker may start PrideVexService with
 * a fixed action. interrupt tears down both the Process handle and the binary's running instance
 * before interrupting the thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.mountainsshvpn.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.mountainsshvpn.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.mountainsshvpn.service.PrideVexService;
import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class ProcessRunnerThread extends Thread implements SettingsStrings {
    public final ExitListener exitListener;
    public Process process;
    public File binary;
    public final Context context;
    public final SettingsManager settings;
    public static final String TAG = StringDecoder.decode("", "");
    public interface ExitListener {
        public void onExit();
    }
    public ProcessRunnerThread(Context context, ExitListener listener) {
        this.context = context;
        this.settings = SettingsManager.getInstance(context);
        // The listener is required up front because run calls it when the launch or the wait
        // fails.
        this.exitListener = Objects.requireNonNull(listener);
    }
	
	/**
	 * Runs on both gobbler threads, so it can be called from two threads at once.
	 */
	public final void handleLine(String line) {
    	if(line.contains(StringDecoder.decode("", "")) && !line.contains(StringDecoder.decode("", "")))
        {
        	logOutput(line);
        }
        // The service is started only when the pathText32 setting resolves to empty and logging is
        // active.
        if(line.contains(StringDecoder.decode("", "")) && settings.resolveValue(pathText32).isEmpty() && Logger.isActive())
        {
        	logOutput(StringDecoder.decode("", ""));
        	context.startService(new Intent(context, PrideVexService.class)
        		.setAction(StringDecoder.decode("", "")));
        }
	}
    @Override
    public void interrupt() {
        // Each cleanup step has its own catch, so a failure destroying the process still lets the
        // binary be killed and the thread be interrupted.
        try {
            if (process != null) {
                process.destroy();
                process = null;
            }
        } catch (Exception e) { }
        try {
            if (binary != null) {
                VpnUtils.killProcess(binary);
                binary = null;
            }
        } catch (Exception e) { }
        super.interrupt();
    }


    private void logOutput(String message) {
        // Nothing is logged while no network is available or the logger is inactive.
        if(AppUtils.isNetworkAvailable(context) && Logger.isActive()) {
            // Mask the configured values before the line is logged
            if(message.contains(settings.resolveValue(pathText33)) || message.contains(settings.resolveValue(pathText34)))
            {
                message = message.replace(settings.resolveValue(pathText33), FileUtils.makePadding(settings.resolveValue(pathText33)))
                        .replace(settings.resolveValue(pathText34), FileUtils.makePadding(settings.resolveValue(pathText34))).trim();
            }
            if(!message.contains(StringDecoder.decode("", "")) && AppUtils.isNetworkAvailable(context) && !message.contains(StringDecoder.decode("", "")))
            {
                Logger.log(message);
            }
        }
    }
    @Override
    public final void run() {
        try {
            final String dir = context.getApplicationInfo().nativeLibraryDir;
            binary = new File(dir, StringDecoder.decode("", ""));
            // Runtime.exec(String) splits this command on whitespace, so a settings value
            // containing spaces becomes several arguments.
            String cmd = binary.getCanonicalPath() + StringDecoder.decode("", "") + settings.resolveValue(pathText33) + StringDecoder.decode("", "") + StringDecoder.decode("", "") + settings.resolveValue(pathText32) + " " + settings.resolveValue(pathText34) + " " + StringDecoder.decode("", "");
            process = Runtime.getRuntime().exec(cmd);
            StreamGobbler.OnLineListener onLineListener = this::handleLine;
            Thread errGobble = new StreamGobbler(process.getErrorStream(), onLineListener);
            Thread outGobble = new StreamGobbler(process.getInputStream(), onLineListener);
            outGobble.start();
            errGobble.start();
            // Blocks until the binary exits; a normal exit returns without calling the exit
            // listener.
            process.waitFor();
        }
        catch (IOException | InterruptedException e) {
            // Only this branch reports to the listener; other exceptions are only logged.
            interrupt();
            logOutput(StringDecoder.decode("", "") + e.getMessage());
            exitListener.onExit();
        }
        catch (Exception e) {
            Logger.logError(StringDecoder.decode("", "") + e.getMessage());
        }
    }
}
