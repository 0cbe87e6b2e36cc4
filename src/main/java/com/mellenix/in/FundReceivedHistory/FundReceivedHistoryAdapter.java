/*
 * Binds FundTransferHistoryModel rows to the list and filters them by search text. The list given
 * to the constructor is used directly as rowList, which the ArrayAdapter base also displays, while
 * allRowList is a copy taken at construction. filter rebuilds rowList from that copy and notifies
 * the view. getView shows blank fields as NA, shortens three known remark strings to a bank label
 * and colours the status. For rejected or pending rows it shows a button that opens a prefilled
 * support message.
 */
package com.mellenix.in.FundReceivedHistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mellenix.in.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FundReceivedHistoryAdapter extends ArrayAdapter<FundTransferHistoryModel>
{
    /**
     * The caller's own list, also held by the ArrayAdapter base. The clear and add calls in filter
     * therefore change what getCount reports.
     */
    public List<FundTransferHistoryModel> rowList = null;
    public LayoutInflater layoutInflater;

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 111;

    /**
     * The only list filter draws from. Rows added to the caller's list after construction never
     * come back through a search.
     */
    public ArrayList<FundTransferHistoryModel> allRowList;
    public FundReceivedHistoryAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<FundTransferHistoryModel> objects)
    {
        super(context, resource, objects);
        this.rowList = objects;
        this.layoutInflater = LayoutInflater.from(context);

        this.allRowList = new ArrayList<FundTransferHistoryModel>();
        this.allRowList.addAll(rowList);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        // Every call inflates a new row instead of reusing convertView, so settings such as button
        // visibility never carry over from another row. Each row starts from the layout's default.
        convertView = layoutInflater.inflate(R.layout.fund_transfer_history_adapterr,parent,false);

        try
        {
            TextView datetime = (TextView) convertView.findViewById(R.id.datetime);
            TextView camt = (TextView) convertView.findViewById(R.id.camt);
            TextView damt = (TextView) convertView.findViewById(R.id.damt);
            TextView bal = (TextView) convertView.findViewById(R.id.bal);
            TextView pmode = (TextView) convertView.findViewById(R.id.pmode);
            TextView remark = (TextView) convertView.findViewById(R.id.remark);
            TextView txnstatus = (TextView) convertView.findViewById(R.id.txnstatus);
            TextView ref = (TextView) convertView.findViewById(R.id.ref);
            Button btnContact = (Button) convertView.findViewById(R.id.btnss);


            // Indexes rowList, so positions refer to the current filtered list.
            String zatetime = rowList.get(position).getDatetime();
            rowList.get(position).getUsername();
            String zacamt = rowList.get(position).getCamt();
            String zdamt = rowList.get(position).getDamt();
            String zabal = rowList.get(position).getBal();
            String zapmode = rowList.get(position).getPmode();
            String zaremark = rowList.get(position).getRemark();
            String zatxnstatus = rowList.get(position).getTxnstatus();
            String zaref = rowList.get(position).getRef();

            // raw values used in the support message
            final String requestDatetime = zatetime;
            final String requestCamt = zacamt;
            final String requestTxnstatus = zatxnstatus;
            final String requestRef = zaref;


            // Empty text or the literal word "null" is shown as NA; each field below gets the same
            // test.
            if (zatetime.equals("")|| zatetime.equals(null)|| zatetime.isEmpty() || zatetime.equals("null"))
            {
                zatetime = "NA";
            }

            if (zacamt.equals("")|| zacamt.equals(null)|| zacamt.isEmpty() || zacamt.equals("null"))
            {
                zacamt = "NA";
            }

            if (zdamt.equals("")|| zdamt.equals(null)|| zdamt.isEmpty() || zdamt.equals("null"))
            {
                zdamt = "NA";
            }


            if (zabal.equals("")|| zabal.equals(null)|| zabal.isEmpty() || zabal.equals("null"))
            {
                zabal = "NA";
            }

            if (zapmode.equals("")|| zapmode.equals(null)|| zapmode.isEmpty() || zapmode.equals("null"))
            {
                zapmode = "NA";
            }

            if (zaremark.equals("")|| zaremark.equals(null)|| zaremark.isEmpty() || zaremark.equals("null"))
            {
                zaremark = "NA";
            }


            if (zatxnstatus.equals("")|| zatxnstatus.equals(null)|| zatxnstatus.isEmpty() || zatxnstatus.equals("null"))
            {
                zatxnstatus = "NA";
            }

            if (zaref.equals("")|| zaref.equals(null)|| zaref.isEmpty() || zaref.equals("null"))
            {
                zaref = "NA";
            }


            // Three exact remark strings are replaced by a short bank label. Any other remark,
            // including the same text with different spacing or case, is shown as received.
            if(zaremark.equals("Yes bank Recharge api services- 006263700001915"))
            {
                zaremark = "YES Bank";
            }
            else if(zaremark.equals("ICICI bank Recharge api services- 015105016591"))
            {
                zaremark = "ICICI Bank";
            }
            else if(zaremark.equals("HDFC bank Recharge api services- 50200038547472"))
            {
                zaremark = "HDFC Bank";
            }

            // Only the all-caps, capitalised or lower-case spelling matches, so "Approve" matches
            // but "APProve" does not. Unmatched statuses, NA included, get black text. Only reject
            // and pending reveal the contact button.
            if (zatxnstatus.equals("APPROVE") || zatxnstatus.equals("Approve") || zatxnstatus.equals("approve"))
            {
                int myColor = Color.parseColor("#218312");
                txnstatus.setTextColor(myColor);
            }
            else if (zatxnstatus.equals("REJECT") || zatxnstatus.equals("Reject") || zatxnstatus.equals("reject"))
            {
                int myColor = Color.parseColor("#B70D25");
                txnstatus.setTextColor(myColor);
                btnContact.setVisibility(View.VISIBLE);
            }
            else if (zatxnstatus.equals("PENDING") || zatxnstatus.equals("Pending") || zatxnstatus.equals("pending"))
            {
                int myColor = Color.parseColor("#0F4EA7");
                txnstatus.setTextColor(myColor);
                btnContact.setVisibility(View.VISIBLE);
            }
            else
            {
                int myColor = Color.parseColor("#000000");
                txnstatus.setTextColor(myColor);
            }


            final String finalZatetime = zatetime;
            final String finalZacamt = zacamt;
            final String finalZdamt = zdamt;
            final String finalZabal = zabal;
            final String finalZapmode = zapmode;
            final String finalZaremark = zaremark;
            final String finalZatxnstatus = zatxnstatus;
            final String finalZaref = zaref;

            datetime.setText("Date:- " + finalZatetime);
            camt.setText("CreditAmt:- " + "₹"+ finalZacamt);
            damt.setText("DebitAmt:- " + "₹"+ finalZdamt);
            bal.setText("Balance:- " + "₹"+ finalZabal);
            pmode.setText("Pmode:- " + finalZapmode);
            remark.setText("Bank :- "+ finalZaremark);
            txnstatus.setText("Txn Status:- " + finalZatxnstatus);
            ref.setText("Ref No:- " + finalZaref);


            // The message uses the request copies taken before the NA substitution, so an empty
            // ref shows nothing after "Ref no". If startActivity throws, for example because no
            // app handles the intent, the exception is only printed.
            btnContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        String msg = "Hello Team,\n"+"Kindly Help Me With My Balance Request Status "+ requestTxnstatus+ ", "+"Request Amount INR "+ requestCamt+ ", " +"Ref no "+ requestRef+ " and Date is " + requestDatetime;
                        getContext().startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://api.whatsapp.com/send?phone=910000000000&text=" +Uri.encode(msg))));
                    }
                    catch (Exception e2)
                    {
                        try
                        {
                            e2.printStackTrace();
                        }
                        catch (Exception e3)
                        {
                            e3.printStackTrace();
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        return convertView;
    }


    /**
     * Matches case-insensitively on datetime, txnstatus, camt, username, ref and pmode, but not on
     * remark, damt or bal. camt holds formatted text, so "12,3" matches a "12,346" credit and
     * "12346" does not. Empty text restores every row.
     */
    public void filter(String charText)
    {
        // Lowercasing here too keeps matching correct even if a caller passes mixed case.
        charText = charText.toLowerCase(Locale.getDefault());
        rowList.clear();

        if (charText.length() == 0)
        {
            rowList.addAll(allRowList);
        }
        else
        {
            for (FundTransferHistoryModel wp : allRowList)
            {
                String datetime = wp.getDatetime();
                String txnstatus = wp.getTxnstatus();
                String camt = wp.getCamt();
                String username = wp.getUsername();
                String ref = wp.getRef();
                String pmode = wp.getPmode();

                if (datetime.toLowerCase(Locale.getDefault()).contains(charText) || txnstatus.toLowerCase(Locale.getDefault()).contains(charText) ||    camt.toLowerCase(Locale.getDefault()).contains(charText) ||  username.toLowerCase(Locale.getDefault()).contains(charText) ||
                        datetime.toLowerCase(Locale.getDefault()).contains(charText) ||   ref.toLowerCase(Locale.getDefault()).contains(charText)||  pmode.toLowerCase(Locale.getDefault()).contains(charText))
                {
                    rowList.add(wp);
                }
            }
        }
        // The ListView must re-read getCount and getView after rowList has been rebuilt in place.
        notifyDataSetChanged();
    }
}
