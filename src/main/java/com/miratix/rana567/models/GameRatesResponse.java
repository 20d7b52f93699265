/*
 * Holds one GameRates under the field data, which stays null until something sets it.
 */
package com.miratix.rana567.models;

public class GameRatesResponse {

    private GameRates data;

    public GameRates getData() { return data; }
}
