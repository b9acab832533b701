package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;

/**
 * bUserId holds the main user's ID as a long and stays 0 until set.
 */
public class MeterUserJson implements Serializable {
    private static final long serialVersionUID = 1L;
    public long meterUserId; // long 血压用户id
    public int age; // int 年龄
    public String userName; // String 用户名称
    public int sex; // int[0.女 1.男]
    public int height; // 0-250(cm)
    public float weight; //float [0-180(kg)]
    public int isMain; //是否主用户 0.不是主用户，1.是主用户
    public long bUserId; //主用户Id
    public int isDel; // 是否已删除

}
