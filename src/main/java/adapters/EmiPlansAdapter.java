/*
 * Lists EMI plans, each row with its description and rate, instalment amount and total cost, and
 * lets the user pick one plan. The chosen row index lives in selectedPosition. A tap redraws the
 * old and new rows so only the chosen one is tinted, and the pick is reported to EmiPlanListener.
 * getSelectedEmi reads the same index back.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.payment.kit.R;

import datamodels.EmiPlansModel;

import java.util.List;

import listeners.EmiPlanListener;

public class EmiPlansAdapter extends RecyclerView.Adapter<EmiPlansAdapter.EmiPlanViewHolder>
{
    public List<EmiPlansModel> emiPlansList;
    public Context context;
    public listeners.EmiPlanListener emiPlanListener;

    // index of the selected row, -1 when none is selected
    public int selectedPosition = -1;

    @Override
    public int getItemCount() {
        return emiPlansList.size();
    }

    /**
     * Returns null until a row has been tapped.
     */
    public EmiPlansModel getSelectedEmi()
    {
        if (selectedPosition != -1)
        {

            return emiPlansList.get(selectedPosition);
        }
        return null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public EmiPlansAdapter(List<EmiPlansModel> emiPlansList, Context context)
    {
        this.emiPlansList = emiPlansList;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public EmiPlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emi_plan, parent, false);
        return new EmiPlanViewHolder(v);
    }

    /**
     * Must be set before any row is tapped, since the click handler calls the listener without a
     * null check.
     */
    public void setEmiPlanListener(listeners.EmiPlanListener emiPlanListener){
        this.emiPlanListener=emiPlanListener;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(EmiPlanViewHolder holder, final int position)
    {
        String planText = emiPlansList.get(position).getEmi_desc()+"@"+emiPlansList.get(position).getEmi_roi()+"%";
        holder.tvEmiPlan.setText(planText);
        // Amounts use Double.toString, so 1500 shows as "1500.0", with no rounding or currency
        // format.
        String emiInstallment = Double.toString(emiPlansList.get(position).getEmi_amount());
        holder.tvEmiInstalment.setText(emiInstallment);
        String emiTotalCost = Double.toString(emiPlansList.get(position).getEmi_total_cost());
        holder.tvEmiTotalCost.setText(emiTotalCost);

        // highlight only the selected row
        EmiPlansModel emiPlan = emiPlansList.get(position);
        // Rows are recycled, so the background is set on every bind; the non-selected branch
        // clears a tint left behind by an earlier selected row.
        holder.itemView.setBackgroundColor((selectedPosition == position) ? Color.parseColor("#0C000000") : Color.TRANSPARENT);

    }

    public class EmiPlanViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tvEmiPlan;
        public TextView tvEmiInstalment;
        public TextView tvEmiTotalCost;

        public EmiPlanViewHolder(View itemView)
        {
            super(itemView);
            tvEmiPlan = (TextView) itemView.findViewById(R.id.txt_emi_plan);
            tvEmiInstalment = (TextView) itemView.findViewById(R.id.txt_emi_instalment);
            tvEmiTotalCost = (TextView) itemView.findViewById(R.id.txt_emi_total_cost);

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {


                    // A holder whose item has been removed or is not yet laid out has no adapter
                    // position; without this return the index would become -1 and the lookup below
                    // would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    // updating old as well as new positions
                    notifyItemChanged(selectedPosition);
                    // The new index is taken from the holder at tap time rather than from the
                    // bound position, so it stays correct after items move.
                    selectedPosition = getAdapterPosition();
                    notifyItemChanged(selectedPosition);

                    emiPlanListener.selectPlan(emiPlansList.get(selectedPosition),selectedPosition);
                }
            });

        }
    }



}
