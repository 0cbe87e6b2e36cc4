/*
 * Holds one offer's price, offer text and description as strings. Each starts empty and is
 * replaced through the setters when a server row is parsed.
 */
package com.mellenix.in.ROffers;

public class ROfferModel {
   public String price="",ofrtext="", logdesc="";

    public String getLogdesc() {
        return logdesc;
    }

    public String getOfrtext() {
        return ofrtext;
    }

    public String getPrice() {
        return price;
    }

    public void setLogdesc(String logdesc) {
        this.logdesc = logdesc;
    }

    public void setOfrtext(String ofrtext) {
        this.ofrtext = ofrtext;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
