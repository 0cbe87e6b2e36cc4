package com.mellenix.in;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

/** The retailer's profile, from the session. */
public class MyAccount extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);
        HashMap<String, String> user = new SessionManager(this).getUserDetails();
        ((TextView) findViewById(R.id.name)).setText("Name: " + user.get("emp_name"));
        ((TextView) findViewById(R.id.mob)).setText("Mobile: " + user.get("mob"));
        ((TextView) findViewById(R.id.email)).setText("Email: " + user.get("email"));
        ((TextView) findViewById(R.id.eid)).setText("Retailer Id: " + user.get("eid"));
    }

    public void bk(View v) {
        finish();
    }
}
