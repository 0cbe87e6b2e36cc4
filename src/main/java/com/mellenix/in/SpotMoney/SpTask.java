package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mellenix.in.FormTask;
import com.mellenix.in.R;

import org.json.JSONObject;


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
        loader = FormTask.loader(activity, R.layout.sp_custome_dialog_loader);
    }

    @Override
    protected String doInBackground(String... f) {
        return FormTask.post(f[0], java.util.Arrays.copyOfRange(f, 1, f.length));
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
