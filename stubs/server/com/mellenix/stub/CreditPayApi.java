/* Stand-in for the Credit Pay API (com.mellenix.in.SpotMoney.URLS), paths under /creditpay/. Part of StubServer. */
package com.mellenix.stub;

class CreditPayApi {

    static void register(StubServer s) {
    }
}
