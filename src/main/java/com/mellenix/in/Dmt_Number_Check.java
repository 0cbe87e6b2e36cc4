package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mellenix.in.BeneListMain.BeneficiaryListMain;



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
            loadingDialog = FormTask.loader(Dmt_Number_Check.this, R.layout.custome_dialog_loader);
        }

        @Override
        public String doInBackground(String... strings) {
            return FormTask.post(URLS.ClickDmtNumberCheck, "uid", userId, "mobile", mob, "token", token, "ftoken", firebaseToken);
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
