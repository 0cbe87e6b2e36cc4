package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mellenix.in.R;

import org.json.JSONObject;

/** Credit Pay sign-up: register sends an OTP, addregister confirms it, then back to Login. */
public class Registration extends Activity {
    public EditText nameInput, mobileInput, emailInput, passInput;
    public String refNo, userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        nameInput = findViewById(R.id.rname);
        mobileInput = findViewById(R.id.rmob);
        emailInput = findViewById(R.id.remail);
        passInput = findViewById(R.id.rpass);
    }

    public void btn(View v) {
        String mobile = mobileInput.getText().toString();
        if (nameInput.length() == 0 || mobile.length() < 10 || passInput.length() == 0) {
            Toast.makeText(this, "Input Required", Toast.LENGTH_SHORT).show();
            return;
        }
        new SpTask(this) {
            @Override
            void done(JSONObject reply) throws Exception {
                JSONObject r = first(reply);
                if (r.optString("status").equals("1")) {
                    refNo = r.optString("refno");
                    userId = r.optString("id");
                    otpDialog();
                } else {
                    Toast.makeText(Registration.this, r.optString("msg"), Toast.LENGTH_LONG).show();
                }
            }
        }.execute(URLS.registerOtp, "name", nameInput.getText().toString(), "mobile", mobile, "password",
                passInput.getText().toString(), "email", emailInput.getText().toString(), "device_id", "NA",
                "ftoken", "", "token", "YOUR_APP_TOKEN");
    }

    public void otpDialog() {
        View view = getLayoutInflater().inflate(R.layout.sp_custome_dialog_otp, null);
        final EditText otpInput = view.findViewById(R.id.inputOtp);
        ((TextView) view.findViewById(R.id.rsend)).setText("OTP has been sent to " + mobileInput.getText());
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        view.findViewById(R.id.canc).setOnClickListener(v -> dialog.cancel());
        view.findViewById(R.id.btn_verify_otp).setOnClickListener(v -> {
            dialog.cancel();
            new SpTask(this) {
                @Override
                void done(JSONObject reply) throws Exception {
                    if (first(reply).optString("status").equals("1")) {
                        Toast.makeText(Registration.this, "Registered Successfully, Kindly Login", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(Registration.this, Login.class));
                        finish();
                    } else {
                        Toast.makeText(Registration.this, "Invalid otp", Toast.LENGTH_LONG).show();
                        otpDialog();
                    }
                }
            }.execute(URLS.registerAdd, "token", "YOUR_APP_TOKEN", "refno", refNo, "id", userId, "otp", otpInput.getText().toString());
        });
        dialog.show();
    }

    public void bk(View v) {
        finish();
    }
}
