package com.miratix.rana567.models;

import java.util.List;

public class WithdrawHistoryResponse {

    private boolean success;
    private String msg;
    private List<WithdrawItem> data;

    public boolean isSuccess() { return success; }
    public String getMsg() { return msg; }
    public List<WithdrawItem> getData() { return data; }

    public static class WithdrawItem {}
}
