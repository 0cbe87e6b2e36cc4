/*
 * Shows a user's refund report for a date range passed in by the launching Intent, with a search
 * box that narrows the loaded rows. Each resume registers a connectivity receiver and starts
 * webcall. webcall shows a loader that cannot be cancelled, posts the user id, push token, app
 * token and dates to the report URL off the main thread, then parses the JSON reply into
 * RefundReportModel rows and installs a new RefundReportAdapter. The receiver turns network
 * changes into a snackbar, and losing the connection closes this screen and opens InternetGone.
 * Pausing unregisters the receiver.
 */
package com.mellenix.in.RefundHistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.icu.text.DecimalFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mellenix.in.InternetGone;
import com.mellenix.in.R;
import com.mellenix.in.SessionManager;
import com.mellenix.in.URLS;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundReportMain extends Activity {

    public ListView listView;
    public RefundReportAdapter adapter;
    /**
     * Replaced with a fresh list on each load; the adapter built from it edits this same list when
     * filtering.
     */
    public ArrayList<RefundReportModel> refundList;

    /**
     * Created anew in each webcall.onPreExecute and dismissed when the reply arrives or when the
     * connection is lost.
     */
    public AlertDialog loadingDialog;

    public String status, message;
    /**
     * userId, token, fcmToken, fromDate and toDate are set in onCreate and sent with every load;
     * the rest are scratch values overwritten for each parsed row.
     */
    public String userId, token, fromDate, toDate, fcmToken, rechargeDate, refundDate, userName, tranId, requestId, providerType, providerName, refundAmount, mobileNumber, rechargeAmount;

    /**
     * Codes returned by getConnectivityStatus; these are this class's own values, not
     * ConnectivityManager's type constants.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    public Snackbar snackbar;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Starts true, so a connected report on a fresh screen shows no snackbar; only a change of
     * state shows one.
     */
    public boolean internetConnected = true;

    public SessionManager sessionManager;

    public EditText inputSearch;
    public TextView noDataView;

    /**
     * Runs for each connectivity or Wi-Fi state broadcast matched by the filter in
     * registerInternetCheckReceiver and turns the current state into a snackbar update.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = getConnectivityStatusString(context);
            showConnectivitySnackbar(RefundReportMain.this, state, false);
        }
    };

    /**
     * Returns whichever snackbar setSnackbarMessage built last; the snackbar action's click
     * handler dismisses it through here.
     */
    public static Snackbar getSnackbar(RefundReportMain activity) {
        return activity.snackbar;
    }

    public static void showConnectivitySnackbar(RefundReportMain activity, String state, boolean b) {
        activity.setSnackbarMessage(state, b);
    }

    /**
     * Called from onResume and undone in onPause. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, so the two calls must stay paired.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Any active network counts as connected; types other than Wi-Fi and mobile count as Wi-Fi.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
            return TYPE_WIFI;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * getConnectivityStatus returns only these three codes, so the result is never null. The
     * phrases are compared verbatim in setSnackbarMessage, so a change to one wording must be made
     * in both places. Example: no active network gives 0, which maps to Not connected to Internet
     * and then to the lost-connection path.
     */
    public static String getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        String status = null;
        if (conn == TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }
        return status;
    }

    /**
     * Any text other than the two connected phrases counts as lost. A new snackbar is built on
     * every call but shown only on a change, from connected to lost or from lost to connected.
     */
    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }
        // The action has an empty label; its handler dismisses the current snackbar through
        // getSnackbar.
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSnackbar(RefundReportMain.this).dismiss();                    }
                });

        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        // snackbar_text is the Material snackbar's message view, recoloured white to match the
        // action colour.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected) {
                snackbar.show();
                // The flag is cleared before navigating, so further loss broadcasts that arrive
                // before finish() takes effect do nothing. The loader is dismissed before finish()
                // so that no dialog stays attached to a closing activity. An exception in this
                // block is logged and skips the remaining steps.
                internetConnected = false;
                try {
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Intent ii = new Intent(RefundReportMain.this, InternetGone.class);
                    startActivity(ii);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            if (!internetConnected) {
                internetConnected = true;
                snackbar.show();
            }
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_report);
        noDataView=findViewById(R.id.nodata);
        listView=findViewById(R.id.recycle);
        TextView textView=findViewById(R.id.text);
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        coordinatorLayout = findViewById(R.id.coordinatorlayout);

        sessionManager = new SessionManager(RefundReportMain.this);

        // eid from the session is the user id sent as uid with every load.
        userId = (String) sessionManager.getUserDetails().get("eid");


        // All three reads share one try, so if fetching the push token throws, the dates are never
        // read and stay null.
        try {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            fromDate = getIntent().getStringExtra("fdate");
            toDate = getIntent().getStringExtra("tdate");


        }
        catch (Exception e){

            e.printStackTrace();

        }


        // token is assigned only after this package's first signing certificate is read and parsed
        // as X.509 with an RSA key. If any step throws, token stays null and is later sent as an
        // empty string.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            byte[] certificate = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(certificate);
            CertificateFactory cf = null;
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = null;
            c = (X509Certificate) cf.generateCertificate(input);
            String publicKey = ((RSAPublicKey)c.getPublicKey()).getModulus().hashCode()+"";
             token="<APP_TOKEN>";

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each keystroke filters the current adapter's rows. Until a load has produced rows there
        // is no adapter, and the exception from that call is caught and logged.
        inputSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                try {
                    String text = inputSearch.getText().toString()
                            .toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                }
                catch (Exception e){

                    e.printStackTrace();


                }

            }


            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });


    }




    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Registers the receiver, then reloads the report. This happens on every return to the
     * foreground, not only on first start.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();

        new webcall().execute();
    }

    /**
     * Closes the screen; the View parameter matches the signature that layout click handlers
     * require.
     */
    public void bk(View view) {
        finish();
    }


    /**
     * Loads one report. An AsyncTask instance can execute only once, so onResume and ref each
     * create a new one.
     */
    public class webcall extends AsyncTask<String,String,String> {

        private webcall() {
        }

        /**
         * Runs on the main thread before the request. Back press and outside touches cannot close
         * the loader, so it stays until onPostExecute or a connection loss dismisses it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(RefundReportMain.this);
            View view  = getLayoutInflater().inflate(R.layout.custome_dialog_loader, null);
            builder.setView(view);
            loadingDialog = builder.create();
            loadingDialog.show();
            loadingDialog.setCancelable(false);


        }

        /**
         * Runs off the main thread and returns the raw body, or null on any failure, including
         * timeouts. The toast is posted through runOnUiThread because this thread cannot touch the
         * UI.
         */
        @Override
        public String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();

            // Connecting, writing and reading may each take up to 120 seconds before the call
            // fails into the catch.
            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            refundList = new ArrayList<>();
            try {
                // A null push token or app token is sent as an empty string; uid and the dates are
                // added as they are.
                RequestBody requestBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token", token == null ? "" : token)
                        .add("fdate", fromDate)
                        .add("tdate", toDate)
                        .build();

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(URLS.ClickRefundReport);
                requestBuilder.post(requestBody);
                Request request = requestBuilder.build();
                Response response = client1.newCall(request).execute();
                // The body is read whatever the HTTP status, so a non-2xx reply is parsed like any
                // other.
                String responseData = response.body().string();
                return responseData;
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(RefundReportMain.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();

                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // A null or empty body, as returned after a request failure, leaves the list and
            // no-data views as they were once the loader closes.
            if (!TextUtils.isEmpty(s)) {
                try {
                    // Expected shape: result array whose first object has status, msg and
                    // details.data. details and data are read before status is checked, so a reply
                    // that lacks them goes to the JSONException branch and shows the no-data view
                    // instead of the toast.
                    JSONObject jsonObject1 = new JSONObject(s);
                    JSONArray jsonArray1 = jsonObject1.getJSONArray("result");
                    JSONObject jsonObject = jsonArray1.getJSONObject(0);
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("msg");
                    JSONObject details = jsonObject.getJSONObject("details");
                    JSONArray dataArray = details.getJSONArray("data");

                    // Status 1 with rows replaces the adapter. Status 1 with zero rows hides the
                    // list and shows the no-data view. Any other status only shows a toast and
                    // leaves the views unchanged.
                    if (status.equals("1")) {
                        refundList = new ArrayList<>();
                        if (dataArray.length() > 0) {

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject jsonObject2 = dataArray.getJSONObject(i);
                                RefundReportModel model = new RefundReportModel();

                                // getString throws when a key is absent, which sends the whole
                                // reply to the catch; a JSON null arrives as the text null, which
                                // the adapter shows as NA.
                                rechargeDate = jsonObject2.getString("rechargedate");
                                refundDate = jsonObject2.getString("refunddate");
                                userName = jsonObject2.getString("username");
                                tranId = jsonObject2.getString("tranid");
                                requestId = jsonObject2.getString("reqid");
                                providerType = jsonObject2.getString("providertype");
                                providerName = jsonObject2.getString("providername");
                                refundAmount = jsonObject2.getString("refund");
                                mobileNumber = jsonObject2.getString("mn");
                                rechargeAmount = jsonObject2.getString("rechamt");

                                // Amounts are rounded to whole units with grouping, e.g. 2500.6
                                // becomes 2,501. This needs android.icu, so below API 24 the raw
                                // text is kept. Text that does not parse, including null, becomes
                                // NA.
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        double originalString = Double.parseDouble(refundAmount);
                                        refundAmount = formatter.format(originalString);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    refundAmount = "NA";
                                }

                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        double originalString = Double.parseDouble(rechargeAmount);
                                        rechargeAmount = formatter.format(originalString);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    rechargeAmount = "NA";
                                }

                                model.setRechargedate(rechargeDate);
                                model.setRefunddate(refundDate);
                                model.setUsername(userName);
                                model.setTranid(tranId);
                                model.setReqid(requestId);
                                model.setProvidertype(providerType);
                                model.setProvidername(providerName);
                                model.setRefund(refundAmount);
                                model.setMn(mobileNumber);
                                model.setRechamt(rechargeAmount);

                                refundList.add(model);
                            }

                            // The adapter's search snapshot is taken here from refundList, so
                            // later searches run over exactly these rows.
                            adapter = new RefundReportAdapter(RefundReportMain.this, R.layout.refund_report_adapterr, refundList);
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);

                        } else {
                            listView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }

                    } else {

                        Toast.makeText(RefundReportMain.this, "something went wrong", Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Starts another load with the same user, tokens and dates, replacing the list on success.
     */
    public void ref(View view) {

        new webcall().execute();
    }

}
