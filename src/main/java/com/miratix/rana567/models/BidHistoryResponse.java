/*
 * Bid history reply: a success flag, a message and a list of bids. The list is null if the JSON
 * has no data key.
 */
package com.miratix.rana567.models;

import java.util.List;

public class BidHistoryResponse {

    private boolean success;
    private String message;
    private List<Bid> data;

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public List<Bid> getData() { return data; }

    public static class Bid {

        private int id;
        private String market;
        private String game_type;
        private String session;
        private String number;
        private int points;
        private String status;
        /**
         * The win amount is a double while points is an int, and a missing value reads as 0.
         */
        private double win;
        private String created_at;

        public int getId() { return id; }
        public String getMarket() { return market; }
        public String getGame_type() { return game_type; }
        public String getSession() { return session; }
        public String getNumber() { return number; }
        public int getPoints() { return points; }
        public String getStatus() { return status; }
        public double getWin() { return win; }
        public String getCreated_at() { return created_at; }
    }
}
