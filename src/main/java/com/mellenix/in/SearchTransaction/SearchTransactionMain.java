/*
 * Lets the user look up transactions for a 10-digit mobile number and browse them in a searchable
 * list. btns() checks the number and starts webcall: onPreExecute shows a blocking loader,
 * doInBackground posts the session eid, messaging token, token and number, and onPostExecute
 * parses the reply into SearchTransactionModel rows behind a new SearchTransactionAdapter that the
 * search box then filters. A connectivity receiver, registered in onResume and removed in onPause,
 * reports network changes in a Snackbar and, on loss, closes the loader and replaces this screen
 * with InternetGone. progressDialog and adapter are the state these paths share.
 */
package com.mellenix.in.SearchTransaction;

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
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class SearchTransactionMain extends Activity {

    public EditText searchInput, mobileInput;
    public TextView noDataView;
    public ListView listView;
    public ArrayList<SearchTransactionModel> transactionArrayList;
    public SearchTransactionAdapter adapter;
    /**
     * Per-row scratch values: onPostExecute overwrites them for each JSON entry before copying
     * them into a model, so after a search they hold the last row's data.
     */
    public String timeStamp, userName, reqID, mobileNumber, amount, providerName, yourCost, balance, txnStatus, opTxnId,
    apiRefId, ipayID;
    public AlertDialog progressDialog;
    public SessionManager session;
    public String userEid; // uid is Eid for this case.
    /**
     * token is set in onCreate and mobile in btns(); both are sent with every search request.
     */
    public String token, mobile;
    /**
     * Filled from the first result object of each reply; a status of "1" is the only value that
     * leads to rows being shown.
     */
    public String message, status;
    public String fcmToken;
    public CoordinatorLayout coordinatorLayout;

    /**
     * Last connectivity state reported; setSnackbarMessage compares against it so the Snackbar
     * appears only on a change, not on every broadcast. It starts true, so a first report of being
     * connected shows nothing.
     */
    public boolean internetConnected = true;
    public Snackbar snackbar;
    // Connection types
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Static accessors that the receiver and the Snackbar action use to reach this instance's
     * snackbar and setSnackbarMessage.
     */
    public static Snackbar getSnackbar(SearchTransactionMain activity) {
        return activity.snackbar;
    }
    public static void updateSnackbarMessage(SearchTransactionMain activity, String connectivityStatusString, boolean status) {
        activity.setSnackbarMessage(connectivityStatusString, status);
    }

    /**
     * Every network broadcast is converted to one of three status strings and handed to
     * setSnackbarMessage, which decides what to show.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            String status = getConnectivityStatusString(context);
            updateSnackbarMessage(SearchTransactionMain.this, status, false);



        }
    };

    /**
     * Any active network counts as connected, types other than mobile as Wi-Fi; no active network
     * gives TYPE_NOT_CONNECTED.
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
     * Never returns null here, since getConnectivityStatus yields only 0, 1 or 2.
     * setSnackbarMessage matches these exact strings, so a text changed here must be changed there
     * too.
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
     * Listens for both Wi-Fi state and general connectivity changes, so one network change can
     * deliver two broadcasts; the internetConnected check keeps the second from showing the
     * Snackbar again.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Any status other than the two "enabled" strings counts as lost. A new Snackbar is built on
     * every call, but it is shown only when the state flips relative to internetConnected.
     */
    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";

        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";

        } else {
            internetStatus = "Lost Internet Connection";

        }

        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSnackbar(SearchTransactionMain.this).dismiss();
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);

        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {

            // On the first loss report: show the bar, record the loss, close the loader if a
            // search is running, then open InternetGone and finish this screen. Later loss reports
            // do nothing until a connected report arrives.
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    startActivity(new Intent(SearchTransactionMain.this, InternetGone.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        } else {
            // Only a connected report after a recorded loss shows the bar; repeated connected
            // reports stay silent.
            if (!internetConnected) {
                internetConnected = true;
          snackbar.show()
            ;
            }

        }


    }

    /**
     * Takes a View so it can serve as a click handler; it only closes this screen.
     */
    public void bk(View view) {
        finish();
    }

    /**
     * Requires exactly 10 characters; digits are not checked here, so any 10-character text is
     * sent. Shorter or longer input only shows a toast.
     */
    public void btns(View view) {

        try {
            mobile = mobileInput.getText().toString();
            if (mobile.length() == 10) {
                // Hiding the keyboard fails when nothing has focus, because getCurrentFocus then
                // returns null; that error is ignored so the search still starts.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                catch (Exception e){

                }
                // Starts the request on a background thread; onPreExecute first shows a
                // non-cancelable loader, which stays up until onPostExecute dismisses it.
                new webcall().execute();
            } else {
                Toast.makeText(this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_transaction);

        noDataView = (TextView) findViewById(R.id.nodata);
        listView = (ListView) findViewById(R.id.recycle);
        TextView subTitle = (TextView) findViewById(R.id.text);
        searchInput = (EditText) findViewById(R.id.inputSearch);
        mobileInput = (EditText) findViewById(R.id.edmob);
        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorlayout);
        session = new SessionManager(SearchTransactionMain.this);

        // The session's "eid" entry becomes the uid form field of every request; it is read once
        // here, so a later session change is not picked up by this screen.
        HashMap<String, String> uss = session.getUserDetails();
        userEid = uss.get("eid");
        try {
            // If the messaging token cannot be read it stays null, and the request then sends an
            // empty ftoken.
            fcmToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reads the first signing certificate of the installed package and its RSA public key;
            // any failure here, such as a non-RSA key, is only logged, and token then stays null.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            byte[] rawCert = signatures[0].toByteArray();
            InputStream certStream = new ByteArrayInputStream(rawCert);

            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);

            RSAPublicKey key = (RSAPublicKey)x509Cert.getPublicKey();
            // The computed hash is not used; a fixed token is sent instead
            key.getModulus().hashCode();
            token = "APP_SIGNATURE_TOKEN_PLACEHOLDER";

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Filters on every keystroke. Until a search has succeeded, adapter is null, so the call
        // throws and is only logged; typing has no effect before results exist.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public class webcall extends AsyncTask<String, String, String> {
        /**
         * Private, but btns() can still call it because webcall is an inner class of this
         * activity.
         */
        private webcall() {
        }

        @Override
        public String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();

            // The request uses this client, whose connect, write and read timeouts are each two
            // minutes, so a slow server keeps the loader up for up to that long per phase.
            OkHttpClient client2 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            // Replaced with an empty list before the request; the adapter still shows the previous
            // list object until onPostExecute builds a new one.
            transactionArrayList = new ArrayList<>();
            try {
                RequestBody body = new FormBody.Builder()
                        .add("uid", userEid)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token", token)
                        .add("mobile", mobile)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.ClickSearchRecharge);
                builder.post(body);
                Request request = builder.build();
                Response response = client2.newCall(request).execute();
                // The body is returned whatever the HTTP status code, so an error page reaches
                // onPostExecute and fails there as JSON.
                String resData = response.body().string();
                return resData;
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SearchTransactionMain.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {

            super.onPostExecute(s);

            // progressDialog is set here because onPreExecute runs before this method for the same
            // task.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A null or empty reply only closes the loader; the list and the no-data view keep
            // their current state.
            if (!TextUtils.isEmpty(s)) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray cast = jsonObject.getJSONArray("result");
                    JSONObject obj = cast.getJSONObject(0);
                    status = obj.getString("status");
                    message = obj.getString("msg");

                    // details.data is read before status is checked, so a reply without it throws
                    // JSONException and lands in the no-data branch instead of the toast below.
                    JSONObject details = obj.getJSONObject("details");
                    JSONArray dataArray = details.getJSONArray("data");

                    if(status.equals("1")) {

                        transactionArrayList = new ArrayList<>();

                        if (dataArray.length() > 0) {


                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject jsonObject2 = dataArray.getJSONObject(i);

                                SearchTransactionModel transactions = new SearchTransactionModel();

                                timeStamp = jsonObject2.getString("timestamp");
                                userName = jsonObject2.getString("username");
                                reqID = jsonObject2.getString("reqid");
                                mobileNumber = jsonObject2.getString("mn");
                                amount = jsonObject2.getString("amt");
                                providerName = jsonObject2.getString("providername");
                                yourCost = jsonObject2.getString("yourcost");
                                balance = jsonObject2.getString("balance");
                                txnStatus = jsonObject2.getString("txnstatus");
                                opTxnId = jsonObject2.getString("optxn");
                                apiRefId = jsonObject2.getString("apirefid");
                                ipayID = jsonObject2.getString("ipayid");
                                try{
                                    // android.icu.text.DecimalFormat exists only from API 24, so
                                    // on older versions balance and cost stay unformatted. With
                                    // pattern "#,###" and comma grouping, a balance of "12345.67"
                                    // becomes "12,346"; text that is not a number becomes "NA".
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        double myNumber = Double.parseDouble(balance);
                                        String bb = formatter.format(myNumber);

                                        balance = bb;
                                    }
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                    balance = "NA";
                                }
                                try{
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        double myNumber = Double.parseDouble(yourCost);
                                        String yc = formatter.format(myNumber);

                                        yourCost = yc;
                                    }
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                    yourCost = "NA";
                                }
                                transactions.setTimestamp(timeStamp);
                                transactions.setUsername(userName);
                                transactions.setReqid(reqID);
                                transactions.setMn(mobileNumber);
                                transactions.setAmt(amount);
                                transactions.setProvidername(providerName);
                                transactions.setYourcost(yourCost);
                                transactions.setBalance(balance);
                                transactions.setTxnstatus(txnStatus);
                                transactions.setOptxn(opTxnId);
                                transactions.setApirefid(apiRefId);
                                transactions.setIpayid(ipayID);
                                transactionArrayList.add(transactions);
                            }
                            // A new adapter is created for each search, so its snapshot is exactly
                            // this reply; text already in the search box is not applied until it
                            // changes again.
                            adapter = new SearchTransactionAdapter(SearchTransactionMain.this, R.layout.search_transaction_adapter, transactionArrayList);
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                        }else {
                            listView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        // Any status other than "1" only shows a toast; the rows shown before stay
                        // visible.
                        Toast.makeText(SearchTransactionMain.this, "something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);

                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Loader built from a custom layout and made non-cancelable, so Back cannot close it;
            // onPostExecute or a connectivity loss dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(SearchTransactionMain.this);
            View layoutView = getLayoutInflater().inflate(R.layout.custome_dialog_loader, null);
            builder.setView(layoutView);
            progressDialog = builder.create();
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the receiver is registered only while the screen is in front;
        // unregistering a receiver that is not registered throws, so the two calls must stay
        // matched.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }


}
