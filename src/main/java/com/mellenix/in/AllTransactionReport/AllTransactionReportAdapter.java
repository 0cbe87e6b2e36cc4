/*
 * Shows transaction report rows, narrows them by a text search, and opens a detail screen for a
 * row's status. The constructor keeps the caller's list as the shown rows and copies it into
 * allRowList; filter() rebuilds the shown rows from that copy and refreshes. getView() reads rows
 * by position, replaces blank values with "NA", colors the status, and rewrites the provider or
 * amount for some statuses. It also wires a button whose click reads the raw row again and starts
 * TxnSuccess, TxnFailed or TxnPending, passing the row's fields as extras.
 */
package com.mellenix.in.AllTransactionReport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mellenix.in.R;
import com.mellenix.in.TxnFailed;
import com.mellenix.in.TxnPending;
import com.mellenix.in.TxnSuccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter whose shown list is the same List passed to ArrayAdapter, so filter() edits the
 * adapter's data in place. allRowList is a full copy taken at construction.
 */
public class AllTransactionReportAdapter extends ArrayAdapter<AllTransactionReportModel> {

    public LayoutInflater inflater;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 111;
    /**
     * Same object given to super; filter() edits it in place, so ArrayAdapter's count and items
     * follow it.
     */
    public List<AllTransactionReportModel> rowList = null;
    /**
     * Filled once in the constructor; rows added to the shown list later are dropped at the next
     * filter().
     */
    public ArrayList<AllTransactionReportModel> allRowList;

    public AllTransactionReportAdapter(@NonNull Context context, @LayoutRes int resource,@NonNull List<AllTransactionReportModel> objects) {
        super(context, resource, objects);
        this.rowList = objects;
        this.inflater = LayoutInflater.from(context);
        this.allRowList = new ArrayList<AllTransactionReportModel>();
        this.allRowList.addAll(this.rowList);

    }

