/*
 * Holds one reminder setting passed between Android components as a Parcelable: an on/off int, a
 * repeat byte whose bits mark days, and two-byte start and end times. getBooleanArray and getByte
 * convert the repeat byte to and from an eight-entry array, with index 0 as the highest bit.
 * getDuplicates turns that array into a comma-separated list of day labels, and equals compares
 * every field.
 */
package com.zenmeno.bracelet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeno.bracelet.R;

import java.util.Arrays;

public class Sedentary implements Parcelable {
	/**
	 * 久坐提醒标识
	 */
	public int noticeType;
	/**
	 * 重复设置时间
	 */
	public byte duplicate;
	/**
	 * 开始时间
	 */
	public byte[] startTimeBytes = new byte[2];
	/**
	 * 结束时间
	 */
	public byte[] endTimeBytes = new byte[2];

	/**
	 * The arrays are stored by reference, so later changes made through the caller's arrays show
	 * up in this object.
	 */
	public Sedentary(int noticeType, byte duplicate, byte[] startTimeBytes, byte[] endTimeBytes) {
		this.noticeType = noticeType;
		this.duplicate = duplicate;
		this.startTimeBytes = startTimeBytes;
		this.endTimeBytes = endTimeBytes;
	}

	/**
	 * Fields are read in the same order writeToParcel writes them; changing one order without the
	 * other scrambles the unparcelled values.
	 */
	protected Sedentary(Parcel in) {
		noticeType = in.readInt();
		duplicate = in.readByte();
		startTimeBytes = in.createByteArray();
		endTimeBytes = in.createByteArray();
	}

	@Override
	public boolean equals(Object s) {
		boolean b = false;
		if (s instanceof Sedentary) {
			Sedentary ss = (Sedentary) s;
			// The loops run over the other object's array lengths and index into this one, so this
			// object needs at least as many start and end bytes.
			for (int i = 0; i < ss.startTimeBytes.length; i++) {
				if (this.startTimeBytes[i] != ss.startTimeBytes[i])
					return b;
			}
			for (int i = 0; i < ss.endTimeBytes.length; i++) {
				if (this.endTimeBytes[i] != ss.endTimeBytes[i])
					return b;
			}
			if (ss.duplicate == this.duplicate && ss.noticeType == this.noticeType)
				b = true;
		}
		return b;
	}

	@Override
	public String toString() {
		return "久坐提醒数据{" +
				" 开启关闭= " + noticeType +
				", 重复= " + Arrays.toString(getBooleanArray(duplicate)) +
				", 开始时间= " + Arrays.toString(startTimeBytes) +
				", 结束时间= " + Arrays.toString(endTimeBytes) +
				'}';
	}

	public String getDuplicates(String[] weeks, Context context) {
		boolean[] duplicate = getBooleanArray(this.duplicate);
		StringBuilder sb = new StringBuilder();
		int n = 0;
		// Bits are walked from index 7 (the lowest bit) down to 1, and index i maps to weeks[7 -
		// i]. So the lowest bit picks weeks[0], index 1 picks weeks[6], and index 0, the highest
		// bit, is never read. weeks must therefore hold 7 labels.
		for (int i = 7; i > 0; i--) {
			if (duplicate[i]) {
				n++;
				switch (i) {
					case 1:
						sb.append(weeks[6]).append(',');
						break;
					case 2:
						sb.append(weeks[5]).append(',');
						break;
					case 3:
						sb.append(weeks[4]).append(',');
						break;
					case 4:
						sb.append(weeks[3]).append(',');
						break;
					case 5:
						sb.append(weeks[2]).append(',');
						break;
					case 6:
						sb.append(weeks[1]).append(',');
						break;
					case 7:
						sb.append(weeks[0]).append(',');
						break;
				}
			}
		}
		// With all seven day bits set, the text becomes the every-day string; with none set, it
		// becomes the today string. Otherwise only the trailing comma is dropped, so byte 0x03
		// yields weeks[0] then weeks[1], joined by a comma.
		if (n == 7)
			sb.replace(0, sb.length(), context.getString(R.string.every_day));
		else if (n == 0)
			sb.replace(0, sb.length(), context.getString(R.string.today_text));
		else
			sb.replace(sb.length() - 1, sb.length(), "");
		return sb.toString();
	}

	/**
	 * 重复设置二进制转布尔数组
	 */
	public static boolean[] getBooleanArray(byte b) {
		// Bit k, counted from the right, ends up at index 7 - k, so 0x05 gives true at indexes 7
		// and 5.
		boolean[] array = new boolean[8];
		for (int i = 7; i >= 0; i--) {
			array[i] = (b & 1) == 1;
			b = (byte) (b >> 1);
		}
		return array;
	}

	/**
	 * 布尔数组转字节
	 */
	public static byte getByte(boolean[] array) {
		// This is the inverse of getBooleanArray: index i sets bit 7 - i. True at indexes 0 and 7
		// sums to 128 + 1, which casts to the byte -127. The array needs at least 8 entries.
		int n = 0;
		for (int i = 0; i <= 7; i++) {
			if (array[i]) {
				int nn = 1 << 7 - i;
				n = n + nn;
			}
		}
		return (byte) n;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(noticeType);
		dest.writeByte(duplicate);
		dest.writeByteArray(startTimeBytes);
		dest.writeByteArray(endTimeBytes);
	}

	/**
	 * Parcelable requires this Creator; unparcelling goes through the protected Parcel
	 * constructor.
	 */
	public static final Creator<Sedentary> CREATOR = new Creator<Sedentary>() {
		@Override
		public Sedentary createFromParcel(Parcel in) {
			return new Sedentary(in);
		}

		@Override
		public Sedentary[] newArray(int size) {
			return new Sedentary[size];
		}
	};
}
