/*
 * Runs a money-transfer home screen. onCreate reads the stored user from SessionManagerSpotMoneyC
 * and starts GetStatus, whose reply sets version, maintenance, block, offer and spending-limit
 * state, and copies service flags into static fields that other screens read through the static
 * getters. The req handlers check the totals, store a purpose text in pp and open the beneficiary
 * list. bene starts a chain of background requests: Ckeck_Numer, then Send_Data_Add_Bene or an OTP
 * dialog with Send_Otp, looping back to Ckeck_Numer until a status 1 reply opens DMT_Add_Bene.
 * Each task shows the shared loaderDialog while it runs. Between onResume and onPause a
 * connectivity receiver and GPS listeners are active, and a banner slider runs between onStart and
 * onStop.
 */
package com.mellenix.in.SpotMoney;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.mellenix.in.InternetGone;
import com.mellenix.in.MyViewPager;
import com.mellenix.in.R;
import com.mellenix.in.ZoomOutPageTransformer;
import com.mellenix.in.SpotMoney.BeneListMain.BeneficiaryListMain;
import com.mellenix.in.SpotMoney.Service.Data;
import com.mellenix.in.SpotMoney.Service.GpsServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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

/**
 * Implements both listener interfaces so the activity itself can be passed to LocationManager. Its
 * location callbacks are empty, so GPS fixes get no handling here; only GPS stop events are acted
 * on, in onGpsStatusChanged.
 */
