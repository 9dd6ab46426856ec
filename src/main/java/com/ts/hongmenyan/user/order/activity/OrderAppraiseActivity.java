/*
 * Lets the user rate a finished order. The header shows the store's current service, environment
 * and hygiene scores. Three rating bars collect the user's own scores for the store, and the dish
 * list is backed by a score list that starts at 5 per dish. On submit, a storeScore record is
 * saved first, then one recipeScore per dish pointing at it, and then the order's status is set to
 * completed. A message-wall post is saved alongside, separately from that chain.
 */
package com.ts.hongmenyan.user.order.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.activity.BaseActivity;
import com.ts.hongmenyan.user.order.adapter.AppraiseAdapter;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;
import com.ts.hongmenyan.user.widget.ClearWriteEditText;

import java.util.ArrayList;

public class OrderAppraiseActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener{
    private ArrayList<ParseObject> orderInfos = new ArrayList<>();
    /**
     * Kept index-aligned with orderInfos: scores.get(i) belongs to orderInfos.get(i), both in the
     * adapter and when recipeScore records are built.
     */
    private ArrayList<Number> scores = new ArrayList<>();
    /**
     * Replaced with a new list inside submitScore's first callback, so a later attempt never
     * carries over records from an earlier one.
     */
    private ArrayList<ParseObject> scoreObjects = new ArrayList<>();
    private ListView orderList;
    private AppraiseAdapter adapter;
    private ScrollView scrollView;

    private RatingBar orderRatingBar1;
    private RatingBar orderRatingBar2;
    private RatingBar orderRatingBar3;
    private TextView orderRatingLabel1;
    private TextView orderRatingLabel2;
    private TextView orderRatingLabel3;

    private ImageView merchantIcon;
    private TextView merchantName;
    private RatingBar serveRatingBar;
    private TextView serveScoreText;
    private RatingBar ambientRatingBar;
    private TextView ambientScoreText;
    private RatingBar healthRatingBar;
    private TextView healthScoreText;
    private TextView positionText;
    private ClearWriteEditText discussInput;
    private ClearWriteEditText messageInput;
    private Button submitButton;

