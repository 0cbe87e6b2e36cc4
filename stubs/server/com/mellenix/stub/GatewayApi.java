/*
 * Stand-in for the payment kit's gateway (clientRequestsApi.RetroAPI under /gateway/webservice/ and
 * /gateway/upi/, and the page post submitInitiatePayment). A billing service: every payment
 * outcome is "failure" (unpaid) unless StubServer.paid. Card data arrives RSA-encrypted with the
 * key this stand-in hands out in getPaymentInfo. Part of StubServer. GPAY_APP stands in for the
 * Google Pay app on the device, which the kit's Google Pay client hands its request to.
 */
package com.mellenix.stub;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.function.Function;

import javax.crypto.Cipher;

public class GatewayApi {

    /** The user approves the request in the Google Pay app, which returns it as the payment data. */
    public static final Function<Intent, Intent> GPAY_APP = request -> request.hasExtra("paymentDataRequest")
            ? new Intent().putExtra("paymentData", request.getStringExtra("paymentDataRequest")) : null;

    interface Handler {
        Object apply(StubServer.Req r, JSONObject pay) throws Exception;
    }

    static KeyPair keys;

    /** A route that needs the payment of the request's access_key ({status:false} for none). */
    static void handle(StubServer s, String path, Handler h) {
        s.routes.put("/gateway/" + path, r -> {
            try {
                JSONObject pay = payment(s, r.get("access_key"));
                if (pay == null && r.p.containsKey("access_key")) return StubServer.obj("status", false, "message", "Invalid access key");
                return h.apply(r, pay);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static JSONObject gateway(StubServer s) { return s.section("gateway"); }

    static JSONObject settings(StubServer s) { return gateway(s).optJSONObject("settings"); }

    static JSONObject payment(StubServer s, String key) {
        JSONArray a = gateway(s).optJSONArray("payments");
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optString("access_key").equals(key)) return a.optJSONObject(i);
        return null;
    }

    /** The merchant's server-side call: opens a payment and returns its access key for the kit. */
    static String initiate(StubServer s, String txnid, double amount, String phone, String name) throws Exception {
        String key = s.newId("PAYKEY");
        gateway(s).getJSONArray("payments").put(StubServer.obj("access_key", key, "txnid", txnid, "amount", amount,
                "phone", phone, "name", name, "status", "initiated"));
        return key;
    }

    static double round(double v) { return Math.round(v * 100) / 100.0; }

    static double fee(StubServer s, String mode, double amount) throws Exception {
        return round(amount * settings(s).getJSONObject("fee_percent").optDouble(mode, 0) / 100);
    }

    static JSONObject code(StubServer s, String code, String modeView) throws Exception {
        JSONArray a = settings(s).getJSONArray("discount_codes");
        for (int i = 0; i < a.length(); i++) {
            JSONObject c = a.optJSONObject(i);
            if (c.optString("code").equalsIgnoreCase(code) && c.optJSONArray("modes").toString().contains("\"" + modeView + "\"")) return c;
        }
        return null;
    }

    static double discount(JSONObject c, double amount) {
        return c == null ? 0 : round(c.optString("type").equals("flat") ? c.optDouble("value") : amount * c.optDouble("value") / 100);
    }

    static JSONArray cards(StubServer s, String phone) throws Exception {
        JSONObject all = gateway(s).getJSONObject("saved_cards");
        if (!all.has(phone)) all.put(phone, new JSONArray());
        return all.getJSONArray(phone);
    }

    /** Ends the payment: "success" only when a test set StubServer.paid. */
    static JSONObject outcome(JSONObject pay, String mode, double amount, String status) throws Exception {
        if (status == null) status = StubServer.paid ? "success" : "failure";
        pay.put("status", status).put("mode", mode).put("charged", amount).put("pay_id", pay.optString("pay_id", "PW" + pay.optString("txnid")));
        return StubServer.obj("status", status, "txnid", pay.optString("txnid"), "amount", amount, "mode", mode,
                "pay_id", pay.getString("pay_id"), "error_Message", status.equals("success") ? "" : status.equals("failure")
                        ? "Payment declined by the bank" : "Transaction cancelled by user");
    }

    static String decrypt(String b64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(c.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return n.matches("[0-9]{12,19}") && sum % 10 == 0;
    }

    /** The result page: it hands the outcome to the kit's page interface. */
    static String page(JSONObject o) {
        return "<html><body><script>PwePayStatus.onResponse('" + o.toString().replace("'", "\\'") + "');</script></body></html>";
    }

    static void register(StubServer s) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            keys = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        handle(s, "webservice/getPaymentInfo", (r, pay) -> {
            if (!pay.optString("status").equals("initiated")) return StubServer.obj("status", false, "message", "Transaction not allowed");
            JSONObject o = new JSONObject(settings(s).toString());
            double amount = pay.getDouble("amount");
            JSONObject fees = new JSONObject();
            for (java.util.Iterator<String> m = o.getJSONObject("fee_percent").keys(); m.hasNext(); ) {
                String mode = m.next();
                fees.put(mode, fee(s, mode, amount));
            }
            for (String k : new String[]{"fee_percent", "emi", "ola_eligible"}) o.remove(k);
            return o.put("status", true).put("txnid", pay.get("txnid")).put("amount", String.valueOf(amount)).put("phone", pay.get("phone"))
                    .put("fees", fees).put("saved_cards", cards(s, pay.getString("phone")))
                    .put("public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        });
        handle(s, "webservice/applyDiscountCode", (r, pay) -> {
            String modeView = r.get("payment_mode");
            JSONObject c = code(s, r.get("discount_code"), modeView);
            if (c == null) return StubServer.obj("status", false, "message", "Invalid discount code");
            double amount = pay.getDouble("amount"), payable = round(amount - discount(c, amount));
            double f = fee(s, modeView.replace("view", ""), payable);
            return StubServer.obj("status", true, "discount_type", c.optString("type").equals("flat") ? "Flat" : c.optDouble("value") + "%",
                    "discount_details", StubServer.obj(modeView, StubServer.obj("discount", discount(c, amount), "amount_payable", payable,
                            "convenience_fee", f, "payment_amount", round(payable + f))));
        });
        handle(s, "webservice/userCancel", (r, pay) -> {
            pay.put("cancel_reason", r.get("reason"));
            return StubServer.obj("final_response", outcome(pay, "", pay.getDouble("amount"), "userCancelled"));
        });
        handle(s, "webservice/getEmiOptions", (r, pay) -> {
            JSONArray banks = settings(s).getJSONArray("emi"), data = new JSONArray();
            double p = Double.parseDouble(r.get("amount"));
            for (int i = 0; i < banks.length(); i++) {
                JSONObject b = banks.getJSONObject(i);
                JSONArray plans = b.getJSONArray("plans"), emis = new JSONArray();
                for (int j = 0; j < plans.length(); j++) {
                    int n = plans.getJSONObject(j).getInt("months");
                    double rate = plans.getJSONObject(j).getDouble("rate"), m = rate / 1200, emi = round(p * m * Math.pow(1 + m, n) / (Math.pow(1 + m, n) - 1));
                    emis.put(StubServer.obj("emi_id", b.getString("bank_code") + n, "description", n + " months", "emi_amount", emi,
                            "principal_amount", p, "emi_tenure", n, "rate_of_interest", rate, "is_flat_rate", 0, "discount", 0,
                            "total_interest", round(emi * n - p)));
                }
                data.put(StubServer.obj("bank_code", b.get("bank_code"), "bank_logo", b.get("bank_logo"), "display_name", b.get("display_name"), "emis", emis));
            }
            return StubServer.obj("status", true, "data", data);
        });
        handle(s, "webservice/checkOlaEligibility", (r, pay) -> settings(s).getJSONArray("ola_eligible").toString().contains("\"" + pay.getString("phone") + "\"")
                ? StubServer.obj("status", true, "message", "Your wallet can pay this amount")
                : StubServer.obj("status", false, "message", "This mobile number has no wallet"));
        handle(s, "webservice/deleteSavedCard", (r, pay) -> {
            JSONArray a = cards(s, pay.getString("phone"));
            for (int i = 0; i < a.length(); i++) {
                if (a.getJSONObject(i).optString("saved_card_id").equals(r.get("card_id"))) {
                    a.remove(i);
                    return StubServer.obj("status", true);
                }
            }
            return StubServer.obj("status", false);
        });
        handle(s, "webservice/submitInitiateUpi", (r, pay) -> {
            boolean qr = r.get("is_qr").equals("true");
            if (!qr && !r.get("upi_va").matches("[^@]+@[^@]+")) return StubServer.obj("status", "false", "error", "Invalid UPI address");
            pay.put("pay_id", "PW" + pay.optString("txnid")).put("upi_polls", 0);
            return StubServer.obj("status", "true", "message", qr ? "Scan the QR code to pay" : "Request sent to " + r.get("upi_va"),
                    "qr_link", qr ? "upi://pay?pa=merchant@upi&pn=Merchant&tr=" + pay.get("pay_id") + "&am=" + pay.get("amount") : "");
        });
        handle(s, "upi/checkUpiStatus", (r, pay) -> {
            pay.put("upi_polls", pay.optInt("upi_polls") + 1);
            if (pay.optString("status").equals("initiated") && pay.getInt("upi_polls") < 3) return StubServer.obj("status", "false");
            JSONObject o = pay.optString("status").equals("initiated") ? outcome(pay, "upi", pay.getDouble("amount"), null)
                    : outcome(pay, pay.optString("mode"), pay.optDouble("charged"), pay.getString("status"));
            return StubServer.obj("status", "true", "payment_response", o.toString());
        });
        handle(s, "upi/cancelUpiRequest", (r, pay) ->
                StubServer.obj("status", "true", "payment_response", outcome(pay, "upi", pay.getDouble("amount"), "userCancelled").toString()));
        handle(s, "webservice/submitInitiateGpay", (r, pay) -> {
            pay.put("pay_id", "PW" + pay.optString("txnid"));
            JSONObject params = StubServer.obj("payeeVpa", "merchant@upi", "payeeName", "Merchant", "mcc", "0000",
                    "transactionId", "GP" + pay.optString("txnid"), "transactionReferenceId", pay.get("pay_id"));
            return StubServer.obj("status", true, "gpay_details", StubServer.obj("apiVersion", 2, "apiVersionMinor", 0,
                    "allowedPaymentMethods", new JSONArray().put(StubServer.obj("type", "UPI", "parameters", params)),
                    "transactionInfo", StubServer.obj("totalPriceStatus", "FINAL", "totalPrice", pay.get("amount"), "currencyCode", "INR")));
        });
        handle(s, "webservice/submitPostGpay", (r, pay) -> {
            JSONArray a = gateway(s).getJSONArray("payments");
            for (int i = 0; i < a.length(); i++) {
                JSONObject p = a.getJSONObject(i);
                if (p.has("pay_id") && r.body.contains(p.getString("pay_id")))
                    return StubServer.obj("status", true, "payment_response", outcome(p, "gpay", p.getDouble("amount"), r.p.containsKey("error") ? "failure" : null).toString());
            }
            return StubServer.obj("status", false);
        });
        handle(s, "webservice/submitInitiatePayment", (r, pay) -> {
            if (pay == null || !pay.optString("status").equals("initiated"))
                return page(StubServer.obj("flag", "1", "error_status", "not_allowed", "msg", "Transaction not allowed", "msg_desc", "This payment is closed."));
            pay.put("form", new JSONObject(r.p));
            String option = r.get("payment_option"), mode = option.replace("view", ""), number = decrypt(r.get("card_number"));
            if (option.matches("(credit|debit)cardview|emiview") && !luhn(number))
                return page(StubServer.obj("flag", "1", "error_status", "cardvalidation", "msg", "Invalid card"));
            if (mode.equals("savedcard") && cards(s, pay.getString("phone")).toString().indexOf("\"saved_card_id\":" + r.get("saved_card_id")) < 0)
                return page(StubServer.obj("flag", "1", "error_status", "not_allowed", "msg", "Unknown saved card"));
            double amount = pay.getDouble("amount");
            amount = round(amount - discount(code(s, r.get("discount_code"), option), amount));
            amount = round(amount + fee(s, mode, amount));
            if (r.get("save_card").equals("true")) {
                JSONArray cards = cards(s, pay.getString("phone"));
                cards.put(StubServer.obj("saved_card_id", 100 + cards.length(), "card_type", r.get("card_type"),
                        "saved_card_number", number.substring(0, 4) + "-XXXX-XXXX-" + number.substring(number.length() - 4)));
            }
            return page(outcome(pay, mode, amount, null).put("flag", "0"));
        });
        s.routes.put("/gateway/chart", r -> "<html><body>QR " + r.get("chl") + "</body></html>");
    }
}
