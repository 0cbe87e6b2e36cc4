/* Stand-in for the AEPS API (com.pelbevik.aepslib), paths under /aeps/. Part of StubServer. */
package com.mellenix.stub;

class AepsApi {

    static void register(StubServer s) {
    }
}
