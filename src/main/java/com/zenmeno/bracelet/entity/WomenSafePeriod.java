package com.zenmeno.bracelet.entity;

public class WomenSafePeriod {

    /**
     * mensesTag : 0
     * dayNum : 21
     * flag : 01   00:安全期 01危险期
     */

    public int mensesTag;//月经状态[0.经前; 1.经期; 2.经后]
    public int dayNum;//月经状态日数
    /**
     * All three fields are ints that start at 0 until set.
     */
    public int flag;//是否安全期
}
