package com.mellenix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenix.in.devtools.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mobile and DTH recharge, R-offers, receipts and complaints: from home, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    Host host;
    JSONObject user;

    /** Logs in as the seeded retailer and unlocks with the PIN: home. */
    static Host home() throws Exception {
        Host host = new Host();
        host.home();
        return host;
    }

    @Before
    public void start() throws Exception {
        host = home();
        user = host.server.section("retailer").getJSONArray("users").getJSONObject(0);
    }

    boolean on(Class<?> screen) {
        return host.waitFor(() -> screen.isInstance(host.top()) && !host.shows("Please wait"), 5000);
    }

    void open(String tile) {
        host.tap(tile);
        assertTrue(on(tile.equals("DTH") ? DTHS.class : Mobiles.class));
    }

    /** Picks row `row` of the operator list. */
    void operator(int row) {
        host.tap("selectop");
        assertTrue(host.waitFor(() -> host.top() instanceof OperatorSelectionActivity || host.top() instanceof OperatorSelectionActivityDTH, 5000));
        RecyclerView list = (RecyclerView) host.find(host.id("list_operator"));
        assertTrue(host.waitFor(() -> list.getAdapter() != null, 5000));
        host.pick("list_operator", row);
        assertTrue(on(Mobiles.class));
    }

    void recharge(int row, String number, String amount) {
        operator(row);
        host.type("textMob", number);
        host.type("textAmt", amount);
        host.tap("Proceed");
        host.tap("Confirm");
    }

    JSONObject last() throws Exception {
        JSONArray t = host.server.section("retailer").getJSONArray("transactions");
        return t.getJSONObject(t.length() - 1);
    }

    @Test
    public void prepaidRecharge() throws Exception {
        open("Mobile");
        operator(0);
        assertEquals("Airtel", ((TextView) host.find(host.id("selectop"))).getText().toString());
        host.type("textMob", "9812345678");
        host.type("textAmt", "100");
        host.tap("Proceed");
        assertTrue(host.shows("₹2.5"));
        host.tap("Confirm");
        assertTrue(host.waitFor(() -> host.shows("RECHARGE SUCCESS"), 5000));
        assertEquals(24902.5, user.getDouble("balance"), 0.001);
        assertEquals("SUCCESS", last().getString("status"));
        host.tap("OK");
        assertTrue(on(MainActivity.class));
    }

    @Test
    public void postpaidRecharge() throws Exception {
        open("Mobile");
        host.tap("Postpaid");
        recharge(0, "9812345678", "500");
        assertTrue(host.waitFor(() -> host.shows("RECHARGE SUCCESS"), 5000));
        assertEquals("Postpaid", last().getString("type"));
        assertEquals(24501, user.getDouble("balance"), 0.001);
    }

    @Test
    public void dthRecharge() throws Exception {
        open("DTH");
        assertFalse(host.shows("Postpaid"));
        recharge(0, "1234567890", "300");
        assertTrue(host.waitFor(() -> host.shows("RECHARGE SUCCESS"), 5000));
        assertEquals("DTH", last().getString("service"));
        assertEquals("Tata Sky", last().getString("operator"));
        assertEquals(24709, user.getDouble("balance"), 0.001);
    }

    @Test
    public void serverDecidesPendingFailedAndDown() throws Exception {
        open("Mobile");
        recharge(3, "9812345678", "50");
        assertTrue(host.waitFor(() -> host.shows("Recharge Pending"), 5000));
        assertTrue(on(MainActivity.class));
        assertEquals("PENDING", last().getString("status"));
        open("Mobile");
        user.put("balance", 20.0);
        recharge(1, "9812345678", "100");
        assertTrue(host.waitFor(() -> host.shows("RECHARGE FAILED"), 5000));
        assertEquals("FAILED", last().getString("status"));
        assertEquals(20, user.getDouble("balance"), 0.001);
        host.tap("OK");
        open("Mobile");
        operator(2);
        assertTrue(host.shows("OPERATOR DOWN NOW"));
        host.tap("OK");
        assertTrue(on(MainActivity.class));
    }

    @Test
    public void amountMustBeTenToBalance() throws Exception {
        int records = host.server.section("retailer").getJSONArray("transactions").length();
        open("Mobile");
        operator(0);
        host.type("textMob", "9812345678");
        host.type("textAmt", "9");
        host.tap("Proceed");
        assertTrue(host.shows("Minimum Amount Must Be Rs 10/-"));
        host.type("textAmt", "25001");
        host.tap("Proceed");
        assertTrue(host.shows("Low Balance"));
        assertEquals(records, host.server.section("retailer").getJSONArray("transactions").length());
    }

    @Test
    public void rOfferFillsAmount() {
        open("Mobile");
        operator(0);
        host.type("textMob", "9812345678");
        host.tap("R-Offer");
        assertTrue(host.waitFor(() -> host.top() instanceof OperatorSelectionActivity_Roffer && host.shows("₹299"), 5000));
        host.pick("list_operator", 0);
        assertTrue(on(Mobiles.class));
        assertEquals("299", ((TextView) host.find(host.id("textAmt"))).getText().toString());
        operator(1);
        host.tap("R-Offer");
        assertTrue(host.shows("Offer Not Valid For This Operator"));
    }

    /** Opens the all-transaction report and taps the receipt button of the row with this status. */
    void receipt(String status) {
        host.tap("Reports");
        host.tap("All Transactions");
        boolean shown = host.waitFor(() -> host.find(host.id("recycle")) instanceof ListView
                && ((ListView) host.find(host.id("recycle"))).getAdapter() != null, 5000);
        assertTrue(host.screen(), shown);
        ListView list = (ListView) host.find(host.id("recycle"));
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (((TextView) row.findViewById(host.id("txnstatus"))).getText().toString().contains(status)) {
                row.findViewById(host.id("btnss")).performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no " + status + " row");
    }

    @Test
    public void receiptsAndComplaint() throws Exception {
        open("Mobile");
        recharge(0, "9812345678", "100");
        assertTrue(host.waitFor(() -> host.shows("RECHARGE SUCCESS"), 5000));
        host.tap("OK");
        open("Mobile");
        recharge(3, "9812345678", "50");
        assertTrue(on(MainActivity.class));
        receipt("SUCCESS");
        assertTrue(on(TxnSuccess.class));
        assertTrue(host.shows("Recharge SUCCESS"));
        for (int i = 0; i < 3; i++) host.back();
        for (String answer : new String[]{"SUCCESS", "Already Complained"}) {
            assertTrue(on(MainActivity.class));
            receipt("PENDING");
            assertTrue(on(TxnPending.class));
            host.tap("Raise Complaint");
            host.tap("Yes");
            assertTrue(host.waitFor(() -> host.shows(answer), 5000));
            host.tap("OK");
        }
        assertEquals("Transaction Pending Complaint", last().getString("complaint"));
    }
}
