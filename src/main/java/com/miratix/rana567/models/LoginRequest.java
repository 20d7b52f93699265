/*
 * Login request body holding the mobile, password, mpin, device id and device name. The last two
 * are sent under the keys device_id and device_name. All five are set once in the constructor and
 * have no getters.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    private String mobile;
    private String password;
    private String mpin;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("device_name")
    private String deviceName;

    public LoginRequest(String mobile, String password, String mpin, String deviceId, String deviceName) {
        this.mobile = mobile;
        this.password = password;
        this.mpin = mpin;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }
}
