package com.mellenix.in;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

/** Retailer sign-up; back to Login once registered. */
public class Register extends Activity {
    public EditText nameInput, mobileInput, emailInput, passInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        nameInput = (EditText) findViewById(R.id.rname);
        mobileInput = (EditText) findViewById(R.id.rmob);
        emailInput = (EditText) findViewById(R.id.remail);
        passInput = (EditText) findViewById(R.id.rpass);
    }

    public void btn(View v) {
        String name = nameInput.getText().toString(), mobile = mobileInput.getText().toString(),
                email = emailInput.getText().toString(), pass = passInput.getText().toString();
        if (name.isEmpty()) {
            nameInput.setError("Name Required");
        } else if (mobile.length() < 10) {
            mobileInput.setError("Mobile Required");
        } else if (pass.isEmpty()) {
            passInput.setError("Password Required");
        } else {
            new FormTask(this) {
                @Override
                void done(JSONObject r) {
                    if (r.optString("status").equals("1")) {
                        Toast.makeText(Register.this, "Registration Successful, Kindly Login", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(Register.this, r.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute(URLS.register, "name", name, "mobile", mobile, "email", email, "password", pass,
                    "token", "-1587173893");
        }
    }

    public void bk(View v) {
        finish();
    }
}
