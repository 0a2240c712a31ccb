/*
 * Turns each level-one Chinese character of a string into its lowercase pinyin initial. It encodes
 * the character in GB2312 and finds which SEC_POS range its position code falls in. ASCII
 * characters and any other characters pass through unchanged. getInstance returns one shared
 * instance.
 */
package com.example.administrator.community.Utils;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母，供联系人按字母排序。
 * 一级汉字在 GB2312 中按拼音排列，所以由区位码落在哪一段就能得到首字母；
 * 二级汉字（按部首排列）和其他字符原样保留。
 */
public class CharacterParser {
    private static final Charset GB2312 = Charset.forName("GB2312");
    /**
     * 各首字母第一个汉字的区位码（啊 1601、芭 1637 ...），最后一个是一级汉字的末尾之后。
     */
    private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    private static CharacterParser characterParser = new CharacterParser();

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 每个一级汉字换成它的拼音首字母（小写），如 "小明" → "xm"，"Tom" 不变。
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            buffer.append(firstLetter(chs.charAt(i)));
        }
        return buffer.toString();
    }

    private char firstLetter(char ch) {
        if (ch < 0x80) {
            return ch;
        }
        byte[] bytes = String.valueOf(ch).getBytes(GB2312);
        if (bytes.length != 2) {
            return ch;
        }
        // The position code subtracts 0xA0 from each byte, using the first result as hundreds.
        // Example: bytes 0xB0 0xA1 give 16*100+1 = 1601, which lies inside [1601, 1637) and maps
        // to LETTERS[0], 'a'.
        int secPos = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
        // LETTERS has one entry fewer than SEC_POS, so i+1 stays in bounds. Codes below 1601, or
        // 5590 and above, match no range and fall through unchanged.
        for (int i = 0; i < LETTERS.length; i++) {
            if (secPos >= SEC_POS[i] && secPos < SEC_POS[i + 1]) {
                return LETTERS[i];
            }
        }
        return ch;
    }
}
