package unnamed;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The dialog built by ActionDialogBuilder, handed to its button callbacks.
 */
public class DialogHandle {

    final MaterialDialog dialog;

    DialogHandle(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
