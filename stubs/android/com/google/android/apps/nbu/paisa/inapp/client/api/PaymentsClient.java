/* Stand-in for Google Pay India's in-app client library: hands the payment request to the Google Pay app for a result. */
package com.google.android.apps.nbu.paisa.inapp.client.api;

import android.app.Activity;
import android.content.Intent;

public class PaymentsClient {
    public static final String APP = "com.google.android.apps.nbu.paisa.user";

    public void loadPaymentData(Activity activity, String paymentDataRequest, int requestCode) {
        activity.startActivityForResult(new Intent(APP + ".PAY").setPackage(APP)
                .putExtra("paymentDataRequest", paymentDataRequest), requestCode);
    }
}