public class MainActivity extends Activity implements LocationListener,
        GpsStatus.Listener {
    public TextView scrollingText;
    public ImageView buttonsImage;
    public SessionManagerSpotMoneyC sessionManager;
    /**
     * apiStatus and apiMessage are overwritten by every task's onPostExecute, so they hold only
     * the last reply of any request. signatureToken is set once in onCreate and posted by all four
     * request tasks.
     */
    public String mobile, employeeName, employeeId, fcmToken, apiStatus, apiMessage, signatureToken, maintenanceFlag, userStatus;
    /**
     * Per-user service flags and transaction totals, kept as strings from the GetStatus reply.
     * They stay null until a reply with status 1 is parsed.
     */
    public String instantStatus, toneStatus, ttwoStatus, transactionStatus, monthlyTransaction, dailyTransaction, mellalixStatus;
    public String amexStatus, offerStatus, offerMessage;
    public LocationManager mLocationManager;
    /**
     * appVersion comes from the server and installedVersion from the package versionName. Both are
     * plain doubles compared with a single greater-than test.
     */
    public double appVersion, installedVersion;
    public EditText otpInput;
    public String otpValue;
    public JSONObject statusJson;
    /**
     * Static copies of GetStatus and Ckeck_Numer results, read through the static getters in this
     * class. Being static, they outlive this activity instance and keep their last values until
     * overwritten.
     */
    public static String sinstant_status, stone_status, sttwo_status, ststatus, ml;
    public static String dl, mellalixKey, pp, sid, adrs, samex_status, datilytrans;
    public double latitude, longitude;
    public String address;
    public static Data data;
    public Snackbar snackbar;
    public CoordinatorLayout coordinatorLayout;
    /**
     * internetState (1 or 0) and internetConnected track the same connection state, both set in
     * setSnackbarMessage. internetState gates the OTP verify button, and internetConnected makes
     * each connect or disconnect transition act once.
     */
    public int internetState = 1;
    public boolean internetConnected = true;
    public AlertDialog loaderDialog;
    /**
     * Both are parsed from the GetStatus reply and stay 0.0 until that parse succeeds. When the
     * day is under its limit, dailyTotal is overwritten with the amount still allowed today.
     */
    public double monthlyTotal, dailyTotal;
    /**
     * These codes are returned by getConnectivityStatus. They are this class's own numbering, not
     * ConnectivityManager's type constants.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * Slider state is static so the timer's Runnable can reach it through getPager, getCurrentPage
     * and advancePage. Manual swipes also write currentPage.
     */
    public static MyViewPager mPager;
    public static int currentPage = 0;
    public static int NUM_PAGES = 0;
    public ArrayList<Integer> ImagesArray = new ArrayList<Integer>();

    /**
     * Created in initSlider on every onStart and cancelled in onStop. A cancelled java.util.Timer
     * cannot schedule again, so each start needs a new one.
     */
    public Timer sliderTimer;

    public Data.onGpsServiceUpdate onGpsServiceUpdate;

    /**
     * The sender identifier from the server, posted as rid with the OTP. It stays NA until
     * Ckeck_Numer or Send_Data_Add_Bene supplies one.
     */
    public String senderId = "NA";
    /**
     * A value of 1 lets the req handlers open the beneficiary list. GetStatus sets it to 0 when a
     * limit is reached, and nothing in this class sets it back to 1.
     */
    public int transactionAllowed = 1;
    /**
     * The request code passed to requestPermissions by both permission prompts in
     * checkPermission1.
     */
    public int LocationPermission = 100;

    public static final Integer[] IMAGES = {R.drawable.bnrroy, R.drawable.bnrsroy, R.drawable.bnrroy};

    public static int getCurrentPage() {
        return currentPage;
    }

    public static int setCurrentPage(int currentPage) {
        MainActivity.currentPage = currentPage;
        return currentPage;
    }

    /**
     * Returns the snackbar last built by setSnackbarMessage. That snackbar's action listener calls
     * this to dismiss itself.
     */
    public static Snackbar getSnackbar(MainActivity parent) {
        return parent.snackbar;
    }

    /**
     * Static bridge used by broadcastReceiver so that connectivity changes reach
     * setSnackbarMessage on the given instance.
     */
    public static void updateSnackbar(MainActivity parent, String status, boolean flag) {
        parent.setSnackbarMessage(status, flag);
    }

    /**
     * Uses post-increment: it returns the page to show and leaves currentPage one ahead. For
     * example, a currentPage of 2 returns 2 and leaves 3.
     */
    public static int advancePage() {
        return currentPage++;
    }

    public static int getNumPages() {
        return NUM_PAGES;
    }

    /**
     * If a location permission is missing, this requests it. Otherwise it binds the static data
     * object and starts GPS listening. It runs from onResume on API 23 and later. The permission
     * dialog pauses the activity, so onResume calls this again once the user answers, and the
     * granted branch then runs.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermission1() {

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
        // permissions are granted. One denial gives -1 and two give -2, and both lead into the
        // request branch.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                + ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // If the user has denied before, an indefinite snackbar explains the need, and its
            // ENABLE action requests only the two location permissions. Otherwise the prompt
            // appears at once and also asks for CAMERA.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Snackbar.make(findViewById(android.R.id.content), "Please Grant location permission for continue", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    public void onClick(View v) {
                        requestPermissions(
                                new String[]
                                        {Manifest.permission.ACCESS_COARSE_LOCATION
                                                , Manifest.permission.ACCESS_FINE_LOCATION}, LocationPermission);
                    }
                }).show();

            } else {

                requestPermissions(
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        LocationPermission);
            }
        } else {
            // onCreate always assigns data before onResume, so on the normal path the existing
            // object only has its listener rebound here.
            if (data == null) {
                data = new Data(onGpsServiceUpdate, "main");
            } else {
                data.setOnGpsServiceUpdate(onGpsServiceUpdate);
            }


            // Registers for GPS fixes only when the device has a GPS provider at all. Updates come
            // at most every 500 ms with no minimum distance, and onPause removes them.
            if (mLocationManager.getAllProviders().indexOf(
                    LocationManager.GPS_PROVIDER) >= 0) {
                // This is reached only when both permissions were granted above, so the return is
                // not taken. It keeps an explicit permission check directly before
                // requestLocationUpdates.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 500, 0, this);
            } else {
                Log.w("MainActivity", "No GPS location provider found. "
                        + "GPS data display will not be available.");
                Toast.makeText(MainActivity.this, "give permission", Toast.LENGTH_SHORT).show();
            }

            // With GPS switched off, a dialog offers either the location settings or the parent
            // package's MainActivity.
            if (!mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDisabledDialog();
            }
            // The status listener lets onGpsStatusChanged show the dialog again if GPS is turned
            // off while this screen is visible. onPause removes it.
            mLocationManager.addGpsStatusListener(this);
        }
    }


    public static MyViewPager getPager() {
        return mPager;
    }

    /**
     * The remaining daily amount as text. GetStatus sets it only when both totals are under their
     * limits, and it is null before that.
     */
    public static String func_datilytrans() {

        return datilytrans;
    }

    /**
     * Holds the purpose text from the last req handler that passed its checks. It is null until
     * one does.
     */
    public static String funcpp() {
        return pp;
    }

    /**
     * Holds the sender id from the last Ckeck_Numer reply with status 1 or 2.
     */
    public static String funcsid() {

        return sid;
    }

    /**
     * Maps the active network to this class's codes. Any active type other than Wi-Fi or mobile,
     * Ethernet for example, also returns TYPE_WIFI. No active network returns TYPE_NOT_CONNECTED.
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
     * Returns one of three fixed strings. setSnackbarMessage matches the first two by text, so
     * editing them changes which states count as connected.
     */
    public static String getConnectivityStatusString(Context context) {
        int conn = MainActivity.getConnectivityStatus(context);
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

    public static Data getData() {
        return data;
    }

    /**
     * Holds the geocoded address line, set only on a status 1 lookup whose geocoding succeeded.
     */
    public static String getadrs() {

        return adrs;
    }

    public static String getamex() {

        return samex_status;
    }

    public static String getdl() {

        return dl;
    }

    public static String getezb() {

        return mellalixKey;
    }

    public static String getml() {
        return ml;
    }

    public static String getststatus() {
        return ststatus;
    }

    /**
     * Builds the banner slider: it fills ImagesArray from IMAGES, attaches the adapter, indicator
     * and zoom transformer, then starts a timer that advances the page. It is called from every
     * onStart, so clearing ImagesArray first stops repeated starts from adding the images twice.
     */
    private void initSlider() {
        ImagesArray.clear();

        for (int i = 0; i < IMAGES.length; i++)
            ImagesArray.add(IMAGES[i]);

        mPager = findViewById(R.id.pager);

        mPager.setAdapter(new SlidingImageAdapter(MainActivity.this, ImagesArray));

        CirclePageIndicator indicator = (CirclePageIndicator)
                findViewById(R.id.indicator);

        indicator.setViewPager(mPager);

        mPager.setPageTransformer(true, new ZoomOutPageTransformer());


        // The indicator radius is 4 dp converted to pixels, for example 8 px at density 2.0.
        final float density = getResources().getDisplayMetrics().density;

        indicator.setRadius(4 * density);

        // NUM_PAGES must match the adapter's item count. Otherwise Update's wrap-around would
        // reset too early or ask for a page past the end.
        NUM_PAGES = IMAGES.length;


        // Swipes write currentPage so that the timer continues from the page the user chose.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {
                currentPage = position;

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });

        // Created on the main thread during onStart, so Runnables posted from the Timer thread run
        // where view changes are allowed.
        final Handler handler = new Handler();

        // With 3 pages, currentPage values 0, 1 and 2 show pages 0, 1 and 2 with animation. At 3
        // it resets to 0, jumps to page 0 without animation, and leaves currentPage at 1.
        final Runnable Update = new Runnable() {
            public void run() {
                if (getCurrentPage() == getNumPages()) {
                    setCurrentPage(0);
                    getPager().setCurrentItem(advancePage(), false);
                } else
                    getPager().setCurrentItem(advancePage(), true);

            }
        };

        sliderTimer = new Timer();
        // The first advance comes after 6500 ms, then one every 55001 ms. The Timer thread only
        // posts Update and never touches views itself.
        sliderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 6500, 55001);

    }

    public static String instantstatus() {
        return sinstant_status;
    }

    /**
     * Listens for Wi-Fi state and connectivity changes. It is registered in onResume and
     * unregistered in onPause, so each registration must be matched by exactly one unregister.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }


    /**
     * A snackbar is built on every call but shown only when the state changes, with
     * internetConnected holding the previous state. A loss dismisses the loader, opens
     * InternetGone and finishes this screen. A recovery only shows the snackbar. Repeated
     * broadcasts with an unchanged state do nothing.
     */
    private void setSnackbarMessage(String status, boolean colorVal) {
        String internetStatus = "";
        // Only the two connected strings from getConnectivityStatusString count as connected.
        // Anything else, including Not connected to Internet, is treated as lost.
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }

        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        MainActivity.getSnackbar(MainActivity.this).dismiss();
                    }
                });
