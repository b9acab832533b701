/*
 * Holds one pushed report message: user and account ids, names, push date, URL, a week-or-month
 * type, read state and a date range. toString prints every field.
 */
package com.zenmeno.bracelet.entity.json;

import java.io.Serializable;

public class PushMessages implements Serializable {
    /**
     * The explicit serialVersionUID of 1L fixes the version that deserialization checks.
     */
    private static final long serialVersionUID = 1L;

    public long bUserId;    //用户id（手机或者手环）
    public long accountId;   //账号id（手机或者手环）
    public String userName; //用户名称
    public String remarkName; //备注名称

    public String pushDate; // Date 推送时间
    public String url; // String 推送信息 URL
    public int dateType;//1周2月
    public int read;//0未读1已读

    public String startDateScope;//开始时间范围，格式为yyyy-mm-dd
    public String endDateScope;//结束时间范围，格式为yyyy-mm-dd


    /**
     * read is an int but toString prints it in quotes, so read=0 appears as read='0'.
     */
    @Override
    public String toString() {
        return "PushMessages{" +
                "bUserId=" + bUserId +
                ", accountId=" + accountId +
                ", url='" + url + '\'' +
                ", dateType=" + dateType +
                ", startDateScope='" + startDateScope + '\'' +
                ", endDateScope='" + endDateScope + '\'' +
                ", pushDate='" + pushDate + '\'' +
                ", remarkName='" + remarkName + '\'' +
                ", userName='" + userName + '\'' +
                ", read='" + read + '\'' +
                '}';
    }
}
