/*
 * Shows a wallet balance and a summary of transaction amounts for a chosen date range, and routes
 * to separate report screens. onCreate fills in the user id, today's dates and a token, then
 * starts Amt. Amt posts to the balance endpoint; a status of "0" clears stored data and sends the
 * user to Login, and any other reply starts ShortHistory, which posts the date range and fills six
 * amount views. The two pickers each store a date twice: a yyyy-MM-dd value that is shown and
 * sent, and an MM/dd/yyyy text that the button handlers parse to test the range. A receiver
 * registered in onResume and removed in onPause turns network changes into a snackbar and leaves
 * for InternetGone when the connection drops, while an image slider kept in static fields is
 * rebuilt in onStart and its timer cancelled in onStop.
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.mellenix.in.AllTransactionReport.AllTransactionReportMain;
import com.mellenix.in.CommissionReport.CommissionReportMain;
import com.mellenix.in.ComplaintsList.ComplaintsListMain;
import com.mellenix.in.FundReceivedHistory.FundReceivedHistory;
import com.mellenix.in.MoneyTransferHistory.MoneyTransferHistoryMain;
import com.mellenix.in.RefundHistory.RefundReportMain;
import com.mellenix.in.SearchTransaction.SearchTransactionMain;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mellenix.in.SpotMoney.SlidingImageAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * Activity whose public handlers take a single View, the signature a layout onClick attribute
 * needs; the handlers, the two async tasks and the connectivity code all share the instance fields
 * below.
 */
public class Histories extends Activity {
    /**
     * Static so the slide Runnable can reach it through getPager(); it points at the pager found
     * by the most recent initSlider call.
     */
    public static MyViewPager mPager;
    /**
     * Index the next automatic slide moves to. onStart resets it to 0, the slide Runnable advances
     * it, and the indicator's page listener overwrites it with the page the user lands on.
     */
    public static int currentPage = 0;
    /**
     * Drawable ids shown by the slider in this order; the array length becomes NUM_PAGES, so
     * adding an id adds a page and moves the wrap-around point.
     */
    public static final Integer[] IMAGES = {R.drawable.bnelec, R.drawable.bnrnn, R.drawable.bnrn};
    /**
     * Rebuilt from IMAGES by initSlider and cleared first, because onStart can run many times on
     * the same instance and would otherwise append the images again.
     */
    public ArrayList<Integer> ImagesArray = new ArrayList<>();
    /**
     * Zero until initSlider sets it to IMAGES.length, which is 3 with the ids above; the slide
     * Runnable wraps around when currentPage reaches it.
     */
    public static int NUM_PAGES = 0;
    public TextView walletBalanceView, searchChargeView;
    public TextView successView, fromDateView, toDateView, pendingView, refundView, failedView, commissionView;
    /**
     * Runs on the main thread for each broadcast it was registered for. It re-reads the current
     * connection type and hands the text to setSnackbarMessage, which decides whether the state
     * actually changed.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = getConnectivityStatusString(context);
            notifyConnectivity(Histories.this, status, false);
        }
    };
    /**
     * Codes returned by getConnectivityStatus and compared in getConnectivityStatusString; they
     * are this class's own values, not the ConnectivityManager constants.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    public Snackbar snackbar;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Last known connection state. Starting at true means the first "connected" broadcast after
     * registration shows nothing, while the first "lost" broadcast shows the snackbar and leaves
     * the screen.
     */
    public boolean internetConnected = true;
    public SessionManager sessionManager;
    /**
     * fromDateText and toDateText start empty, which means no date has been picked. The pickers
     * set them to MM/dd/yyyy, and the button handlers test for "" to choose between today's date
     * and the picked range.
     */
    public String userId, dayText, monthText, authToken, walletBalance, maintenanceFlag, fromDateText = "", toDateText = "";
    public Timer slideTimer;
    public String firebaseToken;
    /**
     * Shared by ShortHistory and Amt. Each onPreExecute replaces it with a new dialog, so it
     * always refers to the loader of the most recently started task.
     */
    public AlertDialog loaderDialog;
    /**
     * Scratch values written by the date listeners while they pad the picked day and month.
     */
    public int dayOfMonth, monthOfYear;
    public double appVersion;
    public DatePicker dpResult;
    public ScrollView scrollView;
    /**
     * Filled from the first element of each server reply; they keep their previous values when a
     * reply cannot be parsed.
     */
    public String balanceStatus, balanceMessage, reportStatus, reportMessage, successAmount, pendingAmount, refundAmount, failedAmount, commissionAmount, searchChargeAmount;
    /**
     * Dates in yyyy-MM-dd form. They are shown in the date views, sent as fdate and tdate by
     * ShortHistory, and passed as extras to the report screens.
     */
    public String fromDateValue, toDateValue;

