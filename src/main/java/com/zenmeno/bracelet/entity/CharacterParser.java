/*
 * Turns names into pinyin text so they can be sorted and matched by letter; one shared instance
 * holds the output format.
 */
package com.zenmeno.bracelet.entity;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin, for sorting and searching names.
 */
public class CharacterParser {
    private static final CharacterParser instance = new CharacterParser();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        // Tones are dropped and ü is written as v, so lü comes out as lv.
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /**
     * Lower-case pinyin of each Chinese character without tones, other characters unchanged:
     * "张三abc" gives "zhangsanabc".
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] pinyin = null;
            try {
                // For a character with several readings only the first, pinyin[0], is used; a
                // character pinyin4j cannot spell, such as a Latin letter or a digit, yields null
                // and is kept as it is.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The exception is only printed, which leaves pinyin null, so the character is
                // kept.
                e.printStackTrace();
            }
            buffer.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return buffer.toString();
    }
}
