/*
 * Request body carrying only the amount to pay, fixed at construction.
 */
package com.miratix.rana567.models;

public class GatewayPaymentRequest {

    private double amount;

    public GatewayPaymentRequest(double amount) {
        this.amount = amount;
    }
}
