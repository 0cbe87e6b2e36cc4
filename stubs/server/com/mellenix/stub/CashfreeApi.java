/* Stand-in for the Cashfree order API (app.order.api), paths under /cashfree/; a billing service: unpaid unless StubServer.paid. Part of StubServer. */
package com.mellenix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class CashfreeApi {

    static void handle(StubServer s, String path, RetailerApi.Handler h) {
        s.routes.put("/cashfree/billpay/" + path, r -> {
            try {
                return h.apply(r);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static JSONObject find(JSONArray a, String key, String value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) return o;
        }
        return null;
    }

    /** The order of the transaction, if orderId and appId match it. */
    static JSONObject order(StubServer s, StubServer.Req r) {
        JSONObject o = find(s.section("cashfree").optJSONArray("orders"), "transactionId", r.get("transactionId"));
        return o != null && o.optString("orderId").equals(r.get("orderId")) && o.optString("appId").equals(r.get("appId")) ? o : null;
    }

    static void register(StubServer s) {
        handle(s, "checkout/post/upi-submit", r -> {
            JSONObject cf = s.section("cashfree");
            JSONObject app = find(cf.optJSONArray("apps"), "appId", r.get("appId"));
            if (app == null) return StubServer.obj("status", "ERROR", "message", "Invalid appId");
            JSONArray orders = cf.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (o.optString("appId").equals(r.get("appId")) && o.optString("orderId").equals(r.get("orderId")))
                    return StubServer.obj("status", "ERROR", "message", "Order id already exists");
            }
            double amount;
            try {
                amount = Double.parseDouble(r.get("orderAmount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (r.get("orderId").isEmpty() || !(amount > 0)) return StubServer.obj("status", "ERROR", "message", "Invalid order");
            String tx = s.newId("TX"), token = s.newId("jwt");
            orders.put(StubServer.obj("orderId", r.get("orderId"), "appId", r.get("appId"), "orderAmount", r.get("orderAmount"),
                    "orderCurrency", r.get("orderCurrency"), "customerPhone", r.get("customerPhone"),
                    "transactionId", tx, "token", token, "txStatus", "PENDING", "checks", 0));
            return StubServer.obj("status", "OK", "transactionId", tx, "jwtToken", token, "upiLink", "upi://pay?pa="
                    + app.optString("vpa") + "&tr=" + tx + "&am=" + r.get("orderAmount") + "&cu=" + r.get("orderCurrency"));
        });
        handle(s, "upi/checkStatusPayRequest", r -> {
            JSONObject o = order(s, r);
            if (o == null) return StubServer.obj("txStatus", "FAILED", "txMsg", "No such transaction");
            // The bank's answer comes after the first status check.
            if (o.optString("txStatus").equals("PENDING") && o.optInt("checks") > 0)
                o.put("txStatus", StubServer.paid ? "SUCCESS" : "FAILED").put("txMsg", StubServer.paid ? "Payment received" : "Payment declined");
            o.put("checks", o.optInt("checks") + 1);
            return StubServer.obj("orderId", o.optString("orderId"), "orderAmount", o.optString("orderAmount"), "referenceId",
                    o.optString("transactionId"), "txStatus", o.optString("txStatus"), "txMsg", o.optString("txMsg", "Awaiting payment"), "paymentMode", "UPI");
        });
        handle(s, "upi/droppedUserStatus", r -> {
            JSONObject o = order(s, r);
            if (o == null) return StubServer.obj("status", "ERROR", "message", "No such transaction");
            if (o.optString("txStatus").equals("PENDING")) o.put("txStatus", "CANCELLED").put("txMsg", "User dropped");
            return StubServer.obj("status", "OK");
        });
    }
}
