/*
 * Runs a modal dialog for editing one server connection entry, either blank through initView or
 * prefilled from a JSONObject through fillFromJson. Both methods inflate a new layout into
 * rootView, cache its input views in the public fields, tint them from SettingsManager and attach
 * the level and password listeners. The caller must then call bindButtons, whose save handler
 * onConfirm reads the same fields back into a new JSONObject and passes it to the ConfigCallback.
 * The asset folder listing fills the file spinner and is listed again on save, so spinner
 * positions map straight to asset entries. Call order is initView or fillFromJson, then
 * bindButtons, then show.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.mountainsshvpn.utils.FileUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds references to the views of the most recently inflated layout; every view field stays null
 * until initView or fillFromJson runs.
 */
public class ServerConfigDialog implements SettingsStrings {
  public final Context context;
  public final AlertDialog dialog;
  public View rootView;
  public Spinner fileSpinner;
  public Spinner levelSpinner;
  public RadioGroup authTypeGroup;
  public EditText hostEdit;
  public EditText keyFileEdit;
  public Spinner serverSpinner;
  public EditText certFileEdit;
  public EditText usernameEdit;
  public CheckBox passwordCheck;
  public EditText passwordEdit;
  public EditText passphraseEdit;
  public EditText remarkEdit;
  /**
   * initView sets this to true and fillFromJson sets it from whether the JSON has a certain key;
   * onConfirm writes that key, with value true, only when this is set.
   */
  public boolean hasExtras = false;
  /**
   * Settings singleton that supplies the dialog theme, the accent color and the light or dark
   * choice used for all tinting below.
   */
  public final SettingsManager theme;

  /**
   * The dialog is built here with no content; setCancelable(false) stops the back key and outside
   * touches from closing it, so only the cancel and save buttons dismiss it.
   */
  public ServerConfigDialog(Context context) {
    this.context = context;
    this.theme = SettingsManager.getInstance(context);
    this.dialog = new AlertDialog.Builder(context, theme.getDialogTheme()).create();
    this.dialog.setCancelable(false);
  }

  /**
   * Runs after the click has already flipped the checkbox. When checked, the password box gets a
   * decoded placeholder and both the password and passphrase boxes are disabled; when unchecked,
   * the password is cleared and both boxes are enabled.
   */
  private void togglePasswordFields(View view) {
        EditText passwordEditText;
        boolean shouldEnablePasswordFields;
        if (passwordCheck.isChecked()) {
            passwordEdit.setText(StringDecoder.decode("", ""));
            shouldEnablePasswordFields = false;
            passwordEditText = passwordEdit;
        } else {
            passwordEdit.setText("");
            shouldEnablePasswordFields = true;
            passwordEditText = passwordEdit;
        }
        passwordEditText.setEnabled(shouldEnablePasswordFields);
        passphraseEdit.setEnabled(shouldEnablePasswordFields);
    }

    /**
     * Maps the checked radio button to one of three decoded strings. Any id other than the first
     * two radios, including -1 when nothing is checked, falls to the last branch. onConfirm stores
     * the result, and fillFromJson compares it against the same three values.
     */
    private String getAuthType() {
        String key;
        String encoded;
        if (authTypeGroup.getCheckedRadioButtonId() == ViewIds.authRadioFirst) {
            encoded = "";
            key = "";
        } else if (authTypeGroup.getCheckedRadioButtonId() == ViewIds.authRadioSecond) {
            encoded = "";
            key = "";
        } else {
            encoded = "";
            key = "";
        }
        return StringDecoder.decode(encoded, key);
    }

