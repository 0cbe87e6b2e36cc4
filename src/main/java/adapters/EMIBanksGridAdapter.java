/*
 * Shows EMI banks as grid cells with the bank's display name and logo. Each logo comes from the
 * image cache when it is present. Otherwise an asynchronous download is started that fills the
 * cell's ImageView and is named by the bank's image name.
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

import datamodels.EmiBanksModel;
import datamodels.PWEStaticDataModel;

import helper.PWECacheImageManager;
import helper.PWEDownloadImageManager;

import java.util.ArrayList;

public class EMIBanksGridAdapter extends ArrayAdapter<EmiBanksModel>
{
    public final Activity context;

    public ArrayList<EmiBanksModel> pay_opt_list, back_up_pay_opt_list;

    public EMIBanksGridAdapter(Activity context, ArrayList<EmiBanksModel> pay_opt_list)
    {
        super(context, R.layout.item_payment_option, pay_opt_list);
        this.context = context;
        this.pay_opt_list = pay_opt_list;

        // A separate copy of the starting list, kept apart from the live list passed to the super
        // constructor.
        back_up_pay_opt_list = new ArrayList<>();
        back_up_pay_opt_list.addAll(pay_opt_list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.item_payment_option, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.text_payment_option);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img_payment_option);

        txtTitle.setText(pay_opt_list.get(position).getBank_display_name());

        try
        {
            // The default icon is set first, so the cell shows something while a download runs or
            // if loading fails.
            imageView.setImageResource(PWEStaticDataModel.PWEDefaultBankPaymentIcon);
            Bitmap image_bitmap = PWECacheImageManager.getImage(context, pay_opt_list.get(position).getBank_image_name());

            if (image_bitmap == null)
            {
                // On a cache miss the relative logo path is joined to REST_BASE_URL, and the
                // downloader is given the same image name used for the cache lookup.
                String image_url = PWEStaticDataModel.REST_BASE_URL + pay_opt_list.get(position).getBank_logo();
                PWEDownloadImageManager imageDownloader = new PWEDownloadImageManager(context, pay_opt_list.get(position).getBank_image_name());
                imageDownloader.setImageView(imageView);
                imageDownloader.execute(image_url);
            } else
            {
                imageView.setImageBitmap(image_bitmap);
            }
        } catch (Exception e)
        {
            // Any failure is only printed, and the row is still returned with its default icon.
            e.printStackTrace();
        }

        return rowView;
    }
}
