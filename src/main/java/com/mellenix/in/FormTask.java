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
public abstract class FormTask extends AsyncTask<String, Void, String> {
    private final Activity activity;
    private AlertDialog loader;

    FormTask(Activity activity) {
        this.activity = activity;
    }

    abstract void done(JSONObject result);

    /** POSTs the name/value pairs as a form; the reply body, or null when the call fails. */
    public static String post(String url, String... form) {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
        try {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1] == null ? "" : form[i + 1]);
            return client.newCall(new Request.Builder().url(url).post(body.build()).build()).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Shows the loader dialog of this layout, as the app's tasks do. */
    public static AlertDialog loader(Activity a, int layout) {
        AlertDialog d = new AlertDialog.Builder(a).setView(a.getLayoutInflater().inflate(layout, null)).create();
        d.show();
        d.setCancelable(false);
        return d;
    }

    @Override
    protected void onPreExecute() {
        loader = loader(activity, R.layout.custome_dialog_loader);
    }

    @Override
    protected String doInBackground(String... f) {
        return post(f[0], java.util.Arrays.copyOfRange(f, 1, f.length));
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
