package com.pelbevik.aepslib.fragments;

import com.google.gson.Gson;
import com.pelbevik.aepslib.model.Data;
import com.pelbevik.aepslib.model.ministatement.MiniStatementModel;

import java.util.HashMap;

import retrofit2.Call;

/** The mini statement's form and flow; Done on the receipt hands the result back to the caller. */
public class BalanceEnquiry extends MiniStatementFragment {

    @Override
    Call<MiniStatementModel> call(HashMap<String, String> parameters, String basic) {
        return apiInterface.balanceEnquiry(parameters, basic, agentId);
    }

    @Override
    void done(MiniStatementModel model) {
        Gson gson = new Gson();
        Data data = gson.fromJson(gson.toJson(model.getData()), Data.class);
        tvReset.setText("Done");
        tvReset.setOnClickListener(v -> showSuccess(model.getStatus(), model.getMessage(), data));
    }
}
