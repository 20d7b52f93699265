/*
 * Profile update body holding the name and email, both fixed at construction.
 */
package com.miratix.rana567.models;

public class UpdateProfileRequest {

    private String name;
    private String email;

    public UpdateProfileRequest(String name, String email) {
        this.name = name;
        this.email = email;
    }
}
