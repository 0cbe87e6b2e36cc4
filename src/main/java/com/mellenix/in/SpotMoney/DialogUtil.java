/*
 * Static helpers that show a red "No Internet Connection" snackbar, alert dialogs with a single OK
 * button, long toasts and a full-screen translucent progress dialog. The last alert is kept in
 * mDialog and the progress dialog in dialog, and each call replaces the earlier reference without
 * dismissing the old dialog. hideProgressDialog dismisses whatever dialog holds, so it must follow
 * showProgressDialog. Two shows before a hide leave the first dialog on screen.
 */
package com.mellenix.in.SpotMoney;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mellenix.in.R;
import com.google.android.material.snackbar.Snackbar;

public class DialogUtil {

    public static AlertDialog mDialog;
    public static Dialog dialog;

    public static void showSnackBar(View view) {
        // The message is fixed, and the text is recolored red at size 18 before showing.
        Snackbar snack = Snackbar.make(view, "No Internet Connection", Snackbar.LENGTH_LONG);
        View sbView = snack.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.RED);
        textView.setTextSize(18);
        snack.show();
    }

    public static void showCustomAlert(Context mContext, String message) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);

        mBuilder.setTitle(mContext.getString(R.string.str_alert));
        mBuilder.setMessage(message);
        // The dialog can't be cancelled, so OK is the only way to close it.
        mBuilder.setCancelable(false);
        mBuilder.setPositiveButton(mContext.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        mDialog = mBuilder.create();
        mDialog.show();
    }
    public static void showToast(Context context, String message)
    {
        Toast.makeText(context,message, Toast.LENGTH_LONG).show();
    }


    public static void showProgressDialog(Context mContext) {

		dialog = new Dialog(mContext,android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sp_custom_progress_dialog);
		dialog.setCancelable(false);
		dialog.show();
    }

    public static void hideProgressDialog(Context mContext) {

        // Dismisses the dialog from the latest showProgressDialog call. Before any such call,
        // dialog is null.
        dialog.dismiss();
    }

    public static void showNetworkDialog(Context mContext) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(mContext.getString(R.string.str_alert));
        mBuilder.setMessage(mContext.getString(R.string.str_no_connection));
        mBuilder.setCancelable(false);
        mBuilder.setPositiveButton(mContext.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }

        });
        mDialog = mBuilder.create();
        mDialog.show();

    }


    public  static void showToastCenter(Context context, String message) {
        Toast toast= Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Zero offsets keep the toast exactly centered on the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
