/*
 * Request body that names one bank entry by its integer id.
 */
package com.miratix.rana567.models;

public class SetDefaultBankRequest {

    private int id;

    public SetDefaultBankRequest(int id) {
        this.id = id;
    }
}
