/*
 * Binds TransModal rows to transaction cards in a RecyclerView. onBindViewHolder first resets the
 * views and holder fields that a recycled holder may still carry. It then fills the text, picks a
 * settlement label from the service string, and takes one status branch: refunded, pending with an
 * optional shaking card button, or approved with invoice and info icons. Click listeners are set
 * again on each bind and capture that row's TransModal. They open the detail, card KYC or invoice
 * screen through the adapter's context, which onCreateViewHolder replaces with the parent's
 * context.
 */
package com.mellenix.in.SpotMoney;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenix.in.R;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.MyViewHolder> {
    /**
     * Held by reference; Transaction_History builds a new list and a new adapter on each load.
     */
    public List<TransModal> transactions;
    public Context context;

    public TransactionAdapter(List<TransModal> transactions,Context context) {
        this.transactions = transactions;

        this.context = context;
    }


    /**
     * Besides the row views, the holder keeps per-row values written while binding and read later
     * by the click listeners. A holder is reused across rows, so each bind first resets them.
     */
    public  class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView,typeView,amountView,purposeView,refAmountView,statusView;
        public RelativeLayout statusLayout,settlementLayout;
        public ImageView pdfIcon,infoIcon;
        public Button cardButton;
        /**
         * The card number minus its first nine characters, set only on pending rows with card
         * status 1 or 2 and passed to the card KYC screen on click.
         */
        public String maskedCardNo;
        public TextView settlementText;
        public CardView cardView;
        /**
         * cardStatus is read by the card button's click listener at click time, so it must reflect
         * the row last bound to this holder.
         */
        public String paymentStatus,cardStatus,service;
        public MyViewHolder(View view) {
            super(view);
            dateView = view.findViewById(R.id.date);
            purposeView = view.findViewById(R.id.pur);
            amountView = view.findViewById(R.id.amt);
            TextView chrg_view=view.findViewById(R.id.chrg_amt);
            typeView = view.findViewById(R.id.type1);
            refAmountView = view.findViewById(R.id.tr);
            statusView = view.findViewById(R.id.status);
            statusLayout=view.findViewById(R.id.rel_status);
            cardView=view.findViewById(R.id.card);
            pdfIcon=view.findViewById(R.id.pdfimg);
            cardButton=view.findViewById(R.id.btncard);
            infoIcon=view.findViewById(R.id.imginfo);
            settlementLayout=view.findViewById(R.id.srel);
            settlementText=view.findViewById(R.id.s_name);
        }

    }



    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public TransactionAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Replaces the constructor's context so that the intents and the animation load use the
        // RecyclerView's context.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sp_item_trans, parent, false);
        return new TransactionAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,final int position) {
        final TransModal a = transactions.get(position);
        // Everything an earlier row could have turned on is reset here: buttons and icons hidden,
        // the default status colour, and the card fields. Each branch below re-enables only what
        // it needs.
        holder.cardButton.setVisibility(View.GONE);
        holder.pdfIcon.setVisibility(View.GONE);
        holder.infoIcon.setVisibility(View.GONE);
        holder.statusView.setBackgroundColor(Color.parseColor("#E65100"));
        holder.cardStatus = null;
        holder.maskedCardNo = null;
        holder.dateView.setText(a.getDate_time());
        // Amounts are shown as received, with a rupee prefix and no formatting; for example "500"
        // becomes " ₹ 500".
        holder.amountView.setText(" ₹ "+a.getAmt());
        holder.typeView.setText(a.getType());
        holder.purposeView.setText(a.getPurpose());
        // First shows the bank amount; the refunded and pending branches overwrite it with " NA".
        holder.refAmountView.setText(" ₹ "+a.getRef_trans());

        holder.paymentStatus=a.getPstatus();
        try{
            holder.service=a.getService();
            // Exact text matches: "3.50", "3.75", "3.5" and "4.0" give instant settlement, while a
            // value outside all three groups, such as "2.5", hides the settlement row.
            if(holder.service.equals("3.50") ||
               holder.service.equals("3.75") ||
                    holder.service.equals("3.5") ||
                    holder.service.equals("4.0")){
                holder.settlementLayout.setVisibility(View.VISIBLE);
                holder.settlementText.setText("Instant Settlement");
            }
            else if(holder.service.equals("3.0") ||
                    holder.service.equals("3.00")){
                holder.settlementLayout.setVisibility(View.VISIBLE);
                holder.settlementText.setText("Next Day Settlement");
            }
            else if(holder.service.equals("2.75")){
                holder.settlementLayout.setVisibility(View.VISIBLE);
                holder.settlementText.setText("T+2 Days Settlement");
            }
            else {
                holder.settlementLayout.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The refund flag is checked first. A row with dstatus "1" shows Refunded even when its
        // status is "0", and it gets no card button and no invoice icon.
        if(a.getDstatus().equals("1")) {
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.statusView.setText("Refunded");
            holder.refAmountView.setText(" NA");
        }
        else if(a.getStatus().equals("0")){
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.statusView.setText("Pending");
            holder.refAmountView.setText(" NA");
            try {
                holder.cardStatus = a.getCardstatus();
                if (holder.cardStatus.equals("1")) {
                    holder.maskedCardNo = a.getCardno();
                    // Drops the first nine characters, so a 16-character number keeps its last 7.
                    // If the number is shorter, substring throws, the catch skips the rest, and
                    // the button stays hidden.
                    holder.maskedCardNo = holder.maskedCardNo.substring(9);
                    holder.cardButton.setVisibility(View.VISIBLE);
                    holder.cardButton.setText("  Upload Card Hidden Image  " + holder.maskedCardNo + "  ");
                }
                // Status 2 shows the button only as a notice; the click handler acts on status 1
                // alone.
                if (holder.cardStatus.equals("2")) {
                    holder.maskedCardNo = a.getCardno();
                    holder.maskedCardNo = holder.maskedCardNo.substring(9);
                    holder.cardButton.setVisibility(View.VISIBLE);
                    holder.cardButton.setText("  Card Verification Pending, Kindly Wait  ");
                }
                AnimationUtils.loadAnimation(context, R.anim.shake);
                // The shake starts on every pending row, even when the button stays hidden.
                holder.cardButton.startAnimation(shakeError());
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.statusView.setText("Approved");
            // The approved colour replaces the default that was set at the start of the bind.
            holder.statusView.setBackgroundColor(Color.parseColor("#11736C"));
            holder.pdfIcon.setVisibility(View.VISIBLE);
            holder.infoIcon.setVisibility(View.VISIBLE);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending rows open nothing. Refunded and approved rows open the detail screen,
                // keyed by transaction id.
                if (!a.getStatus().equals("0")) {
                    String pid = a.getId();
                    final Intent intent = new Intent(context, Transaction_History_Details.class);
                    intent.putExtra("id", pid);
                    context.startActivity(intent);
                }
            }
        });

        holder.cardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                // Uses the holder's value at click time. A null left by the reset throws into the
                // catch, so nothing opens.
                if(holder.cardStatus.equals("1")){
                    String pid = a.getId();
                    final Intent intent = new Intent(context, KYCActivityCard.class);
                    intent.putExtra("id", pid);
                    intent.putExtra("cno",holder.maskedCardNo);
                    context.startActivity(intent);
                }}
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        holder.pdfIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same pending check as the card click, so only non-pending rows open the
                // invoice, keyed by id.
                if(!a.getStatus().equals("0")) {
                    try{
                        String pid = a.getId();
                        Intent i=new Intent(context, Invoice.class);
                        i.putExtra("pdf",pid);
                        context.startActivity(i);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        });
    }



    /**
     * Makes a vertical shake: the view moves 20 pixels down and back, and CycleInterpolator(5)
     * repeats the swing five times within 1000 ms, about 200 ms per swing.
     */
    public TranslateAnimation shakeError() {
        TranslateAnimation shake = new TranslateAnimation(0, 0, 0, +20);
        shake.setDuration(1000);
        shake.setInterpolator(new CycleInterpolator(5));
        return shake;
    }



}
