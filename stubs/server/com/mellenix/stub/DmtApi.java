/*
 * Stand-in for the retailer API's money transfer, fund request and bank paths (com.mellenix.in.URLS,
 * under /retailer/). Part of StubServer. Senders (by mobile, with a monthly limit and their
 * beneficiaries), banks and known account holders live in the "retailer" section.
 */
package com.mellenix.stub;

import static com.mellenix.stub.RetailerApi.*;
import static com.mellenix.stub.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

class DmtApi {

    /** Most one transfer request may carry; the app splits larger amounts. */
    static final double PER_REQUEST = 5000, VERIFY_FEE = 3;

    static void register(StubServer s) {
        handle(s, "dmt_bank_list", r -> StubServer.result(obj("status", "1", "banks", retailer(s).getJSONArray("banks"))));
        handle(s, "dmt_sender_check", r -> {
            JSONObject x = sender(s, r.get("mobile"));
            if (x == null || !x.optBoolean("active")) return status("0", "Sender Not Registered");
            return StubServer.result(obj("status", "1", "msg", "Sender Found", "sender_id", x.getString("sender_id"),
                    "name", x.optString("name"), "limit", String.valueOf((long) x.getDouble("limit"))));
        });
        handle(s, "dmt_sender_add", r -> {
            JSONObject x = sender(s, r.get("mobile"));
            if (x != null && x.optBoolean("active")) return status("0", "Sender Already Registered");
            if (r.get("mobile").length() != 10 || r.get("fname").isEmpty()) return status("0", "Invalid Sender Details");
            if (x == null) retailer(s).getJSONArray("senders").put(x = obj("mobile", r.get("mobile"), "limit", 25000, "benes", new JSONArray()));
            x.put("sender_id", s.newId("RM")).put("name", r.get("fname") + " " + r.get("lname")).put("pincode", r.get("pincode"));
            s.sms(r.get("mobile"));
            return StubServer.result(obj("status", "1", "msg", "OTP Sent to Sender Mobile", "rid", x.getString("sender_id")));
        });
        handle(s, "dmt_sender_validate", r -> {
            JSONObject x = sender(s, r.get("mobile"));
            if (x == null || !x.optString("sender_id").equals(r.get("rid")) || !r.get("varify_otc").equals(s.otpFor(r.get("mobile")))) {
                return status("0", "Invalid OTP");
            }
            x.put("active", true);
            return status("1", "Sender Added Successfully");
        });
        handle(s, "dmt_account_validate", r -> {
            JSONObject u = user(s, r.get("uid"));
            if (u == null || balance(u) < VERIFY_FEE) return status("0", "Low Balance");
            credit(u, -VERIFY_FEE);
            JSONObject a = find(retailer(s).getJSONArray("accounts"), "acno", r.get("acno"));
            record(s, u.getString("id"), "Verify", r.get("acno"), r.get("bankname"), VERIFY_FEE, "SUCCESS", 0, 0,
                    "balance", balance(u));
            return StubServer.result(obj("status", "1", "msg", "Account Verified",
                    "ben_name", a != null && a.optString("ifsc").equals(r.get("ifsc")) ? a.getString("name") : "     "));
        });
        handle(s, "dmt_bene_add", r -> {
            JSONObject x = active(s, r);
            if (x == null) return status("0", "Sender Not Registered");
            if (r.get("name").trim().isEmpty() || r.get("acno").isEmpty()) return status("0", "Beneficiary Name Required");
            if (find(x.getJSONArray("benes"), "account", r.get("acno")) != null) return status("0", "Beneficiary Already Added");
            x.getJSONArray("benes").put(obj("id", s.newId("BN"), "name", r.get("name").trim(), "account", r.get("acno"),
                    "bank", r.get("bank_name"), "ifsc", r.get("ifsc"), "last_success_date", ""));
            return status("1", "Beneficiary Added Successfully");
        });
        handle(s, "dmt_bene_list", r -> {
            JSONObject x = sender(s, r.get("mobile"));
            return StubServer.result(obj("status", x == null ? "0" : "1", "msg", x == null ? "Sender Not Found" : "Success",
                    "details", obj("data", x == null ? new JSONArray() : x.getJSONArray("benes"))));
        });
        handle(s, "dmt_bene_delete_otp", r -> {
            JSONObject x = active(s, r);
            if (x == null || find(x.getJSONArray("benes"), "id", r.get("bid")) == null) return status("0", "Beneficiary Not Found");
            s.sms(r.get("mobile"));
            return status("1", "OTP Sent to Sender Mobile");
        });
        handle(s, "dmt_bene_delete", r -> {
            JSONObject x = active(s, r);
            JSONArray benes = x == null ? new JSONArray() : x.getJSONArray("benes");
            for (int i = 0; i < benes.length(); i++) {
                if (benes.getJSONObject(i).optString("id").equals(r.get("bid"))) {
                    if (!r.get("otp").equals(s.otpFor(r.get("mobile")))) return status("0", "Invalid OTP");
                    benes.remove(i);
                    return status("1", "Beneficiary Deleted Successfully");
                }
            }
            return status("0", "Beneficiary Not Found");
        });
        handle(s, "dmt_send_money", r -> {
            JSONObject u = user(s, r.get("uid"));
            r.p.put("mobile", r.get("mobile_number"));
            JSONObject x = active(s, r);
            JSONObject b = x == null ? null : find(x.getJSONArray("benes"), "id", r.get("bene_id"));
            double amount = number(r.get("amount"));
            long charge = Math.max(10, Math.round(amount) / 100);
            if (u == null || b == null) return status("0", "Invalid Sender or Beneficiary");
            if (amount < 100 || amount > PER_REQUEST) return status("0", "Amount Must Be 100 to 5000 Per Transaction");
            if (amount > x.getDouble("limit")) return status("0", "Monthly Limit Exceeded");
            if (amount + charge > balance(u)) return status("0", "Insufficient Balance");
            credit(u, -(amount + charge));
            x.put("limit", x.getDouble("limit") - amount);
            b.put("last_success_date", now());
            JSONObject t = record(s, u.getString("id"), "DMT", b.getString("account"), b.getString("bank"), amount, "SUCCESS", 0, charge,
                    "sendermob", x.getString("mobile"), "acno", b.getString("account"), "ifscno", b.getString("ifsc"),
                    "name", b.getString("name"), "mode", r.get("routingType").equals("NEFT") ? "BPN" : "DPN",
                    "bankrefno", s.newId("BR"), "balance", balance(u));
            return StubServer.result(obj("status", "1", "msg", "Transaction Successful", "amount", amount, "charges", charge,
                    "transId", t.getString("id")));
        });
        handle(s, "balance_request", r -> {
            JSONObject u = user(s, r.get("uid"));
            if (u == null || number(r.get("amount")) <= 0 || r.get("bank").isEmpty()) return status("0", "Invalid Request");
            record(s, u.getString("id"), "Fund", r.get("ref_no"), r.get("bank"), number(r.get("amount")), "PENDING", 0, 0,
                    "pmode", r.get("pmode"), "remark", r.get("bank"), "ref", r.get("ref_no"), "balance", balance(u));
            return status("1", "Request Submitted Successfully");
        });
    }

    static JSONObject sender(StubServer s, String mobile) {
        return find(retailer(s).optJSONArray("senders"), "mobile", mobile);
    }

    /** The registered sender of the request's mobile whose id is its rid. */
    static JSONObject active(StubServer s, StubServer.Req r) {
        JSONObject x = sender(s, r.get("mobile"));
        return x != null && x.optBoolean("active") && x.optString("sender_id").equals(r.get("rid")) ? x : null;
    }

    static double number(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
