package com.zenmeno.bracelet.entity.json;

public class ShowGroupHistoryRankingReq {
    public long bUserId;  // long 手环用户ID
    public long groupId;    // long 排行榜ID
    public String historyDate;    // String 历史日期[yyyy年-MM月-dd日]
    public int pageSize;    // int	分页显示记录数
    public int pageNo;    //  int	分页查询页数 从1开始
    /**
     * historyDate applies only when type is 1, going by the type codes.
     */
    public int type;// [0.显示全部 1.根据历史日期]
}
