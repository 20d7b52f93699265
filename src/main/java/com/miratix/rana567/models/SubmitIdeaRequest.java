/*
 * Request body for an idea, holding a title and a description fixed at construction.
 */
package com.miratix.rana567.models;

public class SubmitIdeaRequest {

    private String title;
    private String description;

    public SubmitIdeaRequest(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
