package com.mellenix.in;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

/** App-PIN gate after login: the right PIN opens home; set or forgot PIN leads to PinActivity. */
public class MainActivityPin extends Activity {
    public EditText pinInput;
    public String employeeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pin);
        pinInput = (EditText) findViewById(R.id.pin);
        employeeId = new SessionManager(this).getUserDetails().get("eid");
    }

    public void btn(View v) {
        String pin = pinInput.getText().toString();
        if (pin.isEmpty()) {
            pinInput.setError("Required");
            return;
        }
        new FormTask(this) {
            @Override
            void done(JSONObject r) {
                if (r.optString("status").equals("1")) {
                    startActivity(new Intent(MainActivityPin.this, MainActivity.class));
                    finish();
                } else {
                    Toast.makeText(MainActivityPin.this, r.optString("msg", "Invalid PIN"), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(URLS.appPinVerify, "uid", employeeId, "app_pin", pin, "token", "-1587173893");
    }

    public void setpin(View v) {
        startActivity(new Intent(this, PinActivity.class));
    }
}
