/*
 * Chat list reply holding a success flag and the messages. data is null if its key is absent.
 */
package com.miratix.rana567.models;

import java.util.List;

public class ChatMessagesResponse {

    private boolean success;
    private List<ChatMessage> data;

    public boolean isSuccess() { return success; }
    public List<ChatMessage> getData() { return data; }
}
