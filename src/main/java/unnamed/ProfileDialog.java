/*
 * Builds a dialog that cannot be cancelled, with two text fields prefilled from the app's named
 * preferences. Depending on the button pressed, it saves or resets those two preference entries
 * and then notifies a DialogListener. The constructor does all the building. setListener must be
 * called before a save or reset button is pressed, because both handlers call the listener without
 * a null check. Each show() call makes and shows a new dialog from the same builder.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.mountainsshvpn.PrideVexApplication;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ProfileDialog {

	public AlertDialog.Builder builder;
	public DialogListener listener;

	/**
	 * Static, so constructing another ProfileDialog replaces the editor that every existing
	 * instance writes through.
	 */
	public static SharedPreferences.Editor editor;
	public SharedPreferences prefs;

	public ProfileDialog(Context context){
		prefs = PrideVexApplication.getNamedPrefs();
		editor = prefs.edit();

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Padding is in raw pixels, so its visual width varies with screen density.
		linearLayout.setPadding(40,0,40,0);
		linearLayout.setLayoutParams(layout);

		TextInputLayout nameInputLayout = new TextInputLayout(context);
		TextInputEditText nameEditText = new TextInputEditText(context);
		nameEditText.setHint(StringDecoder.decode("", ""));
		// Shows the stored value, or the default string when the key is absent.
		nameEditText.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
		nameInputLayout.addView(nameEditText);

		TextInputLayout descInputLayout = new TextInputLayout(context);
		TextInputEditText descEditText = new TextInputEditText(context);
		descEditText.setHint(StringDecoder.decode("", ""));
		descEditText.setText(prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
		descInputLayout.addView(descEditText);

		linearLayout.addView(nameInputLayout);
		linearLayout.addView(descInputLayout);

		builder = new AlertDialog.Builder(context);
		// Back presses and outside touches do not dismiss the dialog, so only the three buttons
		// close it.
		builder.setCancelable(false);
		builder.setTitle(StringDecoder.decode("", ""));
		builder.setMessage(StringDecoder.decode("", ""));
		builder.setView(linearLayout);
		// The lambda captures both edit texts, so onSave reads their contents at click time, not
		// at construction.
		builder.setPositiveButton(StringDecoder.decode("", ""), (dialog, which) -> onSave(nameEditText, descEditText, dialog, which));
		// The negative button has no handler: it closes the dialog without touching preferences or
		// the listener.
		builder.setNegativeButton(StringDecoder.decode("", ""), null);
		builder.setNeutralButton(StringDecoder.decode("", ""), (dialog, which) -> onCancel(dialog, which));
	}

	public final void onSave(TextInputEditText nameEditText, TextInputEditText descEditText, DialogInterface dialog, int which) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// the listener can read the new values immediately.
		editor.putString(StringDecoder.decode("", ""), nameEditText.getText().toString()).apply();
		editor.putString(StringDecoder.decode("", ""), descEditText.getText().toString()).apply();
		listener.onSave();
	}

	public final void onCancel(DialogInterface dialog, int which) {
		// The reset button overwrites both keys with fixed strings, discarding whatever is typed
		// in the fields.
		editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
		editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
		listener.onCancel();
	}

	public void setListener(DialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		builder.show();
	}

	public interface DialogListener {
		void onSave();
		void onCancel();
	}
}
