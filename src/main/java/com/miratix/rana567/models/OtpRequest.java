/*
 * OTP request body holding the mobile number and a purpose string, both fixed at construction.
 */
package com.miratix.rana567.models;

public class OtpRequest {

    private String mobile;
    private String purpose;

    public OtpRequest(String mobile, String purpose) {
        this.mobile = mobile;
        this.purpose = purpose;
    }
}
