/* Stand-in for Google Pay India's in-app client library (not served by any registry): the members the kit calls. */
package com.google.android.apps.nbu.paisa.inapp.client.api;

public class Wallet {
    public static PaymentsClient getPaymentsClient() {
        return new PaymentsClient();
    }
}
