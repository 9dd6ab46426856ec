/*
 * Binds one RecipeCount row of a shop's dish list. Its getRecipe object carries stock flags and a
 * recipeId pointer to the dish record with name, prices, score, inventory, sales and image.
 * shopType picks which price field is shown, and editable decides whether the count and the
 * add/reduce buttons appear. Taps on add, reduce and the image go to the caller's
 * RecipeActionListener with the row position and the object id of the recipe_classify pointer.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.cart.RecipeCount;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.widget.labelView.LabelView;

import java.util.List;

public class RecipeAdapter extends BaseListAdapter<RecipeCount> {

    /**
     * May be null; every click handler checks it before calling.
     */
    private RecipeActionListener listener;
    private String shopType;
    private boolean editable;

    public RecipeAdapter(Context context, List<RecipeCount> data, int resId, RecipeActionListener listener, String shopType, boolean editable) {
        super(context, data, resId);
        this.listener = listener;
        this.shopType = shopType;
        this.editable = editable;
    }

    /**
     * Callbacks for row actions; classify is the object id of the row's recipe_classify, and onAdd
     * also receives the tapped view.
     */
    public interface RecipeActionListener {
        void onReduce(int position, String classify);
        void onAdd(View startView, int position, String classify);
        void onImageClick(int position, String classify);
    }


    @Override
    protected void bindView(View view, final RecipeCount recipeCount, final int position) {
        TextView name = viewHolder.findView(R.id.item_good_name);
        TextView price = viewHolder.findView(R.id.item_good_price);
        TextView num = viewHolder.findView(R.id.item_good_num);
        ImageView add = viewHolder.findView(R.id.item_good_add);
        ImageView reduce = viewHolder.findView(R.id.item_good_reduce);
        TextView score=viewHolder.findView(R.id.tv_recipe_score);
        TextView tv_inventory=viewHolder.findView(R.id.tv_inventory);
        TextView upvotes=viewHolder.findView(R.id.tv_recipe_upvotes);
        SelectableRoundedImageView iv_recipe_img=viewHolder.findView(R.id.iv_recipe_img);
        LabelView labelView=viewHolder.findView(R.id.labelView);
        TextView tv_sale_out=viewHolder.findView(R.id.tv_sale_out);
        LinearLayout tv_recipe_sale_Ll=viewHolder.findView(R.id.tv_recipe_sale_Ll);

        ParseObject menu = recipeCount.getRecipe().getParseObject("recipeId");
        ParseObject stock=recipeCount.getRecipe();

        name.setText(menu.getString("recipe_name"));
        // shopType must be non-null here; "delicacy" shows recipe_price, "snack" shows
        // recipe_price2, and any other value leaves the price text as the recycled view had it.
        if(shopType.equals("delicacy")){
            //display delicacy prices
            price.setText(String.valueOf(menu.getNumber("recipe_price")));
        } else if (shopType.equals("snack")) {
            //display snack prices
            price.setText(String.valueOf(menu.getNumber("recipe_price2")));
        }
        // These labels concatenate the raw field values, so a number prints in its Java string
        // form.
        score.setText("评分:"+menu.get("recipe_score"));
        tv_inventory.setText("库存:"+menu.get("inventory"));
        upvotes.setText("销量:"+menu.get("recipe_upvotes"));
        num.setText(String.valueOf(recipeCount.getCount()));

        String url=menu.getString("recipe_img");
        // The tag records the raw image URL, so the styled load is skipped when this recycled view
        // already shows the same dish image.
        if(!url.equals(iv_recipe_img.getTag(R.id.indexTag))){
            String imgUrl = OssUploader.getStyledUrl(url);
            GlideImageLoader.loadRoundedUrl(context, imgUrl, iv_recipe_img);
            iv_recipe_img.setTag(R.id.indexTag,url);
        }
        // Sold-out dishes swap the sales block for the sold-out marker; both views are set each
        // time because rows are recycled.
        if(stock.getBoolean("is_sale_out")){
            // 售罄
            tv_sale_out.setVisibility(View.VISIBLE);
            tv_recipe_sale_Ll.setVisibility(View.GONE);

        }else{

            tv_sale_out.setVisibility(View.GONE);
            tv_recipe_sale_Ll.setVisibility(View.VISIBLE);

        }



        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The classify id is read from the adapter's items at click time, at the
                    // position captured when this row was bound.
                    ParseObject re=items.get(position).getRecipe().getParseObject("recipe_classify");
                    listener.onAdd(v, position,re.getObjectId() );
                }
            }
        });

        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reduce is forwarded only while the captured RecipeCount's count is not zero,
                // checked at click time.
                if (listener != null&&recipeCount.getCount() != 0) {
                    ParseObject re=items.get(position).getRecipe().getParseObject("recipe_classify");

                    listener.onReduce(position, re.getObjectId());
                }
            }
        });

        iv_recipe_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseObject re=items.get(position).getRecipe().getParseObject("recipe_classify");

                if (listener != null) listener.onImageClick(position,re.getObjectId());

            }
        });

        if(stock.getBoolean("is_jujm")){
            labelView.setVisibility(View.VISIBLE);
        }else{
            labelView.setVisibility(View.GONE);
        }

        // Controls are shown only in editable lists for dishes not sold out; the reduce button
        // also needs a non-zero count, e.g. count 0 hides it and count 2 shows it.
        if(editable){
            if(stock.getBoolean("is_sale_out")){

                // 售罄 当前条目不可编辑
                num.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
                reduce.setVisibility(View.GONE);
            }else {

                num.setVisibility(View.VISIBLE);
                add.setVisibility(View.VISIBLE);

                if (recipeCount.getCount() == 0) {
                    reduce.setVisibility(View.GONE);
                } else {
                    reduce.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // uneditable
            num.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
            reduce.setVisibility(View.GONE);
        }
    }
}
