/*
 * Lists payment gateways with the amount range each accepts. It is used to pick a gateway for an
 * amount and to describe every range as one line of text.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GatewayLimitResponse {

    private boolean success;
    private List<GatewayLimit> data;

    public boolean isSuccess() { return success; }

    /**
     * Returns the first listed gateway whose range contains the amount, bounds included, so an
     * earlier entry wins where ranges overlap. With [a: 100–500, b: 400–1000], an amount of 450
     * gives a. Returns null when data is null or empty, or when no range fits.
     */
    public String selectGatewayForAmount(double amount) {
        if (data == null) return null;
        for (GatewayLimit limit : data) {
            if (limit != null && limit.gateway != null
                    && amount >= limit.minAmount && amount <= limit.maxAmount) {
                return limit.gateway;
            }
        }
        return null;
    }

    public String getValidRangeDescription() {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (GatewayLimit limit : data) {
                if (limit == null) continue;
                if (sb.length() > 0) sb.append(", ");
                // Null entries are skipped and each bound is cast to long, so 99.9 prints as 99.
                // Two limits give "₹100 - ₹500, ₹1000 - ₹5000", and no data gives "".
                sb.append("₹").append((long) limit.minAmount).append(" - ₹").append((long) limit.maxAmount);
            }
        }
        return sb.toString();
    }

    public static class GatewayLimit {

        private String gateway;
        @SerializedName("min_amount")
        private double minAmount;
        @SerializedName("max_amount")
        private double maxAmount;
    }
}
