/*
 * Home-screen message pair, read from the JSON keys text_msg and image_msg; either may be null.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class HomeScreenMessage {

    @SerializedName("text_msg")
    private String textMsg;
    @SerializedName("image_msg")
    private String imageMsg;

    public String getTextMsg() { return textMsg; }
    public String getImageMsg() { return imageMsg; }
}
