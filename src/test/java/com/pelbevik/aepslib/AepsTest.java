package com.pelbevik.aepslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.mellenix.in.devtools.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AepsTest {
    Host host;
    JSONObject account;

    @Before
    public void open() throws Exception {
        host = new Host();
        account = host.server.section("aeps").getJSONArray("accounts").getJSONObject(0);
        host.launch(AepsActivity.class, new Intent(host.app, AepsActivity.class).putExtra("agent_id", "YOUR_AGENT_ID")
                .putExtra("developer_id", "YOUR_DEVELOPER_ID").putExtra("password", "YOUR_AEPS_PASSWORD")
                .putExtra("primary_color", R.color.colorPrimary).putExtra("accent_color", R.color.colorAccent)
                .putExtra("primary_dark_color", R.color.colorPrimaryDark).putExtra("clientTransactionId", "2612171200001234567")
                .putExtra("bankVendorType", "ICICI"));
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

    @Test
    public void balanceEnquiry() throws Exception {
        host.tap("Balance Enquiry");
        host.frames(1000);
        androidx.viewpager.widget.ViewPager p = host.top().findViewById(R.id.aeps_pager);
        System.out.println("current " + p.getCurrentItem() + " w " + p.getWidth() + " sx " + p.getScrollX());
        for (int i = 0; i < p.getChildCount(); i++) { android.view.View c = p.getChildAt(i); android.graphics.Rect r = new android.graphics.Rect();
            System.out.println("child " + i + " left " + c.getLeft() + " w " + c.getWidth() + " vis " + c.getGlobalVisibleRect(r) + r); }
        fill("234567890124", 1);
        System.out.println(host.screen());
        host.tap("Capture");
        System.out.println(host.screen());
        host.tap("Ok");
        host.tap("Submit");
        host.tap("Submit");
        host.waitFor(() -> host.shows("Print"), 5000);
        System.out.println(host.screen());
    }
}
