/*
 * Reply to starting a gateway payment: a success flag, a message, the payment id, a payment URL
 * and a collect flag.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class GatewayPaymentResponse {

    private boolean success;
    private String message;
    @SerializedName("payment_id")
    private String paymentId;
    /**
     * Unlike paymentId, this field has no annotation, so its JSON key is its own name,
     * payment_url.
     */
    private String payment_url;
    private boolean collect;

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public String getPaymentId() { return paymentId; }
    public String getPayment_url() { return payment_url; }
    public boolean isCollect() { return collect; }
}
