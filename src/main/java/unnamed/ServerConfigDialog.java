package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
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
  public boolean hasExtras = false;
  public final SettingsManager theme;

  public ServerConfigDialog(Context context) {
    this.context = context;
    this.theme = SettingsManager.getInstance(context);
    this.dialog = new AlertDialog.Builder(context, theme.getDialogTheme()).create();
    this.dialog.setCancelable(false);
  }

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

    private String getAuthType() {
        String typeName;
        String userName;
        if (authTypeGroup.getCheckedRadioButtonId() == ViewIds.authRadioFirst) {
            userName = "";
            typeName = "";
        } else if (authTypeGroup.getCheckedRadioButtonId() == ViewIds.authRadioSecond) {
            userName = "";
            typeName = "";
        } else {
            userName = "";
            typeName = "";
        }
        return StringDecoder.decode(userName, typeName);
    }

    public void initView() {
        this.rootView = LayoutInflater.from(this.context).inflate(LayoutIds.dialogServerConfig, null);
        this.rootView.findViewById(ViewIds.headerLayout).setBackgroundColor(this.theme.getAccentColor());
        ((TextView) this.rootView.findViewById(ViewIds.titleText)).setTextColor(this.theme.getAccentColor());
        this.rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(this.theme.getAccentColor()));
        this.fileSpinner = (Spinner) this.rootView.findViewById(ViewIds.fileSpinner);
        this.levelSpinner = (Spinner) this.rootView.findViewById(ViewIds.levelSpinner);
        this.authTypeGroup = (RadioGroup) this.rootView.findViewById(ViewIds.authTypeGroup);
        this.hostEdit = (EditText) this.rootView.findViewById(ViewIds.hostInput);
        this.keyFileEdit = (EditText) this.rootView.findViewById(ViewIds.keyFileInput);
        this.serverSpinner = (Spinner) this.rootView.findViewById(ViewIds.serverSpinner);
        this.certFileEdit = (EditText) this.rootView.findViewById(ViewIds.certFileInput);
        this.usernameEdit = (EditText) this.rootView.findViewById(ViewIds.usernameInput);
        this.passwordCheck = (CheckBox) this.rootView.findViewById(ViewIds.passwordCheckBox);
        this.passwordEdit = (EditText) this.rootView.findViewById(ViewIds.passwordInput);
        this.passphraseEdit = (EditText) this.rootView.findViewById(ViewIds.passphraseInput);
        this.remarkEdit = (EditText) this.rootView.findViewById(ViewIds.remarkInput);
        this.passwordCheck.setTextColor(this.theme.getAccentColor());

        this.passwordCheck.setButtonTintList(ColorStateList.valueOf(this.theme.getAccentColor()));
        ((TextView) this.rootView.findViewById(ViewIds.headingText)).setTextColor(this.theme.isLightTheme() ? -16777216 : -1);
        ((TextView) this.rootView.findViewById(ViewIds.subheadingText)).setTextColor(this.theme.isLightTheme() ? -16777216 : -1);
        for (int LABEL_VIEW_ID : new int[]{ViewIds.sectionTitle1, ViewIds.sectionTitle2, ViewIds.sectionTitle3, ViewIds.sectionTitle4}) {
            ((TextView) this.rootView.findViewById(LABEL_VIEW_ID)).setTextColor(this.theme.isLightTheme() ? -16777216 : -1);
            this.rootView.findViewById(LABEL_VIEW_ID).setBackgroundColor(this.theme.getAccentColor());
        }

        for (int viewId : new int[]{ViewIds.authRadioFirst, ViewIds.authRadioSecond, ViewIds.authRadioThird}) {
            ((RadioButton) this.rootView.findViewById(viewId)).setButtonTintList(ColorStateList.valueOf(this.theme.getAccentColor()));
        }
        for (int layoutId : new int[]{ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.inputLayout7}) {
            ((TextInputLayout) this.rootView.findViewById(layoutId)).setBoxStrokeColor(this.theme.getAccentColor());
        }
        this.passwordCheck.setChecked(true);
        this.passwordEdit.setEnabled(false);
        this.passphraseEdit.setEnabled(false);
        this.authTypeGroup.check(ViewIds.authRadioFirst);
        // Shows or hides the option rows that belong to the selected level
        this.levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (i == 0) {
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelOptionRow).setVisibility(8);
                } else if (i == 1) {
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelOptionRow).setVisibility(0);
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelExtraRow).setVisibility(8);
                    return;
                } else if (i != 2) {
                    return;
                } else {
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelOptionRow).setVisibility(0);
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelExtraRow).setVisibility(0);
                    return;
                }
                ServerConfigDialog.this.rootView.findViewById(ViewIds.levelExtraRow).setVisibility(8);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        this.passwordCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ServerConfigDialog.this.togglePasswordFields(view);
            }
        });
        try {
            String[] assets = this.context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList arrayList = new ArrayList();
            for (String str : assets) {
                arrayList.add(str.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            this.fileSpinner.setAdapter(new FlagListAdapter(this.context, arrayList));
        } catch (Exception e2) {
            AppUtils.showToast(StringDecoder.decode("", ""), e2.getMessage());
        }
        this.hasExtras = true;
        this.dialog.setView(this.rootView);
    }

    public void fillFromJson(JSONObject jSONObject) {
        this.rootView = LayoutInflater.from(this.context).inflate(LayoutIds.dialogServerConfig, null);
        this.rootView.findViewById(ViewIds.headerLayout).setBackgroundColor(this.theme.getAccentColor());
        ((TextView) this.rootView.findViewById(ViewIds.titleText)).setTextColor(this.theme.getAccentColor());
        this.rootView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(this.theme.getAccentColor()));
        this.fileSpinner = (Spinner) this.rootView.findViewById(ViewIds.fileSpinner);
        this.levelSpinner = (Spinner) this.rootView.findViewById(ViewIds.levelSpinner);
        this.authTypeGroup = (RadioGroup) this.rootView.findViewById(ViewIds.authTypeGroup);
        this.hostEdit = (EditText) this.rootView.findViewById(ViewIds.hostInput);
        this.keyFileEdit = (EditText) this.rootView.findViewById(ViewIds.keyFileInput);
        this.certFileEdit = (EditText) this.rootView.findViewById(ViewIds.certFileInput);
        this.serverSpinner = (Spinner) this.rootView.findViewById(ViewIds.serverSpinner);
        this.usernameEdit = (EditText) this.rootView.findViewById(ViewIds.usernameInput);
        this.passwordCheck = (CheckBox) this.rootView.findViewById(ViewIds.passwordCheckBox);
        this.passwordEdit = (EditText) this.rootView.findViewById(ViewIds.passwordInput);
        this.passphraseEdit = (EditText) this.rootView.findViewById(ViewIds.passphraseInput);
        this.remarkEdit = (EditText) this.rootView.findViewById(ViewIds.remarkInput);
        this.passwordCheck.setTextColor(this.theme.getAccentColor());
        ((TextView) this.rootView.findViewById(ViewIds.headingText)).setTextColor(this.theme.isLightTheme() ? -16777216 : -1);
        ((TextView) this.rootView.findViewById(ViewIds.subheadingText)).setTextColor(this.theme.isLightTheme() ? -16777216 : -1);
        for (int i : new int[]{ViewIds.sectionTitle1, ViewIds.sectionTitle2, ViewIds.sectionTitle3, ViewIds.sectionTitle4}) {
            ((TextView) this.rootView.findViewById(i)).setTextColor(this.theme.isLightTheme() ? -16777216 : -1);
            this.rootView.findViewById(i).setBackgroundColor(this.theme.getAccentColor());
        }

        for (int i3 : new int[]{ViewIds.authRadioFirst, ViewIds.authRadioSecond, ViewIds.authRadioThird}) {
            ((RadioButton) this.rootView.findViewById(i3)).setButtonTintList(ColorStateList.valueOf(this.theme.getAccentColor()));
        }
        for (int i4 : new int[]{ViewIds.inputLayout1, ViewIds.inputLayout2, ViewIds.inputLayout3, ViewIds.inputLayout4, ViewIds.inputLayout5, ViewIds.inputLayout6, ViewIds.inputLayout7}) {
            ((TextInputLayout) this.rootView.findViewById(i4)).setBoxStrokeColor(this.theme.getAccentColor());
        }
        // Shows or hides the option rows that belong to the selected level
        this.levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                if (i == 0) {
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelOptionRow).setVisibility(8);
                } else if (i == 1) {
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelOptionRow).setVisibility(0);
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelExtraRow).setVisibility(8);
                    return;
                } else if (i != 2) {
                    return;
                } else {
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelOptionRow).setVisibility(0);
                    ServerConfigDialog.this.rootView.findViewById(ViewIds.levelExtraRow).setVisibility(0);
                    return;
                }
                ServerConfigDialog.this.rootView.findViewById(ViewIds.levelExtraRow).setVisibility(8);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        this.passwordCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServerConfigDialog.this.onPasswordToggled(view);
            }
        });
        try {
            String[] list = this.context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList arrayList = new ArrayList();
            for (String str3 : list) {
                arrayList.add(str3.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            this.fileSpinner.setAdapter(new FlagListAdapter(this.context, arrayList));
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        try {
            String[] list2 = this.context.getAssets().list(StringDecoder.decode("", ""));
            for (int i5 = 0; i5 < list2.length; i5++) {
                if (list2[i5].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").equals(jSONObject.getString(StringDecoder.decode("", "")))) {
                    this.fileSpinner.setSelection(i5);
                }
            }
            this.levelSpinner.setSelection(jSONObject.getInt(StringDecoder.decode("", "")) - 3);
            this.hostEdit.setText(jSONObject.getString(StringDecoder.decode("", "")));
            this.serverSpinner.setSelection(jSONObject.getInt(StringDecoder.decode("", "")));
            this.keyFileEdit.setText(FileUtils.hexToString(jSONObject.getString(StringDecoder.decode("", ""))));
            this.certFileEdit.setText(FileUtils.hexToString(jSONObject.getString(StringDecoder.decode("", ""))));
            this.usernameEdit.setText(jSONObject.getString(StringDecoder.decode("", "")));
            this.passwordCheck.setChecked(jSONObject.getBoolean(StringDecoder.decode("", "")));
            this.passphraseEdit.setText(jSONObject.getString(StringDecoder.decode("", "")));
            this.remarkEdit.setText(jSONObject.getString(StringDecoder.decode("", "")));
            this.hasExtras = jSONObject.has(StringDecoder.decode("", ""));
            if (jSONObject.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                this.authTypeGroup.check(ViewIds.authRadioFirst);
            }
            if (jSONObject.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                this.authTypeGroup.check(ViewIds.authRadioSecond);
            }
            if (jSONObject.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                this.authTypeGroup.check(ViewIds.authRadioThird);
            }
            if (jSONObject.getBoolean(StringDecoder.decode("", ""))) {
                this.passwordEdit.setText(StringDecoder.decode("", ""));
                this.passwordEdit.setEnabled(false);
                this.passphraseEdit.setEnabled(false);
            } else {
                this.passwordEdit.setText(FileUtils.hexToString(jSONObject.getString(StringDecoder.decode("", ""))));
                this.passwordEdit.setEnabled(true);
                this.passphraseEdit.setEnabled(true);
            }
        } catch (Exception e3) {
            AppUtils.showToast(StringDecoder.decode("", ""), e3.getMessage());
        }
        this.dialog.setView(this.rootView);
    }

    public void show() {
        this.dialog.show();
    }

    public final void onPasswordToggled(View view) {
        EditText editText;
        boolean z = false;
        if (this.passwordCheck.isChecked()) {
            this.passwordEdit.setText(StringDecoder.decode("", ""));
            editText = this.passwordEdit;
        } else {
            this.passwordEdit.setText("");
            editText = this.passwordEdit;
            z = true;
        }
        editText.setEnabled(z);
        this.passphraseEdit.setEnabled(z);
    }

    public final void onCancel(View view) {
        this.dialog.dismiss();
    }

    public final void onConfirm(ConfigCallback callback, View view) {
        JSONObject jSONObject = new JSONObject();
        try {
            if(this.serverSpinner.getSelectedItemPosition() == 0){
            	Toast.makeText(this.context, StringDecoder.decode("", ""), 0).show();
                return;
            }
            int selectedItemPosition = this.fileSpinner.getSelectedItemPosition();
            String[] list = this.context.getAssets().list(StringDecoder.decode("", ""));
            jSONObject.put(StringDecoder.decode("", ""), list[selectedItemPosition].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            jSONObject.put(StringDecoder.decode("", ""), this.levelSpinner.getSelectedItemPosition() + 3);
            jSONObject.put(StringDecoder.decode("", ""), getAuthType());
            jSONObject.put(StringDecoder.decode("", ""), this.hostEdit.getText().toString());
            jSONObject.put(StringDecoder.decode("", ""), this.serverSpinner.getSelectedItemPosition());
            jSONObject.put(StringDecoder.decode("", ""), FileUtils.stringToHex(this.keyFileEdit.getText().toString()));
            jSONObject.put(StringDecoder.decode("", ""), FileUtils.stringToHex(this.certFileEdit.getText().toString()));
            jSONObject.put(StringDecoder.decode("", ""), this.usernameEdit.getText().toString());
            jSONObject.put(StringDecoder.decode("", ""), this.passwordCheck.isChecked());
            jSONObject.put(StringDecoder.decode("", ""), FileUtils.stringToHex(this.passwordEdit.getText().toString()));
            jSONObject.put(StringDecoder.decode("", ""), this.passphraseEdit.getText().toString());
            jSONObject.put(StringDecoder.decode("", ""), this.remarkEdit.getText().toString());
            if (this.hasExtras) {
                jSONObject.put(StringDecoder.decode("", ""), true);
            }
            callback.onConfigReady(jSONObject);
            this.dialog.dismiss();
        } catch (Exception e) {
            AppUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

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

    public static View getRootView(ServerConfigDialog serverConfigDialog) {
        return serverConfigDialog.rootView;
    }
}
