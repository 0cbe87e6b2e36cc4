/*
 * Stand-in for the Credit Pay API (com.mellenix.in.SpotMoney.URLS), paths under /creditpay/. Part of
 * StubServer. Its own accounts, KYC, senders, payees and card payments live in the "creditpay"
 * section; a payment is opened at the gateway stand-in and settles only when the gateway was paid.
 */
package com.mellenix.stub;

import static com.mellenix.stub.RetailerApi.find;
import static com.mellenix.stub.RetailerApi.status;
import static com.mellenix.stub.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class CreditPayApi {

    static void handle(StubServer s, String path, RetailerApi.Handler h) {
        s.routes.put("/creditpay/" + path, r -> {
            try {
                return h.apply(r);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static JSONObject cp(StubServer s) {
        return s.section("creditpay");
    }

    static JSONArray list(StubServer s, String name) throws Exception {
        return cp(s).getJSONArray(name);
    }

    static JSONObject user(StubServer s, String uid) throws Exception {
        return find(list(s, "users"), "uid", uid);
    }

    static java.util.List<JSONObject> each(JSONArray a) {
        java.util.List<JSONObject> l = new java.util.ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Sum of the user's paid (not refunded) card payments whose date starts with the prefix. */
    static double used(StubServer s, String uid, String prefix) throws Exception {
        double sum = 0;
        for (JSONObject t : each(list(s, "transactions"))) {
            if (t.getString("uid").equals(uid) && t.getString("status").matches("[01]") && !t.optString("dstatus").equals("1")
                    && t.getString("request_date").startsWith(prefix)) sum += t.getDouble("amount");
        }
        return sum;
    }

    /** An OTP for the mobile kept under a new reference. */
    static JSONObject otp(StubServer s, String id, String mobile) throws Exception {
        JSONObject o = obj("refno", s.newId("REF"), "id", id, "otp", s.sms(mobile));
        list(s, "otps").put(o);
        return o;
    }

    static boolean otpOk(StubServer s, StubServer.Req r, String otpField) throws Exception {
        JSONObject o = find(list(s, "otps"), "refno", r.get("refno"));
        return o != null && o.optString("id").equals(r.get("id")) && o.optString("otp").equals(r.get(otpField));
    }

    static void register(StubServer s) {
        handle(s, "register", r -> {
            if (find(list(s, "users"), "mobile", r.get("mobile")) != null) return status("0", "Mobile Number already Register!");
            if (r.get("mobile").length() != 10 || r.get("password").isEmpty()) return status("0", "Invalid Details");
            String uid = s.newId("CP");
            list(s, "signups").put(obj("uid", uid, "name", r.get("name"), "email", r.get("email"), "mobile", r.get("mobile"),
                    "password", r.get("password"), "kyc", "0", "status", "1"));
            JSONObject o = otp(s, uid, r.get("mobile"));
            return StubServer.result(obj("status", "1", "msg", "OTP Sent", "refno", o.get("refno"), "id", uid));
        });
        handle(s, "addregister", r -> {
            JSONObject u = find(list(s, "signups"), "uid", r.get("id"));
            if (u == null || !otpOk(s, r, "otp")) return status("0", "Invalid otp");
            list(s, "users").put(u);
            return status("1", "Registered Successfully");
        });
        handle(s, "login", r -> {
            JSONObject u = find(list(s, "users"), "mobile", r.get("mobile"));
            if (u == null || !u.getString("password").equals(r.get("password"))) return status("0", "Invalid Mobile Number Or Password");
            return StubServer.result(obj("status", "1", "msg", "Login Successfully", "uid", u.get("uid"), "email", u.get("email"),
                    "mobile_no", u.get("mobile"), "name", u.get("name")));
        });
        handle(s, "forgot_pass_otp", r -> {
            JSONObject u = find(list(s, "users"), "mobile", r.get("mobile"));
            if (u == null) return status("0", "Mobile Number Not Registered");
            JSONObject o = otp(s, u.getString("uid"), r.get("mobile"));
            return StubServer.result(obj("status", "1", "msg", "OTP Sent", "refno", o.get("refno"), "id", o.get("id")));
        });
        handle(s, "forgot_password", r -> {
            if (!otpOk(s, r, "otp") || r.get("password").isEmpty()) return status("0", "Invalid otp");
            user(s, r.get("id")).put("password", r.get("password"));
            return status("1", "Password Changed Successfully");
        });
        handle(s, "check_user_kyc", r -> {
            JSONObject u = user(s, r.get("user_id"));
            return u != null && u.optString("kyc").equals("1") ? status("1", "KYC Approved") : status("0", "KYC Pending");
        });
        handle(s, "user_kyc", r -> {
            JSONObject u = user(s, r.get("user_id"));
            if (u == null || r.get("pan_no").isEmpty() || r.get("aadhaar_no").isEmpty()) return status("0", "Invalid KYC Details");
            u.put("pan_no", r.get("pan_no")).put("aadhaar_no", r.get("aadhaar_no")).put("address", r.get("address"));
            return status("1", "KYC Details Saved");
        });
        handle(s, "user_documents", r -> {
            JSONObject u = user(s, r.get("user_id"));
            if (u == null || !u.has("pan_no") || r.get("pan_image").isEmpty() || r.get("aadhaar_image").isEmpty())
                return status("0", "Kindly Submit KYC Details");
            u.put("kyc", "1").put("documents", 2);
            return status("1", "KYC Submitted Successfully");
        });
        handle(s, "user_kyc_card_image", r -> {
            JSONObject t = find(list(s, "transactions"), "id", r.get("id"));
            if (t == null || !t.getString("uid").equals(r.get("user_id")) || !t.optString("card_status").equals("1")
                    || r.get("card_image").isEmpty()) return status("0", "Invalid Request");
            t.put("card_status", "2");
            return status("1", "Card Image Uploaded, Verification Pending");
        });
        handle(s, "service_check", r -> {
            JSONObject u = user(s, r.get("uid"));
            if (u == null) return status("0", "Invalid User");
            String today = now().substring(0, 10);
            JSONObject o = new JSONObject(cp(s).getJSONObject("settings").toString()).put("status", "1").put("msg", "OK")
                    .put("user_staus", u.getString("status")).put("d_transation", String.valueOf(used(s, u.getString("uid"), today)))
                    .put("m_transation", String.valueOf(used(s, u.getString("uid"), today.substring(0, 7))));
            return StubServer.result(o);
        });
        handle(s, "remitter_details", r -> {
            JSONObject x = find(list(s, "remitters"), "uid", r.get("uid"));
            if (x == null) return status("0", "Sender Not Found");
            if (!x.optBoolean("validated")) s.sms(r.get("mobile"));
            return StubServer.result(obj("status", x.optBoolean("validated") ? "1" : "2", "msg", "Sender Found", "sender_id", x.get("sender_id")));
        });
        handle(s, "remitter_add", r -> {
            if (user(s, r.get("uid")) == null || r.get("fname").isEmpty()) return status("0", "Invalid Sender Details");
            JSONObject x = find(list(s, "remitters"), "uid", r.get("uid"));
            if (x == null) list(s, "remitters").put(x = obj("uid", r.get("uid"), "sender_id", s.newId("SR")));
            x.put("mobile", r.get("mobile")).put("name", r.get("fname")).put("pincode", r.get("pincode"));
            s.sms(r.get("mobile"));
            return StubServer.result(obj("status", "1", "msg", "OTP Sent", "rid", x.get("sender_id")));
        });
        handle(s, "remitter_validate", r -> {
            JSONObject x = find(list(s, "remitters"), "sender_id", r.get("rid"));
            if (x == null || !x.getString("uid").equals(r.get("uid")) || !r.get("varify_otc").equals(s.otpFor(r.get("mobile"))))
                return status("0", "Invalid OTP");
            x.put("validated", true);
            return status("1", "Sender Verified");
        });
        handle(s, "add_payee", r -> {
            if (user(s, r.get("user_id")) == null || r.get("account_no").isEmpty() || r.get("ifsc_code").isEmpty())
                return status("0", "Invalid Beneficiary Details");
            for (JSONObject p : each(list(s, "payees"))) {
                if (p.getString("uid").equals(r.get("user_id")) && p.getString("account_no").equals(r.get("account_no")))
                    return status("0", "Beneficiary Already Added");
            }
            list(s, "payees").put(obj("uid", r.get("user_id"), "status", "0", "name", r.get("name"), "account_no", r.get("account_no"),
                    "bank_name", r.get("bank_name"), "ifsc_code", r.get("ifsc_code"), "created_at", now(), "address", r.get("address")));
            return status("1", "Beneficiary Added");
        });
        handle(s, "beneficiary_register", r -> {
            JSONObject x = find(list(s, "remitters"), "sender_id", r.get("rid"));
            if (x == null || !x.optBoolean("validated") || !x.getString("uid").equals(r.get("uid"))) return status("0", "Sender Not Verified");
            for (JSONObject p : each(list(s, "payees"))) {
                if (p.getString("uid").equals(r.get("uid")) && p.getString("account_no").equals(r.get("acno"))) {
                    p.put("sender_id", x.get("sender_id"));
                    return status("1", "Beneficiary Registered, Under Review");
                }
            }
            return status("0", "Beneficiary Not Found");
        });
        handle(s, "beneficary", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : each(list(s, "payees"))) if (p.getString("uid").equals(r.get("user_id"))) a.put(p);
            return obj("code", "0", "beneficiary_list", a);
        });
        handle(s, "transaction_history", r -> {
            JSONArray a = new JSONArray();
            JSONArray t = list(s, "transactions");
            for (int i = t.length() - 1; i >= 0; i--) {
                JSONObject x = t.getJSONObject(i);
                if (x.getString("uid").equals(r.get("user_id")) && x.getString("status").matches("[01]")) a.put(x);
            }
            return obj("transaction_history", a);
        });
        handle(s, "transaction_details", r -> {
            JSONObject t = find(list(s, "transactions"), "id", r.get("transaction_id"));
            if (t == null) return obj("status", "0", "msg", "No Transaction Found");
            String date = t.getString("request_date"), net = t.getString("bank_amount");
            return obj("transaction_details", obj(
                    "cr", new JSONArray().put(obj("request_date", date, "dispute_date_time", t.optString("settle_date", "NA"),
                            "card_bank", t.optString("card_bank", "NA"), "card_holder_name", t.optString("card_holder_name", "NA"),
                            "card_type", t.getString("payment_mode"), "card_no", t.getString("card_number"), "amount", t.get("amount"),
                            "swipe_machine", "Payment Gateway", "company_commision_percent", t.get("service"), "transferable_amount", net)),
                    "dr", new JSONArray().put(obj("bank_name", t.get("bank_name"), "holder_name", t.get("name"), "account_no", t.get("account_no"),
                            "ifsc_code", t.get("ifsc_code"), "Amount", t.get("amount"), "Net Amt", net, "Total Amt Due", net,
                            "payment_mode", "IMPS", "bank_refence_no", t.optString("utr", "NA"))),
                    "dr1", new JSONArray().put(obj("request_date", t.optString("settle_date", "NA"), "payment_mode", "IMPS",
                            "Net Amt", net, "Total Amt Due", t.getString("status").equals("1") ? "0" : net))));
        });
        handle(s, "payment_request", r -> {
            JSONObject u = user(s, r.get("user_id")), set = cp(s).getJSONObject("settings");
            if (u == null || !u.optString("kyc").equals("1") || !u.getString("status").equals("1")) return status("0", "Invalid User");
            if (!set.getString("tstatus").equals("1") || !set.getString("mellalix").equals("1")) return status("0", "Service Temporarily Down");
            JSONObject p = null;
            for (JSONObject x : each(list(s, "payees"))) {
                if (x.getString("uid").equals(u.getString("uid")) && x.getString("account_no").equals(r.get("account_no"))
                        && x.getString("ifsc_code").equals(r.get("ifsc_code"))) p = x;
            }
            if (p == null || !p.getString("status").equals("1")) return status("0", "Beneficiary Not Approved");
            double amount;
            try {
                amount = Double.parseDouble(r.get("amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            String today = now().substring(0, 10);
            if (amount <= 0 || used(s, u.getString("uid"), today) + amount > set.getDouble("daily_limit")
                    || used(s, u.getString("uid"), today.substring(0, 7)) + amount > set.getDouble("monthly_limit")) return status("0", "Limit Exceeded");
            double rate = Double.parseDouble(r.get("service"));
            String id = s.newId("SP");
            list(s, "transactions").put(obj("id", id, "uid", u.get("uid"), "request_date", now(), "amount", String.valueOf(amount),
                    "purpose", r.get("purpose"), "service", r.get("service"), "service_name", r.get("service_name"),
                    "bank_amount", String.valueOf(Math.round(amount * (100 - rate)) / 100.0), "status", "initiated", "dstatus", "0",
                    "card_number", "NA", "card_status", "0", "payment_mode", "Card", "name", p.get("name"), "account_no", p.get("account_no"),
                    "ifsc_code", p.get("ifsc_code"), "bank_name", p.get("bank_name"), "card_holder_name", u.get("name"),
                    "access_key", GatewayApi.initiate(s, id, amount, u.getString("mobile"), u.getString("name"))));
            return StubServer.result(obj("status", "1", "msg", "Payment Initiated", "txnid", id,
                    "access_key", find(list(s, "transactions"), "id", id).get("access_key"), "pay_mode", set.get("pay_mode")));
        });
        handle(s, "payment_response", r -> {
            JSONObject t = find(list(s, "transactions"), "id", r.get("txnid"));
            if (t == null || !t.getString("status").equals("initiated")) return status("0", "Invalid Transaction");
            JSONObject pay = GatewayApi.payment(s, t.getString("access_key"));
            t.put("result", r.get("result")).put("payment_response", r.get("payment_response"));
            if (pay == null || !pay.optString("status").equals("success")) {
                t.put("status", "failed");
                return status("1", "Payment Failed, No Amount Debited");
            }
            t.put("status", "1").put("payment_mode", pay.optString("mode")).put("settle_date", now()).put("utr", s.newId("UTR"));
            return status("1", "Payment Received, " + t.getString("service_name"));
        });
    }
}
