/*
 * Request body naming the id of a bank entry to delete.
 */
package com.miratix.rana567.models;

public class DeleteBankRequest {

    private int id;

    public DeleteBankRequest(int id) {
        this.id = id;
    }
}
