/*
 * Dialog that lists the cart and lets the user change quantities or clear it. It shares its lists
 * and several views with DishesActivity and GoodsInfoActivity through static fields. A plus or
 * minus here therefore updates the cart line, the matching menu count and the totals shown on all
 * three screens. For snack shops the submit buttons are enabled only once the total reaches
 * minPrice. In multi-user mode each change is also sent as a DishesMessage to a Rong chat room,
 * and clearing is refused.
 */
package com.ts.hongmenyan.user.dine.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.adapter.DishAdapter;
import com.ts.hongmenyan.user.dine.activity.DishesActivity;
import com.ts.hongmenyan.user.dine.activity.GoodsInfoActivity;
import com.ts.hongmenyan.user.dine.cart.CartItem;
import com.ts.hongmenyan.user.dine.cart.RecipeCount;
import com.ts.hongmenyan.user.im.common.broadcast.BroadcastHelper;
import com.ts.hongmenyan.user.im.message.DishesMessage;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.widget.ConfirmDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

public class CartDialog extends Dialog implements View.OnClickListener, DishAdapter.DishActionListener {
    private LinearLayout panel;
    private LinearLayout clearLayout;
    private FrameLayout cartLayout;
    private LinearLayout bottomLayout;
    /**
     * These views are static and are reassigned in every onCreate, so other classes see the views
     * of the dialog created most recently.
     */
    public static TextView submitView;
    public static TextView numView;
    public static TextView totalPriceView;
    public static TextView subTitleView;
    private RelativeLayout shopCartLayout;
    private ListView listView;
    /**
     * The same list object as DishesActivity.shopCart, read when the dialog is constructed;
     * adding, removing or clearing here changes the activity's cart too.
     */
    public List<CartItem> cartItems = DishesActivity.shopCart;
    /**
     * Aliases DishesActivity.menuItems the same way, so counts changed here show up in the menu
     * list.
     */
    public List<RecipeCount> recipeCounts = DishesActivity.menuItems;
    public static DishAdapter cartAdapter;
    private Context context;
   private DishesMessage message;
    private CloseListener closeListener;
    private boolean multiUser;
    private String conversationId;
    /**
     * shopType must not be null, since equals is called on it; only "snack" and "delicacy" change
     * behaviour in this class.
     */
    private final String shopType;
    /**
     * Used only when shopType is "snack": minPrice gates the submit buttons and deliveryFee is
     * only shown as a note.
     */
    private double minPrice;
    private double deliveryFee;
    public interface CloseListener {
        void onClose();
    }

