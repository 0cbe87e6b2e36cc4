/*
 * Builds the form fields for payment verification from values saved earlier through
 * CashFreeHelper. orderId, appId and transactionId are always sent; PHONE_PE adds phonePeResponse
 * and AMAZON adds paymentCode, while any other mode sends only the three base fields. Missing
 * values go out as "", since getString never returns null.
 */
package app.order.api;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import app.cashfree.storage.CashFreeHelper;

public class PaymentVerificationParams extends OrderParamsBuilder {
    @Override
    public final Map<String, String> buildParams(CreateOrderUrlProvider.PaymentMode paymentType) {
        Log.d("VerifyOrderApi", "Payment verification params");
        final Map<String, String> ret = new HashMap<>();
        String orderId = CashFreeHelper.getString("orderId");
        String appId = CashFreeHelper.getString("appId");
        String transactionId = CashFreeHelper.getString("transactionId");
        String paymentCode;
        ret.put("orderId", orderId);
        Log.d("VerifyOrderApi", "orderId" + orderId);
        ret.put("appId", appId);
        Log.d("VerifyOrderApi", "appId" + appId);
        ret.put("transactionId", transactionId);
        Log.d("VerifyOrderApi", "transactionId" + transactionId);
        // Enum constants are singletons, so == is a valid comparison here.
        if (paymentType == CreateOrderUrlProvider.PaymentMode.PHONE_PE) {
            ret.put("phonePeResponse", CashFreeHelper.getString("phonePeResponse"));
            Log.d("VerifyOrderApi", "phonePeResponse" + CashFreeHelper.getString("phonePeResponse"));
        } else if (paymentType == CreateOrderUrlProvider.PaymentMode.AMAZON) {
            paymentCode = CashFreeHelper.getString("paymentCode");
            ret.put("paymentCode", paymentCode);
            Log.d("VerifyOrderApi", "paymentCode" + paymentCode);
        }

        return ret;
    }
}
