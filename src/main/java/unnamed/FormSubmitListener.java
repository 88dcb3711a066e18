/*
 * Holds the add-payload dialog's input fields and the dialog itself. On a click it hands them,
 * with the clicked view, to ConfigDialog.saveFromDialog, which does the work. The listener keeps
 * no state beyond these references.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/** Click listener of the add-payload dialog's submit button: builds the payload into the editor. */
public final class FormSubmitListener implements View.OnClickListener {
    public final ConfigDialog target;
    public final EditText hostInput;
    public final EditText sniInput;
    public final EditText hopSkipInput;
    public final EditText noDelayInput;
    public final EditText ttlInput;
    public final EditText lengthInput;
    public final EditText limitInput;
    public final EditText headersInput;
    public final AlertDialog dialog;

    public FormSubmitListener(ConfigDialog target, EditText hostInput, EditText sniInput, EditText hopSkipInput, EditText noDelayInput, EditText ttlInput, EditText lengthInput, EditText limitInput, EditText headersInput, AlertDialog dialog) {
        this.target = target;
        this.hostInput = hostInput;
        this.sniInput = sniInput;
        this.hopSkipInput = hopSkipInput;
        this.noDelayInput = noDelayInput;
        this.ttlInput = ttlInput;
        this.lengthInput = lengthInput;
        this.limitInput = limitInput;
        this.headersInput = headersInput;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The argument order here differs from the constructor's: lengthInput comes before
        // hopSkipInput, and ttlInput before noDelayInput. A change to either signature must keep
        // each field at the place saveFromDialog takes it.
        ConfigDialog.saveFromDialog(target, hostInput, sniInput, lengthInput, hopSkipInput, ttlInput, noDelayInput, limitInput, headersInput, dialog, view);
    }
}
