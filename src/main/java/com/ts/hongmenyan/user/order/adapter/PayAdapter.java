/*
 * Shows one order line per row in the nested list of an order card. The dish image and name come
 * from the line's recipeId object, and the count and line total come from the line itself.
 */
package com.ts.hongmenyan.user.order.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.util.List;

public class PayAdapter extends BaseListAdapter<ParseObject>{

	public PayAdapter(Context context, List<ParseObject> list,int layoutId) {
		super(context, list,layoutId);
	}
	
	@Override
	protected void bindView(View v,ParseObject object,int position) {
		TextView price=(TextView)viewHolder.findView(R.id.tv_price_pay);
		TextView num=(TextView)viewHolder.findView(R.id.tv_num_pay);
		TextView name=(TextView)viewHolder.findView(R.id.tv_name_pay);
		SelectableRoundedImageView recipe_img=(SelectableRoundedImageView)viewHolder.findView(R.id.iv_shop_pay);
		
		// recipeId must be present, because its fields are read without a null check.
		ParseObject recipeObject = object.getParseObject("recipeId");
		String recipeImgUrl = recipeObject.getString("recipe_img");
		// 图片地址未变化时不重复加载
		if(!recipeImgUrl.equals(recipe_img.getTag(R.id.indexTag))){
			String url = OssUploader.getStyledUrl(recipeImgUrl);
			GlideImageLoader.loadRoundedUrl(context, url, recipe_img);
			recipe_img.setTag(R.id.indexTag, url);
		}
		name.setText(recipeObject.getString("recipe_name"));
		// Numbers are concatenated with "" so they show in their stored form, such as 2 or 36.5. A
		// missing field shows the text "null".
		num.setText(""+object.getNumber("recipe_count"));
		price.setText(""+object.getNumber("recipe_total"));
	}

}
