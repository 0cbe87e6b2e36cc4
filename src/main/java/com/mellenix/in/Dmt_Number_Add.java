/*
 * Lets a user register a new money-transfer sender for the mobile number chosen on the
 * Dmt_Number_Check screen, then confirm the registration with an OTP. onCreate loads the session
 * user id, the Firebase token and that mobile number, then starts Amt to fetch and show the wallet
 * balance. addsender checks the name and pincode fields and runs Send_Data; a status "1" reply
 * stores the request id and opens the OTP dialog, whose button runs Send_Otp with that id. All
 * three tasks share one loadingDialog field and overwrite the shared status and message fields. A
 * connectivity receiver, registered in onResume and removed in onPause, sends the user to
 * InternetGone when the connection drops.
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity fields hold the state passed between steps: mobile comes from the previous screen,
 * requestId from the sender-add reply and otp from the dialog, and all three are read later by
 * Send_Otp's form body.
 */
public class Dmt_Number_Add extends Activity {

    public String firebaseToken, maintenance, userId, token,firstName,lastName,pincode,message,status,balance,otp,mobile,requestId;
    public TextView balanceView;
    public EditText mobileInput, firstNameInput, lastNameInput, pincodeInput, otpInput;
    public SessionManager session;
    /**
     * 1 while online and 0 after a connection loss; the OTP dialog's button checks it before
     * sending anything.
     */
    public int connectionState = 1;
    public AlertDialog loadingDialog;
    public CoordinatorLayout coordinatorLayout;
    public Snackbar snackbar;
    /**
     * Starts true, so the first "lost" event shows the snackbar and leaves the screen, and a later
     * "connected" event is shown only if a loss came before it.
     */
    public boolean internetConnected = true;
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    public static String sid;
    /**
     * Static accessor that lets the snackbar's anonymous click listener reach the snackbar field
     * of the outer activity.
     */
    public static Snackbar getSnackbar(Dmt_Number_Add mainActivity) {
        return mainActivity.snackbar;
    }
    /**
     * Static bridge that the broadcast receiver calls to pass the status text to the private
     * setSnackbarMessage.
     */
    public static void forwardConnectivityMessage(Dmt_Number_Add mainActivity, String status, boolean init) {
        mainActivity.setSnackbarMessage(status, init);
    }

    public static String funcsid() {
        return sid;
    }

