/*
 * OTP check body holding the mobile number and the code to check, both fixed at construction.
 */
package com.miratix.rana567.models;

public class VerifyOtpRequest {

    private String mobile;
    private String otp;

    public VerifyOtpRequest(String mobile, String otp) {
        this.mobile = mobile;
        this.otp = otp;
    }
}
