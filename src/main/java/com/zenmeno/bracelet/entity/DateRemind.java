package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * A date reminder. isDel marks deletion instead of removing the record, and uploadTag tracks
 * upload state.
 */
public class DateRemind extends BaseData implements Serializable{

    private static final long serialVersionUID = -5277033266044178425L;

    public long id;//提醒ID
    public String remindDate;//时间 (格式: yyyy-MM-dd HH:mm)
    public int cycleType; //重复类型 0代表单次，1代表每天，2每周，3每月
    public int cycleTime;
    public String content;//提醒内容
    public int uploadTag = 0;//上传标签
    public int isDel = 0;//删除或没有删除标识 0没有删除  1删除

    @Override
    public String toString() {
        return "data remind [remind date -> " + remindDate + "cycle type -> " + cycleTime + "content -> " + content + "]";
    }
}
