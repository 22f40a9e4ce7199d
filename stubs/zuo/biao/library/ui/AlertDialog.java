package zuo.biao.library.ui;

import android.app.Activity;

/**
 * Replacement for ZBLibrary (zuo.biao.library), which no registry here serves; written from its callers in this app.
 * A confirm dialog that reports which button was pressed, with the caller's request code.
 */
public class AlertDialog {

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(int requestCode, boolean isPositive);
    }

    private final android.app.AlertDialog dialog;

    public AlertDialog(Activity context, String title, String message, boolean showNegativeButton,
                       int requestCode, OnDialogButtonClickListener listener) {
        this(context, title, message, "确定", showNegativeButton ? "取消" : null, requestCode, listener);
    }

    public AlertDialog(Activity context, String title, String message, String positiveName,
                       String negativeName, int requestCode, OnDialogButtonClickListener listener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveName, (d, w) -> listener.onDialogButtonClick(requestCode, true));
        if (negativeName != null) {
            builder.setNegativeButton(negativeName, (d, w) -> listener.onDialogButtonClick(requestCode, false));
        }
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }
}