    private ParseObject store;
    private ParseObject order;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_appraise;
    }

    @Override
    protected void initViews() {
        setTitleText("订单评价");
        merchantIcon = (ImageView) findViewById(R.id.iv_merchant_icon);
        merchantName = (TextView) findViewById(R.id.tv_merchant_name);
        serveRatingBar = (RatingBar) findViewById(R.id.rating_serve_merchant);
        serveScoreText = (TextView) findViewById(R.id.tv_serve_merchant);
        ambientRatingBar = (RatingBar) findViewById(R.id.rating_ambient_merchant);
        ambientScoreText = (TextView) findViewById(R.id.tv_ambient_merchant);
        healthRatingBar = (RatingBar) findViewById(R.id.rating_health_merchant);
        healthScoreText = (TextView) findViewById(R.id.tv_health_merchant);
        positionText = (TextView) findViewById(R.id.tv_position_merchant);
        discussInput = (ClearWriteEditText) findViewById(R.id.et_discuss);
        messageInput = (ClearWriteEditText) findViewById(R.id.et_message);
        submitButton = (Button) findViewById(R.id.bt_submit);

        orderList = (ListView) findViewById(R.id.lv_order_appraise);
        scrollView = (ScrollView) findViewById(R.id.scr_appraise);

        orderRatingBar1 = (RatingBar) findViewById(R.id.rb_order1);
        orderRatingLabel1 = (TextView) findViewById(R.id.tv_order_rating1);
        orderRatingBar2 = (RatingBar) findViewById(R.id.rb_order2);
        orderRatingLabel2 = (TextView) findViewById(R.id.tv_order_rating2);
        orderRatingBar3 = (RatingBar) findViewById(R.id.rb_order3);
        orderRatingLabel3 = (TextView) findViewById(R.id.tv_order_rating3);

        // The intent must carry "ordersId". Its "storeId" must already hold fetched data, because
        // showStore reads the store's fields directly.
        orderInfos = getIntent().getParcelableArrayListExtra("orderinfo");
        order = getIntent().getParcelableExtra("ordersId");
        store = order.getParseObject("storeId");

        // One default score of 5 is added per dish, so three dishes give [5, 5, 5]; with no dishes
        // the list stays empty.
        if (orderInfos != null && orderInfos.size() > 0) {
            for (int i = 0; i < orderInfos.size(); i++) {
                scores.add(5);
            }
        }
    }

    @Override
    protected void initData() {
        // Keep the outer ScrollView from stealing touches while the list is being scrolled
        orderList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // During a gesture on the list (down, move or cancel) the ScrollView is told not
                // to intercept; only ACTION_UP hands control back to it.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }

                // Returning false leaves the event unconsumed, so the ListView still receives and
                // scrolls with it.
                return false;
            }
        });

        // The activity itself receives changes from all three bars; onRatingChanged tells them
        // apart by view id.
        orderRatingBar1.setOnRatingBarChangeListener(this);
        orderRatingBar2.setOnRatingBarChangeListener(this);
        orderRatingBar3.setOnRatingBarChangeListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // showStore reads the store taken from the order in initViews, so initViews must have run
        // before this.
        showStore();
        // The adapter gets the same scores list that submitScore later reads dish by dish.
        adapter = new AppraiseAdapter(context, orderInfos, R.layout.item_order_appraise, scores);
        orderList.setAdapter(adapter);
        // The sizing helper gets an extra argument of 3 only when there are more than three
        // dishes; with three or fewer the one-argument form is used.
        if (orderInfos.size() > 3) {
            CommonUtil.setListViewHeight(orderList, 3);
        } else {
            CommonUtil.setListViewHeight(orderList);
        }
    }

    private void showStore() {
        String imageUrl = OssUploader.getStyledUrl(store.getString("icon"));
        GlideImageLoader.loadRoundedUrl(context, imageUrl, merchantIcon);
        merchantName.setText(store.getString("name"));
        // serverScore, environment and hygiene must all be present on the store, since each number
        // is unboxed with floatValue.
        serveRatingBar.setRating(store.getNumber("serverScore").floatValue());
        // Concatenating with "" gives the float's default text, so a score of 4 shows as "4.0" and
        // 4.5 as "4.5".
        serveScoreText.setText("" + store.getNumber("serverScore").floatValue());
        ambientRatingBar.setRating(store.getNumber("environment").floatValue());
        ambientScoreText.setText("" + store.getNumber("environment").floatValue());
        healthRatingBar.setRating(store.getNumber("hygiene").floatValue());
        healthScoreText.setText("" + store.getNumber("hygiene").floatValue());
        positionText.setText(store.getString("position"));
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        switch (ratingBar.getId()){
            case R.id.rb_order1:
                // The label is read back from the bar rather than from the rating argument; a bar
                // set to four and a half stars shows "4.5".
                orderRatingLabel1.setText(orderRatingBar1.getRating() + "");
                break;
            case R.id.rb_order2:
                orderRatingLabel2.setText(orderRatingBar2.getRating() + "");
                break;
            case R.id.rb_order3:
                orderRatingLabel3.setText(orderRatingBar3.getRating() + "");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_submit:
                // Both saves start at once: submitScore's chain alone decides when the screen
                // closes, while submitMessage's result only reaches the log.
                submitScore();
                submitMessage();
                break;
        }
    }

    private void submitScore() {
        // createWithoutData builds pointers from ids alone, so the user and store are referenced
        // without being fetched.
        final ParseObject user = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
        ParseObject storeObj = ParseObject.createWithoutData("store", store.getObjectId());
        final ParseObject storeScore = new ParseObject("storeScore");
        storeScore.put("userId", user);
        storeScore.put("storeId", storeObj);
        storeScore.put("orderId", order);
        // Bar 1 feeds serverScore, bar 2 environment and bar 3 hygiene, the same three fields
        // showStore displays.
        storeScore.put("serverScore", orderRatingBar1.getRating());
        storeScore.put("environment", orderRatingBar2.getRating());
        storeScore.put("hygiene", orderRatingBar3.getRating());
        storeScore.put("discuss", discussInput.getText().toString().trim());
        storeScore.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // This runs only after storeScore has saved without error, so each
                    // recipeScore's storeScoreId points at a stored record.
                    scoreObjects = new ArrayList<>();
                    for (int i = 0; i < orderInfos.size(); ++i) {
                        ParseObject.createWithoutData("recipe", orderInfos.get(i).getParseObject("recipeId").getObjectId());
                        ParseObject recipeScore = new ParseObject("recipeScore");
                        recipeScore.put("recipeId", orderInfos.get(i).getParseObject("recipeId"));
                        // Pairs scores.get(i) with orderInfos.get(i); the two lists must be the
                        // same length, which the loop in initViews sets up.
                        recipeScore.put("score", scores.get(i));
                        recipeScore.put("userId", user);
                        recipeScore.put("ordersInfoId", orderInfos.get(i));
                        recipeScore.put("storeScoreId", storeScore);
                        recipeScore.put("orderId", order);
                        scoreObjects.add(recipeScore);
                    }
                    // All dish scores go out in one batch call, and the order's status is changed
                    // only when that batch reports no error.
                    ParseObject.saveAllInBackground(scoreObjects, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                order.put("ord_tatus", AppConfig.orderStatusCompleted);
                                order.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            ToastUtil.showToast("提交成功！");
                                        } else {
                                            ToastUtil.showError("提交失败！");
                                        }
                                        // The screen closes whether or not the status update
                                        // succeeded; the two earlier failure branches show a
                                        // toast, log the error and leave it open.
                                        finish();
                                    }
                                });
                            } else {
                                ToastUtil.showError("操作失败！");
                                CommonUtil.logError("OrderAppraiseActivity", e);
                            }
                        }
                    });
                } else {
                    // A failed storeScore save ends the chain here: no dish scores are written and
                    // the order's status is left unchanged.
                    ToastUtil.showError("操作失败！");
                    CommonUtil.logError("OrderAppraiseActivity", e);
                }
            }
        });
    }

    private void submitMessage() {
        ParseObject user = ParseObject.createWithoutData("_User", AppConfig.currentUserId);
        ParseObject storeObj = ParseObject.createWithoutData("store", store.getObjectId());
        // A blank message box still saves a post whose content is an empty string; a failed save
        // is only logged, with no toast.
        ParseObject message = new ParseObject("msgewall");
        message.put("userId", user);
        message.put("storeId", storeObj);
        message.put("content", messageInput.getText().toString().trim());
        message.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    CommonUtil.logError("OrderAppraiseActivity", e);
                }
            }
        });
    }
}
