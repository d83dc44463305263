package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Builds the guide dialogs: a title, a message and two buttons whose callbacks get the dialog's
 * handle.
 */
public class ActionDialogBuilder {

    final MaterialDialog.Builder builder;
    DialogHandle handle;

    public ActionDialogBuilder(Context context) {
        builder = new MaterialDialog.Builder(context);
    }

    public ActionDialogBuilder setTitle(String title) {
        builder.title(title);
        return this;
    }

    public ActionDialogBuilder setMessage(String message) {
        builder.content(message);
        return this;
    }

    public ActionDialogBuilder setCancelable(boolean cancelable) {
        builder.cancelable(cancelable);
        return this;
    }

    public ActionDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        builder.canceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public ActionDialogBuilder setAutoDismiss(boolean autoDismiss) {
        builder.autoDismiss(autoDismiss);
        return this;
    }

    public ActionDialogBuilder setPositiveButton(String text, final DialogButtonCallback callback) {
        builder.positiveText(text).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                callback.onClick(handle);
            }
        });
        return this;
    }

    public ActionDialogBuilder setNegativeButton(String text, final DialogButtonCallback callback) {
        builder.negativeText(text).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                callback.onClick(handle);
            }
        });
        return this;
    }

    public DialogHandle build() {
        handle = new DialogHandle(builder.build());
        return handle;
    }
}
