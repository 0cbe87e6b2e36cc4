/*
 * Lists money-transfer history for a date range passed in as the "fdate" and "tdate" intent
 * extras. `onResume` registers a connectivity receiver and starts `webcall`. `webcall` shows a
 * loader and posts the user id, Firebase token, signature token and dates. On the main thread it
 * then parses the JSON reply into models and installs a new adapter. The search box filters
 * through that adapter. Connectivity broadcasts drive a snackbar; on loss, the activity opens the
 * `InternetGone` screen and finishes. The receiver is registered in `onResume` and unregistered in
 * `onPause`, so the two calls stay paired.
 */
package com.mellenix.in.MoneyTransferHistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyTransferHistoryMain extends Activity {
    public ListView listView;
    public Snackbar snackbar;
    /**
     * Last known connection state; the snackbar is shown only when a broadcast changes it. Because
     * it starts true, a first "connected" broadcast shows nothing.
     */
    public boolean internetConnected = true;
    public AlertDialog loaderDialog;

    public TextView noDataText;
    public String status, message;
    public ArrayList<MoneyTransferHistoryModel> eWalletHistoryModelArrayList;
    public MoneyTransferHistoryAdapter adapter;
    /**
     * Local codes returned by `getConnectivityStatus()`: 0 not connected, 1 wifi, 2 mobile. They
     * are separate from `ConnectivityManager`'s own type values.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Scratch fields overwritten for every JSON row in `onPostExecute`; after a load they hold the
     * last row's values.
     */
    public String datetime, Username, orderid, bankrefno, sendermob, accno, ifscno, name, mode, amount, txnstatus, ipayid;
    public EditText searchInput;


    public String fromDate;
    public String toDate;
    public String firebase_token;
    public com.mellenix.in.SessionManager sessionManager;
    //Signature Token
    public String SignatureToken;
    public CoordinatorLayout coordinatorLayout;

    public String userid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_transfer_history);

        noDataText = findViewById(R.id.nodata);
        listView = findViewById(R.id.recycle);
        TextView txt = findViewById(R.id.text);
        searchInput = findViewById(R.id.inputSearch);
        coordinatorLayout = findViewById(R.id.coordinatorlayout);
        sessionManager = new SessionManager(MoneyTransferHistoryMain.this);

        // The session map's "eid" entry is sent to the server as "uid".
        userid = (String) sessionManager.getUserDetails().get("eid");

        // The token lookup and both extras share one try block. If the token lookup throws, the
        // dates are never read and are sent as empty strings.
        try {
            firebase_token = FirebaseInstanceId.getInstance().getToken();
            fromDate = getIntent().getStringExtra("fdate");
            toDate = getIntent().getStringExtra("tdate");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Signature Token
        try {

            // Reads the first signing certificate's RSA public key. If any step throws, for
            // example a non-RSA key failing the cast, `SignatureToken` is left null.
            PackageInfo info = getPackageManager().getPackageInfo("com.mellenix.in",
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream stream = new ByteArrayInputStream(signatures[0].toByteArray());
            X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
            RSAPublicKey pubKey = (RSAPublicKey) cert.getPublicKey();
            BigInteger publicKeyModulus = pubKey.getModulus();
            // the computed hash is not used; a fixed token is sent instead
            publicKeyModulus.hashCode();
            SignatureToken = "-1587173893";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Filters on every keystroke. Before the first successful load `adapter` is null, so the
        // call throws, and the exception is caught and printed.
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

    @Override
    public void onPause() {
        super.onPause();
        // Matches the `registerReceiver` call made on every `onResume`; without it, each resume
        // would add another registration.
        this.unregisterReceiver(this.broadcastReceiver);
    }

    /**
     * Listens for both the wifi state change and the general connectivity change broadcasts.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }




    /**
     * Closes the screen; its `View` parameter gives it the signature of a click handler.
     */
    public void bk(View v) {
        finish();
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {

            // Converts the current network state to text and lets `setSnackbarMessage` decide
            // whether the change is worth showing.
            String status = getConnectivityStatusString(context);
            setSnackbarMessage(status, false);

        }
    };

    /**
     * Any active network that is neither wifi nor mobile, such as ethernet, is also reported as
     * `TYPE_WIFI`. No active network gives `TYPE_NOT_CONNECTED`.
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
     * `setSnackbarMessage` compares against these exact strings, so any wording change here must
     * be made there too.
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
     * Trace: connected → lost shows "Lost Internet Connection", sets the flag false, dismisses the
     * loader, opens `InternetGone` and finishes. A second "lost" broadcast does nothing because
     * the flag is already false. Reconnecting sets the flag true and shows "Internet Connected".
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
                        snackbar.dismiss();
                    }
                });

        // Changing action button text color
        snackbar.setActionTextColor(-1);

        // Changing message text color
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(-1);

        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                try {
                    if (loaderDialog.isShowing())
                        loaderDialog.dismiss();
                    Intent i = new Intent(MoneyTransferHistoryMain.this, com.mellenix.in.InternetGone.class);
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            if (internetConnected == false) {
                internetConnected = true;
                snackbar.show();
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        registerInternetCheckReceiver();
        // A new load starts on every resume, so returning to this screen refreshes the list.
        new webcall().execute();

    }

    public class webcall extends AsyncTask<String, String, String> {
        private webcall() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loader cannot be cancelled by the user; it is dismissed only in `onPostExecute`.
            AlertDialog.Builder interNetBuilder = new AlertDialog.Builder(MoneyTransferHistoryMain.this);
            interNetBuilder.setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null));
            loaderDialog = interNetBuilder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }

        @Override
        public String doInBackground(String... strings) {

            String response = null;
            // This first client is replaced by the one built below with 120-second connect, write
            // and read timeouts.
            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS);
            client = builder.build();

            eWalletHistoryModelArrayList = new ArrayList<MoneyTransferHistoryModel>();

            try {


                FormBody formBody = null;
                // A null Firebase token or date is sent as an empty string so the form builder
                // gets a value.
                formBody = new FormBody.Builder()
                        .add("uid",userid )
                        .add("ftoken", firebase_token == null ? "" : firebase_token)
                        .add("token", SignatureToken)
                        .add("fdate", fromDate == null ? "" : fromDate)
                        .add("tdate", toDate == null ? "" : toDate)
                        .build();

                //Create request for remote url
                okhttp3.Request request = null;
                okhttp3.Request.Builder builder1 = new okhttp3.Request.Builder();
                builder1.url(URLS.ClickMoneyTransferHistory);
                builder1.post(formBody);
                request = builder1.build();
                Response responses = null;
                responses = client.newCall(request).execute();
                // Any failure here, such as a network error or timeout, leaves `response` null.
                // The toast is posted through `runOnUiThread` because `doInBackground` runs off
                // the main thread.
                response = responses.body().string();


            } catch (Exception e) {
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoneyTransferHistoryMain.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            return response;
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            if (loaderDialog.isShowing())
                loaderDialog.dismiss();

            // A null or empty reply shows the no-data text instead of the list.
            if (!TextUtils.isEmpty(response)) {
                try {
                    // Expects {"result":[{"status","msg","details":{"data":[...]}}]} and reads
                    // only the first element of "result". Because "details" and "data" are read
                    // before the status check, a reply missing them lands in the JSONException
                    // branch rather than the toast.
                    JSONObject mainObject = new JSONObject(response);
                    JSONArray resultArray = mainObject.getJSONArray("result");
                    JSONObject resultObject = resultArray.getJSONObject(0);
                    status = resultObject.getString("status");
                    message = resultObject.getString("msg");
                    JSONObject detailsobj = resultObject.getJSONObject("details");
                    JSONArray jArray = detailsobj.getJSONArray("data");




                    // Only status "1" replaces the list. Any other status shows a toast and leaves
                    // the current list and visibility unchanged.
                    if (status.equals("1")) {
                        eWalletHistoryModelArrayList = new ArrayList<>();
                        if (jArray.length() > 0) {

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);

                                MoneyTransferHistoryModel ewallet = new MoneyTransferHistoryModel();

                                datetime = jObj.getString("datetime");
                                Username = jObj.getString("username");
                                orderid = jObj.getString("orderid");
                                bankrefno = jObj.getString("bankrefno");
                                sendermob = jObj.getString("sendermob");
                                accno = jObj.getString("acno");
                                ifscno = jObj.getString("ifscno");
                                name = jObj.getString("name");
                                mode = jObj.getString("mode");
                                amount = jObj.getString("amount");
                                txnstatus = jObj.getString("txnstatus");
                                ipayid = jObj.getString("ipayid");

                                try {
                                    // Server codes "DPN" and "BPN" are shown as "IMPS" and "NEFT";
                                    // any other mode is shown unchanged.
                                    if (mode.equals("DPN")) {
                                        mode = "IMPS";
                                    } else if (mode.equals("BPN")) {
                                        mode = "NEFT";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                ewallet.setDatetime(datetime);
                                ewallet.setUsername(Username);
                                ewallet.setOrderid(orderid);
                                ewallet.setBankrefno(bankrefno);
                                ewallet.setSendermob(sendermob);
                                ewallet.setAcno(accno);
                                ewallet.setIfscno(ifscno);
                                ewallet.setName(name);
                                ewallet.setMode(mode);
                                ewallet.setAmount(amount);
                                ewallet.setTxnstatus(txnstatus);
                                ewallet.setIpayid(ipayid);
                                eWalletHistoryModelArrayList.add(ewallet);
                            }
                            // Each load builds a new adapter, so text already in the search box is
                            // not reapplied until it changes. The layout passed here goes to the
                            // base adapter only; `getView` inflates its own row layout.
                            adapter = new MoneyTransferHistoryAdapter(MoneyTransferHistoryMain.this, R.layout.money_transfer_history, eWalletHistoryModelArrayList);
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);

                        } else {
                            // A successful reply with zero rows hides the list and shows the
                            // no-data text.
                            listView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }


                    } else {
                        Toast.makeText(MoneyTransferHistoryMain.this, "something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }

            } else {
                listView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Reloads with the same user, token and dates, starting a new task on each call.
     */
    public void ref(View view) {
        new MoneyTransferHistoryMain.webcall().execute();

    }
}
