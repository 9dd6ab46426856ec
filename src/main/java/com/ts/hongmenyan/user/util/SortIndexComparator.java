/*
 * Compares rows by their category's sort_index, breaks ties between different categories by
 * category objectId, then compares the rows' own sort_index; a missing value counts as 0.
 */
package com.ts.hongmenyan.user.util;

import com.parse.ParseObject;

import java.util.Comparator;

/**
 * Orders menu rows (clsRecipe) by their category's sort_index, keeping each category together,
 * then by their own sort_index.
 */
public class SortIndexComparator implements Comparator<ParseObject> {

    @Override
    public int compare(ParseObject a, ParseObject b) {
        ParseObject categoryA = a.getParseObject("recipe_classify");
        ParseObject categoryB = b.getParseObject("recipe_classify");
        int order = Double.compare(sortIndex(categoryA), sortIndex(categoryB));
        // Two categories with the same sort_index are told apart by objectId so their rows do not
        // mix; a missing category compares as the string "null".
        if (order == 0) {
            order = String.valueOf(categoryA == null ? null : categoryA.getObjectId())
                    .compareTo(String.valueOf(categoryB == null ? null : categoryB.getObjectId()));
        }
        return order != 0 ? order : Double.compare(sortIndex(a), sortIndex(b));
    }

    private static double sortIndex(ParseObject object) {
        // A pointer whose data is not fetched, or one without sort_index, counts as 0 rather than
        // being read.
        Number index = object == null || !object.isDataAvailable() ? null : object.getNumber("sort_index");
        return index == null ? 0 : index.doubleValue();
    }
}
