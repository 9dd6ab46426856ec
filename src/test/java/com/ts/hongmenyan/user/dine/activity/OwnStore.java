/*
 * Builds, for each test, a store at a random point with dine-in and takeout menus, saves its rows
 * to the backend, and then opens its menu the way a user does. The constructor creates recipes,
 * menus and categories unsaved and saves them only through the five clsRecipe rows passed to
 * saveAll, which reference them. open moves the app's location onto the store so it appears in the
 * list, taps it, and waits until the expected number of menu items has loaded.
 */
package com.ts.hongmenyan.user.dine.activity;

import static com.ts.hongmenyan.user.TestSupport.*;
import static com.ts.hongmenyan.user.activity.MainActivityStoresTest.names;

import android.widget.ListView;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.ts.hongmenyan.user.R;
import com.ts.hongmenyan.user.util.AppConfig;

import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * A test's own store, far from the others, with a dine-in menu (热菜: 宫保鸡丁, 可乐 sold out; 主食:
 * 米饭) and a takeout menu (宫保鸡丁, 米饭); opened as the user opens it, from the store list.
 */
final class OwnStore {

    /**
     * The store row, the chicken recipe and its dine-in menu row, which other tests read or query
     * by.
     */
    final ParseObject store;
    final ParseObject chicken;
    final ParseObject chickenRow;

    OwnStore(String name) throws Exception {
        // Latitude is drawn from [-40, 40) and longitude from [-170, 170); a random value of 0.5
        // for both gives the point 0, 0.
        store = newStore(name, -40 + Math.random() * 80, -170 + Math.random() * 340);
        // The dine-in price is 28 and the takeout price is 30; GoodsInfoActivityTest expects 28 in
        // the dine-in cart.
        chicken = recipe("宫保鸡丁", 28, 30);
        ParseObject rice = recipe("米饭", 2, 2);
        ParseObject dine = menu(AppConfig.delicacyMenuType);
        ParseObject hot = classify(dine, 1, "热菜");
        ParseObject takeout = classify(menu(AppConfig.snackMenuType), 1, "外卖");
        chickenRow = row(chicken, hot, 1);
        ParseObject colaRow = row(recipe("可乐", 5, 6), hot, 2);
        // Only the cola row overrides the row defaults, with is_sale_out and is_jujm set to true.
        colaRow.put("is_sale_out", true);
        colaRow.put("is_jujm", true);
        // Three dine-in rows (two under 热菜, rice under 主食) and two takeout rows, matching the 3
        // and 2 items that open waits for.
        ParseObject.saveAll(Arrays.asList(chickenRow, colaRow, row(rice, classify(dine, 2, "主食"), 1),
                row(chicken, takeout, 1), row(rice, takeout, 2)));
    }

    private ParseObject recipe(String name, double price, double takeoutPrice) {
        ParseObject recipe = new ParseObject("recipe");
        recipe.put("recipe_name", name);
        recipe.put("recipe_price", price);
        recipe.put("recipe_price2", takeoutPrice);
        recipe.put("recipe_img", "hmy/recipe/" + name + ".png");
        recipe.put("recipe_imgs", Arrays.asList("hmy/recipe/" + name + ".png"));
        recipe.put("recipe_describe", name + "的介绍");
        return recipe;
    }

    private ParseObject menu(ParseObject type) {
        ParseObject menu = new ParseObject("myMenu");
        menu.put("menu_type", type);
        menu.put("menu_storeId", store);
        menu.put("menu_flag", true);
        return menu;
    }

    private ParseObject classify(ParseObject menu, int sort, String name) {
        ParseObject classify = new ParseObject("classify");
        classify.put("storeId", store);
        classify.put("is_disable", false);
        classify.put("myMenu", menu);
        classify.put("sort_index", sort);
        classify.put("category_name", name);
        return classify;
    }

    private ParseObject row(ParseObject recipe, ParseObject classify, int sort) {
        ParseObject row = new ParseObject("clsRecipe");
        row.put("recipeId", recipe);
        row.put("recipe_classify", classify);
        row.put("is_sold_out", true);
        row.put("is_sale_out", false);
        row.put("is_jujm", false);
        row.put("sort_index", sort);
        return row;
    }

    /** Taps the store in the store list (type delicacy) or the takeout list (snack); waits for the menu. */
    DishesActivity open(String type) {
        ParseGeoPoint at = store.getParseGeoPoint("lnglat");
        // Moving the app's location to the store's point puts it at distance zero, so it shows in
        // the list around that point.
        AppConfig.latitude = at.getLatitude();
        AppConfig.longitude = at.getLongitude();
        DineActivity dine = Robolectric.buildActivity(DineActivity.class).setup().get();
        ListView list = dine.findViewById(type.equals("snack") ? R.id.dine_lv_takeout : R.id.dine_lv_restaurant);
        String name = store.getString("name");
        // The list loads asynchronously, so the store is awaited by name before its row index is
        // taken.
        await("the store in the list", () -> names(list).contains(name), 20);
        int row = names(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        DishesActivity dishes = Robolectric.buildActivity(DishesActivity.class, started(dine, DishesActivity.class)).setup().get();
        // DishesActivity.menuItems is static and must hold 2 items for snack (chicken, rice) or 3
        // for dine-in.
        await("the menu", () -> DishesActivity.menuItems.size() == (type.equals("snack") ? 2 : 3), 20);
        return dishes;
    }
}
