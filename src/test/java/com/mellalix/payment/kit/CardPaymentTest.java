package com.mellalix.payment.kit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;

public class CardPaymentTest extends KitTestBase {

    @Test
    public void creditCardRefusedByLuhnThenPaid() throws Exception {
        open(CC);
        card("4111111111111112", "123");
        host.tap("button_proceed_for_payment");
        see("Invalid Card Number");
        host.type("edit_card_number", "4111111111111111");
        host.tap("button_proceed_for_payment");
        JSONObject r = pay();
        assertEquals("payment_failed", r.getString("result"));
        assertEquals(Activity.RESULT_CANCELED, r.getInt("code"));
        assertEquals("failure", r.getJSONObject("response").getString("status"));
        assertEquals(1015.0, r.getJSONObject("response").getDouble("amount"), 0.001);
    }
}
