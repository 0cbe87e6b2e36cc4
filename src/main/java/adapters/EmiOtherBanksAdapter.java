/*
 * Feeds a bank dropdown in which each entry shows a bank's display name and logo from banksList,
 * using the same layout for the closed spinner and its open list. The ArrayAdapter super
 * constructor gets no items, so getCount, getItem and getItemId are overridden to answer from
 * banksList instead.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import datamodels.EmiBanksModel;
import datamodels.PWEStaticDataModel;

import helper.PWEGeneralHelper;

import java.util.ArrayList;

public class EmiOtherBanksAdapter extends ArrayAdapter<String>{
    public ArrayList<EmiBanksModel> banksList;
    public Activity activity;
    public PWEGeneralHelper generalHelper;

    public EmiOtherBanksAdapter(Activity context, int resource, ArrayList<EmiBanksModel> banks) {
        super(context, resource);
        generalHelper=new PWEGeneralHelper(context);
        this.activity = context;
        this.banksList = banks;
    }

    @Override
    public int getCount() {
        return banksList.size();
    }

    /**
     * Returns the display name, so the adapter's String items are the labels of the banksList
     * entries at the same index.
     */
    @Override
    public String getItem(int position) {
        return banksList.get(position).getBank_display_name();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given and keeps the looked-up views in a ViewHolder tag, so
     * findViewById runs only when a row is first inflated; the resource id passed to the
     * constructor plays no part in the layout here.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflter = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflter.inflate(R.layout.item_netbanking_child, null);

            holder = new ViewHolder();
            holder.bankName = (TextView) convertView.findViewById(R.id.netbaning_bank_name);
            holder.bankLogo = (ImageView) convertView.findViewById(R.id.netbaning_bank_logo);
            LinearLayout layout_root = (LinearLayout) convertView.findViewById(R.id.linear_root_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bankName.setText(banksList.get(position).getBank_display_name());
        // The first entry gets the platform search icon in place of a logo; every other entry
        // loads REST_BASE_URL plus its relative logo path, with the default bank icon as
        // placeholder.
        if(position == 0)
        {
            generalHelper.setImageToImageView("",holder.bankLogo, android.R.drawable.ic_menu_search);
        }else {
            String imageAPi = PWEStaticDataModel.REST_BASE_URL+banksList.get(position).getBank_logo();
            generalHelper.setImageToImageView(imageAPi, holder.bankLogo, PWEStaticDataModel.PWEDefaultBankPaymentIcon);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public class ViewHolder {
        public TextView bankName;
        public ImageView bankLogo;
    }
}
