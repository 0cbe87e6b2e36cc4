package com.mellenix.in.BeneListMain;

/** One beneficiary row of the beneficiary lists (this package's and SpotMoney's). */
public class BeneListMainModel {
    private String id = "", name = "", bank = "", account = "", ifsc = "", last_success_date = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBank() { return bank; }
    public void setBank(String bank) { this.bank = bank; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getIfsc() { return ifsc; }
    public void setIfsc(String ifsc) { this.ifsc = ifsc; }
    public String getLast_success_date() { return last_success_date; }
    public void setLast_success_date(String last_success_date) { this.last_success_date = last_success_date; }
}
