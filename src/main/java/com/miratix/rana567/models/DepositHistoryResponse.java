/*
 * Deposit history reply holding a list of DepositItem rows, which is null if the data key is
 * missing. DepositHistoryAdapter formats these rows.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepositHistoryResponse {

    private List<DepositItem> data;

    public List<DepositItem> getData() { return data; }

    /**
     * One deposit. Gson fills orderId, depositMode and createdAt from snake_case keys. Any of them
     * may be null, and the adapter then shows that field blank.
     */
    public static class DepositItem {

        @SerializedName("order_id")
        private String orderId;
        private double amount;
        private String status;
        @SerializedName("deposit_mode")
        private String depositMode;
        @SerializedName("created_at")
        private String createdAt;

        public String getOrderId() { return orderId; }
        public double getAmount() { return amount; }
        public String getStatus() { return status; }
        public String getDepositMode() { return depositMode; }
        public String getCreatedAt() { return createdAt; }
    }
}
