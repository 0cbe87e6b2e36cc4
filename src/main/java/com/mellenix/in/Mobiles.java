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
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mellenix.in.SpotMoney.SlidingImageAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mobiles extends Activity {

    public static final int REQUEST_OPERATOR = 1;
    public static final int POSTPAID = 3;
    public static final int ROFFER = 21;
    public AlertDialog loaderDialog;
    public String userId;
    public String token;
    public String mobileNumber;
    public String amount;
    public double amountValue;
    public String maintenance;
    public String accountStatus;
    public double appVersion;
    public String message;
    public TextView walletBalance;
    public String balance;
    public String balanceRaw;

    public String operatorName;
    public String operatorId;
    public String operatorCode;
    public String operatorStatus;
    public String sendOperator;
    public String sendNumber;

    public String firebaseToken;

    public String rechargeStatus;
    public String paymentType = "Prepaid";

    public TextView saleButton, miniAtmButton, operatorLabel;
    public String rechargeUrl;
    public Intent operatorIntent;
    public double commission;
    public EditText mobileInput, amountInput;
    public double savings;
    public double balanceValue;
    public MediaPlayer soundPlayer;
    public SessionManager sessionManager;
    public CoordinatorLayout coordinatorLayout;
    public Snackbar snackbar;
    public boolean internetConnected = true;

    public static int currentPage = 0;
    public static int NUM_PAGES = 0;
    public static final Integer[] IMAGES = {R.drawable.bnelec, R.drawable.bnrextra};
    public ArrayList<Integer> ImagesArray = new ArrayList<Integer>();
    public static MyViewPager mPager;
    public Timer slideTimer;
    public static String opType;


    public static int getCurrentPage() {
        return currentPage;
    }
    public static int setCurrentPage(int currentPagea) {
        currentPage = currentPagea;
        return currentPage;
    }
    public static Snackbar getSnackbar(Mobiles mobiles) {

        return mobiles.snackbar;
    }
    public static void notifyConnectivity(Mobiles mobiles, String connectivityStatusString, boolean b) {
        mobiles.setSnackbarMessage(connectivityStatusString, b);
    }
    public static int nextPage(){return currentPage++;}
    public static int getNumPages(){return NUM_PAGES;}
    public static MyViewPager getPager(){return mPager;}
    public static String funopType(){return opType;}
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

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
    private void initSlider() {

        ImagesArray.clear();

        for (int i = 0; i < IMAGES.length; i++)
            ImagesArray.add(IMAGES[i]);

        mPager = (MyViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new SlidingImageAdapter(Mobiles.this, ImagesArray));
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(mPager);

        mPager.setPageTransformer(true, new ZoomOutPageTransformer());

        final float density = getResources().getDisplayMetrics().density;

//Set circle indicator radius

        indicator.setRadius(4 * density);

        NUM_PAGES = IMAGES.length;

// Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            @Override
            public void run() {

                if (Mobiles.getCurrentPage() == Mobiles.getNumPages()) {
                    Mobiles.setCurrentPage(0);
                    Mobiles.getPager().setCurrentItem(Mobiles.nextPage(), false);
                } else {
                    Mobiles.getPager().setCurrentItem(Mobiles.nextPage(), true);
                }
            }
        };
        slideTimer = new Timer(); // This will create a new Thread
        slideTimer.schedule(new TimerTask() { // task to be scheduled

            @Override
            public void run() {
                handler.post(Update);
            }

        }, 8500, 95000);

        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Mobiles.setCurrentPage(position);
            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });

    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String statusString = Mobiles.getConnectivityStatusString(context);


            Mobiles.notifyConnectivity(Mobiles.this, statusString, false);

        }

    };
    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }
    private void setSnackbarMessage(String status, boolean showBar) {

        String internetStatus = "";

        if (status.equalsIgnoreCase("Wifi enabled")
                || status.equalsIgnoreCase("Mobile data enabled")) {

            internetStatus = "Internet Connected";

        } else {

            internetStatus = "Lost Internet Connection";
        }

        snackbar = Snackbar
        .make(coordinatorLayout, internetStatus, -1)
                .setAction("", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        getSnackbar(Mobiles.this).dismiss();
                    }
                });


        snackbar.setActionTextColor(Color.WHITE);

        View sbView = snackbar.getView();

        TextView textView = (TextView) sbView
                .findViewById(R.id.snackbar_text);

        textView.setTextColor(Color.WHITE);


        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {

            if (internetConnected) {

                snackbar.show();
                internetConnected = false;

                if (loaderDialog.isShowing()){
                    loaderDialog.dismiss();
                }

                startActivity(new Intent(Mobiles.this, InternetGone.class));
                finish();

            }

        } else {

            if (!internetConnected) {

                internetConnected = true;
                snackbar.show();
            }
        }

    }

    // closes the screen
    public void bk(View view){
        finish();
    }
    public void confrimationdlg(){

        try{
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Mobiles.this);
            View mView = LayoutInflater.from(this).inflate(R.layout.mob_confirmation, null);
            builder.setView(mView);
            final androidx.appcompat.app.AlertDialog dialog = builder.create();
            Button rechgarge_dil_btn = mView.findViewById(R.id.buttonOk);
            final TextView optype, mobno, rechargeamt, bachat;
            optype = mView.findViewById(R.id.txt_opname);
            mobno = mView.findViewById(R.id.txt_rno);
            rechargeamt = mView.findViewById(R.id.txt_ramt);
            bachat = mView.findViewById(R.id.txt_bachat);
            Button cancel = mView.findViewById(R.id.txtcancel);

            rechargeamt.setText(" ₹" + amount);
            bachat.setText("₹" + savings);
            mobno.setText(mobileNumber);
            optype.setText(operatorName);

            rechgarge_dil_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new MobileAsynck().execute();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            builder.create();

            dialog.setCancelable(false);
            dialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public void miniatm(View v) {
        paymentType = "Postpaid";
        saleButton.setBackgroundColor(Color.parseColor("#c7c6c6"));
        miniAtmButton.setBackgroundColor(Color.parseColor("#f40707"));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ROFFER:
                    try {
                        operatorCode = data.getStringExtra(OperatorSelectionActivity_Roffer.OPERATOR_CODE);
                        amountInput.setText(operatorCode);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_OPERATOR:

                    operatorName = data.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORNAME);
                    operatorId = data.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORID);
                    operatorStatus = data.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORSTATUS);

                    try {
                        commission = Double.parseDouble(data.getStringExtra(OperatorSelectionActivity.RESULT_OPCOMMISSION));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    operatorLabel.setText(operatorName);

                    if (operatorStatus.equals("Down")) {
                        recharge_op_down();
                    }

                    break;
                case POSTPAID:
                    operatorName = data.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORNAME);
                    operatorId = data.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORID);
                    operatorStatus = data.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORSTATUS);
                    try {
                        commission = Double.parseDouble("1.0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    operatorLabel.setText(operatorName);

                    if (operatorStatus.equals("Down")) {
                        recharge_op_down();
                    }

                    break;
            }

        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobiles);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        saleButton = findViewById(R.id.sale);
        miniAtmButton = findViewById(R.id.miniatm);
        operatorLabel = findViewById(R.id.selectop);
        soundPlayer = MediaPlayer.create(this, R.raw.ssound);
        walletBalance = (TextView) findViewById(R.id.wbal);
        mobileInput = findViewById(R.id.textMob);
        amountInput = findViewById(R.id.textAmt);
        sessionManager = new SessionManager(this);
        userId = (String) sessionManager.getUserDetails().get("eid");
        try {
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // hash of the signing key is computed, but a fixed token is sent
            Signature[] signatures = getPackageManager().getPackageInfo(
                    "com.mellenix.in",
                    PackageManager.GET_SIGNATURES).signatures;
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            RSAPublicKey publicKey = (RSAPublicKey) cert.getPublicKey();
            publicKey.getModulus().hashCode();
            token = "-1587173893";
        } catch (Exception e) {
            e.printStackTrace();
        }
        operatorIntent = new Intent(this, OperatorSelectionActivity.class);
        operatorLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);

                    inputMethodManager.hideSoftInputFromWindow(Mobiles.this.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!paymentType.equals("Postpaid")) {
                    Mobiles.this.startActivityForResult(operatorIntent, REQUEST_OPERATOR);
                } else {
                   startActivityForResult(operatorIntent, POSTPAID);
                }
                opType = paymentType;
                funopType();
            }
        });
        new Amt().execute();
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
    @Override
    public void onDestroy() {
        super.onDestroy();
        slideTimer.cancel();
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
    }
    @Override
    public void onStart() {
        super.onStart();

        currentPage = 0;

    }
    public void openBottomSheet(){
        View view = getLayoutInflater().inflate(R.layout.bottomsheet3, null);

        Button btn = (Button) view.findViewById(R.id.btn);
        final Dialog mBottomSheetDialog = new Dialog(view.getContext(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        // close the dialog when the button is clicked
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
    }
    public void recharge_failed(){

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Mobiles.this);
        View mView = getLayoutInflater().inflate(R.layout.custome_dialog_recharge_failed, null);
        builder.setView(mView);

        final Dialog dialog = builder.create();
        dialog.show();

        Button okayBtn = (Button) mView.findViewById(R.id.btnok);

        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Mobiles.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        });

        TextView statusFail = (TextView) mView.findViewById(R.id.textView3);
        statusFail.setText("RECHARGE FAILED");
        dialog.setCancelable(false);

    }
    public void recharge_op_down(){

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Mobiles.this);
        View mView = getLayoutInflater().inflate(R.layout.custome_dialog_recharge_op_down, null);
        builder.setView(mView);

        final Dialog dialog = builder.create();
        dialog.show();

        Button okayBtn = (Button) mView.findViewById(R.id.btnok);

        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Mobiles.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        });

        TextView statusFail = (TextView) mView.findViewById(R.id.textView3);
        statusFail.setText("OPERATOR DOWN NOW");
        dialog.setCancelable(false);

    }
    public void recharge_successful(){

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Mobiles.this);
        View mView = getLayoutInflater().inflate(R.layout.custome_dialog_recharge_successful, null);
        builder.setView(mView);

        final Dialog dialog = builder.create();
        dialog.show();

        Button okayBtn = (Button) mView.findViewById(R.id.btnok);

        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Mobiles.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        });

        TextView statusSuccess = (TextView) mView.findViewById(R.id.textView3);
        statusSuccess.setText("RECHARGE SUCCESS");
        dialog.setCancelable(false);

    }
    public void ref(View v){
        new Amt().execute();
    }
    public void roffer(View v) {
        try {
            Toast toast = null;

            mobileNumber = mobileInput.getText().toString();

            operatorName = operatorLabel.getText().toString();

            int mobileNumberLength = mobileNumber.length();

            if (!mobileNumber.isEmpty() && !mobileNumber.equals(null) && !mobileNumber.equals("null") && !mobileNumber.equals(null) && mobileNumberLength >= 10) {

                if (operatorName.isEmpty() || operatorName.equals(null) || operatorName.equals("null") || operatorName.equals(null)) {
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    toast = Toast.makeText(this, "Kindly Select Operator", Toast.LENGTH_SHORT);
                } else {
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }

                    if (operatorName.equalsIgnoreCase("airtel") && paymentType.equalsIgnoreCase("Prepaid")) {
                        sendOperator = "AT";
                        sendNumber = mobileNumber;
                        Intent roffer = new Intent(this, OperatorSelectionActivity_Roffer.class);
                        roffer.putExtra("sendop", sendOperator);
                        roffer.putExtra("sendno", sendNumber);
                        Mobiles.this.startActivityForResult(roffer, ROFFER);
                        return;
                    } else
                        if (operatorName.equalsIgnoreCase("idea") && paymentType.equalsIgnoreCase("Prepaid")) {
                        sendOperator = "IDX";
                        sendNumber = mobileNumber;
                        Intent roffer = new Intent(this, OperatorSelectionActivity_Roffer.class);
                        roffer.putExtra("sendop", sendOperator);
                        roffer.putExtra("sendno", sendNumber);
                        Mobiles.this.startActivityForResult(roffer, ROFFER);
                        return;
                    } else if (operatorName.equalsIgnoreCase("vodafone") && paymentType.equalsIgnoreCase("Prepaid")) {
                        sendOperator = "VF";
                        sendNumber = mobileNumber;
                        Intent roffer = new Intent(this, OperatorSelectionActivity_Roffer.class);
                        roffer.putExtra("sendop", sendOperator);
                        roffer.putExtra("sendno", sendNumber);
                        Mobiles.this.startActivityForResult(roffer, ROFFER);
                        return;
                    } else {
                        toast = Toast.makeText(this, "Offer Not Valid For This Operator", Toast.LENGTH_SHORT);
                    }
                }
            } else {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                toast = Toast.makeText(this, "Invalid Mobile Number", Toast.LENGTH_SHORT);
            }
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Mobile Number Required", Toast.LENGTH_SHORT).show();
        }
    }
    public void sale(View v) {

        paymentType = "Prepaid";
        saleButton.setBackgroundColor(Color.parseColor("#f40707"));
        miniAtmButton.setBackgroundColor(Color.parseColor("#c7c6c6"));

    }
    // validates the input and asks to confirm the recharge
    public void th(View v) {
        try {
            Toast toast = null;

            mobileNumber = mobileInput.getText().toString();
            amount = amountInput.getText().toString();
            int amountLength = Integer.parseInt(amount);
            amountValue = Double.parseDouble(amount);
            operatorName = operatorLabel.getText().toString();
            balanceValue = Double.parseDouble(balanceRaw);
            int mobileNumberLength = mobileNumber.length();
            if (!mobileNumber.isEmpty() && !mobileNumber.equals(null) && !mobileNumber.equals("null") && !mobileNumber.equals(null) && mobileNumberLength >= 10) {

                if (operatorName.isEmpty() || operatorName.equals(null) || operatorName.equals("null") || operatorName.equals(null)) {
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    toast = Toast.makeText(this, "Kindly Select Operator", Toast.LENGTH_SHORT);
                } else if (amount.isEmpty() || amount.equals(null) || amount.equals("null") || amount.equals(null) || amountLength <= 0) {
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    toast = Toast.makeText(this, "Invalid Amount", Toast.LENGTH_SHORT);
                } else if (amount.isEmpty() || amount.equals(null) || amount.equals("null") || amount.equals(null) || amountLength <= 9) {
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    toast = Toast.makeText(this, "Minimum Amount Must Be Rs 10/-", Toast.LENGTH_SHORT);
                } else if (amountLength > balanceValue) {
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    toast = Toast.makeText(this, "Low Balance", Toast.LENGTH_SHORT);
                } else {
                    if (!paymentType.equals("Postpaid")) {
                        rechargeUrl = URLS.clickRecharge;
                    } else {
                        rechargeUrl = URLS.clickRechargePost;
                    }
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    try {
                        if (paymentType.equals("Postpaid")) {
                            savings = commission;
                        } else {
                            savings = (amountValue * commission) / 100;
                        }
                    } catch (Exception e) {
                        try {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception ee) {
                        }
                        e.printStackTrace();
                    }
                    confrimationdlg();
                    return;

                }
            } else {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                toast = Toast.makeText(this, "Invalid Mobile Number", Toast.LENGTH_SHORT);
            }
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception ee) {
            }
            Toast.makeText(this, "Input Required", Toast.LENGTH_SHORT).show();
        }
    }

    public class MobileAsynck extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("type", paymentType)
                        .add("opname", operatorName)
                        .add("amount", amount)
                        .add("opcode", operatorId)
                        .add("number", mobileNumber)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", token)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(rechargeUrl);
                builder.post(formBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                return response.body().string();

            } catch (Exception ex) {

                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Mobiles.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();

                    }
                });

            }

            return null;
        }

        @Override
        public void onPostExecute(String s) {

            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }

            try {

                if (!TextUtils.isEmpty(s)) {

                    JSONObject jsonnRootObject = new JSONObject(s);
                    JSONArray jsonArray = jsonnRootObject.getJSONArray("result");
                    JSONObject o = jsonArray.getJSONObject(0);
                    rechargeStatus = o.optString("status").toString();
                    message = o.optString("message").toString();

                    if (soundPlayer != null) soundPlayer.start();

                    if (rechargeStatus.equals("1")) {
                        Mobiles.this.recharge_successful();
                    }
                    if (rechargeStatus.equals("0")) {
                        Mobiles.this.recharge_failed();
                    }
                    if (rechargeStatus.equals("2")) {
                        Toast.makeText(Mobiles.this, "Recharge Pending ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Mobiles.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Mobiles.this);

            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custome_dialog_loader, null);

            alertDialog.setView(dialogView);

            loaderDialog = alertDialog.create();

            loaderDialog.show();

            loaderDialog.setCancelable(false);
        }

    }

    public class Amt extends AsyncTask<String, String, String> {

        private Amt() {

        }

        @Override
        public String doInBackground(String... params) {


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
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                return response.body().string();

            } catch (Exception ex) {

                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Mobiles.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();

                    }
                });

            }
            return null;
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);

            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }

            try {

                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonnRootObject = new JSONObject(response);
                    JSONArray jsonArray = jsonnRootObject.getJSONArray("result");
                    JSONObject o = jsonArray.getJSONObject(0);
                    accountStatus = o.optString("status").toString();
                    message = o.optString("msg").toString();
                    balance = o.optString("balance").toString();
                    balanceRaw = o.optString("balance").toString();
                    appVersion = o.optDouble("appversion");
                    maintenance = o.optString("maintenance").toString();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    NumberFormat formatter = new DecimalFormat("#,###");

                    double originalString = Double.parseDouble(balance);

                    balance = formatter.format(originalString);
                }
                walletBalance.setText("₹" + balance);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // LOGIN AUTHENTICATION
            if ("0".equals(accountStatus)) {
                SharedPreferences logoutpreferences = getSharedPreferences("MainData",
                        Context.MODE_PRIVATE);
                logoutpreferences.edit().clear().commit();
                Intent intent = new Intent(getApplicationContext(),
                        Login.class);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                Toast.makeText(Mobiles.this, "Session Expire,Kindly Login", Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Mobiles.this);

            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custome_dialog_loader, null);

            alertDialog.setView(dialogView);

            loaderDialog = alertDialog.create();

            loaderDialog.show();

            loaderDialog.setCancelable(false);


        }

    }
}
