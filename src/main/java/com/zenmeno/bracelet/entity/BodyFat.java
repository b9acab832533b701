/*
 * Decodes a body-fat scale frame into fields as soon as it is constructed. The first byte picks
 * the device type and weight resolution; the rest hold packed level, group, sex, age and height
 * plus big-endian 16-bit readings. Bone is turned into a share of weight only after weight is
 * computed, so the decode order matters. equals and hashCode cover the same thirteen fields.
 */
package com.zenmeno.bracelet.entity;

/**
 * Description：体脂称数据
 */
public class BodyFat {

    public int deviceType;
    public int Level;
    public int group;
    public int sex;
    public int age;
    public int height;
    public float weight;
    public float fat;
    public float bone;
    public float muscle;
    public int visceral;
    public float water;
    public int heat;

    public BodyFat(byte[] source) {
        analyzeSource(source);
    }

    @Override
    public String toString() {
        return "BodyFat{" +
                "deviceType=" + deviceType +
                ", Level=" + Level +
                ", group=" + group +
                ", sex=" + sex +
                ", age=" + age +
                ", height=" + height +
                ", weight=" + weight +
                ", fat=" + fat +
                ", bone=" + bone +
                ", muscle=" + muscle +
                ", visceral=" + visceral +
                ", water=" + water +
                ", heat=" + heat +
                '}';
    }

    private void analyzeSource(byte[] source) {
        float weightUnit = 0f;
        // Header byte to type and weight step: 0xCF gives 1 at 0.1, 0xCE gives 2 at 0.1, 0xCB
        // gives 3 at 0.01, and 0xCA gives 4 at 0.001. Any other header leaves type 0 and step 0,
        // so weight comes out 0.
        switch (source[0]) {
            case (byte) 0xCF:
                deviceType = 1;
                weightUnit = 0.1f;
                break;
            case (byte) 0xCE:
                deviceType = 2;
                weightUnit = 0.1f;
                break;
            case (byte) 0xCB:
                deviceType = 3;
                weightUnit = 0.01f;
                break;
            case (byte) 0xCA:
                deviceType = 4;
                weightUnit = 0.001f;
                break;
        }
        // The frame must hold at least sixteen bytes. Level is the high nibble and group the low
        // nibble, so 0x35 gives level 3 and group 5.
        this.Level = source[1] >> 4;
        this.group = source[1] & 0x0F;
        // Bit 7 is sex and the low seven bits are age, so 0x9E gives sex 1 and age 30.
        this.sex = (source[2] & 0x80) >> 7;
        this.age = source[2] & 0x7F;
        this.height = toInt(source[3]);
        // Big-endian, so bytes 0x02 0x9A give 666, which times 0.1 is 66.6.
        this.weight = bytesToInt(new byte[]{source[4], source[5]}) * weightUnit;
        this.fat = bytesToInt(new byte[]{source[6], source[7]}) * 0.1f;
        // A raw value of 27 means 2.7, and divided by a 66.6 weight and times 100 it gives about
        // 4.05 percent of weight.
        this.bone = toInt(source[8]) * 0.1f / this.weight * 100f;
        this.muscle = bytesToInt(new byte[]{source[9], source[10]}) * 0.1f;
        this.visceral = toInt(source[11]);
        this.water = bytesToInt(new byte[]{source[12], source[13]}) * 0.1f;
        this.heat = bytesToInt(new byte[]{source[14], source[15]});
    }


    //byte转int
    public static int toInt(byte b) {
        // The zero shift adds nothing, so this returns the unsigned byte, e.g. (byte) 0xC8 gives
        // 200.
        return 0 << 8 | b & 0xff;
    }

    //将两个字节转换为int
    public static int bytesToInt(byte[] bytes) {
        // Joins two bytes as an unsigned big-endian 16-bit value from 0 to 65535, e.g. 0x01 0x2C
        // gives 300.
        return (0 << 8 * 2) | (toInt(bytes[0]) << 8 * 1) | (toInt(bytes[1]) << 8 * 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BodyFat bodyFat = (BodyFat) o;

        if (deviceType != bodyFat.deviceType) return false;
        if (Level != bodyFat.Level) return false;
        if (group != bodyFat.group) return false;
        if (sex != bodyFat.sex) return false;
        if (age != bodyFat.age) return false;
        if (height != bodyFat.height) return false;
        if (Float.compare(bodyFat.weight, weight) != 0) return false;
        if (Float.compare(bodyFat.fat, fat) != 0) return false;
        if (Float.compare(bodyFat.bone, bone) != 0) return false;
        if (Float.compare(bodyFat.muscle, muscle) != 0) return false;
        if (visceral != bodyFat.visceral) return false;
        if (Float.compare(bodyFat.water, water) != 0) return false;
        return heat == bodyFat.heat;

    }

    @Override
    public int hashCode() {
        int result = deviceType;
        result = 31 * result + Level;
        result = 31 * result + group;
        result = 31 * result + sex;
        result = 31 * result + age;
        result = 31 * result + height;
        // Both +0.0f and -0.0f compare equal to +0.0f here and hash to 0.
        result = 31 * result + (weight != +0.0f ? Float.floatToIntBits(weight) : 0);
        result = 31 * result + (fat != +0.0f ? Float.floatToIntBits(fat) : 0);
        result = 31 * result + (bone != +0.0f ? Float.floatToIntBits(bone) : 0);
        result = 31 * result + (muscle != +0.0f ? Float.floatToIntBits(muscle) : 0);
        result = 31 * result + visceral;
        result = 31 * result + (water != +0.0f ? Float.floatToIntBits(water) : 0);
        result = 31 * result + heat;
        return result;
    }
}
