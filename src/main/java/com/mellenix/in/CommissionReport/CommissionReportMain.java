/*
 * Shows a commission report for a date range passed in the launching Intent, fetched with two POST
 * requests run one after the other. onCreate reads the user id from SessionManager, the FCM token,
 * the "fdate" and "tdate" extras and the request token, then starts CommissionShortHistory; only
 * when that task gets status "1" does it start CommissionHistory. Both tasks post the same five
 * form fields to different URLS endpoints and write the parsed strings into TextViews. They share
 * the alertDialog field as a loading indicator, each creating it before its request and dismissing
 * it afterwards. Separately, a connectivity receiver, registered from onResume to onPause, feeds
 * setSnackbarMessage, which tracks online state and hands off to InternetGone when the connection
 * drops.
 */
package com.mellenix.in.CommissionReport;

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
import android.view.View;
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
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionReportMain extends Activity {

    public CoordinatorLayout coordinatorLayout;
    public Snackbar snackbar;
    /**
     * Last known online state, starting as true. setSnackbarMessage shows a snackbar only when
     * this flips, so repeated broadcasts with the same status stay silent.
     */
    public boolean internetConnected = true;
    /**
     * Loading dialog shared by both tasks. Each onPreExecute replaces it, and each onPostExecute
     * and the connection-lost path dismiss whichever one it currently holds.
     */
    public AlertDialog alertDialog;

    public TextView addBalView, commissionView, surchargeView, closingBalView, gAddBalView, gClosingBalView, gCashbackView;
    public SessionManager sessionManager;
    public String userId, fcmToken, fromDate, toDate, token;

    public TextView rechargeCountView, rechargeSuccessView, rechargeCashbackView, electricityCountView, electricitySuccessView, electricityCashbackView,
            moneyTransferCountView, moneyTransferSuccessView, moneyTransferChargeView;
    /**
     * Raw strings from the summary response, kept after they have been written into the views.
     */
    public String shortAddBal, shortCommission, shortSurcharge, shortClosingBal, shortStatus;

    public String rechargeCount, rechargeSuccess, rechargeCommission, electricityCount, electricitySuccess, electricityCommission,
            moneyTransferCount, moneyTransferSuccess, moneyTransferSearcharge, historyStatus;

    public ProgressDialog progressDialog;

    /**
     * Codes returned by getConnectivityStatus and mapped to text by getConnectivityStatusString.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    public static Snackbar getSnackbar(CommissionReportMain commissionReportMain) {
        return commissionReportMain.snackbar;
    }

    public static void updateConnectionSnackbar(CommissionReportMain commissionReportMain, String status, boolean z) {
        commissionReportMain.setSnackbarMessage(status, z);
    }

    /**
     * Reads the active network from ConnectivityManager. No active network gives
     * TYPE_NOT_CONNECTED, mobile gives TYPE_MOBILE, and every other connected type falls through
     * to TYPE_WIFI.
     */
    public static int getConnectivityStatus(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            // Ethernet, VPN and other types count as Wi-Fi.
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
            return TYPE_WIFI;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Maps the code to the exact text that setSnackbarMessage compares against, so these strings
     * and those comparisons must change together.
     */
    public static String getConnectivityStatusString(Context context) {
        int connectivityStatus = getConnectivityStatus(context);
        if (connectivityStatus == TYPE_WIFI) {
            return "Wifi enabled";
        }
        if (connectivityStatus == TYPE_MOBILE) {
            return "Mobile data enabled";
        }
        if (connectivityStatus == TYPE_NOT_CONNECTED) {
            return "Not connected to Internet";
        }
        return null;
    }

    /**
     * Called for each Wi-Fi state or connectivity broadcast. It re-reads the current status rather
     * than trusting the intent's extras, then passes it on with showBar false.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String connectivityStatusString = CommissionReportMain.getConnectivityStatusString(context);
            CommissionReportMain.updateConnectionSnackbar(CommissionReportMain.this, connectivityStatusString, false);
        }
    };

    /**
     * Listens for both the Wi-Fi state action and the general connectivity action. onPause
     * unregisters this receiver, so each register call here must stay paired with that unregister
     * to avoid an exception.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Only "Wifi enabled" and "Mobile data enabled" count as online, compared without regard to
     * case. Any other text, including "Not connected to Internet", is treated as a lost
     * connection. showBar is not read.
     */
    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "Lost Internet Connection";
        if (status.equalsIgnoreCase("Wifi enabled")
                || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        }
        // A new snackbar is built on every call and stored in the field, so the action's click
        // handler dismisses the latest one.
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSnackbar(CommissionReportMain.this).dismiss();
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView
                .findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Going offline while marked online shows the bar, clears the flag, dismisses the loading
        // dialog, opens InternetGone and finishes this screen. An exception there, such as
        // alertDialog still being null, is caught, and this screen then stays open.
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                try {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    Intent intent = new Intent(CommissionReportMain.this, InternetGone.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (!internetConnected) {
            internetConnected = true;
            snackbar.show();
        }
    }

    /**
     * Closes the screen.
     */
    public void bk(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commissionreport);
        addBalView = (TextView) findViewById(R.id.addbal);
        commissionView = (TextView) findViewById(R.id.commission);
        surchargeView = (TextView) findViewById(R.id.surcharge);
        closingBalView = (TextView) findViewById(R.id.closingbal);

        gAddBalView = (TextView) findViewById(R.id.gaddbal);
        gClosingBalView = (TextView) findViewById(R.id.gclobal);
        gCashbackView = (TextView) findViewById(R.id.gcashb);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        //recharge
        TextView rechargeNameView = (TextView) findViewById(R.id.rnm);
        rechargeCountView = (TextView) findViewById(R.id.rcount);
        rechargeSuccessView = (TextView) findViewById(R.id.rs);
        rechargeCashbackView = (TextView) findViewById(R.id.rc);
        //electricity
        TextView electricityNameView = (TextView) findViewById(R.id.enm);
        electricityCountView = (TextView) findViewById(R.id.ecount);
        electricitySuccessView = (TextView) findViewById(R.id.es);
        electricityCashbackView = (TextView) findViewById(R.id.ec);
        //money transfer
        TextView moneyTransferNameView = (TextView) findViewById(R.id.mnm);
        moneyTransferCountView = (TextView) findViewById(R.id.mcount);
        moneyTransferSuccessView = (TextView) findViewById(R.id.ms);
        moneyTransferChargeView = (TextView) findViewById(R.id.msc);

        // The user id is read from the "eid" entry of the session details and is sent as the "uid"
        // form field.
        sessionManager = new SessionManager(this);
        HashMap<String, String> details = sessionManager.getUserDetails();
        userId = details.get("eid");
        // If getting the FCM token throws, the date extras are never read either, so fromDate and
        // toDate stay null.
        try {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            Intent intent = getIntent();
            fromDate = intent.getStringExtra("fdate");
            toDate = intent.getStringExtra("tdate");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the first signing certificate of the "com.mellenix.in" package and casts its
        // public key to RSAPublicKey. Any exception thrown before the assignment below skips it
        // and leaves token null.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature[] signaturesArray = info.signatures;
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream certificateInputStream = new ByteArrayInputStream(signaturesArray[0].toByteArray());
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(certificateInputStream);
            RSAPublicKey certificatePublicKey = (RSAPublicKey) certificate.getPublicKey();
            // The computed hash is not used; a fixed token is sent instead
            certificatePublicKey.getModulus().hashCode();
            token = "APP_TOKEN_PLACEHOLDER";

        } catch (Exception e) {
            e.printStackTrace();
        }
        // execute() runs onPreExecute right away, so alertDialog is set before onResume registers
        // the connectivity receiver that may dismiss it.
        new CommissionShortHistory().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops connectivity callbacks while the screen is not in the foreground; onResume
        // registers the receiver again.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }

    /**
     * Reloads both sections from the start. The summary task runs first and starts the detail task
     * again when it succeeds.
     */
    public void ref(View view) {
        new CommissionShortHistory().execute();
    }

    /**
     * First request: fetches the summary totals (added balance, commission, surcharge, closing
     * balance). It starts CommissionHistory only when the server returns status "1".
     */
    public class CommissionShortHistory extends AsyncTask<String, String, String> {

        private CommissionShortHistory() {
        }

        @Override
        public String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();
            // Each task builds its own client with 120-second connect, write and read timeouts.
            // The client created just above is replaced before use.
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                // FormBody.Builder rejects null values, so a missing "fdate" or "tdate" extra, or
                // a null userId or token, lands in the catch below as the "Kindly Check
                // Transaction Status" toast.
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token", token)
                        .add("fdate", fromDate)
                        .add("tdate", toDate)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.ClickCommissionReportMini);
                builder.post(formBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                // The whole body is read and returned whatever the HTTP status code is, so an
                // error page also reaches onPostExecute and will usually fail JSON parsing there.
                String jsondata = response.body().string();
                return jsondata;
            } catch (Exception ex) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // doInBackground runs off the main thread, so the Toast is posted to the UI
                // thread. Returning null then makes onPostExecute return right after dismissing
                // the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CommissionReportMain.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });

                return null;
            }
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            // Dismissing first means the dialog closes on every path, including null responses and
            // JSON errors.
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (response == null) {
                return;
            }
            try {
                // Expects an object whose "result" array holds the data in element 0. A missing
                // key, an empty array or malformed text throws JSONException, which is only
                // printed, so the views keep their old text and the second request does not start.
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                JSONObject object = jsonArray.getJSONObject(0);
                shortStatus = object.optString("status").toString();
                // optString gives "" for a missing key, so only a literal "1" counts as success.
                // Any other status closes the screen after the "No Data Found" toast.
                if (shortStatus.equals("1")) {
                    shortAddBal = object.optString("addbal").toString();
                    shortCommission = object.optString("commission").toString();
                    shortSurcharge = object.optString("surcharge").toString();
                    shortClosingBal = object.optString("closingbal").toString();
                    // Amounts are shown as received, with a rupee sign in front. For example, an
                    // addbal of "250" shows "₹250" here and " Add Bal:- ₹250" below.
                    addBalView.setText("₹" + shortAddBal);
                    commissionView.setText("₹" + shortCommission);
                    surchargeView.setText("₹" + shortSurcharge);
                    closingBalView.setText("₹" + shortClosingBal);
                    gAddBalView.setText(" Add Bal:- " + "₹" + shortAddBal);
                    gClosingBalView.setText("Closing Bal:- " + "₹" + shortClosingBal);
                    // The cashback line shows the commission value.
                    gCashbackView.setText("Cashback:- " + "₹" + shortCommission);
                    // Started only after this task's own dialog has been dismissed, so the shared
                    // alertDialog field then holds the second task's dialog.
                    new CommissionHistory().execute();
                } else {
                    Toast.makeText(CommissionReportMain.this, "No Data Found", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(CommissionReportMain.this);
            builder.setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null));
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.setCancelable(false);
        }
    }

    /**
     * Second request: sends the same form fields to the full-report endpoint and fills the
     * per-service rows for recharge, electricity and money transfer.
     */
    public class CommissionHistory extends AsyncTask<String, String, String> {

        private CommissionHistory() {
        }

        @Override
        public String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token", token)
                        .add("fdate", fromDate)
                        .add("tdate", toDate)
                        .build();
                Request.Builder builder = new Request.Builder();
                // Only the endpoint differs from the summary request. A null date, user id or
                // token makes the form builder fail here as well, ending in the same toast.
                builder.url(URLS.ClickCommissionReport);
                builder.post(formBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                String jsondata = response.body().string();
                return jsondata;
            } catch (Exception ex) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CommissionReportMain.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });

                return null;
            }
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (response == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // Reads the same "result"/element-0 layout as the summary response. Missing fields
                // become "", so a row can show "Count :- " with no number.
                JSONObject object = jsonArray.getJSONObject(0);
                historyStatus = object.optString("status").toString();
                // Unlike the summary task, a status other than "1" only shows a toast and keeps
                // the screen open, leaving the summary values in place.
                if (historyStatus.equals("1")) {
                    rechargeCount = object.optString("recharge_count").toString();
                    rechargeSuccess = object.optString("success_recharge").toString();
                    rechargeCommission = object.optString("recharge_commission").toString();

                    electricityCount = object.optString("electricity_count").toString();
                    electricitySuccess = object.optString("success_electricity").toString();
                    electricityCommission = object.optString("electricity_commission").toString();

                    moneyTransferCount = object.optString("moneytransfer_count").toString();
                    moneyTransferSuccess = object.optString("success_moneytransfer").toString();
                    moneyTransferSearcharge = object.optString("moneytransfer_searcharge").toString();
                    rechargeCountView.setText("Count :- " + rechargeCount);
                    rechargeSuccessView.setText("Success :- " + "₹" + rechargeSuccess);
                    rechargeCashbackView.setText("Cashback :- " + "₹" + rechargeCommission);

                    electricityCountView.setText("Count :- " + electricityCount);
                    electricitySuccessView.setText("Success :- " + "₹" + electricitySuccess);
                    electricityCashbackView.setText("Cashback :- " + "₹" + electricityCommission);

                    moneyTransferCountView.setText("Count :- " + moneyTransferCount);
                    moneyTransferSuccessView.setText("Success :- " + "₹" + moneyTransferSuccess);
                    // The money transfer row shows the "moneytransfer_searcharge" value, labelled
                    // as a charge rather than as cashback.
                    moneyTransferChargeView.setText("DMT Charge :- " + "₹" + moneyTransferSearcharge);

                } else {
                    Toast.makeText(CommissionReportMain.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(CommissionReportMain.this);
            builder.setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null));
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.setCancelable(false);
        }
    }
}
