/*
 * Request body carrying one date string, fixed at construction.
 */
package com.miratix.rana567.models;

public class ResultHistoryRequest {

    private String date;

    public ResultHistoryRequest(String date) {
        this.date = date;
    }
}
