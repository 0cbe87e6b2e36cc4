package com.mellenix.in;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** The company accounts a retailer deposits to before a fund request (BalanceRequestCredit's payees). */
public class BankDetails extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_details);
    }

    public void bk(View v) {
        finish();
    }
}
