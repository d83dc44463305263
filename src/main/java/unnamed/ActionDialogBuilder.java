package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Builds a guide dialog with a title, a message and two buttons (MaterialDialog underneath). Each
 * button's callback gets a handle to dismiss the dialog.
 */
public class ActionDialogBuilder {
    MaterialDialog.Builder builder;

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
                callback.onClick(new DialogHandle(dialog));
            }
        });
        return this;
    }

    public ActionDialogBuilder setNegativeButton(String text, final DialogButtonCallback callback) {
        builder.negativeText(text).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                callback.onClick(new DialogHandle(dialog));
            }
        });
        return this;
    }

    public MaterialDialog build() {
        return builder.build();
    }
}
