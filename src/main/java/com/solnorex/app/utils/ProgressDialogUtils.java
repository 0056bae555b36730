/*
 * Creates spinner ProgressDialogs that the user cannot dismiss. The message and title variants
 * build on the common setup in creat. Dialogs are returned unshown; the caller must show them and
 * later dismiss them.
 */
package com.solnorex.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogUtils {
    public static ProgressDialog creat(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                
            }
        });
        // With both of these off, only code can close the dialog, so every path that shows it must
        // also dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public static ProgressDialog creatWithMsg(Context context, String message) {
        // Reuses creat, so every variant shares the spinner style and the non-cancellable setup.
        ProgressDialog progressDialog = creat(context);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    public static ProgressDialog creatWithMsgAndTitle(Context context, String title, String message) {
        ProgressDialog progressDialog = creat(context);
        progressDialog.setMessage(message);
        progressDialog.setTitle(title);
        return progressDialog;
    }
}
