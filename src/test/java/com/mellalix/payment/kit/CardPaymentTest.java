package com.mellalix.payment.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.mellenix.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;

public class CardPaymentTest extends KitTestBase {

    @Test
    public void creditCardWithCouponRefusedByLuhnThenPaid() throws Exception {
        open("PAYKEY100001");
        host.tap("image_view_view_coupon");
        see("Valid for 30 days.");
        host.back();
        host.tap("Select");
        pick("list_payment_options", CC);
        card("4111111111111112", "123");
        host.tap("button_proceed_for_payment");
        see("Invalid Card Number");
        host.type("edit_card_number", "4111111111111111");
        host.tap("button_proceed_for_payment");
        assertTrue(host.waitFor(() -> host.top() instanceof PWEProcessPaymentActivity, 10000));
        PWEProcessPaymentActivity process = (PWEProcessPaymentActivity) host.top();
        JSONObject r = pay();
        // the bank's page that follows the kit's form is given no card details
        shadowOf(process.webView).getWebViewClient().onPageStarted(process.webView, "https://acs.bank.example/otp", null);
        assertEquals("", ((PWEProcessPaymentActivity.PWEPaymentStatus) shadowOf(process.webView)
                .getJavascriptInterface("PwePayStatus")).getCardNumFromApp());
        assertEquals("payment_failed", r.getString("result"));
        assertEquals(Activity.RESULT_CANCELED, r.getInt("code"));
        assertEquals("failure", r.getJSONObject("response").getString("status"));
        assertEquals(1015.0, r.getJSONObject("response").getDouble("amount"), 0.001);
        assertEquals("[CP1]", payment("PAYKEY100001").getJSONObject("form").getString("coupons"));
    }

    @Test
    public void debitCardWithAndWithoutCvv() throws Exception {
        open(DC);
        card("5555555555554444", "123");
        host.tap("button_proceed_for_payment");
        assertEquals("payment_failed", pay().getString("result"));
        assertEquals("off", payment("PAYKEY100001").getJSONObject("form").getString("iscvv"));

        StubServer.paid = true;
        open("PAYKEY100002");
        pick("list_payment_options", DC);
        host.type("edit_card_number", "5555555555554444");
        host.type("edit_name_on_card", "Sita Devi");
        host.tap("check_dont_have_cvv");
        host.tap("button_proceed_for_payment");
        JSONObject r = pay();
        assertEquals("payment_successfull", r.getString("result"));
        assertEquals(Activity.RESULT_OK, r.getInt("code"));
        assertEquals("on", payment("PAYKEY100002").getJSONObject("form").getString("iscvv"));
    }

    @Test
    public void savedCardDeletedThenOtherPaid() throws Exception {
        open(SAVED);
        see("4111-XXXX-XXXX-1111");
        host.tap("ib_remove_card");
        assertTrue(until(() -> !host.shows("4111-XXXX-XXXX-1111")));
        assertTrue(host.shows("5555-XXXX-XXXX-4444"));
        assertEquals(1, host.server.section("gateway").getJSONObject("saved_cards").getJSONArray("9876543210").length());
        host.tap("button_proceed_for_payment");
        see("Enter CVV number");
        host.type("selected_edit_cvv_number", "321");
        host.tap("button_proceed_for_payment");
        assertEquals("payment_failed", pay().getString("result"));
        assertEquals("2", payment("PAYKEY100001").getJSONObject("form").getString("saved_card_id"));
    }

    @Test
    public void discountCodeAppliedRemovedAndPaid() throws Exception {
        open(CC);
        card("4111111111111111", "123");
        host.tap("linear_apply_discount_holder_n");
        see("SAVE50");
        host.type("edit_discount_code", "NOPE");
        host.tap("btn_apply_discount_code");
        see("Invalid discount code");
        host.tap("btn_apply_discount_code_list");
        see("SAVE50 Applied");
        host.tap("btn_reset_applied_discount_code_n");
        assertFalse(host.shows("SAVE50 Applied"));
        host.tap("linear_apply_discount_holder_n");
        see("SAVE50");
        host.tap("btn_apply_discount_code_list");
        see("₹ 964.25");
        host.tap("button_proceed_for_payment");
        JSONObject r = pay();
        assertEquals(964.25, r.getJSONObject("response").getDouble("amount"), 0.001);
        assertEquals("SAVE50", payment("PAYKEY100001").getJSONObject("form").getString("discount_code"));
    }

    @Test
    public void cardRules() throws Exception {
        open(CC);
        host.tap("button_proceed_for_payment");
        see("Invalid Card Number");
        host.type("edit_card_number", "4111111111111111");
        host.tap("button_proceed_for_payment");
        see("Enter Name");
        host.type("edit_name_on_card", "Ravi Kumar");
        host.tap("button_proceed_for_payment");
        see("Select expiry month");
        see("Select expiry year");
        pick("spin_deb_exp_month", 12);
        pick("spin_deb_exp_yr", 2);
        host.type("edit_cvv_number", "12");
        host.tap("button_proceed_for_payment");
        see("Invalid CVV number");
        host.type("edit_cvv_number", "1234");
        assertEquals("123", ((TextView) host.find(host.id("edit_cvv_number"))).getText().toString());
        host.type("edit_card_number", "378282246310005");
        host.type("edit_cvv_number", "1234");
        assertEquals("1234", ((TextView) host.find(host.id("edit_cvv_number"))).getText().toString());
    }
}
