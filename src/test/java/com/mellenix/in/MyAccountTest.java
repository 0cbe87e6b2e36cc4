package com.mellenix.in;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.mellenix.in.SpotMoney.ContactUs;
import com.mellenix.in.devtools.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Home's profile, bank details and contact tiles. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
    final Host host = new Host();

    @Test
    public void profileBankDetailsAndContact() throws Exception {
        List<Intent> outside = new ArrayList<>();
        host.otherApps.add(i -> {
            if (Intent.ACTION_VIEW.equals(i.getAction())) outside.add(i);
            return null;
        });
        DmtTest.tile(host, "Profile");
        DmtTest.waitTop(host, MyAccount.class);
        assertTrue(host.screen(), host.shows("Name: Ravi Kumar") && host.shows("Mobile: 9876543210"));
        host.back();
        DmtTest.tile(host, "Bank Details");
        DmtTest.waitTop(host, BankDetails.class);
        assertTrue(host.shows("HDFC bank Example Payee- 000000000002"));
        host.back();
        DmtTest.tile(host, "Support");
        DmtTest.waitTop(host, ContactUs.class);
        host.tap("WhatsApp");
        assertTrue(outside.get(0).getDataString().startsWith("https://wa.me/"));
        host.tap("Terms & Conditions");
        WebView terms = (WebView) host.find(host.id("webv"));
        assertTrue(Shadows.shadowOf(terms).getLastLoadedUrl().contains("terms_condition"));
    }
}
