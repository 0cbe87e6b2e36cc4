package com.mellenix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenix.in.devtools.Host;
import com.mellenix.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Histories and the reports it opens, computed by the stand-in from today's records. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    static String day(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** A record as the app's earlier jobs leave it in the stand-in, dated today. */
    void record(String id, String service, String number, double amount, String status, Object... extra) throws Exception {
        JSONObject t = StubServer.obj("id", id, "uid", "1001", "date", day(0) + " 10:00:00", "service", service,
                "number", number, "operator", "Airtel", "amount", amount, "status", status, "commission", 0, "charge", 0, "complaint", "");
        for (int i = 0; i < extra.length; i += 2) t.put((String) extra[i], extra[i + 1]);
        host.server.section("retailer").getJSONArray("transactions").put(t);
    }

    /** From the start: login, app PIN, home's Reports tile. */
    void histories() throws Exception {
        host.home();
        loaded();
        host.tap("Reports");
        assertTrue(host.top() instanceof Histories);
        loaded();
    }

    /** Waits until the loader is gone. */
    void loaded() {
        host.waitFor(() -> host.windows().size() == 1, 8000);
    }

    String text(String id) {
        return ((TextView) host.find(host.id(id))).getText().toString();
    }

    /** Taps a report button and returns its list. */
    ListView open(String button) {
        host.tap(button);
        loaded();
        return (ListView) host.find(host.id("recycle"));
    }

    static String row(ListView l, int i) {
        List<String> out = new ArrayList<>();
        texts(l.getAdapter().getView(i, null, l), out);
        return String.join("|", out);
    }

    static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    void pick(String button, int daysBack) {
        host.tap(button);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] ymd = day(daysBack).split("-");
        d.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    @Test
    public void historiesShowsTotalsOfTheRangeAndRefusesOverTenDays() throws Exception {
        record("T1", "Recharge", "9812345678", 100, "SUCCESS", "commission", 3);
        record("T2", "Recharge", "9812345678", 50, "PENDING");
        record("T3", "DTH", "3012345678", 30, "FAILED");
        record("T4", "Recharge", "9812345678", 20, "REFUND");
        record("T5", "DMT", "9876501234", 1000, "SUCCESS", "charge", 10);
        record("T6", "Fund", "", 5000, "SUCCESS");
        record("T7", "Recharge", "9812345678", 7, "SUCCESS", "date", day(2) + " 09:00:00");
        histories();
        assertEquals("₹1100.00|₹50.00|₹20.00|₹30.00|₹3.00|₹10.00",
                String.join("|", text("suc"), text("pen"), text("ref"), text("fail"), text("comm"), text("scharg")));

        pick("fromdate", 20);
        pick("todate", 0);
        host.tap("Show");
        assertEquals("Dates Should be Between 10 Days Only", ShadowToast.getTextOfLatestToast());
        host.tap("All Transactions");
        assertTrue(host.top() instanceof Histories);

        pick("fromdate", 2);
        host.tap("Show");
        loaded();
        assertEquals("₹1107.00", text("suc"));

        pick("fromdate", 0);
        pick("todate", 2);
        ShadowToast.reset();
        host.tap("Show");
        assertEquals("Dates Should be Between 10 Days Only", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allTransactionsListsSearchesRefreshesAndOpensReceipts() throws Exception {
        record("T1", "Recharge", "9812345678", 100, "SUCCESS", "commission", 3, "balance", 24900);
        record("T2", "DTH", "3012345678", 30, "FAILED");
        record("T3", "Recharge", "9812345679", 50, "PENDING");
        record("T4", "Fund", "", 5000, "SUCCESS");
        histories();
        ListView l = open("All Transactions");
        assertEquals(4, l.getAdapter().getCount());
        assertTrue(row(l, 0), row(l, 0).contains("Amount:- ₹100.00|YourCost:- ₹97.00|Balance:- ₹24900|Status:- SUCCESS"));
        assertTrue(row(l, 3), row(l, 3).contains("Provider:- Credit Bal|Number:- NA|Amount:- ₹5000.00"));

        host.type("inputSearch", "pending");
        assertEquals(1, l.getAdapter().getCount());
        host.type("inputSearch", "");
        Class<?>[] receipts = {TxnSuccess.class, TxnFailed.class, TxnPending.class};
        for (int i = 0; i < 3; i++) {
            l.getAdapter().getView(i, null, l).findViewById(host.id("btnss")).performClick();
            loaded();
            Activity receipt = host.top();
            assertEquals(receipts[i], receipt.getClass());
            assertEquals("T" + (i + 1), receipt.getIntent().getStringExtra("ssipayid"));
            host.back();
            loaded();
        }

        record("T5", "Electricity", "1234567", 800, "SUCCESS");
        host.tap("⟳");
        loaded();
        assertEquals(5, ((ListView) host.find(host.id("recycle"))).getAdapter().getCount());
    }

    @Test
    public void moneyTransfersFundsRefundsAndComplaints() throws Exception {
        record("D1", "DMT", "9876501234", 2000, "SUCCESS", "charge", 20, "sendermob", "9876501234", "acno", "50100012345678",
                "ifscno", "HDFC0000123", "name", "Anil Sharma", "mode", "DPN", "bankrefno", "515408812345");
        record("F1", "Fund", "", 5000, "SUCCESS", "pmode", "IMPS", "remark", "HDFC Bank", "ref", "UTR1", "balance", 30000);
        record("F2", "Fund", "", 700, "PENDING", "pmode", "UPI", "remark", "ICICI Bank", "ref", "UTR2");
        record("R1", "Recharge", "9812345678", 20, "REFUND", "refunddate", day(0) + " 12:00:00");
        record("C1", "Recharge", "9812345679", 50, "PENDING", "complaint", "Pending", "cdate", day(0) + " 11:00:00");
        histories();
        ListView l = open("Money Transfer History");
        assertEquals(1, l.getAdapter().getCount());
        assertTrue(row(l, 0), row(l, 0).contains("Remitter Mobile:- 9876501234|Account No:- 50100012345678|IFSC Code:- HDFC0000123|"
                + "Holder Name:- Anil Sharma|Mode:- IMPS|Amount:- ₹2000.00|Status:- SUCCESS"));
        host.back();

        l = open("Fund Received");
        assertEquals("Total Amount: ₹5,000", text("tamt"));
        assertEquals(2, l.getAdapter().getCount());
        assertTrue(row(l, 0), row(l, 0).endsWith("CreditAmt:- ₹5,000|DebitAmt:- ₹0|Balance:- ₹30,000|Pmode:- IMPS|Bank :- HDFC Bank|Txn Status:- APPROVE|Ref No:- UTR1"));
        List<Intent> outside = new ArrayList<>();
        host.otherApps.add(i -> {
            outside.add(i);
            return null;
        });
        l.getAdapter().getView(1, null, l).findViewById(host.id("btnss")).performClick();
        loaded();
        assertTrue(outside.get(0).getDataString(), outside.get(0).getDataString().startsWith("https://api.whatsapp.com/send?phone=910000000000&text=Hello%20Team%2C%0AKindly"));
        host.back();

        l = open("Refund Report");
        assertEquals(1, l.getAdapter().getCount());
        assertTrue(row(l, 0), row(l, 0).contains("Mobile No:- 9812345678|TXN Amt:- ₹20|Refund Amt:- ₹20"));
        host.back();

        l = open("Complaints");
        assertEquals(1, l.getAdapter().getCount());
        assertTrue(row(l, 0), row(l, 0).endsWith("Number:- 9812345679|Amt:- ₹50|Status:- Pending|YourCost:- ₹50"));
    }

    @Test
    public void commissionShowsSummaryThenServicesAndClosesWithoutData() throws Exception {
        record("T1", "Recharge", "9812345678", 100, "SUCCESS", "commission", 3);
        record("T2", "DTH", "3012345678", 200, "FAILED");
        record("E1", "Electricity", "1234567", 800, "SUCCESS", "commission", 4);
        record("D1", "DMT", "9876501234", 1000, "SUCCESS", "charge", 10);
        record("F1", "Fund", "", 5000, "SUCCESS");
        histories();
        host.tap("Commission Report");
        loaded();
        assertEquals("₹5000.00|₹7.00|₹10.00|₹25000.00", String.join("|", text("addbal"), text("commission"), text("surcharge"), text("closingbal")));
        assertEquals("Count :- 2|Success :- ₹100.00|Cashback :- ₹3.00|Count :- 1|Success :- ₹800.00|Count :- 1|DMT Charge :- ₹10.00",
                String.join("|", text("rcount"), text("rs"), text("rc"), text("ecount"), text("es"), text("mcount"), text("msc")));
        host.back();

        host.server.section("retailer").put("transactions", new org.json.JSONArray());
        host.tap("Commission Report");
        loaded();
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof Histories);
    }

    @Test
    public void searchNeedsTenDigitsAndShowsRowsAgainAfterAnEmptyResult() throws Exception {
        record("T1", "Recharge", "9812399999", 100, "SUCCESS");
        histories();
        host.tap("Search Transaction");
        host.type("edmob", "981234567");
        host.tap("Search");
        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast());

        host.type("edmob", "9000000000");
        host.tap("Search");
        loaded();
        ListView l = (ListView) host.find(host.id("recycle"));
        assertEquals(View.GONE, l.getVisibility());
        assertTrue(host.shows("No Data Found"));

        host.type("edmob", "9812399999");
        host.tap("Search");
        loaded();
        assertEquals(View.VISIBLE, l.getVisibility());
        assertEquals(View.GONE, host.find(host.id("nodata")).getVisibility());
        assertTrue(row(l, 0), row(l, 0).contains("Number:- 9812399999|Amount:- ₹100.00|YourCost:- ₹100|"));
    }
}
