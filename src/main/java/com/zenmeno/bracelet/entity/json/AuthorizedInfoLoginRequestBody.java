package com.zenmeno.bracelet.entity.json;

/**
 * unionid starts as an empty string, not null. The other strings start null, and source and sex
 * start at 0.
 */
public class AuthorizedInfoLoginRequestBody { //第三方登录请求体

    //    "unionid": "", // String 第三方登入订单号
    public String unionid = "";
    //    "source": 3, // Int 授权来源 参照【系统码表 ATH.SOURCE】
    public int source;

    //    "nickName": "", // String 昵称 [微信,QQ,微博]
    public String nickName;
    //    "headImgUrl": "", // String 头像 [微信,QQ,微博]
    public String headImgUrl;
    //    "province": "", // String 省份 [微信,QQ,微博]
    public String province;
    //    "city": "", // String 城市 [微信,QQ,微博]
    public String city;
    //    "sex": 1, // Int 性别 [微信,QQ,微博]
    public int sex;


}
