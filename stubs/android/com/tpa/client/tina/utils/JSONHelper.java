// Stand-in for the Tina network library (not served): JSON text to an object with fastjson, null when the text doesn't parse.
package com.tpa.client.tina.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class JSONHelper {
    public static Object jsonToObject(String json, Class<?> type) {
        try {
            return JSON.parseObject(json, type);
        } catch (JSONException e) {
            return null;
        }
    }
}
