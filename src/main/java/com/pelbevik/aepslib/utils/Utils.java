package com.pelbevik.aepslib.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelbevik.aepslib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Utils {

    /** Colour resource ids, set from the caller's extras by AepsActivity. */
    public static int PRIMARY_COLOR = R.color.colorPrimary;
    public static int ACCENT_COLOR = R.color.colorAccent;

    public static void showkeyBoard(Activity activity) {
        View v = activity == null ? null : activity.getCurrentFocus();
        if (v != null) ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
    }

    public static void hideKeyboard(Activity activity) {
        View v = activity == null ? null : activity.getCurrentFocus();
        if (v != null) ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static String createMultipleTransactionID() {
        String title = new SimpleDateFormat("yyMMddHHmmssSS").format(new Date());
        return title + (100000 + new Random().nextInt(900000));
    }

    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public static ProgressDialog showProgressBar(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        return dialog;
    }
}
