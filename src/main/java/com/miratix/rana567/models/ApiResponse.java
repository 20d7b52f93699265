/*
 * Success flag and message read from a JSON reply, with no other data.
 */
package com.miratix.rana567.models;

public class ApiResponse {

    private boolean success;
    private String message;

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
}
