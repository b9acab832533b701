/*
 * Serializable name and URL pair whose toString prints both values in quotes.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class ConfigUrl implements Serializable {

    /**
     * A fixed id keeps serialized copies readable across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    public String name;
    public String url;

    @Override
    public String toString() {
        return "ConfigUrl{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

}