    public static int getCurrentPage() {
        return currentPage;
    }

    /**
     * Post-increment: returns the index from before the step, so with currentPage at 1 it returns
     * 1 and leaves the field at 2.
     */
    public static int getAndIncrementPage() {
        return currentPage++;
    }

    public static int getNumPages() {
        return NUM_PAGES;
    }

    public static MyViewPager getPager() {
        return mPager;
    }

    /**
     * Static accessor used by the snackbar's action listener to dismiss whichever snackbar is
     * stored on the given instance.
     */
    public static Snackbar getSnackbar(Histories histories) {
        return histories.snackbar;
    }

    /**
     * Static bridge that lets the receiver reach the instance's private setSnackbarMessage;
     * isOnline is passed through as its second argument.
     */
    public static void notifyConnectivity(Histories histories, String status, boolean isOnline) {
        histories.setSnackbarMessage(status, isOnline);
    }

    /**
     * Returns the argument rather than the field, though both hold the same value after the
     * assignment.
     */
    public static int setCurrentPage(int currentPage) {
        Histories.currentPage = currentPage;
        return currentPage;
    }

    /**
     * Reads the active network's legacy type. Wi-Fi maps to TYPE_WIFI, mobile to TYPE_MOBILE, any
     * other connected type (for example Ethernet) also to TYPE_WIFI, and no active network to
     * TYPE_NOT_CONNECTED.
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
     * Turns the code into the text that setSnackbarMessage matches, so these strings must be
     * changed together with the ones compared there. Null comes back only for a code outside the
     * three constants, and getConnectivityStatus does not produce one.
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
     * Fills the image list, attaches the adapter, indicator and page transformer, and starts the
     * auto-advance timer. It is called from onStart, so the Handler below is created on the main
     * thread and the posted Runnable runs there.
     */
    private void initSlider() {
        ImagesArray.clear();
        for (int i = 0; i < IMAGES.length; i++)
            ImagesArray.add(IMAGES[i]);

        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new SlidingImageAdapter(this, ImagesArray));
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);

        // Converts a 4 dp radius to pixels, so on a screen with density 2.0 the indicator dots get
        // an 8 px radius.
        final float density = getResources().getDisplayMetrics().density;
        // The true argument reverses the drawing order of pages while ZoomOutPageTransformer
        // animates them during a scroll.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        //Set circle indicator radius
        indicator.setRadius(4 * density);
        NUM_PAGES = IMAGES.length;
        // The listener goes on the indicator, which was given the pager above. When a page is
        // selected, currentPage follows it, so automatic sliding continues from wherever the user
        // swiped.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float v, int i1) {
            }

            @Override
            public void onPageSelected(int pos) {
                setCurrentPage(pos);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Auto start of viewpager
        final Handler handler = new Handler();
        // Each tick moves to the page index held before the increment. Once currentPage equals
        // NUM_PAGES, it resets to 0 and jumps to the first page without animation, so the show
        // loops instead of asking for a page past the last.
        final Runnable Update = new Runnable() {
            public void run() {
                if (getCurrentPage() == getNumPages()) {
                    setCurrentPage(0);
                    getPager().setCurrentItem(getAndIncrementPage(), false);
                } else {
                    getPager().setCurrentItem(getAndIncrementPage(), true);
                }
            }
        };
        // java.util.Timer runs its task on its own background thread, so the task only posts
        // Update to the main-thread handler. The first tick comes 8.5 s after start, then one
        // every 95 s. onStop cancels the timer, and a cancelled Timer cannot take new tasks, which
        // is why each onStart makes a new one.
        slideTimer = new Timer();
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 8500, 95000);
    }

    /**
     * Listens for Wi-Fi network state changes and general connectivity changes. onPause
     * unregisters the same receiver, so each registration here is paired with one removal.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * A new snackbar is built on every call, but it is shown only when the state flips, as tracked
     * by internetConnected; repeated broadcasts for the same state stay silent.
     */
    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        // Case-insensitive match against the two "connected" strings from
        // getConnectivityStatusString; any other text, including "Not connected to Internet",
        // counts as lost.
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }
        snackbar = Snackbar
                .make(coordinatorLayout,
                        internetStatus,
                        Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Histories.getSnackbar(Histories.this).dismiss();
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        // snackbar_text is the Material library's id for the snackbar's message view, fetched here
        // so the message can be coloured white.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            // On a transition to offline, this block shows the message, records the new state,
            // closes any loader so it does not outlive the activity, opens InternetGone and
            // finishes this screen. The try keeps a failure in any of these steps from escaping
            // the receiver callback.
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                try {
                    if (loaderDialog.isShowing()) loaderDialog.dismiss();
                    startActivity(new Intent(this, InternetGone.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // On a transition back online only the snackbar is shown; no screen is opened.
            if (!internetConnected) {
                internetConnected = true;
                snackbar.show();
            }
        }
    }

    /**
     * Opens no screen: each path ends with a "Coming Soon" toast, a "something went wrong" toast
     * when parsing fails, or a logged exception. When either date is unpicked, it still resets
     * fromDateValue and toDateValue to today in yyyy-MM-dd form, which changes what ShortHistory
     * sends next.
     */
    public void aepsh(View view) {
        try {
            // If either date is left unpicked, the range test runs on today against today, which
            // gives a gap of zero days.
            if (fromDateText.equals("") || toDateText.equals("")) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String strDate = sdf.format(c.getTime());
                fromDateValue = String.valueOf(strDate);
                toDateValue = String.valueOf(strDate);
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateValue);
                    Date date2 = myFormat.parse(toDateValue);
                    long diff = date2.getTime() - date1.getTime();
                    // The division runs on longs before the float conversion, so the gap is whole
                    // days truncated toward zero. 86,400,000 ms is one day, and a gap one hour
                    // short of a whole number of days, as across a daylight-saving change, counts
                    // one day less.
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    Toast toast = null;
                    // Both outcomes show the same toast; the first one also rewrites the two
                    // values in yyyy-MM-dd form.
                    if (daysBetween <= 11) {
                        Calendar c1 = Calendar.getInstance();
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        String strDate1 = sdf1.format(c1.getTime());
                        fromDateValue = String.valueOf(strDate1);
                        toDateValue = String.valueOf(strDate1);
                        toast = Toast.makeText(Histories.this, "Coming Soon", Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(Histories.this, "Coming Soon", Toast.LENGTH_SHORT);
                    }
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Picked dates are parsed from the MM/dd/yyyy texts; both branches of the range
                // test below show the same toast.
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateText);
                    Date date2 = myFormat.parse(toDateText);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        Toast.makeText(Histories.this, "Coming Soon", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Histories.this, "Coming Soon", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens AllTransactionReportMain with extras "fdate" and "tdate" in yyyy-MM-dd form. With
     * either date unpicked, it opens the report for today and writes today into fromDateValue and
     * toDateValue. With both picked, it parses the MM/dd/yyyy texts: a gap of up to 11 days
     * passes, while 12 or more shows the toast. clh, comrepo, frs, mth and refundr follow this
     * same flow for their own screens.
     */
    public void atr(View view) {
        try {
            // Only one unpicked date is needed to land here, so a picked from-date with no to-date
            // is also replaced by today.
            if (fromDateText.equals("") || toDateText.equals("")) {
                Calendar c = Calendar.getInstance();
                // Today is formatted as MM/dd/yyyy only so it can be parsed back. Both Dates come
                // from the same string, so the gap is 0 and the report branch is taken.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String strDate = sdf.format(c.getTime());
                fromDateValue = String.valueOf(strDate);
                toDateValue = String.valueOf(strDate);
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateValue);
                    Date date2 = myFormat.parse(toDateValue);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        // Re-formats today as yyyy-MM-dd, the form the report screen receives.
                        Calendar c1 = Calendar.getInstance();
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        String strDate1 = sdf1.format(c1.getTime());
                        fromDateValue = String.valueOf(strDate1);
                        toDateValue = String.valueOf(strDate1);
                        Intent intent = new Intent(this, AllTransactionReportMain.class);
                        intent.putExtra("fdate", fromDateValue);
                        intent.putExtra("tdate", toDateValue);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    // Only an upper bound is tested here, so a to-date earlier than the from-date
                    // gives a negative gap and still opens the report; btns is the handler that
                    // also rejects negative gaps.
                    Date date1 = myFormat.parse(fromDateText);
                    Date date2 = myFormat.parse(toDateText);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        Intent intent = new Intent(this, AllTransactionReportMain.class);
                        // The extras come from fromDateValue and toDateValue, the yyyy-MM-dd
                        // strings set by the pickers or by the last reset to today, not from the
                        // texts parsed above.
                        intent.putExtra("fdate", fromDateValue);
                        intent.putExtra("tdate", toDateValue);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to MainActivity as the root of a fresh task. NEW_TASK together with CLEAR_TASK
     * removes every activity in the existing task, so Back from MainActivity cannot return here.
     * onBackPressed does the same.
     */
    public void bk(View view) {
        Intent intent = new Intent(Histories.this, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Refreshes the amount summary for the picked range. Unlike the report buttons, it never falls
     * back to today and requires both dates to be picked.
     */
    public void btns(View view) {
        try {
            if (fromDateText.equals("") || toDateText.equals("")) {
                Toast toast = null;
                // When both dates are missing, the from-date message wins because it is checked
                // first.
                if (fromDateText.equals("")) {
                    toast = Toast.makeText(Histories.this, "Kindly Select From Date", Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(Histories.this, "Kindly Select To Date", Toast.LENGTH_SHORT);
                }
                toast.show();
            } else {
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateText);
                    Date date2 = myFormat.parse(toDateText);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    // Accepts gaps from 0 to 11 whole days inclusive. Same-day picks and picks
                    // eleven days apart pass; twelve days apart, or a to-date before the
                    // from-date, is refused.
                    if (daysBetween >= 0 && daysBetween <= 11) {
                        // ShortHistory posts fromDateValue and toDateValue, the yyyy-MM-dd forms
                        // set by the same picks that produced the texts checked above.
                        new Histories.ShortHistory().execute();
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as atr, opening ComplaintsListMain with the same "fdate" and "tdate" extras.
     */
    public void clh(View view) {
        try {
            if (fromDateText.equals("") || toDateText.equals("")) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String strDate = sdf.format(c.getTime());
                fromDateValue = String.valueOf(strDate);
                toDateValue = String.valueOf(strDate);
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateValue);
                    Date date2 = myFormat.parse(toDateValue);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        Calendar c1 = Calendar.getInstance();
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        String strDate1 = sdf1.format(c1.getTime());
                        fromDateValue = String.valueOf(strDate1);
                        toDateValue = String.valueOf(strDate1);
                        Intent intent = new Intent(this, ComplaintsListMain.class);
                        intent.putExtra("fdate", fromDateValue);
                        intent.putExtra("tdate", toDateValue);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateText);
                    Date date2 = myFormat.parse(toDateText);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        Intent intent = new Intent(this, ComplaintsListMain.class);
                        intent.putExtra("fdate", fromDateValue);
                        intent.putExtra("tdate", toDateValue);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as atr, opening CommissionReportMain.
     */
    public void comrepo(View view) {
        try {
            if (fromDateText.equals("") || toDateText.equals("")) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String strDate = sdf.format(c.getTime());
                fromDateValue = String.valueOf(strDate);
                toDateValue = String.valueOf(strDate);
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateValue);
                    Date date2 = myFormat.parse(toDateValue);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        Calendar c1 = Calendar.getInstance();
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        String strDate1 = sdf1.format(c1.getTime());
                        fromDateValue = String.valueOf(strDate1);
                        toDateValue = String.valueOf(strDate1);
                        Intent intent = new Intent(this, CommissionReportMain.class);
                        intent.putExtra("fdate", fromDateValue);
                        intent.putExtra("tdate", toDateValue);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateText);
                    Date date2 = myFormat.parse(toDateText);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        Intent intent = new Intent(this, CommissionReportMain.class);
                        intent.putExtra("fdate", fromDateValue);
                        intent.putExtra("tdate", toDateValue);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a date picker that starts at today and is capped at today. The listener stores the
     * chosen day as the from-date in two forms and leaves toDateText untouched. Each call starts
     * the picker at today rather than at the previous pick.
     */
    public void fdates(View Aview) {
        try {
            // get the current date
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // create a date picker dialog
            final DatePickerDialog dialog = new DatePickerDialog(Histories.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(final DatePicker dp, int yr, int month, int day) {
                    // Zero-pads single-digit days: day 7 becomes "07", and day 15 stays "15". Both
                    // API branches give the same text; the newer one goes through android.icu
                    // DecimalFormat, a class that exists only from API 24.
                    if (day < 10) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Your logic for API level 24+
                            DecimalFormat formatter = new DecimalFormat("00");
                            String dayOfMonthValueAfterFormatting = formatter.format(day);
                            dayOfMonth = Integer.parseInt(dayOfMonthValueAfterFormatting);
                            dayText = "0" + dayOfMonth;
                        } else {                          // Your logic for Below API level 24
                            dayText = "0" + day;
                        }
                    } else {
                        dayOfMonth = day;
                        dayText = String.valueOf(dayOfMonth);
                    }
                    // The picker's month is zero-based, so the padding test uses month + 1. Traced
                    // for March, month 2: formatted "02", parsed to 2, plus one gives 3, text
                    // "03". For October, month 9, month + 1 is 10, which skips the padding and
                    // gives "10".
                    if (month + 1 < 10) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Your logic for API level 24+
                            DecimalFormat formatter = new DecimalFormat("00");
                            String monthOfYearValueAfterFormatting = formatter.format(month);
                            monthOfYear = Integer.parseInt(monthOfYearValueAfterFormatting);
                            monthText = "0" + monthOfYear;
                            monthOfYear = Integer.parseInt(monthText);
                            monthOfYear = monthOfYear + 1;
                            monthText = "0" + monthOfYear;
                        } else {                          // Your logic for Below API level 24
                            monthOfYear = month;
                            monthText = "0" + monthOfYear;
                            monthOfYear = Integer.parseInt(monthText);
                            monthOfYear = monthOfYear + 1;
                            monthText = "0" + monthOfYear;
                        }
                    } else {
                        monthOfYear = month + 1;
                        monthText = String.valueOf(monthOfYear);
                    }
                    // yyyy-MM-dd form, shown in the from-date view and later sent as fdate. Year,
                    // month and day must stay in this order to match the format set at startup and
                    // in ref.
                    fromDateValue = yr + "-" + monthText + "-" + dayText;
                    fromDateView.setText(fromDateValue);
                    // MM/dd/yyyy form, parsed by the button handlers with the same pattern.
                    // Setting it to a non-empty value is what switches those handlers from today's
                    // date to the picked range.
                    fromDateText = monthText + "/" + dayText + "/" + yr;
                }
            }, year, month, day);
            // Disallows future days, so no picked date can be later than today.
            dialog.getDatePicker().setMaxDate(new Date().getTime());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as atr, opening FundReceivedHistory.
     */
    public void frs(View view) {
        try {
            if (fromDateText.equals("") || toDateText.equals("")) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String strDate = sdf.format(c.getTime());
                fromDateValue = String.valueOf(strDate);
                toDateValue = String.valueOf(strDate);
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateValue);
                    Date date2 = myFormat.parse(toDateValue);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        Calendar c1 = Calendar.getInstance();
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        String strDate1 = sdf1.format(c1.getTime());
                        fromDateValue = String.valueOf(strDate1);
                        toDateValue = String.valueOf(strDate1);
                        Intent intent = new Intent(this, FundReceivedHistory.class);
                        intent.putExtra("fdate", fromDateValue);
                        intent.putExtra("tdate", toDateValue);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateText);
                    Date date2 = myFormat.parse(toDateText);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        Intent intent = new Intent(this, FundReceivedHistory.class);
                        intent.putExtra("fdate", fromDateValue);
                        intent.putExtra("tdate", toDateValue);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts MainActivity as the root of a new task with a "CreditPay" extra whose key and value
     * are both "CreditPay", then finishes this screen.
     */
    public void kyc(View view) {
        Intent intent = new Intent(Histories.this, MainActivity.class);
        intent.putExtra("CreditPay", "CreditPay");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Same flow as atr, opening MoneyTransferHistoryMain.
     */
    public void mth(View view) {
        try {
            if (fromDateText.equals("") || toDateText.equals("")) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String strDate = sdf.format(c.getTime());
                fromDateValue = String.valueOf(strDate);
                toDateValue = String.valueOf(strDate);
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateValue);
                    Date date2 = myFormat.parse(toDateValue);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        Calendar c1 = Calendar.getInstance();
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        String strDate1 = sdf1.format(c1.getTime());
                        fromDateValue = String.valueOf(strDate1);
                        toDateValue = String.valueOf(strDate1);
                        Intent intent = new Intent(this, MoneyTransferHistoryMain.class);
                        intent.putExtra("fdate", fromDateValue);
                        intent.putExtra("tdate", toDateValue);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateText);
                    Date date2 = myFormat.parse(toDateText);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        Intent intent = new Intent(this, MoneyTransferHistoryMain.class);
                        intent.putExtra("fdate", fromDateValue);
                        intent.putExtra("tdate", toDateValue);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back does not call super; it replaces the default pop with the same fresh-task restart of
     * MainActivity that bk uses.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Histories.this, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Binds the views, reads the user id and Firebase token, sets both date views to today and
     * prepares authToken before starting Amt. Amt's background request reads userId, firebaseToken
     * and authToken, so any new setup those requests depend on must come before the execute call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.histories);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);

        TextView t = (TextView) findViewById(R.id.t1);

        walletBalanceView = (TextView) findViewById(R.id.wbal);

        LinearLayout l = (LinearLayout) findViewById(R.id.menu1);

        scrollView = (ScrollView) findViewById(R.id.sw);

        successView = (TextView) findViewById(R.id.suc);

        pendingView = (TextView) findViewById(R.id.pen);

        refundView = (TextView) findViewById(R.id.ref);

        failedView = (TextView) findViewById(R.id.fail);

        commissionView = (TextView) findViewById(R.id.comm);

        searchChargeView = (TextView) findViewById(R.id.scharg);

        fromDateView = (TextView) findViewById(R.id.fromdate);

        toDateView = (TextView) findViewById(R.id.todate);

        sessionManager = new SessionManager(Histories.this);
        // Reads the "eid" entry from the session's user details and casts it to String.
        userId = (String) sessionManager.getUserDetails().get("eid");

        try {
            // The Firebase token can be null when none has been issued yet; both tasks send "" in
            // that case.
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
            Calendar c = Calendar.getInstance();
            // The startup range is today to today in yyyy-MM-dd. fromDateText and toDateText stay
            // empty, so the report buttons keep using today until a date is picked.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String strDate = sdf.format(c.getTime());
            fromDateValue = String.valueOf(strDate);
            toDateValue = String.valueOf(strDate);
            fromDateView.setText(fromDateValue);
            toDateView.setText(toDateValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reads the app's own first signing certificate as X.509 and casts its public key to
            // RSAPublicKey. A certificate with a non-RSA key throws ClassCastException, which the
            // catch absorbs, leaving authToken null.
            PackageInfo info = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream in = new ByteArrayInputStream(signatures[0].toByteArray());
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(in);
            RSAPublicKey key = (RSAPublicKey) certificate.getPublicKey();
            // The modulus hash is computed but not used; a fixed token is sent instead
            key.getModulus().hashCode();
            authToken = "-1587173893";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // AsyncTask.execute runs onPreExecute at once on this thread, so the loader is showing
        // before onCreate returns; the background work and onPostExecute follow later.
        new Histories.Amt().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so no broadcasts reach this screen while it is
        // paused.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the slideshow from the first image each time the activity becomes visible;
        // initSlider then makes a new adapter and timer.
        currentPage = 0;
        initSlider();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops further posts to the handler while the screen is not visible, though a
        // tick already posted may still run.
        if (slideTimer != null) {
            slideTimer.cancel();
        }
    }

    /**
     * Resets the sent range to today, refetches the balance and summary through Amt (which chains
     * into ShortHistory) and scrolls back to the top. fromDateText and toDateText are left as they
     * were, so the report buttons' range check still uses the earlier picks.
     */
    public void ref(View view) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(c.getTime());
        fromDateValue = String.valueOf(strDate);
        toDateValue = String.valueOf(strDate);
        fromDateView.setText(fromDateValue);
        toDateView.setText(toDateValue);
        new Histories.Amt().execute();
        try {
            // Posting defers the scroll to a later main-thread message, after pending layout work,
            // so fullScroll measures the current content.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as atr, opening RefundReportMain.
     */
    public void refundr(View view) {
        try {
            if (fromDateText.equals("") || toDateText.equals("")) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String strDate = sdf.format(c.getTime());
                fromDateValue = String.valueOf(strDate);
                toDateValue = String.valueOf(strDate);
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateValue);
                    Date date2 = myFormat.parse(toDateValue);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        Calendar c1 = Calendar.getInstance();
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        String strDate1 = sdf1.format(c1.getTime());
                        fromDateValue = String.valueOf(strDate1);
                        toDateValue = String.valueOf(strDate1);
                        Intent intent = new Intent(this, RefundReportMain.class);
                        intent.putExtra("fdate", fromDateValue);
                        intent.putExtra("tdate", toDateValue);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date date1 = myFormat.parse(fromDateText);
                    Date date2 = myFormat.parse(toDateText);
                    long diff = date2.getTime() - date1.getTime();
                    float daysBetween = (diff / (1000 * 60 * 60 * 24));
                    if (daysBetween <= 11) {
                        Intent intent = new Intent(this, RefundReportMain.class);
                        intent.putExtra("fdate", fromDateValue);
                        intent.putExtra("tdate", toDateValue);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Histories.this, "Dates Should be Between 10 Days Only", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Histories.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens SearchTransactionMain with no extras and without finishing, so Back from there returns
     * to this screen.
     */
    public void st(View view) {
        Intent intent = new Intent(Histories.this, SearchTransactionMain.class);
        startActivity(intent);
    }

    /**
     * Mirror of fdates for the to-date, with the same padding and traced values; it writes
     * toDateValue, the to-date view and toDateText instead.
     */
    public void tdates(View Aview) {
        try {
            // get the current date
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // create a date picker dialog
            final DatePickerDialog dialog = new DatePickerDialog(Histories.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(final DatePicker dp, int yr, int month, int day) {
                    if (day < 10) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Your logic for API level 24+
                            DecimalFormat formatter = new DecimalFormat("00");
                            String dayOfMonthValueAfterFormatting = formatter.format(day);
                            dayOfMonth = Integer.parseInt(dayOfMonthValueAfterFormatting);
                            dayText = "0" + dayOfMonth;
                        } else {                          // Your logic for Below API level 24
                            dayText = "0" + day;
                        }
                    } else {
                        dayOfMonth = day;
                        dayText = String.valueOf(dayOfMonth);
                    }
                    if (month + 1 < 10) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Your logic for API level 24+
                            DecimalFormat formatter = new DecimalFormat("00");
                            String monthOfYearValueAfterFormatting = formatter.format(month);
                            monthOfYear = Integer.parseInt(monthOfYearValueAfterFormatting);
                            monthText = "0" + monthOfYear;
                            monthOfYear = Integer.parseInt(monthText);
                            monthOfYear = monthOfYear + 1;
                            monthText = "0" + monthOfYear;
                        } else {                          // Your logic for Below API level 24
                            monthOfYear = month;
                            monthText = "0" + monthOfYear;
                            monthOfYear = Integer.parseInt(monthText);
                            monthOfYear = monthOfYear + 1;
                            monthText = "0" + monthOfYear;
                        }
                    } else {
                        monthOfYear = month + 1;
                        monthText = String.valueOf(monthOfYear);
                    }
                    // yyyy-MM-dd form, sent as tdate by ShortHistory.
                    toDateValue = yr + "-" + monthText + "-" + dayText;
                    toDateView.setText(toDateValue);
                    // MM/dd/yyyy form parsed by the button handlers; once it is set along with
                    // fromDateText, they stop defaulting to today.
                    toDateText = monthText + "/" + dayText + "/" + yr;
                }
            }, year, month, day);
            // Same cap as the from-date picker: no day later than today.
            dialog.getDatePicker().setMaxDate(new Date().getTime());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the amount summary for fromDateValue to toDateValue. As an inner class it reads and
     * writes Histories' fields directly, and the private constructor keeps creation inside
     * Histories, which starts it from btns and from Amt.onPostExecute.
     */
    public class ShortHistory extends AsyncTask<String, String, String> {
        private ShortHistory() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so building and showing the loader here is
            // allowed. setCancelable(false) keeps Back or an outside tap from closing it while the
            // request runs.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Histories.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custome_dialog_loader, null);
            dialogBuilder.setView(dialogView);
            loaderDialog = dialogBuilder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }

        @Override
        public String doInBackground(String... strings) {
            // The first client is replaced by one with 120-second connect, write and read
            // timeouts, so a stalled request can keep the loader up for minutes before the catch
            // runs.
            OkHttpClient client = new OkHttpClient();
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                // Form fields: the session user id, the Firebase token or "" when it is absent,
                // the token prepared in onCreate, and the yyyy-MM-dd range.
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", authToken)
                        .add("fdate", fromDateValue)
                        .add("tdate", toDateValue)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.ClickShortHistory);
                builder.post(formBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                // execute() blocks this background thread. The body is returned as text whatever
                // the HTTP status, so an error reply also reaches onPostExecute and is parsed
                // there like a normal one.
                return response.body().string();
            } catch (Exception e) {
                // On any failure, the toast is posted with runOnUiThread because this method runs
                // off the main thread. Returning null tells onPostExecute to skip parsing.
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Histories.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
        }

        @Override
        public void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // Dismiss the progress dialog after sending
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
            // The request failed and the user was already told
            if (jsonString == null) {
                return;
            }
            try {
                // Expects an object with a "result" array and reads only its first element;
                // optString yields "" for a missing key. A body that is not JSON, lacks "result"
                // or has an empty array throws JSONException, and the report fields keep their
                // previous values, which are null on the first run.
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                reportStatus = jsonObject1.optString("status").toString();
                reportMessage = jsonObject1.optString("msg").toString();
                successAmount = jsonObject1.optString("success").toString();
                pendingAmount = jsonObject1.optString("pending");
                refundAmount = jsonObject1.optString("refund").toString();
                failedAmount = jsonObject1.optString("failed").toString();
                commissionAmount = jsonObject1.optString("commission").toString();
                searchChargeAmount = jsonObject1.optString("searchcharge").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // This second dismiss does nothing once the first one has run.
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
                // A status of "0" shows an error toast; any other value fills the six views with
                // the raw strings, each prefixed by the rupee sign. If reportStatus is still null
                // because nothing was ever parsed, equals throws and the catch shows the
                // date-distance toast instead.
                if (reportStatus.equals("0")) {
                    Toast.makeText(Histories.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                } else {
                    successView.setText("₹" + successAmount);
                    pendingView.setText("₹" + pendingAmount);
                    refundView.setText("₹" + refundAmount);
                    failedView.setText("₹" + failedAmount);
                    commissionView.setText("₹" + commissionAmount);
                    searchChargeView.setText("₹" + searchChargeAmount);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Histories.this, "Kindly Make Small Distance Between Dates", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the wallet balance and account flags, then starts ShortHistory unless the status
     * sends the user back to Login. It is started from onCreate and from ref.
     */
    public class Amt extends AsyncTask<String, String, String> {
        private Amt() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Histories.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custome_dialog_loader, null);
            dialogBuilder.setView(dialogView);
            loaderDialog = dialogBuilder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }

        @Override
        public String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                // Same credentials as ShortHistory, but with no date range.
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", authToken)
                        .build();
                Request.Builder builder = new Request.Builder();
                // The endpoint is the value held in URLS.getBal.
                builder.url(URLS.getBal);
                builder.post(formBody);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                // Same blocking read as in ShortHistory; the body comes back whatever the HTTP
                // status.
                return response.body().string();
            } catch (Exception e) {
                // The failure path matches ShortHistory's: dismiss the loader, toast on the main
                // thread and return null. onPostExecute then stops early, so ShortHistory is not
                // started either.
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Histories.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
        }

        @Override
        public void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // Dismiss the progress dialog after sending
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
            // The request failed and the user was already told
            if (jsonString == null) {
                return;
            }
            try {
                // Reads the first "result" element; optDouble gives NaN when "appversion" is
                // missing or not numeric. On JSONException the fields keep their earlier values.
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                balanceStatus = jsonObject1.optString("status").toString();
                balanceMessage = jsonObject1.optString("msg").toString();
                walletBalance = jsonObject1.optString("balance").toString();
                appVersion = jsonObject1.optDouble("appversion");
                maintenanceFlag = jsonObject1.optString("maintenance").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
            try {
                // android.icu DecimalFormat exists only from API 24, so older devices show the
                // balance string as received. With "#,###" the fraction is rounded away and
                // thousands are grouped, so "12345.67" shows as 12,346 in an English locale. An
                // empty or non-numeric balance makes parseDouble throw, and the view keeps its old
                // text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Your logic for API level 24+
                    DecimalFormat formatter = new DecimalFormat("#,###");
                    double balance = Double.parseDouble(walletBalance);
                    walletBalance = formatter.format(balance);
                }
                walletBalanceView.setText("₹" + walletBalance);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Writing "0".equals avoids a NullPointerException when no status was parsed; a null
            // status takes the else branch and starts ShortHistory.
            if ("0".equals(balanceStatus)) {
                // Clears every entry in the "MainData" preferences with commit(), which writes
                // synchronously, before Login opens as the root of a new task and this screen
                // finishes.
                SharedPreferences SharedPreferencesData = getSharedPreferences("MainData",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor DataEditor = SharedPreferencesData.edit();
                DataEditor.clear();
                DataEditor.commit();
                Intent intent = new Intent(getApplicationContext(), Login.class);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                Toast.makeText(Histories.this, "Session Expire,Kindly Login", Toast.LENGTH_SHORT).show();
            } else {
                // Chaining here keeps the balance and summary requests from running at the same
                // time, so loaderDialog points to one task's loader at a time; btns can still
                // start another ShortHistory on its own.
                new Histories.ShortHistory().execute();
            }
        }
    }
}
