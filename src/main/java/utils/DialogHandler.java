/*
 * Builds and shows alert dialogs in two forms: OK with an optional Cancel that only its buttons
 * can close, or two caller-named buttons on a dialog the back key can also close. Both pass the
 * window to WindowInsetsHelper before showing.
 */
package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import apollo.hos.R;

/**
 * A message dialog with OK, and Cancel when asked for; or with two choices named by the caller.
 */
public class DialogHandler {

    public static void showMessage(Context context, String title, String message, boolean withCancel,
                                   DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, onOk);
        // Without withCancel the dialog has only OK, and setCancelable(false) leaves OK as the
        // only way out; onCancel is then ignored.
        if (withCancel) {
            builder.setNegativeButton(R.string.cancel, onCancel);
        }
        AlertDialog dialog = builder.create();
        // The window is read after create() and may be null, in which case the configure step is
        // skipped.
        if (dialog.getWindow() != null) {
            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
        }
        dialog.show();
    }

    public static void showMessage(Context context, String title, String message, String positiveText, String negativeText,
                                   DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // Unlike the first form this one is cancelable, so it can close without either listener
        // running.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .create();
        if (dialog.getWindow() != null) {
            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
        }
        dialog.show();
    }
}
