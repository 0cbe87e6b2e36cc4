/*
 * Shows the outcome of up to five money-transfer entries passed in through the launching Intent,
 * then watches connectivity while the screen is visible. onCreate binds five card slots and reads
 * four parallel string lists (amounts, charges, status messages, transaction IDs). It writes the
 * i-th element of each list into the i-th slot and shows extra cards according to the amount
 * list's size. A broadcast receiver added in onResume and removed in onPause turns network changes
 * into a snackbar and leaves for the InternetGone screen once the connection drops. Back and the
 * button handlers restart MainActivity or Histories as the root of a fresh task and finish this
 * screen.
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;

public class Dmt_SendMoney_Status extends Activity {



    /**
     * These are this class's own codes, not the ConnectivityManager constants. 0 means "no
     * active network"; any network type other than wifi or mobile counts as wifi.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Only touched when the connection is lost, where it is dismissed if set and showing; the null
     * check covers the case where nothing assigned it.
     */
    public ProgressDialog progressDialog;
    /**
     * Filled once in onCreate; the same value is printed on all five cards.
     */
    public String accountNumber;
    public SessionManager session;

    public CoordinatorLayout coordinatorLayout;
    public Snackbar snackbar;
    /**
     * Starts true, so a "connected" report right after registering stays silent; the snackbar
     * appears only when the state flips.
     */
    public boolean internetConnected = true;

    /**
     * Taken from the amount list alone; it decides how many cards become visible, while each text
     * loop uses its own list's size.
     */
    public int itemCount;

    /**
     * Slots two to five; the first card is looked up only as a local in onCreate.
     */
    public CardView cardView2,cardView3,cardView4,cardView5;

    public TextView status1,amount1,transactionId1,charge1,accountNo1;
    public TextView status2,amount2,transactionId2,charge2,accountNo2;
    public TextView status3,amount3,transactionId3,charge3,accountNo3;
    public TextView status4,amount4,transactionId4,charge4,accountNo4;
    public TextView status5,amount5,transactionId5,charge5,accountNo5;



    @Override
    public void onBackPressed(){
        // super.onBackPressed already finishes this activity; MainActivity is then started so back
        // leads home instead of to the previous screen.
        super.onBackPressed();

        Intent i = new Intent(Dmt_SendMoney_Status.this, MainActivity.class);
        i.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK together with CLEAR_TASK clears the current task, so MainActivity becomes its
        // only activity and this status screen can't be reached again with back.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmt_sendmoney_status);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        session = new SessionManager(Dmt_SendMoney_Status.this);
        HashMap<String, String> user = session.getUserDetails();

        String eid = user.get("eid");

        final CardView cardView = (CardView) findViewById(R.id.cdv1);
        cardView2 = (CardView) findViewById(R.id.cdv2);
        cardView3 = (CardView) findViewById(R.id.cdv13);
        cardView4 = (CardView) findViewById(R.id.cdv4);
        cardView5 = (CardView) findViewById(R.id.cdv5);

        status1=(TextView) findViewById(R.id.status);
        amount1=(TextView) findViewById(R.id.amt);
        transactionId1=(TextView) findViewById(R.id.tid);
        charge1=(TextView) findViewById(R.id.charge1);


        status2=(TextView) findViewById(R.id.status2);
        amount2=(TextView) findViewById(R.id.amt2);
        transactionId2=(TextView) findViewById(R.id.tid2);
        charge2=(TextView) findViewById(R.id.charge2);


        status3=(TextView) findViewById(R.id.status3);
        amount3=(TextView) findViewById(R.id.amt3);
        transactionId3=(TextView) findViewById(R.id.tid3);
        charge3=(TextView) findViewById(R.id.charge3);


        status4=(TextView) findViewById(R.id.status4);
        amount4=(TextView) findViewById(R.id.amt4);
        transactionId4=(TextView) findViewById(R.id.tid4);
        charge4=(TextView) findViewById(R.id.charge4);

        status5=(TextView) findViewById(R.id.status5);
        amount5=(TextView) findViewById(R.id.amt5);
        transactionId5=(TextView) findViewById(R.id.tid5);
        charge5=(TextView) findViewById(R.id.charge5);


        accountNo1=(TextView) findViewById(R.id.ac1);
        accountNo2=(TextView) findViewById(R.id.ac2);
        accountNo3=(TextView) findViewById(R.id.ac3);
        accountNo4=(TextView) findViewById(R.id.ac4);
        accountNo5=(TextView) findViewById(R.id.ac5);


        // If getToken throws, acnofunc is skipped. Either failure leaves accountNumber null, and
        // the labels below then read "Account No:- null" because string concatenation renders null
        // that way.
        try {

            String nnn = FirebaseInstanceId.getInstance().getToken();

            accountNumber= Dmt_Send_Money.acnofunc();

        }catch (Exception e){
            e.printStackTrace();

        }


        // Hash of the signing certificate's RSA modulus; the result is not used
        try {
            Signature[] signatures = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            int modulusHash = ((RSAPublicKey) cert.getPublicKey()).getModulus().hashCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        accountNo1.setText("Account No:- "+accountNumber);
        accountNo2.setText("Account No:- "+accountNumber);
        accountNo3.setText("Account No:- "+accountNumber);
        accountNo4.setText("Account No:- "+accountNumber);
        accountNo5.setText("Account No:- "+accountNumber);

        try {

            // If an extra is missing, getSerializableExtra gives null and the first size() call on
            // it throws NullPointerException, which the catch below swallows. Slots written before
            // that keep their text, and later ones keep whatever the layout set.
            ArrayList<String> tamt_list = (ArrayList<String>) getIntent().getSerializableExtra("tamt_list");
            ArrayList<String> camt_list = (ArrayList<String>) getIntent().getSerializableExtra("camt_list");
            ArrayList<String> tmsg_list = (ArrayList<String>) getIntent().getSerializableExtra("tmsg_list");
            ArrayList<String> tid_list = (ArrayList<String>) getIntent().getSerializableExtra("tid_list");


            itemCount=tamt_list.size();

            // Counts of 0, 1 or above 5 match no branch, so no extra card is shown. For example, 3
            // shows cards two and three, while four and five stay as the layout sets them.
            if (itemCount==2){

                cardView2.setVisibility(View.VISIBLE);
            }
            else if (itemCount==3){

                cardView2.setVisibility(View.VISIBLE);
                cardView3.setVisibility(View.VISIBLE);
            }
            else if (itemCount==4){

                cardView2.setVisibility(View.VISIBLE);
                cardView3.setVisibility(View.VISIBLE);

                cardView4.setVisibility(View.VISIBLE);
            }
            else if (itemCount==5){

                cardView2.setVisibility(View.VISIBLE);
                cardView3.setVisibility(View.VISIBLE);

                cardView4.setVisibility(View.VISIBLE);

                cardView5.setVisibility(View.VISIBLE);
            }



            // Indexes past 4 match no branch, so a list longer than five fills only five slots.
            // String.valueOf turns a null element into the text "null".
            for (int f=0;tamt_list.size()>f;f++){
                String each_amount= String.valueOf(tamt_list.get(f));
                if (f==0){
                    amount1.setText("Amount:- ₹ "+each_amount);
                }
                else if (f==1){
                    amount2.setText("Amount:- ₹ "+each_amount);
                }
                else if (f==2){
                    amount3.setText("Amount:- ₹ "+each_amount);
                }
                else if (f==3){
                    amount4.setText("Amount:- ₹ "+each_amount);
                }
                else if (f==4){
                    amount5.setText("Amount:- ₹ "+each_amount);
                }
            }

            // Walked by its own size, so a charge list shorter than the amount list leaves the
            // later cards' charge text unchanged.
            for (int h=0;camt_list.size()>h;h++){
                String each_char= String.valueOf(camt_list.get(h));
                if (h==0){
                    charge1.setText("Charges:- ₹ "+each_char);
                }
                else if (h==1){
                    charge2.setText("Charges:- ₹ "+each_char);
                }
                else if (h==2){
                    charge3.setText("Charges:- ₹ "+each_char);
                }
                else if (h==3){
                    charge4.setText("Charges:- ₹ "+each_char);
                }
                else if (h==4){
                    charge5.setText("Charges:- ₹ "+each_char);
                }
            }



            // Status messages are written exactly as received, with no label prefix.
            for (int j=0;tmsg_list.size()>j;j++){
                String each_status= String.valueOf(tmsg_list.get(j));
                if (j==0){
                    status1.setText(each_status);
                }
                else if (j==1){
                    status2.setText(each_status);
                }
                else if (j==2){
                    status3.setText(each_status);
                }
                else if (j==3){
                    status4.setText(each_status);
                }
                else if (j==4){
                    status5.setText(each_status);
                }
            }


            for (int k=0;tid_list.size()>k;k++){
                String each_id= String.valueOf(tid_list.get(k));
                if (k==0){
                    transactionId1.setText("Transaction Id:- "+each_id);
                }
                else if (k==1){
                    transactionId2.setText("Transaction Id:- "+each_id);
                }
                else if (k==2){
                    transactionId3.setText("Transaction Id:- "+each_id);
                }
                else if (k==3){
                    transactionId4.setText("Transaction Id:- "+each_id);
                }
                else if (k==4){
                    transactionId5.setText("Transaction Id:- "+each_id);
                }
            }

        }catch (Exception e){

            e.printStackTrace();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // This must mirror the registration in onResume; unregistering a receiver that isn't
        // registered throws IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }


    /**
     * Runs on every matching broadcast while registered. It recomputes the current state instead
     * of reading the Intent, then hands the text to setSnackbarMessage.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = getConnectivityStatusString(context);
            setSnackbarMessage(status,false);
        }
    };

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means nothing is connected and gives 0. Any active type other than
        // wifi or mobile, such as ethernet, is reported as wifi.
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
     * Each of the three codes getConnectivityStatus returns maps to a text. setSnackbarMessage
     * compares against these exact strings, so the two methods must change together.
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

    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        // Wifi state changes and general connectivity changes both lead to the same check.
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }

    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        // Any text other than the two connected ones, including "Not connected to Internet",
        // counts as a lost connection.
        if (status.equalsIgnoreCase("Wifi enabled")
                || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }

        // The action has an empty label, and clicking it dismisses the bar. The field is assigned
        // before any click can happen, so the listener dismisses this very snackbar.
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        snackbar.dismiss();
                    }
                });

        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView
                .findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {

            // Acts only on the change from connected to lost. It shows the bar, closes any open
            // dialog, opens InternetGone and finishes, so repeated loss broadcasts do nothing
            // further.
            if(internetConnected) {
                snackbar.show();
                internetConnected = false;

                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                startActivity(new Intent(this,InternetGone.class));
                finish();

            }
        }
        else {

            // Acts only on a change back to connected: it records the new state and shows
            // "Internet Connected" once.
            if(!internetConnected) {
                internetConnected = true;
                snackbar.show();


            }
        }
    }




    /**
     * The single View parameter fits a layout onClick handler. It opens Histories as the root of a
     * new, cleared task and finishes this screen.
     */
    public void reportt(View view) {

        Intent i = new Intent(Dmt_SendMoney_Status.this, Histories.class);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }








    /**
     * Same navigation as the back button: MainActivity becomes the only activity in a new task.
     */
    public void bk(View view) {

        Intent i = new Intent(Dmt_SendMoney_Status.this, MainActivity.class);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Identical to bk; both lead to a cleared task rooted at MainActivity.
     */
    public void closee(View view) {

        Intent i = new Intent(Dmt_SendMoney_Status.this, MainActivity.class);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}
