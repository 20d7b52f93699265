/*
 * One queued bet: the chosen digit, its points and its game type. Only points can change after
 * construction, so an existing entry's amount can be edited in place.
 */
package com.miratix.rana567.models;

public class BetItem {

    private String digit;
    private int points;
    private String gameType;

    public BetItem(String digit, int points, String gameType) {
        this.digit = digit;
        this.points = points;
        this.gameType = gameType;
    }

    public String getDigit() { return digit; }
    public int getPoints() { return points; }
    public String getGameType() { return gameType; }

    public void setPoints(int points) { this.points = points; }
}
