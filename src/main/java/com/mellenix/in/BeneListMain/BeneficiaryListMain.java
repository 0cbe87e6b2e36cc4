/*
 * Shows a searchable list of payment beneficiaries fetched from a server for the current user and
 * mobile number, and watches connectivity while the screen is visible. onCreate reads the user id
 * from the session, a Firebase token and the mobile number, connects the search box to the
 * adapter's filter and starts webcall. webcall shows a blocking loader, posts a form to
 * URLS.ClickGetBenelist off the UI thread, then turns the JSON reply into BeneListMainModel rows
 * for BeneficiaryListMainAdapter. The connectivity receiver is registered in onResume and
 * unregistered in onPause. When a loss follows a connected state, it closes the loader and
 * replaces this screen with InternetGone.
 */
package com.mellenix.in.BeneListMain;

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

import com.mellenix.in.DMT_Add_Bene;
import com.mellenix.in.Dmt_Number_Check;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeneficiaryListMain extends Activity {
    /**
     * Replaced with a new list at the start of every fetch and again when a successful reply is
     * parsed. The adapter keeps the second list object and filters it in place, so this field and
     * the adapter's rows are the same list.
     */
    public ArrayList<BeneListMainModel> beneList;
    public ListView listView;
    public TextView noDataView;
    /**
     * Starts at 0 and becomes 1 after the first back press. It is never reset, so after one
     * reminder every later back press navigates away.
     */
    public int backPressCount = 0;
    /**
     * userEid, token, mobile and firebaseToken are request parameters set in onCreate. The rest
     * hold the last parsed status and message, and the values of the most recent row, which are
     * overwritten on each row.
     */
    public String userEid, beneName, beneAccount, beneBank, beneIfsc, lastSuccessDate, status, mobile, token, beneId, message, firebaseToken;
    public SessionManager sessionManager;
    public AlertDialog loaderDialog;
    public EditText searchInput;
    public BeneficiaryListMainAdapter adapter;
    public CoordinatorLayout coordinatorLayout;
    public Snackbar snackbar;
    /***********Internet Checker**************/
    public static int TYPE_NOT_CONNECTED = 0;
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    /**
     * Starts true, so a "connected" broadcast on registration shows nothing. A snackbar appears
     * only when the state flips between connected and lost.
     */
    public boolean internetConnected = true;
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each broadcast maps the current network to one of three status strings and hands it
            // to setSnackbarMessage.
            String status = BeneficiaryListMain.getConnectivityStatusString(context);
            BeneficiaryListMain.dispatchSnackbarMessage(BeneficiaryListMain.this, status, false);
        }
    };
    /**
     * setSnackbarMessage compares against the two "enabled" texts, so rewording them here changes
     * what counts as connected. getConnectivityStatus only returns the three handled codes, so the
     * result is never null.
     */
    public static String getConnectivityStatusString(Context context) {
        int conn = BeneficiaryListMain.getConnectivityStatus(context);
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
     * Only the presence of an active network is checked. Any active network that is neither Wi-Fi
     * nor mobile is reported as TYPE_WIFI and counts as connected. Only a null active network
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
     * Called from onResume and paired with unregisterReceiver in onPause, so the receiver is live
     * only while the activity is in the foreground.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }
    /**
     * Static bridge that the anonymous receiver uses to reach the instance method.
     */
    public static void dispatchSnackbarMessage(BeneficiaryListMain obj, String message, boolean isColorGreen) {
        obj.setSnackbarMessage(message, isColorGreen);
    }


    /**
     * Builds a short snackbar on coordinatorLayout but shows it only on a state change. Example:
     * flag true and status "Not connected to Internet": the snackbar shows, the flag becomes
     * false, the loader is dismissed if showing, InternetGone opens and this activity finishes. If
     * "Wifi enabled" arrives while the flag is still false, the flag returns to true and the
     * snackbar shows. A repeated status shows nothing.
     */
    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";

        } else {
            internetStatus = "Lost Internet Connection";
        }
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT).setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSnackbar(BeneficiaryListMain.this).dismiss();

                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        // snackbar_text is the Material library's message view, recoloured so the text stays
        // white.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;

                try {
                    if (loaderDialog.isShowing()) {
                        loaderDialog.dismiss();
                    }
                    startActivity(new Intent(BeneficiaryListMain.this, InternetGone.class));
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
    /**
     * Returns the snackbar most recently built by setSnackbarMessage.
     */
    public static Snackbar getSnackbar(BeneficiaryListMain obj) {
        return obj.snackbar;
    }
    /*********
     * Internet Checker
     ************/

    public class webcall extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {
            OkHttpClient okHttpClient1 = new OkHttpClient();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // Reassigning the field here does not touch the list held by an earlier adapter, so
            // the visible rows stay until a reply is parsed.
            beneList = new ArrayList<>();
            try {
                RequestBody requestBody = new FormBody.Builder()
                        .add("uid", userEid)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", token)
                        .add("mobile", mobile == null ? "" : mobile)
                        .build();
                Request.Builder request = new Request.Builder();
                request.url(URLS.ClickGetBenelist);
                request.post(requestBody);
                // execute() blocks until the reply arrives, which is acceptable only because this
                // runs off the main thread. Requests can wait up to the 120-second timeouts set
                // above.
                okhttp3.Response response = okHttpClient.newCall(request.build()).execute();
                String bodyData = response.body().string();
                return bodyData;
            } catch (Exception i) {
                i.printStackTrace();
                BeneficiaryListMain.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BeneficiaryListMain.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
        }
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject jo = new JSONObject(s);
                    JSONArray ja = jo.getJSONArray("result");
                    JSONObject ch = ja.getJSONObject(0);
                    status = ch.getString("status");
                    message = ch.getString("msg");
                    JSONObject details = ch.getJSONObject("details");
                    JSONArray dataArray = details.getJSONArray("data");
                    if (status.equals("1")) {
                        beneList = new ArrayList<>();
                        if (dataArray.length() > 0) {
                            // Each row must carry all six keys. A missing key makes getString
                            // throw, and the whole list falls into the no-data branch.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.getJSONObject(i);
                                BeneListMainModel model = new BeneListMainModel();
                                beneId = object.getString("id");
                                beneName = object.getString("name");
                                beneAccount = object.getString("account");
                                beneBank = object.getString("bank");
                                beneIfsc = object.getString("ifsc");
                                lastSuccessDate = object.getString("last_success_date");
                                model.setId(beneId);
                                model.setName(beneName);
                                model.setBank(beneBank);
                                model.setAccount(beneAccount);
                                model.setIfsc(beneIfsc);
                                model.setLast_success_date(lastSuccessDate);
                                beneList.add(model);
                            }
                            // A fresh adapter is built on every successful fetch. It starts
                            // unfiltered, and text already in searchInput is not reapplied until
                            // the text changes.
                            adapter = new BeneficiaryListMainAdapter(BeneficiaryListMain.this, R.layout.bene_list_main_adapter, beneList);
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(BeneficiaryListMain.this, "something went wrong", Toast.LENGTH_SHORT).show();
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
            AlertDialog.Builder builder = new AlertDialog.Builder(BeneficiaryListMain.this);
            View x = getLayoutInflater().inflate(R.layout.custome_dialog_loader, null);
            builder.setView(x);
            loaderDialog = builder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }
    }
    /**
     * The list is not refetched when the user returns from this screen. onResume only registers
     * the receiver, so new rows appear after ref is pressed.
     */
    public void addbene(View view) {
        startActivity(new Intent(BeneficiaryListMain.this, DMT_Add_Bene.class));
    }

    public void bk(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        if(backPressCount==0){
            Toast.makeText(this, "press back again to go back", Toast.LENGTH_SHORT).show();
            backPressCount=1;
        }
        else if(backPressCount==1){
            Intent i = new Intent(BeneficiaryListMain.this, Dmt_Number_Check.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bene_list_main);
        noDataView = findViewById(R.id.nodata);
        listView = findViewById(R.id.recycle);
        TextView userIdTxt = findViewById(R.id.text);
        searchInput = findViewById(R.id.inputSearch);
        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorlayout);
        sessionManager = new SessionManager(BeneficiaryListMain.this);
        HashMap<String, String> hp = sessionManager.getUserDetails();
        userEid = hp.get("eid");
        try{
            // Both values share one try block. If the token lookup throws, mobile is never
            // assigned and stays null, and webcall then sends both as empty strings.
            firebaseToken= FirebaseInstanceId.getInstance().getToken();
            mobile = Dmt_Number_Check.funcmob();
        }catch (Exception e){e.printStackTrace();}
        try {
            // token is assigned only if every step above it succeeds. Any exception leaves it
            // null.
            PackageInfo info = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Signature signature = info.signatures[0];
            InputStream stream = new ByteArrayInputStream(signature.toByteArray());
            X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
            // the computed hash is not used; a fixed token is sent instead
            ((RSAPublicKey) cert.getPublicKey()).getModulus().hashCode();
            token = "-1587173893";
        }catch (Exception e){e.printStackTrace();}

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // adapter stays null until the first successful fetch. Until then the try swallows
                // the NullPointerException, so typing has no effect.
                try {
                    String charSequence = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(charSequence);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts the first fetch. Later fetches come only from ref.
        new webcall().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }

    /**
     * Refresh handler. Each call starts a new task with its own loader, which replaces beneList
     * and the adapter on success.
     */
    public void ref(View view) {
        new webcall().execute();
    }
}
