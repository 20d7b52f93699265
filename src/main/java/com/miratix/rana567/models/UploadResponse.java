/*
 * Upload reply: a success flag, the URL of the uploaded file and a message.
 */
package com.miratix.rana567.models;

public class UploadResponse {

    private boolean success;
    private String url;
    private String message;

    public boolean isSuccess() { return success; }
    public String getUrl() { return url; }
    public String getMessage() { return message; }
}
