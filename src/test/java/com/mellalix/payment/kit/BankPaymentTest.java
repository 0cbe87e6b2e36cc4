package com.mellalix.payment.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

public class BankPaymentTest extends KitTestBase {

    JSONObject form(String key) throws Exception {
        return payment(key).getJSONObject("form");
    }

    @Test
    public void netBankingFromGridOrSpinner() throws Exception {
        open(NB);
        host.tap("button_proceed_for_payment");
        see("Please select bank.");
        pick("popular_banks_grid", 0);
        host.tap("button_proceed_for_payment");
        assertEquals("payment_failed", pay().getString("result"));
        assertEquals("DSB", form("PAYKEY100001").getString("bank_name"));

        open("PAYKEY100002");
        pick("list_payment_options", NB);
        pick("search_spinner", 1);
        host.tap("button_proceed_for_payment");
        pay();
        assertEquals("otherbank", form("PAYKEY100002").getString("bank_name"));
        assertEquals("DGB", form("PAYKEY100002").getString("other_bank_name"));
    }

    @Test
    public void walletSearchedAndPicked() throws Exception {
        open(WALLET);
        host.tap("button_proceed_for_payment");
        see("Please select wallet.");
        host.type("edit_searchview_cash_card", "quick");
        pick("list_cash_card", 0);
        host.tap("button_proceed_for_payment");
        assertEquals("payment_failed", pay().getString("result"));
        assertEquals("QCASH", form("PAYKEY100001").getString("bank_name"));
    }

    @Test
    public void emiBankPlanAndCard() throws Exception {
        open(EMI);
        see("Demo State Bank");
        pick("popular_banks_grid", 0);
        host.tap("btn_next_emi");
        see("Please select plan");
        pick("rv_emi_plans", 0);
        host.tap("btn_next_emi");
        card("4111111111111111", "123");
        host.tap("button_proceed_for_payment");
        assertEquals("payment_failed", pay().getString("result"));
        assertEquals("emiview", form("PAYKEY100001").getString("payment_option"));
        assertEquals("DSB_EMI3", new JSONObject(form("PAYKEY100001").getString("emi")).getString("emi_id"));
    }

    @Test
    public void debitCardWithAtmPin() throws Exception {
        open(ATM);
        host.type("edit_searchview_atm_debit_pin", "gramin");
        pick("list_atm_debit_pin_banks", 0);
        assertEquals("payment_failed", pay().getString("result"));
        assertEquals("DGB_ATM", form("PAYKEY100001").getString("bank_name"));
    }

    @Test
    public void olaMoneyOnlyWhenEligible() throws Exception {
        open("PAYKEY100002");
        pick("list_payment_options", OLA);
        see("This mobile number has no wallet");
        assertFalse(host.find(host.id("button_proceed_for_payment")).isShown());
        host.back();
        host.back();
        open(OLA);
        see("Your wallet can pay this amount");
        host.tap("button_proceed_for_payment");
        assertEquals("payment_failed", pay().getString("result"));
        assertEquals("olaview", form("PAYKEY100001").getString("payment_option"));
    }
}
