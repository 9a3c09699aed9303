/*
 * Sends form POSTs through one shared xUtils HttpUtils, which is created eagerly along with the
 * single instance.
 */
package com.valtaren.rekoobisdk.net;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Map;

public class NetManager {
    private static final NetManager netManager = new NetManager();
    private final HttpUtils httpUtils = new HttpUtils();

    public static NetManager getInstance() {
        return netManager;
    }

    /**
     * 以表单形式POST
     */
    public void xutilsPost(String url, Map<String, String> params, RequestCallBack<String> callBack) {
        RequestParams requestParams = new RequestParams();
        // Each map entry becomes one body field, so {a=1, b=2} is sent as fields a=1 and b=2; the
        // outcome goes to callBack.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        httpUtils.send(url, requestParams, callBack);
    }
}
