package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mellenix.in.R;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Posts a form (url, then name/value pairs) to the Credit Pay API behind the loader; done() gets the reply. */
abstract class SpTask extends AsyncTask<String, Void, String> {
    final Activity activity;
    AlertDialog loader;

    SpTask(Activity activity) {
        this.activity = activity;
    }

    abstract void done(JSONObject reply) throws Exception;

    /** Element 0 of the reply's "result". */
    static JSONObject first(JSONObject reply) throws Exception {
        return reply.getJSONArray("result").getJSONObject(0);
    }

    @Override
    protected void onPreExecute() {
        loader = new AlertDialog.Builder(activity).setView(activity.getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null)).create();
        loader.show();
        loader.setCancelable(false);
    }

    @Override
    protected String doInBackground(String... f) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 1; i < f.length; i += 2) form.add(f[i], f[i + 1] == null ? "" : f[i + 1]);
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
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
            done(new JSONObject(s));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Kindly Check Transaction Status", Toast.LENGTH_LONG).show();
        }
    }
}
