package com.mellenix.in.SpotMoney;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

/** The retailer's new-password screen, posting to Credit Pay's forgot_password; back to Credit Pay's Login when set. */
public class Forgot_Pass extends com.mellenix.in.Forgot_Pass {

    @Override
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
}
