/*
 * Fetches and shows an account balance, and lets the user pick a bill operator from bottom-sheet
 * lists. onCreate reads the session user id, a messaging token and a token string, then runs Amt.
 * Amt posts those values to URLS.getBal on a worker thread while a non-cancelable loader dialog is
 * shown. Back on the UI thread it fills the balance view, or, when status is "0", clears stored
 * data and restarts at Login. Each operator row writes the static opname and opcode pair, then
 * starts Electicity_Mp_Main. A BroadcastReceiver, registered in onResume and removed in onPause,
 * turns connectivity changes into a Snackbar and, on loss, hands off to InternetGone.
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
import android.content.pm.Signature;
import android.icu.text.DecimalFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mellenix.in.SpotMoney.SlidingImageAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Electricity_State extends Activity {

    /**
     * userId comes from the session map under "eid". fcmToken and token are filled in onCreate
     * before Amt runs. status, message, balance and maintenance are overwritten on each successful
     * Amt response.
     */
    public String userId,fcmToken, message, status, token, maintenance,balance;
    public TextView balanceView;
    /**
     * Amt.onPreExecute creates a new loader dialog on every run, so this field always holds the
     * most recent one. setSnackbarMessage and both Amt callbacks dismiss whatever it currently
     * refers to.
     */
    public AlertDialog loaderDialog;
    public double appVersion;
    /**
     * mPager is static so the slider Runnable can reach it through getPager() instead of through
     * the activity instance.
     */
    public static MyViewPager mPager;
    public SessionManager session;
    /**
     * These are static and shared across instances. Each operator row sets both values right
     * before starting Electicity_Mp_Main, so they hold the last choice made until another row is
     * tapped.
     */
    public static String opname ,opcode;

    /**
     * This is the page the slider shows next. NUM_PAGES stays 0 until initSlider sets it to
     * IMAGES.length. onStart resets currentPage to 0, and onPageSelected overwrites it after a
     * manual swipe.
     */
    public static int currentPage = 0;
    public static int NUM_PAGES = 0;
    /**
     * These are the slider images, in display order. initSlider copies them into ImagesArray for
     * the adapter and uses their count as NUM_PAGES.
     */
    public static final Integer[] IMAGES = {R.drawable.ebbpss, R.drawable.bnelec};
    public ArrayList<Integer> ImagesArray = new ArrayList<>();
    /**
     * Created in initSlider and cancelled in onDestroy, so the periodic page task stops with the
     * activity.
     */
    public Timer timer;

    public static int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the argument rather than the stored field, although after the assignment both are
     * the same value.
     */
    public static int setCurrentPage(int currentPage) {
        Electricity_State.currentPage = currentPage;
        return currentPage;
    }

    /**
     * Static accessor used by the Snackbar action listener to reach the Snackbar that is current
     * when the tap happens.
     */
    public static Snackbar getSnackbar(Electricity_State electricity_state) {
        return electricity_state.snackbar;
    }

    /**
     * Forwards to the private setSnackbarMessage so the receiver can update the Snackbar through a
     * static entry point.
     */
    public static void updateSnackbar(Electricity_State electricity_state,
                                      String string, boolean z) {
        electricity_state.setSnackbarMessage(string, z);
    }

    /**
     * Post-increment: returns the page to show now and moves the counter one ahead. For example,
     * with currentPage 1 it returns 1 and leaves 2.
     */
    public static int nextPage() {
        return currentPage++;
    }

    public static int getNumPages() {
        return NUM_PAGES;
    }

    public static MyViewPager getPager() {
        return mPager;
    }

    /**
     * Codes returned by getConnectivityStatus. 0 means no active network. Any active type other
     * than mobile reports 1.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electricity_state);
        // This must run before any connectivity broadcast arrives, because Snackbar.make in
        // setSnackbarMessage anchors to this layout.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);

        balanceView = (TextView) findViewById(R.id.wbal);
        session = new SessionManager(this);
        // Reads the user id from SessionManager's detail map. Amt sends it as the "uid" form field
        // without a null substitute, unlike the two tokens.
        userId = (String) session.getUserDetails().get("eid");
        try {
            // If this throws, fcmToken stays null and Amt sends an empty "ftoken" instead.
            fcmToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
        try {
            // Fetches this package's info with flag 64 and takes its signatures array. Only
            // element 0 is used below.
            Signature[] packageSignatures = this.getPackageManager()
                    .getPackageInfo("com.mellenix.in", 64).signatures;


            // Parses the first signing certificate as X.509. The cast to RSAPublicKey throws
            // ClassCastException for a non-RSA key, and the catch below absorbs it.
            X509Certificate cert = (X509Certificate) CertificateFactory
                    .getInstance("X.509")
                    .generateCertificate(
                            new ByteArrayInputStream(packageSignatures[0]
                                    .toByteArray()));
            RSAPublicKey rsa = (RSAPublicKey) cert.getPublicKey();

            BigInteger modulus = rsa.getModulus();

            // the computed hash is not used; a fixed token is sent instead
            modulus.hashCode();
            // token is set only when every step above succeeds. On any exception it stays null,
            // and Amt sends it as an empty string.
            token = "-1587173893";


        } catch (Exception exception ) {

            exception.printStackTrace();
        }
        // Started last, so userId, fcmToken and token are already assigned when doInBackground
        // reads them on the worker thread.
        new Amt().execute();
    }
    /**
     * Balance request. onPreExecute shows the loader, doInBackground does the blocking HTTP call,
     * and onPostExecute parses the reply and updates the UI. A null result means the request
     * failed and the user has already been told.
     */
    public class Amt extends AsyncTask<String, String, String> {
        /**
         * Private, so only code inside Electricity_State can start a request, as onCreate and ref
         * do.
         */
        private Amt() {}

        @Override
        public String doInBackground(String... strings) {
            new OkHttpClient();
            // Each of connect, write and read may take up to 120 seconds, so a stalled server can
            // keep the loader up for minutes.
            OkHttpClient.Builder client2 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = client2.build();

            String response = null;
            try {
                // The two tokens fall back to "" when null, so the form is always built even when
                // the earlier lookups failed.
                okhttp3.RequestBody mBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token", token == null ? "" : token)
                        .build();
                Request.Builder ur = new Request.Builder();
                ur.url(URLS.getBal);
                ur.post(mBody);
                Request request = ur.build();
                // execute() blocks this worker thread until the response arrives or a timeout
                // throws, and the catch below handles that.
                Response resp = client.newCall(request).execute();



                // The HTTP status is not checked, so any body, including an error page, is passed
                // to onPostExecute. A body that is not JSON fails there inside its JSONException
                // catch.
                response = resp.body().string();

            } catch (Exception e) {

                // Reached on timeouts, network errors or a missing body. The loader was created in
                // onPreExecute, so it is non-null here.
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }

                // Toast must be shown on the main thread, so it is posted from the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Electricity_State.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });

                // Returning null tells onPostExecute to skip parsing, because the user has already
                // been notified.
                return null;
            }
            return response;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the loader is visible for the whole
            // request.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Electricity_State.this);
            LayoutInflater layoutInflater = getLayoutInflater();
            View view1 = layoutInflater.inflate(R.layout.custome_dialog_loader, null);
            builder1.setView(view1);
            loaderDialog = builder1.create();

            loaderDialog.show();
            // Non-cancelable so the user cannot dismiss the loader with back while a request is
            // pending. It closes only through the dismiss calls in this class.
            loaderDialog.setCancelable(false);


        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }

            // the request failed; the user was already told in doInBackground
            if (s == null) {
                return;
            }

            try {

                // Expects an object whose "result" array holds at least one object. Only element 0
                // is read, and a missing key or empty array throws JSONException, which is caught
                // below.
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                jsonObject = jsonArray.getJSONObject(0);

                // optString gives "" for absent keys, so status, message, balance and maintenance
                // are never set to null by this step. If parsing throws first, the previous values
                // stay in place.
                status = jsonObject.optString("status").toString();
                message = jsonObject.optString("msg").toString();
                balance = jsonObject.optString("balance").toString();
                // optDouble gives NaN when "appversion" is missing or not numeric.
                appVersion = jsonObject.optDouble("appversion");
                maintenance = jsonObject.optString("maintenance").toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Repeats the earlier dismiss. The isShowing guard makes a second call do nothing.
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }

            try {

                // The DecimalFormat used here is the android.icu one, which is only available from
                // API N. On older devices the raw balance string is shown unformatted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    double n = Double.parseDouble(balance);
                    // The pattern groups thousands and has no fraction digits. For example,
                    // "12345.67" parses to 12345.67 and formats as "12,346", so the view shows
                    // "₹12,346".
                    DecimalFormat formatter = new DecimalFormat("#,###");

                    balance = formatter.format(n);
                }


                balanceView.setText("₹" + balance);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The server signals an ended session with status "0". Any other value, including ""
            // from a missing key, keeps the user on this screen.
            if ("0".equals(status)) {
                SharedPreferences sp1;
                // Clears every entry in the "MainData" preferences, and commit writes
                // synchronously before Login starts.
                sp1 = getSharedPreferences("MainData", 0);
                SharedPreferences.Editor Ed = sp1.edit();
                Ed.clear();
                Ed.commit();

                Intent intent = new Intent(getApplicationContext(), Login.class);
                intent.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK with CLEAR_TASK removes the existing back stack, so back from Login
                // cannot return to this screen. finish() also ends this instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                Toast.makeText(Electricity_State.this, "Session Expire,Kindly Login", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sets up the image slider and its auto-advance. It must run on the main thread, because the
     * Handler it creates is bound to the calling thread's Looper, and the Runnable changes the
     * pager through it.
     */
    private void initSlider() {
        // Clearing first keeps a repeated call from doubling the adapter list.
        ImagesArray.clear();
        for (int i = 0; i < IMAGES.length; i++) {
            ImagesArray.add(IMAGES[i]);
        }
        mPager = findViewById(R.id.pager);

        mPager.setAdapter(new SlidingImageAdapter(Electricity_State.this, ImagesArray));

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(mPager);

        // The first argument true makes the transformer draw pages in reverse order.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());

        final float density = getResources().getDisplayMetrics().density;

//Set circle indicator radius
        indicator.setRadius(4 * density);

        // Used by the Runnable's wrap check. With two images, NUM_PAGES is 2.
        NUM_PAGES = IMAGES.length;


        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

               // Keeps the auto-advance counter in step with manual swipes, so the next timed step
               // continues from the page the user chose.
               setCurrentPage(position);

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });

        final Handler handler = new Handler();
        // With NUM_PAGES 2 and currentPage 0, the ticks show item 0 then item 1, leaving
        // currentPage at 2. The next tick sees 2 equal to 2, resets to 0 and jumps to item 0
        // without animation, leaving currentPage at 1.
        final Runnable Update = new Runnable() {
            public void run() {
                if (getCurrentPage() == getNumPages()) {
                    setCurrentPage(0);
                    getPager().setCurrentItem(nextPage(), false);
                } else {
                    getPager().setCurrentItem(nextPage(), true);
                }

            }
        };

        // The first step runs 8500 ms after scheduling, then every 95000 ms. TimerTask runs on the
        // Timer's own thread, so it only posts Update to the main-thread Handler.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 8500, 95000);


    }
    /**
     * Static getter for the operator code last set by a bottom-sheet row. It returns null if no
     * row has been tapped in this process.
     */
    public static String opcode(){
        return opcode;

    }
    public static String opname(){
        return opname;

    }


    /**
     * Runs on the main thread for each connectivity broadcast. It maps the current network to a
     * status string and passes it to setSnackbarMessage.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent arg1) {

            String string = getConnectivityStatusString(context);
            updateSnackbar(Electricity_State.this, string, false);
        }
    };

    /**
     * Starts true, so the first "connected" broadcast shows nothing, while the first loss shows
     * the Snackbar and leaves for InternetGone.
     */
    public boolean internetConnected = true;
    public CoordinatorLayout coordinatorLayout;
    public Snackbar snackbar;

    /**
     * Listens for both the Wi-Fi state action and the general connectivity action. Called from
     * onResume, paired with the unregister in onPause, so the receiver is registered only while
     * the activity is in the foreground.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.broadcastReceiver, intentFilter);
    }

    /**
     * A null active network means no connection (0). Wi-Fi maps to 1 and mobile to 2. The comment
     * below explains why other types also map to 1.
     */
    public static int getConnectivityStatus(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return TYPE_NOT_CONNECTED;
        }
        // Any other active network type, such as ethernet or VPN, is reported as Wifi so it still
        // counts as connected.
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return TYPE_MOBILE;
        }
        return TYPE_WIFI;
    }

    /**
     * Turns the status code into the text that setSnackbarMessage compares against.
     */
    public static String getConnectivityStatusString(Context context) {
        int connectivityStatus = getConnectivityStatus(context);
        if (connectivityStatus == TYPE_WIFI) {
            return "Wifi enabled";
        }
        if (connectivityStatus == TYPE_MOBILE) {
            return "Mobile data enabled";
        }
        if (connectivityStatus == TYPE_NOT_CONNECTED) {
            return "Not connected to Internet";
        }
        // Reached only if the code matches none of the three constants. setSnackbarMessage expects
        // a non-null string.
        return null;
    }

    /**
     * Only the strings "Wifi enabled" and "Mobile data enabled", compared case-insensitively,
     * count as connected. Any other text is treated as a lost connection.
     */
    private void setSnackbarMessage(String string, boolean z) {
        String string2 = "Lost Internet Connection";
        if (string.equalsIgnoreCase("Wifi enabled")
                || string.equalsIgnoreCase("Mobile data enabled")) {
            string2 = "Internet Connected";
        }
        // A new Snackbar is built on every call and replaces the field, so getSnackbar in the
        // action listener dismisses the one that is current when tapped.
        this.snackbar = Snackbar
                .make(this.coordinatorLayout, string2, -1)
                .setAction("",
                        new OnClickListener() {

                            public void onClick(View arg0) {
                                getSnackbar(Electricity_State.this)
                                        .dismiss();
                            }
                        });
        this.snackbar.setActionTextColor(-1);
        ((TextView) this.snackbar.getView().findViewById(
                R.id.snackbar_text))
                .setTextColor(-1);

        // Acts only on transitions. A loss while internetConnected is true shows the Snackbar
        // once, flips the flag, closes the loader, and replaces this screen with InternetGone.
        // Repeated loss broadcasts do nothing.
        if (string2.equalsIgnoreCase("Lost Internet Connection")) {
            if (this.internetConnected) {
                this.snackbar.show();
                this.internetConnected = false;
                if(loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }

                // finish() follows, so returning from InternetGone does not come back to this
                // instance.
                startActivity(new Intent(Electricity_State.this, InternetGone.class));
                finish();
            }
        } else if (!this.internetConnected) {
            this.internetConnected = true;
            this.snackbar.show();
        }
    }
    /**
     * Public with a single View parameter, the form a layout click attribute binds to, like the
     * other short handlers below.
     */
    public void bk(View view) {
        finish();
    }
    public void rj(View view) {

        openBottomSheetrj();
    }
    public void dl(View view) {

        openBottomSheetdl();
    }
    public void gj(View view) {

        openBottomSheetgj();
    }
    public void kt(View view) {

        Toast.makeText(this, "coming Soon", Toast.LENGTH_SHORT).show();
    }
    public void mh(View view) {

        openBottomSheetmh();

    }
    public void mp(View view) {

        openBottomSheetmp();
    }
    /**
     * Starts a new balance request, which brings up a fresh loader and updates the balance again.
     */
    public void ref(View view) {
        new Amt().execute();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Matches the register in onResume. Together they keep exactly one registration while the
        // activity is resumed.
        unregisterReceiver(this.broadcastReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so connectivity changes that happened while paused are picked up
        // through the receiver.
        registerInternetCheckReceiver();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the slider's periodic task so it no longer posts page changes after the activity
        // is gone.
        timer.cancel();
    }
    /**
     * Shows a bottom sheet built from the bottomsheet2 layout, whose only wired control is the
     * close button.
     */
    public void openBottomSheet() {

        // on below line we are inflating a layout file which we have created.
        View view = getLayoutInflater().inflate(R.layout.bottomsheet2, null);

        Button btn = view.findViewById(R.id.btn);

        // on below line we are creating a new bottom sheet dialog.
        final Dialog dialog = new Dialog(view.getContext(), R.style.MaterialDialogSheet);

        // on below line we are setting content view to our view.
        dialog.setContentView(view);

        // on below line we are setting
        // cancelable to our dialog.
        dialog.setCancelable(true);

        // on below line we are setting
        // the dialog width and height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // on below line we are setting
        // gravity to bottom.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // at last we are calling show
        // method to display the bottom sheet.
        dialog.show();
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        // Each time the activity becomes visible, the slider counter restarts, so the next timed
        // step shows the first image.
        currentPage = 0;


    }

    /**
     * Every operator sheet follows the same pattern. It inflates the layout, shows it as a
     * full-width Dialog at the bottom of the screen, and wires the close button and each row. A
     * row sets opname and opcode, starts Electicity_Mp_Main, then dismisses the sheet.
     */
    public void openBottomSheetrj() {

        // on below line we are inflating a layout file which we have created.
        View view = getLayoutInflater().inflate(R.layout.electricity_rj, null);

        Button btn = view.findViewById(R.id.btn);
        TextView av = view.findViewById(R.id.av);
        TextView bp = view.findViewById(R.id.bp);
        TextView jv = view.findViewById(R.id.jv);
        TextView jov = view.findViewById(R.id.jov);
        TextView ke = view.findViewById(R.id.ke);

        // on below line we are creating a new bottom sheet dialog.
        final Dialog dialog = new Dialog(view.getContext(), R.style.MaterialDialogSheet);

        // on below line we are setting content view to our view.
        dialog.setContentView(view);

        // on below line we are setting
        // cancelable to our dialog.
        dialog.setCancelable(true);

        // on below line we are setting
        // the dialog width and height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // on below line we are setting
        // gravity to bottom.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // at last we are calling show
        // method to display the bottom sheet.
        dialog.show();
        // The close button only dismisses the sheet. opname and opcode keep whatever values they
        // had before.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        av.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static pair is written before startActivity, so both values are in place as
                // soon as the new activity starts.
                opname="Ajmer Vidyut";
                opcode="1011";
                opname();
                opcode();

                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        bp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Bharatpur";
                opcode="1014";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        jv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Jaipur Vidyut";
                opcode="1012";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        jov.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Jodhpur Vidyut";
                opcode="1013";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        ke.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Kota Electricity";
                opcode="1015";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        // This repeats the earlier setCancelable(true). Tapping outside or pressing back still
        // closes the sheet without choosing an operator.
        dialog.setCancelable(true);
    }

    /**
     * Same pattern as the other state sheets.
     */
    public void openBottomSheetgj() {

        // on below line we are inflating a layout file which we have created.
        View view = getLayoutInflater().inflate(R.layout.electricity_gj, null);

        // Each TextView found here becomes a selectable row. An id missing from the inflated
        // layout would give null and fail when its listener is set.
        Button btn = view.findViewById(R.id.btn);
        TextView dg = view.findViewById(R.id.dg);
        TextView mg = view.findViewById(R.id.mg);
        TextView pg = view.findViewById(R.id.pg);
        TextView tp = view.findViewById(R.id.tp);
        TextView ug = view.findViewById(R.id.ug);


        // on below line we are creating a new bottom sheet dialog.
        final Dialog dialog = new Dialog(view.getContext(), R.style.MaterialDialogSheet);

        // on below line we are setting content view to our view.
        dialog.setContentView(view);

        // on below line we are setting
        // cancelable to our dialog.
        dialog.setCancelable(true);

        // on below line we are setting
        // the dialog width and height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // on below line we are setting
        // gravity to bottom.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // at last we are calling show
        // method to display the bottom sheet.
        dialog.show();
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Operator labels are not unique across sheets. The same name can be paired with a
        // different code in another sheet, so the code alone identifies the choice.
        dg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Dakshine Gujarat";
                opcode="1009";
                opname();
                opcode();

                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        mg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Madhya Gujarat";
                opcode="1008";
                opname();
                opcode();

                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        pg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Paschim Gujarat";
                opcode="1007";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        tp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This label also appears in the sheet built by openBottomSheetmh with a different
                // code.
                opname="Torrent Power";
                opcode="1024";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);

                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        ug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Uttar Gujarat";
                opcode="1006";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);

                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        dialog.setCancelable(true);
    }


    /**
     * Same flow as the other operator sheets. The row held in kpds is looked up by the msedcl id.
     */
    public void openBottomSheetmh() {

        // on below line we are inflating a layout file which we have created.
        View view = getLayoutInflater().inflate(R.layout.electricity_mh, null);

        Button btn = view.findViewById(R.id.btn);
        TextView ad = view.findViewById(R.id.ad);
        TextView be = view.findViewById(R.id.be);
        TextView kpds = view.findViewById(R.id.msedcl);
        TextView tp = view.findViewById(R.id.tp);
        TextView tap = view.findViewById(R.id.tap);


        // on below line we are creating a new bottom sheet dialog.
        final Dialog dialog = new Dialog(view.getContext(), R.style.MaterialDialogSheet);

        // on below line we are setting content view to our view.
        dialog.setContentView(view);

        // on below line we are setting
        // cancelable to our dialog.
        dialog.setCancelable(true);

        // on below line we are setting
        // the dialog width and height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // on below line we are setting
        // gravity to bottom.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // at last we are calling show
        // method to display the bottom sheet.
        dialog.show();
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Adani Electricity";
                opcode="1001";
                opname();
                opcode();

                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        be.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Best Electricity";
                opcode="1002";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        kpds.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="MSEDCL";
                opcode="1005";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        tp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This code differs from the one the gj sheet sends for the same label, so the row
                // tapped decides which pair is used.
                opname="Torrent Power";
                opcode="1004";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        tap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Tata Power";
                opcode="1003";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        dialog.setCancelable(true);

    }
    /**
     * Same flow as the other sheets, with four rows. Their codes are not in row order, so each
     * row's pair must be kept together when editing.
     */
    public void openBottomSheetmp() {

        // on below line we are inflating a layout file which we have created.
        View view = getLayoutInflater().inflate(R.layout.electricity_mp, null);

        Button btn = view.findViewById(R.id.btn);
        TextView mkr = view.findViewById(R.id.mkr);
        TextView mku = view.findViewById(R.id.mku);
        TextView pkr = view.findViewById(R.id.pkr);
        TextView pku = view.findViewById(R.id.pku);


        // on below line we are creating a new bottom sheet dialog.
        final Dialog dialog = new Dialog(view.getContext(), R.style.MaterialDialogSheet);

        // on below line we are setting content view to our view.
        dialog.setContentView(view);

        // on below line we are setting
        // cancelable to our dialog.
        dialog.setCancelable(true);

        // on below line we are setting
        // the dialog width and height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // on below line we are setting
        // gravity to bottom.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // at last we are calling show
        // method to display the bottom sheet.
        dialog.show();
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        mkr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // opname and opcode must be changed together, because the static getters expose
                // them as one selection.
                opname="Madhya Kshetra Vidyut Vitran Rural";
                opcode="1016";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        mku.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Madhya Kshetra Vidyut Vitran Urban";
                opcode="1018";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        pkr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Poorv Kshetra Vidyut Vitran Rural";
                opcode="1019";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        pku.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="Poorv Kshetra Vidyut Vitran Urban";
                opcode="1017";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });

        dialog.setCancelable(true);
    }
    /**
     * Same flow as the other sheets, with four rows and the close button.
     */
    public void openBottomSheetdl() {

        // on below line we are inflating a layout file which we have created.
        View view = getLayoutInflater().inflate(R.layout.electricity_dl, null);

        Button btn = view.findViewById(R.id.btn);
        TextView br = view.findViewById(R.id.br);
        TextView by = view.findViewById(R.id.by);
        TextView ndmc = view.findViewById(R.id.ndmc);
        TextView tp = view.findViewById(R.id.tp);


        // on below line we are creating a new bottom sheet dialog.
        final Dialog dialog = new Dialog(view.getContext(), R.style.MaterialDialogSheet);

        // on below line we are setting content view to our view.
        dialog.setContentView(view);

        // on below line we are setting
        // cancelable to our dialog.
        dialog.setCancelable(true);

        // on below line we are setting
        // the dialog width and height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // on below line we are setting
        // gravity to bottom.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // at last we are calling show
        // method to display the bottom sheet.
        dialog.show();
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        br.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="BSES Rajdhani";
                opcode="1023";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        by.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="BSES Yamuna";
                opcode="1022";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });
        ndmc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                opname="NDMC";
                opcode="1021";
                opname();
                opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();
            }
        });
        tp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This label is also used in the mh sheet, paired with a different code.
                opname="Tata Power";
                opcode="1020";
               opname();
               opcode();
                Intent intent=new Intent(Electricity_State.this,Electicity_Mp_Main.class);
                Electricity_State.this.startActivity(intent);
                dialog.dismiss();

            }
        });

        // Tapping outside or pressing back closes the sheet without changing opname or opcode.
        dialog.setCancelable(true);
    }
}
