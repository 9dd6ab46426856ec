/*
 * Orders GroupInfo contacts by their sort key through a lazily created shared instance; compare
 * casts both arguments to GroupInfo and hands them to compareByKey.
 */
package com.ts.hongmenyan.user.util;

import com.ts.hongmenyan.user.im.model.GroupInfo;

import java.util.Comparator;

public class ContactComparator implements Comparator {
    public static ContactComparator instance = null;

    @Override
    public int compare(Object o1, Object o2) {
        // A non-null argument that is not a GroupInfo makes these casts throw ClassCastException.
        GroupInfo info1 = (GroupInfo) o1;
        GroupInfo info2 = (GroupInfo) o2;
        return compareByKey(info1, info2);
    }

    // 单例=获取联系人比较器实例
    public static ContactComparator getInstance() {
        if (instance == null) {
            instance = new ContactComparator();
        }
        return instance;
    }

    // "@" sorts first, "#" sorts last, other keys alphabetically
    public int compareByKey(GroupInfo info1, GroupInfo info2) {
        // A null sort key on info1 throws NullPointerException here. Example: keys "A" and "B"
        // fail every special test and reach compareTo, which returns a negative value.
        if (info1.getSortKey().equals(info2.getSortKey())) {
            return 0;
        }
        if (info1.getSortKey().equals("@") || info2.getSortKey().equals("#")) {
            return -1;
        } else if (info1.getSortKey().equals("#") || info2.getSortKey().equals("@")) {
            return 1;
        } else {
            return info1.getSortKey().compareTo(info2.getSortKey());
        }
    }

}
