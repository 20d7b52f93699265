/*
 * Request body asking for deposit history between two dates, written as from_date and to_date. The
 * dates are passed through unchanged.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class DepositHistoryRequest {

    @SerializedName("from_date")
    private String fromDate;
    @SerializedName("to_date")
    private String toDate;

    public DepositHistoryRequest(String fromDate, String toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }
}
