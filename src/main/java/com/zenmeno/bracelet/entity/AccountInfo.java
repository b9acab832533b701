/*
 * Serializable profile of a logged-in account, holding session and login details, body
 * measurements, cycle settings, contact fields and an upload preference. toString lists every
 * field, printing email under the label "mail".
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * Description：用户信息
 */
public class AccountInfo implements Serializable {

    /**
     * A fixed id keeps previously serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    public int source;  //账号来源0平台 1微信  2qq 3恒生 4微博
    public long accountId;

    /**
     * These four strings start empty rather than null; menstruationDate, mobile and email start
     * null.
     */
    public String sessionID = "";
    public String accountHeadAddress = "";  //头像地址
    public String accountName = ""; //账号
    public String password = "";

    public long userId;
    public int sex; //0:男  1:女
    public int age;
    public int height;
    public float height_e;
    public float weight;
    public float weight_e;
    public String menstruationDate;
    public int menstruationDays;
    public int menstruationCycle;
    public int nationCode;  //电话前缀标识 1美  0中国  2韩国 3日本
    public int isAutoUpload; //0代表手动上传数据 1代表自动上传

    public String mobile;//手机
    public String email; //邮箱

    @Override
    public String toString() {
        return "AccountInfo{" +
                "source=" + source +
                ", accountId=" + accountId +
                ", sessionID='" + sessionID + '\'' +
                ", accountHeadAddress='" + accountHeadAddress + '\'' +
                ", accountName='" + accountName + '\'' +
                ", password='" + password + '\'' +
                ", userId=" + userId +
                ", sex=" + sex +
                ", age=" + age +
                ", height=" + height +
                ", height_e=" + height_e +
                ", weight=" + weight +
                ", weight_e=" + weight_e +
                ", menstruationDate='" + menstruationDate + '\'' +
                ", menstruationDays=" + menstruationDays +
                ", menstruationCycle=" + menstruationCycle +
                ", nationCode=" + nationCode +
                ", isAutoUpload=" + isAutoUpload +
                ", mobile=" + mobile +
                ", mail=" + email +
                '}';
    }
}
