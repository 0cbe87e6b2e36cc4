/*
 * Stand-in for the retailer API (com.mellenix.in.URLS, under /retailer/): users, sessions,
 * balance and the transaction records that every retailer path shares. Part of StubServer.
 */
package com.mellenix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class RetailerApi {

    static void register(StubServer s) {
    }

    static JSONObject retailer(StubServer s) {
        return s.section("retailer");
    }

    /** The user with this id (the app's `uid`), or null. */
    static JSONObject user(StubServer s, String uid) {
        return find(retailer(s).optJSONArray("users"), "id", uid);
    }

    static JSONObject userByMobile(StubServer s, String mobile) {
        return find(retailer(s).optJSONArray("users"), "mobile", mobile);
    }

    static JSONObject find(JSONArray a, String key, String value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) return o;
        }
        return null;
    }

    static double balance(JSONObject user) {
        return user.optDouble("balance", 0);
    }

    /** Adds delta (negative to debit) to the user's balance. */
    static void credit(JSONObject user, double delta) throws Exception {
        user.put("balance", Math.round((balance(user) + delta) * 100) / 100.0);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Records a transaction: uid, service (Recharge, DTH, Electricity, DMT, Fund, ...), number,
     * operator, amount, status (SUCCESS, FAILED, PENDING, REFUND), commission, charge, plus the
     * given extra fields. Every report is computed from these records.
     */
    static JSONObject record(StubServer s, String uid, String service, String number, String operator,
                             double amount, String status, double commission, double charge,
                             Object... extra) throws Exception {
        JSONObject t = StubServer.obj("id", s.newId("TX"), "uid", uid, "date", now(), "service", service,
                "number", number, "operator", operator, "amount", amount, "status", status,
                "commission", commission, "charge", charge, "complaint", "");
        for (int i = 0; i < extra.length; i += 2) t.put((String) extra[i], extra[i + 1]);
        retailer(s).getJSONArray("transactions").put(t);
        return t;
    }

    /** The user's records whose date (yyyy-MM-dd) lies in [from, to]. */
    static JSONArray records(StubServer s, String uid, String from, String to) {
        JSONArray out = new JSONArray();
        JSONArray all = retailer(s).optJSONArray("transactions");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject t = all.optJSONObject(i);
            String day = t.optString("date").substring(0, 10);
            if (t.optString("uid").equals(uid) && day.compareTo(from.trim()) >= 0 && day.compareTo(to.trim()) <= 0) {
                out.put(t);
            }
        }
        return out;
    }
}
