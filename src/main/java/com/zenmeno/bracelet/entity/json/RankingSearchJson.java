/*
 * Two lists of RankingDetailJson, one for created groups and one for joined groups.
 */
package com.zenmeno.bracelet.entity.json;

import java.util.List;

public class RankingSearchJson {
    public List<RankingDetailJson> createGroups; // 创建排行榜集合

    public List<RankingDetailJson> joinGroups; // 加入排行榜集合

}
