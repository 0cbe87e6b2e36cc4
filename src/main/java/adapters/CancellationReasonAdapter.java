/*
 * Shows cancellation reasons as rows, each with a text label and a radio button checked from its
 * model's selected flag. Tapping either the row or the radio button passes that row's model and
 * bound position to the listener, always with true as the second argument. The adapter never
 * changes a flag itself, so the caller must update the list and notify the adapter before a radio
 * button's state changes. setCancelReasonListener must be called before the first tap, or the
 * click throws on a null listener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.payment.kit.R;

import datamodels.CancellationReasonModel;

import java.util.List;

import listeners.CancelReasonListener;

public class CancellationReasonAdapter extends RecyclerView.Adapter<CancellationReasonAdapter.CancellViewHolder> {
    /**
     * Stays null until setCancelReasonListener is called, and both click handlers call it without
     * a null check.
     */
    public CancelReasonListener c_r_Listener;
    public List<CancellationReasonModel> CRList;
    public Context context;
    public AppCompatActivity activity;

    public CancellationReasonAdapter(List<CancellationReasonModel> CRList, Context context, AppCompatActivity activity) {
        this.CRList = CRList;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return CRList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CancellationReasonAdapter.CancellViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself, while
        // parent still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cancellation_reason, parent, false);
        return new CancellViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CancellationReasonAdapter.CancellViewHolder holder, int position) {
        holder.tv_reason.setText(CRList.get(position).getReason());

        // Holders are reused, so the checked state is set on every bind; otherwise a recycled row
        // would keep the check of whichever row it showed before.
        holder.rb_select_reason.setChecked(CRList.get(position).isSelected_flag() ?true:false);

        // position is captured when the row is bound, so a click reports the index from the last
        // bind rather than one looked up at click time.
        holder.linearRootHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CRList.get(position).isSelected_flag() ? false:true){

                }
                c_r_Listener.selectReason(CRList.get(position),true,position);
            }
        });

        holder.rb_select_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CRList.get(position).isSelected_flag() ? false:true){

                }
                c_r_Listener.selectReason(CRList.get(position),true,position);
            }
        });
    }

    public void setCancelReasonListener(CancelReasonListener listener){
        this.c_r_Listener = listener;
    }

    public class CancellViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearRootHolder;
        public TextView tv_reason;
        public RadioButton rb_select_reason;

        public CancellViewHolder(@NonNull View itemView) {
            super(itemView);
            // These ids must exist in item_cancellation_reason, or the fields stay null and
            // binding throws.
            linearRootHolder = itemView.findViewById(R.id.linear_root_c_reason);
            tv_reason = itemView.findViewById(R.id.txt_cn_reason);
            rb_select_reason = itemView.findViewById(R.id.rb_cn_reason);
        }
    }
}
