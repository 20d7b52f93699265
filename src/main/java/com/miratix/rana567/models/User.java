/*
 * A user as carried in the login reply: id, name, mobile, email and username. All are read-only
 * through getters, with no setters.
 */
package com.miratix.rana567.models;

public class User {

    private int id;
    private String name;
    private String mobile;
    private String email;
    private String username;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getMobile() { return mobile; }
    public String getEmail() { return email; }
    public String getUsername() { return username; }
}
