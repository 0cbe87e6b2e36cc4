/*
 * Stand-in for the retailer API's report and history paths (com.mellenix.in.URLS, under /retailer/).
 * Part of StubServer. Every answer is computed from the user's records (RetailerApi.record) whose
 * date lies in fdate..tdate; search takes all records of one number.
 */
package com.mellenix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

class ReportsApi {

    static void register(StubServer s) {
        RetailerApi.handle(s, "short_history", r -> answer(s, r, (u, a) -> StubServer.obj(
                "success", money(sum(a, "", "SUCCESS", "amount")), "pending", money(sum(a, "", "PENDING", "amount")),
                "refund", money(sum(a, "", "REFUND", "amount")), "failed", money(sum(a, "", "FAILED", "amount")),
                "commission", money(sum(a, "", "SUCCESS", "commission")), "searchcharge", money(sum(a, "", "SUCCESS", "charge")))));
        RetailerApi.handle(s, "commission_report_mini", r -> answer(s, r, (u, a) -> a.length() == 0 ? null : StubServer.obj(
                "addbal", money(sum(a, "Fund", "SUCCESS", "amount")), "commission", money(sum(a, "", "SUCCESS", "commission")),
                "surcharge", money(sum(a, "", "SUCCESS", "charge")), "closingbal", money(RetailerApi.balance(u)))));
        RetailerApi.handle(s, "commission_report", r -> answer(s, r, (u, a) -> StubServer.obj(
                "recharge_count", count(a, "Recharge|DTH"), "success_recharge", money(sum(a, "Recharge|DTH", "SUCCESS", "amount")),
                "recharge_commission", money(sum(a, "Recharge|DTH", "SUCCESS", "commission")),
                "electricity_count", count(a, "Electricity"), "success_electricity", money(sum(a, "Electricity", "SUCCESS", "amount")),
                "electricity_commission", money(sum(a, "Electricity", "SUCCESS", "commission")),
                "moneytransfer_count", count(a, "DMT"), "success_moneytransfer", money(sum(a, "DMT", "SUCCESS", "amount")),
                "moneytransfer_searcharge", money(sum(a, "DMT", "SUCCESS", "charge")))));
        RetailerApi.handle(s, "all_transaction_report", r -> rows(s, r, (u, t) -> t.optString("service").equals("Fund")
                ? (t.optString("status").equals("SUCCESS") ? txn(u, t, "ADDBAL") : null) : txn(u, t, t.optString("status"))));
        RetailerApi.handle(s, "search_transaction", r -> rows(s, r, (u, t) ->
                in(t, "") && t.optString("number").equals(r.get("mobile")) ? txn(u, t, t.optString("status")) : null));
        RetailerApi.handle(s, "money_transfer_history", r -> rows(s, r, (u, t) -> !in(t, "DMT") ? null : StubServer.obj(
                "datetime", t.optString("date"), "username", u.optString("name"), "orderid", t.optString("id"),
                "bankrefno", t.optString("bankrefno"), "sendermob", t.optString("sendermob"), "acno", t.optString("acno"),
                "ifscno", t.optString("ifscno"), "name", t.optString("name"), "mode", t.optString("mode"),
                "amount", money(t.optDouble("amount")), "txnstatus", t.optString("status"), "ipayid", t.optString("id"))));
        RetailerApi.handle(s, "fund_received_history", r -> rows(s, r, (u, t) -> !in(t, "Fund") ? null : StubServer.obj(
                "datetime", t.optString("date"), "username", u.optString("name"), "camt", money(t.optDouble("amount")),
                "damt", "0", "bal", t.optString("balance"), "pmode", t.optString("pmode"), "remark", t.optString("remark"),
                "txnstatus", t.optString("status").replace("SUCCESS", "APPROVE").replace("FAILED", "REJECT"),
                "ref", t.optString("ref")), "totalloadamt", "Fund"));
        RetailerApi.handle(s, "refund_report", r -> rows(s, r, (u, t) -> !t.optString("status").equals("REFUND") ? null : StubServer.obj(
                "rechargedate", t.optString("date"), "refunddate", t.optString("refunddate"), "username", u.optString("name"),
                "tranid", t.optString("id"), "reqid", t.optString("reqid"), "providertype", t.optString("service"),
                "providername", t.optString("operator"), "refund", money(t.optDouble("amount")), "mn", t.optString("number"),
                "rechamt", money(t.optDouble("amount")))));
        RetailerApi.handle(s, "complaint_list", r -> rows(s, r, (u, t) -> t.optString("complaint").isEmpty() ? null : StubServer.obj(
                "rechargedate", t.optString("date"), "username", u.optString("name"), "cdate", t.optString("cdate"),
                "refunddate", t.optString("refunddate"), "optransid", t.optString("optxn"), "type", t.optString("service"),
                "provider", t.optString("operator"), "mn", t.optString("number"), "amt", money(t.optDouble("amount")),
                "yourcost", money(cost(t)), "txnstatus", t.optString("complaint"))));
    }

