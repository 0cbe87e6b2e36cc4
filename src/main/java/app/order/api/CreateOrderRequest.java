package app.order.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Sends the create-order call; its form fields come from the provider for the mode given at
 * construction.
 */
public class CreateOrderRequest extends StringRequest {

    public final CreateOrderUrlProvider paramsProvider;
    public final CreateOrderUrlProvider.PaymentMode paymentType;

    public CreateOrderRequest(CreateOrderUrlProvider paramsProvider, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context, CreateOrderUrlProvider.PaymentMode paymentType) {
        super(method, url, listener, errorListener);
        this.paramsProvider = paramsProvider;
        this.paymentType = paymentType;
    }

    @Override
    public Map<String, String> getParams() {
        return paramsProvider.buildParams(paymentType);
    }
}
