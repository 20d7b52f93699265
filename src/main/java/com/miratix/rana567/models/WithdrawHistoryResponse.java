/*
 * Withdrawal history reply: a success flag, a message read from msg rather than message, and the
 * list of WithdrawItem entries under data.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WithdrawHistoryResponse {

    private boolean success;
    private String msg;
    private List<WithdrawItem> data;

    public boolean isSuccess() { return success; }
    public String getMsg() { return msg; }
    public List<WithdrawItem> getData() { return data; }

    /**
     * One withdrawal: the amount as a double, a status string, the bank and acno it went to, and
     * created_at kept as a string and read from the same key.
     */
    public static class WithdrawItem {

        private double amount;
        private String status;
        private String bank;
        private String acno;
        @SerializedName("created_at")
        private String createdAt;

        public double getAmount() { return amount; }
        public String getStatus() { return status; }
        public String getBank() { return bank; }
        public String getAcno() { return acno; }
        public String getCreatedAt() { return createdAt; }
    }
}
