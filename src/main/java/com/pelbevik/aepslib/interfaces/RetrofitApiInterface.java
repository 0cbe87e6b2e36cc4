package com.pelbevik.aepslib.interfaces;

import com.pelbevik.aepslib.model.ministatement.MiniStatementModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RetrofitApiInterface {

    @POST("ministatement")
    Call<MiniStatementModel> ministatement(@Body Map<String, String> body, @Header("Authorization") String authorization,
                                           @Header("agent_id") String agentId);

    @POST("balanceenquiry")
    Call<MiniStatementModel> balanceEnquiry(@Body Map<String, String> body, @Header("Authorization") String authorization,
                                            @Header("agent_id") String agentId);

    @POST("cashwithdrawal")
    Call<MiniStatementModel> cashWithdrawal(@Body Map<String, String> body, @Header("Authorization") String authorization,
                                            @Header("agent_id") String agentId);
}
