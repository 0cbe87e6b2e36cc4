package app.order.api;

import java.util.Map;

/**
 * Form fields of an order call for a payment mode, and the order API's base URL for a stage.
 */
public abstract class OrderParamsBuilder {

    public abstract Map<String, String> buildParams(CreateOrderUrlProvider.PaymentMode paymentMode);

    public String getBaseUrl(String stage) {
        return System.getProperty("cashfree.api", "TEST".equals(stage) ? "https://test.orders.example/" : "https://orders.example/");
    }
}
