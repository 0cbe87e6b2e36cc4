/*
 * Base activity for payment screens that creates an order, hands it to a subclass, verifies the
 * payment and reports the outcome to CFPaymentService. createOrder posts to an endpoint chosen by
 * payment mode. orderListener stores the transaction id and token, then calls onOrderCreated.
 * verifyPayment polls a status endpoint through verificationListener until the status is final or
 * the retry count reaches five. Every outcome ends in deliverResult, which clears stored
 * preferences before passing a string map to the service instance. The API_CALL_IN_PROGRESS
 * preference is set before each create or verify request and cleared when its response or error
 * arrives.
 */
package app.payment;

import app.order.api.CancelOrderRequest;
import app.order.api.CancelUrlProvider;
import app.order.api.CreateOrderRequest;
import app.order.api.CreateOrderUrlProvider;
import app.order.api.PaymentVerificationParams;
import app.order.api.VerifyOrderRequest;
import app.cashfree.storage.CustomStorage;
import app.payment.core.storage.PreferenceHelper;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.gocashfree.cashfreesdk.CFPaymentService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement onOrderCreated and must set paymentMode before reportDroppedUser or
 * verifyPayment run, since both call ordinal() on it.
 */
public abstract class BasePaymentActivity extends AppCompatActivity {

    /**
     * Read by reportDroppedUser and verifyPayment to pick endpoints; a null value makes them throw
     * at ordinal().
     */
    public CreateOrderUrlProvider.PaymentMode paymentMode;
    public final String logTag = this.getClass().getName();
    /**
     * Replaced on every showProgress call, so the listeners dismiss whichever dialog was shown
     * last.
     */
    public ProgressDialog progressDialog;
    /**
     * True while the latest dialog is up and reset by its dismiss listener, so verifyPayment can
     * tell whether to open another.
     */
    public boolean progressShowing;
    /**
     * Incremented by verificationListener for each pending status; once it reaches five, the next
     * response is delivered whatever its status.
     */
    public int retryCount;
    /**
     * Created on the first verifyPayment and reused by every polling request; stopped and nulled
     * in onDestroy.
     */
    private RequestQueue verifyRequestQueue;

