package com.mellenix.in;

/** Success receipt: the same receipt as TxnFailed, from the same extras. */
public class TxnSuccess extends TxnFailed {
}
