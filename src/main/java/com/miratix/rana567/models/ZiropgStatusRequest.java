/*
 * Status request body holding one order id, sent under the JSON key order_id.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class ZiropgStatusRequest {

    @SerializedName("order_id")
    private String orderId;

    public ZiropgStatusRequest(String orderId) {
        this.orderId = orderId;
    }
}
