/*
 * Shows the funds received over a date range that comes in the launching intent, as a searchable
 * list with a formatted total. onCreate stores the session user id, the messaging token, the two
 * dates and a fixed request token in fields. onResume registers a connectivity receiver and starts
 * a webcall. The webcall's onPostExecute turns the server reply into FundTransferHistoryModel rows
 * and gives them to a FundReceivedHistoryAdapter, which the search box then filters. The receiver
 * and setSnackbarMessage share the internetConnected flag, so a snackbar appears only when the
 * state changes, and a lost connection replaces this screen with InternetGone.
 */
package com.mellenix.in.FundReceivedHistory;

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

public class FundReceivedHistory extends Activity
{
    public TextView noDataView,totalAmountView;
    public ListView listView;


    /**
     * Each webcall's onPreExecute creates a new dialog here; onPostExecute or a lost connection
     * dismisses it. It is null until the first fetch starts.
     */
    public AlertDialog loaderDialog;
    public FundReceivedHistoryAdapter adapter;
    /**
     * Replaced on every fetch and handed by reference to the adapter, so the adapter's filter
     * clears and refills this same list in place.
     */
    public ArrayList <FundTransferHistoryModel> transferList;

    public EditText searchInput;
    /**
     * Scratch fields reused for each row while the reply is parsed. camt, damt, bal and
     * totalLoadAmount are overwritten with their formatted text.
     */
    public String totalLoadAmount, status, msg, datetime, username, camt, bal, pmode, remark, txnstatus, ref, damt;


