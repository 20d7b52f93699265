/*
 * Holds three rate tables, each read from a snake_case JSON key through @SerializedName and
 * returned by plain getters. Every rate arrives as a String, so callers parse or show it as text.
 * An absent key leaves the matching getter returning null.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

public class GameRates {

    @SerializedName("main_rates")
    private RateData mainRates;
    @SerializedName("starline_rates")
    private RateData starlineRates;
    @SerializedName("delhi_rates")
    private RateData delhiRates;

    public RateData getMainRates() { return mainRates; }
    public RateData getStarlineRates() { return starlineRates; }
    public RateData getDelhiRates() { return delhiRates; }

    public static class RateData {

        private String single;
        private String jodi;
        @SerializedName("single_pana")
        private String singlePana;
        @SerializedName("double_pana")
        private String doublePana;
        @SerializedName("triple_pana")
        private String triplePana;
        @SerializedName("half_sangam")
        private String halfSangam;
        @SerializedName("full_sangam")
        private String fullSangam;

        public String getSingle() { return single; }
        public String getJodi() { return jodi; }
        public String getSinglePana() { return singlePana; }
        public String getDoublePana() { return doublePana; }
        public String getTriplePana() { return triplePana; }
        public String getHalfSangam() { return halfSangam; }
        public String getFullSangam() { return fullSangam; }
    }
}
