package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.gocashfree.cashfreesdk.CFPaymentService;
import com.gocashfree.cashfreesdk.GooglePayActivity;
import com.mellenix.in.devtools.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The payment jobs of GooglePayActivity against the stand-in order API, started as a host app does. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayJobsTest {

    final Host host = new Host();
    final List<Intent> gpay = new ArrayList<>();

    /** The device: Google Pay is installed; it returns to the app when `answers`. */
    void installGooglePay(boolean answers) {
        PackageInfo p = new PackageInfo();
        p.packageName = GooglePayActivity.GPAY;
        shadowOf(host.app.getPackageManager()).installPackage(p);
        host.otherApps.add(i -> {
            if (!GooglePayActivity.GPAY.equals(i.getPackage())) return null;
            gpay.add(i);
            return answers ? new Intent() : null;
        });
    }

    /** A host app: starts the payment with its order extras and keeps the result map it gets back. */
    public static class Shop extends Activity {
        static Intent result;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            startActivityForResult(new Intent(this, GooglePayActivity.class).putExtras(getIntent()), 9);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            result = data;
        }
    }

    void pay(String orderId) {
        Shop.result = null;
        host.launch(Shop.class, new Intent(host.app, Shop.class)
                .putExtra("appId", "TEST1001").putExtra("orderId", orderId).putExtra("orderAmount", "150.00")
                .putExtra("customerPhone", "9876543210"));
    }

    /** Waits until the payment hands its result map back; once it has set its next status check, moves the clock to it. */
    Intent result() {
        int[] checks = {0};
        while (host.waitFor(() -> Shop.result != null || host.top() instanceof BasePaymentActivity
                && ((BasePaymentActivity) host.top()).retryCount > checks[0], 20000) && Shop.result == null) {
            checks[0]++;
            host.advance(2500);
        }
        return Shop.result;
    }

    JSONObject order(int i) throws Exception {
        return host.server.section("cashfree").getJSONArray("orders").getJSONObject(i);
    }

    @Test
    public void createsOrderPaysWithGooglePayAndPollsUntilDeclined() throws Exception {
        installGooglePay(true);
        pay("ORD1");
        Intent r = result();
        JSONObject o = order(0);
        assertEquals("ORD1", o.getString("orderId"));
        assertTrue(gpay.get(0).getDataString().contains("tr=" + o.getString("transactionId") + "&am=150.00&cu=INR"));
        assertEquals(2, o.getInt("checks"));
        assertEquals("FAILED", r.getStringExtra("txStatus"));
        assertEquals("Payment declined", r.getStringExtra("txMsg"));
        assertEquals(o.getString("transactionId"), r.getStringExtra("referenceId"));
    }

    @Test
    public void backAfterConfirmReportsTheDroppedUser() throws Exception {
        installGooglePay(false);
        pay("ORD2");
        assertTrue(host.waitFor(() -> gpay.size() == 1, 10000));
        assertEquals("", app.payment.core.storage.PreferenceHelper.getString("API_CALL_IN_PROGRESS"));
        CFPaymentService.getCFPaymentServiceInstance().confirmOnExit = true;
        try {
            host.back();
            host.tap("Yes");
            Intent r = result();
            assertEquals("CANCELLED", r.getStringExtra("txStatus"));
            assertEquals("CANCELLED", order(0).getString("txStatus"));
        } finally {
            CFPaymentService.getCFPaymentServiceInstance().confirmOnExit = false;
        }
    }

    @Test
    public void noGooglePayOrRefusedOrderFailsBeforePaying() throws Exception {
        pay("ORD3");
        Intent r = result();
        assertEquals("FAILED", r.getStringExtra("txStatus"));
        assertTrue(r.getStringExtra("txMsg").startsWith("Either you don't have gpay app"));
        JSONArray orders = host.server.section("cashfree").getJSONArray("orders");
        assertEquals(0, orders.length());

        installGooglePay(false);
        pay("ORD3");
        assertTrue(host.waitFor(() -> gpay.size() == 1, 10000));
        pay("ORD3");
        r = result();
        assertEquals("Order id already exists", r.getStringExtra("txMsg"));
        assertEquals("Payment failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders.length());
    }
}
