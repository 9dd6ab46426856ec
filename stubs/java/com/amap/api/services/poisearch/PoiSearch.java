// Stand-in for AMap search's PoiSearch (com.amap.api.services.poisearch): place search by keyword,
// in a city or within a circle (SearchBound), a page at a time. The places come from the back-end
// stand-in's GET <serviceUrl>?keyword&city&lat&lon&radius&page&pageSize (stubs/server/README.md).
// The answer reaches the listener on the main thread: code 1000 with the page, or, as the SDK does
// when it fails, a null result with 1804 (no connection) or 1900 (any other failure).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiSearch {

    /** Where places are searched: the back-end stand-in on this machine. */
    public static String serviceUrl = System.getProperty("amap.search.url", "http://127.0.0.1:1337/api/poi");

    private static final OkHttpClient http = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Searches in the background; the listener gets the page on the main thread. */
    public void searchPOIAsyn() {
        HttpUrl.Builder url = HttpUrl.parse(serviceUrl).newBuilder()
                .addQueryParameter("keyword", query.keyword)
                .addQueryParameter("city", query.city)
                .addQueryParameter("page", String.valueOf(query.pageNum))
                .addQueryParameter("pageSize", String.valueOf(query.pageSize));
        if (bound != null) {
            url.addQueryParameter("lat", String.valueOf(bound.center.getLatitude()))
                    .addQueryParameter("lon", String.valueOf(bound.center.getLongitude()))
                    .addQueryParameter("radius", String.valueOf(bound.radius));
        }
        final Request request = new Request.Builder().url(url.build()).build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = 1000;
                try (Response response = http.newCall(request).execute()) {
                    JSONArray pois = new JSONObject(response.body().string()).getJSONArray("pois");
                    ArrayList<PoiItem> items = new ArrayList<>();
                    for (int i = 0; i < pois.length(); i++) {
                        JSONObject poi = pois.getJSONObject(i);
                        items.add(new PoiItem(new LatLonPoint(poi.getDouble("latitude"), poi.getDouble("longitude")),
                                poi.getString("title"), poi.optString("snippet"), poi.optString("cityName")));
                    }
                    result = new PoiResult(query, items);
                } catch (IOException e) {
                    code = 1804;
                } catch (Exception e) {
                    code = 1900;
                }
                final PoiResult page = result;
                final int answer = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(page, answer);
                        }
                    }
                });
            }
        }, "poi-search").start();
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    /** A keyword in a type and a city ("" for the whole country), a page of pageSize from page 1. */
    public static class Query {
        private final String keyword;
        private final String city;
        private int pageNum = 1;
        private int pageSize = 20;

        /**
         * type is dropped and never reaches the search, whereas AMap's Query limits results to
         * that POI type.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.city = city == null ? "" : city;
        }

        public String getQueryString() {
            return keyword;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    /** A circle of radius metres around center. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }
}
