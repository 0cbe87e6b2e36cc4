/*
 * Binds beneficiary rows to list items and filters them as the user searches. The constructor
 * keeps the caller's list as the live rowList and copies every row into allRowList, and filter
 * rebuilds rowList from that copy before notifying the list. getView fills each row and picks an
 * icon from the status held in the model's id. Taps on a row or its icon either open the
 * send-money screen or ask BeneficiaryListMain to show a rejected or pending dialog.
 */
package com.mellenix.in.SpotMoney.BeneListMain;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mellenix.in.BeneListMain.BeneListMainModel;
import com.mellenix.in.R;
import com.mellenix.in.SpotMoney.Dmt_Send_Money_AGPAY;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps two lists. rowList is the list passed in, also ArrayAdapter's backing list,
 * and filter changes it in place. allRowList is a copy of every row taken at construction and is
 * the source for filtering.
 */
public class BeneficiaryListMainAdapter extends ArrayAdapter<BeneListMainModel> {

    public Context mContext;
    public LayoutInflater inflater;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 111;
    /**
     * Same object as the activity's beneList and the ArrayAdapter's data, so clearing it empties
     * what the list shows.
     */
    public List<BeneListMainModel> rowList = null;
    /**
     * Fixed at construction; later changes to rowList do not reach it, so filtering can always
     * restore every row.
     */
    public ArrayList<BeneListMainModel> allRowList;
    /**
     * Used to finish the screen after opening send-money, so the context passed in must be a
     * BeneficiaryListMain.
     */
    public Context activityContext;

