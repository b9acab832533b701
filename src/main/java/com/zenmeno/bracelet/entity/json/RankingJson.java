package com.zenmeno.bracelet.entity.json;

public class RankingJson {

    public long groupId; // Long 排行榜ID
    public long bUserId; // Long 用户ID

    public String groupName; // String 排行榜名称 [创建排行榜]
    public String imageUrl; // String 排行榜封面图片 [创建排行榜]
    public String queryStr; // String 查询(ID)[查询排行榜]

    public String inviteCode; // String 邀请码 [加入排行榜]

    /**
     * One comma-separated string such as "123,345,456", not a list.
     */
    public String bUserIds; // String 用户ID "123,345,456" [排行榜成员]

}
