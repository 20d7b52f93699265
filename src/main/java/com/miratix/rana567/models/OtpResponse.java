/*
 * OTP reply: a success flag with a message or an error, plus whether the mobile already has a user
 * and an MPIN. Those two come from user_exists and has_mpin; an absent flag reads false.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class OtpResponse {

    private boolean success;
    private String message;
    private String error;
    @SerializedName("user_exists")
    private boolean userExists;
    @SerializedName("has_mpin")
    private boolean hasMpin;

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public String getError() { return error; }
    public boolean isUserExists() { return userExists; }
    public boolean isHasMpin() { return hasMpin; }
}
