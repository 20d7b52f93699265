/*
 * Chat request body holding the message text and its category, both fixed at construction.
 */
package com.miratix.rana567.models;

public class SendChatMessageRequest {

    private String message;
    private String category;

    public SendChatMessageRequest(String message, String category) {
        this.message = message;
        this.category = category;
    }
}
