package com.mellalix.payment.kit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mellenix.in.devtools.Host;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kit's host part: starts the entry for a result as Credit Pay's pay screen does, and reads what it returns. */
@RunWith(RobolectricTestRunner.class)
public abstract class KitTestBase {
    static final int CC = 0, DC = 1, SAVED = 2, NB = 3, UPI = 4, WALLET = 5, EMI = 6, ATM = 7, OLA = 8;
    Host host;
    Activity entry;

    void open(String accessKey) {
        if (host == null) host = new Host();
        if (entry == null) {
            host.app.registerActivityLifecycleCallbacks(new ActivityCreated() {
                @Override
                public void onActivityCreated(Activity a, Bundle b) {
                    if (a instanceof PWECouponsActivity) entry = a;
                }
            });
        }
        host.launch(PWECouponsActivity.class, new Intent(host.app, PWECouponsActivity.class)
                .putExtra("access_key", accessKey).putExtra("pay_mode", "test"));
        see("Net Banking");
    }

    void open(int mode) {
        open("PAYKEY100001");
        pick("list_payment_options", mode);
    }

    void see(String text) {
        assertTrue(text + " not on " + host.screen(), until(() -> host.shows(text)));
    }

    /** Runs the app, its frames among it, until the condition holds. */
    boolean until(java.util.function.BooleanSupplier done) {
        return host.waitFor(() -> {
            host.advance(10);
            return done.getAsBoolean();
        }, 10000);
    }

    void pick(String list, int row) {
        host.pick(list, row);
        host.advance(50);
    }

    /** The stand-in's record of a payment. */
    JSONObject payment(String key) throws Exception {
        org.json.JSONArray a = host.server.section("gateway").getJSONArray("payments");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("access_key").equals(key)) return a.getJSONObject(i);
        return null;
    }

    void card(String number, String cvv) {
        host.type("edit_card_number", number);
        host.type("edit_name_on_card", "Ravi Kumar");
        host.pick("spin_deb_exp_month", 12);
        host.pick("spin_deb_exp_yr", 2);
        host.type("edit_cvv_number", cvv);
    }

    /** The gateway's page posts the payment (the renderer's part); then the kit's result. */
    JSONObject pay() throws Exception {
        assertTrue(host.screen(), host.waitFor(() -> host.top() instanceof PWEProcessPaymentActivity, 10000));
        host.page();
        return result();
    }

    /** {result, code, response}: what the entry gave back to its caller. */
    JSONObject result() throws Exception {
        assertTrue(host.screen(), host.waitFor(entry::isFinishing, 15000));
        Intent i = shadowOf(entry).getResultIntent();
        return new JSONObject().put("result", i.getStringExtra("result")).put("code", shadowOf(entry).getResultCode())
                .put("response", new JSONObject(String.valueOf(i.getStringExtra("payment_response"))));
    }

    /** Only the creation of an activity matters here. */
    abstract static class ActivityCreated implements android.app.Application.ActivityLifecycleCallbacks {
        public void onActivityStarted(Activity a) { }
        public void onActivityResumed(Activity a) { }
        public void onActivityPaused(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        public void onActivityDestroyed(Activity a) { }
    }
}
