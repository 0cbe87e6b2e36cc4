package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellenix.in.R;

import java.util.HashMap;

/** The Credit Pay account's profile, from its session. */
public class MyAccount extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);
        HashMap<String, String> user = new SessionManagerSpotMoneyC(this).getUserDetails();
        ((TextView) findViewById(R.id.name)).setText("Name: " + user.get("emp_name"));
        ((TextView) findViewById(R.id.mob)).setText("Mobile: " + user.get("mob"));
        ((TextView) findViewById(R.id.email)).setText("Email: " + user.get("email"));
        ((TextView) findViewById(R.id.eid)).setText("Credit Pay Id: " + user.get("eid"));
    }

    public void bk(View v) {
        finish();
    }
}
