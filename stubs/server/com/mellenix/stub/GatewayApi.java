/* Stand-in for the payment kit's gateway (clientRequestsApi.RetroAPI and the payment post), paths under /gateway/; a billing service: unpaid unless StubServer.paid. Part of StubServer. */
package com.mellenix.stub;

class GatewayApi {

    static void register(StubServer s) {
    }
}
