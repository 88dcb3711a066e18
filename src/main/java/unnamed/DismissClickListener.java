package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** Click listener that closes a dialog opened from the config editor. */
public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(ConfigDialog target, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ConfigDialog.dismissDialog(dialog, view);
    }
}
