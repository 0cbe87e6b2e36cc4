package com.mellenix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellenix.in.FundReceivedHistory.FundReceivedHistory;
import com.mellenix.in.devtools.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fund request: refused while a field is missing; submitted, it shows pending in the fund-received history. */
@RunWith(RobolectricTestRunner.class)
public class FundRequestTest {
    final Host host = new Host();

    void submitShows(String text) {
        host.tap("Submit");
        assertTrue(host.screen(), host.waitFor(() -> host.shows(text), 5000));
    }

    @Test
    public void fundRequestShowsInFundHistory() throws Exception {
        DmtTest.tile(host, "Fund Request");
        DmtTest.waitTop(host, BalanceRequestCredit.class);
        submitShows("Input Required");
        host.type("edamt", "5000");
        submitShows("Invalid Or Empty Bank Name");
        host.tap("edbank");
        host.tap("HDFC Bank");
        host.type("edref", "");
        submitShows("Invalid Or Empty Ref Number");
        host.tap("edpmode");
        host.tap("NEFT");
        host.type("edref", "UTR778899");
        submitShows("Request Submitted Successfully");
        host.tap("btnok");
        DmtTest.waitTop(host, MainActivity.class);
        assertEquals(25000, host.server.section("retailer").getJSONArray("users").getJSONObject(0).getDouble("balance"), 0.001);
        DmtTest.tile(host, "Reports");
        DmtTest.waitTop(host, Histories.class);
        host.tap("Fund Received");
        DmtTest.waitTop(host, FundReceivedHistory.class);
        assertTrue(host.screen(), host.shows("Ref No:- UTR778899") && host.shows("Txn Status:- PENDING") && host.shows("Pmode:- NEFT"));
    }
}
