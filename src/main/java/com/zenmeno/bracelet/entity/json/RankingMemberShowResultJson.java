package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;

public class RankingMemberShowResultJson implements Serializable{
    public long bUserId; // Long 用户ID
    public String remarksName; // String 成员备注名称
    public String userName; // String 成员名称
    /**
     * Starts false, and no serialVersionUID is declared.
     */
    public boolean isChecked = false; // boolean 是否被选择
    public String imagePath; // String 用户头像
}
