/*
 * Game holding only a name. It is Serializable, so it can be placed in a Bundle or an Intent
 * extra.
 */
package com.miratix.rana567.models;

import java.io.Serializable;

public class Game implements Serializable {

    private String name;

    public String getName() { return name; }
}
