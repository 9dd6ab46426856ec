/*
 * Compares contact-list entries so that any mix of Contact and FriendInfo can be sorted in one
 * list.
 */
package com.ts.hongmenyan.user.im.contact.sort;

import com.ts.hongmenyan.user.im.model.Contact;
import com.ts.hongmenyan.user.im.model.FriendInfo;

import java.util.Comparator;

/**
 * Orders friends by their section letters and phone contacts by the initials of their names,
 * alphabetically, with entries that do not start with a letter ("#") last.
 */
public class PinyinComparator implements Comparator<Object> {
    private static final PinyinComparator instance = new PinyinComparator();

    public static PinyinComparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object o1, Object o2) {
        String a = letters(o1);
        String b = letters(o2);
        // Letter-first entries always come before the rest, whatever follows: "Z" sorts before "#"
        // and before "1".
        boolean aLast = !startsWithLetter(a);
        boolean bLast = !startsWithLetter(b);
        if (aLast != bLast) {
            return aLast ? 1 : -1;
        }
        return a.compareToIgnoreCase(b);
    }

    private static String letters(Object o) {
        // Anything that is not a Contact is cast to FriendInfo, so other types throw
        // ClassCastException.
        String letters = o instanceof Contact ? ((Contact) o).getSortLetters() : ((FriendInfo) o).getLetters();
        return letters == null ? "#" : letters;
    }

    private static boolean startsWithLetter(String s) {
        // Only ASCII A to Z count as letters; an empty string is treated like "#".
        char c = s.isEmpty() ? '#' : Character.toUpperCase(s.charAt(0));
        return c >= 'A' && c <= 'Z';
    }
}
