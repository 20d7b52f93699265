/*
 * Device check reply: a success flag, a block type and blocked mobile number read from snake_case
 * keys, and a nested User object.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class DeviceCheckResponse {

    private boolean success;
    @SerializedName("block_type")
    private String blockType;
    @SerializedName("blocked_mobile")
    private String blockedMobile;
    private User user;

    public boolean isSuccess() { return success; }
    public String getBlockType() { return blockType; }
    public String getBlockedMobile() { return blockedMobile; }
    public User getUser() { return user; }
}
