/*
 * Shows a user's AEPS transaction history for a date range, with four totals at the top and a
 * searchable list below. onCreate takes the user id from the session, the push token, and the date
 * range from the launching intent, then starts AepsShortHistory. When that request returns status
 * "1", it fills the totals and starts webcall, which fetches the individual rows and binds them to
 * the list through a new adapter. Both requests post the same five form fields and share
 * loadingDialog. A connectivity receiver is registered in onResume and removed in onPause; when
 * the connection drops, it sends the user to InternetGone.
 */
package com.mellenix.in.AEPSHistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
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

public class AllAEPSHistory extends Activity {
    public TextView noDataText, successText, pendingText, settledText, unsettledText;
    public ListView listView;
    public EditText searchInput;
    public AllAEPSHistoryAdapter adapter;
    public ProgressDialog progressDialog;
    public AlertDialog loadingDialog;

    /**
     * Rows of the most recent detail load. Each webcall run replaces it with a new list, so the
     * adapter built from it is rebuilt rather than updated.
     */
    public ArrayList<AllAEPSHistoryModel> historyList;

    /**
     * The per-row fields are overwritten for every parsed row, so after a load they hold the last
     * row's values. The status and amount fields hold the latest summary response.
     */
    public String userId, token, fcmToken, fromDate, toDate, status, successAmount, pendingAmount, settledAmount, unsettledAmount,
    responseStatus, responseMessage, timestamp, username, requestId, aadhaarNumber, amount, commission, commissionAmount, transactionStatus, operatorTxn,
    apiRefId, settleRequestId, settleDateTime, settleStatus;

    /**
     * Codes returned by getConnectivityStatus; 0 means there is no active network.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Starts true, so a first "connected" broadcast shows nothing. It flips only on a real change
     * of state, which keeps the snackbar from repeating.
     */
    public boolean internetConnected = true;
    public Snackbar snackbar;
    public CoordinatorLayout coordinatorLayout;

