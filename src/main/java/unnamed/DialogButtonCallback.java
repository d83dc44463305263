package unnamed;

/**
 * A button of a dialog made by ActionDialogBuilder was pressed.
 */
public interface DialogButtonCallback {

    void onClick(DialogHandle handle);
}
