/* Stand-in for the retailer API (com.mellenix.in.URLS), paths under /retailer/. Part of StubServer. */
package com.mellenix.stub;

class RetailerApi {

    static void register(StubServer s) {
    }
}
