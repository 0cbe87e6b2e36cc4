/*
 * Shows net-banking options as rows with a name, a bank logo and a check mark on the chosen row.
 * getView reuses recycled rows through a ViewHolder kept in each row's tag. It takes each logo
 * from the image cache by image name, and on a miss it starts a download that is handed the row's
 * image view. The chosen row is held as an index in selectedPosition, and setSelectedPosition
 * redraws the list so that only that index shows the check mark.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import datamodels.NetBankingChild;
import datamodels.PWEStaticDataModel;

import helper.PWECacheImageManager;
import helper.PWEDownloadImageManager;

import java.util.ArrayList;
import java.util.Random;

public class PWENetbankingAdapter extends ArrayAdapter<NetBankingChild> {

    public final Activity context;
    public ArrayList<NetBankingChild> pay_opt_list;



    /**
     * Holds the three child views of one row, so a recycled row skips repeated findViewById
     * lookups.
     */
    public static class ViewHolder {
        public ImageView image_check;
        public TextView textPaymentOpt;
        public ImageView paymentOptionImage;

        public ViewHolder(View view) {
            image_check = (ImageView) view.findViewById(R.id.img_select_image);
            textPaymentOpt = (TextView) view.findViewById(R.id.text_payment_option);
            paymentOptionImage = (ImageView) view.findViewById(R.id.img_payment_option);
        }
    }

    public PWENetbankingAdapter(Activity context, ArrayList<NetBankingChild> pay_opt_list) {
        super(context, R.layout.item_payment_option, pay_opt_list);
        new Random();
        this.context = context;
        this.pay_opt_list = pay_opt_list;
    }



    /**
     * Index of the row showing the check mark; -1 matches no position, so no row is marked until
     * setSelectedPosition is called.
     */
    public int selectedPosition = -1;

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        final LayoutInflater inflater = context.getLayoutInflater();
        PWENetbankingAdapter.ViewHolder holder ;

        if (rowView == null) {

            rowView  = inflater.inflate(R.layout.item_payment_option, null, true);
            holder = new PWENetbankingAdapter.ViewHolder(rowView);

            rowView.setTag(holder);
        }else{
            holder = (PWENetbankingAdapter.ViewHolder) rowView.getTag();

        }


        holder.textPaymentOpt.setText(pay_opt_list.get(position).getName());
        // The default icon is set first so a recycled row never keeps another bank's logo while
        // the image loads, or if loading fails; clearing the tag drops the row's earlier download.
        holder.paymentOptionImage.setImageResource(PWEStaticDataModel.PWEDefaultBankPaymentIcon);
        holder.paymentOptionImage.setTag(null);



        try{
            // The cache key is the item's image name, and the same name is passed to the download
            // task below on a miss.
            Bitmap returnedBitmap = PWECacheImageManager.getImage(context, (pay_opt_list.get(position).getImageName()));



            if(returnedBitmap == null){

                // On a cache miss the URL is the REST base plus the item's image path, and the
                // task is given this row's image view.
                String url = PWEStaticDataModel.REST_BASE_URL + pay_opt_list.get(position).getImage_Path();

                PWEDownloadImageManager getImage_task = new PWEDownloadImageManager(context, pay_opt_list.get(position).getImageName());
                getImage_task.setImageView(holder.paymentOptionImage);
                getImage_task.execute(url);

            }else{
                holder.paymentOptionImage.setImageBitmap(returnedBitmap);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        holder.image_check.setTag(position);
        holder.image_check.setVisibility(View.VISIBLE);

        // The check mark is a background drawable, cleared on every other row so a recycled view
        // never carries an old mark over.
        if (position == getSelectedPosition()) {
            holder.image_check.setBackgroundDrawable(context.getResources().getDrawable(PWEStaticDataModel.PWEDefaultSelectedIcon));

        } else {
            holder.image_check.setBackgroundDrawable(null);
        }



        return rowView;
    }



    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Redraws the visible rows so the old mark is cleared and the new one appears.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
