/*
 * Lets the user add a money-transfer beneficiary by picking a bank, checking the account with the
 * server and then saving it. onCreate loads the user id, push token, sender mobile and rid, sets
 * token, and starts Amt, whose reply fills balanceRaw and the wallet view. selectbank returns
 * bankName and ifscCode through onActivityResult, and getname checks them with the account number
 * before opening the Getname dialog, which runs Get_name only when the balance exceeds amount.
 * Get_name fills the name field and reveals the add button, and addsender then runs Send_Data,
 * whose success dialog moves on to BeneficiaryListMain. The three tasks share progressDialog,
 * status and message, and a connectivity receiver registered in onResume and removed in onPause
 * closes the screen when the network is lost.
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.icu.text.DecimalFormat;
import android.icu.text.NumberFormat;
import android.media.MediaPlayer;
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

import com.mellenix.in.BeneListMain.BeneficiaryListMain;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMT_Add_Bene extends Activity  {

    /**
     * Parent view that setSnackbarMessage attaches the connectivity snackbar to.
     */
    public CoordinatorLayout coordinatorLayout;

    public SessionManager sessionManager;
    /**
     * Loader shared by Send_Data, Get_name and Amt; each task's onPreExecute replaces it, so a
     * later dismiss acts on the most recently started loader.
     */
    public AlertDialog progressDialog;
    /**
     * token is set in onCreate and sent by all three requests; ifscCode comes from the bank picker
     * and is also shown in ifscInput.
     */
    public String token,message,ifscCode;
    /**
     * balanceRaw keeps the server's unformatted balance for parsing, while balanceText is
     * regrouped for display; status and message hold whichever task replied last.
     */
    public String status,bankName, accountNumber, balanceText,balanceRaw,beneficiaryName,maintenance,mobile;
    /**
     * Parsed from balanceRaw in getname and compared with amount when the Getname dialog's pay
     * button is pressed.
     */
    public double balanceValue;
    /**
     * Set to 3 in getname; the balance must be strictly greater for account validation to start.
     */
    public int amount;
    /**
     * A null fcmToken is sent as an empty ftoken; rid is sent only with the add request.
     */
    public String fcmToken, userId,rid;


    /**
     * Played after a successful validation or add; null when it could not be created or after
     * onDestroy released it.
     */
    public MediaPlayer mediaPlayer;

    public TextView walletBalanceView,bankNameView;
    public EditText mobileInput, ifscInput, accountInput,nameInput;
    public Button getNameButton,addButton;
    public Snackbar snackbar;
    /**
     * Request code for the bank picker, matched in onActivityResult.
     */
    public static final int REQUEST_OPERATOR = 1;

    /**
     * Codes returned by getConnectivityStatus and mapped to text by getConnectivityStatusString.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * Last known connection state; starting at true means a connected broadcast shows nothing
     * until a loss has been seen.
     */
    public boolean internetConnected = true;




    /**
     * Validates bank, IFSC and account number in that order, toasting the first one missing, and
     * on success opens the Getname confirmation. A null bankName or ifscCode (nothing picked yet)
     * makes its equals call throw, and a balanceRaw not yet set or not numeric makes parseDouble
     * throw; both land in the outer catch and show Input Required.
     */
    public void getname(View view) {


        try {

            accountNumber = accountInput.getText().toString();

            // Each check rejects an empty value and the literal text null.
            if (!bankName.equals(null) && !bankName.equals("") && !bankName.isEmpty() && !bankName.equals("null")) {
                if (!ifscCode.equals(null) && !ifscCode.equals("") && !ifscCode.isEmpty() && !ifscCode.equals("null")) {
                    if (!accountNumber.equals(null) && !accountNumber.equals("") && !accountNumber.isEmpty() && !accountNumber.equals("null")) {

                        // Threshold checked in Getname: with balance 2.50, 3 < 2.5 is false, so
                        // the dialog reports Low Balance and closes the screen.
                        amount = 3;
                        balanceValue = Double.parseDouble(balanceRaw);


                            /////Hide Keyboard
                            try {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // getCurrentFocus can be null when no view has focus; the
                                // surrounding try swallows that so the dialog or toast still
                                // follows.
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {
                            }

                            Getname();

                    } else {

                        /////Hide Keyboard
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {
                        }

                        Toast.makeText(this, "Account Number Required", Toast.LENGTH_SHORT).show();
                    }


                } else {


                    /////Hide Keyboard
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }

                    Toast.makeText(this, "IFSC Code Required", Toast.LENGTH_SHORT).show();
                }


            } else {


                /////Hide Keyboard
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }

                Toast.makeText(this, "Kindly Select bank name", Toast.LENGTH_SHORT).show();

            }


        } catch (Exception e) {
            e.printStackTrace();


            /////Hide Keyboard
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception l) {
            }

            Toast.makeText(this, "Input Required", Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Takes the name field as it stands (filled by Get_name or typed by the user) and posts the
     * whole form with Send_Data; bankName, ifscCode and accountNumber keep the values getname last
     * read.
     */
    public void addsender(View view) {

        try {

            beneficiaryName = nameInput.getText().toString();


            /////Hide Keyboard
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }

            new Send_Data().execute();


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Beneficiary Name Required", Toast.LENGTH_SHORT).show();

        }


    }


    /**
     * Opens the balance request screen while this one stays on the back stack.
     */
    public void btnreq(View view) {

        startActivity(new Intent(DMT_Add_Bene.this,BalanceRequestCredit.class));


    }


    /**
     * Re-runs Amt so balanceRaw and the wallet view show the current balance before another
     * validation.
     */
    public void ref(View view) {

        new Amt().execute();

    }

    public void bk(View view) {

        finish();

    }




    /**
     * Posts the beneficiary details to URLS.clickAddBene and, on status 1, shows the success
     * dialog.
     */
    public class Send_Data extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Non-cancellable loader stored in the shared progressDialog field; it blocks input
            // until onPostExecute or the failure path dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(DMT_Add_Bene.this);
            View dialogLayout = getLayoutInflater().inflate(R.layout.custome_dialog_loader, null);
            builder.setView(dialogLayout);
            progressDialog = builder.create();
            progressDialog.show();
            progressDialog.setCancelable(false);


        }

        @Override
        public String doInBackground(String... strings) {

            String response = null;

            FormBody body;
            Request request;

            OkHttpClient client = new OkHttpClient();

            // Requests go through this client, whose connect, write and read phases may each wait
            // up to two minutes before the catch runs.
            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .build();

            try {


                // A null fcmToken is sent as an empty string because FormBody.Builder.add does not
                // accept null values; a null in any other field makes add throw and takes the
                // catch path.
                body = new okhttp3.FormBody.Builder()
                        .add("uid", userId)
                        .add("mobile", mobile)
                        .add("token", token)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("bank_name",bankName)
                        .add("ifsc",ifscCode)
                        .add("acno",accountNumber)
                        .add("rid",rid)
                        .add("name",beneficiaryName)
                        .build();

                request = new Request.Builder().url(URLS.clickAddBene).post(body).build();

                // Blocking call on the background thread; a connection failure or unreadable body
                // throws into the catch.
                response = client1.newCall(request).execute().body().string();


            } catch (Exception e) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Toasts must be shown from the UI thread, so this is posted there; returning null
                // then makes onPostExecute skip parsing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DMT_Add_Bene.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });


                return null;

            }

            return response;

        }

        /**
         * Runs on the UI thread with doInBackground's result.
         */
        public void onPostExecute(final String result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // isEmpty covers both the null from the failure path and an empty body.
            if (!TextUtils.isEmpty(result)) {


                try {

                    // Expects an object whose result array holds the reply in its first element; a
                    // malformed reply only prints the JSONException and leaves the screen as it
                    // is.
                    JSONArray reader = new JSONObject(result).getJSONArray("result");
                    JSONObject object = reader.getJSONObject(0);

                    status = object.optString("status").toString();
                    message = object.optString("msg").toString();

                    // Status 0 shows the server's msg; any value other than 0 or 1 is ignored.
                    if (status.equals("0")) {

                        Toast.makeText(DMT_Add_Bene.this, message, Toast.LENGTH_SHORT).show();

                    }

                    if (status.equals("1")) {
                        // Playback is skipped when the player could not be created or was already
                        // released.
                        if (mediaPlayer != null) mediaPlayer.start();

                        benificiaryadded();

                    }


                } catch (JSONException e) {

                    e.printStackTrace();

                }


            }
        }
    }




    /**
     * Asks URLS.clickAcValidate for the account holder name and, on status 1, moves the form to
     * its add step.
     */
    public class Get_name extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            AlertDialog.Builder builder = new AlertDialog.Builder(DMT_Add_Bene.this);
            View dialogLayout = getLayoutInflater().inflate(R.layout.custome_dialog_loader, null);
            builder.setView(dialogLayout);
            progressDialog = builder.create();
            progressDialog.show();
            progressDialog.setCancelable(false);


        }

        @Override
        public String doInBackground(String... strings) {

            String response = null;

            FormBody body;
            Request request;

            OkHttpClient client = new OkHttpClient();

            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .build();

            try {


                // Same form as Send_Data without rid and name, and with the bank under the key
                // bankname rather than bank_name.
                body = new okhttp3.FormBody.Builder()
                        .add("uid", userId)
                        .add("mobile", mobile)
                        .add("token", token)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("bankname",bankName)
                        .add("ifsc",ifscCode)
                        .add("acno",accountNumber)
                        .build();

                request = new Request.Builder().url(URLS.clickAcValidate).post(body).build();

                response = client1.newCall(request).execute().body().string();


            } catch (Exception e) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DMT_Add_Bene.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });


                return null;

            }

            return response;

        }

        public void onPostExecute(final String result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            if (!TextUtils.isEmpty(result)) {


                try {

                    // Reply has the same result-array shape as Send_Data's, with the holder name
                    // in ben_name.
                    JSONArray reader = new JSONObject(result).getJSONArray("result");
                    JSONObject object = reader.getJSONObject(0);

                    status = object.optString("status").toString();
                    message = object.optString("msg").toString();

                    if (status.equals("0")) {

                        Toast.makeText(DMT_Add_Bene.this, message, Toast.LENGTH_SHORT).show();

                    }

                    if (status.equals("1")) {
                        if (mediaPlayer != null) mediaPlayer.start();

                        // optString gives an empty string when ben_name is absent, which differs
                        // from the five-space value tested below, so an empty name is copied into
                        // the field.
                        beneficiaryName = object.optString("ben_name").toString();

                        // a blank name means the bank returned no account holder name
                        if (beneficiaryName.equals("     ")) {

                            Toast.makeText(DMT_Add_Bene.this,"Kindly Enter Beneficiary Name", Toast.LENGTH_SHORT).show();

                            getNameButton.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);

                            nameInput.setVisibility(View.VISIBLE);


                        } else {

                            // Both branches swap the get-name button for the add button and show
                            // the name field; only here is the field prefilled, and addsender
                            // reads whatever it holds when pressed.
                            nameInput.setText(beneficiaryName);

                            getNameButton.setVisibility(View.GONE);
                            addButton.setVisibility(View.VISIBLE);

                            nameInput.setVisibility(View.VISIBLE);



                        }


                    }


                } catch (JSONException e) {

                    e.printStackTrace();

                }


            }
        }
    }



    /**
     * Non-cancellable success dialog whose only exit is OK, which opens BeneficiaryListMain and
     * finishes this screen so Back does not return to the filled form.
     */
    public void benificiaryadded() {

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.mt_dialog_benificiaryadded, null);
        dialogBuilder.setView(dialogView);

        Button ok = (Button) dialogView.findViewById(R.id.btnok);
        final TextView operator = (TextView) dialogView.findViewById(R.id.textView1);

        final Dialog myDialog = dialogBuilder.create();

        operator.setText("Benificiary Added Successfully");



        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(DMT_Add_Bene.this,BeneficiaryListMain.class);
                startActivity(intent);
                finish();


            }
        });

        myDialog.show();
        // Set after show; from then on Back and outside touches no longer dismiss the dialog.
        myDialog.setCancelable(false);

    }



    /**
     * Confirmation dialog opened by getname; the pay button starts validation only when amount is
     * below balanceValue. Balance 100.0 gives 3 < 100, so Get_name runs; balance 3.0 gives 3 < 3
     * false, so Low Balance is shown and the screen closes. Close only dismisses the dialog and
     * keeps the form.
     */
    public void Getname() {

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custome_dialog_bene_add, null);
        dialogBuilder.setView(dialogView);


        final Button operator = (Button) dialogView.findViewById(R.id.btnpay);

        final TextView cancel = (TextView) dialogView.findViewById(R.id.btnclose);
        final androidx.appcompat.app.AlertDialog myDialog = dialogBuilder.create();



        myDialog.show();



        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (amount < balanceValue) {

                    myDialog.dismiss();

                    new Get_name().execute();


                } else {

                    Toast.makeText(getApplication(), "Low Balance", Toast.LENGTH_SHORT).show();
                    myDialog.dismiss();
                    finish();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myDialog.dismiss();


            }
        });

        myDialog.setCancelable(false);

    }





    /**
     * Fetches the wallet balance from URLS.getBal, shows it in walletBalanceView, and sends the
     * user to Login when the reply reports status 0.
     */
    public class Amt extends AsyncTask<String, String, String> {

        private Amt() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            AlertDialog.Builder builder = new AlertDialog.Builder(DMT_Add_Bene.this);
            View dialogLayout = getLayoutInflater().inflate(R.layout.custome_dialog_loader, null);
            builder.setView(dialogLayout);
            progressDialog = builder.create();
            progressDialog.show();
            progressDialog.setCancelable(false);


        }
        public String doInBackground(String... params) {


            String response = null;

            FormBody body;
            Request request;

            OkHttpClient client = new OkHttpClient();

            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .build();

            try {


                // Only uid, ftoken and token are sent; the balance request reads no form field.
                body = new okhttp3.FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token",token)
                        .build();


                request = new Request.Builder().url(URLS.getBal).post(body).build();

                response = client1.newCall(request).execute().body().string();

                return  response;

            } catch (Exception e) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DMT_Add_Bene.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });


                return null;

            }


        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);


            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The failure path has already dismissed the loader and shown its toast.
            if (result == null) {
                return;
            }


            try {

                JSONArray reader = new JSONObject(result).getJSONArray("result");
                JSONObject object = reader.getJSONObject(0);

                status = object.optString("status").toString();
                message = object.optString("msg").toString();
                // Both fields start from the same balance string: balanceRaw stays unformatted for
                // parseDouble in getname, and balanceText is regrouped below for display.
                balanceText = object.optString("balance").toString();
                balanceRaw = object.optString("balance").toString();
                maintenance = object.optString("maintenance").toString();


            } catch (JSONException e) {
                e.printStackTrace();

            }


            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {


                // android.icu classes exist only from API 24, so older devices show the balance
                // string as received.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    // Groups thousands and keeps no fraction digits, so 12345.67 is shown as
                    // 12,346.
                    NumberFormat format = new DecimalFormat("#,###");


                    double myNumber = Double.parseDouble(balanceText);

                    balanceText = format.format(myNumber);

                }



                // On any exception above this is skipped and the view keeps its previous text.
                walletBalanceView.setText("₹"+balanceText);


            }catch (Exception e){
                e.printStackTrace();




            }


            // Status 0 from the balance endpoint is handled as an expired session: the MainData
            // preferences are cleared with a synchronous commit, then Login opens with NEW_TASK
            // and CLEAR_TASK so the existing task is cleared.
            if (status.equals("0")) {

                SharedPreferences pref = getSharedPreferences("MainData", MODE_PRIVATE);

                SharedPreferences.Editor editor = pref.edit();

                editor.clear();
                editor.commit();

                Intent mainIntent = new Intent(getApplicationContext(),Login.class);
                mainIntent.addCategory(Intent.CATEGORY_HOME);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                finish();


                Toast.makeText(DMT_Add_Bene.this,"Session Expire,Kindly Login",Toast.LENGTH_SHORT).show();

            }




        }
    }



    /**
     * Reads the session and device values all three requests send, then starts the first balance
     * fetch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dmt_bene_add);


        coordinatorLayout = findViewById(R.id.coordinatorlayout);

        // MediaPlayer.create returns null when the sound cannot be prepared, which is why each
        // start is null-checked.
        mediaPlayer = MediaPlayer.create(this, R.raw.ssound);
        sessionManager = new SessionManager(this);

        HashMap<String, String> user = sessionManager.getUserDetails();
        // The uid sent with each request comes from the session map's eid entry.
        userId = user.get("eid");

        walletBalanceView = findViewById(R.id.wbal);
        mobileInput = findViewById(R.id.input_mob);

        nameInput = findViewById(R.id.input_nam);



        bankNameView  = findViewById(R.id.input_bank);
        ifscInput = findViewById(R.id.input_ifsc);
        accountInput = findViewById(R.id.input_acno);
        getNameButton = findViewById(R.id.gn);
        addButton = findViewById(R.id.ab);



        try{

            // getToken can return null before a token exists, and requests then send an empty
            // ftoken; if any call here throws, the fields assigned after it stay null.
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            mobile = Dmt_Number_Check.funcmob();

            mobileInput.setText(mobile);

            rid = Dmt_Number_Check.funcsid();

        }catch (Exception e){
            e.printStackTrace();
        }



        try {
            // token is assigned only after every step of this chain succeeds; a failure anywhere
            // before it leaves token null.
            Signature[] signatures = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream in = new ByteArrayInputStream(signatures[0].toByteArray());
            X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
            RSAPublicKey key = (RSAPublicKey) cert.getPublicKey();
            // the signing key must be RSA; its hash is not sent, the token below is fixed
            key.getModulus().hashCode();
            token = "APP_TOKEN_PLACEHOLDER";
        } catch (Exception e) {
            e.printStackTrace();
        }



        // First balance fetch; getname cannot proceed until this reply has set balanceRaw.
        new Amt().execute();


    }


        /**
         * Paired with the registration in onResume, so the receiver is registered once per visible
         * period.
         */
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
         * Nulling the player makes later null checks skip playback after release.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        /**
         * On each Wi-Fi or connectivity change broadcast it maps the network state to text and
         * hands it to setSnackbarMessage.
         */
        public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String status = getConnectivityStatusString(context);
                updateSnackbar(DMT_Add_Bene.this,status,false);
            }
        };

        /**
         * Any active network counts as connected. A type other than Wi-Fi and mobile, such as
         * Ethernet, reports TYPE_WIFI.
         */
        public static int getConnectivityStatus(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network yields TYPE_NOT_CONNECTED.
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
         * getConnectivityStatus only returns one of the three codes, so the result is never null.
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
         * Listens for both Wi-Fi state and general connectivity changes; called from onResume.
         */
        private void registerInternetCheckReceiver() {
            IntentFilter internetFilter = new IntentFilter();
            internetFilter.addAction("android.net.wifi.STATE_CHANGE");
            internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(broadcastReceiver, internetFilter);
        }




        /**
         * Acts only on transitions tracked in internetConnected: a loss shows the snackbar once,
         * closes the loader, opens InternetGone and finishes this screen; a regain shows the
         * snackbar only if a loss was seen. A connected broadcast while already connected changes
         * nothing.
         */
        private void setSnackbarMessage(String status,boolean showBar) {
            String internetStatus = "";
            // Both connected strings from getConnectivityStatusString give one message; any other
            // text counts as lost.
            if(status.equalsIgnoreCase("Wifi enabled")||status.equalsIgnoreCase("Mobile data enabled")){
                internetStatus = "Internet Connected";
            } else {
                internetStatus = "Lost Internet Connection";
            }

            snackbar  = Snackbar
                    .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                    .setAction("", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            getSnackbar(DMT_Add_Bene.this).dismiss();
                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(Color.WHITE);


            // Changing message text color
            View sbView = snackbar.getView();
            // The message view is looked up by the snackbar's text id so it can be coloured white.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            if(internetStatus.equalsIgnoreCase("Lost Internet Connection")){
                if(internetConnected) {
                    snackbar.show();
                    internetConnected = false;

                    // An exception anywhere in this block is printed and the screen stays open.
                    try {


                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }


                        Intent intent = new Intent(DMT_Add_Bene.this, InternetGone.class);
                        startActivity(intent);
                        finish();



                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                if(!internetConnected) {
                    internetConnected = true;
                    snackbar.show();
                }
            }
        }



    /**
     * Static accessors the snackbar action and the receiver use to reach this instance's snackbar
     * and message handler.
     */
    public static Snackbar getSnackbar(DMT_Add_Bene dmtAddBene){
            return dmtAddBene.snackbar;
    }

    public static void updateSnackbar(DMT_Add_Bene dmtAddBene,String message,boolean showbar){
            dmtAddBene.setSnackbarMessage(message,showbar);
    }

    /**
     * The picked bank comes back through onActivityResult under REQUEST_OPERATOR.
     */
    public void selectbank(View view) {
        Intent i = new Intent(DMT_Add_Bene.this,BankSelectionActivity.class);
        startActivityForResult(i,REQUEST_OPERATOR);
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves bankName and ifscCode unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_OPERATOR) {

            // Keys are OperatorSelectionActivity's constants: RESULT_CIRCLCODE carries the bank
            // name and RESULT_CIRCLEID the IFSC code, both echoed into the form.
            bankName = data.getStringExtra(OperatorSelectionActivity.RESULT_CIRCLCODE);

            ifscCode = data.getStringExtra(OperatorSelectionActivity.RESULT_CIRCLEID);

            bankNameView.setText(bankName);
            ifscInput.setText(ifscCode);

             }
        }
}
