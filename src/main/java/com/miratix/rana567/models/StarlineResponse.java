/*
 * Starline reply: a rate table and the list of Market games. Unlike the jackpot reply, it has no
 * success flag.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StarlineResponse {

    private StarlineRates rates;
    private List<Market> games;

    public StarlineRates getRates() { return rates; }
    public List<Market> getGames() { return games; }

    /**
     * Holds only the single rate and the three pana rates, all Strings, with the pana keys mapped
     * from snake_case. There is no jodi or sangam rate here, unlike GameRates.RateData.
     */
    public static class StarlineRates {

        private String single;
        @SerializedName("single_pana")
        private String singlePana;
        @SerializedName("double_pana")
        private String doublePana;
        @SerializedName("triple_pana")
        private String triplePana;

        public String getSingle() { return single; }
        public String getSinglePana() { return singlePana; }
        public String getDoublePana() { return doublePana; }
        public String getTriplePana() { return triplePana; }
    }
}
