/*
 * Lists a user's dish ratings. Each ParseObject gives a recipe name through its "recipeId" pointer
 * and a numeric "score", which is shown as a star rating.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.BaseListAdapter;

import java.util.List;

public class RecipeScoreAdapter extends BaseListAdapter<ParseObject> {

    public RecipeScoreAdapter(Context context, List<ParseObject> items, int itemLayoutResId) {
        super(context, items, itemLayoutResId);
    }

    @Override
    protected void bindView(View convertView, ParseObject item, int position) {
        TextView name = (TextView) viewHolder.findView(R.id.tv_name_recipe_scores);
        RatingBar ratingBar = (RatingBar) viewHolder.findView(R.id.rating_recipe_scores);
        // Each rating must have a "recipeId" pointer with a "recipe_name" and a "score" field,
        // otherwise binding fails.
        ParseObject recipe = item.getParseObject("recipeId");
        name.setText(recipe.getString("recipe_name"));
        Number score = item.getNumber("score");
        // Any Number type is accepted. A score of 4 shows as 4.0 stars, within the RatingBar's
        // star count.
        float rating = score.floatValue();
        ratingBar.setRating(rating);

    }
}
