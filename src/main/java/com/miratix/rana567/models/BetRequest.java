/*
 * Request body for placing a bet, with digits and points both sent as strings. Gson writes
 * gameType and marketTime under snake_case keys.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class BetRequest {

    private String digits;
    private String points;
    private String market;
    @SerializedName("game_type")
    private String gameType;
    private String session;
    @SerializedName("market_time")
    private String marketTime;

    public BetRequest(String digits, String points, String market, String gameType, String session) {
        this.digits = digits;
        this.points = points;
        this.market = market;
        this.gameType = gameType;
        this.session = session;
    }

    /**
     * Adds the market time. The five-argument constructor leaves marketTime null, and Gson leaves
     * null fields out of the JSON by default.
     */
    public BetRequest(String digits, String points, String market, String gameType, String session, String marketTime) {
        this.digits = digits;
        this.points = points;
        this.market = market;
        this.gameType = gameType;
        this.session = session;
        this.marketTime = marketTime;
    }
}