    /**
     * Sets up the dialog for a new entry. It must run before bindButtons, which looks up the
     * buttons in rootView.
     */
    public void initView() {
        this.rootView = LayoutInflater.from(this.context).inflate(LayoutIds.dialogServerConfig, null);
        this.rootView.findViewById(ViewIds.headerLayout).setBackgroundColor(this.theme.getAccentColor());
        ((TextView) this.rootView.findViewById(ViewIds.titleText)).setTextColor(this.theme.getAccentColor());
        this.rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(this.theme.getAccentColor()));
        this.fileSpinner = this.rootView.findViewById(ViewIds.fileSpinner);
        this.levelSpinner = this.rootView.findViewById(ViewIds.levelSpinner);
        this.authTypeGroup = this.rootView.findViewById(ViewIds.authTypeGroup);
        this.hostEdit = this.rootView.findViewById(ViewIds.hostInput);
        this.keyFileEdit = this.rootView.findViewById(ViewIds.keyFileInput);
        this.serverSpinner = this.rootView.findViewById(ViewIds.serverSpinner);
        this.certFileEdit = this.rootView.findViewById(ViewIds.certFileInput);
        this.usernameEdit = this.rootView.findViewById(ViewIds.usernameInput);
        this.passwordCheck = this.rootView.findViewById(ViewIds.passwordCheckBox);
        this.passwordEdit = this.rootView.findViewById(ViewIds.passwordInput);
        this.passphraseEdit = this.rootView.findViewById(ViewIds.passphraseInput);
        this.remarkEdit = this.rootView.findViewById(ViewIds.remarkInput);
        this.passwordCheck.setTextColor(this.theme.getAccentColor());

        this.passwordCheck.setButtonTintList(ColorStateList.valueOf(this.theme.getAccentColor()));
        ((TextView) this.rootView.findViewById(ViewIds.headingText)).setTextColor(this.theme.isLightTheme() ? Color.BLACK : Color.WHITE);
        ((TextView) this.rootView.findViewById(ViewIds.subheadingText)).setTextColor(this.theme.isLightTheme() ? Color.BLACK : Color.WHITE);
        for (int labelId : new int[]{ViewIds.sectionTitle1, ViewIds.sectionTitle2, ViewIds.sectionTitle3, ViewIds.sectionTitle4}) {
            ((TextView) this.rootView.findViewById(labelId)).setTextColor(this.theme.isLightTheme() ? Color.BLACK : Color.WHITE);
            this.rootView.findViewById(labelId).setBackgroundColor(this.theme.getAccentColor());
        }

