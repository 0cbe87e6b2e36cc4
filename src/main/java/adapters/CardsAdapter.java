package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellalix.payment.kit.R;

import datamodels.CardDataModel;
import datamodels.CardValidationModel;
import datamodels.PWEStaticDataModel;

import helper.PWEGeneralHelper;

import java.util.ArrayList;
import java.util.List;

import listeners.CvvListener;

/**
 * Payment Gateway Saved Card View Adapter
 */
public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardsViewHolder> {
    public Context context;
    public AppCompatActivity activity;
    public Drawable isSelectedDrawable;
    public CvvListener selectedCvvListener;

    public PWEGeneralHelper generalHelper;
    /**
     *  reference of list of Card Data Models.
     */
    public List<CardDataModel> cardDataList;
    public int is_filter_flag = 0;
    public boolean first_card_selected;
    /**
     * Constructor for CardsAdapter.
     * @param cardDataModel List of CardDataModel.
     * @param context Context of the activity.
     * @param activity Reference of activity.
     */
    public CardsAdapter(List<CardDataModel> cardDataModel, Context context, AppCompatActivity activity) {
        this.cardDataList = cardDataModel;
        this.generalHelper = new PWEGeneralHelper(context);
        this.context = context;
        this.activity = activity;
        this.is_filter_flag = 0;
        // The selected icon is loaded once here and reused for every row.
        isSelectedDrawable = ContextCompat.getDrawable(context, PWEStaticDataModel.PWEDefaultSelectedIcon);
    }

    /**
     * Override recycler view count function.
     * @return Size of the list of saved cards.
     */
    @Override
    public int getItemCount() {
        return cardDataList.size();
    }

    /**
     * Called when this adapter is attached to a recycler view.
     * @param recyclerView Reference of RecyclerView.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Override function to inflate the saved card layout for a new view holder.
     * @param parent ViewGroup.
     * @param i View type.
     * @return View Holder Object.
     */
    @Override
    public CardsViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_card, parent, false);
        return new CardsViewHolder(view);
    }

    /**
     * Override function to bind the card data to the layout.
     * @param holder An ViewHolder Object.
     * @param position Position of the card.
     */
    @Override
    public void onBindViewHolder(final CardsViewHolder holder, final int position) {
        // The CVV field is hidden on every bind, so a recycled row never shows it.
        holder.textview_card.setText(cardDataList.get(position).card_str);
        holder.edit_cvv.setVisibility(View.INVISIBLE);
        // Row 0 reports itself as selected once per list. The listener must be set before the
        // first bind or this fails on null.
        if (position == 0 && !first_card_selected){
            first_card_selected = true;
            selectedCvvListener.selectCard(cardDataList.get(position),position);
        }
        holder.removeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind. Callers are expected to rebuild the list
                // through removeCard so positions stay valid.
                selectedCvvListener.deleteCard(cardDataList.get(position),position);
            }
        });

        // Icon URL is REST_BASE_URL followed by the card type's image path. PWEDefaultCardTypeIcon
        // is the fallback passed to the loader.
        CardValidationModel datum =  this.generalHelper.getCardTypeObject(
                this.cardDataList.get(position).card_type);

        final String icon = PWEStaticDataModel.REST_BASE_URL + datum.getCard_type_image();
        generalHelper.setImageToImageView(icon, holder.image_card_type, PWEStaticDataModel.PWEDefaultCardTypeIcon);
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCvvListener.selectCard(cardDataList.get(position),position);
            }
        });
        }

    /**
     * Copies the given list instead of keeping the caller's, then redraws all rows. Later changes
     * to the passed list do not show until this is called again.
     */
    public void removeCard(ArrayList<CardDataModel> cardDataList){
        first_card_selected = false;
        this.cardDataList = new ArrayList<>();
        this.cardDataList.addAll(cardDataList);
        this.notifyDataSetChanged();
    }

    public void setSelectedCvvListener(CvvListener listener)
    {
        this.selectedCvvListener = listener;
    }

    /**
     * Class that defines a cardview holder.
     */
    public class CardsViewHolder extends RecyclerView.ViewHolder {
        public CardView cv;
        public TextView textview_card;
        public CheckBox check_is_cvv;
        public EditText edit_cvv;
        public transient ImageButton removeCardButton;
        public ImageView image_card_type;

        /**
         * Constructor for CardsViewHolder.
         * @param itemView View of the item.
         */
        public CardsViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cardviewCard);
            textview_card = (TextView) itemView.findViewById(R.id.text_saved_card_no);
            check_is_cvv = (CheckBox) itemView.findViewById(R.id.check_dont_have_cvv);
            edit_cvv = (EditText) itemView.findViewById(R.id.edit_cvv_number);
            removeCardButton = (ImageButton) itemView.findViewById(R.id.ib_remove_card);
            LinearLayout bottomSheetBehavior = itemView.findViewById(R.id.linear_main_layout);
            image_card_type = (ImageView)itemView.findViewById(R.id.img_card_type);
        }
    }

}
