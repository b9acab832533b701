/*
 * Carries a property string plus age, sex, height, weight, unit tag, and menstruation cycle, days
 * and start date.
 */
package com.zenmeno.bracelet.entity.json;

public class ChangeUserDataJson {

    public String property;
    public int age;
    public int sex;
    public int height;
    public float weight;
    public int unitTag;
    public int menstruationCycle;
    public int menstruationDays;
    public String menstruationDate;

}
