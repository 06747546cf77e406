/*
 * Collects the title, message, button texts and listeners in fields and turns them into an
 * AlertDialog only when build runs, either called directly or lazily from getDialog or show.
 * Setters called after a build do not change the existing dialog until build is called again,
 * which replaces the stored dialog with a new one. The resource-id overloads resolve the string
 * through the context at call time and then take the String path.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog set up in a chain and then built:
 * {@code ConfirmDialog.create(ctx).setTitle(..).setMessage(..).setPositiveButton(..).setNegativeButton(..).build()}.
 * {@link #getDialog()} gives the AlertDialog for settings such as setCancelable.
 */
public class ConfirmDialog {

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Null until the first build; getDialog, show and dismiss all read it.
     */
    private AlertDialog dialog;

    private ConfirmDialog(Context context) {
        this.context = context;
    }

    public static ConfirmDialog create(Context context) {
        return new ConfirmDialog(context);
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setTitle(int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setMessage(int messageRes) {
        return setMessage(context.getString(messageRes));
    }

    public ConfirmDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialog setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getString(textRes), listener);
    }

    /** A negative button that only closes the dialog. */
    public ConfirmDialog setNegativeButton(String text) {
        return setNegativeButton(text, null);
    }

    public ConfirmDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    /** Builds the AlertDialog from what was set so far; later calls build it again. */
    public ConfirmDialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Each part is added only if it was set, so a dialog built with no button texts has no
        // buttons and one with no title is given none.
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        dialog = builder.create();
        return this;
    }

    public AlertDialog getDialog() {
        // Builds on demand, so show() works without an explicit build, but a dialog already built
        // is returned as is, even if setters were called since.
        if (dialog == null) {
            build();
        }
        return dialog;
    }

    public void show() {
        getDialog().show();
    }

    public void dismiss() {
        // Does nothing before the first build or while the dialog is not showing, so repeated
        // calls are harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
