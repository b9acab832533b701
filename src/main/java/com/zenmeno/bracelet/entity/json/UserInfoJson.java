package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;

/**
 * Unlike UserInfo, no field has a default here, so every string starts null and timeFormat starts
 * at 0.
 */
public class UserInfoJson implements Serializable {
    private static final long serialVersionUID = 1L;

    public long clientId; // 账号ID ---> 后台服务(S) & 前端(C) & BLE本地DB(C) 共有属性(PK)
    public long BUserId; //Long 手环用户ID ----> [手环注册 ===> 返回值]
    public String mobile; // 手机号 ---> 后台服务(S) & 前端(C) 共有属性

    public String email; // 邮箱 ---> 后台服务(S) 个人中心属性 & 前端(C)
    public int sex; // int [0.女 1.男]
    public int age; // 年龄
    public int height; // int [0-250(cm)] 阀用户身高
    /**
     * The input values sit alongside the metric fields, and neither of a pair is derived from the
     * other in this class.
     */
    public float height_e; // 身高输入值（英尺）
    public float weight; // float[0-180(kg)] 阀用户体重
    public float weight_e; // 体重输入值(磅)

    public String menstruationDate; // String(yyyy-MM-dd) 阀月经起始日
    public int menstruationDays; // int [2-10] 阀月经天数
    public int menstruationCycle; // int [20-40] 阀月经周期

    public String braceletName;// String 手环名 ---> 后台服务(S) & 前端(C) & BLE本地DB(C) 私有属性
    public String braceletAddr;// String 手环地址 ---> 后台服务(S) & 前端(C) & BLE本地DB(C) 私有属性
    public String remarksName;// String 备注名称 备注名 ---> 后台服务(S) & 前端(C) & BLE本地DB(C) 共有属性
    public int sportsTarget;// int [1-200000(步)] 运动目标
    public int sleepTarget;// 睡眠目标
    public float mileageTarget;//float 里程目标
    public int calorieTarget;// int [1-9999(大卡)] 热量目标
    //---------------------------------------------------------
    public int unitTag; // 单位[1.米 2.公里]

    public int isDel; // 是否删除 [0.正常 1.被删除]

    public int timeFormat;//时间格式：0是12小时，1.24 小时制
    public int preAltType;//选择高度计算方式
    public int braceletType;//手环类型
    /**
     * An int here as in UserInfo, so the value copies across with no conversion.
     */
    public int firmwareVersion;//手环固件版本
    public float stepLength;// 步距
    public float stepLength_e;// 步距输入值
    public float runStepLength;// 跑步步距
    public float runStepLength_e;// 跑步步距输入值

}
