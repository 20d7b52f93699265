/*
 * Jackpot reply: a success flag, a rate table holding only the jodi rate as a String, and the list
 * of markets.
 */
package com.miratix.rana567.models;

import java.util.List;

public class JackpotResponse {

    private boolean success;
    private JackpotRates rates;
    private List<Market> games;

    public boolean isSuccess() { return success; }
    public JackpotRates getRates() { return rates; }
    public List<Market> getGames() { return games; }

    public static class JackpotRates {

        private String jodi;

        public String getJodi() { return jodi; }
    }
}
