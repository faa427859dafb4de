/*
 * Turns Pdu.dp.get text into a JSONObject and empty text into null; null text throws
 * NullPointerException at equals.
 */
package cn.net.eldatia.liantigou.futures.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JsonUtil {

    // Null for empty text, as Pdu.dp.get gives for a missing path.
    public static JSONObject toJSONObject(String text) {
        if (text.equals("")) {
            return null;
        }
        return JSON.parseObject(text);
    }
}
