/*
 * One key/value setting: the key read from data_key and its value from data, both strings.
 * AppDataCache stores each setting under its key.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class Setting {

    @SerializedName("data_key")
    private String dataKey;
    private String data;

    public String getDataKey() { return dataKey; }
    public String getData() { return data; }
}
