package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mellenix.in.BeneListMain.BeneficiaryListMain;

import org.json.JSONObject;

/**
 * Deletes the beneficiary "bid" of the sender of Dmt_Number_Check: an OTP goes to the sender's
 * mobile on opening; the OTP entered confirms the delete, then the beneficiary list reloads.
 */
public class Dmt_BeniDelete_Otp extends Activity {
    public String userId, firebaseToken, bid, otp = "";
    public EditText otpInput;
    public AlertDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custome_dialog_otp_dmt);
        userId = new SessionManager(this).getUserDetails().get("eid");
        bid = getIntent().getStringExtra("bid");
        otpInput = findViewById(R.id.inputOtp);
        try {
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.canc).setOnClickListener(v -> finish());
        findViewById(R.id.btn_verify_otp).setOnClickListener(v -> {
            otp = otpInput.getText().toString();
            if (otp.length() >= 6) {
                new Send(URLS.clickBeneDelete).execute();
            } else {
                Toast.makeText(this, " Please Enter OTP Properly", Toast.LENGTH_SHORT).show();
            }
        });
        new Send(URLS.clickBeneDeleteOtp).execute();
    }

    public class Send extends AsyncTask<String, Void, String> {
        final String url;

        Send(String url) {
            this.url = url;
        }

        @Override
        public void onPreExecute() {
            loadingDialog = FormTask.loader(Dmt_BeniDelete_Otp.this, R.layout.custome_dialog_loader);
        }

        @Override
        public String doInBackground(String... strings) {
            return FormTask.post(url, "uid", userId, "token", "-1587173893", "ftoken", firebaseToken,
                    "mobile", Dmt_Number_Check.funcmob(), "rid", Dmt_Number_Check.funcsid(), "bid", bid, "otp", otp);
        }

        @Override
        public void onPostExecute(String result) {
            loadingDialog.dismiss();
            try {
                JSONObject object = new JSONObject(result).getJSONArray("result").getJSONObject(0);
                Toast.makeText(Dmt_BeniDelete_Otp.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
                if (!object.optString("status").equals("1") && url.equals(URLS.clickBeneDeleteOtp)) {
                    finish();
                } else if (object.optString("status").equals("1") && url.equals(URLS.clickBeneDelete)) {
                    startActivity(new Intent(Dmt_BeniDelete_Otp.this, BeneficiaryListMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Dmt_BeniDelete_Otp.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
