// Stand-in for CityPickerView's CityConfig (com.lljjcoder.citywheel), which is not served: the
// settings a CityPickerView is built from.
package com.lljjcoder.citywheel;

import android.content.Context;
import android.graphics.Color;

public class CityConfig {

    /**
     * The library also has DETAIL, which this stub lacks.
     */
    public enum CityInfoType { BASE }

    /**
     * The library also offers PRO and PRO_CITY_DIS, the latter being its default. This stub has
     * only PRO_CITY and always stops at the city.
     */
    public enum WheelType { PRO_CITY }

    final Context context;
    final String title, province, city;
    final int titleBackgroundColor, confirmTextColor, cancelTextColor;
    final boolean provinceCyclic, cityCyclic, showBackground;

    private CityConfig(Builder b) {
        context = b.context;
        title = b.title;
        province = b.province;
        city = b.city;
        titleBackgroundColor = Color.parseColor(b.titleBackgroundColor);
        confirmTextColor = Color.parseColor(b.confirmTextColor);
        cancelTextColor = Color.parseColor(b.cancelTextColor);
        provinceCyclic = b.provinceCyclic;
        cityCyclic = b.cityCyclic;
        showBackground = b.showBackground;
    }

    public static class Builder {
        private final Context context;
        private String title = "", province = "", city = "";
        private String titleBackgroundColor = "#E9E9E9", confirmTextColor = "#585858", cancelTextColor = "#585858";
        private boolean provinceCyclic = true, cityCyclic = true, showBackground = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** A colour such as "#FFFFFF". */
        public Builder titleBackgroundColor(String color) {
            titleBackgroundColor = color;
            return this;
        }

        /** Kept for the callers: the platform wheels size their own text. */
        public Builder textSize(int size) {
            return this;
        }

        /** Kept for the callers: the platform wheels colour their own text. */
        public Builder textColor(String color) {
            return this;
        }

        public Builder confirTextColor(String color) {
            confirmTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            cancelTextColor = color;
            return this;
        }

        /** The province the wheel starts on. */
        public Builder province(String province) {
            this.province = province;
            return this;
        }

        /** The city the wheel starts on. */
        public Builder city(String city) {
            this.city = city;
            return this;
        }

        /** Kept for the callers: the platform wheels show a fixed number of items. */
        public Builder visibleItemsCount(int count) {
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        /** Whether the screen behind the picker is dimmed. */
        public Builder showBackground(boolean show) {
            showBackground = show;
            return this;
        }

        /** Kept for the callers: the platform wheels space their own items. */
        public Builder itemPadding(int padding) {
            return this;
        }

        /** BASE, the only one: names only. */
        public Builder setCityInfoType(CityInfoType type) {
            return this;
        }

        /** PRO_CITY, the only one: a province wheel and a city wheel. */
        public Builder setCityWheelType(WheelType type) {
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
