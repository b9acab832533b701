package com.zenmeno.bracelet.entity.json;

/**
 * Synchronous login interface
 */
public class LoginInfoByAuthorizedJson {
    /**
     * Plain public fields, filled and read directly with no accessors or checks.
     */
    public String code;
    public int source; // Source of data
}
