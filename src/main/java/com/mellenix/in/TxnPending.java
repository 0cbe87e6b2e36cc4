/*
 * Shows the details of a pending recharge or money transfer, received as Intent extras, and lets
 * the user file a complaint about it. onCreate fills the text views and picks the complaint
 * endpoint from the provider name. sbtn opens a confirm dialog whose positive button runs the
 * Compaint_Send task, which posts the complaint in the background and, back on the UI thread,
 * turns the server's status into a toast or a result dialog. A connectivity receiver, live between
 * onResume and onPause, shows a snackbar on network changes and leaves for InternetGone when the
 * network drops. The background task reads fields that onCreate sets: employeeId, fcmToken, token,
 * ipayId and complaintUrl.
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxnPending extends Activity {
    /**
     * Codes returned by getConnectivityStatus; 0 means there is no active network.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    public String token;
    public String cashback, yourCost;
    public String amount;
    public String complaintUrl;
    public AlertDialog loadingDialog;
    /**
     * Starts true, so a "connected" broadcast arriving right after registration shows nothing. It
     * flips on each real transition, so the snackbar appears only when the state actually changes.
     */
    public boolean internetConnected = true;
    public Snackbar snackbar;
    /**
     * Turns each connectivity broadcast into a status string and passes it to setSnackbarMessage,
     * which ignores its second argument.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = getConnectivityStatusString(context);
            setSnackbarMessage(status, false);
        }
    };
    public String status;
    public String message;
    public androidx.appcompat.app.AlertDialog alertDialog;
    public CoordinatorLayout coordinatorLayout;
    public TextView mobileNumberView, amountView, operatorRefView, dateView, cashbackView, providerNameView, statusView;
    public String providerName, txnStatus, mobileNumber, apiRefId, timestamp, ipayId;
    public double amountValue, yourCostValue, cashbackValue;
    public String fcmToken;
    /**
     * Static, so it holds the value from the latest onCreate of any instance, and the background
     * task reads it from there.
     */
    public static String employeeId;

    /**
     * Any active network that is not mobile, such as ethernet, is reported as TYPE_WIFI. Only a
     * null active network gives TYPE_NOT_CONNECTED.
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
     * Maps each of the three codes to one fixed string. setSnackbarMessage compares against these
     * exact strings, so any change to the wording must be made in both places.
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
     * Listens for both the Wi-Fi state action and the general connectivity action, so either kind
     * of change reaches the receiver.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }

    /**
     * The status is never null here, because getConnectivityStatusString covers all three codes.
     */
    private void setSnackbarMessage(String status, boolean isConnectivity) {
        String internetStatus;
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else internetStatus = "Lost Internet Connection";
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });

        snackbar.setActionTextColor(Color.WHITE);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Only the first loss acts, because internetConnected turns false. The loading dialog is
        // dismissed before the activity finishes and InternetGone takes its place. For example,
        // connected → lost shows the snackbar and leaves the screen; a second "lost" broadcast
        // does nothing.
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                try {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    Intent intt = new Intent(TxnPending.this, InternetGone.class);
                    startActivity(intt);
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
     * Result dialog for server status "1". It cannot be cancelled, so the only way out is OK,
     * which starts MainActivity with CLEAR_TASK and discards the whole back stack, this screen
     * included.
     */
    public void CDone() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final View customLayout = getLayoutInflater().inflate(R.layout.rcomplain_dlg, null);
        builder.setView(customLayout);
        final Dialog alertDialog = builder.create();
        alertDialog.show();
        Button closetheDialog = customLayout.findViewById(R.id.btnok);
        closetheDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TxnPending.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                TxnPending.this.startActivity(intent);
                TxnPending.this.finish();

            }

        });
        TextView textView_head = customLayout.findViewById(R.id.textView3);
        textView_head.setText("SUCCESS");
        alertDialog.setCancelable(false);
    }

    /**
     * Same flow as CDone, but with the repeat layout and heading, used when the server returns
     * status "3".
     */
    public void CDoneAlready() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final View customLayout = getLayoutInflater().inflate(R.layout.rcomplain_dlg_repeat, null);
        builder.setView(customLayout);
        final Dialog alertDialog = builder.create();
        alertDialog.show();
        Button closetheDialog = customLayout.findViewById(R.id.btnok);
        closetheDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TxnPending.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                TxnPending.this.startActivity(intent);
                TxnPending.this.finish();

            }

        });
        TextView textView_head = customLayout.findViewById(R.id.textView3);
        textView_head.setText("Already Complained");
        alertDialog.setCancelable(false);
    }

    /**
     * Closes the screen without filing a complaint.
     */
    public void bk(View view) {
        finish();
    }

    /**
     * The confirm dialog is kept in the alertDialog field so both click listeners can dismiss it.
     * The transparent window background lets the custom layout's own shape show. getWindow is
     * called after show, so the window already exists.
     */
    public void dlg() {
        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.rcomplain, null);
        alertBuilder.setView(dialogView);
        TextView alert_view = dialogView.findViewById(R.id.alert_textview);
        RelativeLayout positiveBtn = dialogView.findViewById(R.id.btn_positive_alert);
        RelativeLayout negativeBtn = dialogView.findViewById(R.id.btn_negative_alert);
        alertDialog = alertBuilder.create();

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // A new task is created on every confirm, because an AsyncTask instance can be
                // executed only once.
                Compaint_Send c = new Compaint_Send();
                c.execute();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Declining the complaint also closes the transaction screen, not just the dialog.
                finish();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Reads the logged-in user from SessionManager; only the "eid" entry is used later, as the
     * complaint's uid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txn_pending);
        SessionManager sessionManager = new SessionManager(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        String m = user.get("email");
        String empName = user.get("emp_name");
        String mo = user.get("mob");
        employeeId = user.get("eid");

        providerNameView = (TextView) findViewById(R.id.pname);
        statusView = (TextView) findViewById(R.id.status);
        mobileNumberView = (TextView) findViewById(R.id.mn);
        amountView = (TextView) findViewById(R.id.amt);
        amountView = (TextView) findViewById(R.id.amt);
        operatorRefView = (TextView) findViewById(R.id.optref);
        dateView = (TextView) findViewById(R.id.dt);
        cashbackView = (TextView) findViewById(R.id.cb);
        // If an extra such as "ssamt" is missing, replace throws and the catch skips every later
        // step in the block. The cashback view then stays empty and complaintUrl may stay null.
        try {
            providerName = getIntent().getStringExtra("ssprovidername");
            txnStatus = getIntent().getStringExtra("sstxnstatus");
            mobileNumber = getIntent().getStringExtra("ssmn");
            amount = getIntent().getStringExtra("ssamt");
            // Commas are removed so Double.parseDouble accepts formatted amounts, for example
            // "1,000" becomes "1000".
            amount = amount.replace(",", "");
            yourCost = getIntent().getStringExtra("ssyourcost");
            yourCost = yourCost.replace(",", "");
            apiRefId = getIntent().getStringExtra("ssapirefid");
            timestamp = getIntent().getStringExtra("sstimestamp");
            ipayId = getIntent().getStringExtra("ssipayid");

            providerNameView.setText("Provider: " + providerName);
            statusView.setText("Recharge " + txnStatus);
            mobileNumberView.setText(mobileNumber);
            amountView.setText("\u20B9 " + amount);
            operatorRefView.setText("Operator Ref: " + apiRefId);
            dateView.setText(timestamp);

            // For DMT1 the shown charge is cost minus amount. For example, amount 1000 and cost
            // 1010 give "Charge: ₹ 10.0". The complaint then goes to the DMT endpoint, and the
            // status wording changes from Recharge to Transaction.
            if (providerName.equalsIgnoreCase("DMT1")) {
                amountValue = Double.parseDouble(amount);
                yourCostValue = Double.parseDouble(yourCost);
                cashbackValue = yourCostValue - amountValue;
                cashbackView.setText("Charge: \u20B9 " + cashbackValue);
                statusView.setText("Transaction " + txnStatus);
                complaintUrl = URLS.DMT_Complaint;
            } else {
                complaintUrl = URLS.Complaint;
                amountValue = Double.parseDouble(amount);
                yourCostValue = Double.parseDouble(yourCost);
                // Exact double equality. When the cost equals the amount, a fixed "0.50" is shown.
                // Otherwise the cashback is amount minus cost, for example 100 and 97.5 give 2.5.
                if (amountValue == yourCostValue) {
                    cashback = "0.50";
                    cashbackView.setText("Cashback: \u20B9 " + cashback);
                } else {
                    cashbackValue = amountValue - yourCostValue;
                    cashbackView.setText("Cashback: \u20B9 " + cashbackValue);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);

        try {
            // If this throws or returns null, doInBackground sends an empty ftoken.
            fcmToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The first signing certificate's public key is cast to RSA. token is assigned only
            // when every step before it succeeds; any exception leaves token unset.
            Signature[] sigs = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream input = new ByteArrayInputStream(sigs[0].toByteArray());
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);

            RSAPublicKey key = (RSAPublicKey) c.getPublicKey();
            // The modulus hash is computed but the token sent is a fixed value
            key.getModulus().hashCode();
            token = "-1587173893";

        } catch (Exception pIgnore) {
            pIgnore.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }

    /**
     * Entry point of the complaint flow: confirm dialog, then the background request.
     */
    public void sbtn(View view) {
        dlg();
    }

    /**
     * Runs in three stages: onPreExecute shows the loader on the UI thread, doInBackground posts
     * the form on a worker thread, and onPostExecute reads the reply on the UI thread. The
     * constructor is private but still reachable from the enclosing activity.
     */
    public class Compaint_Send extends AsyncTask<String, String, String> {
        private Compaint_Send() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(TxnPending.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custome_dialog_loader, null);

            alertBuilder.setView(dialogView);
            loadingDialog = alertBuilder.create();
            loadingDialog.show();
            loadingDialog.setCancelable(false);
        }

        @Override
        public String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            // Connect, write and read each get 120 seconds. The client built just above is
            // replaced.
            client = new OkHttpClient.Builder().
                    connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            try {
                // Posts the employee id, the FCM token, the fixed token, the transaction's ipay id
                // and a fixed message as form fields.
                RequestBody requestBody = new FormBody.Builder()
                        .add("uid", employeeId)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token", token)
                        .add("trans_id", ipayId)
                        .add("msg", "Transaction Pending Complaint")
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(complaintUrl).post(requestBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();

                // The body is read whatever the HTTP status code is. A non-JSON error page
                // therefore reaches onPostExecute and ends in its JSONException catch.
                String result = response.body().string();

                return result;

            } catch (final Exception ex) {
                // On any failure the user gets a toast posted to the UI thread, and null is
                // returned to signal that the error has already been reported.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TxnPending.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            if (loadingDialog.isShowing())
                loadingDialog.dismiss();

            // Request failed; the user has already been told
            if (s == null)
                return;

            try {
                // Expects {"result":[{"status":…,"msg":…}]} and reads only the first element.
                // optString gives "" for a missing key, which matches no branch, so nothing is
                // shown.
                JSONObject obj = new JSONObject(s);
                JSONArray ar = obj.getJSONArray("result");
                JSONObject json_insideUser = ar.getJSONObject(0);

                status = json_insideUser.optString("status").toString();
                message = json_insideUser.optString("msg").toString();

                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();


                // Statuses other than "0", "1" and "3" are ignored silently. message is stored in
                // its field but not displayed here.
                if (status.equals("0")) {
                    Toast.makeText(TxnPending.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }

                if (status.equals("1")) {
                    CDone();
                }
                if (status.equals("3")) {
                    CDoneAlready();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
