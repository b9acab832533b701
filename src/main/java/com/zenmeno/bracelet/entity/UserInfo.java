package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * User is not Serializable, so TAG is never written out. On deserialization, User's no-arg
 * constructor runs and sets TAG back to "User".
 */
public class UserInfo extends User implements Serializable {
    private static final long serialVersionUID = 1L;
    public long accountId; // 账号ID ---> 后台服务(S) & 前端(C) & BLE本地DB(C) 共有属性
    public long userId; // b用户id ---> 后台服务(S) & 前端(C) & BLE本地DB(C) 共有属性 ---> 前端登录时为 currentUser
    public String mobile; // 手机号 ---> 后台服务(S) & 前端(C) 共有属性
    public String email; // 邮箱 ---> 后台服务(S) 个人中心属性 & 前端(C)
    public int sex; // int [0.女 1.男]
    public int age; // 年龄
    public int height; // int [0-250(cm)] 阀用户身高
    /**
     * height holds whole centimetres, while height_e keeps the value as typed. The weight and
     * step-length pairs below work the same way: each holds a stored value and an input value.
     */
    public float height_e; // 身高输入值
    public float weight; // float[0-180(kg)] 阀用户体重
    public float weight_e; // 体重输入值
    /**
     * Starts as an empty string rather than null, as braceletAddr does. The other strings start
     * null.
     */
    public String menstruationDate = ""; // String(yyyy-MM-dd) 阀月经起始日
    public int menstruationDays; // int [2-10] 阀月经天数
    public int menstruationCycle; // int [20-40] 阀月经周期
    public String braceletName;// String 手环名 ---> 后台服务(S) & 前端(C) & BLE本地DB(C) 私有属性
    public String braceletAddr = "";// String 手环地址 ---> 后台服务(S) & 前端(C) & BLE本地DB(C) 私有属性
    public String braceletRemarksName;// String 手环备注名 ---> 后台服务(S) & 前端(C) & BLE本地DB(C) 共有属性
    public int sportsTarget;// int [1-200000(步)]
    public int sleepTarget;// int 睡眠目标
    public float mileageTarget;// float 里程目标
    public int calorieTarget;// int [1-9999(大卡)] 热量目标
    public int mainUserTag; // 是否为主用户 ---> 手机系统共有属性
    public int unitTag; // 里程单位[1.公里 m 2.英里 mile] int ---> [1是公, 2是米]
    public int updateUserInfoTag; // 是否更新基本信息
    public int updateMenstrualTag; // 是否更新经期信息
    public int isDel; // 是否删除 [0.正常 1.被删除]
    public int uploadTag; // 是否已上传后台服务器
    public int currentUserTag; // 是否为当前用户 1.当前用户 0.不是当前用户 2.未注册用户

    public int preAltType; // 心率测量单位
    public float stepLength;// 步距
    public float stepLength_e;// 步距输入值
    public float runStepLength;// 跑步步距
    public float runStepLength_e;// 跑步步距输入值
    /**
     * Defaults to 24. The rest of the fields take Java defaults: 0, 0f or null.
     */
    public int timeFormat = 24;//时间格式
    public int firmwareVersion;//固件版本号
    /**
     * An int code printed by toString along with firmwareVersion. No range is enforced here.
     */
    public int braceletType;//手环的类型

    @Override
    public String toString() {
        return "UserInfo{" +
                "accountId=" + accountId + ", userId=" + userId + ", mobile=" + mobile + ", email=" + email + ", sex=" + sex +
                ", age=" + age + ", height=" + height + ", height_e=" + height_e + ", weight=" + weight + ", weight_e=" + weight_e +
                ", menstruationDate='" + menstruationDate + '\'' + ", menstruationDays=" + menstruationDays +
                ", menstruationCycle=" + menstruationCycle + ", braceletName='" + braceletName + '\'' +
                ", braceletAddr='" + braceletAddr + '\'' + ", braceletRemarksName='" + braceletRemarksName + '\'' + ", sportsTarget=" +
                sportsTarget + ", sleepTarget=" + sleepTarget + ", mileageTarget=" + mileageTarget + ", calorieTarget=" + calorieTarget +
                ", mainUserTag=" + mainUserTag + ", unitTag=" + unitTag + ", updateUserInfoTag=" + updateUserInfoTag + ", updateMenstrualTag=" +
                updateMenstrualTag + ", isDel=" + isDel + ", uploadTag=" + uploadTag + ", currentUserTag=" + currentUserTag +
                ", preAltType=" + preAltType + ", braceletType=" + braceletType + ", stepLength=" + stepLength + ", stepLength_e=" + stepLength_e + ", runStepLength=" +
                runStepLength + ", runStepLength_e=" + runStepLength_e + ", timeFormat=" + timeFormat + ", firmwareVersion=" + firmwareVersion + '}';
    }


}
