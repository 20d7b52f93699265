/*
 * Request body carrying a single token string under the token key.
 */
package com.miratix.rana567.models;

public class FcmTokenRequest {

    private String token;

    public FcmTokenRequest(String token) {
        this.token = token;
    }
}
