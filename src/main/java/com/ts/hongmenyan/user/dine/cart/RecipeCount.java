/*
 * Pairs a menu ParseObject with a mutable count; CartDialog reads its "recipeId" pointer to match
 * cart lines and sums count times price for totals.
 */
package com.ts.hongmenyan.user.dine.cart;

import com.parse.ParseObject;

public class RecipeCount {
    private ParseObject recipe;
    private int count;


    public RecipeCount(ParseObject parseObject, int count) {
        this.recipe = parseObject;
        this.count = count;
    }

    public ParseObject getRecipe() {
        return recipe;
    }



    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
