/*
 * Turns Chinese text into toneless lower-case pinyin with pinyin4j, either whole syllables or only
 * their first letters. Both public methods trim the text and map it char by char through toPinyin,
 * keeping any char that has no pinyin. Both take only the first reading of a character that has
 * several.
 */
package com.telbera.meshequ.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names, for sorting and letter indexes (pinyin4j).
 */
public class PingYinUtil {

    /**
     * A new format is made on each call; WITH_V writes ü as v, so 女 gives "nv".
     */
    private static HanyuPinyinOutputFormat format() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }

    /**
     * The whole pinyin, lower case without tones: 张三 gives "zhangsan". Chars that are no Chinese
     * characters are kept as they are; null gives "".
     */
    public static String getPingYin(String str) {
        if (str == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = format();
        StringBuilder sb = new StringBuilder();
        for (char c : str.trim().toCharArray()) {
            String[] pinyin = toPinyin(c, format);
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The first letter of each character's pinyin, lower case: 张三 gives "zs". Other chars are
     * kept as they are; null gives "".
     */
    public static String converterToFirstSpell(String str) {
        if (str == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = format();
        StringBuilder sb = new StringBuilder();
        for (char c : str.trim().toCharArray()) {
            String[] pinyin = toPinyin(c, format);
            // Example: "A张" gives "Az": "A" has no pinyin and is kept, and 张 contributes z.
            if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
                sb.append(pinyin[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String[] toPinyin(char c, HanyuPinyinOutputFormat format) {
        // ASCII chars skip the lookup and stay as they are; other chars without a reading get null
        // from pinyin4j and are kept too.
        if (c < 0x80) {
            return null;
        }
        try {
            return PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
