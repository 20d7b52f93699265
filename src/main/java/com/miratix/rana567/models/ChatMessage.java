/*
 * One chat message read from JSON: its text and category, whether it is the user's own or an
 * admin's, and both a created_at string and a numeric timestamp. Absent booleans read as false and
 * absent numbers as 0.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class ChatMessage {

    private long id;
    private String message;
    private String category;
    private boolean mine;
    private boolean admin;
    @SerializedName("created_at")
    private String createdAt;
    private long timestamp;

    public long getId() { return id; }
    public String getMessage() { return message; }
    public String getCategory() { return category; }
    public boolean isMine() { return mine; }
    public boolean isAdmin() { return admin; }
    public String getCreatedAt() { return createdAt; }
    public long getTimestamp() { return timestamp; }
}
