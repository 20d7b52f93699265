/*
 * Request body pairing a mobile number with an MPIN, both fixed at construction.
 */
package com.miratix.rana567.models;

public class ResetMpinRequest {

    private String mobile;
    private String mpin;

    public ResetMpinRequest(String mobile, String mpin) {
        this.mobile = mobile;
        this.mpin = mpin;
    }
}
