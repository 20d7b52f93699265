/*
 * One market as sent by the server, with getters for its times, result, phase and flags. It is
 * Serializable, so a whole Market can be put into an Intent extra or a Bundle.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Market implements Serializable {

    private int id;
    private String name;
    private String result;
    private String open_time;
    private String close_time;
    private String open_result_time;
    private String close_result;
    private String time;
    private String days;
    @SerializedName("current_phase")
    private String currentPhase;
    private boolean is_active;
    private boolean is_holiday;
    /**
     * The open state arrives as a String under is_open rather than as a boolean, so
     * getIsOpenString leaves its meaning to the caller.
     */
    @SerializedName("is_open")
    private String isOpenString;
    /**
     * Has no getter and is set only through setMarket_type. It is read only by the two checks
     * below, and both return false while it is null.
     */
    private String market_type;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getResult() { return result; }
    public String getOpen_time() { return open_time; }
    public String getClose_time() { return close_time; }
    public String getOpen_result_time() { return open_result_time; }
    public String getClose_result() { return close_result; }
    public String getTime() { return time; }
    public String getDays() { return days; }
    public String getCurrentPhase() { return currentPhase; }
    public boolean isIs_active() { return is_active; }
    public boolean isIs_holiday() { return is_holiday; }
    public String getIsOpenString() { return isOpenString; }

    public void setMarket_type(String market_type) { this.market_type = market_type; }

    /**
     * Calling equals on the literal first keeps a null market_type from throwing. The match is
     * case-sensitive, so "Starline" gives false.
     */
    public boolean isStarlineMarket() { return "starline".equals(market_type); }

    public boolean isJackpotMarket() { return "jackpot".equals(market_type); }
}
