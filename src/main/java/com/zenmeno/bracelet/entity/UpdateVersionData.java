package com.zenmeno.bracelet.entity;

public class UpdateVersionData {

    public String updateTime;// 更新时间
    public String remark;//手机端描述
    public String url;//apk的下载链接
    /**
     * An int, so versions can be compared numerically rather than as text.
     */
    public int versionNumber;//版本号

}
