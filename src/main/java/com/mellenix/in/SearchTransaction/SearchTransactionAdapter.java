/*
 * Shows searched transactions in a ListView and narrows them as the user types. The constructor
 * shares the caller's list with ArrayAdapter, so the row count follows rowList, and it keeps a
 * snapshot in allRowList. filter() rebuilds rowList from that snapshot and calls
 * notifyDataSetChanged, and getView then reads rowList by position. Each row view gets its fields
 * with "NA" for blank values and a text colour that depends on the status.
 */
package com.mellenix.in.SearchTransaction;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mellenix.in.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter over the caller's list. filter() edits that same list in place, and allRowList keeps a
 * full copy so that clearing the search brings every row back.
 */
public class SearchTransactionAdapter extends ArrayAdapter<SearchTransactionModel> {

    public LayoutInflater inflater;
    public ArrayList<SearchTransactionModel> allRowList;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 111;

    /**
     * Same object as the list handed to super, not a copy; ArrayAdapter counts rows from it, so
     * clearing or adding here changes how many rows the ListView asks for.
     */
    public List<SearchTransactionModel> rowList = null;


    public SearchTransactionAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<SearchTransactionModel> objects) {
        super(context, resource, objects);

        this.rowList = objects;
        inflater = LayoutInflater.from(context);

        // Snapshot taken once here; rows added to the caller's list later are not in it and cannot
        // come back through filter().
        this.allRowList = new ArrayList<SearchTransactionModel>();
        this.allRowList.addAll(rowList);
    }
    // Filters the shown list by the search text
    public void filter(String charText) {
        // Both the query and each field are lower-cased with the default locale, making the match
        // case-insensitive; for example "succ" matches a status of "SUCCESS".
        charText = charText.toLowerCase(Locale.getDefault());
        rowList.clear();
        // An empty query restores every snapshot row in its original order.
        if (charText.length() == 0) {
            rowList.addAll(allRowList);
        } else {
            for (SearchTransactionModel wp : allRowList) {
                // A row is kept when any of seven fields contains the query: mn, txnstatus, reqid,
                // username, timestamp, providername or amt; yourcost, balance, optxn, apirefid and
                // ipayid are not searched. Kept rows stay in snapshot order.
                if (wp.getMn().toLowerCase(Locale.getDefault()).contains(charText) || wp.getTxnstatus().toLowerCase(Locale.getDefault()).contains(charText) || wp.getReqid().toLowerCase(Locale.getDefault()).contains(charText)
                || wp.getUsername().toLowerCase(Locale.getDefault()).contains(charText) ||  wp.getTimestamp().toLowerCase(Locale.getDefault()).contains(charText) ||  wp.getProvidername().toLowerCase(Locale.getDefault()).contains(charText) ||wp.getAmt().toLowerCase(Locale.getDefault()).contains(charText)) {
                    rowList.add(wp);
                }
            }
        }
        // Without this the ListView keeps drawing the old row count and contents.
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not reused, so each row
        // starts from the layout's default text and colours.
        View view = inflater.inflate(R.layout.search_transaction_adapter, parent, false);
        try {


        TextView timestamp = (TextView) view.findViewById(R.id.timestamp);
            TextView username = (TextView) view.findViewById(R.id.username);
            TextView reqid = (TextView) view.findViewById(R.id.reqid);
            TextView providername = (TextView) view.findViewById(R.id.providername);
            TextView mn = (TextView) view.findViewById(R.id.mn);
            TextView amt = (TextView) view.findViewById(R.id.amt);
            TextView yourcost = (TextView) view.findViewById(R.id.yourcost);
            TextView balance = (TextView) view.findViewById(R.id.balance);
            TextView txnstatus = (TextView) view.findViewById(R.id.txnstatus);
            TextView optxn = (TextView) view.findViewById(R.id.optxn);
            TextView apirefid = (TextView) view.findViewById(R.id.apirefid);
            TextView ipayid = (TextView) view.findViewById(R.id.ipayid);

            String tt = rowList.get(position).getTimestamp();
            String rr = rowList.get(position).getReqid();
            String cc = rowList.get(position).getProvidername();
            String mm = rowList.get(position).getMn();
            String aa = rowList.get(position).getAmt();
            String yy = rowList.get(position).getYourcost();
            String bb = rowList.get(position).getBalance();
            String ss = rowList.get(position).getTxnstatus();
            String oo = rowList.get(position).getOptxn();
            String ii = rowList.get(position).getApirefid();

            // Blank text or the literal text "null" is shown as "NA"; the same test is repeated
            // for each of the ten fields below. Username is not checked and is printed as it
            // comes.
            if(tt.equals("")||tt.equals(null)||tt.isEmpty()||tt.equals("null")){
                tt="NA";
            }
            if(rr.equals("")||rr.equals(null)||rr.isEmpty()||rr.equals("null")){
                rr="NA";
            }
            if(cc.equals("")||cc.equals(null)||cc.isEmpty()||cc.equals("null")){
                cc="NA";
            }
            if(mm.equals("")||mm.equals(null)||mm.isEmpty()||mm.equals("null")){
                mm="NA";
            }
            if(aa.equals("")||aa.equals(null)||aa.isEmpty()||aa.equals("null")){
                aa="NA";
            }
            if(yy.equals("")||yy.equals(null)||yy.isEmpty()||yy.equals("null")){
                yy="NA";
            }
            if(bb.equals("")||bb.equals(null)||bb.isEmpty()||bb.equals("null")){
                bb="NA";
            }
            if(ss.equals("")||ss.equals(null)||ss.isEmpty()||ss.equals("null")){
                ss="NA";
            }
            if(oo.equals("")||oo.equals(null)||oo.isEmpty()||oo.equals("null")){
                oo="NA";
            }
            if(ii.equals("")||ii.equals(null)||ii.isEmpty()||ii.equals("null")){
                ii="NA";
            }



            // Each status is matched in exactly three spellings (upper, capitalised, lower), so
            // "SucCess" or "NA" fall through to the last branch. FAILED, REFUND and ADDREFUND
            // share one colour.
            if (ss.equals("SUCCESS") || ss.equals("Success") || ss.equals("success")) {
                txnstatus.setTextColor(Color.parseColor("#218312"));
            } else if (ss.equals("FAILED") || ss.equals("Failed") || ss.equals("failed")) {
                txnstatus.setTextColor(Color.parseColor("#B70D25"));
            } else if (ss.equals("PENDING") || ss.equals("Pending") || ss.equals("pending")) {
                txnstatus.setTextColor(Color.parseColor("#0F4EA7"));
            } else if(ss.equals("REFUND") || ss.equals("Refund") || ss.equals("refund")){
                txnstatus.setTextColor(Color.parseColor("#B70D25"));
            }else if(ss.equals("ADDREFUND") || ss.equals("Addrefund") || ss.equals("addrefund")){
                txnstatus.setTextColor(Color.parseColor("#B70D25"));
               // For ADDREFUND rows the Amount line shows the yourcost value instead of amt,
               // already turned into "NA" if it was blank.
               aa = yy;
            } else {
                txnstatus.setTextColor(Color.parseColor("#000000"));
            }
            timestamp.setText("Timestamp:- "+tt);
            reqid.setText("Req id:- "+rr);
            providername.setText("Provider:- "+cc);
            mn.setText("Number:- "+mm);
            // Amount, cost and balance get the rupee prefix even when the value is "NA".
            amt.setText("Amount:- ₹"+aa);
            yourcost.setText("YourCost:- ₹"+yy);
            balance.setText("Balance:- ₹"+bb);
            txnstatus.setText("Status:- "+ss);
            optxn.setText("OpTxnId:- "+oo);
            apirefid.setText("TXN ID:- "+ii);
            username.setText("Username:- "+rowList.get(position).getUsername());

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }
}
