package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import datamodels.NetBankingChild;
import datamodels.PWEStaticDataModel;

import helper.PWEGeneralHelper;

import java.util.ArrayList;

/** The other banks of the searchable spinner; row 0 ("Try Other Bank") shows its own icon. */
public class SearchableSpinnerAdapter extends ArrayAdapter<NetBankingChild> {
    public Activity activity;
    public ArrayList<NetBankingChild> banks;
    public int layout;
    public PWEGeneralHelper generalHelper;

    public SearchableSpinnerAdapter(Activity activity, int layout, ArrayList<NetBankingChild> banks) {
        super(activity, layout, banks);
        this.activity = activity;
        this.layout = layout;
        this.banks = banks;
        generalHelper = new PWEGeneralHelper(activity);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = activity.getLayoutInflater().inflate(layout, parent, false);
        NetBankingChild bank = banks.get(position);
        ((TextView) view.findViewById(R.id.netbaning_bank_name)).setText(bank.getName());
        ImageView logo = view.findViewById(R.id.netbaning_bank_logo);
        if (position == 0) logo.setImageResource(bank.getImage());
        else generalHelper.setImageToImageView(PWEStaticDataModel.REST_BASE_URL + bank.getImage_Path(), logo, PWEStaticDataModel.PWEDefaultBankPaymentIcon);
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return getView(position, view, parent);
    }
}
