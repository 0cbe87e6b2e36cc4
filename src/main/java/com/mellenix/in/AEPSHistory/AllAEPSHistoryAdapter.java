/*
 * Shows AEPS history rows in a list and narrows them by a text search. The constructor stores the
 * caller's list as the shown rows and copies it once into allRowList. filter() rebuilds the shown
 * list from that copy and calls notifyDataSetChanged(). getView() then reads rows by position from
 * that same shown list. Each row is built from a fresh layout, blank or "null" values are shown as
 * "NA", and the settle status picks the row background.
 */
package com.mellenix.in.AEPSHistory;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mellenix.in.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter whose shown list is the same List object handed to ArrayAdapter, so filter() changes the
 * adapter's own data in place. allRowList is a separate full copy used to rebuild it.
 */
public class AllAEPSHistoryAdapter extends ArrayAdapter<AllAEPSHistoryModel> {

    /**
     * Created from the constructor's context; getView() inflates every row with it.
     */
    public LayoutInflater inflater;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 111;
    /**
     * Same object as the list given to super, so clearing or adding here changes what ArrayAdapter
     * counts and returns for each position.
     */
    public List<AllAEPSHistoryModel> rowList = null;
    /**
     * Full copy that filter() reads from; nothing in this class clears it.
     */
    public ArrayList<AllAEPSHistoryModel> allRowList ;


    public AllAEPSHistoryAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull
            List<AllAEPSHistoryModel> objects) {
        super(context, resource, objects);
        this.rowList = objects;
        inflater = LayoutInflater.from(context);
        allRowList = new ArrayList<AllAEPSHistoryModel>();
        // The snapshot is taken once, here. Rows added to the shown list later are not in
        // allRowList and disappear on the next filter() call.
        allRowList.addAll(rowList);
    }


    /**
     * Replaces the shown rows with those whose Aadhaar no, txn status, req id, user name, op txn,
     * settle status or amount contains charText. The match ignores case. An empty query restores
     * every row from allRowList. Fields outside these seven are not searched.
     */
    public void filter(String charText) {
        // Lowercasing the query here and each field below with the same locale makes the match
        // case-blind, e.g. "PEN" finds "Pending". A null query throws here, before the list is
        // touched.
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing before refilling is safe because allRowList holds the full set. Clearing
        // allRowList instead would lose the data for good.
        rowList.clear();
        if (charText.length() == 0){
            rowList.addAll(allRowList);
        }
        else {
            for (AllAEPSHistoryModel uj : allRowList) {
                // All seven fields are lowercased before contains(), so none may be null. A null
                // one throws out of filter() with rowList only partly refilled.
                if (uj.getAdharno().toLowerCase(Locale.getDefault()).contains(charText) ||
                        uj.getTxnstatus().toLowerCase(Locale.getDefault()).contains(charText)||
                        uj.getReqid().toLowerCase(Locale.getDefault()).contains(charText)||
                        uj.getUsername().toLowerCase(Locale.getDefault()).contains(charText)||
                        uj.getOptxn().toLowerCase(Locale.getDefault()).contains(charText)||
                        uj.getSettlestatus().toLowerCase(Locale.getDefault()).contains(charText)||
                        uj.getAmt().toLowerCase(Locale.getDefault()).contains(charText)){
                    rowList.add(uj);
                }
            }

        }
        // Without this the list view keeps showing the old rows and the old count.
        notifyDataSetChanged();
    }


    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not reused, so every lookup
        // below finds a fresh view with the layout's defaults.
        View itemView = inflater.inflate(R.layout.all_aeps_history_adapter, parent, false);

        // Any exception, such as a null field reaching equals() below, is printed, and the partly
        // filled row is still returned.
        try{
            LinearLayout rel = itemView.findViewById(R.id.rel);
            TextView timestamp = itemView.findViewById(R.id.timestamp);
            TextView username = itemView.findViewById(R.id.username);
            TextView reqid = itemView.findViewById(R.id.reqid);
            TextView adharno = itemView.findViewById(R.id.adharno);
            TextView amt = itemView.findViewById(R.id.amt);
            TextView comm = itemView.findViewById(R.id.comm);
            TextView amtcomm = itemView.findViewById(R.id.amtcomm);
            TextView txnstatus = itemView.findViewById(R.id.txnstatus);
            TextView optxn = itemView.findViewById(R.id.optxn);
            TextView apirefid = itemView.findViewById(R.id.apirefid);
            TextView settlereqid = itemView.findViewById(R.id.settlereqid);
            TextView sdatetime = itemView.findViewById(R.id.sdatetime);
            TextView settlestatus = itemView.findViewById(R.id.settlestatus);

            // Thirteen values read from the row at this position in the shown list, which filter()
            // may have changed since the last call.
            String ss1 = rowList.get(position).getTimestamp();
            String ss2 = rowList.get(position).getUsername();
            String ss3 = rowList.get(position).getReqid();
            String ss4 = rowList.get(position).getAdharno();
            String ss5 = rowList.get(position).getAmt();
            String ss6 = rowList.get(position).getComm();
            String ss7 = rowList.get(position).getAmtcomm();
            String ss8 = rowList.get(position).getTxnstatus();
            String ss9 = rowList.get(position).getOptxn();
            String ss10 = rowList.get(position).getApirefid();
            String ss11 = rowList.get(position).getSettlereqid();
            String ss12 = rowList.get(position).getSdatetime();
            String ss13 = rowList.get(position).getSettlestatus();

            // Empty strings and the text "null" become "NA". A field that is itself null throws on
            // its first equals() and jumps to the catch below.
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
            if (ss9.equals("") || ss9.equals(null) || ss9.isEmpty() || ss9.equals("null")) {
                ss9 = "NA";
            }
            if (ss8.equals("") || ss8.equals(null) || ss8.isEmpty() || ss8.equals("null")) {
                ss8 = "NA";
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
            if (ss13.equals("") || ss13.equals(null) || ss13.isEmpty() || ss13.equals("null")) {
                ss13 = "NA";
            }

            // Only a status equal to "settle" in any case gives the first color; everything else
            // gives the second. Example: "SETTLE" gives the first. "Pending" gives the second, and
            // so does a blank status, which is already "NA" by this point.
            int backcorlr;
            if(ss13.equalsIgnoreCase("settle")) {
                backcorlr = Color.parseColor("#C3F8BC");
            }
            else {
                backcorlr = Color.parseColor("#FA93A2");
            }
            rel.setBackgroundColor(backcorlr);

            // Each value is shown after its label. Amount fields also get the rupee sign, so a
            // blank amount shows as the sign followed by NA.
            timestamp.setText("TimeStamp:- "+ss1);
            username.setText("UserName:- "+ss2);
            reqid.setText("Reqid:- "+ss3);
            adharno.setText("Adharno:- "+ss4);
            amt.setText("Amt:- \u20B9"+ss5);
            comm.setText("Commission:- \u20B9"+ss6);
            amtcomm.setText("AmtCommission:- \u20B9"+ss7);
            txnstatus.setText("TxnStatus:- "+ss8);
            optxn.setText("OpTxn:- "+ss9);
            apirefid.setText("Apirefid:- "+ss10);
            settlereqid.setText("SettleReqid:- "+ss11);
            sdatetime.setText("DateTime:- "+ss12);
            settlestatus.setText("SettleStatus:- "+ss13);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return itemView;
    }
}
