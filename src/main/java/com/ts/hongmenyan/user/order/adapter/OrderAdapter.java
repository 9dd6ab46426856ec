/*
 * Renders one card per order and controls what the user can do from it. For each OrderBundle,
 * bindView fills in the shop, times and totals, runs a payment countdown, and picks which action
 * buttons show from the status code in ord_tatus. It also fills a nested list of order lines
 * through PayAdapter and wires buttons that open the shop, payment, review and reorder screens, or
 * hand cancellation to OnCancelListener. Running countdowns are kept in countDownTimers, keyed by
 * the countdown TextView, so a rebind cancels that view's old timer and cancelCountDowns can stop
 * them all. The outer ListView is kept so touch interception can be managed for the nested list.
 */
package com.ts.hongmenyan.user.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.dine.activity.DishesActivity;
import com.ts.hongmenyan.user.dine.activity.PayActivity;
import com.ts.hongmenyan.user.dine.activity.PayTakeoutActivity;
import com.ts.hongmenyan.user.dine.cart.CartItem;
import com.ts.hongmenyan.user.order.activity.OrderAppraiseActivity;
import com.ts.hongmenyan.user.order.activity.OrderBundle;
import com.ts.hongmenyan.user.util.AppConfig;
import com.ts.hongmenyan.user.util.BaseListAdapter;
import com.ts.hongmenyan.user.util.CommonUtil;
import com.ts.hongmenyan.user.util.GlideImageLoader;
import com.ts.hongmenyan.user.util.OssUploader;
import com.ts.hongmenyan.user.util.ToastUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class OrderAdapter extends BaseListAdapter<OrderBundle>{
	/**
	 * Reassigned every time a nested list gets an adapter, so it only refers to the most recent
	 * one.
	 */
	private PayAdapter adapter ;
	private OnCancelListener listener;
	/**
	 * Maps the hashCode of a row's countdown TextView to the timer writing into it. Recycled rows
	 * reuse the same key, so at most one timer per view is tracked.
	 */
	private SparseArray<CountDownTimer> countDownTimers;
	
	private ListView listView;
	/**
	 * Compared with "delicacy" and "snack" to choose the target screens and extras below.
	 */
	private String orderType;
	/**
	 * listView is the outer list that holds these rows. listener may be null, in which case cancel
	 * taps do nothing.
	 */
	public OrderAdapter(Context context, List<OrderBundle> list, int layoutId,String orderType,OnCancelListener listener,ListView listView) {
		super(context, list, layoutId);
		this.orderType = orderType;
		this.listener = listener;
		this.listView = listView;
		countDownTimers = new SparseArray<CountDownTimer>();
	}

	@Override
	protected void bindView(View v,final OrderBundle bundle,final int position) {
		final ListView lv_order = (ListView) viewHolder.findView(R.id.lv_order_info);//订单信息listview
		final TextView tv_order_cancel = (TextView) viewHolder.findView(R.id.tv_order_cancel);//取消
		TextView tv_name = (TextView) viewHolder.findView(R.id.tv_order_name);
		TextView tv_orderId = (TextView) viewHolder.findView(R.id.tv_orderId);
		TextView tv_time = (TextView) viewHolder.findView(R.id.tv_order_time);
		TextView tv_billno = (TextView) viewHolder.findView(R.id.tv_order_billno);
		TextView tv_Account = (TextView) viewHolder.findView(R.id.tv_Account_pay);
		TextView tv_point = (TextView) viewHolder.findView(R.id.tv_point_pay);
		TextView tv_pay_number = (TextView) viewHolder.findView(R.id.tv_TotalPrice_pay);
		TextView tv_order_dishes = (TextView) viewHolder.findView(R.id.tv_order_dishes);//订单详情
		final TextView tv_order_add_recipe = (TextView) viewHolder.findView(R.id.tv_order_add_recipe);//再来一单
		final TextView tv_order_score = (TextView) viewHolder.findView(R.id.tv_order_score);//评价
		final TextView tv_status = (TextView) viewHolder.findView(R.id.tv_status_order);
		final TextView tv_confirm_recipe = (TextView) viewHolder.findView(R.id.tv_confirm_recipe);//确认完成
		final TextView tv_order_pay = (TextView) viewHolder.findView(R.id.tv_order_pay);//支付
		final TextView tv_countDownTimer = (TextView) viewHolder.findView(R.id.tv_countDownTimer);//支付倒计时
		final ImageView iv_logo_order = (ImageView) viewHolder.findView(R.id.iv_logo_order);//店铺logo
		final LinearLayout ll_status1 = (LinearLayout) viewHolder.findView(R.id.ll_status1);
		final LinearLayout ll_status2 = (LinearLayout) viewHolder.findView(R.id.ll_status2);
		final TextView tv_reason_cancel = (TextView) viewHolder.findView(R.id.tv_reason_cancel);
		TextView tv_order_share = (TextView) viewHolder.findView(R.id.tv_order_share);
		
		final ParseObject orders = bundle.getOrder();

		final ParseObject shopObject = orders.getParseObject("storeId");
		tv_name.setText(shopObject.getString("name"));//商户名称
		tv_orderId.setText(orders.getObjectId());//订单号
		tv_time.setText("下单时间:" + CommonUtil.formatTime(orders.getCreatedAt().getTime()));//时间
		// A missing billno shows the label with an empty value rather than the text "null".
		tv_billno.setText("订单编号:" + (orders.getString("billno") == null ? "" : orders.getString("billno")));//订单编号
		
		//logo
		String shopLogoUrl = shopObject.getString("icon");
		final String url = OssUploader.getStyledUrl(shopLogoUrl);
		// The logo is reloaded only when the styled URL differs from the one stored in the view's
		// tag. The click listener is set inside the same branch, so it is only replaced when the
		// image is.
		if (!url.equals(iv_logo_order.getTag(R.id.indexTag))) {
			GlideImageLoader.loadRoundedUrl(context, url, iv_logo_order);
			iv_logo_order.setTag(R.id.indexTag, url);
			iv_logo_order.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both branches send the same extras and differ only in type: "delicacy" here,
					// and "snack" for every other order type.
					if(orderType.equals("delicacy")){
						ParseObject shopObject = bundle.getOrder().getParseObject("storeId");
						ParseObject openObject = shopObject.getParseObject("open_status");
						Intent i_dishes = new Intent(context,
								DishesActivity.class);
						i_dishes.putExtra("storeInfo", shopObject);
						i_dishes.putExtra("status_en", openObject.getString("com_en_name"));
						i_dishes.putExtra("status_cn", openObject.getString("com_cn_name"));
						i_dishes.putExtra("service_price", shopObject.getNumber("service_price").doubleValue());
						i_dishes.putExtra("delivery_price", shopObject.getNumber("delivery_price").doubleValue());
						i_dishes.putExtra("type", "delicacy");
						context.startActivity(i_dishes);
					}else{
						ParseObject shopObject = bundle.getOrder().getParseObject("storeId");
						ParseObject openObject = shopObject.getParseObject("open_status");
						
						Intent i_dishes = new Intent(context,
								DishesActivity.class);
						i_dishes.putExtra("storeInfo", shopObject);
						i_dishes.putExtra("status_en", openObject.getString("com_en_name"));
						i_dishes.putExtra("status_cn", openObject.getString("com_cn_name"));
						i_dishes.putExtra("service_price", shopObject.getNumber("service_price").doubleValue());
						i_dishes.putExtra("delivery_price", shopObject.getNumber("delivery_price").doubleValue());
						i_dishes.putExtra("type", "snack");
						context.startActivity(i_dishes);
					}
				}
			});
		}
		
		//倒计时
		long time = bundle.getTime() - System.currentTimeMillis();
		// A recycled row may still have a running timer from its previous order. Cancelling it
		// first keeps two timers from writing into one TextView.
		CountDownTimer countDownTimer = countDownTimers.get(tv_countDownTimer.hashCode());
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		
		if (time > 0) {
			countDownTimer = new CountDownTimer(time, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Formatting the remaining milliseconds as a GMT time turns them into a plain
					// minutes:seconds value, so 90,000 ms shows 01:30. There is no hour field, so
					// 3,700,000 ms shows 01:40.
					SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
					formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
					String str = formatter.format(millisUntilFinished);
					tv_countDownTimer.setText(str);
				}

				@Override
				public void onFinish() {
					// Only the countdown text is hidden when it reaches zero; the buttons stay as
					// they are until the row is bound again.
					tv_countDownTimer.setVisibility(View.INVISIBLE);
				}
			}.start();
			countDownTimers.put(tv_countDownTimer.hashCode(), countDownTimer);
		} else {
			tv_countDownTimer.setVisibility(View.INVISIBLE);
		}
		
		final ArrayList<ParseObject> list = bundle.getOrders();
		
		//获取订单数量
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			ParseObject rc = list.get(i);
			// recipe_count is cast to Integer, so every line must hold an integer. For example,
			// lines of 2 and 3 give a count of 5.
			count += (Integer) rc.getNumber("recipe_count");
		}
		
		// Rebuilds the order as cart items for the pay screen. Each item carries the summed count
		// and the whole order total, so with the lines above every item gets 5 and orders_total.
		final List<CartItem> shopcart = new ArrayList<CartItem>();
		for (int i = 0; i < list.size(); i++) {
			ParseObject recipeObject = list.get(i).getParseObject("recipeId");
			// Prices are read through toString, so any stored number type parses to a double.
			Double price = Double.parseDouble(recipeObject.get("recipe_price").toString());
			Double totalPrice = Double.parseDouble(orders.get("orders_total").toString());
			int quantity = (Integer) list.get(i).getNumber("recipe_count");
			String photo=recipeObject.getString("recipe_img");
			shopcart.add(new CartItem(AppConfig.currentUserId, recipeObject.getObjectId(),
					recipeObject.getString("recipe_name"),
					quantity, "份", price,photo,count,totalPrice));
		}
		
		tv_Account.setText("数量：" + count);
		tv_pay_number.setText("订单总金额：\u00a5" + orders.get("orders_total"));
		
		// The status is a nested object: com_en_name selects the buttons below, and com_cn_name is
		// the text shown to the user.
		final ParseObject status = orders.getParseObject("ord_tatus");
		final String ord_status = status.getString("com_en_name");
		
		tv_status.setText(status.getString("com_cn_name"));
		tv_status.setVisibility(View.VISIBLE);
		
		if (orders.getString("refuseReason") != null) {
			tv_reason_cancel.setText(orders.getString("refuseReason"));
		} else {
			tv_reason_cancel.setText("");
		}
		
		// Every action view is reset first because rows are recycled. Each status branch below
		// then shows only its own buttons.
		tv_order_cancel.setVisibility(View.GONE);
		tv_order_add_recipe.setVisibility(View.GONE);
		tv_order_score.setVisibility(View.GONE);
		tv_order_dishes.setVisibility(View.GONE);
		tv_order_cancel.setVisibility(View.GONE);
		tv_confirm_recipe.setVisibility(View.GONE);
		tv_order_pay.setVisibility(View.GONE);
		tv_order_share.setVisibility(View.GONE);
		tv_countDownTimer.setVisibility(View.INVISIBLE);
		
		// Time since the order was created. A wait_pay order can be paid or cancelled only while
		// this is below AppConfig.intervalMillis.
		long orderAge = System.currentTimeMillis() - orders.getCreatedAt().getTime();
		if (ord_status.equals("completed")) {//已完成
			tv_countDownTimer.setVisibility(View.INVISIBLE);
			ll_status2.setVisibility(View.GONE);
		} else if (ord_status.equals("comsuccess")) {//已确认
			ll_status2.setVisibility(View.GONE);
			tv_confirm_recipe.setVisibility(View.GONE);
			tv_countDownTimer.setVisibility(View.INVISIBLE);
			tv_order_add_recipe.setVisibility(View.VISIBLE);
			tv_order_cancel.setVisibility(View.VISIBLE);
		} else if (ord_status.equals("affirm_ord")) {//出菜中
			tv_order_add_recipe.setVisibility(View.VISIBLE);
			ll_status2.setVisibility(View.GONE);
			tv_countDownTimer.setVisibility(View.INVISIBLE);
		} else if (ord_status.equals("distribution")) {// 待分配
			tv_order_add_recipe.setVisibility(View.VISIBLE);
			ll_status2.setVisibility(View.GONE);
			tv_countDownTimer.setVisibility(View.INVISIBLE);
		} else if (ord_status.equals("already_dist")) {// 已分配
			tv_confirm_recipe.setVisibility(View.VISIBLE);
			tv_order_add_recipe.setVisibility(View.VISIBLE);
			tv_order_cancel.setVisibility(View.GONE);
			ll_status2.setVisibility(View.GONE);
			tv_countDownTimer.setVisibility(View.INVISIBLE);
		} else if (ord_status.equals("wait_pay")) {// 待支付，在限定时间内可以支付，将取消订单和支付按钮显示出来
			// Inside the window, the countdown, pay and cancel views show. Once the window has
			// passed, the row gets the same layout as the cancel states: ll_status2 shown and no
			// actions.
			if (orderAge < AppConfig.intervalMillis) {
				tv_countDownTimer.setVisibility(View.VISIBLE);
				tv_order_pay.setVisibility(View.VISIBLE);
				tv_order_cancel.setVisibility(View.VISIBLE);
				ll_status2.setVisibility(View.GONE);
				tv_confirm_recipe.setVisibility(View.GONE);
				tv_order_add_recipe.setVisibility(View.GONE);
			} else {
				tv_countDownTimer.setVisibility(View.INVISIBLE);
				tv_order_pay.setVisibility(View.GONE);
				tv_order_cancel.setVisibility(View.GONE);
				ll_status2.setVisibility(View.VISIBLE);
				tv_confirm_recipe.setVisibility(View.GONE);
				tv_order_add_recipe.setVisibility(View.GONE);
			}
		} else if (ord_status.equals("wait_evaluation")) {// 待评价
			tv_order_score.setVisibility(View.VISIBLE);
			ll_status2.setVisibility(View.GONE);
			tv_countDownTimer.setVisibility(View.INVISIBLE);
		} else if (ord_status.equals("store_cancel")) {// 商家取消
			ll_status2.setVisibility(View.VISIBLE);
			tv_order_pay.setVisibility(View.GONE);
			tv_order_cancel.setVisibility(View.GONE);
			tv_countDownTimer.setVisibility(View.INVISIBLE);
		} else if (ord_status.equals("cancel")) {// 客户取消
			ll_status2.setVisibility(View.VISIBLE);
			tv_order_add_recipe.setVisibility(View.GONE);
			tv_order_pay.setVisibility(View.GONE);
			tv_order_cancel.setVisibility(View.GONE);
			tv_countDownTimer.setVisibility(View.INVISIBLE);
		} else {
			tv_order_cancel.setVisibility(View.GONE);
			tv_order_add_recipe.setVisibility(View.GONE);
			tv_order_score.setVisibility(View.GONE);
			tv_status.setVisibility(View.GONE);
			tv_confirm_recipe.setVisibility(View.GONE);
			tv_countDownTimer.setVisibility(View.INVISIBLE);
			ll_status2.setVisibility(View.GONE);
			tv_order_pay.setVisibility(View.GONE);
		}
		
		// The nested list gets a new PayAdapter and a height only when its indexList tag is not
		// "lv_order_info". setListViewHeight is passed 3 when there are more than three lines, and
		// is called without a count otherwise.
		if (!"lv_order_info".equals(lv_order.getTag(R.id.indexList))) {
			adapter = new PayAdapter(context, list, R.layout.item_order_info);
			lv_order.setAdapter(adapter);
			if (list.size() > 3) {
				CommonUtil.setListViewHeight(lv_order, 3);
			} else {
				CommonUtil.setListViewHeight(lv_order);
			}
			lv_order.setTag(R.id.indexTag, "lv_order_info");
		}
		
		//评价
		tv_order_score.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i_appraise = new Intent(context, OrderAppraiseActivity.class);
				// The order lines go as a parcelable list and the order as a separate extra.
				// FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
				i_appraise.putParcelableArrayListExtra("orderinfo", list);
				i_appraise.putExtra("ordersId", orders);
				i_appraise.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(i_appraise);
			}
		});
		
		// 订单详情
		tv_order_dishes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		//支付
		tv_order_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens for an order with no lines, or for an order type other than
				// delicacy or snack.
				if(shopcart.size()!=0){
					if (orderType.equals("delicacy")) {
						Intent i_pay = new Intent(context, PayActivity.class);
						// shopcart is declared as a List, so it is cast to Serializable; the
						// ArrayList built above is serializable.
						i_pay.putExtra("shopcart", (Serializable) shopcart);
						i_pay.putExtra("orders", orders);
						i_pay.putExtra("storeInfo", shopObject);
						// Only the delicacy pay screen also receives storeId as a separate string.
						i_pay.putExtra("storeId", shopObject.getObjectId());
						i_pay.putExtra("pay_status", AppConfig.PAY_STATUS_AGAIN);
						i_pay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						context.startActivity(i_pay);
					} else if (orderType.equals("snack")) {
						Intent i_pay = new Intent(context,
								PayTakeoutActivity.class);
						i_pay.putExtra("shopcart", (Serializable) shopcart);
						i_pay.putExtra("orders", orders);
						i_pay.putExtra("storeInfo", shopObject);
						i_pay.putExtra("pay_status", AppConfig.PAY_STATUS_AGAIN);
						i_pay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						context.startActivity(i_pay);
					}
				}
			}
		});
		
		//再来一单
		tv_order_add_recipe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入点菜页面
				ParseObject open_status = shopObject.getParseObject("open_status");
				Intent i_order_add = new Intent(context, DishesActivity.class);
				i_order_add.putExtra("storeInfo", shopObject);
				// Concatenating with "" turns a missing com_en_name into the text "null" instead
				// of a null extra.
				i_order_add.putExtra("status_en", ""+open_status.get("com_en_name"));
				i_order_add.putExtra("status_cn", ""+open_status.get("com_cn_name"));
				// Unlike the logo tap, this launch also carries the current order as mainOrderId
				// and passes the adapter's own type.
				i_order_add.putExtra("mainOrderId", orders);
				i_order_add.putExtra("service_price", shopObject.getNumber("service_price").doubleValue());
				i_order_add.putExtra("delivery_price", shopObject.getNumber("delivery_price").doubleValue());
				i_order_add.putExtra("type", orderType);
				i_order_add.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(i_order_add);
			}
		});
		
		//取消订单
		tv_order_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling is left entirely to the listener, which gets the order, its row
				// position at bind time and the order type. The row itself is not changed here.
				if (listener != null) {
					listener.onCancel(orders, position, orderType);
				}
			}
		});
		
		//确认完成
		tv_confirm_recipe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sets the status to AppConfig.orderStatusWaitEvaluation and saves. Only on success is the
				// status fetched back and the row switched to the awaiting-review state; a failed
				// save changes nothing on screen.
				orders.put("ord_tatus", AppConfig.orderStatusWaitEvaluation);
				orders.saveInBackground(new SaveCallback() {

					@Override
					public void done(ParseException e) {
						if (e == null) {
							try {
								// The fetched status object is put back on the order, so a later
								// bind of this order reads its codes from a loaded object.
								ParseObject status = orders
										.getParseObject("ord_tatus").fetchIfNeeded();
								orders.put("ord_tatus", status);
								ToastUtil.showToast("确认完成！");

								tv_status.setText("待评价");
								tv_status.setVisibility(View.VISIBLE);
								tv_order_score.setVisibility(View.VISIBLE);
								ll_status2.setVisibility(View.GONE);
								tv_countDownTimer.setVisibility(View.INVISIBLE);
								tv_confirm_recipe.setVisibility(View.GONE);
								tv_order_add_recipe.setVisibility(View.GONE);
							} catch (ParseException e1) {
								// If the fetch fails, the save has still gone through, but the row
								// keeps its old buttons until it is bound again.
								e1.printStackTrace();
							}
						}
					}
				});
			}
		});
		
		//分享
		tv_order_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// 内部列表触摸时阻止外层列表拦截事件
		lv_order.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down or moving on the nested list, the outer list may not
				// intercept events, so the inner list can scroll. ACTION_UP hands interception
				// back. Returning false leaves normal handling to the nested list.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					listView.requestDisallowInterceptTouchEvent(false);
				} else {
					listView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		
	}
	
	/**
	 * 结束倒计时
	 */
	public void cancelCountDowns() {
		
		// Stops every stored timer. The map entries are kept, so a later bind of the same view
		// still finds its old timer and cancels it.
		if(countDownTimers != null) {
			for (int i = 0; i < countDownTimers.size(); i++) {
				CountDownTimer countDownTimer = countDownTimers.get(countDownTimers.keyAt(i));
				if (countDownTimer != null) { 
					countDownTimer.cancel();
				}
			}
		}
	}
	
	public interface OnCancelListener {

		public void onCancel(ParseObject orders, int position,
				String type);

	}

}
