/*
 * Withdrawal request body: the amount as a string and the chosen bank entry's id, sent under
 * bank_id.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class WithdrawRequest {

    private String amount;
    @SerializedName("bank_id")
    private String bankId;

    public WithdrawRequest(String amount, String bankId) {
        this.amount = amount;
        this.bankId = bankId;
    }
}
