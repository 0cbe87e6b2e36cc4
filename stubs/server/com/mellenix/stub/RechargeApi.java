/* Stand-in for the retailer API's recharge, R-offer, complaint and electricity paths (com.mellenix.in.URLS, under /retailer/). Part of StubServer. */
package com.mellenix.stub;

class RechargeApi {

    static void register(StubServer s) {
    }
}
