/*
 * Builds a configuration form in a non-cancelable dialog, either blank (buildForm) or pre-filled
 * from a JSON object (fillFromJson), and turns the form back into a JSON object for a
 * ConfigCallback (submit). Both setup paths inflate the same layout, rebind every widget field,
 * color it from SettingsManager, and install a mode-spinner listener that shows or hides sections
 * by position. The add button opens a second dialog whose numeric and text inputs are formatted
 * into the payload field. Callers must run buildForm or fillFromJson before bindActions and
 * showDialog, because those read rootView and the widget fields. Several text values go through
 * FileUtils.stringToHex on save and FileUtils.hexToString on load.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;
import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Widgets are public fields so that the listener classes and static accessors can reach them; they
 * stay null until buildForm or fillFromJson inflates the layout.
 */
public class ConfigDialog implements SettingsStrings {
    /**
     * Created once in the constructor and reused; its content view is replaced each time buildForm
     * or fillFromJson runs.
     */
    public final AlertDialog dialog;
    public final Context context;
    /**
     * Supplies the accent color, the dialog theme and the dark-theme flag used for all coloring
     * below.
     */
    public final SettingsManager theme;
    /**
     * Reassigned on every build, so any listener bound to an earlier rootView no longer reaches
     * the visible form.
     */
    public View rootView;
    public Spinner assetSpinner;
    public Spinner modeSpinner;
    public Spinner protocolSpinner;
    public Spinner authSpinner;
    public RadioGroup typeGroup;
    public EditText hostField;
    public EditText resultField;
    public EditText sourceField;
    public EditText noteField;
    public CheckBox toggleCheckBox;
    public EditText customPathField;
    public EditText portField;
    public EditText outputField;
    public EditText keyField;
    public ImageButton addButton;
    public CheckBox secondCheckBox;
    /**
     * buildForm sets this to true, and fillFromJson sets it to whether the loaded JSON has a given
     * key; submit writes an extra true entry only when it is set. It starts false, so a form that
     * was never built adds no such entry.
     */
    public boolean hasOptionalValue = false;
    /**
     * Source of the initial mode and protocol spinner positions; a missing key yields position 0.
     */
    public final SharedPreferences prefs;

    /**
     * Only stores collaborators and creates the empty dialog; no layout exists until buildForm or
     * fillFromJson runs.
     */
    public ConfigDialog(Context context) {
        this.context = context;
        this.theme = SettingsManager.getInstance(context);
        this.prefs = PrideVexApplication.getNamedPrefs();
        this.dialog = new AlertDialog.Builder(context, theme.getDialogTheme()).create();
        // With cancel disabled, back presses and outside touches do nothing, so the closeDialog
        // button wired in bindActions or a successful submit are the only ways to close the form.
        dialog.setCancelable(false);
    }

