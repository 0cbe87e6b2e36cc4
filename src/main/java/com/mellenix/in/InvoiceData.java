package com.mellenix.in;

import java.math.BigDecimal;
import java.util.Date;

/** One row of the wallet table (MyWallet). */
public class InvoiceData {
    public int id;
    public int invoiceNumber;
    public BigDecimal amountDue;
    public BigDecimal invoiceAmount;
    public Date invoiceDate;
    public String customerName;
    public String customerAddress;
}
