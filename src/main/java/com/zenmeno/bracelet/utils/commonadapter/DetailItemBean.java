/*
 * Holds two int resource ids, titleResId and decResId, set together by the constructor and read or
 * replaced singly through plain getters and setters, with no checks on their values.
 */
package com.zenmeno.bracelet.utils.commonadapter;

public class DetailItemBean {
    private int titleResId;
    private int decResId;
    
    public DetailItemBean(int titleResId, int decResId) {
        this.titleResId = titleResId;
        this.decResId = decResId;
    }
    
    public int getTitleResId() {
        return titleResId;
    }
    
    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }
    
    public int getDecResId() {
        return decResId;
    }
    
    public void setDecResId(int decResId) {
        this.decResId = decResId;
    }
}
