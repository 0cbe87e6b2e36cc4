package com.pelbevik.aepslib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelbevik.aepslib.R;
import com.pelbevik.aepslib.model.ministatement.MiniStatementModel;

import java.util.HashMap;

import retrofit2.Call;

/** The balance enquiry's form with an amount to withdraw. */
public class CashWithdrawal extends BalanceEnquiry {

    EditText amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        amount = v.findViewById(R.id.edittextAmount);
        amount.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    String validateData() {
        return amount.getText().toString().matches("[1-9]\\d*") ? super.validateData() : "Please enter amount.";
    }

    @Override
    Call<MiniStatementModel> call(HashMap<String, String> parameters, String basic) {
        parameters.put("txnAmount", amount.getText().toString());
        return apiInterface.cashWithdrawal(parameters, basic, agentId);
    }
}
