package com.zenmeno.bracelet.entity.json;

public class RankingDetailJson {
    public long id; // Long 排行榜ID ---> [创建排行榜 返回值]
    public String groupName; // String 排行榜名称 ---> 【创建排行榜 返回值】
    public String createTime; // String 创建时间 ---> 【创建排行榜 返回值】
    public long createBy; // Long 创建人ID ---> 【创建排行榜 返回值】
    public String imageUrl; // String 排行榜封面图片 ---> 【创建排行榜 返回值】

    /**
     * These two fields are filled by other calls, so they can be unset right after creation.
     */
    public int members; // Int 排行榜人数 ---> 【多个接口返回值】
    public String joinTime; // String 个人加入时间 ---> 【加入排行榜 返回值】

    public String inviteCode; // String 排行榜邀请码 ---> 【创建排行榜 返回值】
}
