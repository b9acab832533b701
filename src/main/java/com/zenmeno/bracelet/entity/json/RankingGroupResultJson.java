package com.zenmeno.bracelet.entity.json;

/**
 * One row shape serves both the sport and the sleep lists. The fields that belong to the other
 * list stay unset.
 */
public class RankingGroupResultJson {
    public long bUserId; // Long 用户ID [运动排名名单]
    public String remarksName; // String 备注名称 [运动排名名单]
    public int sportRank; // Int 运动排名 [运动排名名单]
    public int sportSteps; //  Int 运动步数 [运动排名名单]
    public String imagePath; // String 用户头像[运动排名名单] & [昨日冠军名单]
    public int sleepRank; // Int 睡眠排名 [睡眠排名名单]
    public String sleepQualityStr; // String 睡眠质量[睡眠排名名单]
    public String userName;
}