    public CartDialog(Context context, int themeResId,boolean multiUser,String conversationId,String shopType,double minPrice,double deliveryFee) {
        super(context, themeResId);
        this.context = context;
        this.multiUser = multiUser;
        this.conversationId = conversationId;
        this.shopType = shopType;
        this.minPrice = minPrice;
        this.deliveryFee = deliveryFee;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before refreshSubmitButton, which writes to numView,
        // totalPriceView and submitView.
        setContentView(R.layout.cart_popupview);
        panel = (LinearLayout) findViewById(R.id.linearlayout);
        clearLayout = (LinearLayout) findViewById(R.id.clear_layout);
        cartLayout = (FrameLayout) findViewById(R.id.shopping_cart_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.shopping_cart_bottom);
        shopCartLayout = (RelativeLayout) findViewById(R.id.rl_shopCart);
        submitView = (TextView) findViewById(R.id.tv_submit);
        numView = (TextView) findViewById(R.id.tv_num);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        subTitleView = (TextView) findViewById(R.id.tv_total_subTitle);
        cartLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
        shopCartLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_popup);
        refreshSubmitButton();
        // The adapter is built on cartItems itself, so every change to the list needs a notify or
        // refreshItemAt to show up.
        cartAdapter = new DishAdapter(context,cartItems, R.layout.item_popup,this,multiUser);
        listView.setAdapter(cartAdapter);
        // With more than three lines the list is held to three rows of height, e.g. five items
        // show three rows; otherwise it fits its content.
        if (cartItems.size() > 3)
            CommonUtil.setListViewHeight(listView,3);
        else
            CommonUtil.setListViewHeight(listView);
        if (shopType.equals("snack")){
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText("另需配送费"+deliveryFee+"元");
        }

    }

    @Override
    public void show() {
        super.show();
        // The panel slides up from 1000 px below into place over 1000 ms.
        slideIn(1000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // slideOut runs after the window is dismissed and is where closeListener is notified, so
        // every path that dismisses, including resetCart, fires onClose.
        slideOut(1000);
    }

    /**
     * Only acts on a non-empty cart. The total is read from the last item, which carries the
     * whole-cart total.
     */
    private void refreshSubmitButton() {   if(cartItems.size()>0) {
            // Count and total text are copied from DishesActivity's bar, so the dialog opens
            // showing the same figures.
            numView.setText("" + DishesActivity.cartCountText.getText());
            totalPriceView.setText(DishesActivity.cartTotalPriceText.getText());
        if (shopType.equals("snack")){
        double lastPrice = cartItems.get(cartItems.size()-1).getTotalPrice();
        // Same rule as the snack branch of refreshTotals, but only for this dialog and
        // DishesActivity. With minPrice 20 and a total of 12.5 the button is disabled and shows a
        // shortfall of 7.5; with a total of 0 it shows minPrice itself.
        if (lastPrice>=minPrice) {
            submitView.setText("去结算");
            submitView.setBackgroundColor(context.getResources().getColor(R.color.red));
            submitView.setEnabled(true);
            DishesActivity.submitText.setText("去结算");
            DishesActivity.submitText.setBackgroundColor(context.getResources().getColor(R.color.red));
            DishesActivity.submitText.setEnabled(true);
        } else {
            submitView.setBackgroundColor(context.getResources().getColor(R.color.snack));
            submitView.setEnabled(false);
            DishesActivity.submitText.setBackgroundColor(context.getResources().getColor(R.color.snack));
            DishesActivity.submitText.setEnabled(false);
            if (lastPrice != 0) {
                submitView.setText("还差¥" + (minPrice-lastPrice) + "起送");
                DishesActivity.submitText.setText("还差¥" + (minPrice-lastPrice) + "起送");
            } else {
                submitView.setText("¥ " + minPrice + "起送");
                DishesActivity.submitText.setText("¥ " + minPrice + "起送");
            }
        }
    }

}
    }


    private void slideIn(int duration) {
        AnimatorSet set = new AnimatorSet();
        // translationY from 1000 to 0 moves the panel from below to its laid-out place.
        set.playTogether(ObjectAnimator.ofFloat(panel, "translationY", new float[]{1000, 0}).setDuration(duration));
        set.start();
    }
    private void slideOut(int duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(panel, "translationY", new float[]{0, 1000}).setDuration(duration));
        set.start();
        // onClose is called as soon as the slide starts, not when it ends; the listener added
        // afterwards does nothing.
        if(closeListener!=null) {
            closeListener.onClose();
        }
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }
            @Override
            public void onAnimationEnd(Animator animator) {

            }
            @Override
            public void onAnimationCancel(Animator animator) {

            }
            @Override
            public void onAnimationRepeat(Animator animator) {

            }

        });
    }

    @Override
    public void onClick(View v) {
        // The three layout areas only dismiss; the clear area asks for confirmation first.
        switch (v.getId()) {
            case R.id.clear_layout:
                showClearConfirm();
                break;
            case R.id.shopping_cart_layout:
                dismiss();
                break;
            case R.id.shopping_cart_bottom:
                dismiss();
                break;
            case R.id.rl_shopCart:
                dismiss();
                break;
            case R.id.tv_submit:  //去结算按钮
               // Dismisses first, then clicks DishesActivity.submitText so that the activity's own
               // submit handler does the checkout.
               dismiss();
                DishesActivity.submitText.performClick();
                break;


        }
    }


    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Raises the line at position by one and mirrors it in GoodsInfoActivity's counter when that
     * screen shows the same item. It then raises each menu RecipeCount whose recipe pointer has
     * the same objectId and recomputes totals. shopId must be non-null, and
     * GoodsInfoActivity.numView must be set whenever the ids match.
     */
    @Override
    public void onAdd(View v, int position, CartItem cartItem) {
        cartItems.get(position).setShopNum(cartItems.get(position).getShopNum()+1);
        if (cartItems.get(position).getShopId().equals(GoodsInfoActivity.recipeId)) {
            Integer.parseInt(GoodsInfoActivity.numView.getText().toString());

             GoodsInfoActivity.numView.setText(""+cartItems.get(position).getShopNum());

        }
        for (int x = 0; x< recipeCounts.size();x++) {
            // Each menu entry must hold a non-null "recipeId" pointer, or this throws.
            ParseObject recipe = recipeCounts.get(x).getRecipe().getParseObject("recipeId");
            if (cartItems.get(position).getShopId().equals(recipe.getObjectId())) {
                recipeCounts.get(x).setCount(recipeCounts.get(x).getCount()+1);
                DishesActivity.menuAdapter.refreshItemAt(DishesActivity.menuListView,x);
            }
        }
        cartAdapter.refreshItemAt(listView, position);
        // Totals come last because in single-user mode they are summed from the recipeCounts just
        // updated.
        refreshTotals(position,"add");
    }

    /**
     * Lowers the line at position by one and the matching menu counts, then either removes the
     * line once it drops below 1 or redraws it; an empty cart is reset and the dialog closed.
     */
    @Override
    public void onReduce(View v, int position, CartItem cartItem) {
        cartItems.get(position).setShopNum(cartItems.get(position).getShopNum()-1);
        if (cartItems.get(position).getShopId().equals(GoodsInfoActivity.recipeId)) {
            GoodsInfoActivity.numView.setText(""+cartItems.get(position).getShopNum());

        }
        for (int x = 0; x< recipeCounts.size();x++){
            ParseObject recipe = recipeCounts.get(x).getRecipe().getParseObject("recipeId");
            if (cartItems.get(position).getShopId().equals(recipe.getObjectId())) {
                recipeCounts.get(x).setCount(recipeCounts.get(x).getCount()-1);
                DishesActivity.menuAdapter.refreshItemAt(DishesActivity.menuListView,x);
            }
        }
        if(cartItems.get(position).getShopNum() <1) {
            // refreshTotals runs before remove because in multi-user mode it reads
            // cartItems.get(position) to send the change; the line at 0 adds nothing to the sum.
            refreshTotals(position,"reduce");
            cartItems.remove(position);
            cartAdapter.notifyDataSetChanged();
            if (cartItems.size() > 0) {
                // With three or fewer lines left the list shrinks to fit; above three it stays
                // capped, e.g. going from four lines to three resizes it.
                if (cartItems.size() <= 3) {
                    CommonUtil.setListViewHeight(listView);
                }
            }
            else
                resetCart();
        }


        else if (cartItems.size() > 0) {
            cartAdapter.refreshItemAt(listView, position);
            refreshTotals(position,"reduce");

        }
        else {
            resetCart();
        }
    }

    /**
     * In multi-user mode the shared cart cannot be cleared and only a toast is shown.
     */
    public void clearCart() {
        if (multiUser) {
            ToastUtil.showToast("多人点餐中，无法清空购物车!");
        }

        else {
            resetCart();
        }
    }
    private void resetCart() {
       // Clearing the shared list empties DishesActivity.shopCart as well; the "initShopCart"
       // broadcast lets receivers reset their own state, and dismiss closes the dialog and fires
       // onClose.
       cartItems.clear();
        BroadcastHelper.getInstance(context).sendBroadcast("initShopCart");
        dismiss();
    }
    /**
     * Recomputes count and total and pushes them to every screen. In multi-user mode it sums
     * quantity times unit price over cartItems. Otherwise it sums the menu counts times the price
     * read from each recipe pointer, e.g. counts 2 and 1 at 10 and 6.5 give a count of 3 and a
     * total of 26.5. type is "add" or "reduce" and is only forwarded in the chat message.
     */
    private void refreshTotals(int position,String type) {
        double totalPrice = 0;
        double price = 0;
        int totalCount = 0;
        if (multiUser) {
            int shopCount = 0;
            for (int i = 0; i < cartItems.size(); i++) {
                CartItem cartItem = cartItems.get(i);
                //计算商品单支总价格
                totalPrice = totalPrice + cartItem.getShopNum() * cartItem.getShopPrice();
                shopCount = shopCount + cartItem.getShopNum();

            }
            totalCount = shopCount;
            //计算商品总数

        }
        else {
            //商品数量
            int itemCount = 0;

            for (int i = 0; i < recipeCounts.size(); i++) {
                //计算商品总数
                itemCount = itemCount + recipeCounts.get(i).getCount();
                ParseObject recipe = recipeCounts.get(i).getRecipe().getParseObject("recipeId");
                // Delicacy shops use "recipe_price" and snack shops "recipe_price2"; for any other
                // shopType price stays 0, so only the count adds up.
                if (shopType.equals("delicacy")) {
                    price = recipe.getNumber("recipe_price").doubleValue();
                }
                else if (shopType.equals("snack")){
                    price = recipe.getNumber("recipe_price2").doubleValue();
                }
                //计算商品总价格
                totalPrice = totalPrice + recipeCounts.get(i).getCount() * price;
            }
            totalCount = itemCount;

        }
        DishesActivity.cartTotalPriceText.setText(CommonUtil.formatPrice(totalPrice));
        DishesActivity.cartCountText.setText("" + totalCount);
        totalPriceView.setText(CommonUtil.formatPrice(totalPrice));
        numView.setText("" + totalCount);
        // GoodsInfoActivity's views are updated only when its totalPriceView is set; cartCountView
        // is assumed set along with it.
        if (GoodsInfoActivity.totalPriceView != null) {
            GoodsInfoActivity.totalPriceView.setText(CommonUtil.formatPrice(totalPrice));
            GoodsInfoActivity.cartCountView.setText("" + totalCount);
        }
        //起送底价

        if (shopType.equals("snack")){
            // Snack shops need totalPrice to reach minPrice before checkout. At or above it every
            // submit button turns red and is enabled; below it they are disabled and show either
            // the shortfall or, at a total of 0, minPrice itself.
            if (totalPrice>= minPrice) {
                submitView.setText("去结算");
                submitView.setBackgroundColor(context.getResources().getColor(R.color.red));
                submitView.setEnabled(true);
                DishesActivity.submitText.setText("去结算");
                DishesActivity.submitText.setBackgroundColor(context.getResources().getColor(R.color.red));
                DishesActivity.submitText.setEnabled(true);
                if (GoodsInfoActivity.submitButton != null) {
                    GoodsInfoActivity.submitButton.setText("去结算");
                    GoodsInfoActivity.submitButton.setBackgroundColor(context.getResources().getColor(R.color.red));
                    GoodsInfoActivity.submitButton.setEnabled(true);
                }

            }
            else if (totalPrice< minPrice){
                submitView.setEnabled(false);
                submitView.setBackgroundColor(context.getResources().getColor(R.color.snack));
                DishesActivity.submitText.setEnabled(false);
                DishesActivity.submitText.setBackgroundColor(context.getResources().getColor(R.color.snack));
                if (GoodsInfoActivity.submitButton != null) {
                    GoodsInfoActivity.submitButton.setEnabled(false);
                    GoodsInfoActivity.submitButton.setBackgroundColor(context.getResources().getColor(R.color.snack));
                }

                if (totalPrice != 0) {
                    submitView.setText("还差¥" + (minPrice-totalPrice) + "起送");
                    DishesActivity.submitText.setText("还差¥" + (minPrice-totalPrice) + "起送");
                    if (GoodsInfoActivity.submitButton != null) {
                        GoodsInfoActivity.submitButton.setText("还差¥" + (minPrice - totalPrice) + "起送");
                    }
                } else {
                    submitView.setText("¥ " + minPrice + "起送");
                    DishesActivity.submitText.setText("¥ " + minPrice + "起送");
                    if (GoodsInfoActivity.submitButton != null) {
                        GoodsInfoActivity.submitButton.setText("¥ " + minPrice + "起送");
                    }
                }
            }
        }
        // Every line gets the whole-cart totals; refreshSubmitButton relies on this when it reads
        // the last line.
        for (int i = 0; i< cartItems.size();i++) {
            cartItems.get(i).setTotalPrice(totalPrice);
            cartItems.get(i).setTotalCount(totalCount);
        }
        cartAdapter.notifyDataSetChanged();

        // 多人点餐，将行为发到对话中同步
        if (multiUser) {
            // position must still index the changed line, which is why onReduce calls this before
            // removing it; the quantity is sent as both shopNum and shopCount.
            CartItem item = cartItems.get(position);
            sendCartMessage(item.getShopId(),item.getShopName(),item.getShopNum(),item.getShopPrice(),item.getShopUrl(),type,item.getShopNum(),totalCount,totalPrice);

        }
    }

    /**
     * Builds a DishesMessage from the line and totals, round-trips it through encode and the
     * byte-array constructor, and sends it to the chat room named by conversationId. The callback
     * bodies are empty, so nothing here reacts to success or failure.
     */
    private void sendCartMessage(String id, String name, int num, double price, String url,String type,int shopCount,int totalCount,double totalPrice) {
        message = new DishesMessage();
        // The sender is the current user from AppConfig, not the line's own userId, and the unit
        // is fixed.
        message.setUserId(AppConfig.currentUserId);
        message.setShopId(id);
        message.setShopName(name);
        message.setShopNum(num);
        message.setShopPrice(price);
        message.setShopUrl(url);
        message.setType(type);
        message.setShopCount(shopCount);
        message.setTotalCount(totalCount);
        message.setTotalPrice(totalPrice);
        message.setUnit("份");
        byte[] bytes = message.encode();
        DishesMessage decoded = new DishesMessage(bytes);
        final Message content = Message.obtain(conversationId, Conversation.ConversationType.CHATROOM, decoded);
        RongIM.getInstance().sendMessage(content,"邀请点餐","xx邀请点餐", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }
            @Override
            public void onSuccess(Message message) {
            }
            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    public void showClearConfirm() {
        // context must be an Activity for this cast; the dialog is skipped when that Activity is
        // finishing.
        if (context != null && !((Activity) context).isFinishing()) {
            final ConfirmDialog dialog = new ConfirmDialog(context, R.style.editdialog);
            // The confirm dialog can only be closed by its buttons; the second listener closes it
            // and clears the cart, while the first only closes it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setTitle("提示");
            dialog.setMessage("是否清空购物车？");
            dialog.setPositiveColor(Color.parseColor("#0195ff"));
            dialog.setNegativeColor(Color.parseColor("#0195ff"));
            dialog.setPositiveText("确定");
            dialog.setNegativeText("取消");
            dialog.setListeners(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                }
            }, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                    clearCart();
                }
            });
        }

    }
}
