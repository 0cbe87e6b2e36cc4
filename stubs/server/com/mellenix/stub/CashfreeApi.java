/* Stand-in for the Cashfree order API (app.order.api), paths under /cashfree/; a billing service: unpaid unless StubServer.paid. Part of StubServer. */
package com.mellenix.stub;

class CashfreeApi {

    static void register(StubServer s) {
    }
}