        for (int viewId : new int[]{ViewIds.authRadioFirst, ViewIds.authRadioSecond, ViewIds.authRadioThird}) {
            ((RadioButton) this.rootView.findViewById(viewId)).setButtonTintList(ColorStateList.valueOf(this.theme.getAccentColor()));
        }
        for (int layoutId : new int[]{ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.inputLayout7}) {
            ((TextInputLayout) this.rootView.findViewById(layoutId)).setBoxStrokeColor(this.theme.getAccentColor());
        }
        // Starting state for a new entry: the checkbox is checked with both password boxes
        // disabled, matching the checked branch of togglePasswordFields, and the first auth radio
        // is selected.
        this.passwordCheck.setChecked(true);
        this.passwordEdit.setEnabled(false);
        this.passphraseEdit.setEnabled(false);
        this.authTypeGroup.check(ViewIds.authRadioFirst);
        // Shows or hides the option rows that belong to the selected level
        this.levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelOptionRow).setVisibility(View.GONE);
                } else if (position == 1) {
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelOptionRow).setVisibility(View.VISIBLE);
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelExtraRow).setVisibility(View.GONE);
                    return;
                } else if (position != 2) {
                    return;
                } else {
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelOptionRow).setVisibility(View.VISIBLE);
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelExtraRow).setVisibility(View.VISIBLE);
                    return;
                }
                // Only position 0 reaches this line, because every other branch returns first.
                ServerConfigDialog.this.rootView.findViewById(ViewIds.levelExtraRow).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // setChecked calls made in code do not fire this click listener; it runs only on user
        // taps.
        this.passwordCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ServerConfigDialog.this.togglePasswordFields(view);
            }
        });
        try {
            // Each asset name has two decoded substrings removed to form the display name. If
            // listing fails, the toast shows the exception message and the dialog still gets its
            // view below.
            String[] assets = this.context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList names = new ArrayList();
            for (String name : assets) {
                names.add(name.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            this.fileSpinner.setAdapter(new FlagListAdapter(this.context, names));
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        // A new entry is always marked, so its saved JSON carries the extra flag.
        this.hasExtras = true;
        this.dialog.setView(this.rootView);
    }

    /**
     * Builds the same layout as initView and then fills it from a saved entry. The checkbox button
     * tint and the default checked state are not set here; the checked state comes from the JSON
     * further down.
     */
    public void fillFromJson(JSONObject json) {
        this.rootView = LayoutInflater.from(this.context).inflate(LayoutIds.dialogServerConfig, null);
        this.rootView.findViewById(ViewIds.headerLayout).setBackgroundColor(this.theme.getAccentColor());
        ((TextView) this.rootView.findViewById(ViewIds.titleText)).setTextColor(this.theme.getAccentColor());
        this.rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(this.theme.getAccentColor()));
        this.fileSpinner = this.rootView.findViewById(ViewIds.fileSpinner);
        this.levelSpinner = this.rootView.findViewById(ViewIds.levelSpinner);
        this.authTypeGroup = this.rootView.findViewById(ViewIds.authTypeGroup);
        this.hostEdit = this.rootView.findViewById(ViewIds.hostInput);
        this.keyFileEdit = this.rootView.findViewById(ViewIds.keyFileInput);
        this.certFileEdit = this.rootView.findViewById(ViewIds.certFileInput);
        this.serverSpinner = this.rootView.findViewById(ViewIds.serverSpinner);
        this.usernameEdit = this.rootView.findViewById(ViewIds.usernameInput);
        this.passwordCheck = this.rootView.findViewById(ViewIds.passwordCheckBox);
        this.passwordEdit = this.rootView.findViewById(ViewIds.passwordInput);
        this.passphraseEdit = this.rootView.findViewById(ViewIds.passphraseInput);
        this.remarkEdit = this.rootView.findViewById(ViewIds.remarkInput);
        this.passwordCheck.setTextColor(this.theme.getAccentColor());
        ((TextView) this.rootView.findViewById(ViewIds.headingText)).setTextColor(this.theme.isLightTheme() ? Color.BLACK : Color.WHITE);
        ((TextView) this.rootView.findViewById(ViewIds.subheadingText)).setTextColor(this.theme.isLightTheme() ? Color.BLACK : Color.WHITE);
        for (int labelId : new int[]{ViewIds.sectionTitle1, ViewIds.sectionTitle2, ViewIds.sectionTitle3, ViewIds.sectionTitle4}) {
            ((TextView) this.rootView.findViewById(labelId)).setTextColor(this.theme.isLightTheme() ? Color.BLACK : Color.WHITE);
            this.rootView.findViewById(labelId).setBackgroundColor(this.theme.getAccentColor());
        }

        for (int viewId : new int[]{ViewIds.authRadioFirst, ViewIds.authRadioSecond, ViewIds.authRadioThird}) {
            ((RadioButton) this.rootView.findViewById(viewId)).setButtonTintList(ColorStateList.valueOf(this.theme.getAccentColor()));
        }
        for (int layoutId : new int[]{ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.inputLayout7}) {
            ((TextInputLayout) this.rootView.findViewById(layoutId)).setBoxStrokeColor(this.theme.getAccentColor());
        }
        // Shows or hides the option rows that belong to the selected level
        this.levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelOptionRow).setVisibility(View.GONE);
                } else if (position == 1) {
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelOptionRow).setVisibility(View.VISIBLE);
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelExtraRow).setVisibility(View.GONE);
                    return;
                } else if (position != 2) {
                    return;
                } else {
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelOptionRow).setVisibility(View.VISIBLE);
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelExtraRow).setVisibility(View.VISIBLE);
                    return;
                }
                ServerConfigDialog.this.rootView.findViewById(ViewIds.levelExtraRow).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Same effect as togglePasswordFields: a checked box shows the placeholder and disables
        // both password boxes.
        this.passwordCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServerConfigDialog.this.onPasswordToggled(view);
            }
        });
        try {
            String[] list = this.context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList names = new ArrayList();
            for (String name : list) {
                names.add(name.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            this.fileSpinner.setAdapter(new FlagListAdapter(this.context, names));
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        // Every read uses getString, getInt or getBoolean, and these throw when a key is missing.
        // A missing key stops filling at that point: fields already set keep their values, later
        // fields keep their layout defaults, and a toast shows the message.
        try {
            String[] list = this.context.getAssets().list(StringDecoder.decode("", ""));
            // Compares each stripped asset name with the stored name and selects the matching
            // index. If several names match, the last one wins; if none match, the spinner keeps
            // its first item.
            for (int i = 0; i < list.length; i++) {
                if (list[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").equals(json.getString(StringDecoder.decode("", "")))) {
                    this.fileSpinner.setSelection(i);
                }
            }
            // The stored level is the spinner position plus 3. For example, a stored 4 selects
            // position 1, which shows only the option row, and onConfirm adds the 3 back.
            this.levelSpinner.setSelection(json.getInt(StringDecoder.decode("", "")) - 3);
            this.hostEdit.setText(json.getString(StringDecoder.decode("", "")));
            // The server choice is stored as a raw spinner position, the same value onConfirm
            // writes.
            this.serverSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            // The key and certificate texts are stored hex-encoded through FileUtils and decoded
            // here; onConfirm encodes them with stringToHex.
            this.keyFileEdit.setText(FileUtils.hexToString(json.getString(StringDecoder.decode("", ""))));
            this.certFileEdit.setText(FileUtils.hexToString(json.getString(StringDecoder.decode("", ""))));
            this.usernameEdit.setText(json.getString(StringDecoder.decode("", "")));
            // Setting the checkbox from code does not trigger its click listener, so the enabled
            // state of the password boxes is set explicitly further down.
            this.passwordCheck.setChecked(json.getBoolean(StringDecoder.decode("", "")));
            this.passphraseEdit.setText(json.getString(StringDecoder.decode("", "")));
            this.remarkEdit.setText(json.getString(StringDecoder.decode("", "")));
            // Only the presence of the key matters; its stored value is never read.
            this.hasExtras = json.has(StringDecoder.decode("", ""));
            // These are three separate checks of the same stored auth string against the values
            // getAuthType can return. When none matches, no check call is made on the group.
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                this.authTypeGroup.check(ViewIds.authRadioFirst);
            }
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                this.authTypeGroup.check(ViewIds.authRadioSecond);
            }
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                this.authTypeGroup.check(ViewIds.authRadioThird);
            }
            // Reads the same boolean as the checkbox. When true, the placeholder text is shown and
            // both boxes are locked; when false, the stored hex password is decoded into the box
            // and both boxes are unlocked.
            if (json.getBoolean(StringDecoder.decode("", ""))) {
                this.passwordEdit.setText(StringDecoder.decode("", ""));
                this.passwordEdit.setEnabled(false);
                this.passphraseEdit.setEnabled(false);
            } else {
                this.passwordEdit.setText(FileUtils.hexToString(json.getString(StringDecoder.decode("", ""))));
                this.passwordEdit.setEnabled(true);
                this.passphraseEdit.setEnabled(true);
            }
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        // Runs even when filling failed, so a partly filled form is still shown.
        this.dialog.setView(this.rootView);
    }

    /**
     * Call this after initView or fillFromJson and bindButtons, so the dialog has content and
     * working buttons.
     */
    public void show() {
        this.dialog.show();
    }

    /**
     * Same logic as togglePasswordFields, but enabled starts false and becomes true only in the
     * unchecked branch.
     */
    public final void onPasswordToggled(View view) {
        EditText passwordField;
        boolean enabled = false;
        if (this.passwordCheck.isChecked()) {
            this.passwordEdit.setText(StringDecoder.decode("", ""));
            passwordField = this.passwordEdit;
        } else {
            this.passwordEdit.setText("");
            passwordField = this.passwordEdit;
            enabled = true;
        }
        passwordField.setEnabled(enabled);
        this.passphraseEdit.setEnabled(enabled);
    }

    /**
     * Closes the dialog without calling the callback, so edits are dropped.
     */
    public final void onCancel(View view) {
        this.dialog.dismiss();
    }

    /**
     * When the first server item is selected, a short toast appears and the dialog stays open with
     * nothing saved.
     */
    public final void onConfirm(ConfigCallback callback, View view) {
        JSONObject json = new JSONObject();
        try {
            if(this.serverSpinner.getSelectedItemPosition() == 0){
            	Toast.makeText(this.context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
                return;
            }
            int selectedItemPosition = this.fileSpinner.getSelectedItemPosition();
            // The asset folder is listed again and indexed by the spinner position, which assumes
            // the same order the adapter was built from. An empty list or no selection gives an
            // out-of-range index; the catch block turns that into a toast.
            String[] list = this.context.getAssets().list(StringDecoder.decode("", ""));
            json.put(StringDecoder.decode("", ""), list[selectedItemPosition].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            // Inverse of the offset in fillFromJson: for example, position 2 is saved as 5.
            json.put(StringDecoder.decode("", ""), this.levelSpinner.getSelectedItemPosition() + 3);
            json.put(StringDecoder.decode("", ""), getAuthType());
            json.put(StringDecoder.decode("", ""), this.hostEdit.getText().toString());
            json.put(StringDecoder.decode("", ""), this.serverSpinner.getSelectedItemPosition());
            // The key and certificate texts are saved hex-encoded, matching hexToString when the
            // entry is loaded.
            json.put(StringDecoder.decode("", ""), FileUtils.stringToHex(this.keyFileEdit.getText().toString()));
            json.put(StringDecoder.decode("", ""), FileUtils.stringToHex(this.certFileEdit.getText().toString()));
            json.put(StringDecoder.decode("", ""), this.usernameEdit.getText().toString());
            json.put(StringDecoder.decode("", ""), this.passwordCheck.isChecked());
            // The password is saved whether or not the checkbox is ticked; when ticked, the box
            // holds the placeholder, so that is what gets encoded.
            json.put(StringDecoder.decode("", ""), FileUtils.stringToHex(this.passwordEdit.getText().toString()));
            json.put(StringDecoder.decode("", ""), this.passphraseEdit.getText().toString());
            json.put(StringDecoder.decode("", ""), this.remarkEdit.getText().toString());
            // The flag is written only when true, because fillFromJson checks only whether the key
            // exists.
            if (this.hasExtras) {
                json.put(StringDecoder.decode("", ""), true);
            }
            // The callback runs before dismiss. If it throws, the catch block shows a toast and
            // the dialog stays open.
            callback.onConfigReady(json);
            this.dialog.dismiss();
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * rootView must already be inflated. If initView or fillFromJson runs again after this, the
     * new layout's buttons have no listeners until this is called again.
     */
    public void bindButtons(final ConfigCallback callback) {
        this.rootView.findViewById(ViewIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerConfigDialog.this.onCancel(v);
            }
        });
        this.rootView.findViewById(ViewIds.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServerConfigDialog.this.onConfirm(callback, view);
            }
        });
    }

    /**
     * Returns whatever layout is currently inflated, or null before initView or fillFromJson has
     * run.
     */
    public static View getRootView(ServerConfigDialog serverConfigDialog) {
        return serverConfigDialog.rootView;
    }
}
