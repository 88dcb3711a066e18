/*
 * Shows a login form prefilled from the named preferences and signs in against an auth URL that
 * the remote configuration check stores in those same preferences. checkRemoteApp runs on create,
 * on each click and every 10 seconds through pollRunnable, and isNewUpdate keeps a new check from
 * starting while one is pending. attemptLogin validates the input, saves the credentials and sends
 * username, password, device identifier and model through CommandHttpClient. On success it sets
 * KEY_LOGGED_IN and opens OpenVPNClient after 3 seconds. If KEY_LOGGED_IN is already true,
 * onCreate stops polling and forwards to OpenVPNClient at once.
 */
package app.pridevex.vpncore.mountainsshvpn.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;
import app.pridevex.vpncore.mountainsshvpn.utils.CheckAppRemote;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Objects;

import unnamed.AppUtils;
import unnamed.ColorIds;
import unnamed.CommandHttpClient;
import unnamed.LayoutIds;
import unnamed.ResponseParser;
import unnamed.SettingsManager;
import unnamed.SettingsStrings;
import unnamed.StringDecoder;
import unnamed.ViewIds;

public class LoginActivity extends AppCompatActivity implements unnamed.SettingsStrings, View.OnClickListener {
    /**
     * Username and password fields: prefilled in onCreate from values saved by attemptLogin, and
     * read again by attemptLogin.
     */
    public EditText log, pas;
    public SharedPreferences prefs;
    /**
     * One shared editor; every preference write in this class goes through it and is committed
     * with apply.
     */
    public SharedPreferences.Editor prefsEditor;
    public BottomSheetBehavior sheetBehavior;
    public ImageView status;
    /**
     * True from just before startCheck until the check's listener answers or startCheck throws;
     * while it is true, onCreate, clicks and polls skip checkRemoteApp.
     */
    public boolean isNewUpdate = false;
    /**
     * Bound to the looper of the thread that constructs the activity, so polls and retried logins
     * run on that thread.
     */
    public final Handler syncHandler = new Handler();
    public unnamed.SettingsManager appHelper;

