/*
 * Registration body holding the mobile, name and MPIN, set once in the constructor and without
 * getters.
 */
package com.miratix.rana567.models;

public class RegisterRequest {

    private String mobile;
    private String name;
    private String mpin;

    public RegisterRequest(String mobile, String name, String mpin) {
        this.mobile = mobile;
        this.name = name;
        this.mpin = mpin;
    }
}
