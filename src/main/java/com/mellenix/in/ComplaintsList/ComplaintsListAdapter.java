/*
 * Shows complaint records in a ListView and narrows them by a search string. The constructor keeps
 * the caller's list as the live rows, which the superclass also reads, and copies every entry into
 * a separate master list. filter rebuilds the live list from that master copy and notifies the
 * view. getView reads the live list at the given position, substitutes NA for missing values and
 * writes labelled text into a freshly inflated row.
 */
package com.mellenix.in.ComplaintsList;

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

public class ComplaintsListAdapter extends ArrayAdapter<ComplaintsListModel> {
    public LayoutInflater inflater;
    /**
     * This is the same list object passed to the superclass, so clearing or refilling it in filter
     * changes the count and items the ListView gets from the adapter.
     */
    public List<ComplaintsListModel> rowList = null;
    /**
     * A full copy taken once at construction. filter always searches this list, so rows dropped
     * from rowList by an earlier query come back when the query widens. Entries added to the
     * caller's list after construction are not in it.
     */
    public ArrayList<ComplaintsListModel> allRowList;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 111;
    public ComplaintsListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ComplaintsListModel> objects) {
        super(context, resource, objects);
        this.rowList = objects;
        inflater = LayoutInflater.from(context);
        this.allRowList = new ArrayList<ComplaintsListModel>();
        this.allRowList.addAll(rowList);
    }

    /**
     * Matches case-insensitively by substring over number, provider, transaction date, status,
     * operator transaction id, complaint date and user name. A row is kept if any of those fields
     * contains the query, for example "PEND" becomes "pend" and keeps a row whose status is
     * "Pending". An empty query restores every row. Clearing first and then appending keeps the
     * kept rows in master-list order.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        rowList.clear();
        if (charText.length() == 0) {
            rowList.addAll(allRowList);
        }
        else {
            for (ComplaintsListModel wp : allRowList) {
                if (wp.getMn().toLowerCase(Locale.getDefault())
                        .contains(charText)||
                        wp.getProvider().toLowerCase(Locale.getDefault())
                                .contains(charText)||
                        wp.getRechargedate().toLowerCase(Locale.getDefault())
                                .contains(charText)||
                        wp.getMn().toLowerCase(Locale.getDefault())
                                .contains(charText)||
                        wp.getTxnstatus().toLowerCase(Locale.getDefault())
                                .contains(charText)||
                        wp.getOptransid().toLowerCase(Locale.getDefault())
                                .contains(charText)||
                        wp.getCdate().toLowerCase(Locale.getDefault())
                                .contains(charText)||
                        wp.getUsername().toLowerCase(Locale.getDefault())
                                .contains(charText))
                {
                    rowList.add(wp);
                }
            }
        }
        // Without this the ListView keeps drawing the old row count and contents.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        // A new row is inflated for every call and the view passed in is ignored, so each row's
        // text comes only from rowList at this position.
        view = inflater.inflate(R.layout.complaintslist_adapterr, parent, false);
        try {

            TextView rechargedate=(TextView)view.findViewById(R.id.rechargedate);
            TextView cdate=(TextView)view.findViewById(R.id.cdate);
            TextView refunddate=(TextView)view.findViewById(R.id.refunddate);
            TextView provider=(TextView)view.findViewById(R.id.provider);
            TextView mn=(TextView)view.findViewById(R.id.mn);
            TextView amt=(TextView)view.findViewById(R.id.amt);
            TextView txnstatus=(TextView)view.findViewById(R.id.txnstatus);
            TextView yourcost=(TextView)view.findViewById(R.id.yourcost);

            String rechargedate_ = rowList.get(position).getRechargedate();
            String username_ = rowList.get(position).getUsername();
            String cdate_ = rowList.get(position).getCdate();
            String refunddate_ = rowList.get(position).getRefunddate();
            String optransid_ = rowList.get(position).getOptransid();
            String type_ = rowList.get(position).getType();
            String provider_ = rowList.get(position).getProvider();
            String mn_ = rowList.get(position).getMn();
            String amt_ = rowList.get(position).getAmt();
            String yourcost_ = rowList.get(position).getYourcost();
            String txnstatus_ = rowList.get(position).getTxnstatus();
            // A field counts as missing when it is empty or the literal text "null". Most missing
            // fields are then displayed as NA.
            if (rechargedate_.equals("")||rechargedate_.equals(null)||rechargedate_.isEmpty()||rechargedate_.equals("null"))
            {
                rechargedate_="NA";
            }
            if (username_.equals("")||username_.equals(null)||username_.isEmpty()||username_.equals("null"))
            {

            }
            if (cdate_.equals("")||cdate_.equals(null)||cdate_.isEmpty()||cdate_.equals("null"))
            {
                cdate_="NA";
            }
            if (refunddate_.equals("")||refunddate_.equals(null)||refunddate_.isEmpty()||refunddate_.equals("null"))
            {
                refunddate_="NA";
            }
            if (optransid_.equals("")||optransid_.equals(null)||optransid_.isEmpty()||optransid_.equals("null"))
            {

            }
            if (type_.equals("")||type_.equals(null)||type_.isEmpty()||type_.equals("null"))
            {
                type_="NA";
            }
            if (provider_.equals("")||provider_.equals(null)||provider_.isEmpty()||provider_.equals("null"))
            {
                // A missing provider falls back to the type, which is itself NA when missing. For
                // example, provider "" with type "Mobile" shows "Provider:- Mobile".
                provider_=type_;
            }
            if (mn_.equals("")||mn_.equals(null)||mn_.isEmpty()||mn_.equals("null"))
            {
                mn_="NA";
            }
            if (amt_.equals("")||amt_.equals(null)||amt_.isEmpty()||amt_.equals("null"))
            {
                amt_="NA";
            }
            if (yourcost_.equals("")||yourcost_.equals(null)||yourcost_.isEmpty()||yourcost_.equals("null"))
            {
                yourcost_="NA";
            }
            if (txnstatus_.equals("")||txnstatus_.equals(null)||txnstatus_.isEmpty()||txnstatus_.equals("null"))
            {
                txnstatus_="NA";
            }
            // Pending and Refunded share one non-black text colour, compared without regard to
            // case. Any other status, including NA, is drawn in black.
            if (txnstatus_.equalsIgnoreCase("Pending")){
                txnstatus.setTextColor(Color.parseColor("#751322"));
            }else if (txnstatus_.equalsIgnoreCase("Refunded")){
                txnstatus.setTextColor(Color.parseColor("#751322"));
            }else {
                txnstatus.setTextColor(Color.parseColor("#000000"));
            }
            rechargedate.setText("TXN Date:- "+rechargedate_);

            cdate.setText("Complain Date:- "+cdate_);
            refunddate.setText("Action Date:- "+refunddate_);
            provider.setText("Provider:- "+provider_);
            mn.setText("Number:- "+mn_);
            // The amount and the cost get a rupee sign prefix. The main activity may already have
            // grouped them as "12,346" or set them to NA.
            amt.setText("Amt:- \u20B9"+amt_);
            txnstatus.setText("Status:- "+txnstatus_);
            yourcost.setText("YourCost:- \u20B9"+yourcost_);
        }
        catch (Exception e) {
            // Any failure while binding is only logged. The row is returned with whatever text was
            // set before the failure.
            e.printStackTrace();
        }
        return view;
    }
}
