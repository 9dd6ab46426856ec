/*
 * Lists the dishes of an order with a star rating for each, keeping the chosen scores in a list
 * shared with the caller. Each row shows the dish image and name from the nested recipeId object.
 * The rating bar takes its starting value from ratings at the row's position and writes every
 * change back to the same place. The caller then reads the final scores from the list it passed
 * in.
 */
package com.ts.hongmenyan.user.order.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.util.ArrayList;
import java.util.List;

public class AppraiseAdapter extends BaseListAdapter<ParseObject> {
	/**
	 * Holds one entry per row, indexed like the adapter's list. It must be at least as long as
	 * that list, because bindView reads and writes it by position.
	 */
	private ArrayList<Number> ratings;

	public AppraiseAdapter(Context context, List<ParseObject> list,
			int layoutId, ArrayList<Number> ratings) {
		super(context, list, layoutId);
		this.ratings = ratings;
	}

	@Override
	protected void bindView(final View v,ParseObject object,final int position) {
		RatingBar rating = (RatingBar) viewHolder.findView(R.id.rating_order_appraise);
		final TextView tv_order_appraise = (TextView) viewHolder.findView(R.id.tv_order_appraise);
		TextView tv_order = (TextView) viewHolder.findView(R.id.tv_name_order_appraise);
		SelectableRoundedImageView iv_order_appraise = (SelectableRoundedImageView) viewHolder.findView(R.id.iv_order_appraise);

		ParseObject recipeObject = object.getParseObject("recipeId");
		String recipeImgUrl = recipeObject.getString("recipe_img");
		// 图片地址未变化时不重复加载
		if(!recipeImgUrl.equals(iv_order_appraise.getTag(R.id.indexTag))){
			String url = OssUploader.getStyledUrl(recipeImgUrl);
			GlideImageLoader.loadRoundedUrl(context, url, iv_order_appraise);
			iv_order_appraise.setTag(R.id.indexTag, url);
		}
		tv_order.setText(recipeObject.getString("recipe_name"));
		
		// Set again on every bind, so a reused rating bar writes to the current row's position and
		// not the one it showed before. A float is stored into this list of Number, which is why
		// reads go through floatValue.
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean isFromUser) {
				tv_order_appraise.setText(""+rating);
				AppraiseAdapter.this.ratings.set(position, rating);
			}
		});
		// Restores the row's saved score, so a value of 3.5 set earlier shows three and a half
		// stars again after the row scrolls back into view.
		rating.setRating(ratings.get(position).floatValue());
	}
}
