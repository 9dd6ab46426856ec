/*
 * Position tests for a paged grid, used by GridDividerDecoration to pick item offsets.
 */
package com.ts.hongmenyan.user.activity.utils;

public interface PageJudge {
    boolean isLastRow(int pos);

    boolean isLastColumn(int pos);

    boolean isLastInPage(int pos);
}
