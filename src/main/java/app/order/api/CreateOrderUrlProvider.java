package app.order.api;

import java.util.HashMap;
import java.util.Map;

import app.cashfree.storage.CashFreeHelper;

/**
 * Builds the create-order body from the order extras stored by BasePaymentActivity; missing ones
 * are sent as "".
 */
public class CreateOrderUrlProvider extends OrderParamsBuilder {

    public enum PaymentMode { UPI, GOOGLE_PAY, PHONE_PE, AMAZON }

    static final String[] KEYS = {"appId", "orderId", "orderAmount", "orderCurrency", "orderNote",
            "customerName", "customerPhone", "customerEmail", "notifyUrl"};

    @Override
    public Map<String, String> buildParams(PaymentMode paymentMode) {
        final Map<String, String> ret = new HashMap<>();
        for (String key : KEYS) {
            ret.put(key, CashFreeHelper.getString(key));
        }
        return ret;
    }
}