    /**
     * Reschedules itself on every run, whether or not it checked, so polling continues until
     * stopPolling removes it.
     */
    public final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isNewUpdate) {
                checkRemoteApp(); // Периодическое обновление данных
            }
            syncHandler.postDelayed(this, 10000); // Повторять каждые 10 секунд
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.login_activity);
        prefs = PrideVexApplication.getNamedPrefs();
        prefsEditor = prefs.edit();
        appHelper = unnamed.SettingsManager.getInstance(this);
        log = findViewById(ViewIds.et_username);
        pas = findViewById(ViewIds.et_password);
        Button login = findViewById(ViewIds.btn_signIn);
        View layoutBottomSheet = findViewById(ViewIds.bottom_sheet);
        status = findViewById(ViewIds.status);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // Starts hidden; showProgrss expands it and hideProgrss hides it again.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        findViewById(ViewIds.progressContainer).setBackgroundColor(getResources().getColor(ColorIds.bg_primary));
        status.setColorFilter(appHelper.getAccentColor(), PorterDuff.Mode.SRC_IN);
        log.setText(prefs.getString(unnamed.StringDecoder.decode("", ""), ""));
        pas.setText(prefs.getString(unnamed.StringDecoder.decode("", ""), ""));
        // Runs one check at once; the first run of pollRunnable, posted below, skips its check if
        // this one is still pending.
        if (!isNewUpdate) {
            checkRemoteApp();
        }
        syncHandler.post(pollRunnable);
        login.setOnClickListener(this);

        // Checked after polling has started, so an already logged-in user still triggers the one
        // check from above before polling stops and the activity finishes.
        if (prefs.getBoolean(KEY_LOGGED_IN, false)) {
            stopPolling();
            Intent intent = new Intent(getApplicationContext(), OpenVPNClient.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Removes only pending posts of pollRunnable; attemptLogin retries posted to the same handler
     * are not removed.
     */
    public final void stopPolling() {
        syncHandler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onDestroy() {
        // Stopped before super so that no poll runs against a destroyed activity.
        stopPolling();
        super.onDestroy();
    }


    /**
     * Kept in a field so the callbacks can close it; each attemptLogin replaces it with a new
     * request.
     */
    public CommandHttpClient loginRequest;

    @Override
    public void onClick(View view) {
        // A click also refreshes the remote configuration unless a check is pending, then attempts
        // login with whatever auth URL is stored at that moment.
        if (!isNewUpdate) {
            checkRemoteApp();
        }
        attemptLogin();
    }

    /**
     * Attempts to sign in with the credentials from the login form using a single network request.
     */
    public final void attemptLogin() {
        // Every early return below happens before showProgrss, so a rejected attempt never shows
        // the progress sheet.
        if (!AppUtils.isNetworkAvailable(LoginActivity.this)) {
            AppUtils.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
            return;
        }

        String username = log.getText().toString();
        String password = pas.getText().toString();

        // Check for a valid username.
        if (username.isEmpty()) {
            log.setError(unnamed.StringDecoder.decode("", ""));
            return;
        }

        // Check for a valid password.
        if (password.isEmpty()) {
            pas.setError(unnamed.StringDecoder.decode("", ""));
            return;
        }

        // Written only by checkRemoteApp, so this stays empty until a remote check returns a
        // non-empty auth URL.
        String url = prefs.getString(KEY_AUTH_URL, "");
        if (url.isEmpty()) {
            AppUtils.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
            return;
        }

        // Credentials are saved before the request is sent, so they are prefilled on the next
        // launch even if login fails.
        prefsEditor.putString(unnamed.StringDecoder.decode("", ""), username);
        prefsEditor.putString(unnamed.StringDecoder.decode("", ""), password);
        prefsEditor.apply();

        showProgrss();
        String deviceId = Build.MODEL;
        String deviceIdentifier = OpenVPNClient.uiHandler();
        // The body joins username, password, the OpenVPNClient.uiHandler identifier and
        // Build.MODEL in that order, each preceded by its own decoded prefix.
        String requestBody = unnamed.StringDecoder.decode("", "") + username +
                unnamed.StringDecoder.decode("", "") + password +
                unnamed.StringDecoder.decode("", "") + deviceIdentifier +
                unnamed.StringDecoder.decode("", "") + deviceId;

        // Each callback hides the progress sheet and closes loginRequest in its finally block, so
        // the first callback to fire ends the request.
        loginRequest = new CommandHttpClient(url, requestBody, unnamed.StringDecoder.decode("", ""), false, new CommandHttpClient.Callback() {
            @Override
            public void onOutput(String m) {
                try {
                    AppUtils.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
                } finally {
                    hideProgrss();
                    loginRequest.close();

                }
            }

            @Override
            public void onEntry(String key, String value) {
                try {
                    if (Objects.equals(unnamed.ResponseParser.parse(key), unnamed.StringDecoder.decode("", ""))) {
                        appHelper.setStringG(unnamed.ResponseParser.parse(key));
                    }
                    // The return skips the success branch, but the finally block still hides
                    // progress and closes this request before the posted retry runs.
                    if (Objects.equals(unnamed.ResponseParser.parse(key), unnamed.StringDecoder.decode("", "")) && value.equals(unnamed.StringDecoder.decode("", ""))) {
                        // Retried once this request is closed below, so the new request is not closed with it
                        syncHandler.post(LoginActivity.this::attemptLogin);
                        return;
                    }
                    // Success branch, taken when the parsed key differs from the constant or the
                    // value matches the second constant: it stores the key, marks the user logged
                    // in and stops polling.
                    if (!Objects.equals(unnamed.ResponseParser.parse(key), unnamed.StringDecoder.decode("", "")) || value.equals(unnamed.StringDecoder.decode("", ""))) {
                        AppUtils.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
                        appHelper.setStringG(unnamed.ResponseParser.parse(key));
                        prefsEditor.putBoolean(KEY_LOGGED_IN, true);
                        prefsEditor.apply();
                        stopPolling();
                        Handler handler = new Handler();
                        // The activity finishes only after 3000 ms; until then the login screen
                        // stays visible with the progress sheet hidden.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), OpenVPNClient.class);
                                startActivity(intent);
                                finish();

                            }
                        }, 3000);
                    }
                } catch (Exception e) {
                    // Rethrown unchecked; the finally block still hides progress and closes the
                    // request before the exception leaves the callback.
                    throw new RuntimeException(e);
                } finally {
                    hideProgrss();
                    loginRequest.close();

                }
            }

            @Override
            public void onStart() {
                try {
                    AppUtils.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    hideProgrss();
                    loginRequest.close();
                }
            }

            @Override
            public void onStop() {
                try {
                    AppUtils.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    hideProgrss();
                    loginRequest.close();
                }
            }
        });
        loginRequest.launchFetch();
    }

    /**
     * Checks the remote app configuration and stores the returned URLs and required version.
     */
    public final void checkRemoteApp() {
        // A new checker is created on each call; both listener methods call cancelJob, so each
        // checker handles one answer.
        CheckAppRemote c = new CheckAppRemote(LoginActivity.this,unnamed.StringDecoder.decode("", ""), false);

        c.setListener(new CheckAppRemote.ResultListener() {
            @Override
            public void onSuccess(boolean result, String config, String main_url, String update_url, String req_ver, boolean maintenance, String empty) {
                try {

                    isNewUpdate = false;
                    // Each value is overwritten only when it is non-empty and differs from the
                    // stored one, so an empty answer keeps earlier settings; the required version
                    // is saved only together with a changed update URL.
                    if (!update_url.isEmpty() && !update_url.equals(prefs.getString(KEY_UPDATE_URL, ""))) {
                        prefsEditor.putString(KEY_UPDATE_URL, update_url).apply();
                        prefsEditor.putString(KEY_REQUIRED_VERSION, req_ver).apply();
                    }

                    // The parameter named empty carries the value stored under KEY_AUTH_URL, which
                    // attemptLogin reads.
                    if (!empty.isEmpty() && !empty.equals(prefs.getString(KEY_AUTH_URL, ""))) {
                        prefsEditor.putString(KEY_AUTH_URL, empty).apply();
                    }

                    if (!main_url.isEmpty() && !main_url.equals(prefs.getString(KEY_MAIN_URL, ""))) {
                        prefsEditor.putString(KEY_MAIN_URL, main_url).apply();
                    }

                } finally {

                    c.cancelJob();
                }

            }

            @Override
            public void onError(String error) {
                try {

                    // Resets the flag so the next poll can retry; the decoded strings and the
                    // built message are discarded, so an error has no visible effect.
                    isNewUpdate = false;
                    unnamed.StringDecoder.decode("", "");
                    new StringBuilder().append(unnamed.StringDecoder.decode("", "")).append(error);
                } finally {

                    c.cancelJob();
                }

            }
        }); // Устанавливаем слушатель
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                // Set before startCheck so polls skip while the check is pending; the catch resets
                // it so a failed start cannot block later checks.
                isNewUpdate = true; // until the check answers
                c.startCheck(); // Начинаем проверку
            } catch (Exception e) {
                isNewUpdate = false;
                unnamed.StringDecoder.decode("", "");
                unnamed.StringDecoder.decode("", "");

            }
        } else {
            // Отображаем сообщение об ошибке при отсутствии сети
            AppUtils.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
        }
    }

    /**
     * Only status is null-checked; sheetBehavior must already be set by onCreate.
     */
    private void hideProgrss() {
        if (null != status)
            status.clearAnimation();
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

    }

    private void showProgrss() {
        ((TextView) findViewById(ViewIds.message)).setText(unnamed.StringDecoder.decode("", ""));
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Pivots at 0.37 of the parent's width and height and turns 360 degrees every 2000 ms,
        // repeating until hideProgrss clears the animation.
        final Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT, .37f, Animation.RELATIVE_TO_PARENT, .37f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        status.startAnimation(rotate);
    }




}
