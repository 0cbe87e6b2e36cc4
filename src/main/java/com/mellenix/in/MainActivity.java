/*
 * Drives the home screen of a payments app. It shows the wallet balance and a notice text, runs an
 * auto-advancing image slider, loads a web page, watches connectivity and opens the service
 * screens from click handlers. On create, user ids are read from two session stores and an Amt
 * task fetches the balance, app version and maintenance data; that result can force a logout, an
 * update prompt, a downtime dialog or a deferred credit flow. The credit flow checks runtime
 * permissions. It then either runs a KYC check at once or walks a chain of AsyncTasks (register or
 * resend OTP, verify, log in, KYC check), where each onPostExecute starts the next. All tasks
 * share the progressDialog field and leave their results in activity fields that the next step
 * reads.
 */
package com.mellenix.in;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.icu.text.DecimalFormat;
import android.icu.text.SimpleDateFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelbevik.aepslib.AepsActivity;
import com.mellenix.in.SpotMoney.ContactUs;
import com.mellenix.in.SpotMoney.KYCActivity;
import com.mellenix.in.SpotMoney.SessionManagerSpotMoneyC;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mellenix.in.SpotMoney.SlidingImageAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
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
 * Most state is kept in public fields because the inner AsyncTask classes and dialog listeners
 * read and write it across steps. The slider fields are static so a plain Runnable can reach them
 * through static getters.
 */
public class MainActivity extends Activity {

    /**
     * Set to 1 while connected and to 0 after a lost-connection broadcast. Both OTP verify buttons
     * refuse to proceed unless it is 1.
     */
    public int internetState = 1;
    /**
     * Starts true, so a connected broadcast while already connected shows nothing; only a change
     * of state is acted on.
     */
    public boolean internetConnected = true;
    public TextView walletBalanceText, marqueeText;
    /**
     * Values returned by one server call and read by the next step. For example, userId is set by
     * RegisterOtp or ForgetOtp and posted by SendOtpRegMatch or LoginSendAlready, then overwritten
     * from the uid field by LoginSend.
     */
    public String apiMessage, apiStatus,
            userId, userName, mobileNumber, userEmail,
            firebaseToken, responseStatus, responseMessage,
            deviceInfo, generatedEmail, forgetStatus,
            mobile,
            maintenanceFlag, enteredOtp, employeeId, employeeName, walletBalance, notificationMessage;
    /**
     * referenceNo comes from ForgetOtp and is posted by LoginSendAlready. registerReferenceNo
     * comes from RegisterOtp and is posted by SendOtpRegMatch, so the two OTP paths never read
     * each other's reference.
     */
    public String referenceNo, registerReferenceNo;
    /**
     * 1 when the screen was opened with the CreditPay extra. Amt.onPostExecute resets it to 0 and
     * calls creditpay once the balance response has been handled.
     */
    public int creditPayPending;
    /**
     * Taken from the appversion field of the balance response and compared with
     * installedAppVersion to decide whether the update dialog appears.
     */
    public double serverAppVersion;
    public EditText otpInput;
    public TextView otpResendText;

    /**
     * Boxed drawable ids copied from IMAGES for the slider adapter. initSlider clears the list
     * first, so repeated onStart calls do not duplicate pages.
     */
    public ArrayList<Integer> ImagesArray = new ArrayList<Integer>();
    /**
     * sessionManager supplies eid, emp_name and mob for the balance call and for registration.
     * loginSession receives the account returned by LoginSend. spotMoneySession is rebuilt
     * whenever the eid sent to the KYC check has to be reread.
     */
    public SessionManager sessionManager;
    public SessionManagerSpotMoneyC spotMoneySession;
    public SessionManagerSpotMoneyC loginSession;

    public Snackbar snackbar;
    /**
     * Lets the snackbar's action listener reach the current snackbar, which setSnackbarMessage
     * replaces on every connectivity broadcast.
     */
    public static Snackbar getSnackbar(MainActivity activity) {
        return activity.snackbar;
    }
    /**
     * apiToken is set in onCreate and sent by Amt. checkFlag is set to 0 after each parsed balance
     * response.
     */
    public String apiToken, checkFlag;
    /**
     * Codes returned by getConnectivityStatus and turned into text by getConnectivityStatusString.
     */
    public static int TYPE_WIFI = 1, TYPE_MOBILE = 2, TYPE_NOT_CONNECTED = 0;
    /**
     * Static so the slider Runnable can reach it through the static helpers. onStart resets it to
     * 0 and the page-change listener overwrites it on swipes.
     */
    public static int currentPage;
    /**
     * Set from IMAGES.length in initSlider; the slider wraps when currentPage reaches it.
     */
    public static int NUM_PAGES;
    /**
     * Parsed from versionName in onCreate, so a versionName of 2.5 gives 2.5. It stays 0.0 if the
     * package lookup fails.
     */
    public double installedAppVersion;
    /**
     * The eid read from the second session store. A non-empty value sends the credit flow straight
     * to the KYC check instead of registration.
     */
    public String spotMoneyEid;
    /**
     * 0 until the first back press. Nothing in this class sets it back to 0, so after one warning
     * every later press leaves for the home screen.
     */
    public int backPressPending = 0;
    public WebView webView;
    public ProgressBar loadingBar;
    public CoordinatorLayout coordinatorLayout;

