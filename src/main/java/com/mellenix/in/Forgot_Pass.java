package com.mellenix.in;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

/** New password after the forgot-password OTP (extras uid, otpref, otp); back to Login when set. */
public class Forgot_Pass extends Activity {
    public EditText passInput, confirmInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass);
        passInput = (EditText) findViewById(R.id.pass1);
        confirmInput = (EditText) findViewById(R.id.pass2);
    }

    public void btn(View v) {
        String pass = passInput.getText().toString();
        if (pass.isEmpty()) {
            passInput.setError("Required");
        } else if (!pass.equals(confirmInput.getText().toString())) {
            Toast.makeText(this, "Password does not matched", Toast.LENGTH_SHORT).show();
        } else {
            new FormTask(this) {
                @Override
                void done(JSONObject r) {
                    if (r.optString("status").equals("1")) {
                        Toast.makeText(Forgot_Pass.this, "Password Changed, Kindly Login", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(Forgot_Pass.this, r.optString("msg", "Invalid otp"), Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute(URLS.resetPassword, "uid", getIntent().getStringExtra("uid"), "ref_no",
                    getIntent().getStringExtra("otpref"), "otp", getIntent().getStringExtra("otp"),
                    "password", pass, "token", "-1587173893");
        }
    }

    public void bk(View v) {
        finish();
    }
}
