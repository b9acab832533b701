package com.zenmeno.bracelet.utils.commonadapter;

import android.text.SpannableStringBuilder;

/**
 * A chart list row: a title and a styled description.
 */
public class ChartItemBean {
    private String title;
    private SpannableStringBuilder desc;

    public ChartItemBean(String title, SpannableStringBuilder desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public SpannableStringBuilder getDesc() {
        return desc;
    }
}
