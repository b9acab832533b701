/*
 * Monthly female-history record for one user, with the history kept as a string and the bracelet
 * type starting at 0.
 */
package com.zenmeno.bracelet.entity;

/**
 * Description：女性历史数据
 */
public class FemaleHistoryInfo {

    public long userId;
    public String yearMonth;//yyyy-MM
    public String femaleHis;
    public int braceletType = 0;
    public int uploadTag;
}
