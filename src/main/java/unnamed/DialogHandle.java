package unnamed;

import android.app.Dialog;

/**
 * The dialog a DialogButtonCallback was called from.
 */
public class DialogHandle {
    Dialog dialog;

    DialogHandle(Dialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
