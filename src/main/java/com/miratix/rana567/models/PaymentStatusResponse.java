/*
 * Payment status reply holding the transaction status as a string and the amount as a double.
 */
package com.miratix.rana567.models;

public class PaymentStatusResponse {

    private String txn_status;
    private double amount;

    public String getTxn_status() { return txn_status; }
    public double getAmount() { return amount; }
}
