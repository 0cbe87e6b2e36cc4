/*
 * Shows the details of one transaction whose id arrives in the launching intent's "id" extra.
 * onCreate binds the text views and starts webcall. webcall shows a non-cancelable loader, posts
 * the id to the transaction_details endpoint off the main thread, then fills three sections (card
 * debit, account credit and a closing CR row) from the first element of the "cr", "dr" and "dr1"
 * arrays in the JSON reply. While the screen is resumed, a broadcast receiver watches
 * connectivity. Losing the network shows a snackbar, closes the loader, opens InternetGone and
 * finishes this screen; the internetConnected flag makes each change of state act once.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mellenix.in.InternetGone;
import com.mellenix.in.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction_History_Details extends Activity {

    /**
     * Bound in onCreate and written only by webcall.onPostExecute, so until a reply parses they
     * show their layout text.
     */
    public TextView date,third,cardName,holderName,Cardtype,cardNo,transferAmt,merchant,usedPer,duePer,received,refno ;
    public TextView paymentMode ;
    public TextView  secondDate,netAmt ,bankName,holderName_Bottom,accountNo,ifscCode,amount,totalAmtDue,netAmt2,paymentMode2;
    public SessionManagerSpotMoneyC sessionManager;
    public String transactionId;

    public CoordinatorLayout coordinatorLayout;
    /**
     * Starts true, so a connected status received after registering shows no snackbar; only a
     * change from lost to connected shows one.
     */
    public boolean internetConnected=true;
    /**
     * These codes belong to this class and are mapped from ConnectivityManager network types in
     * getConnectivityStatus, so they must not be compared with the platform constants directly.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    public Snackbar snackbar;
    public AlertDialog loaderDialog;
    public LinearLayout detailsLayout ;
    public TextView debitLabel,creditLabel,cr ;
    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while the screen is in
     * the foreground.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String status = Transaction_History_Details.getConnectivityStatusString(context);
            setSnackbarMessage(status,false);
        }
    };

    /**
     * The View parameter gives this the signature of a click handler; it only closes the screen.
     */
    public void bk(View view){
        finish();
    }
    /**
     * Maps a status from getConnectivityStatusString to one of two messages: the two "enabled"
     * strings count as connected, and "Not connected to Internet" counts as lost. A snackbar is
     * built on every call but shown only when the state flips, as tracked by internetConnected.
     */
    private void setSnackbarMessage(String status,boolean showBar) {
        String internetStatus="";
        if(status.equalsIgnoreCase("Wifi enabled")||status.equalsIgnoreCase("Mobile data enabled")){
            internetStatus="Internet Connected";

        }else{
            internetStatus="Lost Internet Connection";

        }
        snackbar=Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Dismisses whatever snackbar the field holds at click time, which is the
                        // most recently built one, not necessarily the one clicked.
                        getSnackbar(Transaction_History_Details.this).dismiss();
                    }
                });


        // Changing action button text color
        snackbar.setActionTextColor(Color.WHITE);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            // Acts only on the first loss. Any exception while closing the loader is printed and
            // ignored, so the switch to InternetGone still happens.
            if (internetConnected) {
                snackbar.show();
                internetConnected=false;
                try {
                    if(loaderDialog.isShowing())
                        loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(Transaction_History_Details.this,InternetGone.class));
                finish();



            }
        }else  // if internet is connected
        {
            if ( !internetConnected) {
                internetConnected = true;
                snackbar.show();

            }
        }

    }

    /**
     * Example: a mobile network gives code 2 and so "Mobile data enabled". getConnectivityStatus
     * returns only 0, 1 or 2, so the result here is never null.
     */
    public static String getConnectivityStatusString(Context context) {
        int conn = Transaction_History_Details.getConnectivityStatus(context);
        String status = null;
        if (conn == Transaction_History_Details.TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == Transaction_History_Details.TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == Transaction_History_Details.TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }
        return status;
    }

    /**
     * Any active network other than Wi-Fi or mobile, such as Ethernet, maps to TYPE_WIFI, so it
     * counts as connected.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means nothing is connected, giving TYPE_NOT_CONNECTED.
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
     * Called from onResume; each call must be matched by the unregisterReceiver in onPause, or
     * registering twice would deliver each broadcast twice.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, intentFilter);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_transaction_detail);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        new SessionManagerSpotMoneyC(this);

        sessionManager = new SessionManagerSpotMoneyC(this);
        HashMap<String, String> user1 ;

        user1 = sessionManager.getUserDetails();
        String eid = user1.get("eid");

        // Any exception from the token call is printed and does not stop the screen from being set
        // up.
        try {
            FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the modulus hash of the app's signing key; the value is not used further
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.mellenix.in",
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;

            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = null;
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = null;
            c = (X509Certificate) cf.generateCertificate(input);
            // The cast fails for a non-RSA key, and the catch below then prints it and carries on,
            // as it does for any other failure in this block.
            RSAPublicKey key = (RSAPublicKey) c.getPublicKey();
            BigInteger modulus = key.getModulus();
            int hash = modulus.hashCode();
        } catch (Exception e) {
            e.printStackTrace();
        }





        date= findViewById(R.id.date1);
        third=findViewById(R.id.date3);
        cardName=findViewById(R.id.card_name);
        holderName=findViewById(R.id.hold);
        Cardtype=findViewById(R.id.card_type);
        cardNo=findViewById(R.id.card_no);
        transferAmt=findViewById(R.id.axn);
        merchant=findViewById(R.id.merchant);
        usedPer=findViewById(R.id.per);
        duePer=findViewById(R.id.net);
        refno=findViewById(R.id.refno);
        detailsLayout=findViewById(R.id.rel);
        debitLabel=findViewById(R.id.type1);
        creditLabel=findViewById(R.id.type2);
        cr=findViewById(R.id.type3);
        //From Transfer Type
        secondDate=findViewById(R.id.date123);
        bankName=findViewById(R.id.bank1);
        holderName_Bottom=findViewById(R.id.hold1);
        accountNo=findViewById(R.id.acc_no);
        ifscCode=findViewById(R.id.ifsc);
        amount=findViewById(R.id.amt1);
        netAmt=findViewById(R.id.net_amt);
        totalAmtDue=findViewById(R.id.tot_amt_due);
        paymentMode=findViewById(R.id.mode);

        //Bottom part
        paymentMode2=findViewById(R.id.mode1);
        netAmt2=findViewById(R.id.net_amt1);
        received=findViewById(R.id.tot_amt_due1);

        Intent getIntent=getIntent();
        // Read before webcall starts; doInBackground reads this field from its background thread.
        transactionId =getIntent.getStringExtra("id");
        new webcall().execute();
    }


    /**
     * Runs once from onCreate. onPreExecute creates the loader on the UI thread, doInBackground
     * returns the reply body or null on any exception, and onPostExecute fills the views on the UI
     * thread. The String arguments are not read.
     */
    public class webcall extends AsyncTask<String, Void, String> {


        @Override
        public String doInBackground(String... strings) {

            // A new client is created for each call, so nothing is shared between requests.
            OkHttpClient client = new OkHttpClient();

            try{
                FormBody.Builder formBuilder = new FormBody.Builder();

                formBuilder.add("transaction_id", transactionId);

                RequestBody formBody = formBuilder.build();
                Request request;

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.transaction_details);
                builder.post(formBody);
                request = builder.build();

                // execute blocks, which is acceptable on the background thread. OkHttp does not
                // throw on an HTTP error status, so an error reply's body is returned and parsed
                // like any other.
                Response response = client.newCall(request).execute();
                String jsonData = response.body().string();

                return jsonData;
            }catch (Exception e){
                e.printStackTrace();
                // A null return makes onPostExecute show the "Unable to load" toast.
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {

            // Closed first so the loader disappears whether or not parsing succeeds.
            if(loaderDialog.isShowing())
                loaderDialog.dismiss();
            try{
                // A null or empty result leaves every view with its layout text and detailsLayout
                // with its layout visibility, and a toast says the details could not be loaded.
                if(!TextUtils.isEmpty(result)) {
                    // Malformed JSON throws here and goes to the JSONException catch, which hides
                    // the section.
                    JSONObject jsonObject1 = new JSONObject(result);

                        JSONObject jsonObject = new JSONObject(result);
                        // Made visible before any field is read; a missing key stops filling at
                        // that point and the catch below hides the section again.
                        detailsLayout.setVisibility(View.VISIBLE);

                        JSONObject transactionDetails = jsonObject.getJSONObject("transaction_details");

                        // "cr" feeds the Debit From Card section, "dr" feeds Credit To Account and
                        // "dr1" feeds the CR row. Only element 0 of each is read; an empty array
                        // throws JSONException and hides the section.
                        JSONArray types = transactionDetails.getJSONArray("cr");
                         JSONArray crCardDetails = transactionDetails.getJSONArray("dr");
                         JSONArray crDetails = transactionDetails.getJSONArray("dr1");
                        JSONObject types1 = types.getJSONObject(0);
                        JSONObject crCardDetails1 = crCardDetails.getJSONObject(0);
                        JSONObject crDetails1 = crDetails.getJSONObject(0);
                    //Debit From Card  View
                        debitLabel.setText("Debit From Card");

                            // getString throws when a key is missing and otherwise turns numbers
                            // into text, so fields filled before the failing key keep their new
                            // text even after the section is hidden.
                            date.setText("Date : " +types1.getString("request_date"));
                            secondDate.setText("Date : " +types1.getString("dispute_date_time"));
                            cardName.setText("Card Name : " +types1.getString("card_bank"));
                            holderName.setText("Holder Name : " +types1.getString("card_holder_name"));
                            Cardtype.setText("Card Type : " +types1.getString("card_type"));
                            cardNo.setText("Card No : " +types1.getString("card_no"));
                            transferAmt.setText("TXN Amt : ₹ " +types1.getString("amount"));
                            merchant.setText(types1.getString("swipe_machine"));
                            // Example: a commission value of 2.5 becomes "Percentage : 2.5%".
                            usedPer.setText("Percentage : " +types1.getString("company_commision_percent")+"%");
                            duePer.setText("Net Amount : ₹ " +types1.getString("transferable_amount"));
                    // Credit To Account
                        creditLabel.setText("Credit To Account");
                            bankName.setText("Bank Name : " +crCardDetails1.getString("bank_name"));
                            holderName_Bottom.setText("Holder Name : " +crCardDetails1.getString("holder_name"));
                            accountNo.setText("Account No : " +crCardDetails1.getString("account_no"));
                            ifscCode.setText("IFSC Code : " +crCardDetails1.getString("ifsc_code"));
                            // Keys such as "Amount", "Net Amt" and "Total Amt Due" are case- and
                            // space-sensitive and must match the server reply exactly.
                            amount.setText("Amount : ₹ " +crCardDetails1.getString("Amount"));
                            netAmt.setText("Net Amt : ₹ " +crCardDetails1.getString("Net Amt"));
                            totalAmtDue.setText("Total Amt Due : ₹ " +crCardDetails1.getString("Total Amt Due"));
                            paymentMode.setText("Payment Mode : " +crCardDetails1.getString("payment_mode"));
                            refno.setText("UTR/REF No :"+crCardDetails1.getString("bank_refence_no"));
                            //4th View
                            cr.setText("CR");
                            // Prefixing with an empty string leaves the value as it is; these
                            // views get no label.
                            third.setText(""+crDetails1.getString("request_date"));
                            paymentMode2.setText(""+crDetails1.getString("payment_mode"));
                            netAmt2.setText(" ₹ "+crDetails1.getString("Net Amt"));
                            received.setText(" ₹ "+crDetails1.getString("Total Amt Due"));


                    } else {
                        Toast.makeText(Transaction_History_Details.this, "Unable to load transaction details", Toast.LENGTH_LONG).show();
                    }

            }catch (JSONException j){
                j.printStackTrace();
                detailsLayout.setVisibility(View.GONE);
                Toast.makeText(Transaction_History_Details.this, "Unable to load transaction details", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            // The loader uses a custom layout, and setCancelable(false) stops the back key from
            // closing it, so only onPostExecute or a connection loss dismisses it.
            super.onPreExecute();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Transaction_History_Details.this);
            LayoutInflater inflater = getLayoutInflater();
            int dialogLayout = R.layout.sp_custome_dialog_loader;
            dialogBuilder.setView(inflater.inflate(dialogLayout, null));
            loaderDialog = dialogBuilder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);      }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerInternetCheckReceiver in onResume, so no broadcasts arrive while the
        // screen is paused.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();

    }

    /**
     * Returns the snackbar most recently built by setSnackbarMessage, or null before any
     * connectivity broadcast has arrived.
     */
    public static Snackbar getSnackbar(Transaction_History_Details transaction_history_details) {
        return transaction_history_details.snackbar;
    }
}
