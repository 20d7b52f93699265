/*
 * Request body with the name, acno, ifsc and bank strings, all set in the constructor. None is
 * annotated, so each field name is also its JSON key.
 */
package com.miratix.rana567.models;

public class UpdateWithdrawDetailsRequest {

    private String name;
    private String acno;
    private String ifsc;
    private String bank;

    public UpdateWithdrawDetailsRequest(String name, String acno, String ifsc, String bank) {
        this.name = name;
        this.acno = acno;
        this.ifsc = ifsc;
        this.bank = bank;
    }
}
