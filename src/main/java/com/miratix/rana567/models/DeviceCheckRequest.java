/*
 * Request body carrying a device id under the device_id key.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class DeviceCheckRequest {

    @SerializedName("device_id")
    private String deviceId;

    public DeviceCheckRequest(String deviceId) {
        this.deviceId = deviceId;
    }
}
