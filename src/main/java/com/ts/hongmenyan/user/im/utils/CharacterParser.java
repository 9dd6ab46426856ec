/*
 * Works one char at a time. ASCII chars are copied unchanged. Any other char is encoded in GB2312,
 * and when that yields two bytes it becomes an area-position number that is looked up among the
 * letter ranges; every other char passes through. getSortLetter builds on getPinyin to group names
 * under A to Z or "#". One shared instance serves every caller, and it holds no mutable state.
 */
package com.ts.hongmenyan.user.im.utils;

import com.ts.hongmenyan.user.im.model.FriendInfo;

import io.rong.imlib.model.UserInfo;

import java.nio.charset.Charset;

/**
 * Spells Chinese text by the first letter of each character's pinyin, so "张三" becomes "ZS" and
 * "Tom李" becomes "TomL". The first-level characters of GB2312 are ordered by pinyin, so a
 * character's area-position code falls into the range of its first letter. Other characters are
 * kept as they are.
 */
public class CharacterParser {
    /**
     * Start of each letter's range; entry i+1 ends range i. So 24 starts bound the 23 letters, and
     * a code below the first start, or at or above the last, matches no letter.
     */
    private static final int[] AREA_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * Parallel to AREA_STARTS. It has no I, U or V, so those letters are never produced.
     */
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static final CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }

    public String getPinyin(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder spelling = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            spelling.append(firstLetter(text.charAt(i)));
        }
        return spelling.toString();
    }

    /** The section of a name: the upper-case first letter of its spelling, or "#". */
    public String getSortLetter(String name) {
        String spelling = getPinyin(name);
        // Null or empty text gives "#", and so does a first char that is not a Latin letter after
        // upper-casing. For example, "tom" gives "T" and "123" gives "#".
        char first = spelling == null || spelling.isEmpty() ? '#' : Character.toUpperCase(spelling.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /** A user who is not a local friend, shown through the friend screens. */
    public FriendInfo convertFromUserInfo(UserInfo userInfo) {
        // userInfo must not be null. The first FriendInfo argument is passed as null.
        return new FriendInfo(null, userInfo.getUserId(), userInfo.getName(), userInfo.getPortraitUri());
    }

    private static char firstLetter(char c) {
        // ASCII letters keep their case here; only getSortLetter upper-cases.
        if (c < 0x80) {
            return c;
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        // A char GB2312 cannot encode becomes a single replacement byte, so it skips the lookup.
        if (bytes.length == 2) {
            // Each byte minus 160 gives the area and the position. Bytes 0xB0 0xA1 give (176 −
            // 160) × 100 + (161 − 160) = 1601, which falls in [1601, 1637) and yields 'A'.
            int code = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
            for (int i = 0; i < LETTERS.length(); i++) {
                if (code >= AREA_STARTS[i] && code < AREA_STARTS[i + 1]) {
                    return LETTERS.charAt(i);
                }
            }
        }
        return c;
    }
}
