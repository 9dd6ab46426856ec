package com.ts.hongmenyan.user.im.json;

import com.alibaba.a.f.i;

public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();
    static {
        // Runs once at class load, before the first fromJson call.
        i.a = true;
    }

    /***
     * 将JSON转换成实体对象
     */
    public static <T> T fromJson(String jsonString, Class<T> cls) {
        return com.alibaba.a.a_2.a(jsonString, cls);
    }
}
