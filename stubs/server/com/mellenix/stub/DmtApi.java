/* Stand-in for the retailer API's money transfer, fund request and bank paths (com.mellenix.in.URLS, under /retailer/). Part of StubServer. */
package com.mellenix.stub;

class DmtApi {

    static void register(StubServer s) {
    }
}