    public SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_aeps_history);

        noDataText = findViewById(R.id.nodata);
        listView = findViewById(R.id.recycle);
        TextView back = findViewById(R.id.text);

        searchInput = findViewById(R.id.inputSearch);
        successText = findViewById(R.id.suc);
        pendingText = findViewById(R.id.pen);
        settledText = findViewById(R.id.setl);
        unsettledText = findViewById(R.id.unsetl);

        // for internet check connectivity
        coordinatorLayout = findViewById(R.id.coordinatorlayout);

        // The session's "eid" entry is sent as the uid field of both requests.
        sessionManager = new SessionManager(AllAEPSHistory.this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        userId = user.get("eid");

        // fcmToken may be null here, and both requests then send an empty string for it. The dates
        // are forwarded unchanged as the fdate and tdate fields.
        try {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            Intent intent = getIntent();
            fromDate = intent.getStringExtra("fdate");
            toDate = intent.getStringExtra("tdate");
        } catch (Exception e) {
            e.printStackTrace();
        }




        // Signature Code Starts Here

        try {
            // Reads the first signing certificate of the installed package and takes its RSA
            // public-key modulus. token is assigned only if every step here succeeds; otherwise it
            // stays null.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            byte[] certBytes = signatures[0].toByteArray();
            InputStream inputStream = new ByteArrayInputStream(certBytes);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inputStream);
            RSAPublicKey publicKey = (RSAPublicKey) cert.getPublicKey();
            BigInteger modulus = publicKey.getModulus();

            int hashCode = modulus.hashCode();
            token = "-1587173893";

        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        //Signature Code End Here



        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                try {
                    // The text is lowercased with the default locale before filtering. Until the
                    // list has loaded, adapter is null, and the resulting exception is caught and
                    // printed here.
                    String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Starts the two-step load; the detail request is only issued from this task's
        // onPostExecute.
        new AepsShortHistory().execute();
    }

    /**
     * Takes a View so it can serve as a click handler, and closes the screen.
     */
    public void bk(View view) {
        finish();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is active only while the
        // screen is in the foreground.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Re-reads the current network state rather than reading the intent's extras.
            String status = getConnectivityStatusString(context);

            showConnectionStatus(AllAEPSHistory.this, status, false);
        }
    };

    /**
     * Maps the active network to a TYPE_ code. Any connected network that is neither Wi-Fi nor
     * mobile, such as Ethernet, is also reported as TYPE_WIFI, and no active network gives
     * TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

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
     * getConnectivityStatus only returns these three codes, so one of the three strings is always
     * chosen. setSnackbarMessage compares against these exact strings.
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

    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        // Listening to both actions means either a Wi-Fi state change or a general connectivity
        // change triggers a fresh check.
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }

    /**
     * Static entry point that lets the receiver reach this instance's snackbar logic.
     */
    public static void showConnectionStatus(AllAEPSHistory history, String status, boolean b) {
        history.setSnackbarMessage(status, b);

    }

    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        // Only the two connected strings count as online; "Not connected to Internet" is treated
        // as a lost connection.
        if (status.equalsIgnoreCase("Wifi enabled")
                || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";

        } else {
            internetStatus = "Lost Internet Connection";

        }

        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus,
                        Snackbar.LENGTH_SHORT).setAction("",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Dismisses the activity's current snackbar field, which is the
                                // snackbar built in this call.
                                Snackbar snackbar = getSnackbar(AllAEPSHistory.this);
                                snackbar.dismiss();

                            }
                        });

        // Changing action button text color
        snackbar.setActionTextColor(Color.WHITE);

        // Changing message text color
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView
                .findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // Example: the flag is true at start and a loss broadcast arrives, so the snackbar shows,
        // the flag becomes false, the loader closes and InternetGone replaces this screen. A
        // second loss broadcast while the flag is false does nothing.
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (!internetConnected) {

            } else {

                snackbar.show();
                internetConnected = false;
                // loadingDialog is created when the task started in onCreate is executed, which
                // happens before onResume registers this receiver.
                try {
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    startActivity(new Intent(AllAEPSHistory.this, InternetGone.class));
                    finish();
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // On reconnection, the snackbar is shown only if a loss was recorded first.
            if (!internetConnected) {
                internetConnected = true;
                snackbar.show();

            }
        }
    }

    public static Snackbar getSnackbar(AllAEPSHistory history) {
        return history.snackbar;
    }


    /**
     * First request: fetches the summary totals and, on success, chains the detail request.
     */
    public class AepsShortHistory extends AsyncTask<String, String, String> {
        private AepsShortHistory() {
        }

        @Override
        public String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            // Replaces the default client with one that allows 120 seconds each for connect, write
            // and read.
            client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            try {
                // Same form fields as webcall: uid, ftoken (empty when there is no push token),
                // token, fdate and tdate.
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token", token)
                        .add("fdate", fromDate)
                        .add("tdate", toDate)
                        .build();


                Request.Builder builder = new Request.Builder();
                builder.url(URLS.ClickShortAEPSHistory);
                builder.post(formBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                // The body is read in full on this worker thread. Any network or I/O failure falls
                // into the catch below, which returns null.
                return response.body().string();
            } catch (Exception e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Toasts must be shown on the UI thread, while doInBackground runs on a worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AllAEPSHistory.this, "Kindly Check Transaction Status",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread when execute() is called, so loadingDialog is set before
            // anything else reads it. The dialog cannot be cancelled by the user.
            AlertDialog.Builder builder = new AlertDialog.Builder(AllAEPSHistory.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialog = inflater.inflate(R.layout.custome_dialog_loader, null);
            builder.setView(dialog);
            loadingDialog = builder.create();
            loadingDialog.show();
            loadingDialog.setCancelable(false);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            //hide Loader
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Covers both a failed request (null) and an empty body; in either case only the
            // loader is closed.
            if (TextUtils.isEmpty(result)) {
                return;
            }

            try {
                JSONObject jsonObject1 = new JSONObject(result);
                // Expects an object whose "result" array holds the summary as its first element.
                // An empty array or a missing key throws JSONException, which is caught and
                // printed.
                JSONArray jsonArray1 = jsonObject1.getJSONArray("result");
                JSONObject jsonObject2 = jsonArray1.getJSONObject(0);
                // optString yields an empty string for a missing key, so a missing status leads to
                // the error toast rather than an exception.
                status = jsonObject2.optString("status").toString();

                if (status.equals("1")) {
                    successAmount = jsonObject2.optString("success").toString();
                    pendingAmount = jsonObject2.optString("pending").toString();
                    settledAmount = jsonObject2.optString("settle").toString();
                    unsettledAmount = jsonObject2.optString("unsettle").toString();

                    // Each total is shown after the rupee sign; for example, a success value of
                    // 1500 displays as the sign followed by 1500.
                    successText.setText("\u20B9"+successAmount);
                    pendingText.setText("\u20B9"+pendingAmount);
                    settledText.setText("\u20B9"+settledAmount);
                    unsettledText.setText("\u20B9"+unsettledAmount);

                    // The detail list is requested only after a successful summary, so a failed
                    // summary leaves the list untouched.
                    new webcall().execute();
                } else {
                    Toast.makeText(AllAEPSHistory.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Click handler that reruns both requests in the same order.
     */
    public void ref(View v){
        new AepsShortHistory().execute();

    }

    /**
     * Second request: fetches the individual transactions and fills the list.
     */
    public class webcall extends AsyncTask<String, String, String> {
        private webcall() {
        }

        @Override
        public String doInBackground(String... params) {
            OkHttpClient httpClient = new OkHttpClient();
            //Create Client
            httpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // Reset here on the worker thread; onPostExecute replaces it again before adding rows.
            historyList = new ArrayList<AllAEPSHistoryModel>();

            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token", token)
                        .add("fdate", fromDate)
                        .add("tdate", toDate)
                        .build();

                //Create Request and add header
                Request.Builder builder = new Request.Builder();
                // Posts to the detail endpoint with the same form fields as the summary request.
                builder.url(URLS.ClickAEPSHistory);
                builder.post(formBody);
                Request request = builder.build();

                //response
                Response response = httpClient.newCall(request).execute();
                //Return String data
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AllAEPSHistory.this, "Kindly Check Transaction Status",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
        }

        /**
         * Replaces loadingDialog with a new dialog. The summary task's dialog was already
         * dismissed in its onPostExecute, before this task started.
         */
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(AllAEPSHistory.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialog = inflater.inflate(R.layout.custome_dialog_loader, null);
            builder.setView(dialog);
            loadingDialog = builder.create();
            loadingDialog.show();
            loadingDialog.setCancelable(false);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // A null or empty result leaves the current list and totals as they were.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    JSONArray jsonArray1 = jsonObject1.getJSONArray("result");
                    JSONObject jsonObject2 = jsonArray1.getJSONObject(0);
                    // getString throws on a missing key, so status, msg, details and data must all
                    // be present. details.data is read before the status check, so a non-"1"
                    // response without those keys lands in the catch and shows the no-data view
                    // instead of the toast.
                    responseStatus = jsonObject2.getString("status");
                    responseMessage = jsonObject2.getString("msg");
                    JSONObject jsonObject3 = jsonObject2.getJSONObject("details");
                    JSONArray jsonArray2 = jsonObject3.getJSONArray("data");

                    if (responseStatus.equals("1")) {
                        historyList = new ArrayList<AllAEPSHistoryModel>();
                        if (jsonArray2.length() > 0) {
                            // Every row must carry all thirteen keys; a single missing key aborts
                            // the whole parse through the catch below.
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject object = jsonArray2.getJSONObject(i);
                                AllAEPSHistoryModel aepsHistoryModel = new AllAEPSHistoryModel();
                                timestamp = object.getString("timestamp");
                                username = object.getString("username");
                                requestId = object.getString("reqid");
                                aadhaarNumber = object.getString("adharno");
                                amount = object.getString("amt");
                                commission = object.getString("comm");
                                commissionAmount = object.getString("amtcomm");
                                transactionStatus = object.getString("txnstatus");
                                operatorTxn = object.getString("optxn");
                                apiRefId = object.getString("apirefid");
                                settleRequestId = object.getString("settlereqid");
                                settleDateTime = object.getString("sdatetime");
                                settleStatus = object.getString("settlestatus");

                                aepsHistoryModel.setTimestamp(timestamp);
                                aepsHistoryModel.setUsername(username);
                                aepsHistoryModel.setReqid(requestId);
                                aepsHistoryModel.setSettlestatus(settleStatus);
                                aepsHistoryModel.setAdharno(aadhaarNumber);
                                aepsHistoryModel.setAmt(amount);
                                aepsHistoryModel.setComm(commission);
                                aepsHistoryModel.setAmtcomm(commissionAmount);
                                aepsHistoryModel.setTxnstatus(transactionStatus);
                                aepsHistoryModel.setOptxn(operatorTxn);
                                aepsHistoryModel.setApirefid(apiRefId);
                                aepsHistoryModel.setSettlereqid(settleRequestId);
                                aepsHistoryModel.setSdatetime(settleDateTime);

                                historyList.add(aepsHistoryModel);
                            }

                            // A new adapter is built over the fresh list on each load, and the
                            // search box filters this adapter.
                            adapter = new AllAEPSHistoryAdapter(AllAEPSHistory.this, R.layout.all_aeps_history_adapter, historyList);
                            listView.setAdapter(adapter);
                        } else {
                            // An empty data array hides the list and shows the no-data text.
                            listView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        Toast.makeText(AllAEPSHistory.this, "something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }

            }
        }

    }
}
