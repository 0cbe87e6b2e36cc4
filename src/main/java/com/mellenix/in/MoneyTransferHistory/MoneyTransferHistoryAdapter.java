/*
 * Shows money-transfer history rows in a list and filters them by typed text. The constructor
 * keeps the caller's list as the displayed `rowList` and also copies it into `allRowList`.
 * `filter()` clears `rowList` in place, refills it from that copy, and asks the list to redraw.
 * `getView()` inflates a fresh row for each position and replaces blank or "null" values with
 * "NA". It then colors the status text and prefixes each value with its label.
 */
package com.mellenix.in.MoneyTransferHistory;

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

public class MoneyTransferHistoryAdapter extends ArrayAdapter<MoneyTransferHistoryModel> {

    /**
     * This is the same list object handed to `super`, so clearing and refilling it in `filter()`
     * changes what the base adapter reports as its count and items.
     */
    public List<MoneyTransferHistoryModel> rowList = null;
    public LayoutInflater inflater;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 111;
    /**
     * Snapshot of every row taken at construction; `filter()` always searches this copy, so rows
     * added to the caller's list later are never found.
     */
    public ArrayList<MoneyTransferHistoryModel> allRowList;

    public MoneyTransferHistoryAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<MoneyTransferHistoryModel> objects) {
        super(context, resource, objects);
        this.rowList = objects;
        inflater = LayoutInflater.from(context);
        allRowList = new ArrayList<>();
        allRowList.addAll(rowList);
    }

    /**
     * Lowercases the query in the default locale; an empty query restores every row. Otherwise a
     * row is kept if the query is a substring of its account number, status, order id, username,
     * date-time, sender mobile or amount. Example: "98" keeps any row whose sender mobile or
     * account number contains "98". Mode, IFSC, bank reference and holder name are not searched.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing first makes each call start from an empty result, so repeated calls never stack
        // matches from earlier queries.
        rowList.clear();
        if (charText.length() == 0) {
            rowList.addAll(allRowList);
        } else {
            for (MoneyTransferHistoryModel wp : allRowList) {
                if (wp.getAcno().toLowerCase(Locale.getDefault()).contains(charText) ||
                        wp.getTxnstatus().toLowerCase(Locale.getDefault()).contains(charText) ||
                        wp.getOrderid().toLowerCase(Locale.getDefault()).contains(charText) ||
                        wp.getUsername().toLowerCase(Locale.getDefault()).contains(charText)||
                        wp.getDatetime().toLowerCase(Locale.getDefault()).contains(charText)||
                        wp.getSendermob().toLowerCase(Locale.getDefault()).contains(charText)||
                        wp.getAmount().toLowerCase(Locale.getDefault()).contains(charText)) {

                    rowList.add(wp);
                }
            }
        }
        // Makes the ListView re-read the count and rows from the refilled `rowList`.
        notifyDataSetChanged();
    }


    /**
     * Ignores the recycled view and inflates a new row each call. Any exception while filling it
     * is printed, and the row is still returned with whatever labels were set before the failure.
     */
    @Override
    @NonNull
    public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent) {
        view = inflater.inflate(R.layout.money_transfer_history_adapter, parent, false);
        try {
            TextView dateTime, order_id, bank_refno, sender_mob, beneficiary_accno, beneficiary_ifscno, beneficiary_name, mode, amount, Txn_status, tv_ipayid;

            dateTime = (TextView) view.findViewById(R.id.datetime);
            order_id = (TextView) view.findViewById(R.id.orderid);
            bank_refno = (TextView) view.findViewById(R.id.bankrefno);
            sender_mob = (TextView) view.findViewById(R.id.sendermob);
            beneficiary_accno = (TextView) view.findViewById(R.id.acno);
            beneficiary_ifscno = (TextView) view.findViewById(R.id.ifscno);
            beneficiary_name = (TextView) view.findViewById(R.id.name);
            mode = (TextView) view.findViewById(R.id.mode);
            amount = (TextView) view.findViewById(R.id.amount);
            Txn_status = (TextView) view.findViewById(R.id.txnstatus);
            tv_ipayid = (TextView) view.findViewById(R.id.ipayid);

            // Values come from `rowList`, the filtered list, so `position` refers to the current
            // filter result, not the full snapshot.
            String date = rowList.get(position).getDatetime();
            String name = rowList.get(position).getUsername();
            String orderid = rowList.get(position).getOrderid();
            String bankrefno = rowList.get(position).getBankrefno();
            String sendermob = rowList.get(position).getSendermob();
            String acno = rowList.get(position).getAcno();
            String ifscno = rowList.get(position).getIfscno();
            // The "Holder Name" label is filled from `getName()`; the model's username field is
            // only used by `filter()`.
            String usename = rowList.get(position).getName();
            String Mode = rowList.get(position).getMode();
            String Amount = rowList.get(position).getAmount();
            String txnstatus = rowList.get(position).getTxnstatus();

            // An empty value, or the literal text "null", is shown as "NA". Example: a bank
            // reference of "null" is displayed as "Bank Reference:- NA".
            if (date.equals("") || date.equals(null) || date.isEmpty() || date.equals("null")) {
                date = "NA";
            }

            if (orderid.equals("") || orderid.equals(null) || orderid.isEmpty() || orderid.equals("null")) {
                orderid = "NA";
            }
            if (bankrefno.equals("") || bankrefno.equals(null) || bankrefno.isEmpty() || bankrefno.equals("null")) {
                bankrefno = "NA";
            }
            if (sendermob.equals("") || sendermob.equals(null) || sendermob.isEmpty() || sendermob.equals("null")) {
                sendermob = "NA";
            }
            if (acno.equals("") || acno.equals(null) || acno.isEmpty() || acno.equals("null")) {
                acno = "NA";
            }
            if (ifscno.equals("") || ifscno.equals(null) || ifscno.isEmpty() || ifscno.equals("null")) {
                ifscno = "NA";
            }
            if (usename.equals("") || usename.equals(null) || usename.isEmpty() || usename.equals("null")) {
                usename = "NA";
            }
            if (txnstatus.equals("") || txnstatus.equals(null) || txnstatus.isEmpty() || txnstatus.equals("null")) {
                txnstatus = "NA";
            }
            if (Mode.equals("") || Mode.equals(null) || Mode.isEmpty() || Mode.equals("null")) {
                Mode = "NA";
            }
            if (Amount.equals("") || Amount.equals(null) || Amount.isEmpty() || Amount.equals("null")) {
                Amount = "NA";
            }

            // Only the all-caps, capitalized and lowercase spellings are matched. Any other value,
            // such as "NA" or "Processing", takes the last color.
            if (txnstatus.equals("SUCCESS") || txnstatus.equals("Success") || txnstatus.equals("success")) {
                Txn_status.setTextColor(Color.parseColor("#218312"));
            } else if (txnstatus.equals("FAILED") || txnstatus.equals("Failed") || txnstatus.equals("failed")) {
                Txn_status.setTextColor(Color.parseColor("#B70D25"));
            } else if (txnstatus.equals("PENDING") || txnstatus.equals("Pending") || txnstatus.equals("pending")) {
                Txn_status.setTextColor(Color.parseColor("#0F4EA7"));
            } else {
                Txn_status.setTextColor(Color.parseColor("#800000"));
            }

            dateTime.setText("Timestamp:- " + date);
            order_id.setText("Order Id:- " + orderid);
            bank_refno.setText("Bank Reference:- " + bankrefno);
            sender_mob.setText("Remitter Mobile:- " + sendermob);
            beneficiary_accno.setText("Account No:- " + acno);
            beneficiary_ifscno.setText("IFSC Code:- " + ifscno);
            beneficiary_name.setText("Holder Name:- " + usename);
            mode.setText("Mode:- " + Mode);
            // The amount is preceded by a currency sign escape; an amount replaced by "NA" still
            // shows the sign before "NA".
            amount.setText("Amount:- " + "\u20b9" + Amount);
            Txn_status.setText("Status:- " + txnstatus);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


}
