package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Posts a form (url, then name/value pairs) behind the loader dialog, as the app's screens do,
 * and hands element 0 of the reply's "result" to done().
 */
abstract class FormTask extends AsyncTask<String, Void, String> {
    private final Activity activity;
    private AlertDialog loader;

    FormTask(Activity activity) {
        this.activity = activity;
    }

    abstract void done(JSONObject result);

    @Override
    protected void onPreExecute() {
        loader = new AlertDialog.Builder(activity)
                .setView(activity.getLayoutInflater().inflate(R.layout.custome_dialog_loader, null)).create();
        loader.show();
        loader.setCancelable(false);
    }

    @Override
    protected String doInBackground(String... f) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 1; i < f.length; i += 2) form.add(f[i], f[i + 1]);
            OkHttpClient client = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
            return client.newCall(new Request.Builder().url(f[0]).post(form.build()).build()).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        loader.dismiss();
        try {
            done(new JSONObject(s).getJSONArray("result").getJSONObject(0));
        } catch (Exception e) {
            Toast.makeText(activity, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
        }
    }
}
