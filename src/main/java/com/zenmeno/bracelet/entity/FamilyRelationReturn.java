/*
 * Reply fields for a stored family relation: its key, the member account id and the two avatar
 * addresses.
 */
package com.zenmeno.bracelet.entity;

public class FamilyRelationReturn {
    public long relationUserId; //成员主账户的家庭成员账户ID
    public String imagePathUrl;//头像地址
    public String imagePathThumbUrl;//头像压缩图地址
    public long id;  //家庭成员表中的主键
}
