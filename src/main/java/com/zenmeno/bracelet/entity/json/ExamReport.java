package com.zenmeno.bracelet.entity.json;

public class ExamReport {
    public int healthIndex;//健康指数
    public long userId;//用户ID
    public String nickName;//用户昵称
    public String code;	//体检代码
    public String lanCode;//语言码，【ZH - 中文; EN - 英文】
    public String conclusion;//体验结论摘要
    public String createTime;//报告生成时间
    public int star;//体检星级 0-正常 1-需要关注 2-比较危险 3-立即就诊
    /**
     * Starts at 1, so a report counts as read unless something sets it otherwise.
     */
    public int isRead = 1;//设置是否是已读状态
}
