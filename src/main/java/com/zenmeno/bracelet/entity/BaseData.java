/*
 * Holds the bracelet user id shared by the record classes that extend it.
 */
package com.zenmeno.bracelet.entity;

public class BaseData {

    public long BUserId;
}
