/*
 * Stand-in for the AEPS API (com.pelbevik.aepslib), paths under /aeps/: the bank list, and balance
 * enquiry, cash withdrawal and mini statement on the Aadhaar-linked accounts of the seed, each with
 * its balance and statement. Part of StubServer.
 */
package com.mellenix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

class AepsApi {

    interface Handler {
        Object apply(StubServer.Req r) throws Exception;
    }

    static void handle(StubServer s, String path, Handler h) {
        s.routes.put("/aeps/" + path, r -> {
            try {
                return h.apply(r);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static void register(StubServer s) {
        handle(s, "v1/banklist", r -> StubServer.obj("bankList", s.section("aeps").getJSONArray("banks").toString(),
                "pidoption", 0, "url", "v1/"));
        handle(s, "v1/balanceenquiry", r -> txn(s, r, "BALANCE ENQUIRY"));
        handle(s, "v1/cashwithdrawal", r -> txn(s, r, "CASH WITHDRAWAL"));
        handle(s, "v1/ministatement", r -> txn(s, r, "MINI STATEMENT"));
    }

    static JSONObject fail(String message) {
        return StubServer.obj("status", "1", "message", message, "closeScreen", true);
    }

    static Object txn(StubServer s, StubServer.Req r, String service) throws Exception {
        JSONObject aeps = s.section("aeps");
        if (!r.get("pidData").contains("errCode=\"0\"")) return fail("Biometric data not captured");
        String uid = new String(Base64.getMimeDecoder().decode(r.get("uidNumber"))).trim();
        JSONObject account = null;
        JSONArray accounts = aeps.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getString("aadhaar").equals(uid) && a.getString("bankIIN").equals(r.get("bankIIN"))) account = a;
        }
        if (account == null) return fail("Aadhaar number is not linked with the selected bank");
        double amount = service.startsWith("CASH") ? Double.parseDouble(r.get("txnAmount")) : 0;
        double balance = account.getDouble("balance");
        if (amount > balance) return fail("Insufficient balance in the customer's account");
        Date now = new Date();
        JSONArray statement = account.getJSONArray("statement");
        if (amount > 0) {
            account.put("balance", balance -= amount);
            statement.put(StubServer.obj("date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(now),
                    "narration", "AEPS CASH WITHDRAWAL", "txnType", "Dr", "amount", String.format(Locale.US, " %.2f ", amount)));
        }
        JSONArray rows = new JSONArray();
        if (service.startsWith("MINI")) {
            for (int i = Math.max(0, statement.length() - 10); i < statement.length(); i++) rows.put(statement.get(i));
        }
        String rrn = String.valueOf(100000000000L + (long) (s.random.nextDouble() * 899999999999L));
        String bank = "";
        JSONArray banks = aeps.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("bankIIN").equals(r.get("bankIIN"))) bank = banks.getJSONObject(i).getString("bankName");
        }
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(now);
        JSONObject data = StubServer.obj("authCode", s.newId(""), "balance", String.format(Locale.US, "%.2f", balance),
                "bankName", bank, "bankrefrenceNo", rrn, "dateOfTransaction", date, "deviceNo", r.get("device"),
                "service", service, "stanNo", s.newId(""), "status", "SUCCESS",
                "transactionAmount", String.format(Locale.US, "%.2f", amount), "transactionId", r.get("clientTransactionId"),
                "transactionNO", s.newId("AEPS"), "uidNo", "XXXXXXXX" + uid.substring(uid.length() - 4), "ministatement", rows);
        aeps.getJSONArray("transactions").put(StubServer.obj("agent_id", r.get("agent_id"), "service", service,
                "aadhaar", uid, "bankIIN", r.get("bankIIN"), "amount", amount, "rrn", rrn, "date", date,
                "clientTransactionId", r.get("clientTransactionId"), "lat", r.get("lat"), "lng", r.get("lng")));
        return StubServer.obj("status", "0", "message", service + " successful", "closeScreen", false, "data", data);
    }
}
