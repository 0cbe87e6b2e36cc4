/* Stand-in for the retailer API's report and history paths (com.mellenix.in.URLS, under /retailer/). Part of StubServer. */
package com.mellenix.stub;

class ReportsApi {

    static void register(StubServer s) {
    }
}
