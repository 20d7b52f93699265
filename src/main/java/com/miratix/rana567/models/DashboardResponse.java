/*
 * Dashboard reply with nested data, settings, home screen messages and a top-level balance.
 * Setting lists appear both at the top level and inside DashboardData. A wallet figure can come
 * from balance or from the three Stats fields, and each is 0 when its key is missing.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DashboardResponse {

    private DashboardData data;
    private List<Setting> settings;
    private HomeScreenMessage msgs;
    private double balance;

    public DashboardData getData() { return data; }
    public List<Setting> getSettings() { return settings; }
    public HomeScreenMessage getMsgs() { return msgs; }
    public double getBalance() { return balance; }

    public static class DashboardData {

        private Stats stats;
        private List<Setting> data;

        public Stats getStats() { return stats; }
        public List<Setting> getData() { return data; }
    }

    public static class Stats {

        private double wallet;
        @SerializedName("wallet_balance")
        private double walletBalance;
        @SerializedName("wallet_amount")
        private double walletAmount;

        public double getWallet() { return wallet; }
        public double getWalletBalance() { return walletBalance; }
        public double getWalletAmount() { return walletAmount; }
    }
}
