package com.mellenix.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.mellenix.in.devtools.Host;
import com.pelbevik.aepslib.AepsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home after login and PIN: balance, notice, refresh, tiles, session expiry, offline. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Host host;
    JSONObject user;

    @Before
    public void home() throws Exception {
        host = new Host();
        user = host.server.section("retailer").getJSONArray("users").getJSONObject(0);
        host.home();
    }

    boolean on(Class<?> screen) {
        boolean ok = host.waitFor(() -> screen.isInstance(host.top()), 5000);
        if (!ok) System.out.println("[test] expected " + screen.getSimpleName() + ", on " + host.screen());
        return ok;
    }

    @Test
    public void showsBalanceNoticeAndRefreshes() throws Exception {
        assertTrue(host.waitFor(() -> host.shows("₹25,000"), 5000));
        host.tap("note");
        assertEquals(user.getString("notimsg"), ((TextView) host.find(host.id("txtnoti"))).getText().toString());
        host.tap("canc");
        user.put("balance", 24500.0);
        host.tap("Refresh");
        assertTrue(host.waitFor(() -> host.shows("₹24,500"), 5000));
    }

    @Test
    public void tilesOpenTheirScreens() {
        Object[][] tiles = {{"Mobile", Mobiles.class}, {"DTH", DTHS.class}, {"Electricity", Electricity_State.class},
                {"Money Transfer", Dmt_Number_Check.class}, {"AEPS", AepsActivity.class},
                {"Fund Request", BalanceRequestCredit.class}, {"Bank Details", BankDetails.class},
                {"CMS", MainActivity_tab.class}, {"Profile", MyAccount.class},
                {"Support", com.mellenix.in.SpotMoney.ContactUs.class}, {"Reports", Histories.class}};
        for (Object[] t : tiles) {
            host.waitFor(() -> !host.shows("Please wait..."), 5000);
            host.tap((String) t[0]);
            assertTrue((String) t[0], on((Class<?>) t[1]));
            host.top().finish();
            assertTrue(on(MainActivity.class));
        }
    }

    @Test
    public void sessionExpiredLogsOut() throws Exception {
        user.put("status", "0");
        host.tap("Refresh");
        assertTrue(on(Login.class));
        assertEquals(null, new SessionManager(host.app).getUserDetails().get("eid"));
    }

    @Test
    public void offlineThenBackOnline() {
        host.online(false);
        assertTrue(on(InternetGone.class));
        host.online(true);
        assertTrue(on(MainActivityPin.class));
    }
}
