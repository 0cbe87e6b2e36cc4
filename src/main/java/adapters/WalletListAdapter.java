/*
 * Lists wallets and cash cards with a name, a logo and a check mark, supports a name filter and
 * reports taps to a PWEWalletListener. It keeps a full copy made at construction and rebuilds the
 * shown list from that copy. Selection is stored on the items themselves in isBankSelected. A tap
 * sets the flag on the tapped item and clears it on every other item in the full copy, then
 * redraws so each row's mark follows its item's flag. setPWEWalletListener has to be called before
 * any row is tapped.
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

import datamodels.CashCardWalletDataModel;
import datamodels.PWEStaticDataModel;

import helper.PWECacheImageManager;
import helper.PWEDownloadImageManager;

import java.util.ArrayList;
import java.util.Locale;

import listeners.PWEWalletListener;

public class WalletListAdapter extends ArrayAdapter<CashCardWalletDataModel> {

    public final Activity context;
    public ArrayList<CashCardWalletDataModel> cash_card_names, back_up_cash_card_list;
    public PWEWalletListener walletListener;
    public int selectedPosition = -1;

    public WalletListAdapter(Activity context, ArrayList<CashCardWalletDataModel> cash_card_array) {
        super(context, R.layout.item_wallet_cashcard, cash_card_array);
        this.context = context;
        this.cash_card_names = cash_card_array;
        back_up_cash_card_list = new ArrayList<>();
        // addAll copies references, so both lists hold the same item objects, and a flag set
        // through one list shows in the other.
        back_up_cash_card_list.addAll(cash_card_array);
    }


    /**
     * Same rule as the payment-option filter: the lower-cased bank_name must contain the
     * lower-cased text, and an empty string restores every item.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        cash_card_names.clear();
        if (charText.length() == 0) {
            cash_card_names.addAll(back_up_cash_card_list);
        } else {
            for (CashCardWalletDataModel pay_opt : back_up_cash_card_list) {
                if (pay_opt.bank_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    cash_card_names.add(pay_opt);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on each call, so nothing carries over from recycled views.
        View rowView = inflater.inflate(R.layout.item_wallet_cashcard, null, true);


        TextView textPaymentOpt     = (TextView) rowView.findViewById(R.id.text_wallet_pay_cash);
        ImageView imagePaymentOpt   = (ImageView) rowView.findViewById(R.id.img_wallet_logo);
        ImageView image_check       = (ImageView) rowView.findViewById(R.id.img_select_image);
        LinearLayout walletItemRoot = (LinearLayout) rowView.findViewById(R.id.linear_wallet_item_root);

        textPaymentOpt.setText(cash_card_names.get(position).bank_name);
        imagePaymentOpt.setImageResource(PWEStaticDataModel.PWEDefaultBankPaymentIcon);

        try{
            // Looks up the logo in the cache by cash_card_img_name. On a miss, the URL is the REST
            // base plus cash_card_img_url, and the download task gets this row's image view.
            // Exceptions are printed and leave the default icon in place.
            Bitmap returnedBitmap = PWECacheImageManager.getImage(context, (cash_card_names.get(position).cash_card_img_name));


            if(returnedBitmap == null ){

                String url = PWEStaticDataModel.REST_BASE_URL + cash_card_names.get(position).cash_card_img_url;

                PWEDownloadImageManager getImage_task = new PWEDownloadImageManager(context, cash_card_names.get(position).cash_card_img_name);
                getImage_task.setImageView(imagePaymentOpt);
                getImage_task.execute(url);

            }else{
                imagePaymentOpt.setImageBitmap(returnedBitmap);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        walletItemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mark only the clicked wallet as selected in the full list
                for(int i=0; i < back_up_cash_card_list.size(); i++){
                    // Matching is by cash_card_id across the full list, so items hidden by the
                    // filter are cleared too, and clearing the filter later still shows a single
                    // mark.
                    CashCardWalletDataModel mCachCardWallect = back_up_cash_card_list.get(i);
                    if(cash_card_names.get(position).cash_card_id == mCachCardWallect.cash_card_id){
                        mCachCardWallect.isBankSelected = true;
                    }else{
                        mCachCardWallect.isBankSelected = false;
                    }
                    back_up_cash_card_list.set(i, mCachCardWallect);
                }

                // The redraw comes before the listener call, and the listener receives the
                // position within the filtered list, not within the full list.
                notifyDataSetChanged();
                walletListener.selectWallet(cash_card_names.get(position), position);
            }
        });


        // The mark follows the item's flag, so it stays correct through filtering and redraws.
        if(cash_card_names.get(position).isBankSelected){
            image_check.setBackgroundDrawable(context.getResources().getDrawable(PWEStaticDataModel.PWEDefaultSelectedIcon));
        }else{
            image_check.setBackgroundDrawable(null);
        }

        return rowView;
    }

    public void setPWEWalletListener(PWEWalletListener walletListener){
        this.walletListener = walletListener;
    }
}
