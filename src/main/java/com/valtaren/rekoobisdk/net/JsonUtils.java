/*
 * Builds the JSON text of one event: the action under the key action, plus each param as a string
 * field.
 */
package com.valtaren.rekoobisdk.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JsonUtils {
    /**
     * 事件内容: action及各参数, params可为null
     */
    public static String getContentJson(String action, Map<String, String> params) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A param named action replaces the action value, because put overwrites an
                    // existing name.
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
