/*
 * Holds a single active flag, which is false when the JSON omits it.
 */
package com.miratix.rana567.models;

public class ChatStatusResponse {

    private boolean active;

    public boolean isActive() { return active; }
}
