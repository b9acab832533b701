package com.zenmeno.bracelet.entity;

/**
 * Each field is filled by different calls, as its comment lists. Update times are kept as strings.
 */
public class UpdateDate {

    // 发现_用户_看护用户_创建关系时返回的ID & 发现_用户_看护用户_更新信息 & 发现_用户_看护用户_关闭关系时 & 发现_用户_看护用户_查询关系
    public long userId;

    // 发现_用户_看护用户_创建关系时返回的最后更新时间 & 发现_用户_看护用户_更新信息 & 发现_用户_看护用户_查询关系
    public String careUserUpdateTime;

    // 发现_健康报告_获取体检报告时
    public String examReportUpdateTime;

}
