/*
 * Result of placing a bet: a success flag, a wallet value, a message, and a separate error_message
 * field.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class BetResponse {

    private boolean success;
    private double wallet;
    private String message;
    @SerializedName("error_message")
    private String errorMessage;

    public boolean isSuccess() { return success; }
    public double getWallet() { return wallet; }
    public String getMessage() { return message; }
    public String getErrorMessage() { return errorMessage; }
}
