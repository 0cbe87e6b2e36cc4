package com.mellalix.payment.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.mellenix.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;

public class UpiPaymentTest extends KitTestBase {

    @Test
    public void collectPolledToTheEndOrCancelledFromTheSheet() throws Exception {
        open(UPI);
        host.tap("UPI app");
        host.type("edit_upi_username", "ravi");
        host.tap("button_proceed_for_payment");
        see("Request sent to ravi@upi");
        JSONObject r = result();
        assertEquals("payment_failed", r.getString("result"));
        assertEquals("failure", r.getJSONObject("response").getString("status"));

        open("PAYKEY100002");
        pick("list_payment_options", UPI);
        host.tap("Other UPI ID");
        host.type("edit_upi_username", "sita");
        host.type("edit_upi_psp", "okdemo");
        host.tap("button_proceed_for_payment");
        see("Request sent to sita@okdemo");
        host.tap("button_cancel_upi_request");
        r = result();
        assertEquals("payment_failed", r.getString("result"));
        assertEquals("userCancelled", r.getJSONObject("response").getString("status"));
    }

    @Test
    public void qrShownThenPolled() throws Exception {
        open(UPI);
        host.tap("UPI QR");
        host.tap("button_proceed_for_payment");
        see("Scan the QR code to pay");
        String qr = shadowOf((WebView) host.find(host.id("image_pwe_upi_qr_to_scan"))).getLastLoadedUrl();
        assertTrue(qr, qr.contains("/gateway/chart?cht=qr") && qr.contains("upi%3A%2F%2Fpay"));
        assertEquals("payment_failed", result().getString("result"));
    }

    @Test
    public void googlePayPaid() throws Exception {
        open(UPI);
        StubServer.paid = true;
        host.tap("GPay");
        host.tap("button_proceed_for_payment");
        JSONObject r = result();
        assertEquals("payment_successfull", r.getString("result"));
        assertEquals(Activity.RESULT_OK, r.getInt("code"));
        assertEquals("gpay", r.getJSONObject("response").getString("mode"));
    }

    @Test
    public void vpaNeedsTextBothSidesOfTheAt() throws Exception {
        open(UPI);
        host.tap("Other UPI ID");
        host.type("edit_upi_psp", "okdemo");
        host.tap("button_proceed_for_payment");
        see("Please enter valid UPI address");
        host.type("edit_upi_username", "ravi");
        host.type("edit_upi_psp", "");
        host.tap("button_proceed_for_payment");
        see("Please enter valid UPI address");
        host.type("edit_upi_psp", "okdemo");
        host.tap("button_proceed_for_payment");
        see("Request sent to ravi@okdemo");
    }
}