    /**
     * Shared by createOrder and verifyPayment: any network or HTTP error ends the flow as a failed
     * payment, without a toast.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            clearApiCallInProgress();
            handleFailure("Unable to process request.", false);
        }
    };

    /**
     * Enables the action bar's up button on API 19 and above, then fixes the orientation:
     * screenSize 0 gives portrait, and any other value gives landscape.
     */
    public static void lockOrientation(AppCompatActivity activity, int screenSize) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getSupportActionBar() returns null when the theme has no action bar; the resulting
            // exception is caught and logged instead of crashing.
            try {
                //noinspection ConstantConditions
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception e) {
                Log.d(activity.getClass().getName(), "Action bar not available");
            }
        }
        if (screenSize == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Report if the user has dropped payment from the gateway after initiating it.
     */
    public void reportDroppedUser() {

        showProgress("", "Please wait...");

        final CancelUrlProvider cancelUrlProvider = new CancelUrlProvider();

        final String stage = CFPaymentService.getStage();
        CreateOrderUrlProvider.PaymentMode paymentMode = this.paymentMode;

        // On success it clears stored preferences and reports the payment as cancelled;
        // notifyCancelled clears them again through deliverResult.
        Response.Listener<String> cancelOrderListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, response);
                progressDialog.dismiss();
                PreferenceHelper.clear(getApplicationContext());
                notifyCancelled();
            }
        };
        // Unlike the shared errorListener, this one only dismisses and logs, so a failed drop
        // report delivers no result.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d(logTag, error.getMessage() != null ? error.getMessage() : "volley error");
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        String baseUrl = cancelUrlProvider.getBaseUrl(stage);
        // payment modes with ordinal 2 and 3 have no dropped-user endpoint
        int ordinal = paymentMode.ordinal();
        if (ordinal == 2 || ordinal == 3) {
            throw new RuntimeException("Not supported");
        }
        // With stage "TEST" the URL is base + "billpay/upi/droppedUserStatus"; on any other stage
        // it is base + "upi/droppedUserStatus".
        String billpayPath = stage.equals("TEST") ? "billpay/" : "";
        String urlPath = billpayPath + "upi/droppedUserStatus";
        String url = baseUrl + urlPath;
        Request<String> request = new CancelOrderRequest(cancelUrlProvider, Request.Method.POST, url, cancelOrderListener, errorListener);

        try {
            Log.i("CancelOrderApi", "Request body: " + new String(request.getBody()));
        } catch (AuthFailureError authFailureError) {
            // the body is only logged, so a failure here is ignored
        }
        // Removing any cached entry and disabling caching makes every report reach the server.
        requestQueue.getCache().remove(url);
        request.setShouldCache(false);
        // A 20 s timeout, up to 5 retries, and a backoff multiplier of 1.0, so every attempt keeps
        // the 20 s timeout: at most six sends.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 5, 1.0F));
        requestQueue.add(request);

    }

    public void createOrder(CreateOrderUrlProvider.PaymentMode paymentMode) {
        // The dialog and the API_CALL_IN_PROGRESS flag stay set until orderListener or
        // errorListener clears them.
        showProgress("Initiating Payment", "Please wait...");
        setApiCallInProgress();
        final CreateOrderUrlProvider createOrderUrlProvider = new CreateOrderUrlProvider();
        final String createOrderUrl, urlPath;

        final String stage = CFPaymentService.getStage();
        final String billpayPath;

        // payment modes with ordinal 2 and 3 have their own endpoints
        int ordinal = paymentMode.ordinal();
        if (ordinal == 2) {
            billpayPath = stage.equals("TEST") ? "billpay" : "";
            urlPath = "/phonepepayment/processpayment";
        } else if (ordinal == 3) {
            billpayPath = stage.equals("TEST") ? "billpay" : "";
            urlPath = "/amazonpayment/processpayment";
        } else {
            // Here the slash sits in the prefix, while the other two modes put it at the start of
            // urlPath, so both forms join to "billpay/..." on TEST.
            billpayPath = stage.equals("TEST") ? "billpay/" : "";
            urlPath = "checkout/post/upi-submit";
        }


        Response.Listener<String> orderCreateListener = orderListener;

        Response.ErrorListener errorListener = BasePaymentActivity.this.errorListener;

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // Example, default mode on TEST: base + "billpay/" + "checkout/post/upi-submit"; on other
        // stages the prefix is empty, giving base + "checkout/post/upi-submit".
        createOrderUrl = createOrderUrlProvider.getBaseUrl(stage) + billpayPath + urlPath;
        Request<String> request = new CreateOrderRequest(createOrderUrlProvider, Request.Method.POST, createOrderUrl, orderCreateListener, errorListener, this, paymentMode);
        try {
            Log.i("CreateOrderApi", "Request body: " + new String(request.getBody()));
        } catch (AuthFailureError authFailureError) {
            // the body is only logged, so a failure here is ignored
        }
        requestQueue.getCache().remove(createOrderUrl);
        request.setShouldCache(false);
        // Zero retries, so a timed-out order creation is not sent a second time; the timeout goes
        // to errorListener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        requestQueue.add(request);

    }

    public void showProgress(String title, String message) {
        // Builds a new non-cancelable dialog on every call.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressShowing = true;
        progressDialog.setCancelable(false);
        // Keeps progressShowing in step with the dialog however it is dismissed, including from
        // onStop.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressShowing = false;
            }
        });
        progressDialog.show();
    }

    /**
     * Builds a FAILED result with the message under txMsg; showToast adds a fixed "Payment
     * failed." toast, while the detailed message goes only into the map and the log.
     */
    public void handleFailure(String message, boolean showToast) {
        Map<String, String> failureResponse = new HashMap<>();
        failureResponse.put("txMsg", message);
        failureResponse.put("txStatus", "FAILED");
        Log.d(logTag, "failureResponse = " + message);
        if (showToast) {
            PreferenceHelper.showToast(this, "Payment failed.");
        }
        deliverResult(failureResponse);
    }

    /**
     * Every final path (failure, cancel, verified status) ends here, so stored preferences are
     * cleared as the result is handed to the service instance's onCFResponseReceived.
     */
    public void deliverResult(Map<String, String> response) {
        PreferenceHelper.clear(getApplicationContext());
        CFPaymentService.getCFPaymentServiceInstance().onCFResponseReceived(this, response);
    }

    /**
     * Called only after status "OK", once transactionId, token and PAYMENT_IN_PROGRESS are stored;
     * an exception thrown here is caught by orderListener and reported as a failure.
     */
    public abstract void onOrderCreated(JSONObject response) throws JSONException;

    public Response.Listener<String> orderListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String jsonString) {
            Log.d(logTag, "Order Create Resp received");
            BasePaymentActivity.this.clearApiCallInProgress();

            // The dialog is dismissed before parsing, so it is gone on both the success and
            // failure paths.
            progressDialog.dismiss();
            JSONObject response;
            try {
                response = new JSONObject(jsonString);
                // get throws when "status" is missing; that JSONException, like a missing
                // transactionId or jwtToken, goes to the catch below.
                if (response.get("status").equals("OK")) {
                    Log.d(logTag, "Order created successfully");

                    PreferenceHelper.putString("transactionId", response.getString("transactionId"));

                    // The response's jwtToken field is stored under the key "token".
                    PreferenceHelper.putString("token", response.getString("jwtToken"));
                    PreferenceHelper.putBoolean("PAYMENT_IN_PROGRESS", true);
                    onOrderCreated(response);
                } else {
                    Log.d(logTag, "Order creation failed");

                    // The server's own message becomes txMsg, and a toast is shown.
                    handleFailure(response.getString("message"), true);
                }
            } catch (Exception e) {
                e.printStackTrace();

                handleFailure("Unable to process this request", true);
            }
        }
    };

    /**
     * Reports txStatus CANCELLED with no txMsg; the message is only logged.
     */
    public void notifyCancelled() {
        String message = "Unable to process payment.";
        Log.d(logTag, "message = " + message);
        final Map<String, String> failureResponse = new HashMap<String, String>();
        failureResponse.put("txStatus", "CANCELLED");
        deliverResult(failureResponse);
    }

    public final void setApiCallInProgress() {
        // Stored as the String "true"; clearApiCallInProgress removes the key instead of writing
        // false.
        PreferenceHelper.putString("API_CALL_IN_PROGRESS", "true");
    }

    /**
     * Copies every extra that is a non-null String into preferences; Bundle.getString returns null
     * for values of other types, so those are skipped.
     */
    public void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        Log.d(logTag, "Getting values from extras bundle");
        if (bundle != null && !bundle.isEmpty()) {
            for (String key : bundle.keySet()) {
                if (bundle.getString(key) != null) {
                    Log.d(logTag, key + " : " + bundle.getString(key));
                    PreferenceHelper.putString(key, bundle.getString(key));
                }
            }
            // Defaults the currency to "INR" only when the key is absent; a value that is present
            // but not a String leaves it unset.
            if (!bundle.containsKey("orderCurrency")) {
                PreferenceHelper.putString("orderCurrency", "INR");
            }

        }
    }

    public void clearApiCallInProgress() {
        PreferenceHelper.clearKey("API_CALL_IN_PROGRESS");
    }

    /**
     * Each call sends one status request; repeated polling comes from verificationListener
     * scheduling RetryPaymentCheck.
     */
    public void verifyPayment() {
        Log.d(logTag, "verifying Payment ....");

        setApiCallInProgress();
        // Avoids stacking a second dialog on each poll, since the dialog stays up between retries.
        if (!progressShowing) {
            showProgress("Checking", "Please wait while we confirm your payment...");
        }
        //Order Verification
        PaymentVerificationParams paymentVerificationParams = new PaymentVerificationParams();
        String url;

        String stage = CFPaymentService.getStage();
        final CreateOrderUrlProvider.PaymentMode paymentMode = this.paymentMode;
        String billpayPath = stage.equals("TEST") ? "billpay" : "";

        String urlPath;
        // payment modes with ordinal 2 and 3 have their own status endpoints
        int ordinal = paymentMode.ordinal();
        if (ordinal == 2) {
            urlPath = "/phonepepayment/checkstatus";
        } else if (ordinal == 3) {
            urlPath = "/amazonpayment/checkstatus";
        } else {
            urlPath = "/upi/checkStatusPayRequest";
        }
        // Example, default mode on TEST: base + "billpay" + "/upi/checkStatusPayRequest"; on other
        // stages: base + "/upi/checkStatusPayRequest".
        url = paymentVerificationParams.getBaseUrl(stage)+ billpayPath + urlPath;
        Response.Listener<String> responseListener = verificationListener;
        Response.ErrorListener errorListener = BasePaymentActivity.this.errorListener;

        if (verifyRequestQueue == null) {
            verifyRequestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue requestQueue = verifyRequestQueue;

        Request<String> request = new VerifyOrderRequest(paymentVerificationParams, Request.Method.POST, url, responseListener, errorListener, paymentMode);

        request.setShouldCache(false);
        // No retries within a request; the number of repeats is governed by retryCount instead.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        requestQueue.add(request);

    }

    /**
     * Treats SUCCESS, FAILURE and FAILED as final; any other status schedules another check 2.5 s
     * later.
     */
    public Response.Listener<String> verificationListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d(logTag, "On Response payment verification" + response);
            clearApiCallInProgress();
            JSONObject transactionDetailsJson;
            Map<String, String> transactionDetails = new HashMap<>();

            try {
                transactionDetailsJson = new JSONObject(response);

                // The retry test is checked last, and a missing txStatus throws a JSONException
                // that is handled below. Worked: starting at 0, five pending replies raise
                // retryCount to 5, so the sixth reply is delivered whatever its status, after
                // about 12.5 s of delays.
                if (transactionDetailsJson.get("txStatus").equals("SUCCESS") ||
                        transactionDetailsJson.get("txStatus").equals("FAILURE") ||
                        transactionDetailsJson.get("txStatus").equals("FAILED") ||
                        getRetryCount(BasePaymentActivity.this)>=5) {

                    // Every field is converted with toString, so the result map holds only
                    // strings.
                    Iterator<String> keys = transactionDetailsJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (key != null)
                            transactionDetails.put(key, transactionDetailsJson.get(key) == null ? "" : transactionDetailsJson.get(key).toString());
                    }

                    // The dialog stays up through retries and closes only here, on a final result.
                    progressDialog.dismiss();
                    deliverResult(transactionDetails);
                } else {
                    retryCount++;
                    Log.d(logTag, "paymentVerification retryCount : "+getRetryCount(BasePaymentActivity.this));
                    // Handler() binds to the current thread's looper; Volley delivers responses on
                    // the main thread, so the retry is posted there.
                    new Handler().postDelayed(new RetryPaymentCheck(BasePaymentActivity.this),2500);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(logTag, "onResponse(): Error in verification response JSON");
                handleFailure("Error in payment verification",false);
            }
        }
    };

    public static int getRetryCount(BasePaymentActivity activity) {
        return activity.retryCount;
    }

    @Override
    public void onBackPressed() {
        // With confirmation on, only "Yes" reports the drop, and "No" just closes the dialog;
        // super.onBackPressed is not called, so the activity is not finished here.
        if (CFPaymentService.getCFPaymentServiceInstance().getConfirmOnExit()) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Exiting payment")
                    .setMessage("Are you sure you want to exit payment?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(logTag, "onBackPressed");
                            reportDroppedUser();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        } else {
            Log.d(logTag, "onBackPressed");
            reportDroppedUser();
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both onCreate overloads copy the extras, whichever one the system calls.
        readIntentExtras();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        readIntentExtras();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with serialize in onStop, so CustomStorage's deserialize runs each time the
        // activity becomes visible.
        CustomStorage.getInstance().deserialize(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CustomStorage.getInstance().serialize(this);

        // Dismissing here keeps the dialog from outliving the visible window; the dismiss listener
        // also resets progressShowing.
        if (null != progressDialog && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (verifyRequestQueue != null) {
            // Stopping halts the queue's dispatchers; nulling it lets a later verifyPayment build
            // a fresh one.
            verifyRequestQueue.stop();
            verifyRequestQueue = null;
        }
    }
}
