/* Stand-in for the payment SDK's service (com.gocashfree.cashfreesdk), which no registry serves: the members app.payment calls. */
package com.gocashfree.cashfreesdk;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class CFPaymentService {

    private static final CFPaymentService instance = new CFPaymentService();
    public boolean confirmOnExit;

    public static CFPaymentService getCFPaymentServiceInstance() {
        return instance;
    }

    public static String getStage() {
        return "TEST";
    }

    public boolean getConfirmOnExit() {
        return confirmOnExit;
    }

    /** Hands the result map, as string extras, to whoever started the payment, and ends the screen. */
    public void onCFResponseReceived(Activity activity, Map<String, String> response) {
        Intent data = new Intent();
        for (Map.Entry<String, String> e : response.entrySet()) data.putExtra(e.getKey(), e.getValue());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
