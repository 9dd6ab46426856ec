/*
 * Shows one dish from DishesActivity's shared menu and lets the user change how many of it are in
 * the cart. menuItems and dishList are DishesActivity's static lists, so every count change here
 * is seen there. updateCart recomputes the totals over the whole menu, writes them to this
 * screen's and DishesActivity's cart views, and replaces the dish's entry in the shared cart. For
 * "snack" menus the second price field is used, and checkout is enabled only once the total
 * reaches servicePrice. When opened for a chat room, each change is also sent there as a
 * DishesMessage, and reviews are paged in ten at a time from "recipeScore".
 */
package com.ts.hongmenyan.user.dine.activity;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.dine.adapter.EvaluateAdapter;
import com.ts.hongmenyan.user.dine.adapter.FlyingIconView;
import com.ts.hongmenyan.user.dine.cart.CartItem;
import com.ts.hongmenyan.user.dine.cart.RecipeCount;
import com.ts.hongmenyan.user.dine.ui.CartDialog;
import com.ts.hongmenyan.user.dine.ui.MyListView;
import com.ts.hongmenyan.user.im.message.DishesMessage;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.widget.ExpandableTextView;
import com.youth.banner.Banner;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoodsInfoActivity extends BaseActivity implements View.OnClickListener, CartDialog.CloseListener {

    /**
     * Public static views point at whichever instance ran initViews last, letting code outside
     * this instance reach those controls.
     */
    public static ImageView minusButton;
    private MyListView evaluateList;
    private ScrollView scrollView;
    private TextView evaluateCountView;
    private TextView scoreView;
    private ImageView addButton;
    /**
     * Id of the dish being shown, set in initViews and used by both review queries. Being static,
     * it is overwritten by any later instance.
     */
    public static String recipeId;
    private ImageView cartIcon;
    private int position;
    private double servicePrice;
    private double deliveryPrice;
    private boolean shareToRoom;
    private boolean isOpen;
    private DishesMessage message;
    private int num;
    private RefreshLayout refreshLayout;
    private String roomId;
    private ParseObject recipe;
    public static TextView numView;
    private RelativeLayout cartLayout;
    private String type;
    private TextView priceView;
    private TextView nameView;
    public static TextView totalPriceView;
    public ExpandableTextView describeView;
    public static TextView totalSubtitleView;
    public static TextView cartCountView;
    public static TextView submitButton;
    private Banner banner;
    private CartDialog cartDialog;

    private List<ParseObject> evaluations = new ArrayList<>();

    /**
     * These alias DishesActivity's static lists rather than copying them, so additions, removals
     * and count changes here change that screen's data.
     */
    public List<CartItem> dishList = DishesActivity.shopCart;
    public List<RecipeCount> menuItems = DishesActivity.menuItems;
    private EvaluateAdapter evaluateAdapter;
    /**
     * Pages of reviews loaded so far; each query skips evaluatePage × 10 rows.
     */
    private int evaluatePage = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_info;
    }

    @Override
    protected void initViews() {
        setTitleText("商品详情");
        // Indexes menuItems. If the extra is absent, the field's current value of 0 is used.
        position = getIntent().getIntExtra("position", position);
        // position must be a valid index into menuItems. The dish is the object held in the menu
        // entry's "recipeId" field.
        recipe = menuItems.get(position).getRecipe().getParseObject("recipeId");
        recipeId = recipe.getObjectId();
        roomId = getIntent().getStringExtra("roomId");
        type = getIntent().getStringExtra("type");
        num = getIntent().getIntExtra("num", 0);
        shareToRoom = getIntent().getBooleanExtra("dishes", false);
        isOpen = getIntent().getBooleanExtra("is_open", true);

        servicePrice = getIntent().getDoubleExtra("service_price", 0);
        deliveryPrice = getIntent().getDoubleExtra("delivery_price", 0);

        evaluateList = (MyListView) findViewById(R.id.lv_evaluate);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        nameView = (TextView) findViewById(R.id.tv_name_goodInfo);
        priceView = (TextView) findViewById(R.id.tv_price_info);
        numView = (TextView) findViewById(R.id.tv_num_info);
        describeView = (ExpandableTextView) findViewById(R.id.tv_describe_info);
        evaluateCountView = (TextView) findViewById(R.id.tv_count_info);
        scoreView = (TextView) findViewById(R.id.tv_score_info);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        totalSubtitleView = (TextView) findViewById(R.id.tv_total_subTitle);
        cartCountView = (TextView) findViewById(R.id.tv_num);
        minusButton = (ImageView) findViewById(R.id.tv_minus_info);
        addButton = (ImageView) findViewById(R.id.tv_add_info);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
        banner = (Banner) findViewById(R.id.banner);
        refreshLayout = (RefreshLayout) findViewById(R.id.sl_good_info);
        cartLayout = (RelativeLayout) findViewById(R.id.rl_shopCart);

        priceView.setText(recipe.get("recipe_price") + "");
        // type must be non-null. "snack" swaps in the recipe_price2 price and shows the delivery
        // fee note.
        if (type.equals("snack")) {
            totalSubtitleView.setVisibility(View.VISIBLE);
            totalSubtitleView.setText("另需配送费" + deliveryPrice + "元");
            priceView.setText(recipe.get("recipe_price2") + "");
        }
        nameView.setText(recipe.get("recipe_name") + "");
        describeView.setText("\t\t\t\t"+recipe.get("recipe_describe") + "");

        scoreView.setText("评分：5.0");
        if (menuItems.get(position).getCount() == 0) {
            minusButton.setVisibility(View.GONE);
        } else {
            minusButton.setVisibility(View.VISIBLE);
        }
        // A sold-out dish or a closed store hides the add, minus and count controls, overriding
        // the minus visibility set just above.
        if (menuItems.get(position).getRecipe().getBoolean("is_sale_out")) {
            addButton.setVisibility(View.GONE);
            minusButton.setVisibility(View.GONE);
            numView.setVisibility(View.GONE);
        }
        if (!isOpen) {
            addButton.setVisibility(View.GONE);
            minusButton.setVisibility(View.GONE);
            numView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        minusButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        List imgs = recipe.getList("recipe_imgs");
        List<String> urls = OssUploader.getStyledUrls(imgs);
        banner.setImages(urls)
                .setImageLoader(new GlideImageLoader())
                .start();
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);
                loadEvaluates();
            }
        });
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    protected void initListeners() {
        // Reads the count again into a local that hides the field of the same name. numView then
        // holds the count the plus and minus buttons work from.
        int num = getIntent().getIntExtra("num", 0);
        numView.setText(String.valueOf(num));
        if (dishList.size() > 0) {
            // With items in the cart, this screen's cart count and total start as copies of
            // DishesActivity's cart views.
            cartCountView.setText("" + DishesActivity.cartCountText.getText());
            totalPriceView.setText(DishesActivity.cartTotalPriceText.getText());
            if (type.equals("snack")) {
                // updateCart writes the whole cart's total into every cart entry, so the last
                // entry carries it. With servicePrice 20 and a total of 15, the button is disabled
                // and reads 还差¥5.0起送. With a total of 0 it reads ¥ 20.0起送.
                double totalPrice = dishList.get(dishList.size() - 1).getTotalPrice();
                if (totalPrice >= servicePrice) {
                    submitButton.setText("去结算");
                    submitButton.setBackgroundColor(context.getResources().getColor(R.color.red));
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setBackgroundColor(context.getResources().getColor(R.color.snack));
                    submitButton.setEnabled(false);
                    if (totalPrice != 0.0) {
                        submitButton.setText("还差¥" + (servicePrice - totalPrice) + "起送");
                    } else {
                        submitButton.setText("¥ " + servicePrice + "起送");
                    }
                }
            }
        }
        loadEvaluateCount();
        loadEvaluates();

        // The adapter is created after loadEvaluates has started. The query callback that notifies
        // it runs later, once the results arrive.
        evaluateAdapter = new EvaluateAdapter(context, evaluations, R.layout.item_evaluate);
        evaluateList.setAdapter(evaluateAdapter);
    }

    /**
     * Sets the review heading to the number of recipeScore rows pointing at this dish. On failure
     * the heading is left as it was and the error is logged.
     */
    private void loadEvaluateCount() {
        final ParseObject recipe = ParseObject.createWithoutData("recipe", recipeId);
        ParseQuery<ParseObject> parseQuery = new ParseQuery<>("recipeScore");
        parseQuery.whereEqualTo("recipeId", recipe);
        parseQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (e == null) {
                    evaluateCountView.setText("评价（" + count + "）");
                } else {
                    CommonUtil.logError("GoodsInfoActivity",e);
                }
            }
        });
    }

    private void loadEvaluates() {
        final ParseObject recipe = ParseObject.createWithoutData("recipe", recipeId);
        ParseQuery<ParseObject> parseQuery = new ParseQuery<>("recipeScore");
        parseQuery.whereEqualTo("recipeId", recipe);
        parseQuery.addDescendingOrder("createdAt");
        parseQuery.include("userId");
        parseQuery.setLimit(10);
        // Same paging as the events list: page 1 skips 10 rows and returns rows 11 to 20, newest
        // first, each with its user fetched.
        parseQuery.setSkip(evaluatePage*10);
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> evaluateList, ParseException e) {
                if (e == null) {
                    evaluations.addAll(evaluateList);
                    evaluatePage++;
                    // Redraws the whole list after appending. A page shorter than 10 ends further
                    // loading.
                    evaluateAdapter.notifyDataSetChanged();
                    if (evaluateList.size() < 10) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    CommonUtil.logError("GoodsInfoActivity", e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The displayed count is what the plus and minus buttons change, so numView must always
        // hold an integer.
        int currentNum = Integer.parseInt(numView.getText()
                .toString());
        switch (v.getId()) {
            case R.id.tv_minus_info:
                // Minus never takes the shown count below 0; plus has no upper bound.
                if (currentNum > 0) {
                    numView.setText(""
                            + (--currentNum));
                    decrease(this.position);
                }
                break;
            case R.id.tv_add_info:
                numView.setText(""
                        + (++currentNum));
                addToCart(v, this.position);
                break;
            case R.id.iv_cart:
                showCartDialog();
                break;
            case R.id.rl_shopCart:
                showCartDialog();
                break;
            case R.id.tv_submit:
                // Checkout is delegated by clicking DishesActivity's own submit view, so that
                // view's handler decides what happens next.
                DishesActivity.submitText.performClick();
                break;
        }
    }

    /**
     * Decrements the menu entry's count and refreshes its row in DishesActivity's menu list. It
     * then rebuilds the cart with state "reduce" and drops cart entries whose shop number is 0.
     */
    public void decrease(int position) {
        menuItems.get(position).setCount(menuItems.get(position).getCount() - 1);
        if (menuItems.get(position).getCount() == 0) {
            minusButton.setVisibility(View.GONE);
        } else {
            minusButton.setVisibility(View.VISIBLE);
        }
        DishesActivity.menuAdapter.refreshItemAt(DishesActivity.menuListView, position);

        updateCart(position, "reduce");
        // updateCart appends an entry for the changed dish even when its count has just reached 0.
        // This pass removes entries whose shop number is 0.
        for (int i = 0; i < dishList.size(); i++) {
            if (dishList.get(i).getShopNum() == 0) {
                dishList.remove(i);
            }
        }
    }

    /**
     * Plays a flying-icon animation from the tapped button to the cart count view. It then raises
     * the dish's count by one and rebuilds the cart with state "add".
     */
    public void addToCart(View view, int position) {
        FlyingIconView iconView = new FlyingIconView(this);
        // 设置开始位置
        int[] addLocation = new int[2];
        view.getLocationInWindow(addLocation);
        // Start and end points both come from window coordinates, matching the decor view the icon
        // is added to.
        iconView.setStartPosition(new Point(addLocation[0], addLocation[1]));

        // 将执行动画区域的布局添加到动画执行类中
        ViewGroup animMaskLayout = (ViewGroup) getWindow().getDecorView();
        // Adding the icon to the window's decor view lets it fly over every other view. It must be
        // attached before its layout params are read below.
        animMaskLayout.addView(iconView);

        // 设置结束位置
        int[] endLocation = new int[2];
        cartCountView.getLocationInWindow(endLocation);
        iconView.setEndPosition(new Point(endLocation[0], endLocation[1]));

        // 开始执行加入购物车动画
        iconView.startAnimation();

        // The icon is forced to 40 by 40 pixels.
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.height = 40;
        params.width = 40;

        iconView.setLayoutParams(params);
        String url = OssUploader.getStyledUrl(menuItems.get(position).getRecipe().getParseObject("recipeId").getString("recipe_img"));
        GlideImageLoader.loadTransformedUrl(context,url,iconView);
        // From a count of 0 or more, an increment leaves at least 1, so the minus button becomes
        // visible.
        menuItems.get(position).setCount(menuItems.get(position).getCount() + 1);
        if (menuItems.get(position).getCount() == 0) {
            minusButton.setVisibility(View.GONE);
        } else {
            minusButton.setVisibility(View.VISIBLE);
        }
        DishesActivity.menuAdapter.refreshItemAt(DishesActivity.menuListView, position);
        updateCart(position, "add");
        // 设置购物车增加动画
        ScaleAnimation animation = new ScaleAnimation(0.6f, 1.2f, 0.6f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // The cart icon gets a 2000 ms scale from 0.6 to 1.2 of its size around its centre.
        animation.setDuration(2000);
        cartIcon.setAnimation(animation);
    }

    /**
     * state is "add" or "reduce" and is only forwarded to the chat message.
     */
    private void updateCart(int position, String state) {
        int totalCount = 0;
        double totalPrice = 0.0, price = 0.0;
        Iterator<RecipeCount> iterator = menuItems.iterator();
        // Sums count × unit price over every menu entry with a nonzero count. Entries of 2 × 12.0
        // and 1 × 8.5 give totalCount 3 and totalPrice 32.5.
        for (int i = 0; i < menuItems.size(); i++) {
            if (iterator.next().getCount() == 0) {
            } else {
                totalCount += menuItems.get(i).getCount();
                ParseObject recipe = menuItems.get(i).getRecipe().getParseObject("recipeId");
                if (type.equals("delicacy")) {
                    price = recipe.getNumber("recipe_price").doubleValue();
                } else if (type.equals("snack")) {
                    price = recipe.getNumber("recipe_price2").doubleValue();
                }
                totalPrice += menuItems.get(i).getCount() * price;
            }
        }

        // Only snack menus have a checkout threshold. This screen's button and DishesActivity's
        // are set together so the two stay in step.
        if (type.equals("snack")) {
            if (totalPrice >= servicePrice) {
                submitButton.setText("去结算");
                submitButton.setBackgroundColor(getResources().getColor(R.color.red));
                submitButton.setEnabled(true);

                DishesActivity.submitText.setText("去结算");
                DishesActivity.submitText.setBackgroundColor(getResources().getColor(R.color.red));
                DishesActivity.submitText.setEnabled(true);
            } else if (totalPrice < servicePrice) {
                submitButton.setBackgroundColor(getResources().getColor(R.color.snack));
                submitButton.setEnabled(false);
                DishesActivity.submitText.setBackgroundColor(getResources().getColor(R.color.snack));
                DishesActivity.submitText.setEnabled(false);
                if (totalPrice != 0.0) {
                    submitButton.setText("还差¥" + (servicePrice - totalPrice) + "起送");
                    DishesActivity.submitText.setText("还差¥" + (servicePrice - totalPrice) + "起送");
                } else {
                    submitButton.setText("¥ " + servicePrice + "起送");
                    DishesActivity.submitText.setText("¥ " + servicePrice + "起送");
                }
            }
        }
        // Both screens' cart views get the same count and the same formatted total.
        totalPriceView.setText(CommonUtil.formatPrice(totalPrice));
        cartCountView.setText(totalCount + "");
        DishesActivity.cartTotalPriceText.setText(CommonUtil.formatPrice(totalPrice));
        DishesActivity.cartCountText.setText(totalCount + "");

        ParseObject changedRecipe = menuItems.get(position).getRecipe().getParseObject("recipeId");
        // Unit price of the changed dish, chosen by the same type rule as the totals.
        price = changedRecipe.getNumber(type.equals("snack") ? "recipe_price2" : "recipe_price").doubleValue();
        // Every existing entry gets the new totals. The current user's entry for this dish is
        // removed, so one fresh entry with the new count can be appended.
        for (int i = 0; i < DishesActivity.shopCart.size(); i++) {
            DishesActivity.shopCart.get(i).setTotalPrice(totalPrice);
            DishesActivity.shopCart.get(i).setTotalCount(totalCount);
            if (DishesActivity.shopCart.get(i).getUserId().equals(AppConfig.currentUserId) && DishesActivity.shopCart.get(i).getShopId().equals(changedRecipe.getObjectId())) {
                DishesActivity.shopCart.remove(i);
            }
        }
        // The appended entry always ends the list, which is why initListeners reads the cart total
        // from the last entry.
        DishesActivity.shopCart.add(new CartItem(AppConfig.currentUserId, changedRecipe.getObjectId(), changedRecipe.get("recipe_name") + "", menuItems.get(position).getCount(), "份", price, changedRecipe.getString("recipe_img"), totalCount, totalPrice));
        // The chat message reports one unit added or removed, plus the dish's new count and the
        // cart totals.
        if (shareToRoom) {
            sendDishMessage(roomId, changedRecipe.getObjectId(), changedRecipe.get("recipe_name") + "", 1, price, changedRecipe.getString("recipe_img"), state, menuItems.get(position).getCount(), totalCount, totalPrice);
        }
    }

    private void showCartDialog() {
        // Opens nothing when the cart is empty or the activity is finishing.
        if (context != null && !((Activity) context).isFinishing() && dishList.size() > 0) {
            cartDialog = new CartDialog(this, R.style.cartdialog, shareToRoom, roomId, type, servicePrice, deliveryPrice);
            Window window = cartDialog.getWindow();
            cartDialog.setCloseListener(this);
            cartDialog.setCanceledOnTouchOutside(true);
            cartDialog.setCancelable(true);
            cartDialog.show();
            // Window attributes are set after show(): full width, wrap height, pinned to the
            // bottom, with the background dimmed by half.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = 0.5f;  //设置背景黯淡程度
            window.setAttributes(params);
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its activity's window.
        if (cartDialog != null){
            cartDialog.dismiss();
        }
    }


    private void sendDishMessage(String roomId, String shopId, String dishName, int dishNum, double price, String icon, String type, int shopCount, int totalCount, double totalPrice) {
        message = new DishesMessage();
        message.setUserId(AppConfig.currentUserId);
        message.setShopId(shopId);
        message.setShopName(dishName);
        message.setShopNum(dishNum);
        message.setShopPrice(price);
        message.setShopUrl(icon);
        message.setType(type);
        message.setShopCount(shopCount);
        message.setTotalCount(totalCount);
        message.setTotalPrice(totalPrice);
        message.setUnit("份");
        // The message is encoded to bytes and a fresh DishesMessage is built from them; that copy
        // is what gets sent.
        byte[] datas = message.encode();
        DishesMessage msg = new DishesMessage(datas);

        // roomId is the room named in the launching intent, and the message goes to that chat room
        // conversation.
        io.rong.imlib.model.Message myMessage = io.rong.imlib.model.Message.obtain(roomId, Conversation.ConversationType.CHATROOM, msg);
        RongIMClient.getInstance().sendMessage(myMessage, "邀请点餐", "xx邀请点餐", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                // Send failures are only logged; the local cart change has already been made and
                // stays.
                CommonUtil.logError("GoodsInfoActivity", errorCode);
            }
        });
    }
}
