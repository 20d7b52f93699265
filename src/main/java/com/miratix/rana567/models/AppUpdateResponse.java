/*
 * Reply to an app update check: whether an update exists, its version and link, and whether
 * maintenance mode is on with its message. Gson maps the snake_case JSON keys onto these camelCase
 * fields through @SerializedName, and missing booleans stay false.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class AppUpdateResponse {

    private boolean success;
    private boolean update;
    @SerializedName("new_version")
    private String newVersion;
    @SerializedName("update_link")
    private String updateLink;
    @SerializedName("maintenance_mode")
    private boolean maintenanceMode;
    @SerializedName("maintenance_message")
    private String maintenanceMessage;

    public boolean isSuccess() { return success; }
    public boolean isUpdate() { return update; }
    public String getNewVersion() { return newVersion; }
    public String getUpdateLink() { return updateLink; }
    public boolean isMaintenanceMode() { return maintenanceMode; }
    public String getMaintenanceMessage() { return maintenanceMessage; }
}
