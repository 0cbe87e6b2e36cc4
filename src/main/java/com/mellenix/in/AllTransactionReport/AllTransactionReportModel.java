package com.mellenix.in.AllTransactionReport;

import com.mellenix.in.SearchTransaction.SearchTransactionModel;

/** One all-transaction row: the same twelve fields as a search result row. */
public class AllTransactionReportModel extends SearchTransactionModel {
}
