/*
 * Shows the signed-in user's transaction history and used limits. onCreate reads the user id from
 * the session and the limits from MainActivity, then starts DataSend. DataSend shows a blocking
 * loader, posts the id to the history URL off the main thread, and in onPostExecute turns the JSON
 * array into TransModal rows for a fresh TransactionAdapter, or shows the no-data text. A
 * connectivity receiver, registered in onResume and unregistered in onPause, feeds
 * setSnackbarMessage; that method tracks the last state in internetConnected and, on loss, moves
 * to InternetGone and finishes. ref reloads by starting a new DataSend.
 */
package com.mellenix.in.SpotMoney;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenix.in.InternetGone;
import com.mellenix.in.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction_History extends Activity {

    public Snackbar snackbar;
    /**
     * Static accessor that the snackbar's action uses to reach whichever snackbar was built last.
     */
    public static Snackbar getSnackbar(Transaction_History x){
        return x.snackbar;
    }
    public TextView dailyLimitText;
    /**
     * Starts true, so a connected broadcast while already connected shows nothing; only a change
     * of state shows the bar.
     */
    public boolean internetConnected = true;
    /**
     * These are this class's own codes, separate from ConnectivityManager's type constants.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * Runs for each Wi-Fi state or connectivity broadcast that arrives between onResume and
     * onPause.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String status = getConnectivityStatusString(context);
            notifyConnectivityChange(Transaction_History.this,status,false);
        }
    };

    /**
     * Any active network counts as connected; types other than Wi-Fi and mobile as Wi-Fi.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
            return TYPE_WIFI;
        }
        return TYPE_NOT_CONNECTED;
    }
    /**
     * Each of the three codes maps to one text, so the result is never null. setSnackbarMessage
     * compares against these exact texts, so both places must change together.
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
    public static void notifyConnectivityChange(Transaction_History view,String str,boolean container) {
        view.setSnackbarMessage(str,container);
    }

    public TextView monthlyLimitText;
    public String dailyLimit,monthlyLimit;
    public RecyclerView recyclerView;
    public ArrayList<TransModal> mSliderdata;
    /**
     * Static accessor for the row list that onPostExecute fills.
     */
    public static ArrayList getTransactions(Transaction_History x){
        return x.mSliderdata;
    }
    public TransactionAdapter transactionAdapter;
    public CoordinatorLayout coordinatorLayout;
    public AlertDialog loadingDialog;
    public String userId;
    public TextView noDataText;
    public SessionManagerSpotMoneyC sessionManager;

    /**
     * Replaces the activity's row list and returns the same list.
     */
    public static ArrayList setTransactions(Transaction_History x, ArrayList slide_item){
        x.mSliderdata=slide_item;
        return slide_item;
    }

    public class DataSend extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... uri) {
            OkHttpClient client = new OkHttpClient();

            // Connect, write and read each allow 120 seconds, so a slow server can keep the loader
            // up that long before the failure path runs.
            OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();

            try {
                FormBody formBody = new FormBody.Builder()

                        .add("user_id",userId)
                        .build();
                Request.Builder builder = new Request.Builder();

                builder.url(URLS.transaction_history);

                builder.post(formBody);


                Response response = httpClient.newCall(builder.build()).execute();


                // The body is returned whatever the HTTP status. A non-JSON error page reaches
                // onPostExecute and fails parsing there, which shows the toast.
                return response.body().string();
            } catch (Exception e) {
                // Any failure, such as a timeout or no network, closes the loader, posts a toast
                // to the UI thread and returns null. onPostExecute treats null as nothing to show.
                if(loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Transaction_History.this, "Kindly Check Transaction Status", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
        }



        @Override
        public void onPostExecute(String result) {
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }


            try {

                // A null or empty result leaves the list and the views as they were.
                if(!TextUtils.isEmpty(result)) {
                    JSONObject jsonObjectdd = new JSONObject(result);
                    // Starts a fresh list so that a reload through ref does not append to the old
                    // rows.
                    setTransactions(Transaction_History.this, new ArrayList());
                    // optJSONArray returns null when the key is missing or is not an array; that
                    // shows as no data.
                    JSONArray spt1 = new JSONObject(result).optJSONArray("transaction_history");

                    if (spt1 != null && spt1.length() > 0){
                    for (int j = 0; j < spt1.length(); j++) {
                        // getString throws JSONException when a key is missing. That aborts the
                        // whole loop, and the catch only shows a toast, so the recycler keeps its
                        // previous adapter.
                        JSONObject dd2 = spt1.getJSONObject(j);

                            TransModal h5 = new TransModal();
                            h5.setId(dd2.getString("id"));
                            h5.setDate_time(dd2.getString("request_date"));
                            h5.setAmt(dd2.getString("amount"));
                            h5.setType(dd2.getString("payment_mode"));
                            h5.setPurpose(dd2.getString("purpose"));
                            h5.setRef_trans(dd2.getString("bank_amount"));
                            h5.setStatus(dd2.getString("status"));
                            h5.setDstatus(dd2.getString("dstatus"));
                            h5.setCardno(dd2.getString("card_number"));
                            h5.setCardstatus(dd2.getString("card_status"));
                            h5.setService(dd2.getString("service"));
                            // Not part of the response; the adapter only copies pstatus into the
                            // holder.
                            h5.setPstatus("NA");
                            getTransactions(Transaction_History.this).add(h5);


                    }
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Transaction_History.this);
                        // A new adapter over the filled list on each load, instead of notifying
                        // the old one.
                        transactionAdapter = new TransactionAdapter(getTransactions(Transaction_History.this), Transaction_History.this);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(transactionAdapter);

                        recyclerView.setLayoutManager(mLayoutManager);

                        recyclerView.scrollToPosition(0);

                        recyclerView.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);

                    } else {

                        // An empty or absent array hides the list and shows the no-data text.
                        recyclerView.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Transaction_History.this, "Kindly Check Transaction Status", Toast.LENGTH_LONG).show();
            }
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Transaction_History.this);
            LayoutInflater inflater = Transaction_History.this.getLayoutInflater();
            int layout1 = R.layout.sp_custome_dialog_loader;
            dialogBuilder.setView(inflater.inflate(layout1, null));
            // A new loader is created on every run and overwrites the field. Because it is not
            // cancelable, back cannot close it, and only the result or failure path dismisses it.
            loadingDialog= dialogBuilder.create();
            loadingDialog.show();
            loadingDialog.setCancelable(false);
        }
    }

    /**
     * Closes the screen, as the back button does.
     */
    public void bk(View v) {
        finish();
    }


    @Override
    public void onBackPressed() {
        // Finishes directly without calling the superclass.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_transaction_history);
        EditText mobile= (EditText) findViewById(R.id.mob);
        EditText pass= (EditText) findViewById(R.id.pass);
        coordinatorLayout =  findViewById(R.id.coordinatorlayout);
        SessionManagerSpotMoneyC session=new SessionManagerSpotMoneyC(Transaction_History.this);
        recyclerView= findViewById(R.id.recycle);
        noDataText= findViewById(R.id.txt_nodata);

        sessionManager=new SessionManagerSpotMoneyC(Transaction_History.this);
        // The session's "eid" entry becomes the user_id form value that DataSend posts.
        userId=(String) sessionManager.getUserDetails().get("eid");
        dailyLimitText=findViewById(R.id.dl);
        monthlyLimitText=findViewById(R.id.ml);
        try {
            FirebaseInstanceId.getInstance().getToken();
            // If any call in this block throws, both limits fall back to "NA", for example "Daily
            // Used Limit\n₹ NA".
            dailyLimit=MainActivity.getdl();
            monthlyLimit=MainActivity.getml();
        }
        catch (Exception e){
            e.printStackTrace();
            dailyLimit="NA";
            monthlyLimit="NA";
        }
        dailyLimitText.setText("Daily Used Limit\n" +
                            "₹ "+dailyLimit);
        monthlyLimitText.setText("Monthly Used Limit\n" +
                "₹ "+monthlyLimit);

        try {
            // Get app's public key from X509 certificate
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(
                    "com.mellenix.in", PackageManager.GET_SIGNATURES);
            // Reads the package's first signing certificate and the hash of its RSA modulus. Any
            // failure, including a key that is not RSA failing the cast, is only logged.
            Signature sig = pkgInfo.signatures[0];
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream stream = new ByteArrayInputStream(
                    sig.toByteArray());
            X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
            RSAPublicKey pubKey = (RSAPublicKey) cert.getPublicKey();
            int hashCode = pubKey.getModulus().hashCode();


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The no-data text stays hidden until the first response decides which view to show.
        noDataText.setVisibility(View.GONE);
        new DataSend().execute();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws, so the two calls must stay matched.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        registerInternetCheckReceiver();
    }

    /**
     * Maps the status text to connected or lost and builds a long snackbar with white text, then
     * acts only when the state differs from internetConnected.
     */
    private void setSnackbarMessage(String status,boolean showBar) {
        String internetStatus = "";
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";

        } else {
            internetStatus = "Lost Internet Connection";

        }
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSnackbar(Transaction_History.this).dismiss();
                    }
                });

        // Changing action button text color
        snackbar.setActionTextColor(Color.WHITE);

        // Changing message text color
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);


        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            // On the first loss, shows the bar, marks the screen disconnected and closes any
            // loader; the try covers a loader that was never created. It then opens InternetGone
            // and finishes, so later loss broadcasts do nothing here.
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                try{
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                Intent i=new Intent(Transaction_History.this,InternetGone.class);
                startActivity(i);
                finish();

            }
        }
        else {
            // Regaining the connection after a loss shows "Internet Connected" once.
            if (!internetConnected) {
                internetConnected = true;

                    snackbar.show();

            }
        }
    }

    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onResume so that broadcasts arrive only while the screen is in the
        // foreground.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Reload handler: each call creates a new task and a new loader dialog, and the loaded rows
     * replace the current list.
     */
    public void ref(View view) {
        new DataSend().execute();
    }
}
