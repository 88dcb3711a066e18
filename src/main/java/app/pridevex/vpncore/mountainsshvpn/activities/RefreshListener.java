/*
 * Refreshes two labels on the advanced settings screen after the profile dialog closes. onCancel
 * and onSave run the same two calls. Each label gets a decoded prefix plus a string read from the
 * activity's preferences under a decoded key, with a decoded default.
 */
package app.pridevex.vpncore.mountainsshvpn.activities;

import android.widget.TextView;

import unnamed.ProfileDialog;
import unnamed.StringDecoder;

public class RefreshListener implements ProfileDialog.DialogListener {
    private final advanceSettings activity;
    private final TextView firstView;
    private final TextView secondView;

    public RefreshListener(advanceSettings activity, TextView firstView, TextView secondView) {
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public void onCancel() {
        // Preferences are read at call time, so the labels show the stored values as they are when
        // the dialog closes.
        firstView.setText(StringDecoder.decode("","") + activity.getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
        secondView.setText(StringDecoder.decode("","") + activity.getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
    }

    @Override
    public void onSave() {
        firstView.setText(StringDecoder.decode("","") + activity.getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
        secondView.setText(StringDecoder.decode("","") + activity.getPref().getString(StringDecoder.decode("",""), StringDecoder.decode("","")));
    }
}
