package com.pelbevik.aepslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.mellenix.in.MainActivity;
import com.mellenix.in.devtools.Host;
import com.mellenix.stub.StubServer;
import com.pelbevik.aepslib.fragments.MiniStatementFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/** AEPS from the home screen's tile: each job against the stand-in, with the RD service stand-in capturing. */
@RunWith(RobolectricTestRunner.class)
public class AepsTest {
    static final String AADHAAR = "234567890124";
    Host host;
    JSONObject account;

    @Before
    public void openAeps() throws Exception {
        host = new Host();
        account = host.server.section("aeps").getJSONArray("accounts").getJSONObject(0);
        host.home();
        host.tap("AEPS");
        assertTrue(on(AepsActivity.class));
    }

    boolean on(Class<?> screen) {
        return host.waitFor(() -> screen.isInstance(host.top()), 5000);
    }

    void tab(String title) {
        host.tap(title);
        host.frames(1000);
    }

    void fill(String aadhaar, int bank) {
        host.type("edittextMobileNo", "9876543210");
        assertTrue(host.waitFor(() -> ((Spinner) host.find(host.id("bank_name_spinner"))).getCount() > 1, 5000));
        host.pick("bank_name_spinner", bank);
        host.type("edittextAdharNo", aadhaar);
        host.tap("check_agent");
        host.tap("check_customer");
        host.pick("biometric_spinner_device", 1);
    }

    /** Fills the form, captures the finger, allows the permissions asked, and submits. */
    void submit(String aadhaar) {
        fill(aadhaar, 1);
        host.tap("Capture");
        assertTrue(host.shows("Capturing successful"));
        host.tap("Ok");
        host.tap("Submit");
        host.tap("Submit");
        host.waitFor(() -> host.shows("Print") || host.shows("balance"), 5000);
    }

    /** Done on the receipt hands the transaction back to the home screen. */
    JSONObject done() throws Exception {
        Activity aeps = host.top();
        host.tap("Done");
        assertTrue(on(MainActivity.class));
        assertEquals(Activity.RESULT_OK, shadowOf(aeps).getResultCode());
        return new JSONObject(shadowOf(aeps).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void balanceEnquiry() throws Exception {
        tab("Balance Enquiry");
        submit(AADHAAR);
        assertTrue(host.shows("₹ 5000.00"));
        assertTrue(host.shows("XXXXXXXX0124"));
        assertEquals("BALANCE ENQUIRY", done().getString("service"));
    }

    @Test
    public void cashWithdrawal() throws Exception {
        host.type("edittextAmount", "1500");
        submit(AADHAAR);
        assertTrue(host.shows("₹ 3500.00"));
        assertEquals(3500.0, account.getDouble("balance"), 0);
        assertEquals("1500.00", done().getString("transactionAmount"));
    }

    @Test
    public void withdrawalOverBalanceStaysOnForm() throws Exception {
        host.type("edittextAmount", "9000");
        submit(AADHAAR);
        assertTrue(host.shows("Insufficient balance in the customer's account"));
        host.tap("OK");
        assertTrue(host.shows("Capture"));
        assertEquals(5000.0, account.getDouble("balance"), 0);
    }

    @Test
    public void miniStatementListsRowsAndPrints() {
        tab("Mini Statement");
        submit(AADHAAR);
        assertTrue(host.shows("₹3000.00 Cr"));
        assertTrue(host.shows("₹250.00 Dr"));
        host.tap("Print");
        host.advance(200);
        assertTrue(host.find(host.id("ivLogo")).getVisibility() == View.VISIBLE && !host.shows("Print"));
    }

    @Test
    public void missingRdServiceIsDownloadedIntoTheAppsOwnFolder() {
        shadowOf(host.app.getPackageManager()).removePackage(com.mellenix.stub.RdService.PACKAGE);
        tab("Mini Statement");
        fill(AADHAAR, 1);
        host.tap("Capture");
        assertTrue(host.shows("Morpho RD Service is not installed. Download and install it now?"));
        host.tap("Ok"); // the first time asks for the storage permission
        host.tap("Capture");
        host.tap("Ok");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(new File(host.app.getExternalFilesDir(null), "Morpho.apk").getPath(),
                shadowOf(downloads.getRequest(0)).getDestination().getPath());
        java.util.List<Intent> installs = new java.util.ArrayList<>();
        host.otherApps.add(i -> {
            if (Intent.ACTION_INSTALL_PACKAGE.equals(i.getAction())) installs.add(i);
            return null;
        });
        host.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        assertTrue(host.waitFor(() -> installs.size() == 1, 5000));
        assertEquals("content://com.pelbevik.aepslib.provider/external/Morpho.apk", installs.get(0).getDataString());
    }

    @Test
    public void bankListArrivingAfterLeavingAepsIsDropped() throws Exception {
        host.back();
        assertTrue(on(MainActivity.class));
        java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
        java.util.function.Function<StubServer.Req, Object> banks = host.server.routes.get("/aeps/v1/banklist");
        host.server.routes.put("/aeps/v1/banklist", r -> {
            try {
                left.await(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return banks.apply(r);
        });
        try {
            host.tap("AEPS");
            assertTrue(on(AepsActivity.class));
            MiniStatementFragment tab = (MiniStatementFragment) ((AepsActivity) host.top()).getSupportFragmentManager().getFragments().get(0);
            host.back();
            assertTrue(on(MainActivity.class));
            left.countDown();
            assertTrue(host.waitFor(() -> tab.bankDataList.size() > 1, 5000));
        } finally {
            host.server.routes.put("/aeps/v1/banklist", banks);
        }
    }

    @Test
    public void badAadhaarAndNoBankRefusedThenBackHome() {
        host.type("edittextAmount", "100");
        fill("234567890125", 1);
        host.tap("Capture");
        assertTrue(host.shows("Invalid ADHAAR No."));
        fill(AADHAAR, 0);
        host.tap("Capture");
        assertTrue(host.shows("Please select bank name."));
        host.back();
        assertTrue(on(MainActivity.class));
    }
}
