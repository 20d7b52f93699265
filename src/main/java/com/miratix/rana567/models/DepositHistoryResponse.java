package com.miratix.rana567.models;

import java.util.List;

public class DepositHistoryResponse {

    private List<DepositItem> data;

    public List<DepositItem> getData() { return data; }

    public static class DepositItem {}
}
