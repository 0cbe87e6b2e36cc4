/*
 * Stand-in for the payment SDK's Google Pay screen (com.gocashfree.cashfreesdk), which no registry
 * serves: ready when the Google Pay app is installed; pays through that app with the order's UPI link.
 */
package com.gocashfree.cashfreesdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import app.order.api.CreateOrderUrlProvider;
import app.payment.BasePaymentActivity;
import app.payment.GooglePayResultListener;

public class GooglePayActivity extends BasePaymentActivity {

    public static final String GPAY = "com.google.android.apps.nbu.paisa.user";
    static final int PAY = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentMode = CreateOrderUrlProvider.PaymentMode.GOOGLE_PAY;
        boolean ready;
        try {
            getPackageManager().getPackageInfo(GPAY, 0);
            ready = true;
        } catch (PackageManager.NameNotFoundException e) {
            ready = false;
        }
        Tasks.forResult(ready).addOnCompleteListener(new GooglePayResultListener(this));
    }

    @Override
    public void onOrderCreated(JSONObject response) throws JSONException {
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getString("upiLink"))).setPackage(GPAY), PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAY) verifyPayment();
    }
}
