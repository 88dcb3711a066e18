/*
 * Captures one dialog's four input fields, its status view, a pending string and the dialog itself
 * when the listener is built. On every click it hands all of them, with the clicked view, to
 * ConfigSpinnerAdapter.validateFields, which does all of the work.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.pridevex.vpncore.mountainsshvpn.adapter.ConfigSpinnerAdapter;

/** Click listener that forwards the captured dialog state to the adapter. */
public final class ConfigActionListener implements View.OnClickListener {
    public final ConfigSpinnerAdapter adapter;
    public final EditText firstInput;
    public final EditText secondInput;
    public final EditText thirdInput;
    public final EditText fourthInput;
    public final TextView statusView;
    /**
     * This value is fixed when the listener is built, so a different value needs a new listener.
     */
    public final String pendingValue;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ConfigActionListener(ConfigSpinnerAdapter adapter, EditText firstInput, EditText secondInput, EditText thirdInput, EditText fourthInput, TextView statusView, String pendingValue, androidx.appcompat.app.AlertDialog dialog) {
        this.adapter = adapter;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
        this.fourthInput = fourthInput;
        this.statusView = statusView;
        this.pendingValue = pendingValue;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Nothing is copied or checked here. The fields are final references, so each click passes
        // the same input objects with whatever they hold at that moment, and any closing of the
        // dialog happens inside validateFields.
        adapter.validateFields(firstInput, secondInput, thirdInput, fourthInput, statusView, pendingValue, dialog, view);
    }
}
