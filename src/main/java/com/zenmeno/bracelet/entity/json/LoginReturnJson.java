package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so one is derived from the class shape and changes whenever a
 * field changes.
 */
public class LoginReturnJson implements Serializable{

    public long id; // 账号ID
    public String sessionId; // 会话ID
    public int showType;//1.到展示界面操作，2.注册过来，3.注册跳过来，只有基础信息
    /**
     * Starts at 1, so uploading stays on unless the value is set to 0.
     */
    public int isAutoUpload = 1; // # 是否自动上传 0.不上传 1.上传
    public String mobile; // 手机号
    public String lastLoginTime; // 上一次登陆时间
    public String email; // 邮箱
    public int unitTag; // 单位 1.米，2.公里
    public String nickname;// 昵称
    public int sex; //性别
    public int age; // 年龄
    public int height; //身高
    public float weight;// 体重
    public String menstruationDate; // [yyyy-MM-dd]
    public int menstruationDays;    // [经期]
    public int menstruationCycle;   // [周期]
    public String imagePath;//用户头像
    public List<UserInfoJsonByReturn> braceletUsers;//手环用户
    public List<ScaleUserJson> scaleUsers;//三合一秤用户
    public List<MeterUserJson> meterUsers;//体温枪用户
}
