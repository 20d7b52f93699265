package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class ChatMessage {

    private String message;
    private boolean mine;
    private boolean admin;
    @SerializedName("created_at")
    private String createdAt;
    private long timestamp;

    public String getMessage() { return message; }
    public boolean isMine() { return mine; }
    public boolean isAdmin() { return admin; }
    public String getCreatedAt() { return createdAt; }
    public long getTimestamp() { return timestamp; }
}
