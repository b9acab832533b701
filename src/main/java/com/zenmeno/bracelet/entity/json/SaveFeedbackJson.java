package com.zenmeno.bracelet.entity.json;

public class SaveFeedbackJson {

    /**
     * A string, unlike the numeric IDs used elsewhere.
     */
    public String feedbackRaterID;
    public String feedbackRater; // String 反馈人
    public String contactMethod; // String 反馈人联系电话
    public String content; // String 反馈内容
}
