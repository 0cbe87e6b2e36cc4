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

    interface Handler {
        Object apply(StubServer.Req r) throws Exception;
    }

    static void handle(StubServer s, String path, Handler h) {
        s.routes.put("/retailer/" + path, r -> {
            try {
                return h.apply(r);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Sends an OTP to the mobile and keeps it under a new reference, which is returned. */
    static String sendOtp(StubServer s, String uid, String mobile) throws Exception {
        String ref = s.newId("REF");
        JSONObject otps = retailer(s).optJSONObject("otps");
        if (otps == null) retailer(s).put("otps", otps = new JSONObject());
        otps.put(ref, StubServer.obj("uid", uid, "otp", s.sms(mobile)));
        return ref;
    }

    static boolean otpOk(StubServer s, StubServer.Req r) {
        JSONObject otps = retailer(s).optJSONObject("otps");
        JSONObject o = otps == null ? null : otps.optJSONObject(r.get("ref_no"));
        return o != null && o.optString("uid").equals(r.get("uid")) && o.optString("otp").equals(r.get("otp"));
    }

    static JSONObject status(String status, String msg) {
        return StubServer.result(StubServer.obj("status", status, "msg", msg));
    }

    static JSONObject who(JSONObject u, String status, String msg) {
        return StubServer.result(StubServer.obj("status", status, "msg", msg, "id", u.optString("id"),
                "mobile", u.optString("mobile"), "name", u.optString("name")));
    }

    static void register(StubServer s) {
        handle(s, "login", r -> {
            JSONObject u = userByMobile(s, r.get("mobile"));
            if (u == null || !u.optString("password").equals(r.get("password"))) return status("0", "Invalid Credentials");
            if (u.optBoolean("api_user")) return status("3", "Access Denied For API User");
            if (u.optBoolean("otp_login")) return who(u, "2", sendOtp(s, u.optString("id"), u.optString("mobile")));
            return who(u, "1", "Login Successful");
        });
        handle(s, "login_otp", r -> otpOk(s, r) ? status("1", "Login Successful") : status("0", "Invalid otp"));
        handle(s, "forgot_password_otp", r -> {
            JSONObject u = userByMobile(s, r.get("mobile"));
            if (u == null) return status("0", "Invalid Credentials");
            String ref = sendOtp(s, u.optString("id"), u.optString("mobile"));
            JSONObject o = who(u, "1", ref);
            o.getJSONArray("result").getJSONObject(0).put("otp_ref", ref);
            return o;
        });
        handle(s, "forgot_password_match", r -> otpOk(s, r) ? status("1", "OTP Matched") : status("0", "Invalid otp"));
        handle(s, "reset_password", r -> {
            JSONObject u = user(s, r.get("uid"));
            if (u == null || !otpOk(s, r) || r.get("password").isEmpty()) return status("0", "Invalid otp");
            u.put("password", r.get("password"));
            retailer(s).getJSONObject("otps").remove(r.get("ref_no"));
            return status("1", "Password Changed");
        });
        handle(s, "register", r -> {
            if (r.get("mobile").length() < 10 || r.get("password").isEmpty()) return status("0", "Mobile and Password Required");
            if (userByMobile(s, r.get("mobile")) != null) return status("0", "Mobile Number already Register!");
            JSONArray users = retailer(s).getJSONArray("users");
            users.put(StubServer.obj("id", s.newId(""), "mobile", r.get("mobile"),
                    "password", r.get("password"), "name", r.get("name"), "email", r.get("email"), "balance", 0.0,
                    "app_pin", "", "otp_login", false, "status", "1", "appversion", "1.0", "maintenance", "1",
                    "notimsg", "Welcome!"));
            return status("1", "Registration Successful");
        });
        handle(s, "app_pin_set", r -> {
            JSONObject u = user(s, r.get("uid"));
            if (u == null || r.get("app_pin").isEmpty()) return status("0", "something went wrong");
            return status("1", sendOtp(s, u.optString("id"), u.optString("mobile")));
        });
        handle(s, "app_pin_add", r -> {
            JSONObject u = user(s, r.get("uid"));
            if (u == null || !otpOk(s, r)) return status("0", "Invalid otp");
            u.put("app_pin", r.get("app_pin"));
            retailer(s).getJSONObject("otps").remove(r.get("ref_no"));
            return status("1", "PIN Set");
        });
        handle(s, "app_pin_verify", r -> {
            JSONObject u = user(s, r.get("uid"));
            if (u == null) return status("0", "Session Expire,Kindly Login");
            if (u.optString("app_pin").isEmpty()) return status("0", "Set your App PIN first");
            return u.optString("app_pin").equals(r.get("app_pin")) ? status("1", "OK") : status("0", "Invalid PIN");
        });
        handle(s, "get_balance", r -> {
            JSONObject u = user(s, r.get("uid"));
            if (u == null || u.optString("status").equals("0")) return status("0", "Session Expire");
            return StubServer.result(StubServer.obj("status", "1", "msg", "OK", "balance", balance(u),
                    "appversion", u.optString("appversion"), "maintenance", u.optString("maintenance"),
                    "notimsg", u.optString("notimsg")));
        });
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
