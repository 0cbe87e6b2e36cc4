/*
 * Turns a list of Ministatement entries into RecyclerView rows built from mini_statement_item, one
 * row per list element. onCreateViewHolder inflates a row, and MyViewHolder looks up its views
 * once. onBindViewHolder then fills those views, checking each entry's date against the entry
 * before it, so consecutive entries that share a date appear under one shown date.
 */
package com.pelbevik.aepslib.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbevik.aepslib.R;
import com.pelbevik.aepslib.model.ministatement.Ministatement;

import java.util.List;

/**
 * Binds mini-statement rows. A date header is shown only when a row's date differs from the date
 * of the row just before it in the list.
 */
public class MiniStatementAdapter extends RecyclerView.Adapter<MiniStatementAdapter.MyViewHolder> {

    public Context context;
    public List<Ministatement> senderReportItemList;
    /**
     * Set on every bind to the bound row's date, whichever branch runs.
     */
    public String headerDate = "";


    public MiniStatementAdapter(Context context, List<Ministatement> senderReportItemList) {
        this.context = context;
        this.senderReportItemList = senderReportItemList;
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list. The count is read live from it, so adapter positions map
        // directly onto list indices.
        return senderReportItemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {


        // The first row or a date changed from the previous row's (compared ignoring case) starts a
        // new date group and shows the date. A repeated date hides the date view and shows the rupee
        // marker instead.
        if(position == 0 || ! senderReportItemList.get(position - 1).getDate().equalsIgnoreCase(senderReportItemList.get(position).getDate()))
        {
            headerDate = senderReportItemList.get(position).getDate();
            holder.dateView.setText( senderReportItemList.get(position).getDate());
            // With dates "01/02", "01/02", "03/02", the rows show the date, then the rupee marker,
            // then "03/02". Both branches set both visibilities, so a recycled holder never keeps
            // the previous row's state.
            holder.dateView.setVisibility(View.VISIBLE);
            holder.rupeesView.setVisibility(View.GONE);
        }
        else  {
           headerDate = senderReportItemList.get(position).getDate();
            holder.dateView.setVisibility(View.GONE);
            holder.rupeesView.setVisibility(View.VISIBLE);
        }

        // txnType must be non-null. Only a value equal to Cr, ignoring case, takes this green
        // branch; any other value is shown as Dr in red. For example, type "cr" with amount "
        // 250.00 " shows "₹250.00 Cr".
        if(senderReportItemList.get(position).getTxnType().equalsIgnoreCase("Cr"))
        {
            holder.coinView.setBackgroundResource(R.drawable.ic_coins);
            holder.amountView.setTextColor(context.getResources().getColor(R.color.green));
            holder.amountView.setText("₹" + senderReportItemList.get(position).getAmount().trim() + " Cr");
        }
        else
        {
            holder.coinView.setBackgroundResource(R.drawable.ic_business);
            holder.amountView.setTextColor(context.getResources().getColor(R.color.red));
            holder.amountView.setText("₹" + senderReportItemList.get(position).getAmount().trim() + " Dr");
        }

        holder.narrationView.setText(senderReportItemList.get(position).getNarration() );
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the layout's own parameters apply.
        View view = LayoutInflater.from(context).inflate(R.layout.mini_statement_item, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView, amountView, narrationView;
        public ImageView coinView;
        public View rupeesView;

        public MyViewHolder(View view) {
            super(view);

            // These lookups run once per holder, so binding a row does not repeat findViewById.
            dateView = (TextView) view.findViewById(R.id.tvDate);
            amountView = (TextView) view.findViewById(R.id.tvDrAmount);
            narrationView = (TextView) view.findViewById(R.id.tvNarration);
            coinView = (ImageView) view.findViewById(R.id.ivCoin);
            rupeesView = (View) view.findViewById(R.id.viewRupees);
        }
    }

}
