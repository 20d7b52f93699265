/*
 * Result history reply: a success flag and a list of Market entries under data.
 */
package com.miratix.rana567.models;

import java.util.List;

public class ResultHistoryApiResponse {

    private boolean success;
    private List<Market> data;

    public boolean isSuccess() { return success; }
    public List<Market> getData() { return data; }
}
