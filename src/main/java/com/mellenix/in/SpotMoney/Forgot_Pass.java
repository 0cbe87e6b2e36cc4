package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mellenix.in.R;

import org.json.JSONObject;

/** New Credit Pay password after the forgot-password OTP (extras otp, otpref, uid); back to Login when set. */
public class Forgot_Pass extends Activity {
    public EditText passInput, confirmInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass);
        passInput = findViewById(R.id.pass1);
        confirmInput = findViewById(R.id.pass2);
    }

    public void btn(View v) {
        String pass = passInput.getText().toString();
        if (pass.isEmpty() || !pass.equals(confirmInput.getText().toString())) {
            Toast.makeText(this, "Password does not matched", Toast.LENGTH_SHORT).show();
            return;
        }
        new SpTask(this) {
            @Override
            void done(JSONObject reply) throws Exception {
                JSONObject r = first(reply);
                Toast.makeText(Forgot_Pass.this, r.optString("msg"), Toast.LENGTH_LONG).show();
                if (r.optString("status").equals("1")) {
                    startActivity(new Intent(Forgot_Pass.this, Login.class));
                    finish();
                }
            }
        }.execute(URLS.forgotPassword, "password", pass, "otp", getIntent().getStringExtra("otp"),
                "refno", getIntent().getStringExtra("otpref"), "id", getIntent().getStringExtra("uid"), "token", "YOUR_APP_TOKEN");
    }

    public void bk(View v) {
        finish();
    }
}
