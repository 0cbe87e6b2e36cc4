/*
 * Volley string request for cancelling an order; it adds a bearer token read from CashFreeHelper's
 * "token" key and takes its form parameters from the given CancelUrlProvider.
 */
package app.order.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import app.cashfree.storage.CashFreeHelper;

public class CancelOrderRequest extends StringRequest {
    public final CancelUrlProvider paramsProvider;

    public CancelOrderRequest(CancelUrlProvider paramsProvider, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.paramsProvider = paramsProvider;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Log.d("CancelOrderApi","Verify Request Header : ");
        // An unset token still yields "Bearer " with nothing after it, because getString returns
        // "" and never null.
        String authorization = "Bearer " + CashFreeHelper.getString("token");
        final Map<String, String> params = super.getHeaders();
        final Map<String, String> ret = new HashMap<>();
        // Removing any Authorization entry from the base headers stops putAll from overwriting the
        // bearer value.
        params.remove("Authorization");
        ret.put("Authorization", authorization);
        Log.d("CancelOrderApi","Authorization header set");
        ret.putAll(params);
        return ret;
    }

    @Override
    public Map<String, String> getParams() {
        // Volley calls this when it builds the body of a POST or PUT, so the provider is asked at
        // send time.
        return paramsProvider.buildCancelParams();
    }
}
