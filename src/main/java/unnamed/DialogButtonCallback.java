package unnamed;

/**
 * A button of an ActionDialogBuilder dialog was clicked.
 */
public interface DialogButtonCallback {
    void onClick(DialogHandle handle);
}
