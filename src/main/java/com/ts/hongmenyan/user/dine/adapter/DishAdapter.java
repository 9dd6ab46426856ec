/*
 * Shows the shopping-cart rows of a shared order, one row per CartItem, grouped under a header
 * naming who added each dish. bindView shows the header only on the first row of each user, using
 * findPositionByUserId. The header text is looked up in the member list that DishesActivity
 * publishes. Only the current user's own rows get working add and reduce buttons, and taps on them
 * are passed to a DishActionListener that the host supplies.
 */
package com.ts.hongmenyan.user.dine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.activity.DishesActivity;
import com.ts.hongmenyan.user.dine.cart.CartItem;
import com.ts.hongmenyan.user.im.view.SelectableRoundedImageView;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;

import java.util.List;

public class DishAdapter extends BaseListAdapter<CartItem> {

    /**
     * Reads DishesActivity.members once, when the adapter is built, so the adapter keeps that list
     * object even if the static field is later pointed at another list.
     */
    private List<ParseObject> members = DishesActivity.members;
    private DishActionListener listener;
    /**
     * When false, every header is hidden, even on a user's first row.
     */
    private boolean showCatalog;

    public DishAdapter(Context context, List<CartItem> items, int itemLayoutResId, DishActionListener listener, boolean showCatalog) {
        super(context, items, itemLayoutResId);
        this.listener = listener;
        this.showCatalog = showCatalog;
    }

    /**
     * Scans rows from the top and returns the first index whose user id matches, ignoring case, or
     * -1 when none does. userId must not be null. For ids [A, A, B], "B" gives 2.
     */
    public int findPositionByUserId(String userId) {
        for (int i = 0; i < getCount(); i++) {
            String id = items.get(i).getUserId();
            if (userId.equalsIgnoreCase(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void bindView(View convertView, final CartItem item, final int position) {
        TextView nameTv   = (TextView) viewHolder.findView(R.id.tv_name_popup);
        TextView priceTv  = (TextView) viewHolder.findView(R.id.tv_price_popop);
        SelectableRoundedImageView imageView = (SelectableRoundedImageView) viewHolder.findView(R.id.iv_popup);
        ImageView reduceIv = (ImageView) viewHolder.findView(R.id.iv_reduce_popup);
        ImageView addIv    = (ImageView) viewHolder.findView(R.id.iv_add_popup);
        TextView numTv    = (TextView) viewHolder.findView(R.id.tv_num_popup);
        TextView catalogTv = (TextView) viewHolder.findView(R.id.catalog);

        // A header shows only on the first row of each user, which assumes the rows are already
        // grouped by user. With ids [A, A, B], positions 0 and 2 show a header and position 1
        // hides it.
        int firstPosition = findPositionByUserId(item.getUserId());
        if (position == firstPosition) {
            if (showCatalog) {
                catalogTv.setVisibility(View.VISIBLE);
            } else {
                catalogTv.setVisibility(View.GONE);
            }
            // Other users are labelled with the "remark" of the first member whose userId matches
            // exactly. The current user gets a fixed label instead.
            if (!(item.getUserId().equals(AppConfig.currentUserId))) {

                String userId = item.getUserId();
                for (int j = 0; j < members.size(); j++) {
                    ParseObject member = members.get(j);
                    String memberUserId = member.getString("userId");
                    if (userId.equals(memberUserId)) {
                        String remark = member.getString("remark");
                        catalogTv.setText(remark);
                        break;
                    }
                }

            } else {
                catalogTv.setText("我");
            }
        } else {
            catalogTv.setVisibility(View.GONE);
        }


        nameTv.setText(item.getShopName());
        // Shows the line total, not the unit price: a quantity of 3 at 12 each shows 36.
        priceTv.setText("" + (item.getShopPrice() * item.getShopNum()));

        String itemUrl = item.getShopUrl();
        // The tag holds the raw URL last loaded into this recycled view, so scrolling back to the
        // same dish does not start another image load.
        if (!itemUrl.equals(imageView.getTag(R.id.indexTag))) {
            String styledUrl = OssUploader.getStyledUrl(itemUrl);
            GlideImageLoader.loadRoundedUrl(context, styledUrl, imageView);
            imageView.setTag(R.id.indexTag, itemUrl);
        }

        numTv.setText(item.getShopNum() + "");

        // INVISIBLE rather than GONE keeps the buttons' space, so rows line up whether or not they
        // belong to the current user.
        if (item.getUserId().equals(AppConfig.currentUserId)) {
            addIv.setVisibility(View.VISIBLE);
            reduceIv.setVisibility(View.VISIBLE);
        } else {
            addIv.setVisibility(View.INVISIBLE);
            reduceIv.setVisibility(View.INVISIBLE);
        }

        reduceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No reduce callback fires once the quantity is 0, so the listener never sees a
                // request to go below zero.
                if (listener != null)
                if (!(item.getShopNum() == 0))
                listener.onReduce(v, position, item);
            }
        });

        addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                listener.onAdd(v, position, item);
            }
        });

    }

    /**
     * Implemented by the host screen, which changes the cart. The adapter only reports which row
     * and item was tapped.
     */
    public interface DishActionListener {
        void onReduce(View view, int position, CartItem item);
        void onAdd(View view, int position, CartItem item);
    }
}
