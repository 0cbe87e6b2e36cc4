/*
 * Runs the electricity bill payment screen. On create it reads the user id from SessionManager and
 * the operator from Electricity_State, then fetches the wallet balance with Amt. Submitting a
 * mobile number and an IVRS number starts GetElectBill; a status "1" reply stores the bill fields,
 * plays a sound, and after a 17-second wait opens the bill popup. Pressing OK there runs
 * SendElectBill, which posts the same fields plus reference id and amount and shows a success or
 * failure dialog. A connectivity receiver, active between onResume and onPause, replaces the
 * screen with InternetGone when the network is lost.
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.Dialog;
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
import android.icu.text.NumberFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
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
 * The three network tasks pass their data through this activity's fields. GetElectBill fills the
 * bill fields, dialogshow_Bill shows them and SendElectBill posts them back, so those steps must
 * happen in that order.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class Electicity_Mp_Main extends Activity   {
    public TextView balanceView, operatorView;
    public EditText mobileInput, ivrsInput;
    /**
     * Each task's onPreExecute replaces progressDialog. Their callbacks and setSnackbarMessage
     * read it, so it always refers to the most recently started task; waitDialog belongs only to
     * playAnim.
     */
    public ProgressDialog progressDialog,waitDialog;
    public Button okButton;
    public MediaPlayer player;
    /**
     * These fields are filled at different stages. onCreate sets userId, operatorName,
     * operatorCode, firebaseToken and token; submit sets mobileNumber and serviceNumber;
     * GetElectBill sets the bill fields; Amt sets balance and balanceStatus. Each stays null until
     * its stage has run.
     */
    public String userId,operatorCode,serviceNumber,token,billStatus,message,customerName,billNumber,billDate,
            dueDate,providerName,referenceId,balanceStatus,mobileNumber,firebaseToken,amount,operatorName,balance,rechargeStatus;
    /**
     * Parsed from the balance reply's "appversion". optDouble yields NaN when that key is absent
     * or not numeric.
     */
    public double appVersion;
    /**
     * These codes are returned by getConnectivityStatus. getConnectivityStatusString compares them
     * with ==, so changing a value changes which message is chosen.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    public Snackbar snackbar;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Holds the last reported state so that a repeated broadcast of the same state shows nothing.
     * Only a change from connected to lost, or back, reaches snackbar.show(). It starts true, so
     * the first "lost" report triggers the InternetGone redirect.
     */
    public boolean internetConnected = true;
    public String maintenance;
    public SessionManager session;


    /**
     * The snackbar's click listener uses this to reach the current snackbar field, which
     * setSnackbarMessage replaces on every broadcast.
     */
    public static Snackbar getSnackbar(Electicity_Mp_Main electicity_mp_main) {

        return electicity_mp_main.snackbar;
    }


    /**
     * Passes the status text on to setSnackbarMessage, which decides from that text whether the
     * connection was gained or lost.
     */
    public static void handleConnectivityChange(Electicity_Mp_Main electicity_mp_main, String status, boolean isConnected) {


    electicity_mp_main.setSnackbarMessage(status,isConnected);

    }


    /**
     * GetElectBill.onPostExecute calls this after a successful fetch to start the wait dialog that
     * leads to the bill popup.
     */
    public static void playWaitAnimation(Electicity_Mp_Main electicity_mp_main) {

        electicity_mp_main.playAnim();
    }

    /**
     * Get the network info
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Maps the active network to a TYPE_ code: Wi-Fi gives TYPE_WIFI, mobile gives
        // TYPE_MOBILE, and no active network gives TYPE_NOT_CONNECTED.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
            // Any other connected type, such as Ethernet, also counts as Wi-Fi. It therefore
            // produces "Wifi enabled" and is treated as connected.
            return TYPE_WIFI;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Produces the exact text that setSnackbarMessage compares against, ignoring case, so the
     * strings here and there must match. The null start value is never returned, because
     * getConnectivityStatus returns only the three codes.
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
     * Dialog Box
     */
    private void playAnim() {

        // Shows a non-cancellable dialog with the fetched customer name for 17000 ms, then
        // dismisses it and opens the bill popup. The Handler is created on the main thread, so its
        // Runnable also runs there.
        waitDialog = new ProgressDialog(Electicity_Mp_Main.this);
        waitDialog.setMessage("Please Wait..."+customerName);
        waitDialog.setCancelable(false);
        waitDialog.setIndeterminate(false);
        waitDialog.show();

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                waitDialog.dismiss();
                dialogshow_Bill();
            }
        }, 17000);


    }


    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered in onResume and removed here, so it only hears broadcasts
        // while the screen is in the foreground. The pair must stay balanced, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        unregisterReceiver(broadcastReceiver);
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the receiver is active from the first
        // display.
        registerInternetCheckReceiver();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the sound loaded in onCreate. Every task checks player for null before calling
        // start(), so clearing the field keeps a late onPostExecute away from a released player.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Runs on the main thread for each registered broadcast. It recomputes the status from the
     * current active network instead of reading the intent's extras.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String status = getConnectivityStatusString(context);
            handleConnectivityChange(Electicity_Mp_Main.this,status,false);
        }
    };

    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Both Wi-Fi state changes and general connectivity changes trigger the same recheck.
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver,intentFilter);
    }
    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        // The Wi-Fi and mobile texts count as connected; "Not connected to Internet", or any other
        // text, counts as lost.
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }
        // A new snackbar is built on every call and stored in the field, so the click listener
        // dismisses the latest one through getSnackbar.
        snackbar = Snackbar.make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT).setAction("", new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Snackbar snackbar1 = getSnackbar(Electicity_Mp_Main.this);
                snackbar1.dismiss();
            }
        });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        // Finds the Material library's message TextView by its id so the text can be coloured
        // white.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            // Only the first "lost" report acts. It shows the bar, clears the flag, closes any
            // progress dialog and replaces this screen with InternetGone, and finish() discards
            // the bill data held in the fields.
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                // progressDialog is already set at this point. onCreate starts Amt, and its
                // onPreExecute runs synchronously inside execute(), before onResume registers the
                // receiver.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Intent cashomosintent = new Intent(Electicity_Mp_Main.this,InternetGone.class);
                startActivity(cashomosintent);
                finish();
            }
        } else {
            // After a recorded loss, the next connected report sets the flag back and shows
            // "Internet Connected".
            if (!internetConnected) {
                internetConnected = true;
                snackbar.show();
            }
        }
    }
    /**
     * Takes the single View parameter that layout onClick attributes use, and closes this screen.
     */
    public void bk(View view) {
        finish();
    }

    /**
     * Builds the bill confirmation popup from the fields GetElectBill stored. If it runs before a
     * successful fetch, string concatenation shows "null" in each line. Cancel returns to
     * MainActivity; OK posts the payment.
     */
    public void dialogshow_Bill() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Electicity_Mp_Main.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.electricity_popup, null);
        builder.setView(dialoglayout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TextView  spt2= (TextView) dialoglayout.findViewById(R.id.sp);
        TextView  sn1 =  (TextView) dialoglayout.findViewById(R.id.sn);
        TextView  nm2 =  (TextView) dialoglayout.findViewById(R.id.nm);
        TextView  bn2 =  (TextView) dialoglayout.findViewById(R.id.bn);
        TextView  bd2 =  (TextView) dialoglayout.findViewById(R.id.bd);
        TextView  dd2 =  (TextView) dialoglayout.findViewById(R.id.dd);
        TextView  amt =  (TextView) dialoglayout.findViewById(R.id.amt);
        spt2.setText("Service Provider :- "+providerName);
        // Shows the reply's reference_id, the same value SendElectBill posts back as reference_id.
        sn1.setText("Service Number :- "+referenceId);
        nm2.setText("Name :- "+customerName);
        bn2.setText("Bill Number :-"+billNumber);
        bd2.setText("Bill Date :- "+billDate);
        dd2.setText("Due Date :- "+dueDate);
        amt.setText("Amount :- \u20B9"+amount);
        okButton = (Button)dialoglayout. findViewById(R.id.buttonOk);
        Button cancelbtn = (Button)dialoglayout. findViewById(R.id.txtcancel);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Electicity_Mp_Main.this, MainActivity.class);
                // Using CLEAR_TASK with NEW_TASK empties the back stack, so MainActivity becomes
                // the only screen and Back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                finish();
                alertDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The popup closes before the post starts and SendElectBill's progress dialog
                // takes its place. If the post fails, only a toast remains and the popup does not
                // come back.
                alertDialog.dismiss();
                new SendElectBill().execute();
            }
        });
        // This takes effect even though it is set after show(). Back and outside taps cannot close
        // the popup, so only its two buttons leave it.
        alertDialog.setCancelable(false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electricity_mp_main);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        TextView sale = findViewById(R.id.sale);
        TextView miniatm=findViewById(R.id.miniatm);
        balanceView=findViewById(R.id.wbal);
        // Loads the sound played when a fetch or payment reply arrives. MediaPlayer.create returns
        // null if loading fails, which is why each start() is guarded.
        player = MediaPlayer.create(Electicity_Mp_Main.this, R.raw.ssound);
        operatorView = (TextView) findViewById(R.id.selectop);
        mobileInput = (EditText) findViewById(R.id.textmob);
        ivrsInput = (EditText) findViewById(R.id.textivrs);
        session=new SessionManager(Electicity_Mp_Main.this);
        HashMap<String, String> user = session.getUserDetails();
        userId = user.get("eid");
        // All three come from outside this screen: Electricity_State's static fields and Firebase.
        operatorName=Electricity_State.opname;
        operatorCode=Electricity_State.opcode;
        try {
            // If Firebase throws, the token stays null and each request sends an empty ftoken
            // instead.
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reads the package's first signing certificate and takes its RSA modulus. Any
            // failure, including a ClassCastException for a non-RSA key, is caught before token is
            // assigned, which leaves token null.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.mellenix.in",
                    PackageManager.GET_SIGNATURES);
            Signature signature = info.signatures[0];

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c  = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            RSAPublicKey rsaPubKey = (RSAPublicKey) c.getPublicKey();
            BigInteger sign =  rsaPubKey.getModulus();

            // The signing key is read, but a fixed token is sent to the server
            sign.hashCode();
            token = "YOUR_APP_TOKEN";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows the operator chosen on the previous screen, then starts the balance fetch.
        operatorView.setText(operatorName);
        new Amt().execute();

    }

    /**
     * Shows a non-cancellable failure dialog. Its only button clears the task and starts
     * MainActivity, mirroring recharge_successful apart from the layout and text.
     */
    public void recharge_failed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Electicity_Mp_Main.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.custome_dialog_recharge_failed, null);
        builder.setView(dialoglayout);
        final Dialog alertDialog = builder.create();
        alertDialog.show();
        Button exit = (Button) dialoglayout.findViewById(R.id.btnok);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(Electicity_Mp_Main.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        TextView         gameover = (TextView) dialoglayout.findViewById(R.id.textView3);

        gameover.setText("RECHARGE FAILED");

        alertDialog.setCancelable(false);
    }

    /**
     * Shown when the payment reply has status "1". As with the failure dialog, its one button is
     * the only way out, and it restarts MainActivity as a fresh task.
     */
    public void recharge_successful() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Electicity_Mp_Main.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.custome_dialog_recharge_successful, null);
        builder.setView(dialoglayout);
        final Dialog alertDialog = builder.create();
        alertDialog.show();
        Button exit = (Button) dialoglayout.findViewById(R.id.btnok);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Electicity_Mp_Main.this, MainActivity.class);



                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();

            }
        });

        TextView gameover = (TextView) dialoglayout.findViewById(R.id.textView3);

        gameover.setText("RECHARGE SUCCESS");


        alertDialog.setCancelable(false);
    }
    /**
     * Posts the payment for the bill shown in the popup. It sends the fetch fields plus
     * reference_id and amount from GetElectBill's reply, so it must run only after a status "1"
     * fetch. bunit and city are always "NA".
     */
    public class SendElectBill extends AsyncTask<String,Void,String>{

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Overwrites the shared progressDialog field, so later dismiss calls anywhere act on
            // this dialog.
            progressDialog = new ProgressDialog(Electicity_Mp_Main.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            String data = "";
            OkHttpClient client = new OkHttpClient();
            // The default client is replaced straight away by one with 120-second connect, write
            // and read timeouts. A slow server can therefore keep the dialog up for up to two
            // minutes per phase.
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {

                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", token)
                        .add("reference_id", referenceId)
                        .add("operator_code", operatorCode)
                        .add("mobile", mobileNumber)
                        .add("service_number", serviceNumber)
                        .add("bunit", "NA")
                        .add("city", "NA")
                        .add("amount", amount)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.clickElectBillSend);
                builder.post(formBody);
                Request request1 = builder.build();
                okhttp3.Response response = client.newCall(request1).execute();
                // The body is read whatever the HTTP status, so an error page reaches
                // onPostExecute and fails JSON parsing there.
                data = response.body().string();

                return data;
            }catch (Exception e){
                // On a network error or timeout, a toast is posted to the main thread and null is
                // returned. onPostExecute treats that null like an empty reply.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Electicity_Mp_Main.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Electicity_Mp_Main.this,"Kindly Check Transaction Status",Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return null;
        }

        @Override
        public void onPostExecute(String data) {
            // The dialog is dismissed first, so every outcome, including a parse error, leaves the
            // screen usable.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject mobileObject = new JSONObject(data);
                    JSONArray mobileArray = mobileObject.getJSONArray("result");
                    // The reply must look like {"result":[{...}]} with at least one element, and
                    // only the first element is read. A missing "result" array or an empty one
                    // ends up in the JSONException catch, with no message to
                    // the user.
                    JSONObject object = mobileArray.getJSONObject(0);
                    rechargeStatus = object.optString("status").toString();
                    message = object.optString("message").toString();
                    // The sound plays for any parsed reply, before the status is checked.
                    if (player != null) player.start();

                    // Only "1" and "0" open a dialog. Any other status, including "" from a
                    // missing key, shows nothing and leaves the user on this screen.
                    if (rechargeStatus.equals("1")) {

                        recharge_successful();

                    }
                    if (rechargeStatus.equals("0")) {

                        recharge_failed();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the bill for the entered mobile and IVRS numbers. Only submit starts it, after both
     * numbers pass validation, and its status "1" reply fills the fields that SendElectBill later
     * posts.
     */
    public class GetElectBill extends AsyncTask<String,Void,String>{

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Electicity_Mp_Main.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            String data = "";
            OkHttpClient client = new OkHttpClient();
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {

                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", token)
                        .add("operator_code",operatorCode)
                        .add("mobile", mobileNumber)
                        .add("service_number", serviceNumber)
                        .add("bunit", "NA")
                        .add("city", "NA")
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.clickElectBillFetch);
                builder.post(formBody);
                Request request1 = builder.build();
                okhttp3.Response response = client.newCall(request1).execute();
                data = response.body().string();

                return data;
            }catch (Exception e){
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Electicity_Mp_Main.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Electicity_Mp_Main.this,"Kindly Check Transaction Status",Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return null;
        }

        @Override
        public void onPostExecute(String data) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject mobileObject = new JSONObject(data);
                    JSONArray mobileArray = mobileObject.getJSONArray("result");
                    // Only the first element of "result" is read, as in SendElectBill. An empty or
                    // missing array raises JSONException, which is caught below.
                    JSONObject object = mobileArray.getJSONObject(0);
                    billStatus = object.optString("status").toString();
                    // Status "1" stores every bill field and starts the 17-second wait. optString
                    // returns "" for any missing key, so the popup can show blank values.
                    if(billStatus.equals("1")){
                        providerName = object.optString("op_name").toString();
                        referenceId = object.optString("reference_id").toString();
                        customerName = object.optString("customerName").toString();
                        billNumber = object.optString("billnumber").toString();
                        billDate = object.optString("billdate").toString();
                        amount = object.optString("amt").toString();
                        dueDate = object.optString("duedate").toString();
                        if (player != null) player.start();
                        playWaitAnimation(Electicity_Mp_Main.this);
                    }
                    // Status "0" shows the server's message as a toast. The entered numbers stay
                    // in the inputs for another try.
                    if(billStatus.equals("0")){
                        message = object.optString("message").toString();
                        Toast.makeText(Electicity_Mp_Main.this,message,Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A View-parameter handler of the kind layout onClick uses. Each call starts a new Amt task
     * with its own progress dialog.
     */
    public void ref(View v) {
        new Amt().execute();
    }

    /**
     * Validates both inputs, then starts GetElectBill. The mobile number must be non-empty, not
     * the text "null", and at least 10 characters long. Only length is checked, so "98765" (5
     * characters) is rejected while any 10 characters pass. The IVRS number only has to be
     * non-empty and not "null".
     */
    public void submit(View v) {
        try {
            mobileNumber = mobileInput.getText().toString();
            serviceNumber = ivrsInput.getText().toString();
            int len = mobileNumber.length();
            if (mobileNumber.isEmpty() || mobileNumber.equals(null) || mobileNumber.equals("null") || mobileNumber.equals(null) || len < 10) {
                try {
                    // The keyboard is hidden on every path. getCurrentFocus() returns null when no
                    // view has focus, and the empty catch absorbs the resulting exception.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                Toast.makeText(Electicity_Mp_Main.this, "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
            } else if(serviceNumber.isEmpty() || serviceNumber.equals(null) || serviceNumber.equals("null") || serviceNumber.equals(null)){
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                Toast.makeText(Electicity_Mp_Main.this, "IVRS Number Required", Toast.LENGTH_SHORT).show();
            }else {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                new GetElectBill().execute();
            }
        } catch (Exception e) {
            // Any exception in the checks above ends up here and shows "Input Required".
            e.printStackTrace();
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception r) {
            }
            Toast.makeText(Electicity_Mp_Main.this, "Input Required", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the wallet balance and also uses the reply as a session check. Status "0" clears the
     * stored login data and sends the user to Login.
     */
    public class Amt extends AsyncTask<String, String, String> {

        /**
         * A private constructor of an inner class can still be called from the enclosing activity,
         * where onCreate and ref create Amt.
         */
        private Amt() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Electicity_Mp_Main.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);

            progressDialog.show();
        }

        @Override
        public String doInBackground(String... urls) {
            String data = "";
            OkHttpClient client = new OkHttpClient();
            client = new OkHttpClient.Builder()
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
                Request request1 = builder.build();
                Response response = client.newCall(request1).execute();
                data = response.body().string();
                return data;
            }catch (Exception e){
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Electicity_Mp_Main.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Electicity_Mp_Main.this,"Kindly Check Transaction Status",Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return null;
        }

        @Override
        public void onPostExecute(String JsonData) {
            super.onPostExecute(JsonData);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(JsonData)) {
                    JSONObject mobileObject = new JSONObject(JsonData);
                    JSONArray mobileArray = mobileObject.getJSONArray("result");
                    // Only the first element of "result" is read. A missing or empty array skips
                    // the remaining assignments through the JSONException catch.
                    JSONObject object = mobileArray.getJSONObject(0);
                    balanceStatus = object.optString("status").toString();
                    message = object.optString("msg").toString();
                    balance = object.optString("balance").toString();
                    appVersion = object.optDouble("appversion");
                    maintenance = object.optString("maintenance").toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // android.icu DecimalFormat needs API 24 (N), so older devices show the raw
                // balance text. "#,###" groups thousands and rounds away the fraction, so 12345.67
                // becomes "12,346". A null or non-numeric balance makes parseDouble throw, the
                // catch skips setText, and the old display stays.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                    NumberFormat formatter = new DecimalFormat("#,###");
                    double myNumber = Double.parseDouble(balance);
                    String formattedNumber = formatter.format(myNumber);
                    balance = formattedNumber;
                }

                balanceView.setText("\u20B9" + balance);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // This check runs even after an empty or unparsable reply. In that case balanceStatus
            // keeps its previous value, null on the first run, so no logout happens.
            if ("0".equals(balanceStatus)) {
                // Clears the "MainData" preferences. commit() writes synchronously, so the data is
                // gone before Login starts.
                SharedPreferences preferences = getSharedPreferences("MainData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
                Intent i = new Intent(getApplicationContext(), Login.class);
                i.addCategory(Intent.CATEGORY_HOME);
                // Clearing the task leaves Login as the only screen, so Back cannot return to this
                // one after the session ends.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                Toast.makeText(Electicity_Mp_Main.this,"Session Expire,Kindly Login", Toast.LENGTH_SHORT).show();
            }
        }

    }


}
