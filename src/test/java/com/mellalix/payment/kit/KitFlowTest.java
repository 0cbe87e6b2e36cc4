package com.mellalix.payment.kit;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class KitFlowTest extends KitTestBase {

    @Test
    public void cancelWithReason() throws Exception {
        open(CC);
        host.tap("button_cancel_trxn");
        see("The amount is wrong");
        pick("rvCancellationReasons", 1);
        host.tap("btn_abort_txn");
        host.tap("Ok");
        JSONObject r = result();
        assertEquals("user_cancelled", r.getString("result"));
        assertEquals("userCancelled", r.getJSONObject("response").getString("status"));
        assertEquals("The amount is wrong", payment("PAYKEY100001").getString("cancel_reason"));
    }

    @Test
    public void backFromModeThenFromEntry() throws Exception {
        open(CC);
        host.back();
        see("Choose a payment mode");
        host.back();
        assertEquals("back_pressed", result().getString("result"));
    }

    @Test
    public void sessionTimeout() throws Exception {
        host = new com.mellenix.in.devtools.Host();
        host.server.section("gateway").getJSONObject("settings").put("session_minutes", 1);
        open(DC);
        host.advance(60 * 1000);
        JSONObject r = result();
        assertEquals("txn_session_timeout", r.getString("result"));
        assertEquals("Transaction timeout", r.getJSONObject("response").getString("error"));
    }
}
