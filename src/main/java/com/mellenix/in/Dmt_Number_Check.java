package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mellenix.in.BeneListMain.BeneficiaryListMain;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Money transfer entry: checks the sender's mobile. A registered sender goes to the beneficiary
 * list with the sender id and remaining monthly limit; an unknown one goes to Dmt_Number_Add.
 */
public class Dmt_Number_Check extends Activity {
    public static String mob, sid, limit;
    public String userId, firebaseToken, token = "-1587173893";
    public EditText mobileInput;
    public AlertDialog loadingDialog;

    public static String funcmob() {
        return mob;
    }

    public static String funcsid() {
        return sid;
    }

    public static String funclimit() {
        return limit;
    }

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

    /** The loader dialog every task of these screens shows. */
    public static AlertDialog loader(Activity a) {
        AlertDialog d = new AlertDialog.Builder(a).setView(a.getLayoutInflater().inflate(R.layout.custome_dialog_loader, null)).create();
        d.show();
        d.setCancelable(false);
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmt_number_check);
        userId = new SessionManager(this).getUserDetails().get("eid");
        mobileInput = findViewById(R.id.input_mob);
        mobileInput.setText(mob);
        try {
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void check(View v) {
        String mobile = mobileInput.getText().toString();
        if (mobile.length() != 10) {
            Toast.makeText(this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
            return;
        }
        mob = mobile;
        new Check_Number().execute();
    }

    public void bk(View v) {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        bk(null);
    }

    public class Check_Number extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            loadingDialog = loader(Dmt_Number_Check.this);
        }

        @Override
        public String doInBackground(String... strings) {
            return post(URLS.ClickDmtNumberCheck, "uid", userId, "mobile", mob, "token", token, "ftoken", firebaseToken);
        }

        @Override
        public void onPostExecute(String result) {
            loadingDialog.dismiss();
            try {
                JSONObject object = new JSONObject(result).getJSONArray("result").getJSONObject(0);
                String status = object.optString("status");
                if (status.equals("1")) {
                    sid = object.optString("sender_id");
                    limit = object.optString("limit");
                    startActivity(new Intent(Dmt_Number_Check.this, BeneficiaryListMain.class));
                } else if (status.equals("0")) {
                    startActivity(new Intent(Dmt_Number_Check.this, Dmt_Number_Add.class));
                } else {
                    Toast.makeText(Dmt_Number_Check.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Dmt_Number_Check.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
