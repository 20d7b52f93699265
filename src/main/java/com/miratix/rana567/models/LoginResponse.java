/*
 * Login reply: a success flag, a message, the session token and the User. Each reads null or false
 * when its key is absent.
 */
package com.miratix.rana567.models;

public class LoginResponse {

    private boolean success;
    private String message;
    private String token;
    private User user;

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public String getToken() { return token; }
    public User getUser() { return user; }
}