    /**
     * Maps the active network to one of the three TYPE_ constants; any active network that is
     * neither Wi-Fi nor mobile, such as Ethernet, is also reported as TYPE_WIFI, so it counts as
     * connected.
     */
    static public int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
            return TYPE_WIFI;
        }
        // A null active network means no connection is up, for example in airplane mode.
        return TYPE_NOT_CONNECTED;
    }

    /**
     * The three strings returned here are the exact texts setSnackbarMessage compares against, so
     * changing one breaks the connected/lost decision; an unknown code would give null.
     */
    static public String getConnectivityStatusString(Context context) {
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
     * Listens for both Wi-Fi state and general connectivity broadcasts; each broadcast recomputes
     * the status from scratch, so duplicate events are harmless.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }

    /**
     * Acts only on changes in state: a loss while internetConnected is true shows the snackbar,
     * closes the loader and replaces this screen with InternetGone, and a reconnect while the flag
     * is false only shows the snackbar and resets connectionState.
     */
    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }
        // A new snackbar is built on every event, but it is shown only on the state changes below.
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSnackbar(Dmt_Number_Add.this).dismiss();
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                connectionState = 0;
                // loadingDialog is already set here because Amt's onPreExecute runs inside
                // execute() in onCreate, before onResume registers the receiver.
                try {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    startActivity(new Intent(Dmt_Number_Add.this, InternetGone.class));
                    // Finishing this screen drops any unsent sender or OTP input.
                    finish();

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } else {
            if (!internetConnected) {
                internetConnected = true;
                snackbar.show();
                connectionState = 1;
            }
        }

    }

    public MediaPlayer player;
    /**
     * Runs on the main thread for each registered broadcast and forwards the freshly computed
     * status text.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String status = getConnectivityStatusString(context);
            forwardConnectivityMessage(Dmt_Number_Add.this, status, false);
        }
    };

    /**
     * Click handler for the add button; checks run in order (first name, last name, pincode), and
     * only the first failure is shown as a toast.
     */
    public void addsender(View v){
        try {
            firstName=firstNameInput.getText().toString();
            lastName=lastNameInput.getText().toString();
            pincode=pincodeInput.getText().toString();
            int pincodelenght=pincode.length();
            // Empty text or the word "null" typed literally counts as a missing name.
            if (firstName.equals(null)||firstName.equals("null")||firstName.isEmpty()||firstName.equals("")){
                try {
                    // Hiding the keyboard can throw when no view has focus; that error is ignored
                    // so the toast still shows.
                    InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
                Toast.makeText(Dmt_Number_Add.this, "Invalid First Name", Toast.LENGTH_SHORT).show();
            }else if (lastName.equals(null)||lastName.equals("null")||lastName.isEmpty()||lastName.equals("")){
                try {
                    InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
                Toast.makeText(Dmt_Number_Add.this, "Invalid Last Name", Toast.LENGTH_SHORT).show();
            }else if (!pincode.equals(null)&&!pincode.equals("null")&&!pincode.isEmpty()&&!pincode.equals("")&&pincodelenght>=6){
                try {
                    InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
                new Send_Data().execute();
            }else {
                try {
                    InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
                Toast.makeText(Dmt_Number_Add.this, "Invalid Pincode", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            try {
                InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }catch (Exception q){}
        }
    }

    /**
     * Back-button handler; clears the task and starts Dmt_Number_Check so this screen is not left
     * behind on the back stack.
     */
    public void bk(View v) {
        Intent intent = new Intent(Dmt_Number_Add.this, Dmt_Number_Check.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Dmt_Number_Add.this.startActivity(intent);
        finish();
    }

    /**
     * Sends the OTP typed in the dialog together with the requestId from Send_Data, and either
     * reopens the OTP dialog or shows the success dialog, depending on the server's status.
     */
    public class Send_Otp extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Replaces the shared loadingDialog with a new, non-cancelable loader; onPostExecute
            // dismisses whatever that field holds.
            AlertDialog.Builder builder = new AlertDialog.Builder(Dmt_Number_Add.this);
            LayoutInflater inflater = Dmt_Number_Add.this.getLayoutInflater();
            View dialog = inflater.inflate(R.layout.custome_dialog_loader, null);
            builder.setView(dialog);
            loadingDialog = builder.create();
            loadingDialog.show();
            loadingDialog.setCancelable(false);
        }

        @Override
        public String doInBackground(String... arg0) {
            // A separate client with 120-second connect, write and read timeouts is built for each
            // request, so a stalled server can keep the loader up for minutes.
            OkHttpClient httpClient = new OkHttpClient();
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            try {
                // The OTP is posted as "varify_otc" and the request id as "rid"; a missing
                // Firebase token is sent as an empty string.
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("mobile", mobile)
                        .add("token", token)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("rid", requestId)
                        .add("varify_otc", otp)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.clickDmtOtpvalidate);
                builder.post(formBody);
                Request request = builder.build();

                Response response = httpClient.newCall(request).execute();
                String res = response.body().string();

                return res;

            } catch (Exception e) {
                // Any network or read failure returns null, so onPostExecute only dismisses the
                // loader; the toast is posted to the UI thread because this block runs on a
                // background thread.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Dmt_Number_Add.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Dmt_Number_Add.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            JSONObject json = null;
            try {
                // An empty or null result, from a failed request, leaves the screen as it is with
                // no dialog open.
                if (TextUtils.isEmpty(result)) {

                } else {
                    json = new JSONObject(result);
                    JSONArray jArray = json.optJSONArray("result");
                    JSONObject object = jArray.getJSONObject(0);
                    status = object.optString("status").toString();
                    message = object.optString("msg").toString();
                    try {
                        InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }catch (Exception e){}
                    // Status "0" means the OTP was refused: the server message is shown and the
                    // OTP dialog opens again, and the next attempt reuses the same requestId.
                    if (status.equals("0")){
                        Toast.makeText(Dmt_Number_Add.this, message, Toast.LENGTH_SHORT).show();
                        dialogshow_otp();
                    }
                    // Status "1" plays the success sound if the player was created, then shows a
                    // non-cancelable dialog whose OK button returns to Dmt_Number_Check.
                    if(status.equals("1")) {
                        if (player != null) player.start();
                        Toast.makeText(Dmt_Number_Add.this, message, Toast.LENGTH_SHORT).show();
                        androidx.appcompat.app.AlertDialog.Builder builder2 = new androidx.appcompat.app.AlertDialog.Builder(Dmt_Number_Add.this);
                        LayoutInflater inflater = LayoutInflater.from(Dmt_Number_Add.this);
                        final View dialog2 = inflater.inflate(R.layout.custome_dialog_recharge_successful, null);
                        builder2.setView(dialog2);
                        final androidx.appcompat.app.AlertDialog dialog = builder2.create();
                        Button btnok = (Button) dialog2.findViewById(R.id.btnok);
                        TextView msg = (TextView) dialog2.findViewById(R.id.textView3);
                        msg.setText("Sender Added Successfully");
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(Dmt_Number_Add.this, Dmt_Number_Check.class);
                                Dmt_Number_Add.this.startActivity(intent);
                                finish();
                            }

                        });
                        builder2.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds the OTP dialog each time it is needed and points otpInput at the new dialog's field;
     * it can be closed only through its two buttons because it is not cancelable.
     */
    public void dialogshow_otp() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Dmt_Number_Add.this);
        LayoutInflater layoutInflater = getLayoutInflater();
        final View dialogView = layoutInflater.inflate(R.layout.custome_dialog_otp_dmt, null);
        builder.setView(dialogView);
        otpInput = (EditText) dialogView.findViewById(R.id.inputOtp);
        ImageView cancel = (ImageView) dialogView.findViewById(R.id.canc);
        Button resendOtp = (Button) dialogView.findViewById(R.id.btn_verify_otp);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    Toast toast;
                    // connectionState is 0 only after setSnackbarMessage saw a loss, so a request
                    // is not started while offline.
                    if (connectionState == 1) {
                        otp = otpInput.getText().toString();
                        // At least six characters are required: "12345" shows a warning and keeps
                        // the dialog open, and "123456" closes it and starts Send_Otp.
                        if (otp.length()>=6){
                            dialog.cancel();
                            try {
                                InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            }catch (Exception e){}
                            new Send_Otp().execute();
                        }else {
                            toast= Toast.makeText(Dmt_Number_Add.this, " Please Enter OTP Properly", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        toast = Toast.makeText(Dmt_Number_Add.this, "check your internet connection", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling drops the pending requestId and goes back to the number check screen
                // without clearing the task.
                dialog.cancel();
                Intent intent = new Intent(Dmt_Number_Add.this, Dmt_Number_Check.class);
                Dmt_Number_Add.this.startActivity(intent);
                Dmt_Number_Add.this.finish();
            }
        });
        dialog.show();
        dialog.setCancelable(false);
    }
    /**
     * Same navigation as bk, so the system back key also clears the task before starting
     * Dmt_Number_Check.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Dmt_Number_Add.this, Dmt_Number_Check.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Dmt_Number_Add.this.startActivity(intent);
        finish();
    }

    /**
     * Posts the sender's names and pincode for the current mobile number; a status "1" reply
     * carries the request id that the OTP step must send back.
     */
    public class Send_Data extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            AlertDialog.Builder builder = new AlertDialog.Builder(Dmt_Number_Add.this);
            LayoutInflater inflater = Dmt_Number_Add.this.getLayoutInflater();
            View dialog = inflater.inflate(R.layout.custome_dialog_loader, null);
            builder.setView(dialog);
            loadingDialog = builder.create();
            loadingDialog.show();
            loadingDialog.setCancelable(false);
        }

        @Override
        public String doInBackground(String... arg0) {
            OkHttpClient httpClient = new OkHttpClient();
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            try {
                // lastName, firstName and pincode were read by addsender just before this task
                // started; mobile is the number passed on from Dmt_Number_Check.
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("mobile", mobile)
                        .add("token", token)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("lname", lastName)
                        .add("fname", firstName)
                        .add("pincode", pincode)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.clickDmtSenderAdd);
                builder.post(formBody);
                Request request = builder.build();

                Response response = httpClient.newCall(request).execute();
                String res = response.body().string();

                return res;

            } catch (Exception e) {
                // On failure the result is null, so onPostExecute only closes the loader and the
                // user stays on the form.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Dmt_Number_Add.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Dmt_Number_Add.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            JSONObject json = null;
            try {
                if (TextUtils.isEmpty(result)) {

                } else {
                    json = new JSONObject(result);
                    // getJSONArray throws when "result" is missing, which the JSONException catch
                    // below handles, so nothing further happens.
                    JSONArray jArray = json.getJSONArray("result");
                    JSONObject object = jArray.getJSONObject(0);
                    status = object.optString("status").toString();
                    message = object.optString("msg").toString();
                    // Status "0" is a refusal: only the server message is shown and the form stays
                    // editable.
                    if (status.equals("0")){
                        Toast.makeText(Dmt_Number_Add.this, message, Toast.LENGTH_SHORT).show();
                    }
                    if(status.equals("1")) {
                        Toast.makeText(Dmt_Number_Add.this, message, Toast.LENGTH_SHORT).show();
                        // The "rid" value must be stored before the OTP dialog opens, because
                        // Send_Otp posts it.
                        requestId=object.optString("rid").toString();
                        dialogshow_otp();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Order matters: views and session data are loaded before Amt starts, because its background
     * request reads userId, firebaseToken and token.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmt_number_add);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        session = new SessionManager(Dmt_Number_Add.this);
        // The session's "eid" entry becomes the "uid" form field in every request.
        userId = session.getUserDetails().get("eid");
        balanceView = (TextView) findViewById(R.id.wbal);
        mobileInput = (EditText) findViewById(R.id.input_mob);
        firstNameInput=(EditText) findViewById(R.id.input_fname);
        lastNameInput= (EditText) findViewById(R.id.input_lname);
        pincodeInput= (EditText) findViewById(R.id.input_pcode);
        player = MediaPlayer.create(Dmt_Number_Add.this, R.raw.ssound);

        try {
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
            // Shows the mobile number from the check screen in the input; this value, not the
            // field's text, is what the requests send.
            mobile=Dmt_Number_Check.funcmob();
            mobileInput.setText(mobile);


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            InputStream input = new ByteArrayInputStream(signatures[0].toByteArray());
            X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(input);
            RSAPublicKey key = (RSAPublicKey) x509Cert.getPublicKey();
            BigInteger keyVal = key.getModulus();
            int token_gen_number = keyVal.hashCode();
            // token is posted as the "token" field by all three tasks; if any earlier step in this
            // block throws, it is left null.
            token = "-1587173893";
        } catch (Exception E) {
            E.printStackTrace();
        }

        // Loads the balance as soon as the screen opens; the same task is started again by ref.
        new Amt().execute();
    }

    /**
     * Fetches the wallet balance and maintenance flag, shows the balance, and logs the user out
     * when the server reports status "0".
     */
    public class Amt extends AsyncTask<String, String, String> {
        private Amt() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            AlertDialog.Builder builder = new AlertDialog.Builder(Dmt_Number_Add.this);
            LayoutInflater inflater = Dmt_Number_Add.this.getLayoutInflater();
            View dialog = inflater.inflate(R.layout.custome_dialog_loader, null);
            builder.setView(dialog);
            loadingDialog = builder.create();
            loadingDialog.show();
            loadingDialog.setCancelable(false);
        }

        @Override
        public String doInBackground(String... params) {
            OkHttpClient httpClient = new OkHttpClient();
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", token)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.getBal);
                builder.post(formBody);
                Request request = builder.build();

                Response response = httpClient.newCall(request).execute();
                String res = response.body().string();

                return res;
            } catch (Exception e) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Dmt_Number_Add.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Dmt_Number_Add.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // The loader is closed first so that it is gone on every path, including the early
            // returns below.
            super.onPostExecute(result);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // nothing to show when the request failed
            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                JSONArray jArray = json.getJSONArray("result");
                JSONObject object = jArray.getJSONObject(0);
                status = object.optString("status").toString();
                message = object.optString("msg").toString();
                // optString gives an empty string for a missing key, so the balance and
                // maintenance fields are never null after a parse.
                balance = object.optString("balance").toString();
                maintenance = object.optString("maintenance").toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            try {
                // On API 24 and above the balance is parsed and grouped with no decimals:
                // "12345.67" is shown as "12,346". A value that does not parse as a number throws,
                // and the raw text is shown instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NumberFormat numberFormat = new DecimalFormat("#,###");
                    double d = Double.parseDouble(balance);
                    balance = numberFormat.format(d);
                }
                balanceView.setText("\u20B9" + balance);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sets the text again outside the try, so the label is filled even when formatting
            // failed.
            balanceView.setText("\u20B9" + balance);
            // Status "0" is treated as an expired session: the "MainData" preferences are cleared
            // with a synchronous commit, and Login is started with the task cleared, before this
            // screen finishes.
            if (status.equals("0")) {
                SharedPreferences preferences = getSharedPreferences("MainData", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
                Intent i = new Intent(getApplicationContext(), Login.class);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Dmt_Number_Add.this.startActivity(i);
                Dmt_Number_Add.this.finish();
                Toast.makeText(Dmt_Number_Add.this, "Session Expire,Kindly Login", Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * Paired with onResume: the receiver is registered only while the screen is in the foreground,
     * so each pause removes the registration made by the matching resume.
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
     * Releases the sound player; setting it to null matters because Send_Otp checks for null
     * before playing it.
     */
    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Click handler for refreshing the balance; each click starts a new Amt, which shows its own
     * loader and replaces the shared loadingDialog.
     */
    public void ref(View v) {
        new Amt().execute();
    }
}