    public void buildForm() {
        // Each call inflates a fresh layout, which is why every widget field below is looked up
        // again instead of reused.
        rootView = LayoutInflater.from(context).inflate(R.layout.inc_tmd, null);
        rootView.findViewById(R.id.showContainer).setBackgroundColor(theme.getAccentColor());
        ((TextView) rootView.findViewById(R.id.header)).setTextColor(theme.getAccentColor());
        rootView.findViewById(R.id.submitUser).setBackgroundTintList(ColorStateList.valueOf(theme.getAccentColor()));

        assetSpinner = rootView.findViewById(R.id.spinner2);
        modeSpinner = rootView.findViewById(R.id.spinner3);
        protocolSpinner = rootView.findViewById(R.id.spinner4);
        authSpinner = rootView.findViewById(R.id.spinner_auth_mode);
        typeGroup = rootView.findViewById(R.id.radio_group);
        hostField = rootView.findViewById(R.id.hostInputEditText);
        resultField = rootView.findViewById(R.id.payloadInputEditText);
        sourceField = rootView.findViewById(R.id.sourceInputEditText);
        noteField = rootView.findViewById(R.id.noteInputEditText);
        toggleCheckBox = rootView.findViewById(R.id.auCheckBox1);
        customPathField = rootView.findViewById(R.id.auth_inputEditText);
        portField = rootView.findViewById(R.id.auth_PortInputEditText);
        outputField = rootView.findViewById(R.id.authentication_outputInputEditText);
        keyField = rootView.findViewById(R.id.authentication_key_inputEditText);
        addButton = rootView.findViewById(R.id.btn_add_proxy);

        // The accent color is applied to the add icon, the checkbox text and the checkbox tint, so
        // all controls follow the current theme.
        addButton.setColorFilter(theme.getAccentColor(), PorterDuff.Mode.SRC_IN);
        secondCheckBox = rootView.findViewById(R.id.optionalCheckBox);
        secondCheckBox.setTextColor(theme.getAccentColor());
        toggleCheckBox.setTextColor(theme.getAccentColor());
        secondCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getAccentColor()));
        toggleCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getAccentColor()));

        ((TextView) rootView.findViewById(R.id.choose)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(R.id.emptyPayload)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);

        // Section headers get black text on a dark theme and white text otherwise, drawn over an
        // accent-colored background, so the text contrasts with the accent bar.
        int[] sectionIds = {R.id.payload, R.id.method, R.id.httpserver, R.id.protocol};
        for (int idx = 0; idx < 4; ++idx) {
            int sid = sectionIds[idx];
            ((TextView) rootView.findViewById(sid)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(sid).setBackgroundColor(theme.getAccentColor());
        }

        int[] radioIds = {R.id.http_proxy, R.id.manualButton, R.id.sourceRadioButton};
        for (int r : radioIds) {
            ((RadioButton) rootView.findViewById(r)).setButtonTintList(
                ColorStateList.valueOf(theme.getAccentColor()));
        }

        // Every outlined input layout in the form gets the accent stroke color; each id here must
        // refer to a TextInputLayout, or the cast fails.
        int[] inputIds = {R.id.authentication_mode, R.id.auth_inputLayout, R.id.folder_inputLayout,
            R.id.auth_PortInputLayout, R.id.HostInputList, R.id.payloadInputList,
            R.id.ip_inputLayout, R.id.authModeLayout};
        for (int il : inputIds) {
            ((TextInputLayout) rootView.findViewById(il))
                .setBoxStrokeColor(theme.getAccentColor());
        }

        // The custom-path checkbox starts checked, so the path field starts disabled to match the
        // checked branch of onToggleCustomPath.
        toggleCheckBox.setChecked(true);
        customPathField.setEnabled(false);
        typeGroup.check(R.id.http_proxy);
        // Both spinners are disabled, so the user cannot change them; their positions come only
        // from prefs here, or from the JSON in fillFromJson.
        modeSpinner.setEnabled(false);
        // The selection is set before the listener below is attached; a Spinner still reports its
        // selection to the listener when it is laid out, so the section visibility follows this
        // initial position.
        modeSpinner.setSelection(this.prefs.getInt(StringDecoder.decode("", ""), 0));
        protocolSpinner.setEnabled(false);
        protocolSpinner.setSelection(this.prefs.getInt(StringDecoder.decode("", ""), 0));

        // The position picks which sections are visible: 0 shows the mode and protocol sections
        // and hides the add button; 1 hides mode and shows protocol and the add button; 2 hides
        // all three; 3 hides the address input and shows the auth-mode layout. Any other position
        // leaves visibility as it was.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    ((TextInputLayout) rootView.findViewById(R.id.ip_inputLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(R.id.mode).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.protocolLayout).setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    rootView.findViewById(R.id.authModeLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.mode_V2Ray).setVisibility(View.GONE);
                } else if (position == 1) {
                    ((TextInputLayout) rootView.findViewById(R.id.ip_inputLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(R.id.mode).setVisibility(View.GONE);
                    rootView.findViewById(R.id.protocolLayout).setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.dialogV2Ray).setVisibility(View.GONE);
                    rootView.findViewById(R.id.authModeLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.mode_V2Ray).setVisibility(View.GONE);
                } else if (position == 2) {
                    ((TextInputLayout) rootView.findViewById(R.id.ip_inputLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(R.id.mode).setVisibility(View.GONE);
                    rootView.findViewById(R.id.protocolLayout).setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    rootView.findViewById(R.id.dialogV2Ray).setVisibility(View.GONE);
                    rootView.findViewById(R.id.authModeLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.mode_V2Ray).setVisibility(View.GONE);
                } else if (position == 3) {
                    rootView.findViewById(R.id.ip_inputLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.mode).setVisibility(View.GONE);
                    rootView.findViewById(R.id.protocolLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.dialogV2Ray).setVisibility(View.GONE);
                    rootView.findViewById(R.id.authModeLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.mode_V2Ray).setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The checkbox toggles whether the path field is fixed or editable, and the add button
        // opens the secondary payload dialog.
        toggleCheckBox.setOnClickListener(this::onToggleCustomPath);
        addButton.setOnClickListener(this::openAddDialog);

        try {
            // The spinner lists the asset files in their order from AssetManager.list; submit and
            // fillFromJson use the same listing to map a spinner position to a file name, so both
            // depend on that order staying the same.
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> names = new ArrayList<>();
            for (String f : files) {
                // Two fixed substrings are removed from each file name before it is shown, and the
                // same removal is repeated wherever names are compared or saved.
                names.add(f.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            assetSpinner.setAdapter(new FlagListAdapter(context, names));
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        // A freshly built form always marks the extra flag, so its saved JSON always carries that
        // entry.
        hasOptionalValue = true;
        dialog.setView(rootView);
    }

    /**
     * Repeats buildForm's inflation and coloring, then loads the values from json. The radio group
     * and the toggle get no defaults here; they are set from the JSON further down.
     */
    public void fillFromJson(JSONObject json) {
        rootView = LayoutInflater.from(context).inflate(R.layout.inc_tmd, null);
        rootView.findViewById(R.id.showContainer).setBackgroundColor(theme.getAccentColor());
        ((TextView) rootView.findViewById(R.id.header)).setTextColor(theme.getAccentColor());
        rootView.findViewById(R.id.submitUser).setBackgroundTintList(ColorStateList.valueOf(theme.getAccentColor()));

        assetSpinner = rootView.findViewById(R.id.spinner2);
        modeSpinner = rootView.findViewById(R.id.spinner3);
        typeGroup = rootView.findViewById(R.id.radio_group);
        protocolSpinner = rootView.findViewById(R.id.spinner4);
        authSpinner = rootView.findViewById(R.id.spinner_auth_mode);
        hostField = rootView.findViewById(R.id.hostInputEditText);
        resultField = rootView.findViewById(R.id.payloadInputEditText);
        sourceField = rootView.findViewById(R.id.sourceInputEditText);
        noteField = rootView.findViewById(R.id.noteInputEditText);
        toggleCheckBox = rootView.findViewById(R.id.auCheckBox1);
        customPathField = rootView.findViewById(R.id.auth_inputEditText);
        portField = rootView.findViewById(R.id.auth_PortInputEditText);
        outputField = rootView.findViewById(R.id.authentication_outputInputEditText);
        keyField = rootView.findViewById(R.id.authentication_key_inputEditText);
        addButton = rootView.findViewById(R.id.btn_add_proxy);

        addButton.setColorFilter(theme.getAccentColor(), PorterDuff.Mode.SRC_IN);
        secondCheckBox = rootView.findViewById(R.id.optionalCheckBox);
        secondCheckBox.setTextColor(theme.getAccentColor());
        toggleCheckBox.setTextColor(theme.getAccentColor());
        secondCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getAccentColor()));
        toggleCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getAccentColor()));

        ((TextView) rootView.findViewById(R.id.emptyPayload)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(R.id.choose)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);

        int[] sectionIds = {R.id.payload, R.id.method, R.id.httpserver, R.id.protocol};
        for (int sid : sectionIds) {
            ((TextView) rootView.findViewById(sid)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(sid).setBackgroundColor(theme.getAccentColor());
        }

        int[] inputIds = {R.id.authentication_mode, R.id.auth_inputLayout, R.id.folder_inputLayout,
            R.id.auth_PortInputLayout, R.id.HostInputList, R.id.payloadInputList,
            R.id.ip_inputLayout, R.id.authModeLayout};
        for (int il : inputIds) {
            ((TextInputLayout) rootView.findViewById(il))
                .setBoxStrokeColor(theme.getAccentColor());
        }

        // Spinner positions from prefs are only a starting point; the JSON-driven selections below
        // replace them.
        modeSpinner.setEnabled(false);
        modeSpinner.setSelection(this.prefs.getInt(StringDecoder.decode("", ""), 0));
        protocolSpinner.setEnabled(false);
        protocolSpinner.setSelection(this.prefs.getInt(StringDecoder.decode("", ""), 0));

        // The same visibility rules as in buildForm. Position 3 here also hides dialogV2Ray.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    ((TextInputLayout) rootView.findViewById(R.id.ip_inputLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(R.id.mode).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.protocolLayout).setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    rootView.findViewById(R.id.authModeLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.mode_V2Ray).setVisibility(View.GONE);
                } else if (position == 1) {
                    ((TextInputLayout) rootView.findViewById(R.id.ip_inputLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(R.id.mode).setVisibility(View.GONE);
                    rootView.findViewById(R.id.protocolLayout).setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.dialogV2Ray).setVisibility(View.GONE);
                    rootView.findViewById(R.id.authModeLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.mode_V2Ray).setVisibility(View.GONE);
                } else if (position == 2) {
                    ((TextInputLayout) rootView.findViewById(R.id.ip_inputLayout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(R.id.mode).setVisibility(View.GONE);
                    rootView.findViewById(R.id.protocolLayout).setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    rootView.findViewById(R.id.dialogV2Ray).setVisibility(View.GONE);
                    rootView.findViewById(R.id.authModeLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.mode_V2Ray).setVisibility(View.GONE);
                } else if (position == 6) {
                    modeSpinner.getSelectedItemPosition();
                } else if (position == 3) {
                    rootView.findViewById(R.id.ip_inputLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.mode).setVisibility(View.GONE);
                    rootView.findViewById(R.id.protocolLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.mode_V2Ray).setVisibility(View.GONE);
                    rootView.findViewById(R.id.authModeLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.dialogV2Ray).setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // These handlers do the same work as the ones used by buildForm, but wiring openEditDialog
        // means the secondary dialog submits through ApplyClickListener.
        toggleCheckBox.setOnClickListener(this::onToggleCustomState);
        addButton.setOnClickListener(this::openEditDialog);

        try {
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> names = new ArrayList<>();
            for (String f : files) {
                names.add(f.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            assetSpinner.setAdapter(new FlagListAdapter(context, names));
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        try {
            // The asset list is read a second time to find the index whose stripped name equals
            // the stored name. If several names match, the last one wins; if none match, the
            // selection stays where it was. Example: a match on the second file gives i = 1 and
            // setSelection(1).
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            for (int i = 0; i < files.length; ++i) {
                String name = files[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "");
                if (name.equals(json.getString(StringDecoder.decode("", "")))) {
                    assetSpinner.setSelection(i);
                }
            }
            // A stored mode of 6 maps to spinner position 3, which undoes submit, where a fixed
            // label on the selected item turns the mode into 6. Any other value is used directly
            // as the position.
            int mode = json.getInt(StringDecoder.decode("", ""));
            if (mode == 6) {
                modeSpinner.setSelection(3);
            } else {
                modeSpinner.setSelection(mode);
            }
            // Each getInt, getString or getBoolean throws if its key is missing. That ends the
            // whole block with a toast, and the fields set before the failure keep their loaded
            // values while later ones stay empty.
            protocolSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            hostField.setText(json.getString(StringDecoder.decode("", "")));
            // The payload, source, output, key and custom-path values are stored through
            // stringToHex by submit, so they are decoded here; host, note and port are stored as
            // plain text.
            resultField.setText(FileUtils.hexToString(json.getString(StringDecoder.decode("", ""))));
            sourceField.setText(FileUtils.hexToString(json.getString(StringDecoder.decode("", ""))));
            noteField.setText(json.getString(StringDecoder.decode("", "")));
            toggleCheckBox.setChecked(json.getBoolean(StringDecoder.decode("", "")));
            // This key is checked with has() first, so an older JSON without it leaves the box
            // unchecked instead of aborting the load.
            secondCheckBox.setChecked(json.has(StringDecoder.decode("", ""))
                    && json.getBoolean(StringDecoder.decode("", "")));
            portField.setText(json.getString(StringDecoder.decode("", "")));
            outputField.setText(FileUtils.hexToString(json.getString(StringDecoder.decode("", ""))));
            keyField.setText(FileUtils.hexToString(json.getString(StringDecoder.decode("", ""))));
            // Records whether the extra key was present, so that submit writes it back only for
            // configs that already had it.
            hasOptionalValue = json.has(StringDecoder.decode("", ""));

            int[] radioIds = {R.id.http_proxy, R.id.manualButton, R.id.sourceRadioButton};
            for (int r : radioIds) {
                ((RadioButton) rootView.findViewById(r)).setButtonTintList(
                    ColorStateList.valueOf(theme.getAccentColor()));
            }

            // The stored type string is compared with the three values that getSelectedType can
            // return, and the matching radio button is checked. If none match, the group keeps the
            // check state from the layout.
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                typeGroup.check(R.id.http_proxy);
            }
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                typeGroup.check(R.id.manualButton);
            }
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                typeGroup.check(R.id.sourceRadioButton);
            }

            // When the stored flag is true, the path field gets the same fixed text and disabled
            // state as the checked branch of onToggleCustomState; otherwise the stored path is
            // decoded and left editable.
            if (json.getBoolean(StringDecoder.decode("", ""))) {
                customPathField.setText(StringDecoder.decode("", ""));
                customPathField.setEnabled(false);
            } else {
                customPathField.setText(FileUtils.hexToString(json.getString(StringDecoder.decode("", ""))));
                customPathField.setEnabled(true);
            }
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        // The view is attached even when loading stopped partway, so the user sees whatever was
        // filled in.
        dialog.setView(rootView);
    }

    /**
     * Shows whichever rootView the last buildForm or fillFromJson attached.
     */
    public void showDialog() {
        dialog.show();
    }

    /**
     * A checked box puts a fixed value in the path field and locks it. Unchecking clears it so the
     * user can type a custom value.
     */
    public final void onToggleCustomPath(View v) {
        if (toggleCheckBox.isChecked()) {
            customPathField.setText(StringDecoder.decode("", ""));
            customPathField.setEnabled(false);
        } else {
            customPathField.setText("");
            customPathField.setEnabled(true);
        }
    }

    /**
     * Reads the secondary dialog's inputs, parses six of them with Integer.parseInt, and writes
     * the formatted result into resultField. Empty, non-numeric or out-of-range text (e.g. "",
     * "12a", "3000000000") throws NumberFormatException; that shows a toast and leaves the dialog
     * open for correction.
     */
    public final void buildPayloadFromAddDialog(EditText hostInput, EditText sniInput, EditText lengthInput, EditText hopSkipInput,
                        EditText ttlInput, EditText noDelayInput, EditText limitInput, EditText headersInput,
                        AlertDialog addDialog, View view) {
        try {
            String host = hostInput.getText().toString();
            // The SNI value is a fixed prefix followed by whatever the user typed, with no check
            // on whether the input is empty.
            String sni = StringDecoder.decode("", "") + sniInput.getText().toString();
            String defaultValue = StringDecoder.decode("", "");
            int length = Integer.parseInt(lengthInput.getText().toString());
            int hopSkip = Integer.parseInt(hopSkipInput.getText().toString());
            int ttl = Integer.parseInt(ttlInput.getText().toString());
            int noDelay = Integer.parseInt(noDelayInput.getText().toString());
            String firstOption = StringDecoder.decode("", "");
            String secondOption = StringDecoder.decode("", "");
            int limit = Integer.parseInt(limitInput.getText().toString());
            int headers = Integer.parseInt(headersInput.getText().toString());

            // There are thirteen format arguments in a fixed order, including a literal true and
            // an empty string in the tenth and eleventh slots; their order and types must match
            // the placeholders of the format string.
            resultField.setText(String.format(StringDecoder.decode("", ""), sni, host, defaultValue, length, hopSkip, ttl, noDelay, firstOption, secondOption, true, "", limit, headers));
            // Dismissed only after the text is set, so a failed parse or format keeps the dialog
            // open.
            addDialog.dismiss();
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Builds the secondary payload dialog from the inc_tmd_2 layout. FormSubmitListener receives
     * the fields in the order host, sni, hopSkip, noDelay, ttl, length, limit, headers, which
     * differs from buildPayloadFromAddDialog's parameter order, so any change must keep that
     * mapping in step.
     */
    public final void openAddDialog(View v) {
        final AlertDialog addDialog = new AlertDialog.Builder(context, theme.getAccentColor()).create();
        final View addView = LayoutInflater.from(context).inflate(R.layout.inc_tmd_2, null);
        final EditText sniField = addView.findViewById(R.id.Ed_sni);
        final EditText hostInputEditText2 = addView.findViewById(R.id.HostInputEditText2);
        final EditText ttlField = addView.findViewById(R.id.TtlInput);
        final EditText lengthField = addView.findViewById(R.id.LengthInput);
        final EditText hopSkipField = addView.findViewById(R.id.HopSkipInput);
        final EditText nodelayField = addView.findViewById(R.id.NoDelayInput);
        final EditText limitField = addView.findViewById(R.id.LimitInput);
        final EditText headersField = addView.findViewById(R.id.EdHeaders);

        ((TextView) addView.findViewById(R.id.texTitle_Proxy)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
        addView.findViewById(R.id.showContainer).setBackgroundColor(theme.getAccentColor());
        ((TextView) addView.findViewById(R.id.texHeader_Proxy)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
        ((TextView) addView.findViewById(R.id.header)).setTextColor(theme.getAccentColor());
        addView.findViewById(R.id.submitProxy).setBackgroundTintList(ColorStateList.valueOf(theme.getAccentColor()));
        // All listed ids must be TextInputLayouts inside inc_tmd_2, or the cast fails before the
        // dialog is shown.
        int[] sniLayoutIds = {R.id.authentication_mode, R.id.auth_inputLayout, R.id.folder_inputLayout, R.id.auth_PortInputLayout, R.id.HostInputList, R.id.payloadInputList, R.id.proxyLimitList, R.id.proxyHeadersList};
        for (final int sniLayoutId : sniLayoutIds) {
            ((TextInputLayout) addView.findViewById(sniLayoutId)).setBoxStrokeColor(theme.getAccentColor());
        }

        addView.findViewById(R.id.submitProxy).setOnClickListener(new FormSubmitListener(this, hostInputEditText2, sniField, hopSkipField, nodelayField, ttlField, lengthField, limitField, headersField, addDialog));
        addView.findViewById(R.id.closeDialog).setOnClickListener(new DismissClickListener(this, addDialog));
        // Not cancelable, so the dialog closes only through closeDialog or a successful submit.
        addDialog.setCancelable(false);
        // Set after create(), so the window exists, and before show(), so the opening animation
        // uses this style.
        addDialog.getWindow().getAttributes().windowAnimations = AnimationStyles.DialogAnimation;
        addDialog.setView(addView);
        addDialog.show();
    }

    /**
     * Same behavior as onToggleCustomPath; it is the handler wired by fillFromJson.
     */
    public final void onToggleCustomState(View v) {
        if (toggleCheckBox.isChecked()) {
            customPathField.setText(StringDecoder.decode("", ""));
            customPathField.setEnabled(false);
        } else {
            customPathField.setText("");
            customPathField.setEnabled(true);
        }
    }

    /**
     * The same parsing and formatting as buildPayloadFromAddDialog, reached from the edit dialog;
     * on success it dismisses editDialog, and on any parse or format failure it shows a toast and
     * leaves it open.
     */
    public final void buildPayloadFromEditDialog(EditText hostInput, EditText sniInput, EditText lengthInput, EditText hopSkipInput,
                        EditText ttlInput, EditText noDelayInput, EditText limitInput, EditText headersInput,
                        AlertDialog editDialog, View view) {
        try {
            String host = hostInput.getText().toString();
            String sni = StringDecoder.decode("", "") + sniInput.getText().toString();
            String defaultValue = StringDecoder.decode("", "");
            int length = Integer.parseInt(lengthInput.getText().toString());
            int hopSkip = Integer.parseInt(hopSkipInput.getText().toString());
            int ttl = Integer.parseInt(ttlInput.getText().toString());
            int noDelay = Integer.parseInt(noDelayInput.getText().toString());
            String firstOption = StringDecoder.decode("", "");
            String secondOption = StringDecoder.decode("", "");
            int limit = Integer.parseInt(limitInput.getText().toString());
            int headers = Integer.parseInt(headersInput.getText().toString());

            resultField.setText(String.format(StringDecoder.decode("", ""), sni, host, defaultValue, length, hopSkip, ttl, noDelay, firstOption, secondOption, true, "", limit, headers));
            editDialog.dismiss();
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Same as openAddDialog, except that submit goes through ApplyClickListener and close uses
     * dismissDialog.
     */
    public final void openEditDialog(View v) {
        final AlertDialog editDialog = new AlertDialog.Builder(context, theme.getAccentColor()).create();
        final View editView = LayoutInflater.from(context).inflate(R.layout.inc_tmd_2, null);
        final EditText sniField = editView.findViewById(R.id.Ed_sni);
        final EditText hostInputEditText2 = editView.findViewById(R.id.HostInputEditText2);
        final EditText ttlField = editView.findViewById(R.id.TtlInput);
        final EditText lengthField = editView.findViewById(R.id.LengthInput);
        final EditText hopSkipField = editView.findViewById(R.id.HopSkipInput);
        final EditText nodelayField = editView.findViewById(R.id.NoDelayInput);
        final EditText limitField = editView.findViewById(R.id.LimitInput);
        final EditText headersField = editView.findViewById(R.id.EdHeaders);

        ((TextView) editView.findViewById(R.id.texTitle_Proxy)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
        editView.findViewById(R.id.showContainer).setBackgroundColor(theme.getAccentColor());
        ((TextView) editView.findViewById(R.id.texHeader_Proxy)).setTextColor(theme.isDarkTheme() ? Color.BLACK : Color.WHITE);
        ((TextView) editView.findViewById(R.id.header)).setTextColor(theme.getAccentColor());
        editView.findViewById(R.id.submitProxy).setBackgroundTintList(ColorStateList.valueOf(theme.getAccentColor()));
        int[] sniLayoutIds = {R.id.authentication_mode, R.id.auth_inputLayout, R.id.folder_inputLayout, R.id.auth_PortInputLayout, R.id.HostInputList, R.id.payloadInputList, R.id.proxyLimitList, R.id.proxyHeadersList};
        for (final int sniLayoutId : sniLayoutIds) {
            ((TextInputLayout) editView.findViewById(sniLayoutId)).setBoxStrokeColor(theme.getAccentColor());
        }

        editView.findViewById(R.id.submitProxy).setOnClickListener(new ApplyClickListener(this, hostInputEditText2, sniField, hopSkipField, nodelayField, ttlField, lengthField, limitField, headersField, editDialog));
        editView.findViewById(R.id.closeDialog).setOnClickListener(view -> dismissDialog(editDialog, view));
        editDialog.setCancelable(false);
        editDialog.getWindow().getAttributes().windowAnimations = AnimationStyles.DialogAnimation;
        editDialog.setView(editView);
        editDialog.show();
    }

    /**
     * Static so that it fits the click-lambda shape; the view argument is ignored.
     */
    public static void dismissDialog(AlertDialog editDialog, View v) {
        editDialog.dismiss();
    }

    /**
     * Closes the main form without calling any callback, so nothing entered is saved.
     */
    public final void dismissForm(View v) {
        dialog.dismiss();
    }

    /**
     * Builds the result JSON from the current widget state and passes it to callback. A mode of 0
     * combined with auth position 0 is rejected with a toast; the dialog stays open and the
     * callback is not called. Example: mode spinner 0 and auth spinner 0 are blocked, while mode
     * spinner 0 with auth spinner 1 passes.
     */
    public final void submit(ConfigCallback callback, View v) {
        JSONObject jsonBuilder = new JSONObject();
        try {
            // With no adapter set, the position is AdapterView.INVALID_POSITION (-1), so the array
            // lookup below throws, and the catch block reports it with a toast.
            int assetPosition = assetSpinner.getSelectedItemPosition();
            String[] assetNames = context.getAssets().list(StringDecoder.decode("", ""));
            int mode = modeSpinner.getSelectedItemPosition();

            // A fixed item label overrides the position with 6 before validation runs, so a mode-6
            // config never hits the auth check.
            if (modeSpinner.getSelectedItem().toString().equals(StringDecoder.decode("", ""))) {
                mode = 6;
            }
            if (mode == 0 && authSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                return;
            }

            // The file name is stripped of the same two substrings used when the spinner was
            // filled, so fillFromJson can match it again.
            jsonBuilder.put(StringDecoder.decode("", ""),
                    assetNames[assetPosition].replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), ""));
            jsonBuilder.put(StringDecoder.decode("", ""), mode);
            jsonBuilder.put(StringDecoder.decode("", ""), getSelectedType());
            jsonBuilder.put(StringDecoder.decode("", ""), hostField.getText().toString());
            // The free-text fields go through stringToHex (the source first through
            // normalizeText), matching the hexToString calls in fillFromJson; host, note and port
            // are written as plain strings.
            jsonBuilder.put(StringDecoder.decode("", ""), FileUtils.stringToHex(resultField.getText().toString()));
            jsonBuilder.put(StringDecoder.decode("", ""), FileUtils.stringToHex(FileUtils.normalizeText(sourceField.getText().toString())));
            jsonBuilder.put(StringDecoder.decode("", ""), noteField.getText().toString());
            jsonBuilder.put(StringDecoder.decode("", ""), toggleCheckBox.isChecked());
            jsonBuilder.put(StringDecoder.decode("", ""), secondCheckBox.isChecked());
            jsonBuilder.put(StringDecoder.decode("", ""), FileUtils.stringToHex(customPathField.getText().toString()));
            jsonBuilder.put(StringDecoder.decode("", ""), portField.getText().toString());
            jsonBuilder.put(StringDecoder.decode("", ""), authSpinner.getSelectedItemPosition());
            jsonBuilder.put(StringDecoder.decode("", ""), protocolSpinner.getSelectedItemPosition());
            jsonBuilder.put(StringDecoder.decode("", ""), FileUtils.stringToHex(outputField.getText().toString()));
            jsonBuilder.put(StringDecoder.decode("", ""), FileUtils.stringToHex(keyField.getText().toString()));

            // Adds the extra entry only for new forms or loaded configs that had it; this entry is
            // never written as false.
            if (hasOptionalValue) {
                jsonBuilder.put(StringDecoder.decode("", ""), true);
            }
            // The callback runs before dismiss, so if it throws, the catch block shows a toast and
            // the form stays open.
            callback.onConfigReady(jsonBuilder);
            dialog.dismiss();
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Maps the checked radio button to one of three strings. Any id other than the first two,
     * including -1 when nothing is checked, falls through to the third value. fillFromJson
     * compares stored types against these same three strings.
     */
    public final String getSelectedType() {
        String encoded;
        String key;
        if (this.typeGroup.getCheckedRadioButtonId() == R.id.http_proxy) {
            encoded = "";
            key = "";
        } else if (this.typeGroup.getCheckedRadioButtonId() == R.id.manualButton) {
            encoded = "";
            key = "";
        } else {
            encoded = "";
            key = "";
        }
        return StringDecoder.decode(encoded, key);
    }

    /**
     * Must run after buildForm or fillFromJson, because it looks up views in rootView; it must run
     * again after any rebuild, since a new rootView has no listeners.
     */
    public void bindActions(final ConfigCallback callback) {
        rootView.findViewById(R.id.closeDialog).setOnClickListener(view -> dismissForm(view));
        rootView.findViewById(R.id.submitUser).setOnClickListener(view -> submit(callback, view));
    }

    /**
     * Static bridge that lets the listener class call the instance method; it passes every
     * argument through unchanged.
     */
    public static void saveFromDialog(ConfigDialog configDialog, EditText hostInput, EditText sniInput, EditText lengthInput, EditText hopSkipInput,
                        EditText ttlInput, EditText noDelayInput, EditText limitInput, EditText headersInput,
                        AlertDialog addDialog, View view) {
        configDialog.buildPayloadFromAddDialog(hostInput, sniInput, lengthInput, hopSkipInput, ttlInput, noDelayInput, limitInput, headersInput, addDialog, view);
    }

    /**
     * Static bridge for the edit dialog's listener, forwarding unchanged to
     * buildPayloadFromEditDialog.
     */
    public static void updateFromDialog(ConfigDialog configDialog, EditText hostInput, EditText sniInput, EditText lengthInput, EditText hopSkipInput,
                        EditText ttlInput, EditText noDelayInput, EditText limitInput, EditText headersInput,
                        AlertDialog editDialog, View view) {
        configDialog.buildPayloadFromEditDialog(hostInput, sniInput, lengthInput, hopSkipInput, ttlInput, noDelayInput, limitInput, headersInput, editDialog, view);
    }

    /**
     * Returns the current field, which is null before the layout is built and changes after each
     * rebuild.
     */
    public static ImageButton getAddButton(ConfigDialog instance) {
        return instance.addButton;
    }

    /**
     * Returns the spinner from the most recent build, so callers must not keep it across rebuilds.
     */
    public static Spinner getModeSpinner(ConfigDialog instance) {
        return instance.modeSpinner;
    }

    /**
     * Returns the current inflated layout; null until buildForm or fillFromJson has run.
     */
    public static View getRootView(ConfigDialog instance) {
        return instance.rootView;
    }
}
