/*
 * Upload body holding the file as a string and its type, both fixed at construction.
 */
package com.miratix.rana567.models;

public class UploadRequest {

    private String file;
    private String type;

    public UploadRequest(String file, String type) {
        this.file = file;
        this.type = type;
    }
}