    public BeneficiaryListMainAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<BeneListMainModel> objects) {
        super(context, resource, objects);
        mContext = context;
        this.activityContext = context;
        this.rowList = objects;
        this.inflater = LayoutInflater.from(mContext);
        // The copy is taken after super, from the same list, so both lists start with the same
        // rows in the same order.
        this.allRowList = new ArrayList();
        this.allRowList.addAll(rowList);
    }
    /**
     * Example: "sbi" keeps a row whose bank is "SBI Bank", because each field is lowercased before
     * the contains check.
     */
    public void filter(String charText){
        String charTextq = charText.toLowerCase(Locale.getDefault());
        // Clearing first means a search with no match leaves the list empty.
        rowList.clear();
        // An empty search restores every row from allRowList in its original order.
        if (charTextq.length() == 0) {
            rowList.addAll(allRowList);
        } else {
            for (BeneListMainModel wp : allRowList){
                // Matches on name, bank, IFSC or account number; the status and date are not
                // searched, and a null field would throw.
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charTextq) || wp.getBank().toLowerCase (Locale.getDefault()).contains(charTextq) || wp.getIfsc().toLowerCase(Locale.getDefault()).contains(charTextq) || wp.getAccount().toLowerCase(Locale.getDefault()).contains(charTextq) ){
                    rowList.add(wp);
                }

            }
        }
        // Makes the ListView redraw from the rewritten rowList.
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public View getView(final int position, @Nullable View view, @NonNull final ViewGroup parent) {
        // A new row view is inflated on every call; the recycled view passed in is ignored.
        view = inflater.inflate(R.layout.sp_bene_list_main_adapter, parent, false);
        try {
            LinearLayout bank_ll = (LinearLayout) view.findViewById(R.id.bank_ll);

            TextView name = (TextView) view.findViewById(R.id.name);
            TextView ac_no = (TextView) view.findViewById(R.id.ac_no);
            TextView bank_name = (TextView) view.findViewById(R.id.bank_name);
            TextView last_dmt = (TextView) view.findViewById(R.id.last_dmt);
            TextView ifsc_no = (TextView) view.findViewById(R.id.ifsc_no);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);

            String benenameA = rowList.get(position).getName();
            String accountNoA = rowList.get(position).getAccount();
            String bankNameA = rowList.get(position).getBank();
            String lastSuccessDateA = rowList.get(position).getLast_success_date();
            String beneStatus = rowList.get(position).getId();
            String ifscCodeA = rowList.get(position).getIfsc();


            // Blank text or the literal text "null" is shown as "NA".
            if (benenameA.equals("") || benenameA.equals(null) || benenameA.isEmpty() || benenameA.equals("null")) {
                benenameA = "NA";
            } else {
                benenameA = rowList.get(position).getName();
            }

            if (accountNoA.equals("") || accountNoA.equals(null) || accountNoA.isEmpty() || accountNoA.equals("null")) {
                accountNoA = "NA";
            } else {
                accountNoA = rowList.get(position).getAccount();
            }

            if (bankNameA.equals("") || bankNameA.equals(null) || bankNameA.isEmpty() || bankNameA.equals("null")) {
                bankNameA = "NA";
            } else {
                bankNameA = rowList.get(position).getBank();
            }

            if (lastSuccessDateA.equals("") || lastSuccessDateA.equals(null) || lastSuccessDateA.isEmpty() || lastSuccessDateA.equals("null")) {
                lastSuccessDateA = "NA";
            } else {
                lastSuccessDateA = rowList.get(position).getLast_success_date();
            }

            // The status is never replaced by "NA", since it drives the icon and click choice
            // below.
            if (beneStatus.equals("") || beneStatus.equals(null) || beneStatus.isEmpty() || beneStatus.equals("null")) {

            } else {
                beneStatus = rowList.get(position).getId();
            }

            if (ifscCodeA.equals("") || ifscCodeA.equals(null) || ifscCodeA.isEmpty() || ifscCodeA.equals("null")) {
                ifscCodeA = "NA";
            } else {
                ifscCodeA = rowList.get(position).getIfsc();
            }



            name.setText(benenameA);
            ac_no.setText(accountNoA);
            bank_name.setText(bankNameA);
            last_dmt.setText(lastSuccessDateA);
            ifsc_no.setText(ifscCodeA);

            String id = rowList.get(position).getId();

            // Status "1" shows the approved icon, "2" the rejected icon, and any other value the
            // pending icon.
            if(id.equals("1")) {
                delete.setImageResource(R.drawable.rightimg);
            }else if(id.equals("2")) {
                delete.setImageResource(R.drawable.cancelimg);
            }
            else {
                delete.setImageResource(R.drawable.pd);
            }


            // Position is captured when the row is bound and looked up in rowList at click time,
            // so it refers to the current filtered list.
            bank_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String id = getItems().get(position).getId();
                        String ac =getItems().get(position).getAccount();
                        String ifsc =getItems().get(position).getIfsc();
                        String name =getItems().get(position).getName();
                        String bank =getItems().get(position).getBank();
                        // An approved row opens send-money with the beneficiary's id, account,
                        // IFSC, name and bank as extras, then closes the list screen.
                        if (id.equals("1")){
                            Intent intent = new Intent(getContext(), Dmt_Send_Money_AGPAY.class);
                            intent.putExtra("benid", id);
                            intent.putExtra("benac", ac);
                            intent.putExtra("benifsc", ifsc);
                            intent.putExtra("beniname", name);
                            intent.putExtra("benebank", bank);
                            getContext().startActivity(intent);
                            ((BeneficiaryListMain) activityContext).finish();
                        }else if (id.equals("2")){
                            // Rejected and pending rows do not navigate; they ask the hosting
                            // activity for the matching dialog, whose OK leads to MainActivity.
                            if (getAdapterContext() instanceof BeneficiaryListMain) {
                                ((BeneficiaryListMain) getAdapterContext()).benificiaryrejected();
                            }
                        }else {
                            if (getAdapterContext() instanceof BeneficiaryListMain) {
                                ((BeneficiaryListMain) getAdapterContext()).benificiarypd();
                            }
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The status icon behaves exactly like a tap on the row's bank area.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String id = getItems().get(position).getId();
                        String ac =getItems().get(position).getAccount();
                        String ifsc =getItems().get(position).getIfsc();
                        String name =getItems().get(position).getName();
                        String bank =getItems().get(position).getBank();
                        if (id.equals("1")){
                            Intent intent = new Intent(getContext(), Dmt_Send_Money_AGPAY.class);
                            intent.putExtra("benid", id);
                            intent.putExtra("benac", ac);
                            intent.putExtra("benifsc", ifsc);
                            intent.putExtra("beniname", name);
                            intent.putExtra("benebank", bank);
                            getContext().startActivity(intent);
                            ((BeneficiaryListMain) activityContext).finish();
                        }else if (id.equals("2")){
                            if (getAdapterContext() instanceof BeneficiaryListMain) {
                                ((BeneficiaryListMain) getAdapterContext()).benificiaryrejected();
                            }
                        }else {
                            if (getAdapterContext() instanceof BeneficiaryListMain) {
                                ((BeneficiaryListMain) getAdapterContext()).benificiarypd();
                            }
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Returns the filtered list, not the full copy, so click handlers see the rows on screen.
     */
    public List<BeneListMainModel> getItems() {
        return rowList;
    }

    /**
     * Returns the context passed to the constructor; the click handlers check it is a
     * BeneficiaryListMain before calling its dialogs.
     */
    private Context getAdapterContext() {
        return mContext;
    }




}
