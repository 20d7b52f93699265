/*
 * An empty class: it declares nothing and holds no data at all.
 */
package com.miratix.rana567.models;

public class PassbookResponse {}
