/*
 * Shows the order summary rows on the payment screen, one read-only row per CartItem. Each row has
 * the dish name, quantity, line total and an image loaded through Glide, with a URL styled by
 * OssUploader.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.cart.CartItem;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.util.List;

public class PayAdapter extends BaseListAdapter<CartItem> {

    public PayAdapter(Context context, List<CartItem> items, int itemLayoutResId) {
        super(context, items, itemLayoutResId);
    }

    @Override
    protected void bindView(View convertView, CartItem item, int position) {
        SelectableRoundedImageView imageView = (SelectableRoundedImageView) viewHolder.findView(R.id.iv_shop_pay);
        TextView nameTv   = (TextView) viewHolder.findView(R.id.tv_name_pay);
        TextView numTv    = (TextView) viewHolder.findView(R.id.tv_num_pay);
        TextView priceTv  = (TextView) viewHolder.findView(R.id.tv_price_pay);
        nameTv.setText(item.getShopName() + "");
        // The line total is unit price times quantity: 2 at 15 shows 30.
        priceTv.setText((item.getShopPrice()*item.getShopNum()) + "");
        numTv.setText(item.getShopNum() + "");
        String itemUrl = item.getShopUrl();
        String styledUrl = OssUploader.getStyledUrl(itemUrl);
        // The tag holds the styled URL already in this view, so a recycled row that shows the same
        // dish skips the reload.
        if (!styledUrl.equals(imageView.getTag(R.id.indexTag))) {
            GlideImageLoader.loadRoundedUrl(context, styledUrl, imageView);
            imageView.setTag(R.id.indexTag, styledUrl);
        }

    }
}
