/*
 * Shows a single modal confirmation dialog with a fixed title, an OK button that runs the caller's
 * callback, and an optional cancel button. The static builder also acts as a busy flag. While it
 * is non-null, every further call is ignored. Either button clears it, so the next call can show a
 * dialog again.
 */
package com.solnorex.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogUtils {

    private static AlertDialog.Builder alertDialog;

    public interface DialogOkBtnCallBack {

        void callBack();
    }

    /**
     * msg is prefixed with an empty string, so a null message is shown as the text "null".
     * dialogOkBtnCallBack must be non-null, because the OK handler calls it without a check.
     */
    public static void setAlertDialog(Activity activity, String msg, boolean isShowExitBtn, final DialogOkBtnCallBack dialogOkBtnCallBack) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("温馨提示");
            alertDialog.setMessage("" + msg);
            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cleared before the callback runs, so a callback that opens another dialog
                    // through this method is not ignored.
                    alertDialog = null;
                    dialogOkBtnCallBack.callBack();
                }
            });
            if (isShowExitBtn) {
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        alertDialog = null;
                    }
                });
            }
            // The back key and outside taps cannot close the dialog. Closing it that way would
            // skip both handlers, leave alertDialog set and make every later call do nothing.
            alertDialog.setCancelable(false);
            alertDialog.create();
            alertDialog.show();
        }
    }
}
