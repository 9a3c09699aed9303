// Small working replacement for the HTTP part of xUtils 2 (com.lidroid.xutils), which no registry here serves.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    /**
     * Posts the parameters as a form on a worker thread; the callback is called on that thread:
     * onSuccess for a 2xx answer, otherwise onFailure.
     */
    public void send(final String url, final RequestParams params, final RequestCallBack<String> callBack) {
        // Callbacks run on this worker thread, whereas xUtils 2 delivers them on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Always a POST here, while in xUtils 2 the caller picks the method.
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(params.toFormString().getBytes(StandardCharsets.UTF_8));
                    }
                    int code = conn.getResponseCode();
                    boolean ok = code / 100 == 2;
                    InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    if (in != null) {
                        in.transferTo(buf);
                        in.close();
                    }
                    body = buf.toString(StandardCharsets.UTF_8);
                    if (!ok) {
                        callBack.onFailure(new HttpException("HTTP " + code + " from " + url), body);
                        return;
                    }
                } catch (Exception e) {
                    callBack.onFailure(new HttpException(e.toString()), e.toString());
                    return;
                }
                callBack.onSuccess(new ResponseInfo<String>(body));
            }
        }).start();
    }
}