    public String employeeId,firebaseToken,token;
    public CoordinatorLayout coordinatorLayout;
    public Snackbar snackbar;
    /**
     * Starts true, so the first connected broadcast shows nothing. It flips only when the state
     * moves between connected and lost.
     */
    public boolean internetConnected = true;
    /**
     * Codes returned by getConnectivityStatus, which getConnectivityStatusString turns into the
     * text that setSnackbarMessage compares.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    public SessionManager sessionManager;
    /**
     * Read from the intent extras fdate and tdate and sent unchanged as the request's fdate and
     * tdate fields.
     */
    public String fromDate,toDate;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fund_received_history);

        noDataView = findViewById(R.id.nodata);
        listView = findViewById(R.id.recycle);
        TextView text = findViewById(R.id.text);
        totalAmountView = findViewById(R.id.tamt);
        searchInput = findViewById(R.id.inputSearch);
        coordinatorLayout =(CoordinatorLayout)findViewById(R.id.coordinatorlayout);
        sessionManager = new SessionManager(FundReceivedHistory.this);
        HashMap <String, String> user = sessionManager.getUserDetails();
        // The session's eid is sent as the uid form field.
        employeeId =(user.get("eid"));
        // These three reads share one try block. If getToken throws, the date reads are skipped
        // too and both dates stay null.
        try
        {
            // doInBackground sends an empty string when this is null.
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
            fromDate = getIntent().getStringExtra("fdate");
            toDate = getIntent().getStringExtra("tdate");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            PackageInfo info;
            // This reads the first signing certificate and casts its key to RSA. Any exception
            // here, such as a key that is not RSA, is caught before the assignment below and
            // leaves token null.
            info = this.getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;   // get signature from package info

            //get the X509 certificate from the signatures public key
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            RSAPublicKey key   = (RSAPublicKey) cert.getPublicKey();

            // the modulus hash is computed but a fixed token is sent
            key.getModulus().hashCode();
            token = "-1587173893";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // Each keystroke refilters the adapter with the whole box text in lower case. Before the
        // first fetch has built an adapter the call throws and is caught, so typing then has no
        // effect.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        // This must pair with the registration in onResume, because unregistering a receiver that
        // is not registered throws.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume registers the receiver and refetches the list, including a return from
        // another screen.
        registerInternetCheckReceiver();
        // execute runs onPreExecute right away on this thread, so loaderDialog exists before
        // setSnackbarMessage handles any later broadcast.
        webcall c = new webcall();
        c.execute();
    }


    /**
     * Fetches again with the same dates. A new webcall is needed each time because one AsyncTask
     * instance can be executed only once.
     */
    public void ref(View view)
    {
        webcall c = new webcall();
        c.execute();
    }



    /**
     * Posts the user id, both tokens and the date range off the main thread, then parses the reply
     * on the main thread. The loader dialog from onPreExecute covers the screen until
     * onPostExecute.
     */
    public class webcall extends AsyncTask<String, String, String>
    {
        private webcall() {
        }

        @Override
        public String doInBackground(String... strings) {
            OkHttpClient client;

            client = new OkHttpClient();
            // Connect, write and read may each take up to 120 seconds, so a slow server can keep
            // the loader up for minutes.
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            transferList = new ArrayList<>();
            try
            {
                // The form carries five fields, and a null messaging token is sent as an empty
                // string.
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", employeeId)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", token)
                        .add("fdate", fromDate)
                        .add("tdate", toDate)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.ClickFundReceivedHistory);
                builder.post(formBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();

                // Any I/O or body error goes to the catch. Since this method runs on a worker
                // thread, the catch posts its toast to the UI thread, and the method returns null.
                return response.body().string();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        Toast.makeText(FundReceivedHistory.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // With a null result, onPostExecute only dismisses the loader and leaves the previous
            // list and total on screen.
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            if(loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }

            if(!TextUtils.isEmpty(s))
            {
                try
                {
                    // The expected shape is a result array whose first object holds status, msg,
                    // totalloadamt and details.data. If any key is missing, JSONException is
                    // thrown and the no-data view is shown.
                    JSONObject root = new JSONObject(s);
                    JSONArray jsonArray = root.getJSONArray("result");
                    JSONObject object = jsonArray.getJSONObject(0);

                    status = object.getString("status");
                    msg = object.getString("msg");
                    totalLoadAmount = object.getString("totalloadamt");

                    // details.data is read before status is checked. A reply whose status is not 1
                    // and that lacks details therefore ends in the no-data branch, not the toast.
                    JSONObject details = object.getJSONObject("details");
                    JSONArray data = details.getJSONArray("data");

                    if (status.equals("1"))
                    {
                        // A fresh list for this fetch, so the adapter built below gets a backing
                        // list of its own.
                        transferList = new ArrayList<>();
                        if (data.length() > 0)
                        {
                            for (int i = 0; i < data.length(); i++)
                            {
                                JSONObject jsonObject = data.getJSONObject(i);
                                FundTransferHistoryModel pojo = new FundTransferHistoryModel();
                                datetime = jsonObject.getString("datetime");
                                username = jsonObject.getString("username");
                                camt = jsonObject.getString("camt");
                                damt = jsonObject.getString("damt");
                                bal = jsonObject.getString("bal");
                                pmode = jsonObject.getString("pmode");
                                remark = jsonObject.getString("remark");
                                txnstatus = jsonObject.getString("txnstatus");
                                ref = jsonObject.getString("ref");

                                try
                                {
                                    // android.icu DecimalFormat exists from API 24; below that the
                                    // raw server text is shown. The pattern groups thousands and
                                    // drops decimals, so camt "12345.67" becomes "12,346". Text
                                    // that is not a number, such as "", throws and becomes NA.
                                    if (android.os.Build.VERSION.SDK_INT >= 24)
                                    {
                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        double acamt = Double.parseDouble(camt);
                                        camt = formatter.format(acamt);
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    camt = "NA";
                                }


                                try
                                {
                                    // Same formatting as camt, applied to the debit amount.
                                    if (android.os.Build.VERSION.SDK_INT >= 24)
                                    {
                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        double acamt = Double.parseDouble(damt);
                                        damt = formatter.format(acamt);
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    damt = "NA";
                                }

                                try
                                {
                                    // Same again for the balance. Formatted values have no
                                    // decimals and carry commas, so search text has to match that
                                    // form.
                                    if (android.os.Build.VERSION.SDK_INT >= 24)
                                    {
                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        double acbal = Double.parseDouble(bal);
                                        bal = formatter.format(acbal);
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    bal = "NA";
                                }

                                // The model stores only the formatted amounts; the server's
                                // original number text is not kept.
                                pojo.setDatetime(datetime);
                                pojo.setUsername(username);
                                pojo.setCamt(camt);
                                pojo.setDamt(damt);
                                pojo.setBal(bal);
                                pojo.setPmode(pmode);
                                pojo.setRemark(remark);
                                pojo.setTxnstatus(txnstatus);
                                pojo.setRef(ref);
                                transferList.add(pojo);
                            }



                            try
                            {
                                // The total is formatted and shown only when at least one row came
                                // back. With an empty data array, totalAmountView keeps the text
                                // from the previous fetch.
                                if (android.os.Build.VERSION.SDK_INT >= 24)
                                {
                                    DecimalFormat formatter = new DecimalFormat("#,###");
                                    double amt = Double.parseDouble(totalLoadAmount);
                                    totalLoadAmount = formatter.format(amt);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                totalLoadAmount = "NA";
                            }


                            totalAmountView.setText("Total Amount: ₹"+ totalLoadAmount);
                            // The adapter gets transferList itself and takes its own snapshot for
                            // filtering. Text already in the search box is not applied to the new
                            // adapter until the next keystroke.
                            adapter = new FundReceivedHistoryAdapter(FundReceivedHistory.this, R.layout.fund_transfer_history_adapterr, transferList);
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                        }
                        else
                        {
                            listView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // Any status other than "1" leaves the previous list and total on screen.
                        Toast.makeText(FundReceivedHistory.this, "something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A new dialog for each fetch. setCancelable(false) stops Back from dismissing it
            // while the request runs.
            AlertDialog.Builder dialog = new AlertDialog.Builder(FundReceivedHistory.this);
           dialog.setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null));
            loaderDialog = dialog.create();
            loaderDialog.show();

            loaderDialog.setCancelable(false);
        }
    }


    // Receives connectivity changes.
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast is reduced to one of three status strings and passed on. The
            // internetConnected flag in setSnackbarMessage decides whether anything happens.
            String status = getConnectivityStatusString(context);
            updateSnackbarMessage(FundReceivedHistory.this, status,false);
        }
    };


    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Listening to both actions can deliver repeated broadcasts for a single change. The flag
        // keeps repeats from acting twice.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }


    /**
     * Static accessors that reach the activity's snackbar and message handling through an activity
     * reference; the snackbar action listener uses getSnackbar.
     */
    public static Snackbar getSnackbar(FundReceivedHistory consumer) {
        return consumer.snackbar;
    }

    public static void updateSnackbarMessage(FundReceivedHistory consumer, String message, boolean showPermantly) {
        consumer.setSnackbarMessage(message, showPermantly);
    }

    /**
     * Any active network counts as connected, other types (e.g. Ethernet) as Wi-Fi. No network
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
     * setSnackbarMessage compares against these exact strings, so a change to either side must be
     * made to both.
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
     * Only the two exact "enabled" strings count as connected; any other status text counts as a
     * lost connection.
     */
    private void setSnackbarMessage(String status,boolean showPermentntly) {
        String internetStatus = "";
        if(status.equalsIgnoreCase("Wifi enabled")||status.equalsIgnoreCase("Mobile data enabled")){
            internetStatus = "Internet Connected";
        }else {
            internetStatus = "Lost Internet Connection";
        }


        // A new snackbar is built on every call, but it is shown only when the connection state
        // changes.
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FundReceivedHistory.getSnackbar(FundReceivedHistory.this).dismiss();
                    }
                });

        // Changing action button text color
        snackbar.setActionTextColor(Color.WHITE);

        // Changing message text color
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // On the first loss after being connected, this shows the snackbar, marks the screen
        // disconnected, dismisses a running loader and replaces this screen with InternetGone.
        // Further loss broadcasts do nothing until a connected one arrives.
        if(internetStatus.equalsIgnoreCase("Lost Internet Connection")){
            if(internetConnected){
                snackbar.show();
                internetConnected = false;

                try
                {
                    if(loaderDialog.isShowing() )
                    {
                        loaderDialog.dismiss();

                    }
                    startActivity(new Intent(this, InternetGone.class));
                    finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }else{
            // When connected again, the snackbar shows only if the last state handled was a loss.
            if(!internetConnected){
                internetConnected = true;
                snackbar.show();
            }
        }
    }
    /**
     * Finishes this activity; onPause then unregisters the receiver.
     */
    public void bk(View view)
    {
        finish();
    }
}
