// Small working replacement for the HTTP part of xUtils 2 (com.lidroid.xutils), which no registry here serves.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
