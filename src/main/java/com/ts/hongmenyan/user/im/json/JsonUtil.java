/*
 * Parses a JSON string into an instance of the given class with fastjson, after a static block
 * sets fastjson's compatibleWithJavaBean flag once when the class loads.
 */
package com.ts.hongmenyan.user.im.json;

import com.alibaba.fastjson.util.TypeUtils;

public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();
    static {
        TypeUtils.compatibleWithJavaBean = true;
    }

    /***
     * 将JSON转换成实体对象
     */
    public static <T> T fromJson(String jsonString, Class<T> cls) {
        return com.alibaba.fastjson.JSON.parseObject(jsonString, cls);
    }
}
