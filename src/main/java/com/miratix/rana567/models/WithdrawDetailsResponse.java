/*
 * The saved withdrawal accounts under data, each a BankDetail with its id, bank fields and display
 * settings. Every field keeps the raw type it arrives in.
 */
package com.miratix.rana567.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WithdrawDetailsResponse {

    private List<BankDetail> data;

    public List<BankDetail> getData() { return data; }

    public static class BankDetail {

        private int id;
        private String name;
        private String bank;
        private String ifsc;
        private String acno;
        /**
         * The default account marker arrives as an int, not a boolean, and getDefaultAc returns it
         * unchanged, so callers compare the number themselves.
         */
        @SerializedName("default_ac")
        private int defaultAc;
        /**
         * popup_info and show_rules are kept as raw strings; any flag or text inside them is read
         * by the caller.
         */
        @SerializedName("popup_info")
        private String popupInfo;
        @SerializedName("show_rules")
        private String showRules;
        /**
         * from_time and to_time stay strings. Any time window they describe has to be parsed by
         * whoever reads them.
         */
        @SerializedName("from_time")
        private String fromTime;
        @SerializedName("to_time")
        private String toTime;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getBank() { return bank; }
        public String getIfsc() { return ifsc; }
        public String getAcno() { return acno; }
        public int getDefaultAc() { return defaultAc; }
        public String getPopupInfo() { return popupInfo; }
        public String getShowRules() { return showRules; }
        public String getFromTime() { return fromTime; }
        public String getToTime() { return toTime; }
    }
}