    /**
     * Keeps rows whose number, status, req id, user name, timestamp, provider or amount contains
     * the query, ignoring case; an empty query brings back all rows. Example: "fail" keeps a row
     * with status "FAILED" and drops one with "SUCCESS" unless another searched field holds
     * "fail".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing first is fine because the rows are rebuilt from allRowList, which this class
        // never clears.
        rowList.clear();
        if (charText.length() == 0) {
            rowList.addAll(allRowList);
        } else {
            for (AllTransactionReportModel uj : allRowList) {
                // Each field reached must be non-null, since toLowerCase() runs on it before
                // contains(). The || stops at the first field that matches.
                if (uj.getMn().toLowerCase(Locale.getDefault()).contains(charText) ||
                        uj.getTxnstatus().toLowerCase(Locale.getDefault()).contains(charText) ||
                        uj.getReqid().toLowerCase(Locale.getDefault()).contains(charText) ||
                        uj.getUsername().toLowerCase(Locale.getDefault()).contains(charText) ||
                        uj.getTimestamp().toLowerCase(Locale.getDefault()).contains(charText) ||
                        uj.getProvidername().toLowerCase(Locale.getDefault()).contains(charText) ||
                        uj.getAmt().toLowerCase(Locale.getDefault()).contains(charText)) {
                    rowList.add(uj);
                }

            }
        }
        // Tells the list view that the row count and contents changed.
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A fresh row layout is inflated per call and convertView is not reused, so each row
        // starts from the layout's own defaults, including the button's visibility.
        View itemView = inflater.inflate(R.layout.all_transaction_report_adapter, parent, false);
        // Any exception here, such as a null field, is printed and the row is returned as far as
        // it was filled.
        try{
            RelativeLayout rel = itemView.findViewById(R.id.rel);
            Button btnss = itemView.findViewById(R.id.btnss);
            TextView timestamp = itemView.findViewById(R.id.timestamp);
            TextView username = itemView.findViewById(R.id.username);
            TextView reqid = itemView.findViewById(R.id.reqid);
            TextView providername = itemView.findViewById(R.id.providername);
            TextView mn = itemView.findViewById(R.id.mn);
            TextView amt = itemView.findViewById(R.id.amt);
            TextView yourcost = itemView.findViewById(R.id.yourcost);
            TextView balance = itemView.findViewById(R.id.balance);
            TextView txnstatus = itemView.findViewById(R.id.txnstatus);
            TextView optxn = itemView.findViewById(R.id.optxn);
            TextView apirefid = itemView.findViewById(R.id.apirefid);
            TextView ipayid = itemView.findViewById(R.id.ipayid);


            // Twelve values from the row now at this position; ss9 is the status and drives the
            // branches below.
            String ss1 = rowList.get(position).getTimestamp();
            String ss2 = rowList.get(position).getUsername();
            String ss3 = rowList.get(position).getReqid();
            String ss4 = rowList.get(position).getProvidername();
            String ss5 = rowList.get(position).getMn();
            String ss6 = rowList.get(position).getAmt();
            String ss7 = rowList.get(position).getYourcost();
            String ss8 = rowList.get(position).getBalance();
            String ss9 = rowList.get(position).getTxnstatus();
            String ss10 = rowList.get(position).getOptxn();
            String ss11 = rowList.get(position).getApirefid();
            String ss12 = rowList.get(position).getIpayid();

            // Empty and literal "null" values show as "NA"; a value that is null itself throws
            // into the catch.
            if (ss1.equals("") || ss1.equals(null) || ss1.isEmpty() || ss1.equals("null")) {
                ss1 = "NA";
            }
            if (ss2.equals("") || ss2.equals(null) || ss2.isEmpty() || ss2.equals("null")) {
                ss2 = "NA";
            }
            if (ss3.equals("") || ss3.equals(null) || ss3.isEmpty() || ss3.equals("null")) {
                ss3 = "NA";
            }
            if (ss4.equals("") || ss4.equals(null) || ss4.isEmpty() || ss4.equals("null")) {
                ss4 = "NA";
            }
            if (ss5.equals("") || ss5.equals(null) || ss5.isEmpty() || ss5.equals("null")) {
                ss5 = "NA";
            }
            if (ss6.equals("") || ss6.equals(null) || ss6.isEmpty() || ss6.equals("null")) {
                ss6 = "NA";
            }
            if (ss7.equals("") || ss7.equals(null) || ss7.isEmpty() || ss7.equals("null")) {
                ss7 = "NA";
            }
            if (ss8.equals("") || ss8.equals(null) || ss8.isEmpty() || ss8.equals("null")) {
                ss8 = "NA";
            }
            if (ss9.equals("") || ss9.equals(null) || ss9.isEmpty() || ss9.equals("null")) {
                ss9 = "NA";
            }
            if (ss10.equals("") || ss10.equals(null) || ss10.isEmpty() || ss10.equals("null")) {
                ss10 = "NA";
            }
            if (ss11.equals("") || ss11.equals(null) || ss11.isEmpty() || ss11.equals("null")) {
                ss11 = "NA";
            }
            if (ss12.equals("") || ss12.equals(null) || ss12.isEmpty() || ss12.equals("null")) {
                ss12 = "NA";
            }
            // Each status matches only the upper, capitalized or lower spelling listed, e.g.
            // "SUCCESS" or "success" but not "SuCCess", which falls to the last branch. Only the
            // success, failed and pending branches make the button visible; nothing here hides it,
            // so other rows keep the layout's setting.
            if (ss9.equals("SUCCESS") || ss9.equals("Success") || ss9.equals("success")) {
                int backcorlr = Color.parseColor("#218312");
                txnstatus.setTextColor(backcorlr);
                btnss.setVisibility(View.VISIBLE);
            }
            else if (ss9.equals("FAILED") || ss9.equals("Failed") || ss9.equals("failed")) {
                int backcorlr = Color.parseColor("#B70D25");
                txnstatus.setTextColor(backcorlr);
                btnss.setVisibility(View.VISIBLE);
            }
            else if (ss9.equals("PENDING") || ss9.equals("Pending") || ss9.equals("pending")) {
                int backcorlr = Color.parseColor("#0F4EA7");
                txnstatus.setTextColor(backcorlr);
                btnss.setVisibility(View.VISIBLE);
            }
            else if (ss9.equals("REFUND") || ss9.equals("Refund") || ss9.equals("refund")) {
                int backcorlr = Color.parseColor("#751322");
                txnstatus.setTextColor(backcorlr);
            }
            else if (ss9.equals("ADDREFUND") || ss9.equals("Addrefund") || ss9.equals("addrefund")) {
                int backcorlr = Color.parseColor("#751322");
                txnstatus.setTextColor(backcorlr);
                // For these rows the Amount line shows the yourcost value instead of amt, e.g. amt
                // "0" with yourcost "50" shows Amount 50.
                ss6 = ss7;
            }
            else if (ss9.equals("OPENING BAL") || ss9.equals("Opening Bal") || ss9.equals("opening bal")) {
                int backcorlr = Color.parseColor("#77810C");
                txnstatus.setTextColor(backcorlr);
                // Opening-balance rows show a fixed provider label in place of the provider field.
                ss4 = "OPENING BAL";
            }
            else if (ss9.equals("ADDBAL")) {
                int backcorlr = Color.parseColor("#77810C");
                txnstatus.setTextColor(backcorlr);
                ss4 = "Credit Bal";
                // Credit rows show a fixed provider label and take Amount from yourcost, as the
                // ADDREFUND branch does.
                ss6 = ss7;
            } else{
                int backcorlr = Color.parseColor("#000000");
                txnstatus.setTextColor(backcorlr);
            }

            timestamp.setText("Timestamp:- " + ss1);
            username.setText("Username:- " + ss2);
            reqid.setText("Req id:- " + ss3);
            providername.setText("Provider:- " + ss4);
            mn.setText("Number:- " + ss5);
            amt.setText("Amount:- \u20B9" + ss6);
            // Unlike the color branches, this test ignores case, so any spelling of failed shows
            // YourCost as 0. E.g. amt "100" with yourcost "98" shows Amount 100 and YourCost 0.
            // Amount is already set by here, so only the cost line changes.
            if (ss9.equalsIgnoreCase("FAILED")) {
                ss7 = "0";
            }
            yourcost.setText("YourCost:- \u20B9" + ss7);
            balance.setText("Balance:- \u20B9" + ss8);
            txnstatus.setText("Status:- " + ss9);
            optxn.setText("OpTxnId:- " + ss10);
            apirefid.setText("TXN ID:- " + ss11);
            ipayid.setText("MainId:- " + ss12);

            // The listener reads the row again at click time using the captured position. So it
            // sends the stored raw values, not the "NA" or rewritten ones, and reads whichever row
            // sits at that index if filter() has changed the list since.
            btnss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String sstimestamp = rowList.get(position).getTimestamp();
                        String ssusername = rowList.get(position).getUsername();
                        String ssreqid = rowList.get(position).getReqid();
                        String ssprovidername = rowList.get(position).getProvidername();
                        String ssmn = rowList.get(position).getMn();
                        String ssamt = rowList.get(position).getAmt();
                        String ssyourcost = rowList.get(position).getYourcost();
                        String ssbalance = rowList.get(position).getBalance();
                        String sstxnstatus = rowList.get(position).getTxnstatus();
                        String ssoptxn = rowList.get(position).getOptxn();
                        String ssapirefid = rowList.get(position).getApirefid();
                        String ssipayid = rowList.get(position).getIpayid();

                        // The three status checks ignore case and cannot both match, so at most
                        // one screen starts; a status outside them, e.g. REFUND, starts nothing.
                        // All three send the same twelve extras under the same keys.
                        if (sstxnstatus.equalsIgnoreCase("SUCCESS")) {
                            Intent ssdd = new Intent(getContext(), TxnSuccess.class);
                            ssdd.putExtra("sstimestamp", sstimestamp);
                            ssdd.putExtra("ssusername", ssusername);
                            ssdd.putExtra("ssreqid", ssreqid);
                            ssdd.putExtra("ssprovidername", ssprovidername);
                            ssdd.putExtra("ssmn", ssmn);
                            ssdd.putExtra("ssamt", ssamt);
                            ssdd.putExtra("ssyourcost", ssyourcost);
                            ssdd.putExtra("ssbalance", ssbalance);
                            ssdd.putExtra("sstxnstatus", sstxnstatus);
                            ssdd.putExtra("ssoptxn", ssoptxn);
                            ssdd.putExtra("ssapirefid", ssapirefid);
                            ssdd.putExtra("ssipayid", ssipayid);
                            getContext(). startActivity(ssdd);
                        }
                        if (sstxnstatus.equalsIgnoreCase("FAILED")) {
                            Intent ssdd = new Intent(getContext(), TxnFailed.class);
                            ssdd.putExtra("sstimestamp", sstimestamp);
                            ssdd.putExtra("ssusername", ssusername);
                            ssdd.putExtra("ssreqid", ssreqid);
                            ssdd.putExtra("ssprovidername", ssprovidername);
                            ssdd.putExtra("ssmn", ssmn);
                            ssdd.putExtra("ssamt", ssamt);
                            ssdd.putExtra("ssyourcost", ssyourcost);
                            ssdd.putExtra("ssbalance", ssbalance);
                            ssdd.putExtra("sstxnstatus", sstxnstatus);
                            ssdd.putExtra("ssoptxn", ssoptxn);
                            ssdd.putExtra("ssapirefid", ssapirefid);
                            ssdd.putExtra("ssipayid", ssipayid);
                            getContext().startActivity(ssdd);
                        }
                        if (sstxnstatus.equalsIgnoreCase("PENDING")) {
                            Intent ssdd = new Intent(getContext(), TxnPending.class);
                            ssdd.putExtra("sstimestamp", sstimestamp);
                            ssdd.putExtra("ssusername", ssusername);
                            ssdd.putExtra("ssreqid", ssreqid);
                            ssdd.putExtra("ssprovidername", ssprovidername);
                            ssdd.putExtra("ssmn", ssmn);
                            ssdd.putExtra("ssamt", ssamt);
                            ssdd.putExtra("ssyourcost", ssyourcost);
                            ssdd.putExtra("ssbalance", ssbalance);
                            ssdd.putExtra("sstxnstatus", sstxnstatus);
                            ssdd.putExtra("ssoptxn", ssoptxn);
                            ssdd.putExtra("ssapirefid", ssapirefid);
                            ssdd.putExtra("ssipayid", ssipayid);
                            getContext(). startActivity(ssdd);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return  itemView;
    }
}
