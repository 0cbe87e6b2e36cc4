package app.order.api;

import java.util.Map;

/**
 * The cancel body is the verification body without a mode: orderId, appId and transactionId.
 */
public class CancelUrlProvider extends PaymentVerificationParams {

    public Map<String, String> buildCancelParams() {
        return buildParams(null);
    }
}
