/*
 * Binds the beneficiary ListView rows. Each row shows name, account, bank, IFSC and last success
 * date, plus two tap targets: one opens the send-money screen and the other opens the delete-OTP
 * screen for that beneficiary. rowList is the caller's list that is displayed and changed by
 * filter. allRowList is a copy taken at construction, and filter rebuilds from it.
 */
package com.mellenix.in.BeneListMain;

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

import com.mellenix.in.Dmt_BeniDelete_Otp;
import com.mellenix.in.Dmt_Send_Money;
import com.mellenix.in.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BeneficiaryListMainAdapter extends ArrayAdapter<BeneListMainModel> {
    /**
     * Same list object the caller passed in, so filtering also changes the activity's beneList.
     */
    public List<BeneListMainModel> rowList = null;
    public LayoutInflater inflater;
    /**
     * Snapshot taken once. Rows added to the caller's list later are never seen by filter.
     */
    public ArrayList<BeneListMainModel> allRowList;
    public final static int MY_PERMISSIONS_REQUEST_LOCATION = 111;

    public BeneficiaryListMainAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<BeneListMainModel> objects) {
        // ArrayAdapter keeps the same list it is given, so clearing and refilling rowList changes
        // what getCount reports.
        super(context, resource, objects);
        this.rowList = objects;
        inflater = LayoutInflater.from(context);
        allRowList=new ArrayList<BeneListMainModel>();
        allRowList.addAll(rowList);
    }
// Filters the list by name, bank, IFSC or account
    public void filter(String charText) {
        // The query and each field are lowercased with the same default locale. For example, "ram"
        // matches the name "Ram Kumar".
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing first makes each call rebuild from the full snapshot rather than narrowing the
        // last result. Deleting characters therefore widens the matches again.
        rowList.clear();
        if (charText.length() == 0) {
            rowList.addAll(allRowList);
        }
        else
        {
            for (BeneListMainModel wp : allRowList)
            {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText) ||wp.getBank().toLowerCase(Locale.getDefault())
                        .contains(charText) ||wp.getIfsc().toLowerCase(Locale.getDefault())
                        .contains(charText) ||wp.getAccount().toLowerCase(Locale.getDefault())
                        .contains(charText) )
                {
                    rowList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public @NonNull
    View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A new row view is inflated on every call. convertView is never reused.
        View view = inflater.inflate(R.layout.bene_list_main_adapter,parent,false);

        try {
            TextView name,accno,bankname,lastdmt,ifscno;
            LinearLayout bankLL;
            ImageView delete;
            bankLL = view.findViewById(R.id.bank_ll);
            name=view.findViewById(R.id.name);
            accno=view.findViewById(R.id.ac_no);
            bankname=view.findViewById(R.id.bank_name);
            lastdmt=view.findViewById(R.id.last_dmt);
            ifscno=view.findViewById(R.id.ifsc_no);
            delete=view.findViewById(R.id.delete);

            //set Data
            String nam=rowList.get(position).getName();
            String acno=rowList.get(position).getAccount();
            String bname=rowList.get(position).getBank();
            String last_success_date=rowList.get(position).getLast_success_date();
            String bid=rowList.get(position).getId();
            String ifsc=rowList.get(position).getIfsc();

            // Shows "NA" for null, empty or the literal text "null". The activity stores org.json
            // getString results, which give "null" for a JSON null.
            if(nam == null || nam.equals("") || nam.isEmpty() || nam.equals("null") ) {
                nam="NA";
            }
            if(acno == null || acno.equals("") || acno.isEmpty() || acno.equals("null") ) {
                acno="NA";
            }
            if(bname == null || bname.equals("") || bname.isEmpty() || bname.equals("null") ) {
                bname="NA";
            }
            if(last_success_date == null || last_success_date.equals("") || last_success_date.isEmpty() || last_success_date.equals("null") ) {
                last_success_date="NA";
            }
            if(bid == null || bid.equals("") || bid.isEmpty() || bid.equals("null") ) {
            }
            if(ifsc == null || ifsc.equals("") || ifsc.isEmpty() || ifsc.equals("null") ) {
                ifsc="NA";
            }
            name.setText(nam);
            accno.setText(acno);
            bankname.setText(bname);
            lastdmt.setText(last_success_date);
            ifscno.setText(ifsc);


            // Values are read again at click time from the model, so the screen gets the raw
            // values rather than the "NA" placeholders. They go under the keys benid, benac,
            // benifsc, beniname and benebank.
            bankLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String benid = rowList.get(position).getId();
                        String benac = rowList.get(position).getAccount();
                        String benifsc =rowList.get(position).getIfsc();
                        String beniname  = rowList.get(position).getName();
                        String benebank =rowList.get(position).getBank();

                        // getContext() is the activity that created the adapter, so no NEW_TASK
                        // flag is needed.
                        Intent intent = new Intent(getContext(), Dmt_Send_Money.class);
                        intent.putExtra("benid", benid);
                        intent.putExtra("benac", benac);
                        intent.putExtra("benifsc", benifsc);
                        intent.putExtra("beniname", beniname);
                        intent.putExtra("benebank", benebank);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Only the beneficiary id is passed, under the key "bid".
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String id=rowList.get(position).getId();
                        Intent i=new Intent(getContext(), Dmt_BeniDelete_Otp.class);
                        i.putExtra("bid",id);
                        getContext().startActivity(i);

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
}
