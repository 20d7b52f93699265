/*
 * Date range for the withdrawal history, sent under the keys from_date and to_date. The dates are
 * strings in whatever format the caller passes.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class WithdrawHistoryRequest {

    @SerializedName("from_date")
    private String fromDate;
    @SerializedName("to_date")
    private String toDate;

    public WithdrawHistoryRequest(String fromDate, String toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }
}
