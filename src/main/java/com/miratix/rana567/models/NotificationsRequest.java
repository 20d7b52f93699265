/*
 * Paging request body with the page number and page size, both sent as strings.
 */
package com.miratix.rana567.models;

public class NotificationsRequest {

    private String page;
    private String limit;

    public NotificationsRequest(String page, String limit) {
        this.page = page;
        this.limit = limit;
    }
}
