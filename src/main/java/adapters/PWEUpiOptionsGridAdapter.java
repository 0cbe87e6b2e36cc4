/*
 * Lays out UPI options as grid cells with a logo, an optional label and a check mark, and reports
 * the chosen option to a PWEUpiOptionListener. The choice is tracked by option key in
 * selected_upi_option_key. Any cell whose key matches is selected while it is drawn, and a tap
 * selects the tapped cell. selectUpiOption notifies the listener, stores the new key, hides the
 * check beside the previously selected root view and shows it on the new one.
 * setPWEUpiOptionListener has to be called before the grid is drawn, because drawing the matching
 * cell already calls the listener.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import datamodels.PWEStaticDataModel;
import datamodels.PWEUPIOptionsDataModel;

import helper.PWECacheImageManager;
import helper.PWEDownloadImageManager;
import helper.PWEGeneralHelper;

import java.util.ArrayList;

import listeners.PWEUpiOptionListener;

public class PWEUpiOptionsGridAdapter extends ArrayAdapter<PWEUPIOptionsDataModel> {


    public final Activity context;
    public ArrayList<PWEUPIOptionsDataModel> upi_option_list;
    public PWEGeneralHelper generalHelper;
    public PWEUpiOptionListener upiOptionListener;
    /**
     * The constructor always replaces this initial value with its argument.
     */
    public String selected_upi_option_key = "gpay";


    /**
     * Root view of the cell selected last; its parent's check image is hidden when another cell is
     * selected.
     */
    public View last_selected_view;

    public static class ViewHolder {

        public LinearLayout linearRoot;
        public ImageView image_check;
        public ImageView imageView;
        public TextView tvDisplayName;

        public ViewHolder(View view) {
            linearRoot = (LinearLayout) view.findViewById(R.id.linear_upi_option_root);
            image_check = (ImageView) view.findViewById(R.id.img_select_upi);
            imageView = (ImageView) view.findViewById(R.id.img_upi_option);
            tvDisplayName = (TextView) view.findViewById(R.id.text_upi_option_display_name);
        }
    }

    public PWEUpiOptionsGridAdapter(Activity context, ArrayList<PWEUPIOptionsDataModel> upi_option_list, String selected_upi_option_key) {
        super(context, R.layout.item_grid_upi_option, upi_option_list);

        this.context = context;
        this.generalHelper = new PWEGeneralHelper(context);
        this.upi_option_list = upi_option_list;
        this.selected_upi_option_key = selected_upi_option_key;

    }


    public int selectedPosition = -1;


    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        final LayoutInflater inflater = context.getLayoutInflater();
        PWEUpiOptionsGridAdapter.ViewHolder holder;

        if (rowView == null) {

            rowView = inflater.inflate(R.layout.item_grid_upi_option, null, true);
            holder = new PWEUpiOptionsGridAdapter.ViewHolder(rowView);

            rowView.setTag(holder);
        } else {
            holder = (PWEUpiOptionsGridAdapter.ViewHolder) rowView.getTag();

        }

        // Every drawn cell starts unchecked with the default logo, because a recycled cell may
        // hold another option's state; the matching cell is checked again further down.
        holder.image_check.setImageResource(PWEStaticDataModel.PWEDefaultSelectedIcon);
        holder.image_check.setVisibility(View.INVISIBLE);
        holder.imageView.setImageResource(PWEStaticDataModel.PWEDefaultBankPaymentIcon);
        // A recycled cell drops its earlier download, so another option's logo never lands on it.
        holder.imageView.setTag(null);

        try {


            // The cache name is the last path segment of the image path, e.g. "icons/upi/opt.png"
            // gives "opt.png"; a path with no slash is used whole.
            String[] dynamicImageUrlSplitArray = upi_option_list.get(position).getImage().split("/");
            String dynamicOptionImageName = dynamicImageUrlSplitArray[dynamicImageUrlSplitArray.length - 1];

            Bitmap returnedBitmap = PWECacheImageManager.getImage(context, (dynamicOptionImageName));


            if (returnedBitmap == null) {

                // On a miss, the full image path is appended to the REST base to form the download
                // URL.
                String url = PWEStaticDataModel.REST_BASE_URL + upi_option_list.get(position).getImage();

                PWEDownloadImageManager getImage_task = new PWEDownloadImageManager(context, dynamicOptionImageName);
                getImage_task.setImageView(holder.imageView);
                getImage_task.execute(url);

            } else {
                holder.imageView.setImageBitmap(returnedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (upi_option_list.get(position).isShow_label()) {

            holder.tvDisplayName.setVisibility(View.VISIBLE);
            holder.tvDisplayName.setText(upi_option_list.get(position).getLable());
        } else {

            // INVISIBLE rather than GONE keeps the label's space, so cells with and without labels
            // keep the same layout.
            holder.tvDisplayName.setVisibility(View.INVISIBLE);
        }

        // getKey must be non-null. Drawing the matching cell calls selectUpiOption, so the
        // listener hears about the selection each time that cell is drawn, not only on a tap.
        if (upi_option_list.get(position).getKey().equals(selected_upi_option_key)) {

            selectUpiOption(holder.linearRoot, position);

        }


        // The click listener is set again on every draw, so a recycled cell reports its current
        // position.
        holder.linearRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectUpiOption(v, position);

            }
        });

        return rowView;
    }

    /**
     * Reaches the check image through the root's parent, which must be a LinearLayout that
     * contains img_select_upi.
     */
    private void deselect(View view) {
        LinearLayout parentLayout = (LinearLayout) view.getParent();
        View imageView = parentLayout.findViewById(R.id.img_select_upi);
        imageView.setVisibility(View.INVISIBLE);
    }

    private void select(View view) {
        LinearLayout parentLayout = (LinearLayout) view.getParent();
        View imageView = parentLayout.findViewById(R.id.img_select_upi);
        imageView.setVisibility(View.VISIBLE);
    }

    private void selectUpiOption(View view, int position) {

        // The listener is called before the key and check marks change, so it runs while the
        // previous cell is still marked.
        upiOptionListener.selectUPIOption(upi_option_list.get(position), position);
        selected_upi_option_key = upi_option_list.get(position).getKey();

        if (last_selected_view != null) {
            deselect(last_selected_view);
        }
        select(view);
        last_selected_view = view;
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Stores the index and redraws every cell.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setPWEUpiOptionListener(PWEUpiOptionListener upiOptionListener) {

        this.upiOptionListener = upiOptionListener;
    }

}
