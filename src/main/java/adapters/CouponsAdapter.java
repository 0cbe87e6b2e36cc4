/*
 * Shows a scrollable list of coupons as cards, each with brand, offer title, formatted price, an
 * image, and a tick on its select button when the coupon is chosen. Tapping the small view image
 * opens PWECouponsDetailActivity for that coupon. Tapping the card toggles its selection after
 * checking the new running worth against the limit held in PWEStaticDataModel. Selection state
 * lives in each CouponDataModel's coupon_selectedFlag, so it survives row recycling, and every
 * change is reported to the selectedCouponListener.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.payment.kit.PWECouponsDetailActivity;
import com.mellalix.payment.kit.R;

import datamodels.CouponDataModel;
import datamodels.PWEStaticDataModel;

import helper.PWEGeneralHelper;

import java.text.DecimalFormat;
import java.util.List;

import listeners.selectedCouponListener;

public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.CouponViewHolder>
{
    public List<CouponDataModel> CouponDataList;
    public Context context;
    public PWEGeneralHelper generalHelper;
    public Drawable isSelectedDrawable;
    public AppCompatActivity activity;
    public listeners.selectedCouponListener selectedCouponListener;
    /**
     * Scratch values recomputed from PWEStaticDataModel and the tapped coupon on every card tap;
     * they carry nothing from one tap to the next.
     */
    public double selectedCouponWorth,allowedCouponWorth,current_coupon_cost,new_selected_worth;
    public int is_filter_flag=0;

    public class CouponViewHolder extends RecyclerView.ViewHolder
    {
        public CardView cv;
        public ImageView image_coupon, image_view_coupon;
        public TextView textview_coupons_brand, textview_coupons_title,textview_coupons_price;
        public Button buttonView,buttonSelect;

        public CouponViewHolder(View itemView)
        {
            super(itemView);
            cv = itemView.findViewById(R.id.cardviewCoupons);
            textview_coupons_brand = itemView.findViewById(R.id.text_coupons_brand_name);
            textview_coupons_title = itemView.findViewById(R.id.text_coupons_offer_title);
            textview_coupons_price = itemView.findViewById(R.id.text_coupon_price);
            image_coupon =  itemView.findViewById(R.id.img_coupon);
            image_view_coupon =  itemView.findViewById(R.id.image_view_view_coupon);
            buttonSelect =  itemView.findViewById(R.id.button_select_coupon);
        }
    }

    @Override
    public CouponsAdapter.CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_coupon, parent, false);
        return new CouponsAdapter.CouponViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CouponsAdapter.CouponViewHolder holder, final int position)
    {
        holder.textview_coupons_brand.setText(CouponDataList.get(position).coupon_brand);
        holder.textview_coupons_title.setText(CouponDataList.get(position).coupon_offer_title);
        // The price goes through Float and its string back to Double, and "##.##" keeps at most
        // two decimals and drops trailing zeros, so 12.50 shows as "12.5" and 7.0 as "7"; the
        // displayed text ends up with two leading spaces before the number.
        Double price = Double.parseDouble(new Float(CouponDataList.get(position).coupon_price).toString());
        DecimalFormat formatter = new DecimalFormat("##.##");
        String new_price = " "+formatter.format(price);
        holder.textview_coupons_price.setText(" "+new_price);

        // The tick is set or cleared on every bind because holders are recycled; without the else
        // branch a reused row would keep the previous coupon's tick.
        if(CouponDataList.get(position).coupon_selectedFlag==1)
        {
            holder.buttonSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, isSelectedDrawable, null);
        }
        else
        {
            holder.buttonSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }

        holder.image_view_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                CouponDataModel selectedCoupon = CouponDataList.get(position);
                Intent detailActivity = new Intent(context, PWECouponsDetailActivity.class);
                Bundle bundle=new Bundle();
                // The whole coupon model travels as a Serializable extra, and the detail screen
                // must read it back under this same "selectedCoupon" key.
                bundle.putSerializable("selectedCoupon",selectedCoupon);
                detailActivity.putExtras(bundle);
                activity.startActivity(detailActivity);
            }
        });

        generalHelper.setImageToImageView(CouponDataList.get(position).coupon_image_location,holder.image_coupon, PWEStaticDataModel.PWEDefaultPlaceholder);

        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The running total is read from PWEStaticDataModel on each tap but never written
                // by this adapter; the adapter only reports the change through
                // selectedCouponPrice.
                allowedCouponWorth = PWEStaticDataModel.ALLOWED_COUPON_WORTH;
                selectedCouponWorth = PWEStaticDataModel.SELECTED_COUPON_WORTH;
                current_coupon_cost = CouponDataList.get(position).coupon_price;
                new_selected_worth = selectedCouponWorth +  current_coupon_cost;

                if(CouponDataList.get(position).coupon_selectedFlag==0) {
                    // Selecting is allowed only if the total after adding this coupon stays within
                    // the limit: with 500 allowed and 300 already chosen, a 200 coupon reaches 500
                    // and is selected, while a 250 coupon would reach 550 and only shows the
                    // toast.
                    if(new_selected_worth<= allowedCouponWorth) {
                        CouponDataList.get(position).coupon_selectedFlag=1;
                        holder.buttonSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, isSelectedDrawable, null);
                        selectedCouponListener.selectedCouponPrice(CouponDataList.get(position), true, position);
                    }else{
                        Toast.makeText(context,"Sorry ! you can not select more coupons",Toast.LENGTH_LONG).show();
                    }
                }else{
                    // Deselecting needs no limit check; the listener is told false for the same
                    // coupon and position.
                    CouponDataList.get(position).coupon_selectedFlag=0;
                    holder.buttonSelect.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                    selectedCouponListener.selectedCouponPrice(CouponDataList.get(position), false, position);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return CouponDataList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public CouponsAdapter(List<CouponDataModel> CouponDataList, Context contex, AppCompatActivity activity)
    {
        this.CouponDataList = CouponDataList;
        generalHelper = new PWEGeneralHelper(contex);
        this.context = contex;
        this.activity = activity;
        is_filter_flag = 0;
        // Loaded once here and shared by all rows as the tick shown on the select button.
        isSelectedDrawable = ContextCompat.getDrawable(context, PWEStaticDataModel.PWEDefaultSelectedIcon);
    }

    /**
     * Must be called before the first card tap, since the click handler calls the listener without
     * a null check.
     */
    public void setSelectedCouponListener(listeners.selectedCouponListener selectedCouponListener) {
        this.selectedCouponListener = selectedCouponListener;
    }

}