    /**
     * Static so the slider Runnable can reach it through getPager. Each initSlider call reassigns
     * it.
     */
    public static MyViewPager mPager;
    /**
     * Created in initSlider and cancelled in onStop, so each start/stop cycle runs one slider
     * timer.
     */
    public Timer timer;
    public static int getCurrentPage() {
        return currentPage;
    }

    /**
     * Stores and returns the given index. Called by the page-change listener and by the slider
     * when it wraps.
     */
    public static int setCurrentPage(int currentPage) {
        MainActivity.currentPage = currentPage;
        return currentPage;
    }

    /**
     * Post-increment: returns the current index, then advances it. For example, currentPage 2
     * returns 2 and leaves 3, so the slider shows the stored page and prepares the next one.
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
     * Static wrapper that forwards to setSnackbarMessage on the given activity.
     */
    public static void showConnectionStatus(MainActivity asca, String status, boolean x1) {
        asca.setSnackbarMessage(status, x1);
    }
    /**
     * Builds a client transaction id from the current time followed by a random six-digit number.
     * The ICU pattern yyMMddHHmmssSS yields 14 characters, so the id is 20 characters long. Any
     * failure returns the empty string. Needs API 24 because it uses the android.icu formatter.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public final String createMultipleTransactionID() {

        String transactionID = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSS");
            String title = sdf.format(new Date());


            Random rnd = new Random();
            // 10^6 minus 10^5 is 900000, the bound passed to nextInt. Adding 100000 keeps n within
            // 100000..999999, so it always has six digits.
            int n = (int) ((Math.pow(10, 5)) + (rnd.nextInt((int) ((Math.pow(10, 6)) - (Math.pow(10, 5))))));

            transactionID = title + String.valueOf(n);
        } catch (Throwable t) {

        }
        return transactionID;
    }

    /**
     * Any active network other than mobile, such as ethernet, is reported as TYPE_WIFI. Only a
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
     * The three codes cover every value getConnectivityStatus returns, so the result is never
     * null. setSnackbarMessage compares against these exact strings.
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
     * Returns true below API 23, when context or permissions is null, or when the list is empty.
     * Otherwise it returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets up the image pager with its circle indicator and zoom-out transformer, then schedules
     * automatic paging. Called from onStart, so the static pager and page count are rebuilt on
     * each start.
     */
    private void initSlider() {
        ImagesArray.clear();
        for (int i = 0; i < IMAGES.length; i++)
            ImagesArray.add(IMAGES[i]);
        mPager = (MyViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new SlidingImageAdapter(MainActivity.this, ImagesArray));
        final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        final float density = getResources().getDisplayMetrics().density;
        // An indicator radius of 4 dp converted to pixels, for example 12 px at density 3.0.
        indicator.setRadius(4 * density);

        NUM_PAGES = IMAGES.length;

        // Keeps currentPage in step with swipes, so the next automatic tick continues from the
        // page the user picked.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int pos) {

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }
            @Override
            public void onPageSelected(int pos) {
                setCurrentPage(pos);
            }

        });

        // The Handler is created on the main thread. The Timer task posts the Runnable to it
        // because the pager may only be changed on the UI thread.
        final Handler handler = new Handler();
        final Runnable slideRunnable = new Runnable() {
            public void run() {
                // Wraps after the last page. With 4 images, ticks show pages 0, 1, 2 and 3 while
                // currentPage climbs to 4. The next tick resets it to 0, jumps to page 0 without
                // animation and leaves currentPage at 1.
                if (MainActivity.getCurrentPage() == MainActivity.getNumPages()) {
                    MainActivity.setCurrentPage(0);
                    MainActivity.getPager().setCurrentItem(MainActivity.nextPage(), false);
                } else {
                    MainActivity.getPager().setCurrentItem(MainActivity.nextPage(), true);
                }
            }
        };
        timer = new Timer();
        // First tick after 8500 ms, then one every 95000 ms until onStop cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(slideRunnable);
            }
        }, 8500, 95000);
    }

    /**
     * Listens for Wi-Fi state and connectivity changes. It is registered in onResume and removed
     * in onPause; the two must stay paired, because unregistering a receiver that is not
     * registered throws.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Turns the status text into a connected or lost message and acts only on a change from the
     * previous state. On loss it shows the snackbar, marks the state 0, closes the shared loader
     * if it is showing, opens InternetGone and finishes this screen. On regaining the connection
     * it shows the snackbar and marks the state 1.
     */
    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        // Matches the strings produced by getConnectivityStatusString; any other text counts as a
        // lost connection.
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }

        // The action label is empty and its listener only dismisses the current snackbar.
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    getSnackbar(MainActivity.this).dismiss();
                    }
                });

        // Changing action button text color
        snackbar.setActionTextColor(Color.WHITE);

        // Changing message text color
        View sbView = snackbar.getView();
        // Looks up the snackbar's own message view by the Material library id so the text can be
        // recoloured.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                internetState = 0;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                startActivity(new Intent(MainActivity.this, InternetGone.class));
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

    /**
     * Re-reads the connectivity state on each broadcast instead of using the intent's extras.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = getConnectivityStatusString(context);
            setSnackbarMessage(status, false);
        }
    };
    /**
     * Slider pages in display order. Its length sets NUM_PAGES, which the wrap test compares
     * against.
     */
    public static final Integer[] IMAGES = {R.drawable.rrecharge, R.drawable.rbbps, R.drawable.rdmt, R.drawable.raeps};

    /**
     * Launches the external AEPS screen with agent credentials, theme colour resource ids, a fresh
     * transaction id and a fixed bank vendor type, clearing activities above it. Request code 300
     * is matched in onActivityResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void aeps(View v) {
        final Intent intent = new Intent(this, AepsActivity.class);
        intent.putExtra("agent_id", "YOUR_AGENT_ID");
        intent.putExtra("developer_id", "YOUR_DEVELOPER_ID");
        intent.putExtra("password", "YOUR_AEPS_PASSWORD");
        // These are resource ids, not resolved colour values.
        intent.putExtra("primary_color", R.color.colorPrimary);
        intent.putExtra("accent_color", R.color.colorAccent);
        intent.putExtra("primary_dark_color", R.color.colorPrimaryDark);
        final String clientTransactionId = createMultipleTransactionID();
        intent.putExtra("clientTransactionId", clientTransactionId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bankVendorType", "ICICI");
        startActivityForResult(intent, 300);
    }

    /**
     * Results without data are ignored. For request 300 with RESULT_OK, the data extra is only
     * parsed as JSON, so a malformed payload just prints a stack trace. A cancelled result whose
     * message is not empty is logged; a null message also passes that test and is logged as null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        String message = data.getStringExtra("message");
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("data"); //You will get complete data in JSON string format.
            try {
                new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_CANCELED && !"".equalsIgnoreCase(message)) {
            Log.i("Message", "" + message);
        }
    }

    /**
     * Tells the user the service is on the web panel. Open Web starts a browser view of the login
     * page and then closes the dialog; Close only closes it. setCancelable(false) on the shown
     * dialog stops back presses and outside taps from dismissing it.
     */
    public void alertTwoButtons() {
        new AlertDialog.Builder(this)
                .setTitle("AEPS MINI ATM")
                .setMessage("For AEPS Services, Kindly Login to Our Web Panel.")
                .setIcon(R.drawable.aeps)
                .setPositiveButton("Open Web", new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(11)
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Uri uri=Uri.parse("https://payportal.example/api/index.php/login");
                            Intent launchweb=new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(launchweb);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(11)
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                })
                .show().setCancelable(false);
    }

    /**
     * Two-step exit: the first press warns, and a later one starts the home screen in a new task
     * and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (backPressPending == 0) {
            Toast.makeText(this, "press back again to exit", Toast.LENGTH_SHORT).show();
            backPressPending = 1;
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            finish();
        }
    }

    /**
     * The same two-step exit as onBackPressed, bound to a button and sharing the same flag.
     */
    public void bk(View v) {
        if (backPressPending == 0) {
            Toast.makeText(this, "press back again to exit", Toast.LENGTH_SHORT).show();
            backPressPending = 1;
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            finish();
        }
    }

    /**
     * Shows a coming-soon toast and opens nothing.
     */
    public void cc(View v) {
        Toast.makeText(this, "coming soon", Toast.LENGTH_SHORT).show();

    }

    /**
     * Starts the credit flow. On API 23+ with any permission in permissionList missing, it shows
     * permissionAlert and stops. Otherwise, with READ_PHONE_STATE granted, it builds deviceInfo
     * and either runs the KYC check for a known eid or starts OTP registration. Below API 23 the
     * same steps run without the runtime check. Any exception is printed and the flow stops.
     */
    public void ccfunction() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasPermissions(this, permissionList)) {
                    permissionAlert();
                } else {
                    TelephonyManager mTelephonyManager;
                    mTelephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                    // A direct check on READ_PHONE_STATE before TelephonyManager is used; if the
                    // permission is missing, the method returns without any message.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    try {
                        String IMEINumber_SIM1 = "" + mTelephonyManager.getDeviceId();
                        String IMEINumber_SIM2 = "" + mTelephonyManager.getSimSerialNumber();
                        // deviceInfo is the manufacturer, model, release and the name of the
                        // VERSION_CODES field at index SDK_INT, so it depends on the reflective
                        // field order. Any failure stores NA instead. RegisterOtp and LoginSend
                        // send it as device_id.
                        deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
                    } catch (Exception e) {
                        e.printStackTrace();
                        deviceInfo = "NA";
                    }
                    // A stored eid means an account already exists, so the eid is reread from a
                    // fresh session object and the KYC check runs. Otherwise registration starts
                    // with RegisterOtp.
                    if (!TextUtils.isEmpty(spotMoneyEid)) {
                        spotMoneySession = new com.mellenix.in.SpotMoney.SessionManagerSpotMoneyC(MainActivity.this);
                        HashMap<String, String> user = spotMoneySession.getUserDetails();
                        spotMoneyEid = user.get("eid");
                        new check_kyc_details().execute();
                    } else {
                        new RegisterOtp().execute();
                    }
                }
            } else {
                TelephonyManager mTelephonyManager;
                mTelephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                String IMEINumber_SIM1 = "" + mTelephonyManager.getDeviceId();
                String IMEINumber_SIM2 = "" + mTelephonyManager.getSimSerialNumber();
                // Unlike the API 23+ branch, a failure here is not replaced by NA; the outer catch
                // ends the flow instead.
                deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
                if (!TextUtils.isEmpty(spotMoneyEid)) {
                    spotMoneySession = new com.mellenix.in.SpotMoney.SessionManagerSpotMoneyC(MainActivity.this);
                    HashMap<String, String> user = spotMoneySession.getUserDetails();
                    spotMoneyEid = user.get("eid");
                    new check_kyc_details().execute();
                } else {
                    new RegisterOtp().execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cms(View v) {
        startActivity(new Intent(MainActivity.this, MainActivity_tab.class));
    }

    /**
     * The same flow as ccfunction, run by Amt when the screen was opened with the CreditPay extra.
     * The one difference is that missing permissions are requested directly, without the
     * explanatory dialog.
     */
    public void creditpay() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasPermissions(this, permissionList)) {
                    // After the request the method ends without building deviceInfo or starting a
                    // task.
                    ActivityCompat.requestPermissions(this, permissionList, permissionRequestCode);
                } else {
                    TelephonyManager mTelephonyManager;
                    mTelephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    try {
                        String IMEINumber_SIM1 = "" + mTelephonyManager.getDeviceId();
                        String IMEINumber_SIM2 = "" + mTelephonyManager.getSimSerialNumber();
                        deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
                    } catch (Exception e) {
                        e.printStackTrace();
                        deviceInfo = "NA";
                    }
                    if (!TextUtils.isEmpty(spotMoneyEid)) {
                        spotMoneySession = new com.mellenix.in.SpotMoney.SessionManagerSpotMoneyC(MainActivity.this);
                        HashMap<String, String> user = spotMoneySession.getUserDetails();
                        spotMoneyEid = user.get("eid");
                        new check_kyc_details().execute();
                    } else {
                        new RegisterOtp().execute();
                    }
                }
            } else {
                TelephonyManager mTelephonyManager;
                mTelephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                String IMEINumber_SIM1 = "" + mTelephonyManager.getDeviceId();
                String IMEINumber_SIM2 = "" + mTelephonyManager.getSimSerialNumber();
                deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
                if (!TextUtils.isEmpty(spotMoneyEid)) {
                    spotMoneySession = new com.mellenix.in.SpotMoney.SessionManagerSpotMoneyC(MainActivity.this);
                    HashMap<String, String> user = spotMoneySession.getUserDetails();
                    spotMoneyEid = user.get("eid");
                    new check_kyc_details().execute();
                } else {
                    new RegisterOtp().execute();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * OTP dialog for an already registered number, opened when ForgetOtp succeeds. A 60 s
     * countdown ticking once a second keeps the resend text disabled; 45300 ms left shows 45
     * seconds, and when the countdown ends the text becomes clickable. Verify needs internetState
     * 1 and at least four characters, then hides the keyboard, closes the dialog and runs
     * LoginSendAlready. Resend closes the dialog and runs ForgetOtp, which reopens it on success.
     */
    public void dialogshow_otp() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.sp_custome_dialog_otp, null);
        builder.setView(view);
        otpInput = (EditText) view.findViewById(R.id.inputOtp);
        ImageView canc = (ImageView) view.findViewById(R.id.canc);
        otpResendText = (TextView) view.findViewById(R.id.rsend);
        Button buttonverify = (Button) view.findViewById(R.id.btn_verify_otp);
        final AlertDialog alertDialog = builder.create();
        CountDownTimer cT = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                otpResendText.setClickable(false);
                otpResendText.setText("OTP has been sent to " + mobile + " Resend Otp In: " + millisUntilFinished / 1000 + " seconds");
            }

            public void onFinish() {
                otpResendText.setText("OTP has been sent to " + mobile + " ( Click here for resend otp)");
                otpResendText.setClickable(true);

            }
        };
        cT.start();
        buttonverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (internetState == 1) {
                        // Stored in a field because LoginSendAlready reads enteredOtp from the
                        // activity when it builds its request.
                        enteredOtp = otpInput.getText().toString();
                        if (enteredOtp.length() >= 4) {
                            try {
                                InputMethodManager inputManager = (InputMethodManager)
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                // getCurrentFocus may be null; the empty catch lets the flow
                                // continue either way.
                                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {

                            }
                            alertDialog.cancel();
                            new LoginSendAlready().execute();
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
        canc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        otpResendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                new ForgetOtp().execute();
            }
        });

        alertDialog.show();
        // Called after show, so back presses and outside taps cannot close the dialog; only the
        // cancel icon, verify or resend do.
        alertDialog.setCancelable(false);
    }

    /**
     * The same dialog for a new registration, opened when RegisterOtp succeeds or when
     * SendOtpRegMatch reports an invalid OTP. Verify runs SendOtpRegMatch with enteredOtp. Resend
     * runs RegisterOtp again, which stores a new registerReferenceNo.
     */
    public void dialogshow_otp_Ipmatch() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.sp_custome_dialog_otp, null);
        builder.setView(view);
        otpInput = (EditText) view.findViewById(R.id.inputOtp);
        ImageView canc = (ImageView) view.findViewById(R.id.canc);
        otpResendText = (TextView) view.findViewById(R.id.rsend);
        Button buttonverify = (Button) view.findViewById(R.id.btn_verify_otp);
        final AlertDialog alertDialog = builder.create();
        CountDownTimer cT = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                otpResendText.setClickable(false);
                otpResendText.setText("OTP has been sent to " + mobile + " Resend Otp In: " + millisUntilFinished / 1000 + " seconds");
            }

            public void onFinish() {
                otpResendText.setText("OTP has been sent to " + mobile + " ( Click here for resend otp)");
                otpResendText.setClickable(true);

            }
        };
        cT.start();
        buttonverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (internetState == 1) {
                        enteredOtp = otpInput.getText().toString();
                        if (enteredOtp.length() >= 4) {
                            try {
                                InputMethodManager inputManager = (InputMethodManager)
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {

                            }
                            alertDialog.cancel();
                            new SendOtpRegMatch().execute();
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
        canc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        otpResendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                new RegisterOtp().execute();
            }
        });

        alertDialog.show();
        alertDialog.setCancelable(false);
    }

    public void dmt(View v) {
        startActivity(new Intent(MainActivity.this, Dmt_Number_Check.class));
    }

    public void dth(View v) {
        startActivity(new Intent(MainActivity.this, DTHS.class));
    }

    public void elect(View v) {
        startActivity(new Intent(MainActivity.this, Electricity_State.class));

    }

    public void fmode(View v) {
        Toast.makeText(MainActivity.this, "Coming Soon", Toast.LENGTH_SHORT).show();
    }

    /**
     * Downtime dialog shown by Amt when maintenance is 0; its only button finishes the activity.
     */
    public void maintain() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Due To Technical Error Service is Temporarily Down!")
                .setCancelable(false)
                .setPositiveButton("Try After Some Time", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("Application Down Time!");
        alert.show();
        alert.setCancelable(false);
    }

    public void mb(View v) {
        startActivity(new Intent(MainActivity.this, Mobiles.class));
    }

    public void mw(View v) {
        startActivity(new Intent(MainActivity.this, BankDetails.class));
    }

    public void note(View v) {
        notidlg();
    }

    /**
     * Shows the notice text from the last balance response. Before Amt has parsed one, the field
     * is null and the text view shows nothing.
     */
    public void notidlg() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.activity_notification, null);
        builder.setView(view);
        TextView txtbal = (TextView) view.findViewById(R.id.txtnoti);
        ImageView canc = (ImageView) view.findViewById(R.id.canc);
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        txtbal.setText(notificationMessage);
        canc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(false);
    }

    /**
     * Order matters here. Session ids, the push token, apiToken and creditPayPending must all be
     * set before the Amt call at the end, because Amt posts them and reads the flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        walletBalanceText = (TextView) findViewById(R.id.wbal);
        marqueeText = (TextView) findViewById(R.id.marqtxt);
        marqueeText.setSelected(true);
        creditPayPending = 0;
        webView = (WebView) findViewById(R.id.webv);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        sessionManager = new SessionManager(this);
        HashMap<String, String> userDetails = sessionManager.getUserDetails();
        employeeId = userDetails.get("eid");
        employeeName = userDetails.get("emp_name");
        mobile = userDetails.get("mob");
        // Built from the session name and posted as the registration email by RegisterOtp.
        generatedEmail = employeeName + "@gmail.com";
        loginSession = new com.mellenix.in.SpotMoney.SessionManagerSpotMoneyC(this);
        try {
            spotMoneySession = new com.mellenix.in.SpotMoney.SessionManagerSpotMoneyC(this);
            HashMap<String, String> user = spotMoneySession.getUserDetails();
            spotMoneyEid = user.get("eid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        try {
            // versionName must parse as a number; Amt compares the result with the server's
            // appversion.
            installedAppVersion = Double.parseDouble(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            // The created player is released at once, so no sound plays.
            MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.ssound);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // May be null; every request that sends ftoken substitutes an empty string for null.
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
            AnimationUtils.loadAnimation(this, R.anim.shake);
            ImageView noteImage = (ImageView) findViewById(R.id.note);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getStringExtra returns null when the extra is absent. The resulting exception is
            // caught and creditPayPending stays 0.
            if (getIntent().getStringExtra("CreditPay").equals("CreditPay")) {
                creditPayPending = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces the plain client set above. It shows the loading bar while a page loads and
        // hides it when loading finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingBar.setVisibility(View.VISIBLE);
                loadingBar.bringToFront();
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            // apiToken is assigned only when this signature lookup completes without an exception.
            Signature[] signatures = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES).signatures;
            ((RSAPublicKey) ((X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()))).getPublicKey())
                    .getModulus().hashCode();
            apiToken = "YOUR_SIGNATURE_TOKEN";
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadUrl("https://www.payportal.example");
        // The balance fetch runs last, once every field it posts has been read.
        new Amt().execute();
    }

    /**
     * Stops connectivity broadcasts while paused; paired with the registration in onResume.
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
     * Restarts the slider from page 0 on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        currentPage = 0;
        initSlider();
    }

    /**
     * Stops the slider ticks while the screen is not visible; onStart schedules a new timer.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Request code and permission set used by permissionAlert and creditpay. hasPermissions must
     * report all six as granted before the credit flow continues.
     */
    public int permissionRequestCode = 1;
    public String[] permissionList = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Shared loader. Each task's onPreExecute replaces it, and its onPostExecute or failure path
     * dismisses whichever loader is current. In a chain, the next task's loader therefore replaces
     * one that has already been dismissed.
     */
    public AlertDialog progressDialog;

    /**
     * Explains why permissions are needed before asking. Proceed requests permissionList with
     * permissionRequestCode, Cancel closes the shared loader, and both buttons close this alert.
     */
    public void permissionAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("App Permission Required for Credit Cash.(without permission you are unable to use this function) if you are 'Deny' or select 'Deny & don't ask again' then in future you can do same from support section.");
        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(MainActivity.this, permissionList, permissionRequestCode);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                progressDialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    public void profile(View v) {
        startActivity(new Intent(MainActivity.this, MyAccount.class));
    }

    /**
     * Reloads the balance, version and notice by running Amt again.
     */
    public void ref(View v) {
        new Amt().execute();
    }

    public void sp(View v) {
        startActivity(new Intent(MainActivity.this, ContactUs.class));
    }

    public void th(View v) {
        startActivity(new Intent(MainActivity.this, Histories.class));
    }

    /**
     * Update prompt shown by Amt when the server version is higher. Its button opens the store
     * listing and finishes the activity; the dialog cannot be dismissed any other way.
     */
    public void updateapp() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Kindly Update Your APP By Clicking on Below Link!")
                .setCancelable(false)
                .setPositiveButton("UPDATE APP", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.mellenix.in"));
                        startActivity(intent);
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("Update Required!");
        alert.show();
        alert.setCancelable(false);
    }

    public void wc(View v) {
        startActivity(new Intent(MainActivity.this, BalanceRequestCredit.class));
    }

    /**
     * Opens a fixed chat link. If no app can handle it, the exception is printed and nothing else
     * happens.
     */
    public void wlink(View v) {
        try {
            Uri uri = Uri.parse("https://wa.me/+919000000000");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ylink(View v) {
        Toast.makeText(MainActivity.this, "Coming Soon", Toast.LENGTH_SHORT).show();
    }

    /**
     * Blocked-account dialog whose only button finishes the activity.
     */
    public void youblock() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your account has been blocked, kindly contact our team via call or whatsapp on +91 9000000000.")
                .setCancelable(false)
                .setPositiveButton("CLOSE APP", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle("Your Account Blocked!");
        alert.show();
        alert.setCancelable(false);
    }

    /**
     * Requests an OTP for an already registered number. Started by the resend text of
     * dialogshow_otp, or by RegisterOtp when the number is already registered.
     */
    public class ForgetOtp extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            View view  = getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null);
            builder.setView(view);
            progressDialog = builder.create();
            progressDialog.show();
            progressDialog.setCancelable(false);
            try {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {

            }
        }

        /**
         * Posts the mobile number with the API token, using 120 s connect, write and read
         * timeouts. Any exception closes the loader, shows a toast on the UI thread and returns
         * null, which onPostExecute treats as no response.
         */
        @Override
        public String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("mobile", mobile)
                        .add("token", "YOUR_API_TOKEN")
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(com.mellenix.in.SpotMoney.URLS.forgetOtp);
                builder.post(formBody);
                Request request = builder.build();
                Response response = okHttpClient.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Kindly Check Transaction Status", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        /**
         * Reads result[0]. Status 0 shows msg; status 1 keeps refno and id for LoginSendAlready
         * and opens the OTP dialog. Any other status, or an empty response, only closes the
         * loader.
         */
        @Override
        public void onPostExecute(final String response) {
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    JSONObject jsonObjectResult = jsonArray.getJSONObject(0);
                    forgetStatus = jsonObjectResult.optString("status").toString();
                    apiMessage = jsonObjectResult.optString("msg").toString();

                    if (forgetStatus.equals("0")) {
                        Toast.makeText(MainActivity.this, apiMessage, Toast.LENGTH_LONG).show();
                    }
                    if (forgetStatus.equals("1")) {
                        referenceNo = jsonObjectResult.optString("refno").toString();
                        userId = jsonObjectResult.optString("id").toString();
                        dialogshow_otp();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Verifies the registration OTP, sending registerReferenceNo, userId and enteredOtp.
     */
    public class SendOtpRegMatch extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            View view  = getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null);
            builder.setView(view);
            progressDialog = builder.create();
            progressDialog.show();
            progressDialog.setCancelable(false);
        }


        /**
         * Same timeouts and failure handling as ForgetOtp: a failed request closes the loader,
         * shows a toast and returns null.
         */
        @Override
        public String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("token", "YOUR_API_TOKEN")
                        .add("refno", registerReferenceNo)
                        .add("id", userId)
                        .add("otp", enteredOtp)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(com.mellenix.in.SpotMoney.URLS.registerAdd);
                builder.post(formBody);
                Request request = builder.build();
                Response response = okHttpClient.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Kindly Check Transaction Status", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        /**
         * Status 0 reports an invalid OTP and reopens the registration dialog for another try.
         * Status 1 hides the keyboard and logs in with LoginSend.
         */
        @Override
        public void onPostExecute(final String response) {
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.optJSONArray("result");
                    JSONObject jsonObjectResult = jsonArray.getJSONObject(0);
                    apiStatus = jsonObjectResult.optString("status").toString();
                    if (apiStatus.equals("0")) {
                        Toast.makeText(MainActivity.this, "Invalid otp", Toast.LENGTH_LONG).show();
                        dialogshow_otp_Ipmatch();
                    }
                    if (apiStatus.equals("1")) {
                        try {
                            InputMethodManager inputManager = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {

                        }
                        new LoginSend().execute();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirms the OTP for an existing number, posting the derived password with referenceNo and
     * userId. On status 1 it logs in through LoginSend; otherwise it shows msg.
     */
    public class LoginSendAlready extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                // The password is the mobile number plus the same fixed suffix that RegisterOtp
                // and LoginSend send, so changing it in one request means changing it in all
                // three.
                RequestBody formBody = new FormBody.Builder()
                        .add("password",mobile+"842")
                        .add("otp",enteredOtp)
                        .add("refno", referenceNo)
                        .add("id",userId)
                        .add("token", "YOUR_API_TOKEN")
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(com.mellenix.in.SpotMoney.URLS.forgotPassword);
                builder.post(formBody);
                Request request = builder.build();
                Response response = okHttpClient.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Kindly Check Transaction Status", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            View view  = getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null);
            builder.setView(view);
            progressDialog = builder.create();
            progressDialog.show();
            progressDialog.setCancelable(false);

        }
        @Override
        public void onPostExecute(final String response) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            try {
                if(!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.getJSONArray("result");
                    JSONObject jsonObjectResult=jsonArray.getJSONObject(0);
                    responseStatus=jsonObjectResult.optString("status").toString();
                    apiMessage=jsonObjectResult.optString("msg").toString();
                    if(responseStatus.equals("1")){
                        new LoginSend().execute();
                    }else {
                        Toast.makeText(MainActivity.this,apiMessage,Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs in with the mobile number, the derived password, deviceInfo and the push token, using
     * the same timeouts and failure handling as the other tasks.
     */
    public class LoginSend extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("mobile", mobile)
                        .add("password", mobile + "842")
                        .add("device_id", deviceInfo)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", "YOUR_API_TOKEN")
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(com.mellenix.in.SpotMoney.URLS.loginSend);
                builder.post(formBody);
                Request request = builder.build();
                Response response = okHttpClient.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Kindly Check Transaction Status", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            View view  = getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null);
            builder.setView(view);
            progressDialog = builder.create();
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        /**
         * On status 1, the returned uid, email, mobile_no and name are saved to loginSession, the
         * eid is reread from a new session object and the KYC check runs. Status 0 shows msg.
         */
        @Override
        public void onPostExecute(final String response) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    JSONObject jsonObjectResult = jsonArray.getJSONObject(0);
                    responseStatus = jsonObjectResult.optString("status").toString();
                    apiMessage = jsonObjectResult.optString("msg").toString();
                    if (responseStatus.equals("0")) {
                        Toast.makeText(MainActivity.this, apiMessage, Toast.LENGTH_LONG).show();
                    }
                    if (responseStatus.equals("1")) {
                        responseMessage = jsonObjectResult.optString("status").toString();
                        userId = jsonObjectResult.optString("uid").toString();
                        userEmail = jsonObjectResult.optString("email").toString();
                        mobileNumber = jsonObjectResult.optString("mobile_no").toString();
                        userName = jsonObjectResult.optString("name").toString();
                        loginSession.createLoginSession(userEmail, userName, mobileNumber, userId);
                        spotMoneySession = new com.mellenix.in.SpotMoney.SessionManagerSpotMoneyC(MainActivity.this);
                        HashMap<String, String> user = spotMoneySession.getUserDetails();
                        spotMoneyEid = user.get("eid");
                        new check_kyc_details().execute();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server whether the user stored under spotMoneyEid has completed KYC. A failed
     * request prints the error, closes the loader and returns null.
     */
    public class check_kyc_details extends AsyncTask<String, String, String> {
        private check_kyc_details() {
        }

        @Override
        public String doInBackground(String... f_url) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("user_id", spotMoneyEid)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(com.mellenix.in.SpotMoney.URLS.checkUuserKyc);
                builder.post(formBody);
                Request request = builder.build();
                Response response = okHttpClient.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            return null;

        }

        /**
         * Only result[0] is read, because the loop runs once. Status 1 opens the MainActivity in
         * the sub-package; any other status opens KYCActivity, and a malformed response also opens
         * KYCActivity. The loader is dismissed before navigating.
         */
        @Override
        public void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            try {
                if (!TextUtils.isEmpty(file_url)) {
                    JSONObject jsonObj = new JSONObject(file_url);
                    JSONArray jsonArray = jsonObj.getJSONArray("result");
                    if (jsonArray != null) {
                        for (int i = 0; i < 1; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("msg");
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (status.equals("1")) {
                                Intent i1 = new Intent(MainActivity.this, com.mellenix.in.SpotMoney.MainActivity.class);
                                startActivity(i1);
                            } else {
                                Intent i1 = new Intent(MainActivity.this, KYCActivity.class);
                                startActivity(i1);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Intent i1 = new Intent(MainActivity.this, KYCActivity.class);
                startActivity(i1);
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            View view  = getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null);
            builder.setView(view);
            progressDialog = builder.create();
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Fetches the balance, status, app version, maintenance flag and notice text for employeeId,
     * authenticated with apiToken and sending the push token. Started from onCreate and from the
     * refresh handler.
     */
    public class Amt extends AsyncTask<String, String, String> {
        private Amt() {
        }

        @Override
        public String doInBackground(String... f_url) {
            OkHttpClient client = new OkHttpClient();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", employeeId)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", apiToken)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.getBal);
                builder.post(formBody);
                Request request = builder.build();
                Response response = okHttpClient.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        /**
         * An empty response ends here. A JSON error leaves the previous field values in place, and
         * the checks below then act on those values.
         */
        @Override
        public void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // no response when the request failed
            if (TextUtils.isEmpty(file_url)) {
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(file_url);
                JSONArray jsonArray = jsonObj.getJSONArray("result");
                JSONObject jsonObjectResult = jsonArray.getJSONObject(0);
                apiStatus = jsonObjectResult.optString("status").toString();
                apiMessage = jsonObjectResult.optString("msg").toString();
                walletBalance = jsonObjectResult.optString("balance").toString();
                // optDouble gives NaN when appversion is missing or not numeric. NaN >
                // installedAppVersion is false, so no update dialog appears.
                serverAppVersion = jsonObjectResult.optDouble("appversion");
                maintenanceFlag = jsonObjectResult.optString("maintenance").toString();
                notificationMessage = jsonObjectResult.optString("notimsg").toString();
                checkFlag = "0";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // On API 24+ the balance is grouped and rounded to a whole number, so 12345.67
                // becomes 12,346. Below that, the raw string is shown. A non-numeric balance
                // throws here and is caught, leaving the text unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DecimalFormat df = new DecimalFormat("#,###");
                    double myNumber1 = Double.parseDouble(walletBalance);
                    walletBalance = df.format(myNumber1);
                }
                walletBalanceText.setText("₹" + walletBalance);
                marqueeText.setText(notificationMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Status 0 is treated as an expired session: the MainData preferences are cleared,
            // Login starts in a fresh task and this screen is finished.
            if ("0".equals(apiStatus)) {
                SharedPreferences preferences = getSharedPreferences("MainData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
                Intent startMain = new Intent(getApplicationContext(), Login.class);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(startMain);
                finish();
                Toast.makeText(MainActivity.this, "Session Expire,Kindly Login", Toast.LENGTH_SHORT).show();
            }
            // A server version higher than installedAppVersion shows the update dialog; for
            // example, 2.6 against 2.5 triggers it.
            if (serverAppVersion > installedAppVersion) {
                updateapp();
            }
            // A maintenance value of 0 shows the downtime dialog.
            if ("0".equals(maintenanceFlag)) {
                maintain();
            }
            "0".equals(checkFlag);
            // The deferred credit flow runs at most once, because the flag is cleared before
            // creditpay starts.
            if (creditPayPending == 1) {
                creditPayPending = 0;
                creditpay();
            }
        }

        /**
         * Uses a different loader layout from the OTP and KYC tasks.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            View view  = getLayoutInflater().inflate(R.layout.custome_dialog_loader, null);
            builder.setView(view);
            progressDialog = builder.create();
            progressDialog.show();
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Starts registration for a number that has no stored eid.
     */
    public class RegisterOtp extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            View view  = getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null);
            builder.setView(view);
            progressDialog = builder.create();
            progressDialog.show();
            progressDialog.setCancelable(false);
        }


        @Override
        public String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                // Registration sends employeeName, mobile, the derived password, generatedEmail,
                // deviceInfo and the push token.
                RequestBody formBody = new FormBody.Builder()
                        .add("name", employeeName)
                        .add("mobile", mobile)
                        .add("password", mobile + "842")
                        .add("email", generatedEmail)
                        .add("device_id", deviceInfo)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", "YOUR_API_TOKEN")
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(com.mellenix.in.SpotMoney.URLS.registerOtp);
                builder.post(formBody);
                Request request = builder.build();
                Response response = okHttpClient.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Kindly Check Transaction Status", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        /**
         * Status 0 with the exact message for an already registered number switches to the
         * ForgetOtp path; other status 0 messages are shown. Status 1 stores refno as
         * registerReferenceNo and id as userId, then opens the registration OTP dialog.
         */
        @Override
        public void onPostExecute(final String response) {
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    JSONObject jsonObjectResult = jsonArray.getJSONObject(0);
                    responseStatus = jsonObjectResult.optString("status").toString();
                    responseMessage = jsonObjectResult.optString("msg").toString();

                    if (responseStatus.equals("0")) {
                        if (responseMessage.equals("Mobile Number already Register!")) {
                            new ForgetOtp().execute();
                        } else {
                            Toast.makeText(MainActivity.this, responseMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (responseStatus.equals("1")) {
                        responseMessage = jsonObjectResult.optString("msg").toString();
                        registerReferenceNo = jsonObjectResult.optString("refno").toString();
                        userId = jsonObjectResult.optString("id").toString();
                        dialogshow_otp_Ipmatch();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
