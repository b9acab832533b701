/*
 * Parcelable family-member link between a main account and a member account. It holds the relation
 * type, remark and account names, avatar addresses and a deletion flag. The public no-argument
 * constructor builds an empty record, and the Parcel constructor rebuilds one written by
 * writeToParcel.
 */
package com.zenmeno.bracelet.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyRelation implements Parcelable {

    public long id;  //家庭成员表中的主键
    public long userId;   //成员主账户的ID
    public long relationUserId; //成员主账户的家庭成员账户ID
    public int relationType;// 关系类型0,母亲  1父亲  2老公 3老婆  4弟弟  5哥哥  6姐姐  7妹妹  8其它 把数字转换为对应的关系文字描述，要做多语言处理哦
    public String remarkName; //成员账户在我的家庭成员列表的备注名
    public String accountName;//添加至家庭成员的账号
    public String imagePathUrl;//头像地址
    public String imagePathThumbUrl;//头像压缩图地址
    public int isDel;//0代表没有删除  1代表删除

    /**
     * Reads in writeToParcel's order, which puts accountName after the two image paths rather than
     * in declaration order. Changing only one side would shift the strings into the wrong fields.
     */
    protected FamilyRelation(Parcel in) {
        this.id = in.readLong();
        this.userId = in.readLong();
        this.relationUserId = in.readLong();
        this.relationType = in.readInt();
        this.remarkName = in.readString();
        this.imagePathUrl = in.readString();
        this.imagePathThumbUrl = in.readString();
        this.accountName = in.readString();
        this.isDel = in.readInt();
    }

    public FamilyRelation() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, since a Parcel carries no field
     * names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(userId);
        dest.writeLong(relationUserId);
        dest.writeInt(relationType);
        dest.writeString(remarkName);
        dest.writeString(imagePathUrl);
        dest.writeString(imagePathThumbUrl);
        dest.writeString(accountName);
        dest.writeInt(isDel);
    }

    public static final Parcelable.Creator<FamilyRelation> CREATOR = new Parcelable.Creator<FamilyRelation>() {

        @Override
        public FamilyRelation createFromParcel(Parcel in) {
            return new FamilyRelation(in);
        }

        @Override
        public FamilyRelation[] newArray(int size) {
            return new FamilyRelation[size];
        }
    };

    /**
     * Leaves out relationType and both image addresses.
     */
    @Override
    public String toString() {
        return "FamilyRelation{" +
                "id=" + id +
                ", userId=" + userId +
                ", relationUserId=" + relationUserId +
                ", remarkName='" + remarkName + '\'' +
                ", accountName='" + accountName + '\'' +
                ", isDel=" + isDel +
                '}';
    }
}
