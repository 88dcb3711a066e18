/*
 * Builds and runs a themed AlertDialog that the user cannot dismiss by tapping outside it, used to
 * create or edit a connection profile held as a JSONObject. Either buildView (for a new profile)
 * or loadFromJson (for an existing one) must run first. Each inflates a fresh layout, rebinds
 * every view field, applies theme colors, fills the asset spinner from an asset directory listing,
 * and installs a type-spinner listener that shows or hides field groups for type positions 0 to 4.
 * bindButtons then wires cancel and save, and show displays the dialog. Saving collects the fields
 * into a new JSONObject, passing several through the FileUtils encryption helpers, and hands it to
 * a ConfigCallback; the schedule checkbox, the date-picker handlers and the shared selectedDate
 * field decide the expiry value written.
 */
package unnamed;

import static app.pridevex.vpncore.mountainsshvpn.utils.FileUtils.decryptSecret;
import static app.pridevex.vpncore.mountainsshvpn.utils.FileUtils.encryptText;
import static app.pridevex.vpncore.mountainsshvpn.utils.FileUtils.encodeIdOrEmpty;
import static app.pridevex.vpncore.mountainsshvpn.utils.FileUtils.unshiftText;
import static unnamed.StringDecoder.decode;
import static unnamed.AppUtils.showToast;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ProfileEditor implements SettingsStrings {

    public final Context context;
    public final SharedPreferences prefs;
    /**
     * Created once in the constructor and reused. Each buildView or loadFromJson call only
     * replaces its content view through setView, so views from an earlier inflation are dropped.
     */
    public final AlertDialog dialog;

    public EditText titleInput;
    public EditText typeSpinnerInput;
    public EditText serverInput;
    public EditText keyInput;
    /**
     * Bound only in loadFromJson; buildView leaves this field as it was.
     */
    public EditText portInput;
    public EditText hostInput;
    public EditText cipherInput;
    public EditText nameInput;
    public EditText userInput;
    public EditText remarkInput;
    public EditText tagInput;
    public EditText mtuInput;
    public EditText proxyUserInput;
    public EditText proxyPassInput;
    public EditText presharedKeyInput;
    public EditText noteInput;

    public Spinner typeSpinner;
    public Spinner protocolSpinner;
    public Spinner assetSpinner;
    public Spinner modeSpinner;

    public TextView expiryText;

    public CheckBox autoCheck;
    public CheckBox advancedCheck;
    public CheckBox scheduleCheck;

    /**
     * Set to -100 in the constructor. formatNow treats any value other than 0, 1 or 2 as the
     * device time format. The save and date-confirm paths pass -100 to formatNow directly instead
     * of reading this field.
     */
    public final int defaultTimeFormat;
    /**
     * Expiry time in epoch milliseconds, with 0 meaning no date. The date-picker callbacks write
     * it, the schedule, clear and cancel handlers reset it to 0, and onSaveClicked reads it into
     * the stored schedule string.
     */
    public long selectedDate = 0;
    /**
     * When true, onSaveClicked adds one extra key set to true. buildView sets it to true
     * unconditionally; loadFromJson sets it from whether the loaded JSON contains a particular
     * key.
     */
    public boolean hasSchedule = false;
    /**
     * Replaced on every build or load. The listeners look views up through this field when an
     * event fires, so they always act on the newest inflation.
     */
    public View rootView;

    public final SettingsManager theme;

    /**
     * Only stores references and creates the dialog. No views exist until buildView or
     * loadFromJson runs, so bindButtons and show must wait for one of them.
     */
    public ProfileEditor(Context context) {
        this.defaultTimeFormat = -100;
        this.context = context;
        this.theme = SettingsManager.getInstance(context);
        // The application-wide preferences, read for the initial type and protocol spinner
        // positions.
        this.prefs = PrideVexApplication.getNamedPrefs();

        dialog = new AlertDialog.Builder(context, theme.getDialogTheme()).create();
        // Back presses do not close the dialog, so it closes only through onCancelClicked or a
        // successful onSaveClicked.
        dialog.setCancelable(false);
    }

    // ===============================
    // BUILD EMPTY
    // ===============================

    public void buildView() {
        // Inflated with no parent; the view is attached to the dialog only at the final setView
        // call.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.profileEditorDialog, null);
        rootView.findViewById(ViewIds.dialogHeader).setBackgroundColor(theme.getAccentColor());
        ((TextView) rootView.findViewById(ViewIds.dialogTitle)).setTextColor(theme.getAccentColor());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(theme.getAccentColor()));

        titleInput = rootView.findViewById(ViewIds.titleInput);

        serverInput = rootView.findViewById(ViewIds.serverInput);
        assetSpinner = rootView.findViewById(ViewIds.assetSpinner);
        modeSpinner = rootView.findViewById(ViewIds.modeSpinner);
        protocolSpinner = rootView.findViewById(ViewIds.protocolSpinner);
        keyInput = rootView.findViewById(ViewIds.keyInput);
        hostInput = rootView.findViewById(ViewIds.hostInput);
        nameInput = rootView.findViewById(ViewIds.nameInput);
        userInput = rootView.findViewById(ViewIds.userInput);
        remarkInput = rootView.findViewById(ViewIds.remarkInput);
        tagInput = rootView.findViewById(ViewIds.tagInput);
        presharedKeyInput = rootView.findViewById(ViewIds.presharedKeyInput);
        cipherInput = rootView.findViewById(ViewIds.cipherInput);
        mtuInput = rootView.findViewById(ViewIds.mtuInput);
        proxyUserInput = rootView.findViewById(ViewIds.proxyUserInput);
        proxyPassInput = rootView.findViewById(ViewIds.proxyPassInput);
        advancedCheck = rootView.findViewById(ViewIds.advancedCheck);
        autoCheck = rootView.findViewById(ViewIds.autoCheck);
        scheduleCheck = rootView.findViewById(ViewIds.scheduleCheck);
        noteInput = rootView.findViewById(ViewIds.noteInput);
        expiryLayout = rootView.findViewById(ViewIds.expiryLayout);
        expiryText = rootView.findViewById(ViewIds.expiryText);
        
        expiryLayout.setBoxStrokeColor(theme.getAccentColor());
        advancedCheck.setTextColor(theme.getAccentColor());
        autoCheck.setTextColor(theme.getAccentColor());
        scheduleCheck.setTextColor(theme.getAccentColor());
        
        advancedCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        autoCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        scheduleCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        
        expiryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        expiryText.setTextColor(theme.isDarkTheme() ? Color.BLACK: Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.infoLabel)).setTextColor(theme.isDarkTheme() ? Color.BLACK: Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.footerLabel)).setTextColor(theme.isDarkTheme() ? Color.BLACK: Color.WHITE);
        
        advancedCheck.setButtonTintList(ColorStateList.valueOf(theme.getAccentColor()));
        autoCheck.setButtonTintList(ColorStateList.valueOf(theme.getAccentColor()));
        scheduleCheck.setButtonTintList(ColorStateList.valueOf(theme.getAccentColor()));
        
        // Each section header gets accent-colored background and contrasting text. Every id in
        // this array must be a TextView, or the cast throws ClassCastException.
        for (int id : new int[]{ViewIds.firstSectionHeader, ViewIds.secondSectionHeader, ViewIds.thirdSectionHeader, ViewIds.fourthSectionHeader, ViewIds.fifthSectionHeader}) {
            ((TextView) rootView.findViewById(id)).setTextColor(theme.isDarkTheme() ? Color.BLACK: Color.WHITE);
            rootView.findViewById(id).setBackgroundColor(theme.getAccentColor());
        }
        
        // Every id here must point to a TextInputLayout, or the cast throws ClassCastException and
        // the rest of the setup is skipped.
        for (int id : new int[]{ViewIds.firstFieldLayout, ViewIds.secondFieldLayout, ViewIds.thirdFieldLayout, ViewIds.fourthFieldLayout, ViewIds.hostLayout, ViewIds.nameLayout, ViewIds.remarkLayout, ViewIds.tagLayout, ViewIds.cipherLayout, ViewIds.mtuLayout, ViewIds.presharedKeyLayout, ViewIds.portLayout, ViewIds.keyLayout, ViewIds.serverLayout}) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(theme.getAccentColor());
        }

        // Lists the file names in one asset directory and feeds them to ImageListAdapter.
        // onSaveClicked and loadFromJson list the same directory again and rely on the spinner
        // index matching the position in that listing.
        try {
            String[] arr = context.getAssets().list(decode("", ""));
            ArrayList<String> list = new ArrayList<>();
            Collections.addAll(list, arr);
            assetSpinner.setAdapter(new ImageListAdapter(context, list));
        } catch (Exception e) {
            // On failure, only a toast with the exception message is shown. Setup continues, and
            // the spinner keeps whatever adapter it had, if any.
            showToast(decode("", ""), e.getMessage());
        }

        // ===============================
        // TYPE SPINNER
        // ===============================

        typeSpinner = rootView.findViewById(ViewIds.typeSpinner);
        // Disabled so the user cannot change the type. The type comes from preferences here and
        // from the JSON in loadFromJson.
        typeSpinner.setEnabled(false);
        // Stored integer position with a default of 0. It must be within the spinner's entries,
        // because the visibility switch below only handles 0 to 4.
        typeSpinner.setSelection(prefs.getInt(decode("", ""), 0));

        // ===============================
        // PROTOCOL SPINNER
        // ===============================

        protocolSpinner.setEnabled(false);
        // Like the type spinner, the protocol is fixed from preferences and cannot be changed by
        // the user in this dialog.
        protocolSpinner.setSelection(prefs.getInt(decode("", ""), 0));

        // Spinner reports its selection after layout, so this listener also runs for the position
        // chosen above, and the initial field layout matches the type.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // reset visibility
                rootView.findViewById(ViewIds.thirdSectionHeader).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.remarkLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.tagInput).setVisibility(View.VISIBLE);

                autoCheck.setVisibility(View.GONE);
                rootView.findViewById(ViewIds.hostLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.presharedKeyLayout).setVisibility(View.GONE);

                // Positions other than 0 to 4 keep only the baseline visibility set above.
                switch (position) {

                    // Positions 0 and 1 share one layout and differ only in the remark hint and in
                    // whether the auto checkbox is offered.
                    case 0:
                    case 1:
                        ((TextInputLayout)rootView.findViewById(ViewIds.remarkLayout)).setHint(position == 0 ? decode("", ""): decode("", ""));
                        ((TextInputLayout)rootView.findViewById(ViewIds.hostLayout)).setHint(decode("", ""));
                        ((TextInputLayout)rootView.findViewById(ViewIds.nameLayout)).setHint(decode("", ""));

                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.thirdSectionHeader).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.remarkLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.tagLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.cipherGroup).setVisibility(View.VISIBLE);

                        rootView.findViewById(ViewIds.protocolGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.portLayout).setVisibility(View.GONE);

                        // Only position 0 offers the auto option. The preshared-key field follows
                        // the checkbox's current state, so switching back to 0 keeps the earlier
                        // choice.
                        if (position == 0) {
                            autoCheck.setVisibility(View.VISIBLE);
                            rootView.findViewById(ViewIds.presharedKeyLayout).setVisibility(autoCheck.isChecked() ? View.VISIBLE: View.GONE);
                        }

                        break;

                    // Position 2 hides the options, protocol, key and server groups but keeps the
                    // host and name fields, with their own hints.
                    case 2:
                        ((TextInputLayout)rootView.findViewById(ViewIds.hostLayout)).setHint(decode("", ""));
                        ((TextInputLayout)rootView.findViewById(ViewIds.nameLayout)).setHint(decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.protocolGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        break;

                    // Position 3 hides the host field as well, so the name field is the main
                    // visible input.
                    case 3:
                        rootView.findViewById(ViewIds.hostLayout).setVisibility(View.GONE);
                        ((TextInputLayout)rootView.findViewById(ViewIds.nameLayout)).setHint(decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.portLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.protocolGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        break;

                    // Position 4 shows the options group but hides the third section header along
                    // with the remark, tag and cipher fields.
                    case 4:
                        ((TextInputLayout)rootView.findViewById(ViewIds.hostLayout)).setHint(decode("", ""));
                        ((TextInputLayout)rootView.findViewById(ViewIds.nameLayout)).setHint(decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.thirdSectionHeader).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.remarkLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.tagLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.cipherGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.protocolGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.portLayout).setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Each checkbox toggles its dependent section when clicked. Calling setChecked from code
        // does not trigger these click listeners.
        autoCheck.setOnClickListener(this::onAutoCheckToggled);

        advancedCheck.setOnClickListener(this::onAdvancedToggled);

        scheduleCheck.setOnClickListener(this::onScheduleToggled);

        // A new profile is always marked so that save writes the extra true key.
        hasSchedule = true;
        dialog.setView(rootView);
    }
    
    /**
     * Shown while a schedule is active. Both build methods bind it, and the schedule and date
     * handlers toggle it.
     */
    public TextInputLayout expiryLayout;

    // ===============================
    // EDIT / LOAD
    // ===============================

    public void loadFromJson(JSONObject json) {
        // Repeats buildView's inflation, binding and theming, so it can be used on its own without
        // buildView. It then fills the fields from json. Unlike buildView, it also binds
        // portInput.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.profileEditorDialog, null);
        rootView.findViewById(ViewIds.dialogHeader).setBackgroundColor(theme.getAccentColor());
        ((TextView) rootView.findViewById(ViewIds.dialogTitle)).setTextColor(theme.getAccentColor());
        rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(theme.getAccentColor()));

        titleInput = rootView.findViewById(ViewIds.titleInput);
        serverInput = rootView.findViewById(ViewIds.serverInput);
        assetSpinner = rootView.findViewById(ViewIds.assetSpinner);
        modeSpinner = rootView.findViewById(ViewIds.modeSpinner);
        protocolSpinner = rootView.findViewById(ViewIds.protocolSpinner);
        keyInput = rootView.findViewById(ViewIds.keyInput);
        portInput = rootView.findViewById(ViewIds.portInput);
        hostInput = rootView.findViewById(ViewIds.hostInput);
        nameInput = rootView.findViewById(ViewIds.nameInput);
        userInput = rootView.findViewById(ViewIds.userInput);
        remarkInput = rootView.findViewById(ViewIds.remarkInput);
        tagInput = rootView.findViewById(ViewIds.tagInput);
        presharedKeyInput = rootView.findViewById(ViewIds.presharedKeyInput);
        cipherInput = rootView.findViewById(ViewIds.cipherInput);
        mtuInput = rootView.findViewById(ViewIds.mtuInput);
        proxyUserInput = rootView.findViewById(ViewIds.proxyUserInput);
        proxyPassInput = rootView.findViewById(ViewIds.proxyPassInput);
        advancedCheck = rootView.findViewById(ViewIds.advancedCheck);
        autoCheck = rootView.findViewById(ViewIds.autoCheck);
        scheduleCheck = rootView.findViewById(ViewIds.scheduleCheck);
        expiryLayout = rootView.findViewById(ViewIds.expiryLayout);
        noteInput = rootView.findViewById(ViewIds.noteInput);
        expiryText = rootView.findViewById(ViewIds.expiryText);
    
        expiryLayout.setBoxStrokeColor(theme.getAccentColor());
        advancedCheck.setTextColor(theme.getAccentColor());
        autoCheck.setTextColor(theme.getAccentColor());
        scheduleCheck.setTextColor(theme.getAccentColor());
        
        advancedCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        autoCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        scheduleCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        
        expiryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
    
        ((TextView) rootView.findViewById(ViewIds.footerLabel)).setTextColor(theme.isDarkTheme() ? Color.BLACK: Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.infoLabel)).setTextColor(theme.isDarkTheme() ? Color.BLACK: Color.WHITE);
        expiryText.setTextColor(theme.isDarkTheme() ? Color.BLACK: Color.WHITE);
        
        advancedCheck.setButtonTintList(ColorStateList.valueOf(theme.getAccentColor()));
        autoCheck.setButtonTintList(ColorStateList.valueOf(theme.getAccentColor()));
        scheduleCheck.setButtonTintList(ColorStateList.valueOf(theme.getAccentColor()));
        
        for (int id : new int[]{ViewIds.firstSectionHeader, ViewIds.secondSectionHeader, ViewIds.thirdSectionHeader, ViewIds.fourthSectionHeader, ViewIds.fifthSectionHeader}) {
            ((TextView) rootView.findViewById(id)).setTextColor(theme.isDarkTheme() ? Color.BLACK: Color.WHITE);
            rootView.findViewById(id).setBackgroundColor(theme.getAccentColor());
        }
        
        for (int id : new int[]{ViewIds.firstFieldLayout, ViewIds.secondFieldLayout, ViewIds.thirdFieldLayout, ViewIds.fourthFieldLayout, ViewIds.hostLayout, ViewIds.nameLayout, ViewIds.remarkLayout, ViewIds.tagLayout, ViewIds.cipherLayout, ViewIds.mtuLayout, ViewIds.presharedKeyLayout, ViewIds.portLayout, ViewIds.keyLayout, ViewIds.serverLayout}) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(theme.getAccentColor());
        }

        try {
            String[] arr = context.getAssets().list(decode("", ""));
            ArrayList<String> list = new ArrayList<>();
            for (String s : arr) list.add(s);
            assetSpinner.setAdapter(new ImageListAdapter(context, list));
        } catch (Exception e) {
            showToast(decode("", ""), e.getMessage());
        }

        // ===============================
        // TYPE SPINNER
        // ===============================

        typeSpinner = rootView.findViewById(ViewIds.typeSpinner);
        typeSpinner.setEnabled(false);
        // This preference-based position is replaced at the typeSpinner setSelection call below
        // whenever the JSON holds a type.
        typeSpinner.setSelection(prefs.getInt(decode("", ""), 0));

        // ===============================
        // PROTOCOL SPINNER
        // ===============================

        protocolSpinner.setEnabled(false);
        protocolSpinner.setSelection(prefs.getInt(decode("", ""), 0));

        // Same visibility rules as in buildView, except that position 2 here also hides the port
        // field.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // reset visibility
                rootView.findViewById(ViewIds.thirdSectionHeader).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.remarkLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.tagInput).setVisibility(View.VISIBLE);

                autoCheck.setVisibility(View.GONE);
                rootView.findViewById(ViewIds.hostLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.presharedKeyLayout).setVisibility(View.GONE);

                switch (position) {

                    case 0:
                    case 1:
                        ((TextInputLayout)rootView.findViewById(ViewIds.remarkLayout)).setHint(position == 0 ? decode("", ""): decode("", ""));
                        ((TextInputLayout)rootView.findViewById(ViewIds.hostLayout)).setHint(decode("", ""));
                        ((TextInputLayout)rootView.findViewById(ViewIds.nameLayout)).setHint(decode("", ""));

                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.thirdSectionHeader).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.remarkLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.tagLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.cipherGroup).setVisibility(View.VISIBLE);

                        rootView.findViewById(ViewIds.protocolGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.portLayout).setVisibility(View.GONE);

                        if (position == 0) {
                            autoCheck.setVisibility(View.VISIBLE);
                            rootView.findViewById(ViewIds.presharedKeyLayout).setVisibility(autoCheck.isChecked() ? View.VISIBLE: View.GONE);
                        }

                        break;

                    case 2:
                        ((TextInputLayout)rootView.findViewById(ViewIds.hostLayout)).setHint(decode("", ""));
                        ((TextInputLayout)rootView.findViewById(ViewIds.nameLayout)).setHint(decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.protocolGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.portLayout).setVisibility(View.GONE);
                        break;

                    case 3:
                        rootView.findViewById(ViewIds.hostLayout).setVisibility(View.GONE);
                        ((TextInputLayout)rootView.findViewById(ViewIds.nameLayout)).setHint(decode("", ""));
                        ((TextInputLayout)rootView.findViewById(ViewIds.keyLayout)).setHint(decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.portLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.protocolGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        break;

                    case 4:
                        ((TextInputLayout)rootView.findViewById(ViewIds.hostLayout)).setHint(decode("", ""));
                        ((TextInputLayout)rootView.findViewById(ViewIds.nameLayout)).setHint(decode("", ""));
                        rootView.findViewById(ViewIds.optionsGroup).setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.thirdSectionHeader).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.remarkLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.tagLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.cipherGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.protocolGroup).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.keyLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.serverLayout).setVisibility(View.GONE);
                        rootView.findViewById(ViewIds.portLayout).setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Routes to handlers that behave like the ones buildView uses. The schedule handler here
        // also hides expiryText when the box is unchecked.
        autoCheck.setOnClickListener(v -> updateAutoVisibility(v));

        advancedCheck.setOnClickListener(v -> updateAdvancedVisibility(v));

        scheduleCheck.setOnClickListener(v -> onScheduleClicked(v));

        // All reads share one try block. A JSONException, parse error or IOException stops the
        // fill at that point without any message, so later fields keep their inflated defaults,
        // but setView still runs.
        try {
            // Each field checks has() before reading, so a missing key gives empty text instead of
            // an exception.
            titleInput.setText(json.has(decode("", "")) ? json.getString(decode("", "")): "");
            // Values passed through decryptSecret here are the ones onSaveClicked stores through
            // encryptText.
            hostInput.setText(json.has(decode("", "")) ? decryptSecret(json.getString(decode("", ""))): "");
            // The server field is filled with a fixed decoded string, not a value from the JSON.
            serverInput.setText(decode("", ""));
            nameInput.setText(json.has(decode("", "")) ? decryptSecret(json.getString(decode("", ""))): "");
            userInput.setText(json.has(decode("", "")) ? decryptSecret(json.getString(decode("", ""))): "");
            remarkInput.setText(json.has(decode("", "")) ? json.getString(decode("", "")): "");
            tagInput.setText(json.has(decode("", "")) ? json.getString(decode("", "")): "");
            cipherInput.setText(json.has(decode("", "")) ? decryptSecret(json.getString(decode("", ""))): "");
            mtuInput.setText(json.has(decode("", "")) ? json.getString(decode("", "")): "");
            presharedKeyInput.setText(json.has(decode("", "")) ? decryptSecret(json.getString(decode("", ""))): "");
            // A missing key leaves the box unchecked. A value that getBoolean cannot convert
            // throws JSONException and ends the fill.
            autoCheck.setChecked(json.has(decode("", "")) && json.getBoolean(decode("", "")));
            advancedCheck.setChecked(json.has(decode("", "")) && json.getBoolean(decode("", "")));
            // Only the key's presence matters here, not its value.
            hasSchedule = json.has(decode("", ""));
            // Proxy credentials are filled only when the flag key exists and is true and the value
            // key also exists; otherwise the field is empty.
            proxyUserInput.setText(json.has(decode("", "")) && json.getBoolean(decode("", "")) && json.has(decode("", "")) ? decryptSecret(json.getString(decode("", ""))): "");
            proxyPassInput.setText(json.has(decode("", "")) && json.getBoolean(decode("", "")) && json.has(decode("", "")) ? decryptSecret(json.getString(decode("", ""))): "");

            // Reverses the stripping that onSaveClicked applies to asset names: each listed name
            // has two decoded substrings removed and is compared with the stored name. The loop
            // does not break, so if several names match, the last index wins. For example, if only
            // index 2 matches, the spinner selects 2.
            String[] arr = context.getAssets().list(decode("", ""));
            for (int i = 0; i < arr.length; i++) {
                if (json.has(decode("", "")) && arr[i].replace(decode("", ""), "").replace(decode("", ""), "").equals(json.getString(decode("", "")))) {
                    assetSpinner.setSelection(i);
                }
            }

            noteInput.setText(json.has(decode("", "")) ? json.getString(decode("", "")): "");
            // Selecting the stored type makes the type listener recompute the field layout after
            // layout, so visibility follows the loaded type instead of the preference.
            typeSpinner.setSelection(json.has(decode("", "")) ? json.getInt(decode("", "")): 0);
            modeSpinner.setSelection(json.has(decode("", "")) ? json.getInt(decode("", "")): 0);
            protocolSpinner.setSelection(json.has(decode("", "")) ? json.getInt(decode("", "")): 0);
            // Applies the same rule as the advanced checkbox handler, using the stored flag
            // instead of the checkbox.
            rootView.findViewById(ViewIds.advancedGroup).setVisibility(json.has(decode("", "")) && json.getBoolean(decode("", "")) ? View.VISIBLE: View.GONE);

            // A missing type counts as 0. For type 0 with a stored auto flag, the preshared-key
            // field follows that flag. The type listener later recomputes this from autoCheck,
            // which was set from the same flag.
            if ((json.has(decode("", "")) ? json.getInt(decode("", "")): 0) == 0 && json.has(decode("", ""))) {
                rootView.findViewById(ViewIds.presharedKeyLayout).setVisibility(json.getBoolean(decode("", "")) ? View.VISIBLE: View.GONE);
            }

            // The stored schedule string is split on a separator. Part 0 is epoch milliseconds,
            // and part 1 is the time text that onSaveClicked appended.
            if (json.has(decode("", ""))) {
                scheduleCheck.setChecked(json.getBoolean(decode("", "")));

                // parseLong throws NumberFormatException for non-numeric text, and a string
                // without the separator makes index 1 throw. Both end in the silent catch. A value
                // of 0 leaves selectedDate at 0 and the expiry views as inflated.
                if (Long.parseLong(json.getString(decode("", "")).split(decode("", ""))[0]) != 0L) {
                    selectedDate = Long.parseLong(json.getString(decode("", "")).split(decode("", ""))[0]);
                    String extraText = json.getString(decode("", "")).split(decode("", ""))[1];
                    long today = Calendar.getInstance().getTimeInMillis();
                    DateFormat df = DateFormat.getDateInstance();

                    // Whole days left, using integer division that truncates toward zero. For
                    // example, 259,200,000 ms divided by 1000, 60, 60 and 24 gives 3, a difference
                    // of 1.9 days gives 1, and a past date gives 0 or a negative count.
                    long daysLeft = (selectedDate - today) / 1000 / 60 / 60 / 24;
                    expiryText.setVisibility(View.VISIBLE);
                    expiryLayout.setVisibility(View.VISIBLE);
                    // The branch depends on whether the formatted text starts with a decoded
                    // prefix. Either way, expiryText gets the day count and the formatted date,
                    // followed by the stored time text.
                    if (String.format(decode("", ""), daysLeft, df.format(selectedDate)).startsWith(decode("", ""))) {
                        expiryText.setText(String.format(decode("", ""), daysLeft, df.format(selectedDate)) + extraText);
                    } else {
                        expiryText.setText(String.format(decode("", ""), daysLeft, df.format(selectedDate)) + extraText);
                    }
                }
            } else {
                // With no schedule key, every schedule view and value is reset, so stale state
                // cannot remain.
                selectedDate = 0;
                scheduleCheck.setChecked(false);
                expiryText.setVisibility(View.GONE);
                expiryLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}

        // Runs even when the fill failed part-way, so the dialog still shows the partly filled
        // form.
        dialog.setView(rootView);
    }
	
    /**
     * Used by buildView; updateAutoVisibility does the same work for loadFromJson.
     */
    private void onAutoCheckToggled(View v) {
        rootView.findViewById(ViewIds.presharedKeyLayout).setVisibility(autoCheck.isChecked() ? View.VISIBLE: View.GONE);
    }

    /**
     * Used by buildView; updateAdvancedVisibility does the same work for loadFromJson.
     */
    public final void onAdvancedToggled(View v) {
        rootView.findViewById(ViewIds.advancedGroup).setVisibility(advancedCheck.isChecked() ? View.VISIBLE: View.GONE);
    }

    /**
     * Used by buildView. When the box is unchecked, it hides only the layout and clears the date,
     * leaving expiryText's visibility as it was.
     */
    private void onScheduleToggled(View v) {
        if (scheduleCheck.isChecked()) {
            expiryLayout.setVisibility(View.VISIBLE);
            showDatePicker(context);
        } else {
            expiryLayout.setVisibility(View.GONE);
            selectedDate = 0;
        }
    }

    /**
     * Opens a date picker that defaults to tomorrow. The current time, captured here, is the
     * cutoff onDateConfirmed uses to reject earlier dates; the picker itself sets no minimum.
     */
    public final void showDatePicker(Context context) {

        TextView expiryText = this.expiryText;
        // ===== Prepare Calendar =====
        expiryText.setVisibility(expiryText.getText().toString().isEmpty() ? View.GONE: View.VISIBLE);

        // The moment the picker opens. Later confirmations are measured against this value, not
        // against the time of the click.
        Calendar calendar = Calendar.getInstance();

        // Datepicker minimum selectable date
        final long datePickerMinDate = calendar.getTimeInMillis();

        // Add 1 day to set default datepicker date
        calendar.setTimeInMillis(datePickerMinDate + 1000L * 60 * 60 * 24);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Date Picker Default date
        selectedDate = calendar.getTimeInMillis();

        // Create Date picker dialog
        DatePickerDialog dateDialog = new DatePickerDialog(context,
                (view, y, m, d) -> onDateSet(view, y, m, d),
                year,
                month,
                day
        );

        // OK button
        dateDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, decode("", ""),
                (d, which) -> onDateConfirmed(dateDialog, datePickerMinDate, context, d, which));

        // Clear button
        dateDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, decode("", ""),
                (d, which) -> onClearDate(d, which));

        // Dismissing the picker without a button gives the same full reset as Clear.
        dateDialog.setOnCancelListener(d -> onDateCancelled(d));

        dateDialog.show();
    }

    // ===============================
    // SAVE
    // ===============================

    public final void onSaveClicked(ConfigCallback callback, View v) {
        // A new object is built on every save, so any key from a loaded profile that is not
        // written below is dropped.
        JSONObject json = new JSONObject();

        try {

            int assetPos = assetSpinner.getSelectedItemPosition();
            // Listed again so that the spinner position indexes the same directory order the
            // adapter was built from.
            String[] arr = context.getAssets().list(decode("", ""));
            // The auto option counts only for type 0. Any other type stores false and an empty
            // preshared key, whatever the checkbox shows.
            boolean autoEnabled = typeSpinner.getSelectedItemPosition() == 0 && autoCheck.isChecked();

            json.put(decode("", ""), titleInput.getText().toString());
            json.put(decode("", ""), typeSpinner.getSelectedItemPosition());
            // Stores the asset name with two decoded substrings removed; loadFromJson matches
            // names stripped the same way.
            json.put(decode("", ""), arr[assetPos].replace(decode("", ""), "").replace(decode("", ""), ""));
            json.put(decode("", ""), modeSpinner.getSelectedItemPosition());
            json.put(decode("", ""), protocolSpinner.getSelectedItemPosition());
            // The key text goes through encodeIdOrEmpty, then unshiftText, then encryptText, and
            // the same result is stored under both of these keys.
            json.put(decode("", ""), encryptText(unshiftText(encodeIdOrEmpty(keyInput.getText().toString()))));
            json.put(decode("", ""), encryptText(unshiftText(encodeIdOrEmpty(keyInput.getText().toString()))));
            json.put(decode("", ""), "");
            // Encrypted with encryptText only; loadFromJson reads it back with decryptSecret.
            json.put(decode("", ""), encryptText(hostInput.getText().toString()));
            // The server text uses the same three-step chain as the key field.
            json.put(decode("", ""), encryptText(unshiftText(encodeIdOrEmpty(serverInput.getText().toString()))));
            json.put(decode("", ""), encryptText(nameInput.getText().toString()));
            json.put(decode("", ""), encryptText(userInput.getText().toString()));
            json.put(decode("", ""), remarkInput.getText().toString());
            json.put(decode("", ""), tagInput.getText().toString());
            json.put(decode("", ""), encryptText(cipherInput.getText().toString()));
            json.put(decode("", ""), mtuInput.getText().toString());
            json.put(decode("", ""), advancedCheck.isChecked());
            // Always stored as false; loadFromJson never reads it back into a view.
            json.put(decode("", ""), false);
            // Proxy credentials are kept only while the advanced option is checked; otherwise
            // empty strings are stored.
            json.put(decode("", ""), advancedCheck.isChecked() ? encryptText(proxyUserInput.getText().toString()): "");
            json.put(decode("", ""), advancedCheck.isChecked() ? encryptText(proxyPassInput.getText().toString()): "");
            json.put(decode("", ""), autoEnabled);
            json.put(decode("", ""), autoEnabled ? encryptText(presharedKeyInput.getText().toString()): "");
            json.put(decode("", ""), scheduleCheck.isChecked());
            // Combines selectedDate, a separator and the current time text, which loadFromJson
            // splits apart again. For example, with no date chosen the string starts with 0, and
            // loadFromJson then skips the expiry display.
            json.put(decode("", ""), selectedDate + decode("", "") + formatNow(-100));
            json.put(decode("", ""), noteInput.getText().toString());
    
            // Marks the profile with the extra flag whenever the schedule field was set to true
            // during build or load.
            if (hasSchedule) {
                json.put(decode("", ""), true);
            }

            // The callback runs before dismiss. If it throws, the dialog stays open and the catch
            // shows a toast.
            callback.onConfigReady(json);
            dialog.dismiss();

        } catch (Exception e) {
            // Covers IOException from the asset listing, JSONException from put, and an invalid
            // spinner index; the toast shows the message and the dialog stays open.
            showToast(decode("", ""), e.getMessage());
        }
    }

    public final void onCancelClicked(View view) {
        dialog.dismiss();
    }

    /**
     * Must run after buildView or loadFromJson, because it looks the buttons up in the current
     * rootView. The save listener keeps this callback for every later save.
     */
    public void bindButtons(ConfigCallback callback) {
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(v -> onCancelClicked(v));
        rootView.findViewById(ViewIds.saveButton).setOnClickListener(v -> onSaveClicked(callback, v));
    }

    public void show() {
        dialog.show();
    }

    /**
     * Static accessor to the editor's current inflated root view.
     */
    public static View getRootView(ProfileEditor editor) {
        return editor.rootView;
    }

    /**
     * Static accessor to the editor's auto checkbox.
     */
    public static CheckBox getAutoCheck(ProfileEditor editor) {
        return editor.autoCheck;
    }

    public final void onDateConfirmed(DatePickerDialog dateDialog, long marginTodayMilli, Context context, DialogInterface dialogInterface, int which) {
        DateFormat df = DateFormat.getDateInstance();
        DatePicker tempSchedulePicker = dateDialog.getDatePicker();
        Calendar calendarPicker = Calendar.getInstance();

        // Load selected date
        calendarPicker.set(tempSchedulePicker.getYear(), tempSchedulePicker.getMonth(), tempSchedulePicker.getDayOfMonth());
        selectedDate = calendarPicker.getTimeInMillis();
        // Choosing today passes, because its time of day is slightly later than the captured
        // cutoff. Choosing yesterday gives about 86,400,000 ms less than the cutoff, so it is
        // rejected: selectedDate becomes 0 and a toast appears, while the checkbox and layout stay
        // as they are.
        if (selectedDate < marginTodayMilli) {
            selectedDate = 0;
            Toast.makeText(context, decode("", ""), Toast.LENGTH_SHORT).show();
        } else {
            // For example, choosing the day two days after the cutoff, a few seconds after
            // opening, gives just over 172,800,000 ms, which truncates to 2.
            long daysLeft = (selectedDate - marginTodayMilli) / 1000 / 60 / 60 / 24;
            expiryText.setVisibility(View.VISIBLE);
            if (String.format(decode("", ""), daysLeft, df.format(selectedDate)).startsWith(decode("", ""))) {
                // Appends the current time text, just as onSaveClicked does for the stored value.
                expiryText.setText(String.format(decode("", ""), daysLeft, df.format(selectedDate)) + formatNow(-100));
            } else {
                expiryText.setText(String.format(decode("", ""), daysLeft, df.format(selectedDate)) + formatNow(-100));
            }
        }
    }

    public final void onDateSet(DatePicker datePicker1, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);
        // Chosen day at the current time of day, with no check against the cutoff.
        selectedDate = cal.getTimeInMillis();
    }

    /**
     * setChecked does not call the checkbox's click listener, so unchecking here does not reopen
     * the picker.
     */
    public final void onDateCancelled(DialogInterface dialog) {
        expiryText.setVisibility(View.GONE);
        selectedDate = 0;
        expiryLayout.setVisibility(View.GONE);
        scheduleCheck.setChecked(false);
    }

    /**
     * Same reset as cancelling the picker, without reopening it.
     */
    public final void onClearDate(DialogInterface dialogInterface, int which) {
        expiryText.setVisibility(View.GONE);
        selectedDate = 0;
        scheduleCheck.setChecked(false);
        expiryLayout.setVisibility(View.GONE);
    }

    // 0 gives no suffix, 1 and 2 use fixed patterns, anything else the device's time format
    public final String formatNow(int format) {
        // Zero returns the empty suffix before any formatter is created.
        if (format == 0) return "";
        Date date = new Date(System.currentTimeMillis());
        DateFormat sdf;

        if (format == 2) {
            sdf = new SimpleDateFormat(decode("", ""), Locale.getDefault());
        } else if (format == 1) {
            sdf = new SimpleDateFormat(decode("", ""));
        } else {
            // Uses the Android time format, which follows the user's 12-hour or 24-hour setting.
            sdf = android.text.format.DateFormat.getTimeFormat(context);
        }

        return sdf.format(date);
    }

    /**
     * Used by loadFromJson; behaves like onAdvancedToggled.
     */
    public final void updateAdvancedVisibility(View v) {
        rootView.findViewById(ViewIds.advancedGroup).setVisibility(advancedCheck.isChecked() ? View.VISIBLE: View.GONE);
    }

    /**
     * Used by loadFromJson. Checking the box opens the picker; unchecking it hides both expiry
     * views and clears the date.
     */
    public final void onScheduleClicked(View v) {
        if (scheduleCheck.isChecked()) {
            expiryLayout.setVisibility(View.VISIBLE);
            showDatePicker(context);
        } else {
            expiryText.setVisibility(View.GONE);
            expiryLayout.setVisibility(View.GONE);
            selectedDate = 0;
        }
    }

    /**
     * Used by loadFromJson; behaves like onAutoCheckToggled.
     */
    private void updateAutoVisibility(View v) {
        rootView.findViewById(ViewIds.presharedKeyLayout).setVisibility(autoCheck.isChecked() ? View.VISIBLE: View.GONE);
    }
}
