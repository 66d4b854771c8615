package com.welvitor.level1.util;

import java.util.Random;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 中文转拼音
 */
public class Cn2Spell {
    /**
     * Copies each char up to 128 as is. Each char above 128 becomes the first letter of its first
     * lowercase, toneless pinyin reading, so a character with several readings always uses reading
     * [0]. Empty input gives "".
     */
    public static String converterToFirstSpell(String chines) {
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    // 取当前汉字第一个全拼的首字母
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(
                            nameChar[i], defaultFormat);
                    pinyinName += pinyins != null ? pinyins[0].charAt(0) : nameChar[i];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }

    /**
     * Like converterToFirstSpell, but appends the whole first reading with no separator, e.g. "中a"
     * gives "zhonga".
     */
    public static String converterToSpell(String chines) {
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(
                            nameChar[i], defaultFormat);
                    pinyinName += pinyins != null ? pinyins[0] : String.valueOf(nameChar[i]);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }
    
    /**
     * A negative count becomes 12, and 0 gives "". A type outside 0..2 is treated as 2. Type 0
     * yields digits, type 1 letters q..z, and type 2 digits plus a..z.
     */
    public final static String generateRandom(int count, int type) {
        StringBuffer temp = new StringBuffer();
        Random random = new Random();
        if (count < 0) {
            count = 12;
        }

        switch (type > 2 || type < 0 ? 2 : type) {
        case 0:
            for (int i = 0; i < count; i++) {
                temp.append(Integer.toString(random.nextInt(10)));
            }
            break;
        case 1:
            for (int i = 0; i < count; i++) {
                // 35 - nextInt(10) lies in 26..35, which base 36 prints as "q".."z".
                temp.append(Integer.toString(36 - 1 - random.nextInt(10), 36));
            }
            break;
        case 2:
            for (int i = 0; i < count; i++) {
                temp.append(Integer.toString(random.nextInt(36), 36));
            }
            break;
        default:
            break;
        }
        return temp.toString();
    }
}