    /** A row of the all-transaction and search reports. */
    static JSONObject txn(JSONObject u, JSONObject t, String status) {
        return StubServer.obj("timestamp", t.optString("date"), "username", u.optString("name"), "reqid", t.optString("reqid"),
                "providername", t.optString("operator"), "mn", t.optString("number"), "amt", money(t.optDouble("amount")),
                "yourcost", money(status.equals("ADDBAL") ? t.optDouble("amount") : cost(t)), "balance", t.optString("balance"),
                "txnstatus", status, "optxn", t.optString("optxn"), "apirefid", t.optString("apirefid"), "ipayid", t.optString("id"));
    }

    /** What the retailer paid: the amount less commission plus charge. */
    static double cost(JSONObject t) {
        return t.optDouble("amount", 0) - t.optDouble("commission", 0) + t.optDouble("charge", 0);
    }

    /** {"result":[{status, msg, fields...}]} from the user's records in range; status 0 if fields is null. */
    static JSONObject answer(StubServer s, StubServer.Req r, Fn<JSONArray> fields) throws Exception {
        JSONObject u = RetailerApi.user(s, r.get("uid"));
        JSONObject o = u == null ? null : fields.apply(u, RetailerApi.records(s, r.get("uid"), r.get("fdate"), r.get("tdate")));
        if (o == null) return RetailerApi.status("0", "No Data Found");
        return StubServer.result(o.put("status", "1").put("msg", "Success"));
    }

    interface Fn<T> {
        JSONObject apply(JSONObject user, T t) throws Exception;
    }

    /**
     * The list envelope: rows made from the records in range (all records for a search), null rows
     * left out; total names a field that sums the successful amounts of the given service.
     */
    static JSONObject rows(StubServer s, StubServer.Req r, Fn<JSONObject> row, String... total) throws Exception {
        JSONObject u = RetailerApi.user(s, r.get("uid"));
        JSONArray data = new JSONArray();
        JSONArray a = u == null ? new JSONArray() : r.p.containsKey("mobile")
                ? RetailerApi.records(s, r.get("uid"), "0000", "9999") : RetailerApi.records(s, r.get("uid"), r.get("fdate"), r.get("tdate"));
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = row.apply(u, a.getJSONObject(i));
            if (o != null) data.put(o);
        }
        JSONObject head = StubServer.obj("status", u == null ? "0" : "1", "msg", u == null ? "Invalid user" : "Success",
                "details", StubServer.obj("data", data));
        if (total.length > 0) head.put(total[0], money(sum(a, total[1], "SUCCESS", "amount")));
        return StubServer.result(head);
    }

    /** Whether the record's service is one of "A|B" ("" = any but Fund). */
    static boolean in(JSONObject t, String services) {
        String sv = t.optString("service");
        return services.isEmpty() ? !sv.equals("Fund") : ("|" + services + "|").contains("|" + sv + "|");
    }

    static double sum(JSONArray a, String services, String status, String field) throws Exception {
        double n = 0;
        for (int i = 0; i < a.length(); i++) {
            JSONObject t = a.getJSONObject(i);
            if (in(t, services) && (status == null || status.equals(t.optString("status")))) n += field == null ? 1 : t.optDouble(field, 0);
        }
        return n;
    }

    static String count(JSONArray a, String services) throws Exception {
        return String.valueOf((int) sum(a, services, null, null));
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
