/*
 * Gson target for a response carrying a bank list, a pidoption number and a URL.
 */
package com.pelbevik.aepslib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataResponse {

    /**
     * Typed String, so the JSON value must be a string; a JSON array under this key makes parsing
     * fail.
     */
    @SerializedName("bankList")
    @Expose
    public String bankList;
    /**
     * Integer rather than int, so an absent key leaves it null, and unboxing it then throws.
     */
    @SerializedName("pidoption")
    @Expose
    public Integer pidoption;
    @SerializedName("url")
    @Expose
    public String url;

    public String getBankList() {
        return bankList;
    }

    public Integer getPidoption() {
        return pidoption;
    }

    public String getUrl() {
        return url;
    }

    public void setBankList(String bankList) {
        this.bankList = bankList;
    }

    public void setPidoption(Integer pidoption) {
        this.pidoption = pidoption;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
