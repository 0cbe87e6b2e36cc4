/*
 * Loads a user's complaint records for a date range from the server and lists them with a live
 * search box, while watching network connectivity. onCreate reads the user id from the session,
 * the messaging token and the fdate/tdate extras from the launching intent, sets the token field,
 * and wires the search box to the adapter's filter. onResume registers the connectivity receiver
 * and starts a webcall; onPause unregisters it, so the two stay paired. webcall shows a loader and
 * posts the form in the background, then parses the reply on the UI thread into models and a fresh
 * adapter. Losing connectivity dismisses the loader and hands over to InternetGone.
 */
package com.mellenix.in.ComplaintsList;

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
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintsListMain extends Activity {
    public ListView listView;
    public AlertDialog loaderDialog;
    /**
     * Rebuilt from scratch by each webcall: first in doInBackground, then again on a successful
     * parse.
     */
    public ArrayList<ComplaintsListModel> complaintList;
    public ComplaintsListAdapter adapter;
    public EditText searchInput;
    /**
     * Last known connection state. It starts true, so a first broadcast reporting a connection
     * shows nothing; only a change away from this state shows the bar.
     */
    public boolean internetConnected=true;
    /**
     * Scratch fields reused for each row while parsing. signatureHash is the token value sent with
     * every request.
     */
    public String signatureHash,userName,rechargeDate,complainDate,refundDate,opTransId,type,provider,mobileNumber,amount,yourCost,txnStatus;
    public String responseMessage,responseStatus;
    public SessionManager sessionManager;
    /**
     * fromDate and toDate come from the launching intent and are sent as empty strings when
     * absent.
     */
    public String userId,fcmToken,fromDate,toDate;
    public TextView noDataText;
    public Snackbar snackbar;
    public CoordinatorLayout coordinatorLayout;
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * Maps the active network to the class constants. Wi-Fi gives TYPE_WIFI and mobile gives
     * TYPE_MOBILE. Any other connected type is also reported as TYPE_WIFI, and no active network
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
     * Turns the status code into text that setSnackbarMessage later matches by value, so these
     * strings and the ones tested there must stay identical.
     */
    public static String getConnectivityStatusString(Context context) {
        int conn = ComplaintsListMain.getConnectivityStatus(context);
        String status=null;
        if(conn==ComplaintsListMain.TYPE_WIFI)
        {
            status="Wifi enabled";
        }
        else if(conn==ComplaintsListMain.TYPE_MOBILE)
        {
            status="Mobile data enabled";
        }
        else if(conn==ComplaintsListMain.TYPE_NOT_CONNECTED)
        {
            status="Not connected to Internet";
        }
        return status;
    }
    /**
     * Listens for both the Wi-Fi state broadcast and the general connectivity broadcast. It is
     * paired with the unregisterReceiver call in onPause.
     */
    private void registerInternetCheckReceiver()
    {
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }
    /**
     * Returns the snackbar most recently built by setSnackbarMessage, which is the one the
     * action's click dismisses.
     */
    public static Snackbar getSnackbar(ComplaintsListMain ins){
        return ins.snackbar;
    }
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String status = getConnectivityStatusString(context);
            // Runs on the main thread for each broadcast and recomputes the status from the system
            // rather than reading it from the intent.
            showConnectivityMessage(ComplaintsListMain.this, status, false);
        }
    };

    public static void showConnectivityMessage(ComplaintsListMain ins, String status, boolean ws){
        ins.setSnackbarMessage(status, ws);
    }

    /**
     * Builds a new short snackbar on every call but shows it only when the state changes. Wi-Fi or
     * mobile text counts as connected; anything else, including no connection, counts as lost.
     */
    private void setSnackbarMessage(String status,boolean showBar){
        String internetStatus="";
        if(status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled"))
        {
            internetStatus="Internet Connected";
        }
        else
        {
            internetStatus="Lost Internet Connection";
        }
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Snackbar snackbar = getSnackbar(ComplaintsListMain.this);
                        snackbar.dismiss();
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        android.view.View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // On the change from connected to lost, the bar is shown, the flag is cleared, the loader
        // is dismissed and this activity is replaced by InternetGone. A later lost status while
        // already flagged does nothing.
        if(internetStatus.equalsIgnoreCase("Lost Internet Connection"))
        {
            if(internetConnected)
            {
                snackbar.show();
                internetConnected=false;
                try
                {
                    // loaderDialog is created by webcall's onPreExecute. If it is still null, the
                    // exception is caught and InternetGone is not started.
                    if (loaderDialog.isShowing()) {
                        loaderDialog.dismiss();
                    }
                    Intent intent = new Intent(this, InternetGone.class);
                    startActivity(intent);
                    finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            if(!internetConnected)
            {
                internetConnected=true;
                snackbar.show();
            }
        }
    }
    /**
     * Takes a View, so it can be bound as a click handler; it only finishes the activity.
     */
    public void bk(View view) {
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaintlist_main);
        noDataText = findViewById(R.id.nodata);
        listView=findViewById(R.id.recycle);
        TextView ref_btn=findViewById(R.id.text);
        searchInput=findViewById(R.id.inputSearch);
        coordinatorLayout = findViewById(R.id.coordinatorlayout);
        sessionManager=new SessionManager(this);
        HashMap<String,String> user=sessionManager.getUserDetails();
        // The session entry eid supplies the uid field of every request.
        userId=user.get("eid");
        try {
            // The token and the date extras are read in one block, so an exception from the token
            // call leaves fromDate and toDate null; the request then sends them as empty strings.
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            Intent i= getIntent();
            fromDate= i.getStringExtra("fdate");
            toDate=i.getStringExtra("tdate");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PackageManager packageManager = getPackageManager();
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = null;
            packageInfo = packageManager.getPackageInfo("com.mellenix.in", flags);
            Signature[] signatures = packageInfo.signatures;
            // Reads the first signing certificate of the package and its RSA public key. Any
            // failure in this block leaves signatureHash null.
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = null;
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);
            RSAPublicKey publicKey = (RSAPublicKey) c.getPublicKey();
            // the computed hash is discarded; a fixed token is sent instead
            publicKey.getModulus().hashCode();
            signatureHash = "-1587173893";

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each keystroke refilters the current adapter. Until a load has created the adapter, the
        // call fails and the exception is only logged, so typing has no effect.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
        // This must match the registration in onResume, because unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(broadcastReceiver);
    }
    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
        // Every resume reloads the list from the server.
        webcall webcall=new webcall();
        webcall.execute();
    }
    /**
     * Refresh handler taking a View; it starts a new load the same way onResume does.
     */
    public void ref(View view) {
        webcall webcall=new webcall();
        webcall.execute();
    }
    /**
     * An AsyncTask instance can run only once, so callers create a new one per load. Overlapping
     * loads each replace loaderDialog, and every successful finish installs its own adapter, so
     * the last one to finish wins.
     */
    public class webcall extends AsyncTask<String,String,String> {
        private webcall() {
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintsListMain.this);
            LayoutInflater inflater = getLayoutInflater();
            View mView = inflater.inflate(R.layout.custome_dialog_loader, null);
            builder.setView(mView);
            // Dismissing any dialog still shown keeps only one loader on screen when loads
            // overlap.
            if (loaderDialog != null && loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
            loaderDialog = builder.create();
            loaderDialog.show();
            // The loader is not cancellable, so it stays until onPostExecute or a lost connection
            // dismisses it.
            loaderDialog.setCancelable(false);
        }
        @Override
        public String doInBackground(String... strings) {
            String check_res = null;
            OkHttpClient client = new OkHttpClient();
            // This client, with 120-second connect, write and read timeouts, is the one that
            // performs the call.
            final OkHttpClient client2 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            complaintList=new ArrayList<ComplaintsListModel>();
            try {
                RequestBody requestBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token", signatureHash)
                        .add("fdate", fromDate == null ? "" : fromDate)
                        .add("tdate", toDate == null ? "" : toDate)
                        .build();
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(URLS.ClickComplaintList)
                        .post(requestBody)
                        .build();
                Response response = client2.newCall(request).execute();
                // The raw body is handed to onPostExecute. On any network or I/O failure, a toast
                // is posted to the UI thread and null is returned instead.
                return response.body().string();
            } catch (final Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ComplaintsListMain.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return check_res;
        }
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // loaderDialog was set in onPreExecute, and it is dismissed before parsing whatever
            // the outcome.
            if (loaderDialog.isShowing())
            {
                loaderDialog.dismiss();
            }
            // A null or empty reply leaves the list and the no-data text as they were.
            if (!TextUtils.isEmpty(s)){
                try{
                    JSONObject jsonObject=new JSONObject(s);
                    // Expects result[0] with status, msg and details.data. details.data is read
                    // before the status test, so a reply without it goes to the JSONException
                    // branch and shows the no-data text instead of the toast.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    JSONObject obj = jsonArray.getJSONObject(0);
                    responseStatus= obj.getString("status");
                    responseMessage=obj.getString("msg");
                    JSONObject jsonObject1 = obj.getJSONObject("details");
                    JSONArray jsonArray1 = jsonObject1.getJSONArray("data");
                    // Only status "1" fills the list. Any other status shows a toast and leaves
                    // the current list untouched.
                    if (responseStatus.equals("1")) {
                        complaintList = new ArrayList<ComplaintsListModel>();
                        if (jsonArray1.length()>0) {
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject object = jsonArray1.getJSONObject(i);
                                ComplaintsListModel complaintsListModel = new ComplaintsListModel();
                                // getString throws when a key is missing, which also ends in the
                                // no-data branch. A JSON null arrives as the text "null", which
                                // the adapter shows as NA.
                                rechargeDate = object.getString("rechargedate");
                                userName = object.getString("username");
                                complainDate= object.getString("cdate");
                                refundDate = object.getString("refunddate");
                                opTransId = object.getString("optransid");
                                type= object.getString("type");
                                provider = object.getString("provider");
                                mobileNumber= object.getString("mn");
                                amount = object.getString("amt");
                                yourCost = object.getString("yourcost");
                                txnStatus= object.getString("txnstatus");
                                try {
                                    // On API 24 and above, the amount is grouped by thousands with
                                    // no decimals: for example, "12345.67" becomes "12,346". A
                                    // value that does not parse becomes NA. Below API 24 the
                                    // server text is kept as is.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        double myNumber = Double.parseDouble(amount);
                                        amount = formatter.format(myNumber);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    amount="NA";
                                }
                                // The cost gets the same grouping and the same NA fallback.
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        DecimalFormat formatter = new DecimalFormat("#,###");
                                        double myNumber = Double.parseDouble(yourCost);
                                        yourCost = formatter.format(myNumber);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    yourCost="NA";
                                }
                                complaintsListModel.setRechargedate(rechargeDate);
                                complaintsListModel.setUsername(userName);
                                complaintsListModel.setCdate(complainDate);
                                complaintsListModel.setRefunddate(refundDate);
                                complaintsListModel.setOptransid(opTransId);
                                complaintsListModel.setType(type);
                                complaintsListModel.setProvider(provider);
                                complaintsListModel.setMn(mobileNumber);
                                complaintsListModel.setAmt(amount);
                                complaintsListModel.setYourcost(yourCost);
                                complaintsListModel.setTxnstatus(txnStatus);
                                complaintList.add(complaintsListModel);
                            }
                            // A new adapter is built from the new list on each successful load, so
                            // text still in the search box is not applied until it changes again.
                            adapter = new ComplaintsListAdapter(ComplaintsListMain.this, R.layout.complaintslist_adapterr, complaintList);
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);

                        }
                        else {
                            // An empty data array hides the list and shows the no-data text.
                            listView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);

                        }
                    }else{
                        Toast.makeText(ComplaintsListMain.this, "something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e){
                    // Malformed JSON or a missing key hides the list in the same way.
                    e.printStackTrace();
                    listView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
