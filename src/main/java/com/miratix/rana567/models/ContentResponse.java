/*
 * Wraps one text content field from a JSON reply, null if absent.
 */
package com.miratix.rana567.models;

public class ContentResponse {

    private String content;

    public String getContent() { return content; }
}