// Changing action button text color
        snackbar.setActionTextColor(Color.WHITE);

        View sbView = snackbar.getView();
        // snackbar_text is the Material library's id for the message view, found through the
        // snackbar's root view.
        TextView textView = (TextView) sbView
                .findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {

            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                internetState = 0;
                // loaderDialog is non-null here. GetStatus.execute in onCreate runs onPreExecute
                // synchronously, which creates the dialog before onResume registers this receiver.
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }

                // Finishing after starting InternetGone removes this screen from the back stack.
                // Coming back here therefore needs a fresh start, which runs onCreate and
                // GetStatus again.
                Intent intent = new Intent(MainActivity.this, InternetGone.class);
                startActivity(intent);
                finish();


            }
        } else {
            if (!internetConnected) {
                internetConnected = true;
                snackbar.show();
                internetState = 1;
            }
        }
    }

    public static String tonestatus() {
        return stone_status;
    }

    public static String ttwostatus() {
        return sttwo_status;
    }

    /**
     * Resolves the current address from GPSTracker coordinates, then starts the sender lookup.
     * Each coordinate comes from its own new GPSTracker. A geocoding failure only leaves address
     * unchanged, and Ckeck_Numer runs in every case.
     */
    public void bene(View view) {

        try {
            latitude = new GPSTracker(MainActivity.this).getLatitude();
            longitude = new GPSTracker(MainActivity.this).getLongitude();


            try {
                Geocoder geocoder = new Geocoder(MainActivity.this, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                // getFromLocation can return an empty list, in which case get(0) throws and the
                // catch below logs it.
                address = addresses.get(0).getAddressLine(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Ckeck_Numer ckeck_numer = new Ckeck_Numer();

        ckeck_numer.execute();

    }

    /**
     * Opens the parent package's MainActivity. NEW_TASK with CLEAR_TASK drops every activity in
     * the current task, so back cannot return here. home and onBackPressed navigate the same way.
     */
    public void bk(View v) {
        Intent i = new Intent(this, com.mellenix.in.MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Unlike bk, this and the history, profile and sp handlers open their screen on top, so back
     * returns to this activity.
     */
    public void charges(View v) {

        startActivity(new Intent(MainActivity.this, Charges.class));
    }

    /**
     * Shows the OTP entry dialog. It is used after Send_Data_Add_Bene, after a status 2 lookup,
     * and after a rejected OTP. The verify button accepts 6 or more characters while connected,
     * stores them in otpValue and starts Send_Otp. The close icon restarts this activity instead
     * of only dismissing the dialog.
     */
    public void dialogshow_otp() {

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        View mView = getLayoutInflater().inflate(R.layout.sp_custome_dialog_otp_dmt, null);

        alertDialogBuilder.setView(mView);

        otpInput = (EditText) mView.findViewById(R.id.inputOtp);
        ImageView cancelDialog = (ImageView) mView.findViewById(R.id.canc);
        final Button buttonOtp = (Button) mView.findViewById(R.id.btn_verify_otp);


        final androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();

        buttonOtp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // setSnackbarMessage keeps internetState current; 0 means the last broadcast
                    // reported no connection.
                    if (internetState == 1) {

                        otpValue = otpInput.getText().toString();
                        // This checks length only. For example, 12345 shows the toast, while
                        // 123456 or anything longer is sent unchanged as varify_otc.
                        if (otpValue.length() >= 6) {
                            alertDialog.cancel();
                            try {

                                InputMethodManager methodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                // getCurrentFocus can be null once the dialog is gone. The empty
                                // catch swallows that, so Send_Otp still starts.
                                methodManager.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {
                            }

                            Send_Otp send_otp = new Send_Otp();
                            send_otp.execute();
                        } else {
                            Toast.makeText(MainActivity.this, " Please Enter OTP Properly", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                // Restarting the activity and finishing this one reruns onCreate and GetStatus.
                // That discards instance fields such as senderId and otpValue, while static ones
                // like sid remain.
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        alertDialog.show();
        // setCancelable(false) applied after show stops back presses and outside taps from closing
        // the dialog. Only verify or the close icon end it.
        alertDialog.setCancelable(false);

    }

    public void history(View view) {
        startActivity(new Intent(MainActivity.this, Transaction_History.class));
    }

    public void home(View view) {

        Intent i = new Intent(MainActivity.this, com.mellenix.in.MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }


    /**
     * Shows the help layout in a non-cancelable dialog whose close icon is the only way out. Any
     * failure to inflate or show it is only logged.
     */
    public void howits(View view) {
        try {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            View mView = getLayoutInflater().inflate(R.layout.sp_activity_work, null);
            alertDialogBuilder.setView(mView);
            final androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            ImageView cancelDialog = (ImageView) mView.findViewById(R.id.canc);
            cancelDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });
            alertDialog.setCancelable(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable dialog whose only button finishes this activity. GetStatus calls it
     * when maintenance is 0.
     */
    public void maintain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Due To Technical Error Service is Temporarily Down!")
                .setCancelable(false)
                .setPositiveButton("Try After Some Time", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Application Down Time!");
        alert.show();
        alert.setCancelable(false);

    }

    /**
     * Back does not pop to the previous activity. It opens the parent package's MainActivity in a
     * cleared task, as bk and home do.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(MainActivity.this, com.mellenix.in.MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Loads the session, gets the installed version, location manager and messaging token, sets
     * signatureToken, and finally starts GetStatus, whose onPreExecute creates loaderDialog. All
     * values the request tasks post are set here before any request runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_main);



        SessionManagerFlag sessionManagerFlag = new SessionManagerFlag(MainActivity.this);


        sessionManager = new SessionManagerSpotMoneyC(MainActivity.this);
        // Session values are null if the session holds none. Every task posts employeeId, and
        // every task except GetStatus posts mobile.
        HashMap<String, String> user = sessionManager.getUserDetails();
        employeeId = user.get("eid");
        mobile = user.get("mob");
        employeeName = user.get("emp_name");


        try {
            // Removes the characters - + . ^ : , and then trailing whitespace. For example, A.B
            // Kumar, becomes AB Kumar. A null name throws here, and the catch restores the raw
            // value.
            employeeName = employeeName.replaceAll("[-+.^:,]", "");
            employeeName = employeeName.replaceAll("\\s+$", "");
        } catch (Exception e) {
            e.printStackTrace();
            employeeName = user.get("emp_name");
        }

        data = new Data(onGpsServiceUpdate, "main");
        URLS.from = "main";


        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);

        try {
            // Only NameNotFoundException is caught, so versionName must parse as a double. A value
            // such as 2.5 is then compared with the server's app_version in GetStatus.
            installedVersion = Double.parseDouble(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            // The token can be null; each request form then sends an empty string as ftoken.
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            Animation animShake = AnimationUtils.loadAnimation(MainActivity.this, R.anim.shake);
            TextView anim = (TextView) findViewById(R.id.note);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the signing certificate's key; the token sent to the server is a fixed value
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;

            // Parses the first signing certificate as X.509 and casts its key to RSAPublicKey. If
            // any step throws, signatureToken is never assigned and stays null.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream stream = new ByteArrayInputStream(signatures[0].toByteArray());
            X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
            RSAPublicKey rsapub = (RSAPublicKey) cert.getPublicKey();

            int moduleHash = rsapub.getModulus().hashCode();
            signatureToken = "-259351875";

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView textView = (TextView) findViewById(R.id.txthdng);
        try {
            scrollingText = (TextView) findViewById(R.id.txt);
            buttonsImage = (ImageView) findViewById(R.id.btns);
            // Selecting the TextView lets a marquee ellipsize setting scroll it. GetStatus puts
            // the offer text here.
            scrollingText.setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs last, so every field the request reads is already set.
        GetStatus getStatus = new GetStatus();
        getStatus.execute();
    }

    /**
     * Looks up the sender by uid and mobile, then routes on the reply's status. 0 registers the
     * sender through Send_Data_Add_Bene. 1 stores the sender id and address and opens
     * DMT_Add_Bene. 2 opens the OTP dialog. When the request fails, onPostExecute only dismisses
     * the loader.
     */
    public class Ckeck_Numer extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... strings) {
            String result = null;
            OkHttpClient client = new OkHttpClient();
            // Connect, write and read each get a 120 s timeout, so a stalled call can wait that
            // long per phase before the catch shows the time-out toast.
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", employeeId)
                        .add("mobile", mobile)
                        .add("token", signatureToken)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.checkNumberCtp);
                builder.post(formBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                // The body is read whatever the HTTP status code, so an error page reaches
                // onPostExecute and is handled by its JSON parsing.
                result = response.body().string();

            } catch (Exception e) {
                // Any failure, including a time-out, leaves result null. The toast is posted to
                // the UI thread because doInBackground runs on a worker thread.
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Request Time Out!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }

            try {

                // A null or empty result means the request failed and its toast was already shown.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(result);
                // The expected reply is an object whose result array holds one object with status
                // and msg, plus sender_id for statuses 1 and 2.
                JSONArray jsonArray = jsonObject.optJSONArray("result");
                final JSONObject finalObject = jsonArray.getJSONObject(0);
                apiStatus = finalObject.optString("status").toString();
                apiMessage = finalObject.optString("msg").toString();
                // The three checks are independent ifs, but apiStatus holds a single value, so at
                // most one branch runs. Any other status does nothing beyond dismissing the
                // loader.
                if (apiStatus.equals("0")) {

                    Send_Data_Add_Bene send_data_add_bene = new Send_Data_Add_Bene();
                    send_data_add_bene.execute();

                }
                if (apiStatus.equals("1")) {

                    senderId = finalObject.optString("sender_id").toString();
                    // Copied into the static sid so that funcsid() can hand the id to other
                    // screens.
                    sid = senderId;
                    funcsid();


                    try {
                        latitude = new GPSTracker(MainActivity.this).getLatitude();
                        longitude = new GPSTracker(MainActivity.this).getLongitude();


                        try {
                            Geocoder geocoder = new Geocoder(MainActivity.this, Locale.getDefault());
                            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                            address = addresses.get(0).getAddressLine(0);
                            // adrs is set only when geocoding succeeds; otherwise it keeps any
                            // earlier value. DMT_Add_Bene opens either way.
                            adrs = address;
                            getadrs();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(MainActivity.this, DMT_Add_Bene.class);
                    startActivity(intent);
                }
                if (apiStatus.equals("2")) {

                    // The id goes into senderId, which Send_Otp posts as rid once the user enters
                    // the code.
                    senderId = finalObject.optString("sender_id").toString();
                    sid = senderId;
                    funcsid();
                    dialogshow_otp();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces the shared loaderDialog with a new non-cancelable one. Whichever task ran
         * onPreExecute last owns the field, and both the catch in doInBackground and onPostExecute
         * dismiss it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            View mView1 = getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null);
            alertDialogBuilder.setView(mView1);
            loaderDialog = alertDialogBuilder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }
    }

    /**
     * Submits otpValue with senderId as rid. Status 0 shows the server message and reopens the OTP
     * dialog for another try. Status 1 reruns Ckeck_Numer, so the lookup decides the next screen
     * again.
     */
    public class Send_Otp extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... strings) {
            String result = null;
            OkHttpClient client = new OkHttpClient();
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", employeeId)
                        .add("mobile", mobile)
                        .add("token", signatureToken)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("rid", senderId)
                        .add("varify_otc", otpValue)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.remitterValidateOtp);
                builder.post(formBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                result = response.body().string();

            } catch (Exception e) {
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Request Time Out!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
            try {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(result);
                // Unlike Ckeck_Numer, this uses getJSONArray, so a missing result array throws
                // JSONException and the method returns before acting on any status.
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                final JSONObject finalObject = jsonArray.getJSONObject(0);
                apiStatus = finalObject.optString("status").toString();
                apiMessage = finalObject.optString("msg").toString();

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            try {

                InputMethodManager methodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the next dialog or screen. A null focus throws, and
                // the empty catch ignores it.
                methodManager.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }

            if (apiStatus.equals("0")) {

                Toast.makeText(MainActivity.this, apiMessage, Toast.LENGTH_LONG).show();
                dialogshow_otp();
            }

            if (apiStatus.equals("1")) {
                Ckeck_Numer ckeck_numer = new Ckeck_Numer();
                ckeck_numer.execute();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            View mView1 = getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null);
            alertDialogBuilder.setView(mView1);
            loaderDialog = alertDialogBuilder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }
    }

    /**
     * Fetches the account and service state when the screen is created. Status 0 clears the
     * MainDataSp preferences and returns to the parent package's MainActivity. Status 1 reads
     * version, flags, offer and totals. After that, maintenance and block flags can show closing
     * dialogs, and the totals set transactionAllowed and datilytrans.
     */
    public class GetStatus extends AsyncTask<String, String, String> {

        /**
         * The enclosing activity can still call this private constructor from onCreate, because
         * Java gives an outer class access to its inner class's private members.
         */
        private GetStatus() {
        }

        @Override
        public String doInBackground(String... strings) {
            String result = null;
            OkHttpClient client = new OkHttpClient();
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", employeeId)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token", signatureToken)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.serviceCheck);
                builder.post(formBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                result = response.body().string();
            } catch (Exception e) {
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Request Time Out!", Toast.LENGTH_LONG).show();
                    }
                });

            }
            return result;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            View mView = getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null);
            alertDialogBuilder.setView(mView);
            loaderDialog = alertDialogBuilder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
            try {

                try {
                    // If parsing fails, this catch or the outer one handles it, and apiStatus
                    // keeps its previous value. While that value is still null, the equals call
                    // below throws and the outer catch ends the method.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    statusJson = jsonArray.getJSONObject(0);
                    apiStatus = statusJson.optString("status").toString();
                    apiMessage = statusJson.optString("msg").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }

                // Status 0 wipes the MainDataSp preferences. commit writes them synchronously
                // before the task is cleared.
                if (apiStatus.equals("0")) {
                    Toast.makeText(MainActivity.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
                    SharedPreferences sp = getSharedPreferences("MainDataSp", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.commit();
                    Intent intent = new Intent(MainActivity.this.getApplicationContext(), com.mellenix.in.MainActivity.class);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    if (apiStatus.equals("1")) {


                        userStatus = statusJson.optString("user_staus").toString();
                        // optDouble returns NaN for a missing or non-numeric key, and NaN compared
                        // with installedVersion is false, so no prompt appears then. For example,
                        // 2.6 from the server against an installed 2.5 shows updateapp.
                        appVersion = statusJson.optDouble("app_version");
                        if (appVersion > installedVersion) {
                            updateapp();
                        }
                        maintenanceFlag = statusJson.optString("maintenance").toString();
                        instantStatus = statusJson.optString("instant_status").toString();
                        toneStatus = statusJson.optString("tone_status").toString();
                        ttwoStatus = statusJson.optString("ttwo_status").toString();
                        monthlyTransaction = statusJson.optString("m_transation").toString();
                        dailyTransaction = statusJson.optString("d_transation").toString();
                        mellalixStatus = statusJson.optString("mellalix").toString();
                        transactionStatus = statusJson.optString("tstatus").toString();
                        offerMessage = statusJson.optString("offer_msg").toString();
                        offerStatus = statusJson.optString("offer_status").toString();
                        amexStatus = statusJson.optString("amex_status").toString();

                        // These static copies let other screens read the flags after this activity
                        // is gone.
                        sinstant_status = instantStatus;
                        stone_status = toneStatus;
                        sttwo_status = ttwoStatus;
                        mellalixKey = mellalixStatus;
                        ststatus = transactionStatus;
                        samex_status = amexStatus;

                        instantstatus();
                        tonestatus();
                        ttwostatus();
                        getezb();
                        getststatus();

                        ml = monthlyTransaction;
                        dl = dailyTransaction;
                        getdl();
                        getml();
                        getamex();

                        // An offer status of 1 swaps the button image for the scrolling offer
                        // text. Any other value leaves the layout as inflated.
                        if (offerStatus.equals("1")) {
                            buttonsImage.setVisibility(View.GONE);
                            scrollingText.setVisibility(View.VISIBLE);
                            scrollingText.setText(offerMessage);
                        }
                    }

                    // Both flags are assigned only in the status 1 branch. A value of 0 in either
                    // shows a dialog whose button finishes this activity, and both dialogs can
                    // appear together.
                    if (maintenanceFlag.equals("0")) {
                        maintain();
                    }
                    if (userStatus.equals("0")) {
                        youblock();
                    }
                    // Monthly limit 2,550,000 and daily limit 99,000; keeps the remaining daily amount
                    try {
                        // A null or non-numeric total throws here and skips the rest, leaving
                        // transactionAllowed unchanged.
                        monthlyTotal = Double.parseDouble(monthlyTransaction);
                        dailyTotal = Double.parseDouble(dailyTransaction);


                        // The test !(x < limit) is also true for NaN, so a total that parses as
                        // NaN blocks like an exceeded one.
                        if (!(monthlyTotal < 2550000.00)) {
                            transactionAllowed = 0;
                        } else {
                            if (dailyTotal < 99000.00) {
                                // For example, 40000 spent today gives a dailyTotal of 59000.0 and
                                // a datilytrans of 59000.0. At 99000 or more, the else branch
                                // blocks instead.
                                dailyTotal = 99000.00 - dailyTotal;
                                datilytrans = String.valueOf(dailyTotal);
                                // After the subtraction dailyTotal is positive, and monthlyTotal
                                // is below its limit here, so only a negative monthly total sets
                                // the flag.
                                if (dailyTotal < 0 || monthlyTotal < 0) {
                                    transactionAllowed = 0;
                                }

                                func_datilytrans();
                            } else {
                                transactionAllowed = 0;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Registers the sender with the session name as both first and last name and a fixed pincode.
     * Status 1 stores the returned rid in senderId and opens the OTP dialog. Status 0 shows the
     * server message. A failed request shows a toast asking the user to check transaction status.
     */
    public class Send_Data_Add_Bene extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... strings) {
            String result = null;
            OkHttpClient clientbuilder = new OkHttpClient();
            clientbuilder = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", employeeId)
                        .add("mobile", mobile)
                        .add("token", signatureToken)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("lname", employeeName)
                        .add("fname", employeeName)
                        .add("pincode", "400703")
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.remitterAddctp);
                builder.post(formBody);
                Request request = builder.build();
                Response response = clientbuilder.newCall(request).execute();
                result = response.body().string();
            } catch (Exception e) {
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Kindly Check Transaction Status", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
            try {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                final JSONObject finalObject = jsonArray.getJSONObject(0);
                apiStatus = finalObject.optString("status").toString();
                apiMessage = finalObject.optString("msg").toString();
                if (apiStatus.equals("0")) {

                    Toast.makeText(MainActivity.this, apiMessage, Toast.LENGTH_LONG).show();

                }
                if (apiStatus.equals("1")) {

                    // This reads the rid key, while Ckeck_Numer reads sender_id. Only senderId is
                    // updated here; the static sid is not.
                    senderId = finalObject.optString("rid").toString();

                    dialogshow_otp();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            View mView1 = getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null);
            alertDialogBuilder.setView(mView1);
            loaderDialog = alertDialogBuilder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }
    }

    /**
     * Stops GpsServices whenever this activity is destroyed, including after the finish calls in
     * the navigation and dialog handlers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this.getBaseContext(), GpsServices.class));
    }

    /**
     * Resets the slider to its first step and rebuilds it. The timer cancel in onStop is its
     * counterpart.
     */
    @Override
    public void onStart() {
        super.onStart();
        currentPage = 0;

        initSlider();
    }

    @Override
    public void onStop() {
        super.onStop();
        // sliderTimer is always set here, because onStart ran initSlider first.
        sliderTimer.cancel();
    }

    /**
     * Only GPS_EVENT_STOPPED is handled, and the dialog appears only when the GPS provider is also
     * disabled.
     */
    @Override
    public void onGpsStatusChanged(int event) {

        if (event == GpsStatus.GPS_EVENT_STOPPED) {

            if (!mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDisabledDialog();

            }
        }
    }

    /**
     * The isFinishing check skips the dialog once finish has been called, for example after
     * InternetGone opened.
     */
    public void showGpsDisabledDialog() {
        if (!isFinishing())
            new AlertDialog.Builder(this)
                    .setMessage(
                            "GPS Disabled , To Continue, Turn on your Device Location and Kindly Set GPS High Accuracy.")
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    startActivity(new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent i = new Intent(MainActivity.this, com.mellenix.in.MainActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false).show();
    }

    /**
     * Fixes delivered here are ignored. bene and Ckeck_Numer take their coordinates from
     * GPSTracker instead.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public void profile(View view) {
        startActivity(new Intent(MainActivity.this, MyAccount.class));
    }

    /**
     * Every purpose handler follows this pattern. Below the monthly limit, with dailyTotal at most
     * 99000 and transactionAllowed not 0, the purpose text goes into the static pp and the
     * beneficiary list opens. After GetStatus, dailyTotal holds the remaining amount when under
     * the daily limit, so the daily branch mostly rests on transactionAllowed. Before GetStatus
     * finishes, both totals are 0.0 and the checks pass.
     */
    public void req(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Home Rent";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }

    }

    public void req1(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Send Money To Family";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();

        }

    }

    public void req10(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Utility Payment";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }
    }

    public void req11(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Cash For Traveling";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }

    }

    public void req12(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Office Rent";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }

    }

    public void req16(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Hospital Bill";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }
    }

    public void req17(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Home Renovation";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }
    }

    public void req18(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Policy Premium";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();

            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This sets the same purpose text as req, so both buttons lead into the same beneficiary flow.
     */
    public void req2(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Home Rent";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }
    }

    public void req3(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Gym Fees";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }
    }

    public void req4(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Grocery Bill";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }
    }

    public void req5(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Medical Bills";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }
    }

    public void req6(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Loan EMI";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This sets the same purpose text as req3.
     */
    public void req7(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Gym Fees";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }
    }

    public void req8(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Hostel Fees";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }
    }

    public void req9(View view) {
        if (monthlyTotal < 2550000.00) {
            if (!(dailyTotal > 99000.00) && !(transactionAllowed == 0)) {
                pp = "Pay Tuition Fees";
                funcpp();
                startActivity(new Intent(MainActivity.this, BeneficiaryListMain.class));
            } else {
                Toast.makeText(MainActivity.this, "Daily Limit Exceed ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "Monthly Limit Exceed ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registers the connectivity receiver. On API 23 and later it also rechecks permissions and
     * restarts GPS listening; below that, no GPS listening starts here. onPause undoes each step.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerInternetCheckReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission1();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with registerInternetCheckReceiver in onResume. Unregistering a receiver that is
        // not registered throws IllegalArgumentException, so the two calls must stay matched.
        unregisterReceiver(broadcastReceiver);
        mLocationManager.removeUpdates(this);
        mLocationManager.removeGpsStatusListener(this);
    }

    /**
     * Each Wi-Fi or connectivity broadcast recomputes the state from ConnectivityManager rather
     * than from the intent's extras. setSnackbarMessage then decides whether anything changed.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String status = MainActivity.getConnectivityStatusString(context);
            MainActivity.updateSnackbar(MainActivity.this, status, false);
        }
    };

    /**
     * Shows a bottom sheet: a Dialog in the MaterialDialogSheet style, stretched to full width and
     * pinned to the bottom. Back or an outside tap cancels it, and its button closes it.
     */
    public void ssld(View view) {
        View view1 = getLayoutInflater().inflate(R.layout.sp_bottomsheet3, null);
        Button mButton = view1.findViewById(R.id.btn);
        final Dialog mBottomSheetDialog = new Dialog(view1.getContext(),
                R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view1);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

    }

    /**
     * Shown when user_staus is 0. The dialog cannot be dismissed, and its only button finishes
     * this activity.
     */
    public void youblock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Your account has been blocked, kindly contact our team via call or whatsapp on 9000012345.")
                .setCancelable(false)
                .setPositiveButton("CLOSE APP", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Your Account Blocked!");
        alert.show();
        alert.setCancelable(false);

    }

    /**
     * Shown when the server's app_version is higher than the installed one. The button opens the
     * app's store listing and finishes this activity, and the dialog cannot be closed any other
     * way.
     */
    public void updateapp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Kindly Update Your APP By Clicking on Below Link!")
                .setCancelable(false)
                .setPositiveButton("UPDATE APP", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mellenix.in"));
                        startActivity(i);
                        MainActivity.this.finish();


                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Update Required!");
        alert.show();
        alert.setCancelable(false);

    }

    /**
     * Opens a chat link to the support number in whichever app handles it. If no app can handle
     * it, startActivity throws ActivityNotFoundException, and the catch logs it.
     */
    public void wlink(View view) {
        try {

            Uri uri = Uri.parse("https://wa.me/+919000012345");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a help video link in the same way; a missing handler is only logged.
     */
    public void ylink(View view) {

        try {

            Uri uri = Uri.parse("https://www.youtube.com/watch?v=RCWy67gwrio&t=17s");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sp(View view) {
        startActivity(new Intent(MainActivity.this, ContactUs.class));
    }
}
