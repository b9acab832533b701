package com.zenmeno.bracelet.entity.json;

/**
 * Carries only the source code and the authorization code, and both start unset.
 */
public class AuthorizedLoginRequestBody { //授权登录请求体

    //    "source": 3, // Int 授权来源 参照【系统码表 ATH.SOURCE】
    public int source;
    //    "code": "" // String 授权码
    public String code;

}
