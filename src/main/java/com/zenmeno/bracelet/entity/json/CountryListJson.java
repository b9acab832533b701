/*
 * One country entry with a numeric code and a name; CountryMapListJson groups lists of these under
 * string keys.
 */
package com.zenmeno.bracelet.entity.json;

public class CountryListJson {

    /**
     * code : 86
     * name : 中国
     */

    public int code;
    public String name;

}
