/*
 * Shows the signed-in user's wallet balance and a table of transaction rows, and tracks
 * connectivity changes with a snackbar. onCreate finds the views, reads the user id from
 * SessionManager and starts Amt. Amt posts that id to the balance endpoint on a worker thread,
 * writes the parsed amount into amountView and then calls startLoadData. That path runs ghan,
 * which fills the invoices array, and then loadData, which rebuilds mTableLayout from it. A
 * receiver registered in onResume and unregistered in onPause drives setSnackbarMessage.
 * setSnackbarMessage uses the internetConnected flag so that only changes of state show a bar. A
 * bottom-sheet dialog leads on to an amount-entry dialog.
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWallet extends Activity {

    /**
     * Table rebuilt by loadData; found and set to stretch all columns in onCreate, so it must
     * exist before Amt finishes.
     */
    public TableLayout mTableLayout;

    /**
     * Written by ghan and read by loadData; it stays null until the first balance response has
     * been parsed.
     */
    public InvoiceData[] invoices;

    /**
     * Holds the "amt" value from the balance response; it is only set when the JSON parses.
     */
    public String walletAmount;

    public TextView amountView;

    /**
     * Starts true, so a connected broadcast shows no bar until a loss has been recorded first.
     */
    public boolean internetConnected = true;

    public Snackbar snackbar;
    // Declare a variable for the coordinator layout
    public CoordinatorLayout coordinatorLayout;

    /**
     * userId comes from the session map's "eid" entry and is sent as the "uid" form field;
     * enteredAmount holds the raw text accepted by getamnt2.
     */
    public String userId, enteredAmount;
    /**
     * Shared between Amt and onDestroy, so onDestroy can close a dialog that is still open when
     * the activity ends mid-request.
     */
    public ProgressDialog pDialog;
    public SessionManager sessionManager;

    /**
     * The View argument is not read; it only opens the bottom sheet, whose button then leads to
     * the amount dialog.
     */
    public void addmny(View view) {
       openBottomSheet();
    }

    /**
     * Fetches the wallet balance off the main thread; the result comes back to onPostExecute on
     * the main thread, where it is safe to touch views.
     */
    public class Amt extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            // The dialog is not cancelable, so the user waits until onPostExecute dismisses it,
            // whatever the response.
            pDialog = new ProgressDialog(MyWallet.this);
            pDialog.setMessage("Getting your wallet amount...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        public String doInBackground(String... params) {
            // Stays null if building, sending or reading the request throws, and onPostExecute
            // then skips all parsing.
            String responseStr = null;

            OkHttpClient client = new OkHttpClient();

            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url("https://wallet-api.example/recharge/app_json/wallet_balance");
                builder.post(formBody);

                Request request = builder.build();

                // execute() blocks until the response arrives, which is acceptable here only
                // because doInBackground runs on a worker thread.
                Response response = client.newCall(request).execute();
                responseStr = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return responseStr;
        }

        @Override
        public void onPostExecute(String responseStr) {
            // Dismissed before parsing, so the dialog closes even when the response is empty or
            // malformed.
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                // isEmpty is true for null as well as empty text, which covers the failed-request
                // case.
                if (!TextUtils.isEmpty(responseStr)) {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    // The expected shape is an object with a "result" array whose first element
                    // carries "amt". A missing key or an empty array throws a JSONException. That
                    // exception is caught below, leaving the amount text and the table unchanged.
                    JSONArray mainArray = jsonObj.getJSONArray("result");
                    JSONObject item = mainArray.getJSONObject(0);
                    // optString does not throw when "amt" is absent, unlike the getters used
                    // above.
                    walletAmount =  item.optString("amt").toString();

                    amountView.setText("₹"+walletAmount);

                    // The table is built only after a parsed balance, so any failure above leaves
                    // the table empty.
                    startLoadData();
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the amount-entry dialog and keeps the typed text in enteredAmount when the submit
     * button is pressed.
     */
    public void getamnt2() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MyWallet.this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        // Inflated with a null parent because the view's parent is the dialog window, which is set
        // through setView.
        View dialogView = inflater.inflate(R.layout.amt_popup, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView);
        // Get the AlertDialog from create()
        final AlertDialog btndialog = builder.create();
        btndialog.show();

        final Button mSummaryButton = (Button) dialogView.findViewById(R.id.btnSubmit);
        final EditText enterSlabs = (EditText) dialogView.findViewById(R.id.amt);

        mSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enteredAmount = enterSlabs.getText().toString();

                // Integer.valueOf("0") is 0, so this tests for empty input. Empty text shows a
                // toast and keeps the dialog open. Any other text, numeric or not, is stored and
                // the dialog closes.
                if (enteredAmount.length() == Integer.valueOf("0"))
                {
                    Toast.makeText(MyWallet.this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
                }
                else{

                    btndialog.cancel();
                }
            }
        });

    }

    /**
     * Fills invoices with 20 generated rows whose ids are 1 to 20, then draws them.
     */
    public void ghan() {

        invoices = new InvoiceData[20];

        for ( int i=0; i<20; i++) {
            InvoiceData inv = new InvoiceData();
            inv.id = i + 1;
            inv.invoiceNumber = inv.id;
            inv.amountDue = BigDecimal.valueOf(20.00);
            // The amount scales with the id; for id 3 it is 3 * 120.00 = 360.0, shown later as
            // "360.00".
            inv.invoiceAmount = BigDecimal.valueOf(inv.id * 120.00);
            inv.invoiceDate = new Date();

            inv.customerName = "Jane Sample";
            inv.customerAddress = "42, Example Road, Sampletown";

            invoices[i] = inv;
        }

        loadData();
    }

    /**
     * Rebuilds the whole table from invoices. It adds one header row, then one content row and one
     * divider row for each entry. Each content row has four cells: a number, a date, a vertical
     * text block and a vertical amount block.
     */
    public void loadData() {

        // getDimension returns pixels as a float, and the cast truncates it. The cells therefore
        // set these sizes with COMPLEX_UNIT_PX so that they are not scaled a second time.
        int headerTextSize = (int) getResources().getDimension(R.dimen.font_size_verysmall);

        int dataTextSize = (int) getResources().getDimension(R.dimen.font_size_small);

        int dataTextSizeLarge = (int) getResources().getDimension(R.dimen.font_size_medium);

        InvoiceData[] allRows = invoices;
        // Date format
        SimpleDateFormat df = new SimpleDateFormat("dd MMM, yyyy");
        //DecimalFormat format
        DecimalFormat dframt = new DecimalFormat("0.00");
        // Header of the Table+Data
        int rowCount = allRows.length;

        TableRow tr = null;
        TableLayout.LayoutParams trparams = null;
        LinearLayout td_layout = null;
        InvoiceData invoice = null;

        // TextViews array for the column at the Current Row.
        TextView[] columnText = new TextView[4];

        // Clearing first means that a second call replaces the rows instead of appending a
        // duplicate set.
        mTableLayout.removeAllViews();

        // Row -1 is the header row; rows 0 to rowCount-1 index allRows, so a table of 20 invoices
        // gets 21 rows plus 20 dividers.
        for ( int row=-1; row < rowCount; row++) {

            invoice = null;

            String mobilestatus="";

            if (row>-1) {
                // Data Row...
                invoice = allRows[row];
            }
            else {
                columnText[0] = new TextView(this);
                columnText[0].setText("");
            }

            int textsize = headerTextSize;

            // 1st column...
            columnText[0] = new TextView(this);
            columnText[0].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            columnText[0].setGravity(Gravity.LEFT);

            // Set the padding
            columnText[0].setPadding(5,15,0,15);
            if (row == -1) {
                columnText[0].setText("Sr No");
                columnText[0].setBackgroundColor(Color.parseColor("#f0f0f0"));

            }
            else
            {
                columnText[0].setBackgroundColor(Color.parseColor("#f8f8f8"));
                columnText[0].setText(String.valueOf(invoice.invoiceNumber));
            }

            // Set text size
            int ts = 0;
            // The header cell gets dataTextSize and data cells get headerTextSize, the reverse of
            // what the names suggest.
            if (row==-1) {
                ts = dataTextSize;
            }
            else {
                ts = headerTextSize;
            }
            columnText[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);


            columnText[1] = new TextView(this);

            if (row == -1) {
                columnText[1].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                textsize = dataTextSize;
            }
            else {
                columnText[1].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                textsize = headerTextSize;

            }

            columnText[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

            columnText[1].setGravity(Gravity.LEFT);
            columnText[1].setPadding(5,15,0,15);
            if (row == -1) {
                columnText[1].setText("Date");
                columnText[1].setBackgroundColor(Color.parseColor("#f7f7f7"));
            }
            else
            {
                columnText[1].setBackgroundColor(Color.parseColor("#ffffff"));
                columnText[1].setTextColor(Color.parseColor("#000000"));
                // The first line is invoiceDate in the "dd MMM, yyyy" pattern; the second line is
                // a fixed literal time, not taken from the date.
                columnText[1].setText( df.format(invoice.invoiceDate)+"" + "\n12:53:41");
            }



            ///*********** 3rd column ***************///

            td_layout = new LinearLayout(this);
            td_layout.setOrientation(LinearLayout.VERTICAL);

            td_layout.setPadding(0, 10, 0, 10);
            td_layout.setBackgroundColor(Color.parseColor("#f8f8f8"));

            columnText[2] = new TextView(this);

            if (row == -1) {
                columnText[2].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                //increase the text size for the cell
                textsize = dataTextSize;
                columnText[2].setPadding(5,5, 0, 5);
            }
            else {
                columnText[2].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

                textsize = headerTextSize;
                columnText[2].setPadding(5,0, 0, 5);
            }

            columnText[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

            columnText[2].setGravity(Gravity.TOP);

            if (row == -1) {



                columnText[2].setText("Ref/Tran Number :");
                columnText[2].setBackgroundColor(Color.parseColor("#f0f0f0"));
            }
            else
            {

                columnText[2].setBackgroundColor(Color.parseColor("#f8f8f8"));
                columnText[2].setTextColor(Color.parseColor("#000000"));
                // Overrides the size set above, so data-row text in this cell uses dataTextSize
                // after all.
                columnText[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
                columnText[2].setText(invoice.customerName );
            }


            td_layout.addView(columnText[2]);

            if (row>-1) {


                TextView subText = new TextView(this);
                subText.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                subText.setGravity(Gravity.RIGHT);
                subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
                subText.setPadding(5, 1, 0, 5);
                subText.setTextColor(Color.parseColor("#aaaaaa"));
                subText.setBackgroundColor(Color.parseColor("#f8f8f8"));

                td_layout.addView(subText);

            }

            // The fourth column stacks the amount over a status line, both right-aligned.
            LinearLayout td_layout2 = new LinearLayout(this);
            td_layout2.setOrientation(LinearLayout.VERTICAL);
            td_layout2.setGravity(Gravity.RIGHT);
            td_layout2.setPadding(0, 10, 0, 10);

            td_layout2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

            columnText[3] = new TextView(this);

         if (row == -1) {
                columnText[3].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                columnText[3].setPadding(5, 5, 1, 5);
                td_layout2.setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        else
             {
                 columnText[3].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                 columnText[3].setPadding(5,0, 1, 5);
                td_layout2.setBackgroundColor(Color.parseColor("#ffffff"));
        }

            columnText[3].setGravity(Gravity.RIGHT);



            if (row == -1) {
                columnText[3].setText("Amount");
                columnText[3].setBackgroundColor(Color.parseColor("#f7f7f7"));
                columnText[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);

            }
            else
            {
                columnText[3].setBackgroundColor(Color.parseColor("#ffffff"));
                columnText[3].setTextColor(Color.parseColor("#000000"));
                // The "0.00" pattern always shows two decimals; for example 360 becomes "360.00".
                columnText[3].setText( dframt.format(invoice.invoiceAmount));
                // The one-argument setTextSize uses scaled pixels (sp), unlike the pixel-unit
                // calls elsewhere in this table.
                columnText[3].setTextSize(11);
            }

            td_layout2.addView(columnText[3]);

            //for status

            if (row>-1) {
                TextView statusText = new TextView(this);
                statusText.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                statusText.setGravity(Gravity.RIGHT);
                statusText.setTextSize(12);
                statusText.setPadding(2, 2, 3, 5);

                statusText.setTextColor(Color.parseColor("#000000"));
                statusText.setBackgroundColor(Color.parseColor("#ffffff"));

                // compareTo yields -1, 0 or 1, stored here as a double. It yields 1 only when
                // amountDue exceeds the 0.01 threshold. Every generated row has an amountDue of
                // 20, so each shows "PENDING"; a smaller due amount would leave the status blank.
                double dueAmount = invoice.amountDue.compareTo(new BigDecimal(0.01));
                if (dueAmount == 1) {
                    mobilestatus= "PENDING";
                    mobilestatus = mobilestatus.trim();
                }

                    statusText.setText(mobilestatus);



                td_layout2.addView(statusText);
            }







            // The tablerow
            tr = new TableRow(this);
            // The header row gets id 0 and data rows get ids 1 upward.
            tr.setId(row + 1);

            //2nd para is for height... wc for wrap_content
            trparams = new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            trparams.setMargins(0, 0, 0, 0); // left, top, right, bottom
            tr.setPadding(0, 0, 0, 0);
            tr.setLayoutParams(trparams);

            tr.addView(columnText[0]);

            tr.addView(columnText[1]);

            tr.addView(td_layout);
            tr.addView(td_layout2);

            if (row>-1)
            {

            tr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TableRow tr = (TableRow) v;
                }
            });
            }

            // Add tablerow to Tablelayout
            mTableLayout.addView(tr, trparams);

            // Dividers follow data rows only, so nothing is drawn between the header and the first
            // entry.
            if (row>-1)
            {

            // Divider Row..
            TableRow divRow = new TableRow(this);
            TableLayout.LayoutParams divRowLayout = new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            divRowLayout.setMargins(0, 0, 0, 0);
            divRow.setLayoutParams( divRowLayout );

            // Create some textviews for giving a horizontal divider in the table.
            TextView divider = new TextView(this);

            TableRow.LayoutParams dividerParams = new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            // A span of 4 stretches the single divider cell across all four columns.
            dividerParams.span = 4 ;
            divider.setLayoutParams( dividerParams );

            divider.setBackgroundColor( Color.parseColor("#d9d9d9") );

            int dividerHeight = 1;
            // setHeight takes pixels, giving a one-pixel line.
            divider.setHeight(dividerHeight);

            divRow.addView(divider);

            mTableLayout.addView(divRow, divRowLayout);
         }
       }
    }

    /**
     * The views must be found before Amt runs, because Amt's onPostExecute writes to amountView
     * and builds mTableLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mywallet);

        amountView = (TextView) findViewById(R.id.amt);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);

        sessionManager = new SessionManager(this);
        userId = sessionManager.getUserDetails().get("eid");

        // Exceptions from the token request are printed and ignored, so the screen still loads and
        // the balance is still fetched.
        try {

            FirebaseInstanceId.getInstance().getToken();


        } catch (Exception e) {
            e.printStackTrace();
        }

        mTableLayout = (TableLayout) findViewById(R.id.tableInvoices);
        mTableLayout.setStretchAllColumns(true);

        // Starts the balance request; the table appears only once that request completes with
        // parsable JSON.
        new Amt().execute();

    }

   public void startLoadData() {
       ghan();
}

    /**
     * The View argument is unused; it opens the wallet-history screen.
     */
    public void walllet_history(View view)
    {
        Intent intent = new Intent(MyWallet.this, Web_View_Wallet_History.class);
        startActivity(intent);
    }

    /**
     * Paired with the registration in onResume; unregistering a receiver that is not registered
     * throws, so the two must stay balanced.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override

    public void onResume() {
        // Registration happens on every resume and is undone on every pause, so the receiver only
        // runs while the screen is in front.
        super.onResume();

        registerInternetCheckReceiver();
    }

    @Override
    public void onDestroy() {
        // Dismissing a dialog that is still showing avoids leaking its window when the activity is
        // destroyed during a request.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }



    /**
     * Codes returned by getConnectivityStatus; getConnectivityStatusString maps them to the texts
     * that setSnackbarMessage matches.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Returns TYPE_NOT_CONNECTED when there is no active network; a network that is neither Wi-Fi
     * nor mobile counts as Wi-Fi.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
            return TYPE_WIFI;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * getConnectivityStatus returns only the three codes tested here, so the result is never null.
     */
    public static String getConnectivityStatusString(Context context) {
        int conn = MyWallet.getConnectivityStatus(context);
        String status = null;
        if (conn == MyWallet.TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == MyWallet.TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == MyWallet.TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }
        return status;
    }

    // Broadcast receiver for checking the change in Internet connectivity
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The status is recomputed from the current network state rather than read from the
            // intent. The false argument is not read by setSnackbarMessage.
            String status = getConnectivityStatusString(context);
            setSnackbarMessage(status, false);
        }
    };

    // A method for registering the internet check receiver
    private void registerInternetCheckReceiver()
    {
        // Listening to both actions means either a Wi-Fi state change or a general connectivity
        // change triggers a check.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Exactly the two connected texts from getConnectivityStatusString, in any case, count as
     * online; anything else counts as a lost connection.
     */
    private void setSnackbarMessage(String status,boolean showBar) {
        String internetStatus = "";
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }

        // A new snackbar is built on every call, even when it will not be shown; its action
        // dismisses it.
        snackbar = Snackbar.make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT).setAction("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });

        // Changing action button text color
        snackbar.setActionTextColor(Color.WHITE);
        // Changing message text color
        View sbView = snackbar.getView();
        // snackbar_text is the message view inside the Material snackbar layout, recoloured here.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // Show the bar only when the connection state changes
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection"))
        {
            // A bar is shown only on a change of state. If the flag is true and the connection is
            // lost, the lost bar shows and the flag becomes false. A later connected broadcast
            // then shows "Internet Connected" and sets the flag back to true. Repeated broadcasts
            // of the same state show nothing.
            if (internetConnected)
            {
                snackbar.show();
                internetConnected = false;
            }
        }
        else
        {
            if (!internetConnected)
            {
                internetConnected = true;
                snackbar.show();
            }
        }
    }


    /**
     * Shows a bottom-anchored, full-width dialog. Its button closes the dialog and opens the
     * amount dialog from getamnt2.
     */
    public void openBottomSheet() {
        final View view = getLayoutInflater().inflate(R.layout.bottomsheet, null);
        Button btnClose = view.findViewById(R.id.btn);
        final Dialog mBottomSheetDialog = new Dialog(view.getContext(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // The layout and gravity are set after setContentView, so the window keeps full width,
        // wraps its height and sits at the bottom.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                // The sheet is dismissed first, so only the amount dialog stays on screen.
                getamnt2();
            }
        });
    }
}
