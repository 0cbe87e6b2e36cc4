/*
 * Turns refund records into labelled list rows and supports a text search over them.
 * RefundReportMain builds one adapter per successful load and forwards each search-box change to
 * filter(), which rebuilds the visible rows and calls notifyDataSetChanged so the ListView
 * redraws. getView reads the row at the given position from the filtered list, shows NA for blank
 * fields and puts the rupee sign in front of both amounts.
 */
package com.mellenix.in.RefundHistory;

import android.content.Context;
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
 * Row adapter for refund history. The list handed to super is also kept as rowList, so
 * filter() changes the rows ArrayAdapter counts and shows. allRowList is the full set that filter()
 * restores from.
 */
public class RefundReportAdapter extends ArrayAdapter<RefundReportModel>

{
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 111  ;
    public LayoutInflater inflater;
    /**
     * Same list object the caller passed in, not a copy, so clearing or adding here also changes
     * the caller's list, which in RefundReportMain is refundList.
     */
    public List<RefundReportModel> rowList = null;
    /**
     * References are copied once at construction, so later changes to the caller's list are not
     * seen here; new data needs a new adapter, which RefundReportMain builds on each load.
     */
    public ArrayList<RefundReportModel> allRowList;

    public RefundReportAdapter(@NonNull Context context, @LayoutRes int resource,
                                  @NonNull List<RefundReportModel> objects)
    {
        super(context, resource, objects);


       this.rowList = objects;
        inflater = LayoutInflater.from(context);
        allRowList = new ArrayList<>();
        allRowList.addAll(rowList);
    }

    /**
     * Matches by case-insensitive substring over nine fields, and the refund date is not one of
     * them. Amounts are matched as stored text: after RefundReportMain formats 2500 as "2,500",
     * typing 2500 matches nothing but 2,500 does. An empty query restores every row in its
     * original order.
     */
    public void filter( String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing first means matches are appended in allRowList order, and each record is added
        // at most once even when several of its fields match.
        rowList.clear();
        if (charText.length() == 0) {
            rowList.addAll(allRowList);
        }
        else
        {
            for (RefundReportModel wp : allRowList)
            {
                if (
                        wp.getMn().toLowerCase(Locale.getDefault()).contains(charText)
                                || wp.getProvidertype().toLowerCase(Locale.getDefault()).contains(charText)
                                || wp.getProvidername().toLowerCase(Locale.getDefault()).contains(charText)
                                || wp.getUsername().toLowerCase(Locale.getDefault()).contains(charText)
                                || wp.getRechargedate().toLowerCase(Locale.getDefault()).contains(charText)
                                || wp.getRechamt().toLowerCase(Locale.getDefault()).contains(charText)
                                || wp.getTranid().toLowerCase(Locale.getDefault()).contains(charText)
                                || wp.getRefund().toLowerCase(Locale.getDefault()).contains(charText)
                                || wp.getReqid().toLowerCase(Locale.getDefault()).contains(charText)
                ) {
                    rowList.add(wp);
                }

            }
        }
        // Required because rowList was changed directly rather than through ArrayAdapter's add or
        // clear, which would notify on their own.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The incoming convertView is replaced by a newly inflated row, so the lookups below
        // always run against this layout.
        convertView = inflater.inflate(R.layout.refund_report_adapterr, parent, false);





        // Any failure in lookup or binding, such as a null field value, is logged and the row is
        // returned with whatever text its layout already holds.
        try {

            TextView rechargedate= convertView.findViewById(R.id.rechargedate);
            TextView refunddate= convertView.findViewById(R.id.refunddate);
            TextView reqid= convertView.findViewById(R.id.reqid);
            TextView providername= convertView.findViewById(R.id.providername);
            TextView mn= convertView.findViewById(R.id.mn);
            TextView rechamt= convertView.findViewById(R.id.rechamt);
            TextView refund= convertView.findViewById(R.id.refund);








            String rechargedate1, refunddate1, username2, tranid3, reqid4, providertype5, username6, mn7, rechamt8, refund9;


            rechargedate1 = rowList.get(position).getRechargedate();
            refunddate1 = rowList.get(position).getRefunddate();
           username2= rowList.get(position).getUsername();
           tranid3= rowList.get(position).getTranid();
           reqid4= rowList.get(position).getReqid();
           providertype5= rowList.get(position).getProvidertype();
           username6= rowList.get(position).getProvidername();
           mn7= rowList.get(position).getMn();
           rechamt8= rowList.get(position).getRechamt();
            refund9= rowList.get(position).getRefund();

            // A field counts as missing when it is empty or holds the literal text null, which is
            // what org.json gives for a JSON null. It is then shown as NA. Amounts that
            // RefundReportMain already set to NA pass through unchanged.
            if (rechargedate1.equals("") || rechargedate1.equals(null) || rechargedate1.isEmpty()|| rechargedate1.equals("null")) {

                rechargedate1 = "NA";

            }

            if (refunddate1.equals("") || refunddate1.equals(null) || refunddate1.isEmpty()|| refunddate1.equals("null")) {

                refunddate1 = "NA";

            }

            if (reqid4.equals("") || reqid4.equals(null) || reqid4.isEmpty()|| reqid4.equals("null")) {

                reqid4 = "NA";

            }

            // username6 holds the provider name, not the user name, and feeds the Provider label.
            if (username6.equals("") || username6.equals(null) || username6.isEmpty()|| username6.equals("null")) {

                username6 = "NA";

            }

            if (mn7.equals("") || mn7.equals(null) || mn7.isEmpty()|| mn7.equals("null")) {

                mn7 = "NA";

            }

            if (rechamt8.equals("") || rechamt8.equals(null) || rechamt8.isEmpty()|| rechamt8.equals("null")) {

                rechamt8 = "NA";

            }
            if (refund9.equals("") || refund9.equals(null) || refund9.isEmpty()|| refund9.equals("null")) {

                refund9 = "NA";

            }


            // The pieces join to TXN, two spaces, Date:-, one space, then the value.
            rechargedate.setText("TXN " + " " + "Date:-"+" "+""+rechargedate1);
            refunddate.setText("Refund Date:-"+" "+refunddate1);
            reqid.setText("ReqId:-"+" "+reqid4);
            providername.setText("Provider:-"+" "+username6);
            mn.setText("Mobile No:-"+" "+mn7);
            rechamt.setText("TXN Amt:-"+" "+"\u20B9"+rechamt8);
            refund.setText("Refund Amt:-"+" "+"\u20B9"+refund9);






        }
        catch(Exception e){

            e.printStackTrace();


        }


        return convertView;
    }
}
