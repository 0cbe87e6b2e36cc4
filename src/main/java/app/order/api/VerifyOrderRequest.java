/*
 * Volley request that posts payment verification as URL-encoded form data. It attaches a bearer
 * token from the stored "token" value and builds the body through PaymentVerificationParams for
 * the payment mode fixed at construction.
 */
package app.order.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import app.cashfree.storage.CashFreeHelper;

public class VerifyOrderRequest extends StringRequest {

    public final PaymentVerificationParams paramsBuilder;
    public final CreateOrderUrlProvider.PaymentMode paymentType;

    public VerifyOrderRequest(PaymentVerificationParams paramsBuilder, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, CreateOrderUrlProvider.PaymentMode paymentType) {
        super(method, url, listener, errorListener);
        this.paramsBuilder = paramsBuilder;
        this.paymentType = paymentType;
    }

    @Override
    public String getBodyContentType() {
        // Must match the encoding Volley uses for getParams, which is URL-encoded form data in
        // UTF-8 by default.
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Log.d("VerifyOrderApi", "Verify Request Header : ");
        String authorization = "Bearer " + CashFreeHelper.getString("token");
        final Map<String, String> params = super.getHeaders();
        final Map<String, String> ret = new HashMap<>();
        // Dropping any inherited Authorization entry keeps putAll from replacing the bearer token
        // set just above.
        params.remove("Authorization");
        ret.put("Authorization", authorization);
        Log.d("VerifyOrderApi","Authorization header set");
        ret.putAll(params);
        return ret;
    }

    @Override
    public Map<String, String> getParams() {
        // Fields are read from storage when Volley builds the body, so values saved after
        // construction but before sending are still included.
        return paramsBuilder.buildParams(paymentType);
    }


}
