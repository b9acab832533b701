package com.zenmeno.bracelet.entity.json;

import java.util.ArrayList;

/**
 * leaderboard is declared as ArrayList rather than List, and bestScore is a string rather than a
 * number.
 */
public class RankingHistoryShowResultJson {

    public long bUserId; // Long 用户ID
    public String remarksName; // String 成员备注名称
    public String userName; // String 成员名称
    public int champtionNumbers; // Int
    public String bestScore; // 历史最高分
    /*
     *	{
     *		"rankDate": "", // String 日期 yyyy-mm-dd
     *		"rank": "", // Int 排名
     *	}
     *
     */
    public ArrayList<HistoryRanking> leaderboard;
    public String imagePath;

    /**
     * One leaderboard entry: a yyyy-mm-dd date and an int rank.
     */
    public static class HistoryRanking {
        public String rankDate; // String 日期 yyyy-mm-dd
        public int rank; // Int 排名
    }
}
