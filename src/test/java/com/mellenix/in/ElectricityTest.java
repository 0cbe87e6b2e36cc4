package com.mellenix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mellenix.in.devtools.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Electricity: state, operator, bill fetch and payment, from home against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ElectricityTest {
    Host host;
    JSONObject user;

    @Before
    public void start() throws Exception {
        host = RechargeTest.home();
        user = host.server.section("retailer").getJSONArray("users").getJSONObject(0);
        host.tap("Electricity");
        assertTrue(on(Electricity_State.class));
    }

    boolean on(Class<?> screen) {
        return host.waitFor(() -> screen.isInstance(host.top()) && !host.shows("Please wait"), 5000);
    }

    void open(String state, String operator) {
        host.tap(state);
        host.tap(operator);
        assertTrue(on(Electicity_Mp_Main.class));
    }

    /** Fetches the bill: once the server's answer or the bill's wait shows, past that fixed wait. */
    void fetch(String consumer, String answer) {
        host.type("textmob", "9876543210");
        host.type("textivrs", consumer);
        host.tap("Fetch Bill");
        Electicity_Mp_Main screen = (Electicity_Mp_Main) host.top();
        assertTrue(host.waitFor(() -> host.shows(answer) || screen.waitDialog != null && screen.waitDialog.isShowing(), 10000));
        host.advance(17000);
        assertTrue(host.shows(answer));
    }

    @Test
    public void eachStateOpensItsOperatorsPaymentScreen() {
        String[][] picks = {{"Rajasthan", "Jaipur Vidyut", "1012"}, {"Gujarat", "Torrent Power", "1024"},
                {"Maharashtra", "MSEDCL", "1005"}, {"Madhya Pradesh", "Poorv Kshetra Urban", "1017"}, {"Delhi", "NDMC", "1021"}};
        for (String[] p : picks) {
            open(p[0], p[1]);
            assertEquals(p[2], ((Electicity_Mp_Main) host.top()).operatorCode);
            assertEquals(Electricity_State.opname, ((TextView) host.find(host.id("selectop"))).getText().toString());
            host.tap("Back");
            assertTrue(on(Electricity_State.class));
        }
        host.tap("Karnataka");
        assertTrue(host.shows("coming Soon"));
    }

    @Test
    public void fetchAndPayBillThenItIsPaid() throws Exception {
        open("Rajasthan", "Jaipur Vidyut");
        fetch("JVVNL12345", "Amount :- ₹1450");
        assertTrue(host.shows("Name :- Ravi Kumar"));
        host.tap("Pay");
        assertTrue(host.waitFor(() -> host.shows("RECHARGE SUCCESS"), 5000));
        assertEquals(23550, user.getDouble("balance"), 0.001);
        JSONArray t = host.server.section("retailer").getJSONArray("transactions");
        assertEquals("Electricity", t.getJSONObject(t.length() - 1).getString("service"));
        host.tap("OK");
        assertTrue(on(MainActivity.class));
        host.tap("Electricity");
        open("Rajasthan", "Jaipur Vidyut");
        fetch("JVVNL12345", "Bill Already Paid");
    }

    @Test
    public void unknownNumberAndBillOverBalance() throws Exception {
        open("Delhi", "BSES Rajdhani");
        fetch("XX000", "Invalid Consumer Number");
        fetch("BR98765", "Amount :- ₹30000");
        host.tap("Pay");
        assertTrue(host.waitFor(() -> host.shows("RECHARGE FAILED"), 5000));
        assertEquals(25000, user.getDouble("balance"), 0.001);
    }
}
