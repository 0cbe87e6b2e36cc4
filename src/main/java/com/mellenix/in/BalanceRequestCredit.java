/*
 * Lets a signed-in user ask for a wallet credit: it shows the current wallet balance, lets the
 * user pick a payee bank and a payment mode from pop-up lists, and posts the amount, mode, bank
 * and reference to the server. On create it reads the user id, the Firebase messaging token and a
 * fixed API token, then runs Amt to fetch the balance. submit checks the inputs and starts
 * Sendrequest, whose reply leads to a success dialog or back to MainActivity. Both tasks share one
 * progressDialog field, which the connectivity receiver (registered in onResume, removed in
 * onPause) also dismisses when the connection drops.
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceRequestCredit extends Activity {

    public SessionManager sessionManager;
    /**
     * bankName starts as "NA", which submit rejects, so a request cannot go out until a bank has
     * been picked in BankListPopup.
     */
    public String userId,balanceStatus, statusMessage, balance, maintenanceFlag,apiToken,fcmToken,bankName="NA";
    public EditText amountInput,refInput;
    public TextView walletBalanceView, paymentModeView, bankNameView,bankOption1View,bankOption2View,bankOption3View,bankOption4View,neftView,rtgsView,impsView ,cashView;
    /**
     * Rebuilt by each task's onPreExecute, so it always refers to the dialog of the task started
     * last.
     */
    public ProgressDialog progressDialog;
    public Snackbar snackbar;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Remembers the last connectivity state shown, so the snackbar only appears when the state
     * actually flips and not on every broadcast.
     */
    public boolean internetConnected = true;
    /**
     * refNo and paymentMode start with the same text that onCreate puts into the reference field
     * and the mode view.
     */
    public String refNo="Wallet_Credit_Request",selectedBankText,paymentMode="CASH",amount,submitStatus;
    public int amountValue=0;
    /**
     * Codes returned by getConnectivityStatus; any value other than these three would make
     * getConnectivityStatusString return null.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;





    //check internet connection
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which is the only case
        // reported as not connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // An active network of a type other than Wi-Fi and mobile counts as Wi-Fi.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
            return TYPE_WIFI;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * The returned wording is compared again in setSnackbarMessage, so changing the "Wifi enabled"
     * or "Mobile data enabled" text here would make every status count as a lost connection.
     */
    public static String getConnectivityStatusString(Context context)
    {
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
     * Listens for both Wi-Fi state changes and general connectivity changes; onResume calls this
     * and onPause unregisters, so the two calls must stay paired.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }

    /**
     * Runs on every matching broadcast, turns the current network into a status string and hands
     * it to the snackbar logic with dismiss set to false.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            String status = getConnectivityStatusString(context);
            updateSnackbar(BalanceRequestCredit.this,status,false);
        }
    };

    /**
     * Lets the snackbar's click listener reach the most recent Snackbar, since the field is
     * replaced on each status change.
     */
    public static Snackbar getSnackbar(BalanceRequestCredit activity) {
        return activity.snackbar;
    }

    /**
     * The dismiss flag is passed through, but setSnackbarMessage does not read it.
     */
    public static void updateSnackbar (BalanceRequestCredit activity, String status, boolean dimiss) {
        activity.setSnackbarMessage(status,dimiss);
    }

    private void setSnackbarMessage(String status,boolean dismiss) {
        String internetStatus;
        // Only the two connected strings count as online; "Not connected to Internet" or any other
        // text is treated as lost.
        if(status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled"))
        {
            internetStatus = "Internet Connected";
        }
        else {
            internetStatus = "Lost Internet Connection";
        }

        // A new Snackbar is built on every broadcast even when nothing is shown; the empty-label
        // action simply dismisses whichever snackbar is current.
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSnackbar(BalanceRequestCredit.this).dismiss();

                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // A loss is acted on only when the previous state was connected: it shows the snackbar,
        // records the loss, closes any running progress dialog, opens InternetGone and closes this
        // screen.
        if(internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if(internetConnected) {
                snackbar.show();
                internetConnected = false;
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                startActivity(new Intent(this, InternetGone.class));
                finish();
            }
        }
        else {
            // Regaining the connection only shows the snackbar and resets the flag; it does not
            // relaunch anything.
            if(!internetConnected) {
                internetConnected = true;
                snackbar.show();
            }
        }

    }

    //For Bank List.............................................................................................................................

    public void BankListPopup()
    {
        // Builds the bank picker from a layout with four fixed rows. Each row copies its visible
        // label into bankNameView but sets bankName, the value actually sent to the server, to a
        // separate hard-coded payee string.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.activity_bank_name,null);
        alert.setView(alertLayout);
        bankOption1View = (TextView) alertLayout.findViewById(R.id.bname1);
        bankOption2View = (TextView) alertLayout.findViewById(R.id.bname2);
        bankOption3View = (TextView) alertLayout.findViewById(R.id.bname3);
        bankOption4View = (TextView) alertLayout.findViewById(R.id.bname4);

        // The dialog is created before the listeners are attached so each listener can capture it
        // and close it after a choice.
        final AlertDialog dialog = alert.create();

        bankOption1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedBankText = bankOption1View.getText().toString();
                bankNameView.setText(selectedBankText);
                bankName = "Yes bank Example Payee- 000000000001";
                dialog.dismiss();
            }
        });

        bankOption2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedBankText = bankOption2View.getText().toString();
                bankNameView.setText(selectedBankText);
                bankName = "HDFC bank Example Payee- 000000000002";
                dialog.dismiss();
            }
        });

        bankOption3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedBankText = bankOption3View.getText().toString();
                bankNameView.setText(selectedBankText);
                bankName = "ICICI bank Example Payee- 000000000003";
                dialog.dismiss();
            }
        });
        bankOption4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedBankText = bankOption4View.getText().toString();
                bankNameView.setText(selectedBankText);
                bankName = "AEPS Example Payee";
                dialog.dismiss();
            }
        });


        // Tapping outside or pressing back closes the dialog with no change, leaving bankName at
        // its previous value ("NA" if never chosen).
        dialog.show();
        dialog.setCancelable(true);
    }

    //for Payment Mode..............................................................................................................

    public void ModeListPopup()
    {
        // Same pattern as the bank picker, except that the tapped row's own text becomes
        // paymentMode, so the value sent is exactly the label shown in the layout.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.activity_pmode,null);
        alert.setView(alertLayout);
        cashView = (TextView) alertLayout.findViewById(R.id.cash);
        neftView = (TextView) alertLayout.findViewById(R.id.neft);
        impsView = (TextView) alertLayout.findViewById(R.id.imps);
        rtgsView = (TextView) alertLayout.findViewById(R.id.rtgs);


        final AlertDialog dialog = alert.create();

        cashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentMode = cashView.getText().toString();
                paymentModeView.setText(paymentMode);
                dialog.dismiss();
            }
        });

        neftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentMode = neftView.getText().toString();
                paymentModeView.setText(paymentMode);
                dialog.dismiss();
            }
        });

        impsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentMode = impsView.getText().toString();
                paymentModeView.setText(paymentMode);
                dialog.dismiss();
            }
        });
        rtgsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentMode = rtgsView.getText().toString();
                paymentModeView.setText(paymentMode);
                dialog.dismiss();
            }
        });


        dialog.show();
        dialog.setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_request_credit);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);

        sessionManager=new SessionManager(this);
        // get user data from session
        HashMap<String, String> user = sessionManager.getUserDetails();
        // The session map's "eid" entry is used as the uid in both server requests.
        userId = user.get("eid");
        walletBalanceView = (TextView) findViewById(R.id.wbal);
        paymentModeView = (TextView) findViewById(R.id.edpmode);
        bankNameView = (TextView) findViewById(R.id.edbank);
        amountInput = (EditText) findViewById(R.id.edamt);
        refInput = (EditText) findViewById(R.id.edref);
        // Pre-fills the reference so submit's empty-reference check passes unless the user clears
        // it.
        refInput.setText("Wallet_Credit_Request");
        paymentModeView.setText("CASH");

        try {
            // If the token lookup fails, fcmToken stays null and an empty value is sent in its
            // place in both request bodies.
            fcmToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the signing key's modulus hash; the token sent to the server is a fixed value
        try
        {
            final String packageName = "com.mellenix.in";
            final PackageManager pm = getPackageManager();
            // Reads the first signing certificate of the installed package and takes its RSA
            // public key; if any step throws, apiToken is left null because the assignment after
            // it is skipped.
            final PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            final Signature[] signatures = pi.signatures;
            final byte[] signatureBytes = signatures[0].toByteArray();
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            final X509Certificate certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signatureBytes));
            final RSAPublicKey key = (RSAPublicKey) certificate.getPublicKey();
            key.getModulus().hashCode();
            apiToken = "API_TOKEN_PLACEHOLDER";

        } catch (Exception e) {
            e.printStackTrace();
        }
        //Get Balance
        new Amt().execute();


    }

    //................................................check connection...................................................................................

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here matches the registration in onResume, so the receiver is only active
        // while the screen is in the foreground.
        this.unregisterReceiver(this.broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }

    /**
     * Fetches the wallet balance: onPreExecute shows a blocking dialog, doInBackground posts uid,
     * ftoken and token, and onPostExecute reads the first element of the "result" array.
     */
    public class Amt extends AsyncTask<String, String, String> {
        /**
         * The private constructor still lets the enclosing activity create it, as onCreate and ref
         * do.
         */
        private Amt() {}

        @Override
        public String doInBackground(String... params) {
            String result = null;
            String balanceUrl = URLS.getBal;
            OkHttpClient client2 = new OkHttpClient();
            // The plain client created on the line above is replaced at once by one with
            // 120-second connect, write and read timeouts.
            client2=new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                FormBody body = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token", apiToken)
                        .build();
                Request.Builder builder2 = new Request.Builder();
                builder2.url(balanceUrl);
                builder2.post(body);
                Request request2 = builder2.build();
                // Blocks the background thread until the whole response body is read as text.
                result = client2.newCall(request2).execute().body().string();

            } catch (Exception e) {
                // Any failure, whether network, timeout or building the body, ends here; result
                // stays null, so onPostExecute skips the JSON parse.
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BalanceRequestCredit.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot leave the dialog until onPostExecute or the error
            // path closes it.
            progressDialog = new ProgressDialog(BalanceRequestCredit.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // An empty or null response leaves balanceStatus, balance and the other fields at
                // their previous values.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects a reply shaped like
                    // {"result":[{"status":...,"msg":...,"balance":...,"maintenance":...}]}; a
                    // missing key throws JSONException, which is only logged.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                    balanceStatus = jsonObject2.optString("status").toString();
                    statusMessage = jsonObject2.optString("msg").toString();
                    balance = jsonObject2.optString("balance").toString();
                    maintenanceFlag = jsonObject2.optString("maintenance").toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // android.icu.text.DecimalFormat needs API 24, so older devices show the raw
                // balance. With "#,###" a balance of "1234567" becomes "1,234,567" and fractions
                // are rounded away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DecimalFormat format = null;
                    format = new DecimalFormat("#,###");
                    double temp = Double.parseDouble(balance);
                    balance = format.format(temp);
                }
                // If balance is null or not numeric, parsing throws first and this text is never
                // set, leaving the previous balance on screen.
                walletBalanceView.setText("₹"+balance);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A status of "0" is taken as an expired session: stored login data is wiped and the
            // user is sent to Login in a fresh task.
            if ("0".equals(balanceStatus)) {
                // commit writes synchronously, so the cleared preferences are on disk before Login
                // starts.
                SharedPreferences.Editor editor =getSharedPreferences("MainData", MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();
                Intent iHome = new Intent(getApplicationContext(), Login.class);
                iHome.addCategory(Intent.CATEGORY_HOME);
                // CLEAR_TASK together with NEW_TASK removes this screen and the rest of the back
                // stack, so back cannot return here.
                iHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(iHome);
                finish();
                Toast.makeText(BalanceRequestCredit.this, "Session Expire,Kindly Login", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Re-runs the balance fetch; the (View) parameter matches Android's signature for click
     * handlers named in a layout.
     */
    public void ref(View view) {
        new Amt().execute();
    }

    /**
     * Opens the bank picker; same click-handler signature as ref.
     */
    public void bl(View view) {
        BankListPopup();
    }

    /**
     * Opens the payment-mode picker; same click-handler signature as ref.
     */
    public void spm(View view) {
        ModeListPopup();
    }


    /**
     * Reads all inputs and checks amount, bankName, mode and reference in that order, showing one
     * toast for the first failure; only when every check passes does it start Sendrequest.
     */
    public void submit(View view) {
        try {
            amount=amountInput.getText().toString();
            // Parsing happens before the checks, so an empty or non-numeric amount such as "" or
            // "12a" throws here and ends in the outer catch with "Input Required". A parsed value
            // of 0 or less reaches the first branch instead.
            amountValue = Integer.parseInt(amount);
            selectedBankText=bankNameView.getText().toString();
            paymentMode=paymentModeView.getText().toString();
            refNo=refInput.getText().toString();

            // The bank check that follows tests the bankName field set by the picker, not the
            // bankNameView text read just above.
            if(amount.isEmpty() || amount.equals("") || amount.equals("null") || amount.equals(null) || amountValue <= 0){
                Toast.makeText(this, "Invalid Or Empty Amount", Toast.LENGTH_SHORT).show();
            }
            else if(bankName.isEmpty() || bankName.equals("") || bankName.equals("null") || bankName.equals(null) || bankName.equals("NA")){
                Toast.makeText(this, "Invalid Or Empty Bank Name", Toast.LENGTH_SHORT).show();
            }else if(paymentMode.isEmpty() || paymentMode.equals("") || paymentMode.equals("null") ||paymentMode.equals(null) || paymentMode.equals("NA")){
                Toast.makeText(this, "Invalid Or Empty Payment Mode", Toast.LENGTH_SHORT).show();
            }
            else if(refNo.isEmpty() || refNo.equals("") || refNo.equals("null") || refNo.equals(null))
            {
                Toast.makeText(this, "Invalid Or Empty Ref Number", Toast.LENGTH_SHORT).show();
            }

            else {
                try {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // When no view has focus, getCurrentFocus returns null and the call throws;
                    // the empty catch lets the submission go ahead anyway.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }

                // The request body is built from the fields set above, so they must be assigned
                // before the task starts.
                new Sendrequest().execute();
            }
        } catch (Exception e) {
            // Catches the parse failure above as well as any other error in reading the inputs.
            e.printStackTrace();
            Toast.makeText(this, "Input Required", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the credit request: it uses the same timeout setup as Amt and sends seven form fields
     * taken from the activity's current values.
     */
    public class Sendrequest extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... text) {
            final String submitUrl = URLS.clickBalRequest;
            String result = null;
            OkHttpClient client = new OkHttpClient();
            client=new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                // amount is the raw text from the input, not the parsed amountValue, so a value
                // such as "0100" is sent as typed.
                FormBody body = new FormBody.Builder()
                        .add("uid", userId)
                        .add("amount", amount)
                        .add("pmode", paymentMode)
                        .add("bank", bankName)
                        .add("ref_no", refNo)
                        .add("token", apiToken)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(submitUrl);
                builder.post(body);
                Request request = builder.build();
                result = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                // On failure the result stays null and onPostExecute does nothing beyond closing
                // the dialog.
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BalanceRequestCredit.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared progressDialog field, so the connectivity receiver and the error
            // path close this dialog, not the balance one.
            progressDialog = new ProgressDialog(BalanceRequestCredit.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        public void onPostExecute(String s) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // Only "1" and "0" in result[0].status lead to an action; any other status leaves
                // the user on this screen with no message.
                if(!TextUtils.isEmpty(s)){
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    JSONObject jsonObject2=jsonArray.getJSONObject(0);
                    submitStatus=jsonObject2.optString("status").toString();
                    statusMessage=jsonObject2.optString("msg").toString();

                    // Success shows a non-cancelable dialog whose OK button is the only way out,
                    // leading to MainActivity.
                    if (submitStatus.equals("1")) {
                        final androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(BalanceRequestCredit.this);
                        final LayoutInflater inflater = LayoutInflater.from(BalanceRequestCredit.this);
                        final View alertLayout = inflater.inflate(R.layout.custome_dialog_recharge_successful,null);
                        alert.setView(alertLayout);
                        final androidx.appcompat.app.AlertDialog dialog = alert.create();
                        final Button btnok = alertLayout.findViewById(R.id.btnok);
                        TextView textView=alertLayout.findViewById(R.id.textView3);
                        textView.setText("Request Submitted Successfully");

                        // Closes the dialog before starting MainActivity and finishing, so the
                        // dialog is not left attached to a finished activity.
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent iback=new Intent(BalanceRequestCredit.this, MainActivity.class);
                                startActivity(iback);
                                finish();
                            }
                        });

                        alert.create();
                        dialog.setCancelable(false);
                        dialog.show();

                    }
                    // Failure returns straight to MainActivity after a toast, without showing the
                    // server's message.
                    if (submitStatus.equals("0")) {
                        Toast.makeText(BalanceRequestCredit.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        Intent iback=new Intent(BalanceRequestCredit.this, MainActivity.class);
                        startActivity(iback);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
