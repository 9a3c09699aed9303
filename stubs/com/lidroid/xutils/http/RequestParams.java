// Small working replacement for the HTTP part of xUtils 2 (com.lidroid.xutils), which no registry here serves.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    /** The parameters as an application/x-www-form-urlencoded body; a null value is sent empty. */
    public String toFormString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : bodyParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=');
            if (e.getValue() != null) {
                sb.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }
}
