/*
 * Holds the record id, account name and remark name involved in adding a family member.
 */
package com.zenmeno.bracelet.entity;

public class FamilyAdd {
    public String id;  //家庭成员表ID
    public String accountName;   //添加至家庭成员的账号
    public String remarkName; //家庭成员表中被添加成员的备注名
}
