/* Stand-in for the retailer API's recharge, R-offer, complaint and electricity paths (com.mellenix.in.URLS, under /retailer/). Part of StubServer. */
package com.mellenix.stub;

import static com.mellenix.stub.RetailerApi.*;
import static com.mellenix.stub.StubServer.obj;
import static com.mellenix.stub.StubServer.result;

import org.json.JSONArray;
import org.json.JSONObject;

class RechargeApi {

    static void register(StubServer s) {
        handle(s, "operators", r -> {
            JSONArray out = new JSONArray();
            JSONArray all = retailer(s).getJSONArray("operators");
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                if (!o.optString("type").equalsIgnoreCase(r.get("type"))) continue;
                out.put(obj("operator_code", o.get("operator_code"), "operator_name", o.get("operator_name"),
                        "image", s.base() + "retailer/logo/" + o.get("operator_code"),
                        "op_status", o.get("op_status"), "op_commission", o.get("op_commission")));
            }
            return obj("operators", out);
        });
        handle(s, "roffer", r -> {
            JSONArray offers = retailer(s).getJSONObject("roffers").optJSONArray(r.get("operator"));
            return offers == null || user(s, r.get("uid")) == null ? obj() : obj("operators", offers);
        });
        for (String path : new String[]{"recharge", "recharge_postpaid", "recharge_fast"}) {
            handle(s, path, r -> recharge(s, r));
        }
        for (String path : new String[]{"complaint", "dmt_complaint"}) {
            handle(s, path, r -> {
                JSONObject t = find(retailer(s).getJSONArray("transactions"), "id", r.get("trans_id"));
                if (t == null || !t.optString("uid").equals(r.get("uid"))) return status("0", "Transaction not found");
                if (!t.optString("complaint").isEmpty()) return status("3", "Already Complained");
                t.put("complaint", r.get("msg"));
                t.put("cdate", now());
                return status("1", "Complaint registered");
            });
        }
        handle(s, "bill_fetch", r -> {
            JSONObject u = user(s, r.get("uid"));
            JSONObject b = bill(s, r);
            if (u == null || b == null) return result(obj("status", "0", "message", "Invalid Consumer Number"));
            if (b.optBoolean("paid")) return result(obj("status", "0", "message", "Bill Already Paid"));
            b.put("reference_id", s.newId("REF"));
            return result(obj("status", "1", "op_name", b.get("op_name"), "reference_id", b.get("reference_id"),
                    "customerName", b.get("customerName"), "billnumber", b.get("billnumber"),
                    "billdate", b.get("billdate"), "amt", b.get("amt"), "duedate", b.get("duedate")));
        });
        handle(s, "bill_pay", r -> {
            JSONObject u = user(s, r.get("uid"));
            JSONObject b = bill(s, r);
            if (u == null || b == null || b.optBoolean("paid") || !b.optString("reference_id").equals(r.get("reference_id"))) {
                return result(obj("status", "0", "message", "Bill not found or already paid"));
            }
            double amount = b.getDouble("amt");
            boolean ok = amount <= balance(u);
            if (ok) {
                credit(u, -amount);
                b.put("paid", true);
            }
            record(s, u.getString("id"), "Electricity", r.get("service_number"), b.getString("op_name"), amount,
                    ok ? "SUCCESS" : "FAILED", 0, 0, "mobile", r.get("mobile"), "balance", balance(u));
            return result(obj("status", ok ? "1" : "0", "message", ok ? "Bill Paid" : "Low Balance"));
        });
    }

    /** Success, or failure for a down operator or an amount over the balance; pending for an operator so marked. */
    static JSONObject recharge(StubServer s, StubServer.Req r) throws Exception {
        JSONObject u = user(s, r.get("uid"));
        JSONObject op = find(retailer(s).getJSONArray("operators"), "operator_code", r.get("opcode"));
        double amount;
        try {
            amount = Double.parseDouble(r.get("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (u == null || op == null) return result(obj("status", "0", "message", "Invalid request"));
        double rate = op.optDouble("op_commission", 0);
        double commission = r.get("type").equalsIgnoreCase("Postpaid") ? rate : amount * rate / 100;
        String status = "Down".equals(op.optString("op_status")) || amount <= 0 || amount > balance(u)
                ? "FAILED" : op.optBoolean("pending") ? "PENDING" : "SUCCESS";
        if (!status.equals("FAILED")) credit(u, -(amount - commission));
        String ref = status.equals("SUCCESS") ? s.newId("OP") : "";
        record(s, u.getString("id"), r.get("type").equalsIgnoreCase("DTH") ? "DTH" : "Recharge", r.get("number"),
                op.getString("operator_name"), amount, status, status.equals("FAILED") ? 0 : commission, 0,
                "type", r.get("type"), "optxn", ref, "apirefid", ref, "balance", balance(u));
        return result(obj("status", status.equals("SUCCESS") ? "1" : status.equals("FAILED") ? "0" : "2",
                "message", "Recharge " + status));
    }

    static JSONObject bill(StubServer s, StubServer.Req r) throws Exception {
        JSONArray bills = retailer(s).getJSONArray("bills");
        for (int i = 0; i < bills.length(); i++) {
            JSONObject b = bills.getJSONObject(i);
            if (b.optString("operator_code").equals(r.get("operator_code"))
                    && b.optString("service_number").equalsIgnoreCase(r.get("service_number").trim())) return b;
        }
        return null;
    }
}
